/*
 * Robolectric tests of the vehicle grid in ShowCarData and the screens that lead from a car to
 * DiagMenu. Each test starts from a fresh host, an emptied sdcard and the installed test car, and
 * writes its own files under ZyDiagSys. Rows are compared as comma-joined, trimmed text and are
 * tapped through the adapter's own views. Three things are checked: the grid's order, search and
 * device check; the routes through SpecaMenuActivity and ZotMenuActivity that load an engine and
 * start DiagMenu; and how a corrupt engine or a missing folder is reported.
 */
package com.quabetia.vpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The vehicle list (ShowCarData), its seria.txt allow-list, and the routes behind it. */
@RunWith(RobolectricTestRunner.class)
public class CarListTest {
    @Before
    public void setUp() throws Exception {
        // Order matters: the sdcard is emptied before the car is installed, so every test sees the
        // same files.
        Host.setUp();
        Host.emptySdcard();
        Host.installCar();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /** Cars in sort.txt order with their titles; the search by title and by pinyin; a tap refused without seria.txt or with a serial not allowed. */
    @Test
    public void carGridSearchesAndRefusesDevicesNotAllowed() throws Exception {
        String byd = "/sdcard/ZyDiagSys/CarInfCP/NER/BYD/";
        // A second car with its own title and version, so that the grid has two cells to order and
        // search.
        FileUtil.write(byd + "init.xml", "<root><language_cn>比亚迪</language_cn><version>V2.0</version></root>");
        FileUtil.copyFile(new File("src/main/res/drawable/a.png"), byd + "car.png");
        // The number after each folder name sets its place, which is why BYD, at 1, comes before
        // TEST2, at 2.
        FileUtil.write("/sdcard/ZyDiagSys/CarInfCP/NER/sort.txt", "TEST2=2\nBYD=1");
        ShowCarData a = Robolectric.buildActivity(ShowCarData.class).setup().get();
        AdapterView<?> grid = a.findViewById(R.id.grid_view);
        // Each cell shows the title and the version separated by two spaces, in sort.txt order.
        assertEquals("比亚迪  V2.0,测试新能源  V1.0", rows(grid));
        EditText search = a.findViewById(R.id.search);
        // "ceshi" is the pinyin of the test car's title, so only that cell is left.
        search.setText("ceshi");
        assertEquals("测试新能源  V1.0", rows(grid));
        // A partial Chinese title matches as well.
        search.setText("比亚");
        assertEquals("比亚迪  V2.0", rows(grid));
        // Clearing the search brings back the full list in the same order.
        search.setText("");
        assertEquals("比亚迪  V2.0,测试新能源  V1.0", rows(grid));
        // Index 1 is the test car; seria.txt does not exist yet, so the first-use dialog appears.
        tap(grid, 1);
        assertEquals("首次使用请先进设置里面配对连接VCI设备", dialogMessage());
        // Written between the two taps, so the second tap reads a serial that the check rejects.
        FileUtil.write("/sdcard/ZyDiagSys/seria.txt", "ZS9112614796");
        tap(grid, 1);
        assertEquals("设备非法!\n请确认设备型号与软件是否对应!", dialogMessage());
        // A refused tap starts no screen and writes no count.txt for the car.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(FileUtil.isFileExist("/sdcard/ZyDiagSys/CarInfCP/NER/TEST2/count.txt"));
    }

    /** Behind the check: index.txt's entries (one without an engine: the load-error toast), a brand folder's cars; each loads and opens DiagMenu. */
    @Test
    public void routesBehindTheCheckLoadTheEngineAndOpenDiagMenu() throws Exception {
        // Each index.txt line is a name, then =, then a path; the second line points at a folder
        // with no engine.
        FileUtil.write(Host.CAR + "index.txt", "测试新能源=NER/TEST2/menu\n无引擎=NER/NOSO/menu");
        staticVal.dbPath = Host.CAR;
        Util.selectCarName = "测试新能源";
        Util.selectStr = "新能源>测试新能源";
        SpecaMenuActivity s = Robolectric.buildActivity(SpecaMenuActivity.class).setup().get();
        AdapterView<?> list = s.findViewById(R.id.my_listView);
        assertEquals("测试新能源,无引擎", rows(list));
        tap(list, 1);
        // The entry without an engine only shows the load-error toast and stays on the list.
        assertEquals("加载库文件失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivity());
        tap(list, 0);
        started(s);
        // This route leaves dbPath unchanged.
        assertEquals(Host.CAR, staticVal.dbPath);
        // LcallMenu takes the last segment of the entry's path, "menu".
        assertEquals("menu", staticVal.LcallMenu);

        String zot = "/sdcard/ZyDiagSys/CarInf/ZOTNER/E200/";
        FileUtil.write(zot + "init.xml", "<root><language_cn>熊猫E200</language_cn><version>V1.0</version></root>");
        // The stub engine is copied in, so this car's folder can be loaded.
        FileUtil.copyFile(new File("target/stubs/libDiag.so"), zot + "libDiag.so");
        staticVal.dbPath = "/sdcard/ZyDiagSys/CarInf/NER/ZOTNER/";
        staticVal.spepath = "ZOTNER";
        // info.txt names the same folder as spepath.
        FileUtil.write("/sdcard/ZyDiagSys/info.txt", staticVal.spepath);
        ZotMenuActivity z = Robolectric.buildActivity(ZotMenuActivity.class).setup().get();
        AdapterView<?> cars = z.findViewById(R.id.my_listView);
        // The list shows the title from the car's init.xml.
        assertEquals("熊猫E200", rows(cars));
        tap(cars, 0);
        started(z);
        // After the tap, dbPath points at the chosen car's own folder under CarInf.
        assertEquals(zot, staticVal.dbPath);
    }

    /** A corrupt engine gives the load-error toast, not a crash; so does a car whose CarInf folder is missing. */
    @Test
    public void corruptEngineOrMissingFolderGivesLoadError() throws Exception {
        String diesels = "/sdcard/ZyDiagSys/CarInf/Diesel/Diesels/";
        // A file that is not a library stands in for a corrupt engine.
        FileUtil.write(diesels + "BAD/X/libDiag.so", "not a library");
        FileUtil.copyFile(new File("src/main/res/drawable/a.png"), diesels + "car/BAD/X/car.png");
        // carmode picks the subfolder of Diesels that holds the grid images, so the single cell is
        // BAD/X.
        staticVal.carmode = "car";
        DieselMenuActivity d = Robolectric.buildActivity(DieselMenuActivity.class).setup().get();
        tap(d.findViewById(R.id.diesel_grid), 0);
        assertEquals("加载库文件失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(d).getNextStartedActivity());

        ShadowToast.reset();
        // The same corrupt file, reached this time through index.txt and SpecaMenuActivity.
        FileUtil.write("/sdcard/ZyDiagSys/CarInf/NER/BAD/libDiag.so", "not a library");
        FileUtil.write(Host.CAR + "index.txt", "坏引擎=NER/BAD/menu");
        staticVal.dbPath = Host.CAR;
        SpecaMenuActivity s = Robolectric.buildActivity(SpecaMenuActivity.class).setup().get();
        tap(s.findViewById(R.id.my_listView), 0);
        assertEquals("加载库文件失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivity());

        ShowCarData c = Robolectric.buildActivity(ShowCarData.class).setup().get();
        // init returns 1 for a folder that does not exist; DiagMenuTest shows 0 for a car that
        // loads.
        assertEquals(1, c.init("/sdcard/ZyDiagSys/CarInf/NER/NONE"));
    }

    private static void started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Consumes the next started intent and requires it to target DiagMenu; a null intent fails
        // with a NullPointerException.
        assertEquals(DiagMenu.class.getName(), i.getComponent().getClassName());
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void tap(AdapterView<?> v, int i) {
        // Clicks with a row view freshly built by the adapter, passing the position as the id as
        // well.
        v.performItemClick(v.getAdapter().getView(i, null, v), i, i);
    }

    private static String rows(AdapterView<?> v) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < v.getCount(); i++)
            b.append(i > 0 ? "," : "").append(Host.texts(v.getAdapter().getView(i, null, v)).trim());
        return b.toString();
    }
}

/*
 * Robolectric tests that drive the car menu (DiagMenu) and the ECU menu (DiagSys) on the stub
 * engine and stub VCI. Most tests start from openCarMenu, which leaves the state the vehicle list
 * creates, then tap rows by their text and press Back. They check the titles, the breadcrumbs, the
 * staticVal values and the next started intent. Menus are built asynchronously, so the helpers
 * poll with Host.waitFor before they read anything. All state in staticVal is static, so setUp
 * clears the flags that would otherwise carry one test's routing into the next.
 */
package com.quabetia.vpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.quabetia.vpad.bluetooth.BlueToothForJni;
import com.quabetia.vpad.stubs.Vci;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The car menu (DiagMenu), the ECU menu (DiagSys), the system scan, the A/C and diesel entries, on the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DiagMenuTest {
    /**
     * The stub engine library that is copied into folders that need a loadable engine.
     */
    private static final String ENGINE = "target/stubs/libDiag.so";

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        Host.emptySdcard();
        Host.installCar();
        // Back and jump flags left set by an earlier test would send the menus down other paths,
        // so each test starts with them cleared.
        staticVal.isback = staticVal.scanback = staticVal.isJumpBack = staticVal.isSysJump = false;
        staticVal.isACtest = staticVal.isACtestBack = staticVal.scanjump = staticVal.menu2step = staticVal.downloaded = false;
        staticVal.specjump = false;
        staticVal.recod = 1;
        // The collect.txt log goes to this folder; enterRowsOpenTheirSystemOrScript reads it back.
        staticVal.collectPath = "/sdcard/ZyDiagSys/collect";
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /** Link, reset, flash area, data key; the car menu down and back, each mode's screen and node; a failed identify, then CarMenu:. */
    @Test
    public void carMenuWalksDownAndBackAndOpensEachModesScreen() throws Exception {
        // A fresh array, so the assertion below can see that opening the menu replaced dbkey.
        staticVal.dbkey = new int[16];
        DiagMenu m = openCarMenu();
        assertFalse(Arrays.equals(new int[16], staticVal.dbkey));
        // After the link and reset, the flash area is reported.
        assertEquals("flash", UpdateDiag.checkIAP());
        // The breadcrumb starts as the value openCarMenu set.
        assertEquals("新能源>测试新能源", text(m, R.id.txt));
        tap(m, "整车功能");
        assertEquals("整车功能", text(m, R.id.menu_title));
        // Entering a submenu appends its name to the breadcrumb.
        assertEquals("新能源>测试新能源>整车功能", text(m, R.id.txt));
        // Each entry gives the row text, the screen it must start and the modeAdr it must leave
        // behind.
        Object[][] modes = {{"读码", ReadDtcCode.class, 8001L}, {"清码", ClearCode.class, 8001L},
            {"数据流", StreamActivity.class, 8010L}, {"动作", ActActivity.class, 8020L},
            {"版本", EcuInfoActivity.class, 8011L}, {"特殊", SpecFuncActivity.class, 10300L}};
        for (Object[] r : modes) {
            tap(m, (String) r[0]);
            Intent i = started(m, (Class<?>) r[1]);
            // The row text is the assertion message, so a failure names the mode.
            assertEquals((String) r[0], r[2], staticVal.modeAdr);
            if (r[1] == ActActivity.class)
                assertEquals("动作", i.getStringExtra("ACTNAME"));
        }
        tap(m, "子菜单");
        assertEquals("系统选择", text(m, R.id.menu_title));
        // A submenu here sets carPos to 2.
        assertEquals(2, staticVal.carPos);
        // Each Back goes up one menu level; two Backs return to the root title.
        back(m);
        assertEquals("整车功能", text(m, R.id.menu_title));
        back(m);
        assertEquals("测试车型", text(m, R.id.menu_title));
        // Cleared, so the assertion below shows that the 底盘 row set it.
        staticVal.chassis = "";
        tap(m, "底盘");
        assertEquals("212", staticVal.chassis);
        assertEquals("系统选择", text(m, R.id.menu_title));
        back(m);
        // With Bluetooth closed, identification fails and shows the shibai dialog.
        BlueToothForJni.closeBlueTooth();
        tap(m, "识别");
        Host.waitFor(() -> m.getString(R.string.shibai).equals(dialogMessage()));
        // Bluetooth must be reopened before the gateway row can reach the VCI.
        assertTrue(BlueToothForJni.openBlueTooth());
        tap(m, "网关");
        Host.waitFor(() -> "系统选择".equals(text(m, R.id.menu_title)));
        // The gateway row sets carPos to 1, and Back resets it to 0.
        assertEquals(1, staticVal.carPos);
        back(m);
        assertEquals(0, staticVal.carPos);
        assertFalse(m.isFinishing());
        back(m);
        // Back at the root finishes DiagMenu without starting another screen.
        assertTrue(m.isFinishing());
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    /** Enter opens DiagSys (and logs the path), Enter: the identified system, Enter* the script, Enter/ LoadSoLib and back. */
    @Test
    public void enterRowsOpenTheirSystemOrScript() throws Exception {
        DiagMenu m = openCarMenu();
        tap(m, "发动机");
        // An Enter row starts DiagSys with its sysID extra and finishes the car menu.
        assertEquals(1, started(m, DiagSys.class).getIntExtra("sysID", 0));
        assertTrue(m.isFinishing());
        // The logged path begins with a newline, followed by the breadcrumb segments joined by
        // backslashes.
        assertTrue(FileUtil.readFile(new File("/sdcard/ZyDiagSys/collect/collect.txt")).startsWith("\n新能源\\测试新能源\\发动机\\"));
        DiagMenu m2 = openCarMenu();
        tap(m2, "识别");
        // The identified system opens the same sysID, 1, as 发动机.
        assertEquals(1, started(m2, DiagSys.class).getIntExtra("sysID", 0));
        DiagMenu m3 = openCarMenu();
        tap(m3, "刷写");
        assertEquals("刷写", started(m3, SpecFuncActivity.class).getStringExtra("ACTNAME"));
        // The script row leaves modeAdr at 10500 and passes its text as ACTNAME.
        assertEquals(10500, staticVal.modeAdr);
        // Cleared again, because setUp's reset runs only once per test and the script row may have
        // changed it.
        staticVal.menu2step = false;
        DiagMenu m4 = openCarMenu();
        tap(m4, "跳转");
        Intent j = started(m4, LoadSoLib.class);
        // Both paths point at the test car folder, and the VCI link is closed before the jump.
        assertEquals(Host.CAR, j.getStringExtra("soPath"));
        assertEquals(Host.CAR, j.getStringExtra("bakPath"));
        assertFalse(BlueToothForJni.isConnected());
        LoadSoLib l = Robolectric.buildActivity(LoadSoLib.class, j).setup().get();
        // LoadSoLib opens DiagSys, and Back from its root reopens DiagMenu, which shows the car
        // root with carPos 0.
        DiagSys s = Robolectric.buildActivity(DiagSys.class, started(l, DiagSys.class)).setup().get();
        waitMenu(s, "发动机");
        back(s);
        DiagMenu back = Robolectric.buildActivity(DiagMenu.class, started(s, DiagMenu.class)).setup().get();
        waitMenu(back, "测试车型");
        assertEquals(0, staticVal.carPos);
    }

    /** The start-up VCI update: the box is jumped to iap, the hex uploaded and deleted, and its dialog closed. */
    @Test
    public void startUpVciUpdateUploadsTheHexAndClosesItsDialog() throws Exception {
        // A firmware hex placed in BaseCF triggers the update when the car menu opens.
        String hex = "/sdcard/ZyDiagSys/CarInf/Base/BaseCF/z4cfev.hex", firmware = "stubs/server/vci.hex";
        FileUtil.copyFile(new File(firmware), hex);
        openCarMenu();
        // The hex is deleted after the upload.
        assertFalse(new File(hex).exists());
        // The stub box counts the hex lines it received, so the count must equal the file's line
        // count.
        assertEquals(Files.readAllLines(Paths.get(firmware)).size(), Vci.BOX.lines);
        // Waits until no dialog shown during the update is still open.
        Host.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** From the 整车功能 list, 数据流's Back lands on DiagMenu beneath with the breadcrumb trimmed, not on DiagSys. */
    @Test
    public void vehicleFunctionBackReturnsToTheCarMenu() throws Exception {
        DiagMenu m = openCarMenu();
        tap(m, "整车功能");
        tap(m, "数据流");
        Activity s = Robolectric.buildActivity(StreamActivity.class, started(m, StreamActivity.class)).setup().get();
        back(s);
        assertTrue(s.isFinishing());
        assertNull(shadowOf(s).getNextStartedActivity());
        // The breadcrumb returns to what it was before 数据流 was tapped.
        assertEquals("新能源>测试新能源>整车功能", Util.selectStr);
    }

    /** A VCI that cannot be reached: the link failure dialog, no menu. */
    @Test
    public void unreachableVciGivesTheLinkFailureDialog() throws Exception {
        // The VCI address file names a device that the stub does not answer.
        FileUtil.write("/sdcard/ZyDiagSys/bladdr.txt", "66:77:88:99:AA:BB");
        DiagMenu m = open(DiagMenu.class);
        Host.waitFor(() -> m.getString(R.string.linkerror).equals(dialogMessage()));
        // No menu is built, so the title stays empty.
        assertEquals("", text(m, R.id.menu_title));
    }

    /** The ECU menu by sysID: submenus and Enter rows down and back, each mode's screen, the EcuMenu layer, Back to DiagMenu. */
    @Test
    public void ecuMenuWalksDownAndBackAndOpensEachModesScreen() throws Exception {
        DiagMenu m = openCarMenu();
        tap(m, "发动机");
        DiagSys s = Robolectric.buildActivity(DiagSys.class, started(m, DiagSys.class)).setup().get();
        waitMenu(s, "发动机");
        // Two submenu levels down, and then Back twice returns to the system's root title.
        tap(s, "更多");
        assertEquals("更多", text(s, R.id.menu_title));
        tap(s, "子系统");
        assertEquals("子系统", text(s, R.id.menu_title));
        back(s);
        assertEquals("更多", text(s, R.id.menu_title));
        back(s);
        assertEquals("发动机", text(s, R.id.menu_title));
        // Same layout as in the car-menu test, but reading and clearing codes go through
        // SpecFuncActivity here, with their own modeAdr values.
        Object[][] modes = {{"读码", SpecFuncActivity.class, 10000L}, {"清码", SpecFuncActivity.class, 10200L},
            {"数据流", StreamActivity.class, 8010L}, {"动作", ActActivity.class, 8020L},
            {"版本", EcuInfoActivity.class, 8011L}, {"特殊", SpecFuncActivity.class, 10300L},
            {"登录", SpecFuncActivity.class, 10400L}};
        for (Object[] r : modes) {
            tap(s, (String) r[0]);
            started(s, (Class<?>) r[1]);
            assertEquals((String) r[0], r[2], staticVal.modeAdr);
            // Each mode finishes DiagSys when it starts its screen.
            assertTrue(s.isFinishing());
            // isback makes the reopened DiagSys return to its menu; after 登录 it reopens on the 登录
            // level.
            staticVal.isback = true;
            s = open(DiagSys.class);
            waitMenu(s, r[0].equals("登录") ? "登录" : "发动机");
        }
        // From the 登录 level, one Back reaches the system root and a second opens DiagMenu, with
        // isback still set.
        back(s);
        assertEquals("发动机", text(s, R.id.menu_title));
        back(s);
        started(s, DiagMenu.class);
        assertTrue(staticVal.isback);
    }

    /** ABS names a RAM program: uploaded on entry, then run from ram; a silent ECU's failure text shows on the error page. */
    @Test
    public void ramSystemUploadsItsProgramAndFailuresShowOnTheErrorPage() throws Exception {
        DiagMenu m = openCarMenu();
        tap(m, "ABS");
        DiagSys s = Robolectric.buildActivity(DiagSys.class, started(m, DiagSys.class)).setup().get();
        waitMenu(s, "ABS");
        // Entering ABS uploads every line of abs_ram.hex to the box, and the box then reports ram.
        assertEquals(Files.readAllLines(Paths.get(Host.CAR + "abs_ram.hex")).size(), Vci.BOX.lines);
        assertEquals("ram", UpdateDiag.checkIAP());
        DiagMenu m2 = openCarMenu();
        tap(m2, "车身");
        DiagSys s2 = Robolectric.buildActivity(DiagSys.class, started(m2, DiagSys.class)).setup().get();
        // A system whose ECU does not answer shows the error page, with the failure text and the
        // breadcrumb.
        Host.waitFor(() -> "提示信息:".equals(text(s2, R.id.txtitle)));
        assertEquals("通信连接失败,请重测!", text(s2, R.id.dtctxt));
        assertEquals("新能源>测试新能源>车身", text(s2, R.id.txt));
    }

    /** ABS entered when the VCI cannot be reached: the link failure, the failed jump, then the error page. */
    @Test
    public void ramSystemWithoutTheVciEndsOnTheErrorPage() throws Exception {
        DiagMenu m = openCarMenu();
        tap(m, "ABS");
        // The intent is taken before the VCI is made unreachable, so DiagSys starts without a
        // link.
        Intent i = started(m, DiagSys.class);
        BlueToothForJni.closeBlueTooth();
        FileUtil.write("/sdcard/ZyDiagSys/bladdr.txt", "66:77:88:99:AA:BB");
        DiagSys s = Robolectric.buildActivity(DiagSys.class, i).setup().get();
        Host.waitFor(() -> "Error".equals(text(s, R.id.dtctxt)));
        assertEquals(m.getString(R.string.linkerror), dialogMessage());
        assertTrue(ShadowToast.showedToast("跳转失败"));
        // The failed jump uploads no lines at all.
        assertEquals(0, Vci.BOX.lines);
    }

    /** The scan from the car menu: 故障|N / 正常 / 存在 per system (ABS after its RAM program is uploaded), 未配置 dropped; a tap opens the system. */
    @Test
    public void scanShowsEachSystemsStatusAndOpensTheTappedOne() throws Exception {
        DiagMenu m = openCarMenu();
        tap(m, "快速测试");
        Intent i = started(m, AutoScanMenu.class);
        // The scan receives the ids of the systems from the car menu.
        assertArrayEquals(new int[] {1, 2, 4, 5, 6}, i.getIntArrayExtra("ID"));
        AutoScanMenu a = Robolectric.buildActivity(AutoScanMenu.class, i).setup().get();
        AdapterView<?> list = a.findViewById(R.id.list);
        // Waits until no row shows the scanning state and one of the five systems has been
        // dropped.
        Host.waitFor(() -> !rows(list).contains("扫描") && list.getCount() == 4);
        // Each row shows the name and the status; ABS shows its status after its RAM program has
        // been uploaded.
        assertEquals("发动机 故障|3,ABS 正常,电池 存在,识别 故障|3", rows(list));
        assertEquals(Files.readAllLines(Paths.get(Host.CAR + "abs_ram.hex")).size(), Vci.BOX.lines);
        tap(a, "识别");
        assertEquals(1, started(a, DiagSys.class).getIntExtra("sysID", 0));
        // Opening a system from the scan sets scanjump.
        assertTrue(staticVal.scanjump);
    }

    /** SelACtest and DiagMainMenu → DieselMenuActivity load their folder's engine and open DiagMenu (the A/C test as a grid). */
    @Test
    public void acTestAndDieselMenusLoadTheirEngineAndOpenDiagMenu() throws Exception {
        SelACtest ac = open(SelACtest.class);
        ac.findViewById(R.id.zaiche).performClick();
        // There is no engine in the A/C folder yet, so the button only shows the load-error toast.
        assertEquals("加载库文件失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ac).getNextStartedActivity());
        FileUtil.copyFile(new File(ENGINE), "/sdcard/ZyDiagSys/CarInf/Oth/ACTESTCF/libDiag.so");
        ac.findViewById(R.id.zaiche).performClick();
        DiagMenu m = Robolectric.buildActivity(DiagMenu.class, started(ac, DiagMenu.class)).setup().get();
        Host.waitFor(() -> m.findViewById(R.id.grid_view) != null);
        // The A/C test shows the car menu as a grid instead of a list.
        assertTrue(rows((GridView) m.findViewById(R.id.grid_view)).startsWith("发动机,ABS,"));
        tap(m, "整车功能");
        assertEquals("整车功能", text(m, R.id.menu_title));
        String d = "/sdcard/ZyDiagSys/CarInf/Diesel/Diesels/zhuan/HOWO/";
        FileUtil.copyFile(new File("src/main/res/drawable/a.png"), d + "car.png");
        // car.ini holds the cell title, which the tap below uses to find the car.
        FileUtil.write(d + "car.ini", "重汽HOWO");
        FileUtil.copyFile(new File(ENGINE), d + "libDiag.so");
        DiagMainMenu dm = open(DiagMainMenu.class);
        dm.findViewById(R.id.zhuanjia).performClick();
        DieselMenuActivity dl = Robolectric.buildActivity(DieselMenuActivity.class, started(dm, DieselMenuActivity.class)).setup().get();
        tap(dl, "重汽HOWO");
        started(dl, DiagMenu.class);
        // dbPath becomes the tapped car's folder.
        assertEquals(d, staticVal.dbPath);
    }

    /** The state the vehicle list leaves behind its check: the car chosen, its engine loaded by the list's own loader. */
    private static DiagMenu openCarMenu() {
        ShowCarData list = open(ShowCarData.class);
        staticVal.dbPath = Host.CAR;
        Util.selectCarName = "测试新能源";
        Util.selectStr = "新能源>测试新能源";
        // init returns 0 when the car's engine loads; DiagMenu then needs these values as the
        // vehicle list leaves them.
        assertEquals(0, list.init("/sdcard/ZyDiagSys/CarInf/NER/TEST2"));
        DiagMenu m = open(DiagMenu.class);
        // Returns only when the root menu is shown, so callers can tap rows at once.
        waitMenu(m, "测试车型");
        return m;
    }

    private static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    private static void waitMenu(Activity a, String title) {
        // Polls until the list exists and the title matches, because menus are filled
        // asynchronously.
        Host.waitFor(() -> a.findViewById(R.id.my_listView) != null && title.equals(text(a, R.id.menu_title)));
    }

    private static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // null when no dialog has been shown, so callers compare with equals on the expected text.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        // null when the screen does not have that view.
        return v == null ? null : v.getText().toString();
    }

    private static Intent started(Activity a, Class<?> c) {
        // Waits with peek, then consumes with get, so each call takes exactly one started intent.
        Host.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void back(Activity a) {
        // Calls onKeyDown directly with a Back key-down, without going through key dispatch.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Taps the row of the screen's list or grid that shows the text. */
    private static void tap(Activity a, String text) {
        AdapterView<?> v = find(a.getWindow().getDecorView());
        for (int i = 0; i < v.getCount(); i++) {
            View row = v.getAdapter().getView(i, null, v);
            // Substring match, so the first row whose texts contain the string is tapped.
            if (Host.texts(row).contains(text)) {
                v.performItemClick(row, i, i);
                return;
            }
        }
        // Fails the test when no row matches, instead of tapping nothing.
        fail("no row " + text);
    }

    /**
     * Depth-first, returning the first AdapterView found, so a screen with several lists always
     * uses its first one.
     */
    private static AdapterView<?> find(View v) {
        if (v instanceof AdapterView)
            return (AdapterView<?>) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AdapterView<?> f = find(((ViewGroup) v).getChildAt(i));
            if (f != null)
                return f;
        }
        return null;
    }

    private static String rows(AdapterView<?> v) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < v.getCount(); i++)
            b.append(i > 0 ? "," : "").append(Host.texts(v.getAdapter().getView(i, null, v)).trim().replace('\n', ' '));
        return b.toString();
    }
}

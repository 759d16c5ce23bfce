/*
 * Starts the two home activities on an emptied /sdcard and checks what they show and what their
 * background set-up leaves on storage. One test walks MainMenuAtivy's bottom tabs, waiting for
 * each fragment swap and checking that only the chosen tab label takes the accent colour. The
 * others seed /sdcard with leftovers, start a launcher, and poll with Host.waitFor for a file or
 * folder the set-up thread writes late before checking the rest, since that thread runs alongside
 * the test.
 */
package com.quabetia.vpad;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Fragment;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 2: the two launchers open, the bottom tabs swap their fragments, the set-up thread prepares /sdcard. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Root of the app's data tree; every checked path is under it except the log folder.
     */
    private static final String SYS = "/sdcard/ZyDiagSys/";

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        Host.emptySdcard();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void launcherOpensHomeTabAndTabsSwapFragments() {
        MainMenuAtivy m = Robolectric.buildActivity(MainMenuAtivy.class).setup().get();
        // The home fragment is in place as soon as setup returns.
        assertTrue(tab(m) instanceof ShowMainMenu);
        String home = Host.texts(m);
        for (String b : new String[] {"车辆诊断", "数据升级", "资料信息", "视频学习", "配件查询", "VCI管理", "免责声明", "诊断报告", "维修管理"})
            assertTrue(b, home.contains(b));
        BannerView banner = m.findViewById(R.id.banner);
        // The banner holds a pager at page 0 beside an indicator row of three children.
        assertEquals(0, ((ViewPager) banner.getChildAt(0)).getCurrentItem());
        assertEquals(3, ((LinearLayout) banner.getChildAt(1)).getChildCount());

        m.findViewById(R.id.ll_address).performClick();
        // Tab switches are waited for; the banner lookup returning null shows the home fragment's
        // views are gone.
        Host.waitFor(() -> tab(m) instanceof ShowZiliaoFragment);
        assertNull(m.findViewById(R.id.banner));
        assertSelected(m, R.id.tv_address);

        m.findViewById(R.id.ll_setting).performClick();
        Host.waitFor(() -> tab(m) instanceof SetActivy);
        assertTrue(Host.texts(m).contains("柴油车诊断"));
        assertSelected(m, R.id.tv_setting);

        m.findViewById(R.id.ll_home).performClick();
        Host.waitFor(() -> tab(m) instanceof ShowMainMenu);
        assertTrue(Host.texts(m).contains("维修管理"));
        assertSelected(m, R.id.tv_home);
    }

    @Test
    public void setUpThreadPreparesSdcard() throws Exception {
        // Leftovers: a car folder with both DIAG databases and MENU.DB, a tesla folder holding
        // only init.xml, and an old log.
        String car = SYS + "CarInf/NER/X/";
        FileUtil.write(car + "car.png", "png");
        FileUtil.write(car + "DIAG.DBE", "e");
        FileUtil.write(car + "DIAG.DB", "old");
        FileUtil.write(car + "MENU.DB", "kept");
        FileUtil.write(SYS + "CarInf/NER/tesla/init.xml", "x");
        FileUtil.write("/sdcard/ZyLog/old.log", "crash");

        Robolectric.buildActivity(MainMenuAtivy.class).setup();
        // the encrypted DB beside a car.png replaces the plain one: the thread's last step
        Host.waitFor(() -> !new File(car + "DIAG.DB").exists());
        // The tesla folder is removed, and the log folder is emptied but kept, as list() would
        // return null for a missing folder.
        assertTrue(new File(car + "MENU.DB").exists());
        assertFalse(new File(SYS + "CarInf/NER/tesla").exists());
        assertEquals(0, new File("/sdcard/ZyLog").list().length);
        // Folders the thread creates under CarInf and CarInfCP.
        for (String d : new String[] {"CarInf/Base", "CarInfCP/Base", "CarInf/Euro", "CarInfCP/Asia", "CarInf/Diesel",
                "CarInfCP/ZOTNER", "CarInf/HANTNER", "CarInfCP/Dor", "CarInf/Hant"})
            assertTrue(d, new File(SYS + d).isDirectory());
        // Files copied from assets: the sort list and the user manual.
        assertTrue(new File(SYS + "CarInfCP/NER/sort.txt").isFile());
        assertTrue(new File(SYS + "PDF/user.pdf").isFile());
    }

    @Test
    public void ytoMainOpensWithItsButtons() {
        FileUtil.write("/sdcard/ZyLog/old.log", "crash");
        YTOMain y = Robolectric.buildActivity(YTOMain.class).setup().get();
        String t = Host.texts(y);
        for (String b : new String[] {"车辆诊断", "车型查询", "特殊功能", "数据升级", "远程诊断", "ECU刷写", "VCI管理", "诊断报告", "帮助"})
            assertTrue(b, t.contains(b));
        // The HaoChi folder and the manual are waited for before the other folders are checked.
        Host.waitFor(() -> new File(SYS + "CarInf/HaoChi").isDirectory() && new File(SYS + "PDF/user.pdf").isFile());
        for (String d : new String[] {"Recorder", "Screen", "ECU", "demo", "diesel", "CarInfCP/HaoChi"})
            assertTrue(d, new File(SYS + d).isDirectory());
        assertEquals(0, new File("/sdcard/ZyLog").list().length);
    }

    /** A serial with five characters after its dash; a first start whose asset copy fails keeps the first-start flag, the next start copies. */
    @Test
    public void ytoMainShortSerialAndFailedFirstCopy() {
        FileUtil.write(SYS + "seria.txt", "ZS-12345");
        // A file where the PDF folder goes makes the manual copy fail; the sort file is waited for
        // so the thread has run.
        FileUtil.write(SYS + "PDF", "a file where the folder goes");
        YTOMain y = Robolectric.buildActivity(YTOMain.class).setup().get();
        Host.waitFor(() -> new File(SYS + "CarInfCP/NER/sort.txt").isFile());
        // getBoolean defaults to true, so this holds whether the flag stayed true or was never
        // written.
        assertTrue(y.getSharedPreferences("count", 0).getBoolean("firstStart", true));
        // With the blocking file removed, a second start copies the manual.
        new File(SYS + "PDF").delete();
        Robolectric.buildActivity(YTOMain.class).setup();
        Host.waitFor(() -> new File(SYS + "PDF/user.pdf").isFile());
    }

    /**
     * The fragment in the content container, which the tabs replace.
     */
    private static Fragment tab(Activity a) {
        return a.getFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Passes only when the given label has the accent colour and the other two do not.
     */
    private static void assertSelected(Activity a, int tv) {
        int accent = a.getResources().getColor(R.color.colorAccent);
        for (int id : new int[] {R.id.tv_home, R.id.tv_address, R.id.tv_setting})
            assertEquals(id == tv, ((TextView) a.findViewById(id)).getCurrentTextColor() == accent);
    }
}

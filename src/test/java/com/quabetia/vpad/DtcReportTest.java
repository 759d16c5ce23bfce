/*
 * Drives the trouble-code screens and the report gallery under Robolectric, against the test car
 * that Host installs on an emptied /sdcard before each test. setUp loads the car's native library,
 * resets the shared staticVal flags and the breadcrumb in Util.selectStr, and enters an ECU, so
 * each test starts inside an ECU that has codes. Each test builds an activity, polls with
 * Host.waitFor until the main looper has produced the expected views, then acts through clicks and
 * key events and reads the activities it started through next().
 */
package com.quabetia.vpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.quabetia.vpad.bluetooth.BlueToothForJni;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Trouble codes (read, help page, search, clear) and the report screen. */
@RunWith(RobolectricTestRunner.class)
public class DtcReportTest {
    /**
     * Node addresses put in staticVal.modeAdr: D_ENG is the code-list node used by the Read and
     * Clear screens, S_READ a script step; after that step jumpAddr is expected to be S_READ + 1.
     */
    static final long D_ENG = 8001, S_READ = 10000;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        Host.emptySdcard();
        Host.installCar();
        // The library is loaded from the freshly installed car folder, which installCar fills,
        // before any Step or EcuMenu native call.
        System.load(Host.CAR + "libDiag.so");
        // Statics outlive a test in the same JVM, so each is reset: a leftover specjump or isZot
        // would send the screens down another branch, and the breadcrumb is set to the path that
        // tests append to and compare against.
        Step.jniSetDollarNum(0);
        staticVal.specjump = false;
        staticVal.isZot = false;
        staticVal.dbPath = Host.CAR;
        Util.selectStr = "测试车型>整车功能";
        // entering the engine ECU gives its codes back, whatever an earlier test cleared
        assertTrue(BlueToothForJni.isConnected() || BlueToothForJni.openBlueTooth());
        // The Bluetooth link is opened first when not already connected; system 1 is resolved to
        // an address and entered, and only a result above zero counts as success.
        assertTrue(EcuMenu.jniEnterEcu(EcuMenu.jniGetSysIdAddr(1)) > 0);
    }

    @After
    public void tearDown() {
        // isZot is cleared again because helpPageAndSearch turns it on partway through.
        staticVal.isZot = false;
        Host.tearDown();
    }

    /**
     * Takes the next intent started on the application, or null when none is queued, so each
     * assertion sees only what its own action launched.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A car-menu Read row: the DTC node in modeAdr; Back just closes and trims the breadcrumb. */
    private static Activity read() {
        // The Read step is appended to the breadcrumb so that Back can be checked to trim it
        // again; setup() runs create, start and resume.
        staticVal.modeAdr = D_ENG;
        Util.selectStr += ">读码";
        return Robolectric.buildActivity(ReadDtcCode.class).setup().get();
    }

    @Test
    public void readsFromCarMenu() {
        Activity a = read();
        // The list fills asynchronously, so the test polls until all three rows exist.
        Host.waitFor(() -> ((ListView) a.findViewById(R.id.list)) != null && ((ListView) a.findViewById(R.id.list)).getChildCount() == 3);
        String t = Host.texts(a);
        // All three rows in display order, each as code, status, then description.
        assertTrue(t, t.contains("0301\n当前故障\n1缸失火\nC10000\n历史故障\n与ECM通信丢失\n512300\n当前故障\n请与厂家联系"));
        // The title shows the full breadcrumb, including the step appended by read().
        assertTrue(t.startsWith("测试车型>整车功能>读码\n0301"));
        // Opened from the car menu, Back only finishes: nothing new starts and the appended step
        // is removed.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertNull(next());
        assertEquals("测试车型>整车功能", Util.selectStr);
    }

    @Test
    public void readsFromScriptStep() {
        // Each case pairs a data folder with the screen the script step must open.
        String[][] cases = {{Host.CAR, "ReadDtcCode"}, {"/sdcard/ZyDiagSys/Diesels/zhuan/HINO/", "ReadDtcCodespec"}};
        for (String[] c : cases) {
            staticVal.dbPath = c[0];
            staticVal.modeAdr = S_READ;
            Step.jniSetDollarNum(0);
            Intent in = new Intent().putExtra("ACTNAME", "读码");
            Activity s = Robolectric.buildActivity(SpecFuncActivity.class, in).setup().get();
            Intent[] got = new Intent[1];
            Host.waitFor(() -> (got[0] = next()) != null);
            // The short class name starts with a dot for classes in the app's package, hence
            // substring(1).
            assertEquals(c[1], got[0].getComponent().getShortClassName().substring(1));
            assertEquals("读码", got[0].getStringExtra("ACTNAME"));
            // The step records a jump to the next node and finishes itself.
            assertTrue(staticVal.specjump && staticVal.jumpAddr == S_READ + 1 && s.isFinishing());
        }
        staticVal.dbPath = Host.CAR;
        staticVal.modeAdr = 0; // the dollar's node is read, not modeAdr
        // Unlike read(), this start carries ACTNAME after a script jump; Back is then expected to
        // resume the script.
        Intent in = new Intent().setClass(RuntimeEnvironment.getApplication(), ReadDtcCode.class).putExtra("ACTNAME", "读码");
        Activity a = Robolectric.buildActivity(ReadDtcCode.class, in).setup().get();
        Host.waitFor(() -> Host.texts(a).contains("与ECM通信丢失"));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = next();
        assertEquals(SpecFuncActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("读码", back.getStringExtra("ACTNAME"));
        // Back hands over to the script with the Next command and the spec-back flag set, which
        // the SpecFuncActivity built next consumes.
        assertTrue(staticVal.isSpecback && "Next".equals(staticVal.cmd) && a.isFinishing());
        // the script goes on after the DTC step: its Exit returns to the ECU menu
        Robolectric.buildActivity(SpecFuncActivity.class, back).setup();
        Intent[] got = new Intent[1];
        Host.waitFor(() -> (got[0] = next()) != null);
        assertEquals(DiagSys.class.getName(), got[0].getComponent().getClassName());
    }

    @Test
    public void helpPageAndSearch() throws Exception {
        // index.txt maps a code to a page name, one code:name per line, so C10000 leads to
        // u0100.html, a path the intent carries even though no such file is written.
        FileUtil.write(Host.CAR + "DTC/0301.html", "<html>0301</html>");
        FileUtil.write(Host.CAR + "DTC/index.txt", "P0300:p0300\nC10000:u0100");
        Activity a = read();
        ListView l = a.findViewById(R.id.list);
        Host.waitFor(() -> l.getChildCount() == 3);
        // help page: 0301 by its own file, C10000 by index.txt, 512300 has none
        l.getChildAt(0).findViewById(R.id.txId).performClick();
        Intent v = next();
        assertEquals(Intent.ACTION_VIEW, v.getAction());
        assertEquals("text/html", v.getType());
        assertEquals("file://" + Host.CAR + "DTC/0301.html", v.getDataString());
        l.getChildAt(1).findViewById(R.id.txId).performClick();
        assertEquals("file://" + Host.CAR + "DTC/u0100.html", next().getDataString());
        // performClick returns false when no click listener is set, so the code without a page
        // gets none.
        assertFalse(l.getChildAt(2).findViewById(R.id.txId).performClick());
        assertNull(next());
        // search: the SAE form of 4- and 6-digit codes
        Util.selectCarName = "测试车型";
        // Expected SAE forms row by row: 0301 becomes P0301, C10000 becomes U0100, 512300 becomes
        // C1123.
        String[] sae = {"P0301", "U0100", "C1123"};
        for (int i = 0; i < 3; i++) {
            l.getChildAt(i).findViewById(R.id.searchdtc).performClick();
            Intent s = next();
            assertEquals(SearchDTCActivity.class.getName(), s.getComponent().getClassName());
            // Only the spaces are encoded as %20; the car name and label are left unencoded.
            assertEquals("https://www.baidu.com/s?wd=测试车型%20故障码%20" + sae[i], s.getStringExtra("URL"));
        }
        // Zot brands: the search button only where a page exists, and it opens the local page
        staticVal.isZot = true;
        Activity z = read();
        ListView zl = z.findViewById(R.id.list);
        Host.waitFor(() -> zl.getChildCount() == 3);
        // The row without a page hides its button but keeps its space.
        assertEquals(View.INVISIBLE, zl.getChildAt(2).findViewById(R.id.searchdtc).getVisibility());
        zl.getChildAt(1).findViewById(R.id.searchdtc).performClick();
        Intent d = next();
        assertEquals(ZotDtcDetail.class.getName(), d.getComponent().getClassName());
        // The Zot detail gets the page path with a /mnt prefix, unlike the help-page intent.
        assertEquals("file:///mnt" + Host.CAR + "DTC/u0100.html", d.getStringExtra("URL"));
        // a key other than Back leaves either page open
        KeyEvent vol = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        Intent u = new Intent().putExtra("URL", d.getStringExtra("URL"));
        Activity w1 = Robolectric.buildActivity(SearchDTCActivity.class, u).setup().get();
        Activity w2 = Robolectric.buildActivity(ZotDtcDetail.class, u).setup().get();
        w1.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, vol);
        w2.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, vol);
        assertFalse(w1.isFinishing() || w2.isFinishing());
    }

    @Test
    public void clearsThenNoCodes() {
        staticVal.modeAdr = D_ENG;
        Util.selectStr += ">清码";
        // Clearing works on the codes of D_ENG; setUp's fresh ECU entry lets later tests read
        // codes again.
        Activity c = Robolectric.buildActivity(ClearCode.class).setup().get();
        Host.waitFor(() -> Host.texts(c).contains("故障码已清除"));
        c.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(c.isFinishing());
        assertNull(next()); // back to the car menu under it
        assertEquals("测试车型>整车功能", Util.selectStr);
        // Reading after the clear shows the no-codes message with an empty adapter.
        Activity a = read();
        Host.waitFor(() -> Host.texts(a).contains("系统正常,无故障码"));
        assertEquals(0, ((ListView) a.findViewById(R.id.list)).getCount());
    }

    @Test
    public void reports() throws Exception {
        // ReportDisp is expected to list these by name without the extension.
        for (String n : new String[] {"r1.xls", "r2.xls", "r3.xls"})
            FileUtil.write("/sdcard/ZyDiagSys/Report/" + n, "x");
        Activity m = Robolectric.buildActivity(MainMenuAtivy.class).setup().get();
        Host.waitFor(() -> m.findViewById(R.id.zdsjgm) != null);
        m.findViewById(R.id.zdsjgm).performClick();
        // The intent the report button started is reused, so the screen is built as the app would
        // start it.
        Activity a = Robolectric.buildActivity(ReportDisp.class, next()).setup().get();
        GridView g = a.findViewById(R.id.grid_view);
        Host.waitFor(() -> g.getChildCount() == 3);
        // The first item's path is kept for the view, share and delete checks.
        String t = Host.texts(a), r = ((VedioInfo) g.getItemAtPosition(0)).getPath();
        assertTrue(t, t.contains("r1\n") && t.contains("r2\n") && t.contains("r3\n"));
        g.performItemClick(g.getChildAt(0), 0, 0);
        Intent v = next();
        assertEquals("application/vnd.ms-excel", v.getType());
        assertEquals("file://" + r, v.getDataString());
        // select mode: long press, taps, all, none
        g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(1), 1, 1);
        assertEquals("已选择1项", text(a, R.id.number));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_line).getVisibility());
        // In select mode a tap adds the item instead of opening it.
        g.performItemClick(g.getChildAt(2), 2, 2);
        assertEquals("已选择2项", text(a, R.id.number));
        a.findViewById(R.id.btn_select_all).performClick();
        assertEquals("已选择3项", text(a, R.id.number));
        a.findViewById(R.id.btn_clear).performClick();
        assertEquals("已选择0项", text(a, R.id.number));
        // With nothing selected, share only warns by toast and delete opens a dialog instead.
        a.findViewById(R.id.btn_qq).performClick();
        assertEquals("没有选中任何项目", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_del).performClick();
        assertTrue(Host.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("当前未选中项目"));
        // share one to QQ: absent, then installed
        g.performItemClick(g.getChildAt(0), 0, 0);
        a.findViewById(R.id.btn_qq).performClick();
        assertEquals("您还没有安装QQ", ShadowToast.getTextOfLatestToast());
        // Registering the package with the package manager shadow is what lets sharing proceed.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(a.getPackageManager()).installPackage(qq);
        a.findViewById(R.id.btn_qq).performClick();
        Intent s = next();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, s.getAction());
        assertEquals("com.tencent.mobileqq", s.getPackage());
        ArrayList<android.net.Uri> u = s.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Exactly one URI: the selected report.
        assertEquals("[file://" + r + "]", u.toString());
        // delete with confirm
        a.findViewById(R.id.btn_del).performClick();
        // Only the confirm button deletes; the grid then reloads to two items and the count drops
        // to zero.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> g.getChildCount() == 2);
        assertFalse(new File(r).exists());
        assertEquals("已选择0项", text(a, R.id.number));
        // cancel leaves select mode
        a.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.btn_line).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.titler).getVisibility());
    }

    /**
     * Reads a TextView's current text, here the selection count.
     */
    private static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }
}

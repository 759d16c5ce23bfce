/*
 * Drives the app's screens under Robolectric with files under a per-test sdcard: each test starts
 * an activity, clicks a view, then opens whatever activity that click started through `next` and
 * checks its texts, toasts, dialogs or the files it wrote. Before each test Host.setUp runs and
 * the sdcard is emptied; Host.tearDown runs after. `launcher` waits for the main menu's background
 * thread to copy its assets before a test touches files. `tick` moves the main looper's clock so
 * timer-driven views such as the banner advance. Static fields in staticVal and Util are set
 * directly to reach states other screens would set.
 */
package com.quabetia.vpad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quabetia.vpad.login.utils.view.LoginActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: documents, web pages, the 我的 tab, banner and tips, crash log, login, YTOMain's HC diagnosis. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Root folder the app reads and writes; paths are built by appending to it, so it keeps its
     * trailing slash.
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
    public void documentsListPdfsAndShowOne() {
        MainMenuAtivy m = launcher();
        // With user.pdf copied by launcher the folder holds four files; a count of 3 with a.PDF at
        // 0 and b.pdf at 1 shows the .txt is left out and the extension match ignores case.
        FileUtil.write(SYS + "PDF/a.PDF", "%PDF");
        // Three "/Type /Page" entries besides "/Type /Pages", so the viewer's load toast reports 3
        // pages.
        FileUtil.write(SYS + "PDF/b.pdf", "%PDF /Type /Pages /Type /Page /Type /Page /Type /Page");
        FileUtil.write(SYS + "PDF/notes.txt", "x");
        m.findViewById(R.id.zlxx).performClick();
        PDFmenu p = next(m, PDFmenu.class);
        ListView l = p.findViewById(R.id.pdf_list);
        assertEquals(3, l.getAdapter().getCount());
        assertEquals("a.PDF", l.getAdapter().getItem(0));
        // The row click stores the full path in staticVal.pdfpath, which DispPDF reads when it
        // opens.
        shadowOf(l).performItemClick(1);
        assertEquals(SYS + "PDF/b.pdf", staticVal.pdfpath);
        next(p, DispPDF.class);
        assertTrue(ShadowToast.showedToast("加载完成3"));
        assertEquals("page= 3 pageCount= 3", ShadowToast.getTextOfLatestToast());  // defaultPage(6): the last page
        staticVal.pdfpath = "";                               // none picked: the built-in asset
        Robolectric.buildActivity(DispPDF.class).setup();
        // With no path picked the built-in document loads and reports a single page.
        assertTrue(ShadowToast.showedToast("加载完成1"));
    }

    @Test
    public void webPagesFollowTheirButton() throws Exception {
        MainMenuAtivy m = launcher();
        m.findViewById(R.id.spxx).performClick();
        // page() reads the body the test server returns for the URL the WebView loaded, so each
        // button is checked against the page it actually selects.
        assertTrue(page(next(m, ShowURL.class)).contains("视频信息"));
        m.findViewById(R.id.wxgl).performClick();
        assertTrue(page(next(m, ShowURL.class)).contains("维修管理"));
    }

    @Test
    public void settingsTabOpensItsScreens() {
        // Written before launch with a trailing newline; the about screen shows the serial without
        // it.
        FileUtil.write(SYS + "seria.txt", "VCI-000002\n");
        MainMenuAtivy m = launcher();
        m.findViewById(R.id.ll_setting).performClick();
        // The settings tab's views appear only after the tab is built, so the test waits for
        // set_vci before clicking it.
        Host.waitFor(() -> m.findViewById(R.id.set_vci) != null);

        m.findViewById(R.id.set_vci).performClick();
        assertTrue(Host.texts(next(m, VCIupdate.class)).contains("VCI升级"));

        m.findViewById(R.id.set_guanyu).performClick();
        GuanyuActivy g = next(m, GuanyuActivy.class);
        assertEquals("VCI-000002", ((TextView) g.findViewById(R.id.xuliehao)).getText().toString());
        assertEquals("1.0", ((TextView) g.findViewById(R.id.banben)).getText().toString());
        g.findViewById(R.id.gengxin).performClick();
        assertEquals("当前版本已是最新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        g.findViewById(R.id.lanya).performClick();
        // This button writes both selection files, seldpf.txt holding the literal text "null", and
        // then finishes the about screen.
        assertEquals("YiQiJieFang01", FileUtil.readFile(new File(SYS + "selcar.txt")));
        assertEquals("null", FileUtil.readFile(new File(SYS + "seldpf.txt")));
        assertTrue(g.isFinishing());

        m.findViewById(R.id.set_selcar).performClick();
        SelCarActivy s = next(m, SelCarActivy.class);
        s.findViewById(R.id.dongfeng).performClick();
        // The picked model is stored as a key=label line, and its DPF key goes to seldpf.txt.
        assertEquals("DongFengZhongKa1=东风", FileUtil.readFile(new File(SYS + "selcar.txt")));
        assertEquals("DongFengDPF1", FileUtil.readFile(new File(SYS + "seldpf.txt")));
        assertTrue(s.isFinishing());

        m.findViewById(R.id.set_diesel).performClick();
        DiagMainMenu d = next(m, DiagMainMenu.class);
        d.findViewById(R.id.kache).performClick();
        assertEquals("car", staticVal.carmode);
        // Checked without `next`, so DieselMenuActivity itself is never built.
        assertEquals(DieselMenuActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerAdvancesAndTouchPausesIt() {
        MainMenuAtivy m = launcher();
        BannerView b = m.findViewById(R.id.banner);
        ViewPager pager = (ViewPager) b.getChildAt(0);
        LinearLayout dots = (LinearLayout) b.getChildAt(1);
        assertEquals(0, selectedDot(dots));
        // MotionEvent.obtain arguments are downTime, eventTime, action, x, y and metaState.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Twelve seconds with the finger down: well past one interval, yet the page stays at 0.
        tick(12);
        assertEquals(0, pager.getCurrentItem());
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        tick(4);
        assertEquals(0, pager.getCurrentItem());
        tick(1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, selectedDot(dots));
        tick(5);
        assertEquals(2, pager.getCurrentItem());
        tick(5);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(0, selectedDot(dots));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));  // a scrolling parent took it
        // CANCEL ends the pause as UP does, so the next advance still comes 5 s later.
        tick(5);
        assertEquals(4, pager.getCurrentItem());
    }

    @Test
    public void homeTabDisclaimerAndTips() {
        MainMenuAtivy m = launcher();
        m.findViewById(R.id.pjcx).performClick();
        // This entry only shows a placeholder dialog.
        assertEquals("请等待升级...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        m.findViewById(R.id.ysj).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getMessage().toString().startsWith("产品及软件使用免责声明"));
        // The negative button closes the disclaimer without starting anything; idling the looper
        // lets the dismissal run.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertNull(shadowOf(m).getNextStartedActivity());
        m.findViewById(R.id.ysj).performClick();
        // The positive button accepts the disclaimer and opens the test-selection screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(next(m, SelACtest.class).findViewById(R.id.zaiche));
    }

    @Test
    public void ytoMainTipsAndHelp() {
        YTOMain y = Robolectric.buildActivity(YTOMain.class).setup().get();
        int[] ids = {R.id.teshugn, R.id.yuanc, R.id.ecusha};
        String[] tips = {"暂无数据,请等待后续升级...", "请等待后续升级...", "请等待后续升级..."};
        for (int i = 0; i < ids.length; i++) {
            y.findViewById(ids[i]).performClick();
            assertEquals(tips[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        // None of the three tip buttons starts an activity; only the help button does, opening the
        // document list.
        assertNull(shadowOf(y).getNextStartedActivity());
        y.findViewById(R.id.bangzhu).performClick();
        next(y, PDFmenu.class);
    }

    @Test
    public void crashLogWrittenAndPassedOn() throws Exception {
        FileUtil.deleteFile("/sdcard/ZyLog");
        // Robolectric already ran App.onCreate, which installed CrashHandler as the default
        // handler.
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed instanceof CrashHandler);
        List<Throwable> passed = new ArrayList<>();
        // The recorder stands for the platform's handler; the second onCreate below captures it as
        // the handler to pass exceptions on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed.add(e));
        try {
            ((App) RuntimeEnvironment.getApplication()).onCreate(); // the app starting over the system's handler
            Thread t = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            t.start();
            t.join();
        } finally {
            // Restored in finally so later tests keep the handler installed at start-up.
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
        // The recorder got the thread's exception, so CrashHandler hands it on after logging.
        assertEquals("boom", passed.get(0).getMessage());
        File[] logs = new File("/sdcard/ZyLog").listFiles();
        assertEquals(1, logs.length);
        // Name is eight digits, a dash, six digits and ".log".
        assertTrue(logs[0].getName().matches("\\d{8}-\\d{6}\\.log"));
        String log = FileUtil.readFile(logs[0]);
        assertTrue(log.contains("versionName=1.0"));
        assertTrue(log.contains("IllegalStateException: boom"));
    }

    @Test
    public void loginOpens() {
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(Host.texts(l).contains("用户登录"));
        l.findViewById(R.id.login_btn).performClick();
        assertTrue(l.isFinishing());
    }

    @Test
    public void ytoMainHcDiagnosisBehindItsSerialCheck() throws Exception {
        YTOMain y = Robolectric.buildActivity(YTOMain.class).setup().get();
        // YTOMain's start-up thread creates the HaoChi folder; the clicks below need it in place.
        Host.waitFor(() -> new File(SYS + "CarInf/HaoChi").isDirectory());
        y.findViewById(R.id.diaghc).performClick();
        // With no seria.txt the check asks for a VCI connection first.
        assertEquals("首次使用请先进入VCI管理连接VCI设备", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        FileUtil.write(SYS + "seria.txt", "VCI-000002");
        y.findViewById(R.id.diaghc).performClick();
        // A serial without the "HC-" prefix is refused as a wrong device and nothing starts.
        assertEquals("设备非法!\n请确认设备型号与软件是否对应!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(y).getNextStartedActivity());

        // behind the check: the state an "HC-" serial sets, then the HaoChi folder's engine and DiagMenu
        Util.selectStr = "矩阵汽车";
        staticVal.dbPath = SYS + "CarInf/HaoChi/HAOCHI/";
        // init returns 1 while dbPath has no libDiag.so and 0 once the library is copied there.
        assertEquals(1, y.init());
        FileUtil.copyFile(new File("target/stubs/libDiag.so"), staticVal.dbPath + "libDiag.so");
        assertEquals(0, y.init());
        staticVal.currentPage = false;
        DiagMenu d = Robolectric.buildActivity(DiagMenu.class).setup().get();
        // DiagMenu fills its list after setup, so the test waits for the first row before checking
        // the others.
        Host.waitFor(() -> Host.texts(d).contains("测试车型"));
        assertTrue(Host.texts(d).contains("矩阵汽车"));
        assertTrue(Host.texts(d).contains("发动机"));
    }

    /** The launcher, once its set-up thread has copied the assets. */
    private static MainMenuAtivy launcher() {
        MainMenuAtivy m = Robolectric.buildActivity(MainMenuAtivy.class).setup().get();
        // user.pdf is waited on as the sign that the asset copy has reached the PDF folder.
        Host.waitFor(() -> new File(SYS + "PDF/user.pdf").isFile());
        shadowOf(m).clearNextStartedActivities(); // its permission request
        return m;
    }

    /** The screen the activity started, opened. */
    private static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity pops the intent, so each call consumes one start; building with
        // that same intent passes its extras on.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** What the server answers for the address the web page screen loads. */
    private static String page(ShowURL s) throws Exception {
        String url = shadowOf((WebView) s.findViewById(R.id.webview)).getLastLoadedUrl();
        // The URL is the assertion message, so a wrong host shows in the failure.
        assertTrue(url, url.startsWith(System.getProperty("vpad.server") + "/"));
        // A real HTTP read from the server named by the vpad.server system property.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void tick(int seconds) {
        // Advances the paused main looper's clock and runs every task that falls due, so
        // postDelayed timers fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int selectedDot(LinearLayout dots) {
        // Drawables loaded from one resource share a ConstantState, so comparing states identifies
        // the dot showing the selected image.
        Object sel = RuntimeEnvironment.getApplication().getDrawable(R.drawable.banner_point_select).getConstantState();
        int n = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            View d = dots.getChildAt(i);
            if (d.getBackground().getConstantState() == sel) {
                // At most one dot may be selected; -1 is returned when none is.
                assertEquals(-1, n);
                n = i;
            }
        }
        return n;
    }
}

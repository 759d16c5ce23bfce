/*
 * Runs diagnostic scripts in the native libDiag.so, loaded once per JVM from Host.CAR, over the
 * Bluetooth link BlueToothForJni opens for each test. Most tests set staticVal.modeAdr to a script
 * address, start SpecFuncActivity through `spec`, and follow the chain of screens each step starts
 * by popping the next started intent and building that activity with it. Script state lives in
 * static fields of staticVal and Util and in the engine's dollar counter, which setUp resets.
 * Engine work runs off the main thread, so `until`, `await` and `press` poll while idling the main
 * looper in 10 ms steps, and `vci` talks to the VCI directly to preset or read values.
 */
package com.quabetia.vpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.quabetia.vpad.bluetooth.BlueToothForJni;
import com.quabetia.vpad.bluetooth.Utils;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Scripts (SpecFuncActivity), actions (ActActivity, ActStream) and ECU configuration (CFGActivity, mail). */
@RunWith(RobolectricTestRunner.class)
public class ScriptTest {
    // engine stand-in addresses (stubs/native/Diag.c)
    static final long S_READ = 10000, S_CLEAR = 10200, S_SPEC = 10300, S_CFG = 10600, S_STR = 10700, S_STRU = 10800,
            S_ECU = 10900, S_ACT = 11000, S_CELLS = 11100, S_BMS = 11200, S_BMSU = 11300, S_AC = 11400, S_KANG = 11500,
            S_VER = 11600, S_FAN = 11800, ACT_ENG = 8020;
    /**
     * Static so System.load runs once per JVM although setUp runs before every test.
     */
    static boolean loaded;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        Host.emptySdcard();
        // The car files come first: the library below is loaded from Host.CAR.
        Host.installCar();
        if (!loaded)
            System.load(Host.CAR + "libDiag.so");
        loaded = true;
        // The link must be open for the engine to exchange frames; some tests close it later to
        // make the ECU go silent.
        assertTrue(BlueToothForJni.openBlueTooth());
        // Dollar 0 is the script's first step, so every script starts from its top.
        Step.jniSetDollarNum(0);
        // Route flags left by an earlier test would send exits to the wrong screen, for example
        // sysFlag and menu2step choose where ECU flashing returns.
        staticVal.isSpecback = staticVal.specjump = staticVal.act2step = staticVal.menu2step = staticVal.sysFlag = false;
        staticVal.ecumenback = false;
        staticVal.done = true;
        // Scripts extend and trim this path by one level; an Exit trims "测试车型>发动机" to "测试车型".
        Util.selectStr = "测试车型>发动机";
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /** Job 1: S_SPEC through Flash, Lab, Delay, InputBox, Input, List, ProgressBar, EndAndNext and every button word. */
    @Test
    public void scriptWalksEveryFaceAndButton() {
        Activity a = spec(S_SPEC, "特殊");
        press(a, "发送");                                    // ButtonSend: W(10 60 1), the script stays
        // The Flash face's text shows first, before its button bar.
        until(() -> Host.texts(a).contains("正在进行测试..."));
        until(() -> bar(a).getVisibility() == View.VISIBLE && Host.texts(a).contains("继续"));
        for (int k = 0; k < 2; k++)                         // written: the value no longer cycles
            assertEquals("300110600001", vci("30011060").substring(8, 20));
        press(a, "继续");                                    // Next, into the 2000 ms Delay
        // The Delay counts down in whole seconds and the countdown text shows while it runs.
        until(() -> Host.texts(a).contains("剩余 1 s"));
        EditText box = a.findViewById(R.id.txtinput);
        until(() -> box.getVisibility() == View.VISIBLE && Host.texts(a).contains("确定"));
        assertEquals("0000", box.getText().toString());     // InputBox prefilled with the short tip
        box.setText("12a");
        press(a, "确定");                                    // InputSend with wrong input: the tip, then the box again
        // Input that does not fit the box's rule gives the inputerro tip, then the box is shown
        // again.
        until(() -> Host.texts(a).contains(a.getString(R.string.inputerro)));
        // The box is refilled with its tip each time it is shown.
        until(() -> bar(a).getVisibility() == View.VISIBLE && "0000".equals(box.getText().toString()));
        box.setText("123456");
        assertEquals("1234", box.getText().toString());     // capped at the input length
        press(a, "确定");
        // The Input face has an empty box and an exit button.
        until(() -> box.getVisibility() == View.VISIBLE && box.getText().length() == 0 && Host.texts(a).contains("退出"));
        box.setText("诊断测试ABC");                           // Input: no length, no tip
        assertEquals("诊断测试ABC", box.getText().toString());
        press(a, "确定");                                    // InputGoto
        ListView menu = await(() -> (ListView) a.findViewById(R.id.act_menu_list));
        assertEquals("继续", menu.getAdapter().getItem(0));
        // Three list rows, the first being 继续.
        assertEquals(3, menu.getAdapter().getCount());
        menu.performItemClick(null, 0, 0);                  // List row: Next, into ProgressBar and EndAndNext
        until(() -> Host.texts(a).contains("%"));
        until(() -> Host.texts(a).contains("完成"));
        // The progress rate ends at 100 once the bar completes.
        assertEquals(100, staticVal.rate);
        press(a, "确定");                                    // Next past the last dollar: Exit to DiagSys
        Intent i = next(a);
        assertEquals(DiagSys.class.getName(), i.getComponent().getClassName());
        // Leaving the script marks isback and finishes the script screen.
        assertTrue(staticVal.isback && a.isFinishing());
        assertEquals("测试车型", Util.selectStr);
        // Exit resets the dollar counter to 0.
        assertEquals(0, Step.jniGetDollarNum());

        // The exit above trimmed the path, so it is set again for the second run.
        Util.selectStr = "测试车型>发动机";
        Activity b = spec(S_SPEC, "特殊");
        press(b, "跳过");                                    // ButtonGoto $4: no Delay
        EditText box2 = b.findViewById(R.id.txtinput);
        until(() -> box2.getVisibility() == View.VISIBLE && Host.texts(b).contains("确定"));
        // ButtonGoto jumps straight past the Delay, so no countdown text appears.
        assertFalse(Host.texts(b).contains("剩余"));
        press(b, "退出");                                    // Exit button
        assertEquals(DiagSys.class.getName(), next(b).getComponent().getClassName());
    }

    /** Job 1: EcuFlash lists /sdcard/ZyDiagSys/ECU, copies the pick to /sdcard/tmp.*, and with no files exits. */
    @Test
    public void ecuFlashCopiesThePickedFile() throws Exception {
        // A leftover tmp.hex from before; the no-files exit removes it.
        FileUtil.write("/sdcard/tmp.hex", "old");
        staticVal.sysFlag = true;                             // YTOMain's route, no files
        // jniGetSysIdAddr(3) gives the address of the ECU flashing script.
        Activity a = spec(EcuMenu.jniGetSysIdAddr(3), "ECU刷写");
        until(a::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("不存在任何文件"));
        assertNull(shadowOf(a).getNextStartedActivity());
        // The exit clears sysFlag as well as the stale file.
        assertFalse(staticVal.sysFlag || new File("/sdcard/tmp.hex").exists());

        FileUtil.write("/sdcard/ZyDiagSys/ECU/ENG_V2.hex", ":00000001FF\n");
        // A file under drv is copied at once to /sdcard/ecufdrv.hex rather than offered for
        // picking.
        FileUtil.write("/sdcard/ZyDiagSys/ECU/drv/ecufdrv.hex", ":drv\n");
        FileUtil.write("/sdcard/ZyDiagSys/ECU/notes.txt", "x");
        staticVal.menu2step = true;                           // DiagMenu's Enter* route
        Activity b = spec(EcuMenu.jniGetSysIdAddr(3), "刷写");
        ListFragment f = await(() -> (ListFragment) b.getFragmentManager().findFragmentByTag("content"));
        ListView l = await(() -> f.getView() == null ? null : f.getListView());
        // One header row plus two pickable entries.
        assertEquals(3, l.getAdapter().getCount());
        assertEquals("请选择相应的文件:", l.getAdapter().getItem(0));
        assertEquals(":drv\n", FileUtil.readFile(new File("/sdcard/ecufdrv.hex")));
        // File order is not fixed, so the test finds whether ENG_V2.hex sits in row 1 or row 2.
        int p = "ENG_V2.hex".equals(l.getAdapter().getItem(1)) ? 1 : 2;
        l.performItemClick(null, p, p);
        assertEquals(":00000001FF\n", FileUtil.readFile(new File("/sdcard/tmp.hex")));
        // The pick is copied to both tmp.hex and tmp.txt.
        assertEquals(":00000001FF\n", FileUtil.readFile(new File("/sdcard/tmp.txt")));
        until(() -> Host.texts(b).contains("刷写完成"));
        press(b, "确定");
        assertEquals(DiagMenu.class.getName(), next(b).getComponent().getClassName());
        // Returning to DiagMenu clears the route flag.
        assertFalse(staticVal.menu2step);
    }

    /** Step dispatch: each jump face opens its screen with the dollar's address. */
    @Test
    public void jumpFacesHandOffToTheirScreens() {
        Object[][] jumps = {{S_READ, ReadDtcCode.class}, {S_STR, StreamActivity.class}, {S_STRU, StreamSelect.class},
                {S_ECU, EcuInfoActivity.class}, {S_VER, EcuInfoSpecActivity.class}, {S_CFG, CFGActivity.class},
                {S_CELLS, StreamTable.class}, {S_BMS, StreamSpecActivity.class}, {S_BMSU, StreamSelectSpec.class},
                {S_AC, AcMain.class}, {S_KANG, StrKangActivity.class}, {S_ACT, ActActivity.class}};
        for (Object[] j : jumps) {
            Step.jniSetDollarNum(0);
            // Both zeroed so the check below sees only what this script set.
            staticVal.jumpAddr = staticVal.step2actAddr = 0;
            Activity a = spec((Long) j[0], "脚本");
            Intent i = next(a);
            assertEquals(((Class<?>) j[1]).getName(), i.getComponent().getClassName());
            assertEquals("脚本", i.getStringExtra("ACTNAME"));
            // The next screen gets the dollar's address, one past the script start: S_READ 10000
            // gives jumpAddr 10001; ActActivity receives it in step2actAddr instead.
            assertEquals((Long) j[0] + 1, j[1] == ActActivity.class ? staticVal.step2actAddr : staticVal.jumpAddr);
            assertTrue(staticVal.specjump && a.isFinishing());
        }
        Step.jniSetDollarNum(0);
        // The Flash takes dollar 0, so ClearDTC's address is two past the start: 10200 gives
        // 10202.
        Activity c = spec(S_CLEAR, "清码");                  // a Flash with buttons first, then ClearDTC
        press(c, "确定");
        assertEquals(ClearCode.class.getName(), next(c).getComponent().getClassName());
        assertEquals(S_CLEAR + 2, staticVal.jumpAddr);
    }

    /** Job 2: the action list runs a script; ActStream shows its buttons over the live stream. */
    @Test
    public void actionRunsScriptOverLiveStream() {
        staticVal.modeAdr = 1;                                // not an action set: the engine's error text
        Activity e = Robolectric.buildActivity(ActActivity.class, new Intent().putExtra("ACTNAME", "动作")).setup().get();
        assertTrue(Host.texts(e).contains("无动作测试项"));

        staticVal.modeAdr = ACT_ENG;
        Activity a = Robolectric.buildActivity(ActActivity.class, new Intent().putExtra("ACTNAME", "动作")).setup().get();
        ListView l = a.findViewById(R.id.my_listView);
        // Two rows, the title "动作" and the single action 风扇测试.
        assertEquals(2, l.getAdapter().getCount());
        assertTrue(Host.texts(a).contains("动作\n") && Host.texts(a).contains("风扇测试"));
        // The row's own view is passed as the clicked view, as the list would.
        l.performItemClick(l.getAdapter().getView(1, null, l), 1, 1);
        // The click stores the action's script address, 11800, in actAddr.
        assertEquals(S_FAN, staticVal.actAddr);
        // The action name is appended as one more path level.
        assertEquals("测试车型>发动机>风扇测试", Util.selectStr);
        Activity s = Robolectric.buildActivity(SpecFuncActivity.class, next(a)).setup().get();
        Activity st = stream(s);                              // S_FAN $0 has a button string: ActStream
        // The step's address, 11801, goes to ActStream through jumpAddr.
        assertEquals(S_FAN + 1, staticVal.jumpAddr);
        press(st, "开启");                                   // ButtonSend W(10 50 1500), the stream goes on
        until(() -> Host.texts(st).contains("1500"));
        press(st, "重做");                                   // ButtonGoto $0: the same step again
        Activity s2 = Robolectric.buildActivity(SpecFuncActivity.class, next(st)).setup().get();
        Activity st2 = stream(s2);
        press(st2, "下一步");                                // Next: $1 Flash "结束", then Exit to the list
        Activity s3 = Robolectric.buildActivity(SpecFuncActivity.class, next(st2)).setup().get();
        Intent back = next(s3);
        assertEquals(ActActivity.class.getName(), back.getComponent().getClassName());
        // step2act marks the return from a script to the action list.
        assertTrue(staticVal.step2act);
        assertEquals("测试车型>发动机", Util.selectStr);
    }

    /** 退出 on ActStream leaves the script: back to the action list, and ActStream does not open again. */
    @Test
    public void actionStreamExitLeavesTheScript() throws Exception {
        staticVal.modeAdr = ACT_ENG;
        Activity a = Robolectric.buildActivity(ActActivity.class, new Intent().putExtra("ACTNAME", "动作")).setup().get();
        ListView l = a.findViewById(R.id.my_listView);
        l.performItemClick(l.getAdapter().getView(1, null, l), 1, 1);
        Activity st = stream(Robolectric.buildActivity(SpecFuncActivity.class, next(a)).setup().get());
        press(st, "退出");
        Activity s = Robolectric.buildActivity(SpecFuncActivity.class, next(st)).setup().get();
        assertEquals(ActActivity.class.getName(), next(s).getComponent().getClassName());
        // Real time passes and the looper is idled once more, so a late start from a background
        // thread would be queued before the check.
        Thread.sleep(300);
        until(() -> true);
        // No second ActStream is started after the exit.
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    /** ActStream destroyed other than by a button stops its timer; so does a line fault, which shows the error page once. */
    @Test
    public void actionStreamStopsAtDestroyAndLineFault() {
        staticVal.modeAdr = ACT_ENG;
        Activity a = Robolectric.buildActivity(ActActivity.class, new Intent().putExtra("ACTNAME", "动作")).setup().get();
        ListView l = a.findViewById(R.id.my_listView);
        l.performItemClick(l.getAdapter().getView(1, null, l), 1, 1);
        Activity s = Robolectric.buildActivity(SpecFuncActivity.class, next(a)).setup().get();
        ActivityController<ActStream> c = Robolectric.buildActivity(ActStream.class, next(s)).setup();
        until(() -> Host.texts(c.get()).contains("rpm"));
        // Destroyed directly, not through any of its buttons.
        c.destroy();
        pause(300);
        ListAdapter rows = ((ListView) c.get().findViewById(R.id.list)).getAdapter();
        // The fan row's text as last shown, before the VCI value changes.
        String shown = ((MyStr) rows.getItem(0)).getStatu();
        vci("3003105010E1");                                 // the fan at 4321 rpm
        pause(700);
        // The row did not change after 700 ms, so the refresh timer stopped at destroy.
        assertEquals(shown, ((MyStr) rows.getItem(0)).getStatu());

        // A fresh ActStream on the same intent shows the new value, proving the change reached the
        // VCI.
        Activity st = Robolectric.buildActivity(ActStream.class, c.get().getIntent()).setup().get();
        until(() -> Host.texts(st).contains("4321"));
        // Closing the link makes every exchange fail.
        BlueToothForJni.closeBlueTooth();
        until(() -> Host.texts(st).contains("通信中断或汽车无应答"));
        View t = st.findViewById(R.id.dtctxt);
        pause(500);
        // The error view is the same object half a second later, so the error page is built once,
        // not rebuilt on each tick.
        assertSame(t, st.findViewById(R.id.dtctxt));
    }

    /** 退出 on the config screen ends its script as the script's own Exit does: back to the ECU menu. */
    @Test
    public void configExitEndsTheScript() {
        Activity a = Robolectric.buildActivity(CFGActivity.class, next(spec(S_CFG, "配置"))).setup().get();
        ArrayList<View> exit = new ArrayList<>();
        // The exit cell is found by its text.
        a.getWindow().getDecorView().findViewsWithText(exit, "退出", View.FIND_VIEWS_WITH_TEXT);
        exit.get(0).performClick();
        Activity s = Robolectric.buildActivity(SpecFuncActivity.class, next(a)).setup().get();
        assertEquals(DiagSys.class.getName(), next(s).getComponent().getClassName());
        // The exit resets the dollar counter as the script's own Exit does.
        assertEquals(0, Step.jniGetDollarNum());
    }

    /** Job 3: config items with their preset option; a change is written through the engine; 截图 saves a shot. */
    @Test
    public void configChangeIsWritten() {
        vci("300310700002");                                 // the ECU's options: 800rpm, 无, English
        vci("300310710000");
        vci("300310720001");
        Activity s = spec(S_CFG, "配置");
        Activity a = Robolectric.buildActivity(CFGActivity.class, next(s)).setup().get();
        // The config screen gets the step's address, 10601.
        assertEquals(S_CFG + 1, staticVal.jumpAddr);
        ListView l = a.findViewById(R.id.checkinfo_list);
        // Waits until all three item rows are laid out, since spinner reads laid-out children.
        until(() -> l.getChildCount() == 3);
        assertEquals("800rpm", spinner(l, 0).getSelectedItem());
        assertEquals("无", spinner(l, 1).getSelectedItem());
        assertEquals("English", spinner(l, 2).getSelectedItem());
        // The row text joins the item label and its current option.
        assertTrue(Host.texts(l).contains("怠速\n800rpm\n"));
        spinner(l, 0).setSelection(0);                        // 700rpm
        spinner(l, 2).setSelection(0);                        // 中文
        until(() -> !spinner(l, 2).isLayoutRequested());      // laid out: the picks reach the engine
        a.findViewById(R.id.cfg).performClick();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("配置写入成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Each read-back carries the new option index: 0 for 700rpm, 0 unchanged for 无, 0 for 中文.
        assertEquals("300110700000", vci("30011070").substring(8, 20));
        assertEquals("300110710000", vci("30011071").substring(8, 20));
        assertEquals("300110720000", vci("30011072").substring(8, 20));

        a.findViewById(R.id.snap).performClick();
        assertEquals("屏幕已截图", ShadowToast.getTextOfLatestToast());
        File[] shots = new File("/sdcard/ZyDiagSys/Screen").listFiles();
        // One non-empty PNG lands in the Screen folder.
        assertTrue(shots.length == 1 && shots[0].getName().endsWith(".png") && shots[0].length() > 0);

        BlueToothForJni.closeBlueTooth();                     // the ECU silent: the engine's failure reply
        a.findViewById(R.id.cfg).performClick();
        until(() -> "配置写入失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        Activity err = Robolectric.buildActivity(CFGActivity.class, new Intent().putExtra("ACTNAME", "配置")).setup().get();
        // A config screen opened while the link is closed shows the communication error text.
        assertTrue(Host.texts(err).contains("通信中断或汽车无应答!"));

        a.findViewById(R.id.back).performClick();             // back to the script: Next past its end
        Activity s2 = Robolectric.buildActivity(SpecFuncActivity.class, next(a)).setup().get();
        assertEquals(DiagSys.class.getName(), next(s2).getComponent().getClassName());
    }

    /** Job 3: the record button alternates; its second press opens SendEmailActivity, which mails the shots. */
    @Test
    public void recordingIsMailed() throws Exception {
        // Two distinct free ports: one for the mail server, one left with no listener.
        int[] ports = freePorts();
        int port = ports[0], closed = ports[1];
        // GreenMail serves SMTP on loopback and accepts user diag with password pw.
        GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.setUser("diag@test.local", "diag", "pw");
        mail.start();
        try {
            // 0 is the idle state: the next press starts recording.
            staticVal.recod = 0;
            Activity s = spec(S_CFG, "配置");
            Activity a = Robolectric.buildActivity(CFGActivity.class, next(s)).setup().get();
            TextView rec = a.findViewById(R.id.recsend);
            // First press saves shoot.png, relabels the button 上传 and starts no screen.
            rec.performClick();
            assertEquals("上传", rec.getText().toString());
            assertEquals("开始记录", ShadowToast.getTextOfLatestToast());
            assertTrue(new File("/sdcard/ZyDiagSys/Screen/shoot.png").length() > 0);
            assertNull(shadowOf(a).getNextStartedActivity());
            // Second press sets the label back to 记录, returns recod to 0 and opens the mail
            // screen.
            rec.performClick();
            assertEquals("记录", rec.getText().toString());
            assertEquals(0, staticVal.recod);
            Activity m = Robolectric.buildActivity(SendEmailActivity.class, next(a)).setup().get();
            type(m, R.id.mail_host, "127.0.0.1");
            type(m, R.id.mail_port, "" + closed);           // no server there
            type(m, R.id.mail_user, "diag");
            type(m, R.id.mail_password, "pw");
            type(m, R.id.mail_from, "diag@test.local");
            type(m, R.id.mail_to, "shop@test.local");
            m.findViewById(R.id.mail_send).performClick();
            // Sending to the port with no server fails with a toast.
            until(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
            type(m, R.id.mail_port, "" + port);
            m.findViewById(R.id.mail_send).performClick();
            until(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
            MimeMessage[] got = mail.getReceivedMessages();
            assertEquals(1, got.length);
            assertEquals("诊断记录", got[0].getSubject());
            Multipart mp = (Multipart) got[0].getContent();
            // Two parts, the second being the shoot.png attachment.
            assertEquals(2, mp.getCount());
            assertEquals("shoot.png", mp.getBodyPart(1).getFileName());
        } finally {
            // Stopped in finally so the port is freed even when a check fails.
            mail.stop();
        }
    }

    // ---- helpers ----

    /** SpecFuncActivity as a menu starts it: the script at modeAdr. */
    private static Activity spec(long script, String title) {
        // SpecFuncActivity reads the script address from modeAdr and the title from the ACTNAME
        // extra.
        staticVal.modeAdr = script;
        return Robolectric.buildActivity(SpecFuncActivity.class, new Intent().putExtra("ACTNAME", title)).setup().get();
    }

    /** The script's step goes to ActStream; its stream rows and buttons show. */
    private static Activity stream(Activity spec) {
        Intent i = next(spec);
        assertEquals(ActStream.class.getName(), i.getComponent().getClassName());
        Activity st = Robolectric.buildActivity(ActStream.class, i).setup().get();
        // Waits for both the fan row's label and its unit, so the stream has shown data.
        until(() -> Host.texts(st).contains("风扇转速") && Host.texts(st).contains("rpm"));
        return st;
    }

    /** Idles the main looper with its clock running (timers, layout) until the condition holds. */
    private static void until(BooleanSupplier c) {
        Host.waitFor(() -> {
            // Each poll moves the main looper's clock by 10 ms, letting posted timers and layout
            // run while background threads work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return c.getAsBoolean();
        });
    }

    private static void pause(long ms) {
        // Measured on the wall clock, since engine and timer threads run in real time.
        long end = System.currentTimeMillis() + ms;
        until(() -> System.currentTimeMillis() > end);
    }

    private static <T> T await(java.util.function.Supplier<T> s) {
        // A one-slot array holds the value because a lambda cannot assign a local variable.
        Object[] r = new Object[1];
        until(() -> (r[0] = s.get()) != null);
        @SuppressWarnings("unchecked") T t = (T) r[0];
        return t;
    }

    private static Intent next(Activity a) {
        // Polls until a start shows up and pops it, so each call consumes one started intent.
        return await(() -> shadowOf(a).getNextStartedActivity());
    }

    private static HorizontalListView bar(Activity a) {
        return a.findViewById(R.id.hsv);
    }

    /** Clicks the button bar's cell with this label once the bar shows it. */
    private static void press(Activity a, String label) {
        HorizontalListView h = bar(a);
        View cell = await(() -> {
            // Cells are looked for only while the bar is visible, since its old cells may stay in
            // place while it is hidden.
            if (h.getVisibility() != View.VISIBLE)
                return null;
            for (int i = 0; i < h.getChildCount(); i++)
                if (Host.texts(h.getChildAt(i)).trim().equals(label))
                    return h.getChildAt(i);
            return null;
        });
        int p = h.indexOfChild(cell);
        // Clicks through the bar's item click with the cell's index, as a tap on that cell would.
        h.performItemClick(cell, p, p);
    }

    private static Spinner spinner(ListView l, int row) {
        // Works only on rows the list has laid out as children.
        return ((ViewGroup) l.getChildAt(row)).findViewById(R.id.checkinfo_item_value);
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** One exchange with the VCI through the app's link: the reply frame in hex. */
    private static String vci(String payload) {
        // makeframe wraps the hex payload in a frame; a send result other than 0 fails the test.
        assertEquals(0, Com.sendBytesToVCI(Util.makeframe(Utils.HexStringTobytes(payload))));
        // The reply is returned as upper-case hex with the spaces removed, ready for substring
        // checks.
        return Utils.bytesToHexString(Com.receiveBytesFromVCI()).toUpperCase().replace(" ", "");
    }

    /** Two loopback ports free at once: one for GreenMail, one with no server. */
    private static int[] freePorts() throws Exception {
        // Both sockets are open at once so the two ports differ; both close on return, leaving the
        // second with no listener.
        try (ServerSocket s = new ServerSocket(0); ServerSocket t = new ServerSocket(0)) {
            return new int[] {s.getLocalPort(), t.getLocalPort()};
        }
    }
}

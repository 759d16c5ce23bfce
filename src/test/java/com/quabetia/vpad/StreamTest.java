/*
 * Drives the live-data, recording and ECU-information screens under Robolectric against a native
 * diagnostics library loaded for each test. Host prepares the sdcard and car files. Each test sets
 * the static staticVal fields the screens read, then opens a screen directly or through script(),
 * which runs SpecFuncActivity and follows the Intent it starts. Values arrive asynchronously, so
 * checks wait on the UI with Host.waitFor. put() changes what the ECU reports, and the Vci.BOX
 * counters (carFrames, enters) show whether a screen is still polling. tearDown cancels both
 * static pollers so no frames leak into the next test.
 */
package com.quabetia.vpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quabetia.vpad.bluetooth.BlueToothForJni;
import com.quabetia.vpad.stubs.Vci;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Live data streams, recording and ECU information, from the item lists to Back. */
@RunWith(RobolectricTestRunner.class)
public class StreamTest {
    // the engine stand-in's addresses (stubs/native/Diag.c)
    static final long STR_ENG = 8010, INFO_ENG = 8011, S_STR = 10700, S_STRU = 10800, S_ECU = 10900, S_CELLS = 11100, S_BMS = 11200,
            S_BMSU = 11300, S_AC = 11400, S_KANG = 11500, S_VER = 11600;
    /**
     * The message every screen shows when the line drops; tests find it in the screen's text, not
     * in a particular view.
     */
    static final String FAULT = "通信中断或汽车无应答!请检查线路并重测.";

    /**
     * The order matters: the car files must be installed before System.load reads libDiag.so from
     * Host.CAR. staticVal is static and shared, so a flag left true by an earlier test would send
     * screens down the script path. selectStr has three levels so Back can be seen trimming the
     * last one.
     */
    @Before
    public void setUp() throws Exception {
        Host.setUp();
        Host.emptySdcard();
        Host.installCar();
        System.load(Host.CAR + "libDiag.so");
        Step.jniSetDollarNum(0);
        staticVal.specjump = staticVal.jumpunselect = staticVal.isSpecback = staticVal.isback = false;
        staticVal.act2step = false;
        Util.selectStr = "测试车型>发动机>数据流";
        // the link DiagMenu / DiagSys open before the ECU menu
        assertTrue(BlueToothForJni.openBlueTooth());
    }

    /**
     * cancelPageInf is static on Stream and StrKang, so a poller left running by a failed test
     * would otherwise keep sending frames and distort the next test's counters.
     */
    @After
    public void tearDown() {
        Host.tearDown();
        Stream.cancelPageInf();
        StrKang.cancelPageInf();
    }

    /**
     * Checks item picking on the engine's stream list (six items at STR_ENG). Show with nothing
     * picked only toasts and starts no screen. Select-all then deselect-all leaves nothing picked,
     * so clicking rows 1 and 4 yields SELECT [1, 4]. Select-all then yields all six indices.
     */
    @Test
    public void pickItemsOpensLiveTable() {
        staticVal.modeAdr = STR_ENG;
        Activity a = Robolectric.buildActivity(StreamActivity.class).setup().get();
        ListView lv = loaded(a);
        assertEquals(6, lv.getCount());
        assertEquals("转速", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvName)).getText());
        click(a, R.id.show);
        assertEquals("当前未选中项目", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(a).getNextStartedActivity() == null);
        click(a, R.id.select);
        click(a, R.id.deselect);
        lv.performItemClick(null, 1, 1);
        lv.performItemClick(null, 4, 4);
        click(a, R.id.show);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(StreamSelect.class.getName(), i.getComponent().getClassName());
        assertEquals("[1, 4]", java.util.Arrays.toString(i.getIntArrayExtra("SELECT")));
        click(a, R.id.select);
        assertTrue(checked(lv, 5));   // a freshly inflated row shows its item's tick
        click(a, R.id.show);
        assertEquals(6, shadowOf(a).getNextStartedActivity().getIntArrayExtra("SELECT").length);

        // Outside script mode, Back trims selectStr by one level, sets isback and returns to
        // DiagSys.
        back(a);
        assertEquals("测试车型>发动机", Util.selectStr);
        assertTrue(staticVal.isback);
        assertEquals(DiagSys.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // no items at that address: the code's page instead of the list
        staticVal.modeAdr = 1;
        Activity e = Robolectric.buildActivity(StreamActivity.class).setup().get();
        Host.waitFor(() -> Host.texts(e).contains("没有数据流输出"));

        // a Str step: Back resumes the script
        Activity p = script(S_STR, StreamActivity.class);
        assertEquals(6, loaded(p).getCount());
        back(p);
        resumed(p);
    }

    /**
     * Checks values, units, ranges and red marking on the live table for items 0, 1, 3, 4 and 5.
     */
    @Test
    public void liveTableShowsValuesUnitsRangesAndRed() {
        staticVal.modeAdr = STR_ENG;
        put(0x10, 0x05, 200);   // water 160 ℃, above its range
        // enters is read before the screen opens, so the later comparison counts only this
        // screen's sends.
        int enters = Vci.BOX.enters;
        Activity a = Robolectric.buildActivity(StreamSelect.class,
                new Intent().putExtra("SELECT", new int[] {0, 1, 3, 4, 5})).setup().get();
        // The set gathers distinct rpm values once the unit has loaded. Two distinct values prove
        // the table is polled repeatedly, not filled once.
        Set<String> rpm = new HashSet<>();
        Host.waitFor(() -> {
            MyStr r = row(a, "转速");
            if (r != null && r.getText().equals("rpm"))
                rpm.add(r.getStatu());
            return rpm.size() >= 2 && row(a, "空调开关").getStatu().equals("ON");
        });
        MyStr w = row(a, "水温"), t = row(a, "节气门"), in = row(a, "进气温度"), ac = row(a, "空调开关");
        assertEquals("160", w.getStatu());
        assertEquals("℃", w.getText());
        assertEquals("-40~120", w.getStand());
        assertEquals("0~8000", row(a, "转速").getStand());
        assertEquals("10.2", t.getStatu());
        assertEquals("%", t.getText());
        // A single space is what the table shows for an item without a range.
        assertEquals(" ", t.getStand());
        int air = Integer.parseInt(in.getStatu());   // the copied reply of 节气门's frame
        assertTrue(air >= 25 && air <= 32);
        assertEquals("", ac.getText());
        assertTrue(Vci.BOX.enters > enters);   // 空调开关's preload, sent after 进气温度 took 节气门's reply
        assertEquals(Color.parseColor("#aaFF0000"), color(a, "水温"));
        assertEquals(Color.BLACK, color(a, "转速"));
        ListView lv = a.findViewById(R.id.list);   // 水温's red row, recycled for 节气门 (no range)
        View red = lv.getAdapter().getView(1, null, lv);
        // getView is passed the red row as convertView; the recycled view must be reset to black,
        // not keep 水温's colour.
        assertEquals(Color.BLACK, ((TextView) lv.getAdapter().getView(2, red, lv).findViewById(R.id.txStatu)).getCurrentTextColor());
        // Back on a non-script table just finishes it.
        back(a);
        assertTrue(a.isFinishing());

        // a Str [unselect] step: every item, and Back resumes the script
        Activity u = script(S_STRU, StreamSelect.class);
        Host.waitFor(() -> row(u, "电压") != null && row(u, "电压").getText().equals("V"));
        assertEquals(6, ((ListView) u.findViewById(R.id.list)).getCount());
        back(u);
        resumed(u);
    }

    /**
     * Each case must end with no further car frames: a second startPageInf on the same Stream, and
     * three screens destroyed without Back.
     */
    @Test
    public void pollingStopsWithoutBack() throws Exception {
        // a new page without cancelPageInf first: the old page stops polling
        Stream s = new Stream();
        s.init(STR_ENG);
        s.pickList(new int[] {5});
        s.startPageInf(0, 1);
        s.startPageInf(0, 1);
        Stream.cancelPageInf();
        // Stream.cancelPageInf runs only once here, so this also shows the first page stopped when
        // the second one started.
        noMoreFrames();
        // screens destroyed other than through Back
        staticVal.modeAdr = STR_ENG;
        destroyed(Robolectric.buildActivity(StreamSelect.class, new Intent().putExtra("SELECT", new int[] {0})).setup().get());
        destroyed(script(S_BMSU, StreamSelectSpec.class));
        destroyed(script(S_CELLS, StreamTable.class));
    }

    /**
     * Closing the Bluetooth link mid-poll must show the fault page once and stop the timer, for
     * the item table and for the engine-polled table.
     */
    @Test
    public void lineFaultShowsErrorPage() {
        staticVal.modeAdr = STR_ENG;
        Activity a = Robolectric.buildActivity(StreamSelect.class,
                new Intent().putExtra("SELECT", new int[] {0})).setup().get();
        Host.waitFor(() -> row(a, "转速") != null && row(a, "转速").getText().equals("rpm"));
        BlueToothForJni.closeBlueTooth();
        Host.waitFor(() -> Host.texts(a).contains(FAULT));
        // The page view is kept and compared after 600 ms. The same instance means no timer tick
        // rebuilt it.
        View page = a.findViewById(R.id.dtctxt);
        long end = System.currentTimeMillis() + 600;
        Host.waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(page == a.findViewById(R.id.dtctxt));   // shown once: the timer stopped
        back(a);
        // engine-polled: no answer is RSP_OT
        assertTrue(BlueToothForJni.openBlueTooth());
        Activity s = script(S_BMSU, StreamSelectSpec.class);
        Host.waitFor(() -> row(s, "SOC") != null && row(s, "SOC").getText().equals("%"));
        BlueToothForJni.closeBlueTooth();
        Host.waitFor(() -> Host.texts(s).contains(FAULT));

        // no selection, as a failed init leaves it: the error page
        staticVal.specjump = false;
        Activity n = Robolectric.buildActivity(StreamSelect.class).setup().get();
        Host.waitFor(() -> Host.texts(n).contains("数据流信息:"));
        Activity m = Robolectric.buildActivity(StreamSelectSpec.class).setup().get();
        Host.waitFor(() -> Host.texts(m).contains(FAULT));
    }

    /**
     * Recording flow: pick items, name the file in a dialog, then read the workbook StreamRecord
     * appends to.
     */
    @Test
    public void recordAppendsRowsToExcel() throws Exception {
        staticVal.modeAdr = STR_ENG;
        Activity a = Robolectric.buildActivity(StreamActivity.class).setup().get();
        ListView lv = loaded(a);
        click(a, R.id.jiance);
        assertEquals("当前未选中项目", ShadowToast.getTextOfLatestToast());
        // Rows 0 and 1 become spreadsheet columns 1 and 2 (转速, 水温); column 0 holds the time.
        lv.performItemClick(null, 0, 0);
        lv.performItemClick(null, 1, 1);
        click(a, R.id.jiance);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's name field has no id used here, so it is found by type in the decor view.
        find(d.getWindow().getDecorView(), EditText.class).setText("rec1");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent i = next();
        assertEquals(StreamRecord.class.getName(), i.getComponent().getClassName());
        assertEquals("rec1", i.getStringExtra("FileName"));

        Activity r = Robolectric.buildActivity(StreamRecord.class, i).setup().get();
        File f = new File("/sdcard/ZyDiagSys/Report/rec1.xls");
        Sheet[] x = new Sheet[1];
        long end = System.currentTimeMillis() + 60000;   // each read is slow: bound the wait by time too
        // Three rows means the header plus at least two data rows. The array lets the lambda hand
        // the last sheet read to the asserts below.
        Host.waitFor(() -> (x[0] = sheet(f)) != null && x[0].getRows() >= 3 || System.currentTimeMillis() > end);
        assertTrue(x[0] != null && x[0].getRows() >= 3);
        back(r);
        assertTrue(r.isFinishing());
        Sheet s = x[0];
        assertEquals("时间", s.getCell(0, 0).getContents());
        assertTrue(s.getCell(1, 0).getContents().startsWith("转速"));
        assertTrue(s.getCell(2, 0).getContents().startsWith("水温"));
        // Row 0 is the header, so the loop checks from row 1 on. Each time cell must look like
        // hh:mm:ss:mmm, and each 水温 value must fall in 90..97.
        for (int k = 1; k < s.getRows(); k++) {
            assertTrue(s.getCell(0, k).getContents().matches("\\d\\d:\\d\\d:\\d\\d:\\d{3}"));
            int w = Integer.parseInt(s.getCell(2, k).getContents());
            assertTrue(w >= 90 && w <= 97);
        }
    }

    /** CreateExcel's first export makes its family_bill folder. */
    @Test
    public void billExportMakesItsFolder() throws Exception {
        // The folder is removed first, so the export has to create it. The value "x" is the second
        // array element, so it lands in cell column 1, row 1.
        FileUtil.deleteFile("/sdcard/family_bill");
        new com.quabetia.vpad.excel.CreateExcel().saveDataToExcel(1, new String[] {"2026-01-01", "x"});
        assertEquals("x", Workbook.getWorkbook(new File("/sdcard/family_bill/bill.xls")).getSheet(0).getCell(1, 1).getContents());
    }

    /** Both jump flags: the file keeps its name. Destroyed, or on a line fault, the recorder stops writing. */
    @Test
    public void recordStopsOnDestroyAndLineFault() {
        // With both jump flags set, StreamRecord takes its address from jumpAddr instead of a
        // SELECT extra.
        staticVal.specjump = staticVal.jumpunselect = true;
        staticVal.jumpAddr = STR_ENG;
        ActivityController<StreamRecord> c = Robolectric.buildActivity(StreamRecord.class,
                new Intent().putExtra("FileName", "rec2").putExtra("ACTNAME", "脚本")).setup();
        File f = new File("/sdcard/ZyDiagSys/Report/rec2.xls");
        // Two rows is the header plus one record, which proves writing has started before the
        // destroy.
        Host.waitFor(() -> rows(f) >= 2);
        c.destroy();
        stable(f);

        // With specjump false, the recorder instead polls the SELECT item at modeAdr, here item 0.
        staticVal.specjump = false;
        staticVal.modeAdr = STR_ENG;
        Activity r = Robolectric.buildActivity(StreamRecord.class,
                new Intent().putExtra("SELECT", new int[] {0}).putExtra("FileName", "rec3")).setup().get();
        File g = new File("/sdcard/ZyDiagSys/Report/rec3.xls");
        Host.waitFor(() -> rows(g) >= 2);
        BlueToothForJni.closeBlueTooth();
        Host.waitFor(() -> Host.texts(r).contains(FAULT));
        View t = r.findViewById(R.id.dtctxt);
        stable(g);
        assertSame(t, r.findViewById(R.id.dtctxt));   // the error page is not built again
    }

    /**
     * The BMS script step lists three items. Picking rows 0 and 2 opens StreamSelectSpec with two
     * rows; 总电压 must be 352.x V with range 200~450.
     */
    @Test
    public void engineTablesPickShowAndBack() {
        Activity p = script(S_BMS, StreamSpecActivity.class);
        ListView lv = loaded(p);
        assertEquals(3, lv.getCount());
        click(p, R.id.show);
        assertEquals("当前未选中项目", ShadowToast.getTextOfLatestToast());
        lv.performItemClick(null, 0, 0);
        lv.performItemClick(null, 2, 2);
        assertTrue(checked(lv, 2));
        click(p, R.id.show);
        Intent i = shadowOf(p).getNextStartedActivity();
        assertEquals(StreamSelectSpec.class.getName(), i.getComponent().getClassName());
        Activity s = Robolectric.buildActivity(StreamSelectSpec.class, i).setup().get();
        Host.waitFor(() -> row(s, "充电状态") != null && row(s, "充电状态").getText().contains("充电"));
        assertEquals(2, ((ListView) s.findViewById(R.id.list)).getCount());
        MyStr v = row(s, "总电压");
        assertEquals("V", v.getText());
        assertEquals("200~450", v.getStand());
        assertTrue(Double.parseDouble(v.getStatu()) >= 352 && Double.parseDouble(v.getStatu()) < 353);
        // 充电状态 has a single space as its value; its state appears in the unit text, which is why
        // the wait above checks getText.
        assertEquals(" ", row(s, "充电状态").getStatu());
        back(s);
        // The finish after Back is waited for rather than asserted at once.
        Host.waitFor(s::isFinishing);
        back(p);
        resumed(p);

        // [unselect]: every item, and Back resumes the script
        Activity u = script(S_BMSU, StreamSelectSpec.class);
        Host.waitFor(() -> row(u, "SOC") != null && row(u, "SOC").getText().equals("%"));
        assertEquals(3, ((ListView) u.findViewById(R.id.list)).getCount());
        back(u);
        resumed(u);
    }

    /**
     * The AC device screen: 启动 toggles streamDeviceButtonSta 1 then 2, and the compressor row
     * follows each toggle. 退出 resets it to 0 and resumes the script.
     */
    @Test
    public void acDeviceStartAndExit() {
        Activity m = script(S_AC, AcMain.class);
        Host.waitFor(() -> row(m, "压力") != null && row(m, "压力").getText().equals("MPa"));
        assertEquals("关闭", row(m, "压缩机").getStatu());
        assertEquals("0.5~2.5", row(m, "压力").getStand());
        // k1 is expected hidden on this screen.
        assertEquals(View.GONE, m.findViewById(R.id.k1).getVisibility());
        click(m, R.id.qidong);
        assertEquals(1, staticVal.streamDeviceButtonSta);
        Host.waitFor(() -> row(m, "压缩机").getStatu().equals("开启"));
        click(m, R.id.qidong);
        assertEquals(2, staticVal.streamDeviceButtonSta);
        Host.waitFor(() -> row(m, "压缩机").getStatu().equals("关闭"));
        long t = System.currentTimeMillis();
        click(m, R.id.exit);
        resumed(m);
        assertTrue(System.currentTimeMillis() - t < 4000);   // closes once the read in flight ends
        assertEquals(0, staticVal.streamDeviceButtonSta);

        // destroyed other than by 退出: the poller stops
        ActivityController<AcMain> c = Robolectric.buildActivity(AcMain.class, m.getIntent()).setup();
        Host.waitFor(() -> row(c.get(), "转速") != null && row(c.get(), "转速").getText().equals("rpm"));
        c.destroy();
        // 4321 is written after the destroy; the 转速 row must not pick it up.
        stays(c.get(), "转速", 0x40, 0x31, 4321);
    }

    /**
     * Pairs are (did, value). Dids 1 to 4 set voltages 3650, 4300, 3200 and 3700, shown in volts.
     * Dids 0x11 and 0x12 set 65 and 66, shown as 25.0 and 26.0.
     */
    @Test
    public void batteryTableStatisticsAndRange() {
        int[] cells = {1, 3650, 2, 4300, 3, 3200, 4, 3700, 0x11, 65, 0x12, 66};
        for (int k = 0; k < cells.length; k += 2)
            put(0x40, cells[k], cells[k + 1]);
        Activity t = script(S_CELLS, StreamTable.class);
        // Worked totals: vall is 3.65 + 4.3 + 3.2 + 3.7 = 14.850, vcha is 4.3 − 3.2 = 1.100, and
        // max/min sit at cells 2 and 3. For temperatures, tcha is 26 − 25 = 1.000, with the max at
        // position 2 and the min at 1.
        Host.waitFor(() -> text(t, R.id.vmax).equals("4.3") && text(t, R.id.tmin).equals("25.0"));
        assertEquals("14.850", text(t, R.id.vall));
        assertEquals("3.2", text(t, R.id.vmin));
        assertEquals("1.100", text(t, R.id.vcha));
        assertEquals("2", text(t, R.id.vmaxpos));
        assertEquals("3", text(t, R.id.vminpos));
        assertEquals("26.0", text(t, R.id.tmax));
        assertEquals("1.000", text(t, R.id.tcha));
        assertEquals("2", text(t, R.id.tmaxpos));
        assertEquals("1", text(t, R.id.tminpos));
        android.widget.GridView g = t.findViewById(R.id.list), g1 = t.findViewById(R.id.list1);
        // g holds the four voltage cells and g1 the temperature cells; flag 2 marks V2 = 4.3 red
        // under the default range.
        assertEquals(4, g.getCount());
        assertEquals("T2", ((StrTab) g1.getAdapter().getItem(1)).getId());
        View v2 = g.getAdapter().getView(1, null, g);
        assertEquals(Color.parseColor("#aaFF0000"), ((TextView) v2.findViewById(R.id.txStatu)).getCurrentTextColor());
        assertEquals(2, (int) ((StrTab) g.getAdapter().getItem(1)).getFlag());

        // set range 3.5..3.68 (either order): V4 = 3.7 lies outside it
        click(t, R.id.settand);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.editTextDialogUserInput)).setText("3.68");
        ((EditText) d.findViewById(R.id.editTextDialogUserInput1)).setText("3.5");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the new range is set, V4 = 3.7 gets flag 3 and V1 = 3.65 stays in range with flag
        // 1.
        Host.waitFor(() -> ((StrTab) g.getAdapter().getItem(3)).getFlag() == 3);
        assertEquals(1, (int) ((StrTab) g.getAdapter().getItem(0)).getFlag());
        click(t, R.id.settand);   // a bound that is not a number: the range stays
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.editTextDialogUserInput)).setText("-");
        ((EditText) d.findViewById(R.id.editTextDialogUserInput1)).setText("3.5");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The timer starts only after the rejected range, so it measures just Back and the script
        // resuming.
        long t0 = System.currentTimeMillis();
        back(t);
        resumed(t);
        assertTrue(System.currentTimeMillis() - t0 < 3000);   // no read under way: no long wait

        // a set without temperature cells: values keep coming; a red row recycled for one without a range
        put(0x40, 0x21, 5000);   // 总电压 500 V, above its range
        // jumpAddr S_BMS + 1 selects the set without temperature cells, entered the way
        // SpecFuncActivity does.
        staticVal.specjump = staticVal.jumpunselect = true;
        staticVal.jumpAddr = S_BMS + 1;
        Activity b = Robolectric.buildActivity(StreamTable.class, new Intent().putExtra("ACTNAME", "脚本")).setup().get();
        android.widget.GridView bg = b.findViewById(R.id.list);
        Set<String> soc = new HashSet<>();
        // soc.add is false for a repeated value, so the wait ends only after three distinct SOC
        // readings, proving values keep arriving.
        Host.waitFor(() -> bg.getCount() == 3 && soc.add(((StrTab) bg.getAdapter().getItem(1)).getStatu()) && soc.size() >= 3);
        View red = bg.getAdapter().getView(0, null, bg);
        assertEquals(Color.parseColor("#aaFF0000"), ((TextView) red.findViewById(R.id.txStatu)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) bg.getAdapter().getView(2, red, bg).findViewById(R.id.txStatu)).getCurrentTextColor());
        back(b);
        resumed(b);
    }

    /**
     * The grouped tables: the StrKang step lists two groups. Picking group 1 shows its two cellt
     * rows with range -20~55.
     */
    @Test
    public void groupsPickShowAndUnselect() {
        Activity k = script(S_KANG, StrKangActivity.class);
        ListView lv = loaded(k);
        assertEquals(2, lv.getCount());
        click(k, R.id.show);
        assertEquals("当前未选中项目", ShadowToast.getTextOfLatestToast());
        lv.performItemClick(null, 1, 1);
        click(k, R.id.show);
        Intent i = shadowOf(k).getNextStartedActivity();
        assertEquals("[1]", java.util.Arrays.toString(i.getIntArrayExtra("SELECT")));
        Activity s = Robolectric.buildActivity(StrKangSelect.class, i).setup().get();
        Host.waitFor(() -> row(s, "cellt2") != null && row(s, "cellt2").getText().equals("℃"));
        assertEquals(2, ((ListView) s.findViewById(R.id.list)).getCount());
        assertEquals("-20~55", row(s, "cellt1").getStand());
        back(s);
        assertTrue(s.isFinishing());
        back(k);
        resumed(k);

        // a StrKang [unselect] step: the state SpecFuncActivity sets, no SELECT
        staticVal.specjump = staticVal.jumpunselect = true;
        staticVal.jumpAddr = S_KANG + 1;
        Activity u = Robolectric.buildActivity(StrKangSelect.class, new Intent().putExtra("ACTNAME", "脚本")).setup().get();
        Host.waitFor(() -> row(u, "cellv1") != null && row(u, "cellv1").getText().equals("V"));
        // In unselect mode every item is shown, six in all.
        assertEquals(6, ((ListView) u.findViewById(R.id.list)).getCount());
        back(u);
        resumed(u);

        // destroyed other than by Back: polling and the timer stop
        ActivityController<StrKangSelect> c = Robolectric.buildActivity(StrKangSelect.class, u.getIntent()).setup();
        Host.waitFor(() -> row(c.get(), "cellv1") != null && row(c.get(), "cellv1").getText().equals("V"));
        c.destroy();
        stays(c.get(), "cellv1", 0x40, 1, 3901);
    }

    /**
     * ECU information in direct mode, then in script mode, then on the spec screen, and finally
     * with no selection.
     */
    @Test
    public void ecuInformation() {
        staticVal.modeAdr = INFO_ENG;
        Activity e = Robolectric.buildActivity(EcuInfoActivity.class).setup().get();
        Host.waitFor(() -> Host.texts(e).contains("LTEST000000000001"));
        assertEquals("LTEST000000000001", row(e, "VIN").getStatu());
        assertEquals("SW V1.02", row(e, "软件版本").getStatu());
        assertEquals("HW V2.0", row(e, "硬件版本").getStatu());
        // Back in direct mode goes to DiagSys and trims selectStr by one level, as on the stream
        // list.
        back(e);
        assertEquals(DiagSys.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
        assertEquals("测试车型>发动机", Util.selectStr);

        Activity s = script(S_ECU, EcuInfoActivity.class);
        Host.waitFor(() -> Host.texts(s).contains("HW V2.0"));
        // In script mode the title comes from the ACTNAME extra that script() passes.
        assertEquals("脚本", text(s, R.id.txtitle));
        back(s);
        resumed(s);

        Activity v = script(S_VER, EcuInfoSpecActivity.class);
        Host.waitFor(() -> Host.texts(v).contains("BAT-0001"));
        assertEquals("BAT-0001", row(v, "电池编号").getStatu());
        assertEquals("SW V1.02", row(v, "软件版本").getStatu());
        back(v);
        resumed(v);

        // opened without both jump flags: no selection, the error page instead of a crash
        staticVal.specjump = false;
        Activity n = Robolectric.buildActivity(EcuInfoSpecActivity.class).setup().get();
        Host.waitFor(() -> Host.texts(n).contains(FAULT));
    }

    // ---- helpers ----

    /** One 30 03 write to the car through the VCI: the value the ECU then reports. */
    private static void put(int ecu, int did, int v) {
        // v is split high byte first; for example, 4321 = 0x10E1 goes out as 0x10, 0xE1. The send
        // must return 0 and a reply must arrive.
        assertEquals(0, Com.sendBytesToVCI(Util.makeframe(new byte[] {0x30, 3, (byte) ecu, (byte) did, (byte) (v >> 8), (byte) v})));
        assertNotNull(Com.receiveBytesFromVCI());
    }

    /** Runs the script at addr from its start, as DiagSys's Spec row does, and opens the screen it jumps to. */
    private static Activity script(long addr, Class<? extends Activity> screen) {
        staticVal.modeAdr = addr;
        Step.jniSetDollarNum(0);
        Robolectric.buildActivity(SpecFuncActivity.class, new Intent().putExtra("ACTNAME", "脚本")).setup();
        Intent i = next();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** The next screen started, by any activity. */
    private static Intent next() {
        Intent[] i = new Intent[1];
        Host.waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return i[0];
    }

    /** Back in script mode: SpecFuncActivity resumes the script with "Next". */
    private static void resumed(Activity a) {
        assertEquals(SpecFuncActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(staticVal.isSpecback);
        assertEquals("Next", staticVal.cmd);
        Host.waitFor(a::isFinishing);
        staticVal.isSpecback = false;
    }

    /** Destroys the polling screen as the system does, without Back: it reads no more. */
    private static void destroyed(Activity a) throws InterruptedException {
        int n = Vci.BOX.carFrames;
        Host.waitFor(() -> Vci.BOX.carFrames > n + 2);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        noMoreFrames();
    }

    /**
     * The first sleep lets a read already under way finish; the counter must then stay flat for
     * 300 ms.
     */
    private static void noMoreFrames() throws InterruptedException {
        Thread.sleep(200);   // a read under way ends
        int n = Vci.BOX.carFrames;
        Thread.sleep(300);
        assertEquals(n, Vci.BOX.carFrames);
    }

    /** Sheet 0 as read now, or null while the recorder rewrites the file. */
    private static Sheet sheet(File f) {
        try {
            return Workbook.getWorkbook(f).getSheet(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * -1 means the file could not be read at that moment.
     */
    private static int rows(File f) {
        Sheet s = sheet(f);
        return s == null ? -1 : s.getRows();
    }

    /** The recorder has stopped: the file's row count no longer grows. */
    private static void stable(File f) {
        pause(1000);                                  // a write under way ends
        int[] n = new int[1];
        Host.waitFor(() -> (n[0] = rows(f)) >= 0);
        pause(700);
        assertEquals(n[0], rows(f));
    }

    /** A stopped screen: the ECU's value changes, the row's does not. */
    private static void stays(Activity a, String name, int ecu, int did, int v) {
        pause(300);
        String s = row(a, name).getStatu();
        put(ecu, did, v);
        pause(700);
        assertEquals(s, row(a, name).getStatu());
    }

    /**
     * Waits until the clock passes the deadline, using Host.waitFor in place of Thread.sleep.
     */
    private static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        Host.waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * A fresh row (null convertView) is inflated, so the tick reflects the item's state, not a
     * recycled view.
     */
    private static boolean checked(ListView lv, int pos) {
        return ((CheckBox) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.cbCheck)).isChecked();
    }

    /**
     * This is a depth-first search that returns the first view of type c, checking each view
     * before its children, and null if none is found.
     */
    private static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v))
            return c.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null)
                return t;
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The adapter is set once the items load asynchronously, so callers get a list that can be
     * counted.
     */
    private static ListView loaded(Activity a) {
        ListView lv = a.findViewById(R.id.lv);
        Host.waitFor(() -> lv.getAdapter() != null);
        return lv;
    }

    /**
     * It returns null when the list, its adapter or the named item is missing yet; the waitFor
     * lambdas rely on this null.
     */
    private static MyStr row(Activity a, String name) {
        ListView lv = a.findViewById(R.id.list);
        ListAdapter ad = lv == null ? null : lv.getAdapter();
        for (int i = 0; ad != null && i < ad.getCount(); i++)
            if (((MyStr) ad.getItem(i)).getId().equals(name))
                return (MyStr) ad.getItem(i);
        return null;
    }

    /**
     * Each row is inflated fresh and matched on its txId text; an AssertionError carrying the name
     * is thrown if no row matches.
     */
    private static int color(Activity a, String name) {
        ListView lv = a.findViewById(R.id.list);
        for (int i = 0; i < lv.getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (((TextView) v.findViewById(R.id.txId)).getText().equals(name))
                return ((TextView) v.findViewById(R.id.txStatu)).getCurrentTextColor();
        }
        throw new AssertionError(name);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Only a key-down event is sent to onKeyDown; no key-up follows.
     */
    private static void back(Activity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}

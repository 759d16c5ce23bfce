/*
 * Robolectric tests for the VCI box: the pairing screens VCIupdate and DeviceListActivity, the
 * firmware update, and the calls made through BlueToothForJni, Com, UpdateDiag and Util against
 * Vci.BOX. Each test starts after Host.setUp and an emptied /sdcard and ends with Host.tearDown.
 * An address in /sdcard/ZyDiagSys/bladdr.txt decides where a link goes: with no file it opens,
 * with 00:11:22:33:44:66 it fails. Outcomes are read from dialog messages, toasts, files under
 * that folder, frames returned by Com and the count in Vci.BOX.lines.
 */
package com.quabetia.vpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quabetia.vpad.bluetooth.BlueToothForJni;
import com.quabetia.vpad.bluetooth.Utils;
import com.quabetia.vpad.stubs.Vci;
import com.quabetia.vpad.utils.AES;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The VCI box: pairing screen, firmware update, and the calls through Com and UpdateDiag. */
@RunWith(RobolectricTestRunner.class)
public class VciTest {
    static final String SYS = "/sdcard/ZyDiagSys/";
    /**
     * Eight bytes from the hex string; each send of it draws one 40-byte reply in the tests below.
     */
    static final byte[] KEY_CMD = Utils.HexStringTobytes("aa550005400b0151");

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        Host.emptySdcard();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /**
     * An empty string while no dialog is open keeps startsWith and equals conditions false instead
     * of failing on null.
     */
    private static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    @Test
    public void connectListsDevicesRefusesStandInAndClosesOnSecondPress() {
        VCIupdate v = Robolectric.buildActivity(VCIupdate.class).setup().get();
        v.findViewById(R.id.vci_link).performClick();
        Intent request = shadowOf(v).getNextStartedActivityForResult().intent;
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request).setup().get();
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(found).setName("OTHER");
        // A second device announced by broadcast; the idle that follows delivers it to the list.
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = list.findViewById(R.id.device_list);
        ListAdapter a = lv.getAdapter();
        // Each entry is name and address on two lines: VCI-000002 first, the broadcast device
        // second.
        assertEquals(2, a.getCount());
        assertEquals("VCI-000002\n00:11:22:33:44:55", a.getItem(0));
        assertEquals("OTHER\n00:11:22:33:44:66", a.getItem(1));

        // Picking row 0 finishes the list with RESULT_OK and the chosen address and name as
        // extras.
        lv.performItemClick(a.getView(0, null, lv), 0, 0);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent picked = shadowOf(list).getResultIntent();
        assertEquals(Vci.ADDRESS, picked.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
        assertEquals(Vci.NAME, picked.getStringExtra(DeviceListActivity.EXTRA_DEVICE_NAME));

        // the link opens, but the allow-list refuses the stand-in's name and records nothing
        shadowOf(v).receiveResult(request, Activity.RESULT_OK, picked);
        Host.waitFor(() -> dialogText().startsWith("设备非法!"));
        assertTrue(BlueToothForJni.isConnected());
        assertFalse(new File(SYS + "seria.txt").exists());
        assertFalse(new File(SYS + "bladdr.txt").exists());

        // connect on an open link closes it
        v.findViewById(R.id.vci_link).performClick();
        assertFalse(BlueToothForJni.isConnected());
        assertNull(shadowOf(v).getNextStartedActivityForResult());
    }

    @Test
    public void firmwareUpdateUploadsEveryLineThenSaysLatest() {
        VCIupdate v = Robolectric.buildActivity(VCIupdate.class).setup().get();
        // the link goes to bladdr.txt's address: another address is refused
        FileUtil.write(SYS + "bladdr.txt", "00:11:22:33:44:66");
        v.findViewById(R.id.vci_upd).performClick();
        Host.waitFor(() -> dialogText().startsWith("VCI连接失败"));
        // The failed link sends no line to the box.
        assertEquals(0, Vci.BOX.lines);

        // without bladdr.txt, the code's default address: the stand-in, from flash via iap
        FileUtil.deleteFile(SYS + "bladdr.txt");
        v.findViewById(R.id.vci_upd).performClick();
        Host.waitFor(() -> "VCI升级完成".equals(ShadowToast.getTextOfLatestToast()));
        // After this upload the box has counted 5 lines and version.txt reads V2.0.
        assertEquals(5, Vci.BOX.lines);
        assertEquals("V2.0", FileUtil.readFile(new File(SYS + "version.txt")).trim());
        assertFalse(new File(SYS + "z4cfev.hex").exists());

        // With version.txt at V2.0, a third press sends nothing: the count stays 5.
        v.findViewById(R.id.vci_upd).performClick();
        Host.waitFor(() -> dialogText().equals("当前固件版本已是最新"));
        assertEquals(5, Vci.BOX.lines);
    }

    @Test
    public void vciCallsAndLicenceReads() {
        assertTrue(BlueToothForJni.openBlueTooth());
        assertEquals("flash", UpdateDiag.checkIAP());
        assertTrue(UpdateDiag.getFileKey());
        // After the key read, dbkey holds 0 to 15 and dbival 16 to 31.
        for (int i = 0; i < 16; i++) {
            assertEquals(i, staticVal.dbkey[i]);
            assertEquals(16 + i, staticVal.dbival[i]);
        }
        assertTrue(UpdateDiag.jumpSection("ram"));
        assertEquals("ram", UpdateDiag.checkIAP());
        Util.resetVCI();
        assertEquals("flash", UpdateDiag.checkIAP());
        // licence fields: not activated, locked, no tries, bound to no pad
        assertFalse(Util.isActive());
        assertTrue(Util.isLock());
        assertEquals(0, Util.readTryTimes());
        assertEquals("", Util.readPadEncode());
        assertFalse(Util.checkPADMAC());
        assertEquals(Vci.NAME, Util.readVCISeria());
    }

    @Test
    public void handshakeFailsOnWrongAnswer() {
        assertTrue(BlueToothForJni.openBlueTooth());
        assertTrue(UpdateDiag.chkEncrypt("readVCI"));
        // the readVCI challenge answered with the writeVCI key
        Com.sendBytesToVCI(Util.makeframe(new byte[] {(byte) 0xA1, 2, 5}));
        // Bytes 6 to 21 of the reply are taken as the 16-byte challenge.
        byte[] challenge = Arrays.copyOfRange(Com.receiveBytesFromVCI(), 6, 22);
        UpdateDiag.getKey(5);
        // 19 bytes: the three command bytes, then 16 encrypted challenge bytes copied in at offset
        // 3.
        byte[] answer = Arrays.copyOf(new byte[] {(byte) 0xA1, 2, 5}, 19);
        System.arraycopy(Utils.HexStringTobytes(AES.encode(challenge)), 0, answer, 3, 16);
        // The send itself succeeds with 0; the refusal shows in the reply, whose byte 5 has 0x8 in
        // its high four bits.
        assertEquals(0, Com.sendBytesToVCI(Util.makeframe(answer)));
        assertEquals(0x80, Com.receiveBytesFromVCI()[5] & 0xF0);
        // a mode the box does not know is refused at once
        assertFalse(UpdateDiag.chkEncrypt("downCollect"));
    }

    /** No link, or an open that failed: each step says it failed, and a missing program file fails its upload. */
    @Test
    public void stepsFailWithoutALinkOrProgramFile() {
        assertFalse(UpdateDiag.getFileKey());
        assertFalse(UpdateDiag.updateVCI(new File("stubs/server/vci.hex"), "ram"));
        // An address other than the box's: opening fails, a read gives null and a send returns 1.
        FileUtil.write(SYS + "bladdr.txt", "00:11:22:33:44:66");
        assertFalse(BlueToothForJni.openBlueTooth());
        assertNull(BlueToothForJni.receiveFromBlueTooth());
        assertEquals(1, BlueToothForJni.sendToBlueTooth(KEY_CMD));
        FileUtil.deleteFile(SYS + "bladdr.txt");
        assertTrue(BlueToothForJni.openBlueTooth());
        // With the link open the jump succeeds, yet an upload from a missing file fails and no
        // line reaches the box.
        assertTrue(UpdateDiag.downSection("ram"));
        assertFalse(UpdateDiag.updateVCI(new File(SYS + "none.hex"), "ram"));
        assertEquals(0, Vci.BOX.lines);
    }

    @Test
    public void comReassemblesSplitFramesAndTimesOut() {
        // Before any link opens, a send returns 1 and a read gives null.
        assertEquals(1, Com.sendBytesToVCI(KEY_CMD));
        assertNull(Com.receiveBytesFromVCI());
        assertTrue(BlueToothForJni.openBlueTooth());
        // 103 replies of 40 bytes; a read hands out at most 4096, so the last reply comes in two chunks
        byte[] all = new byte[KEY_CMD.length * 103];
        for (int i = 0; i < 103; i++)
            System.arraycopy(KEY_CMD, 0, all, i * KEY_CMD.length, KEY_CMD.length);
        assertEquals(0, Com.sendBytesToVCI(all));
        byte[] first = Com.receiveBytesFromVCI();
        assertEquals(40, first.length);
        for (int i = 1; i < 103; i++)
            assertArrayEquals(first, Com.receiveBytesFromVCI());
        // a reset has no reply
        Util.resetVCI();
        assertNull(Com.receiveBytesFromVCI());
    }
}

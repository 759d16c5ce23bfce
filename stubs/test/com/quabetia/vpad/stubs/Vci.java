// Stand-in for the VCI box behind the Bluetooth RFCOMM socket: the VCI's A1/40 commands and the ECUs of the stand-in car.
package com.quabetia.vpad.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.quabetia.vpad.MyJni;
import com.quabetia.vpad.Util;
import com.quabetia.vpad.bluetooth.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Vci {
    public static final String ADDRESS = "00:11:22:33:44:55", NAME = "VCI-000002";
    public static final Vci BOX = new Vci();
    private static final byte[] NONE = {};
    // ECU<<8|DID, raw default; unlisted DIDs are 0
    private static final int[] DEFAULTS = {0x100C, 3200, 0x1005, 130, 0x1042, 13800, 0x1020, 0x1A41, 0x1011, 1,
            0x1070, 1, 0x1071, 1, 0x4001, 3650, 0x4002, 3660, 0x4003, 3655, 0x4004, 3648, 0x4011, 65,
            0x4012, 66, 0x4021, 3520, 0x4022, 856, 0x4031, 2400, 0x4032, 150};
    private static final String[] ASCII = {"LTEST000000000001", "SW V1.02", "HW V2.0", "BAT-0001"};

    /** Accepted upload lines and their data bytes since the last reset(). */
    public volatile int lines, bytes;
    /** Car frames (30 ..) and of them 30 02 enters (a stream preload) received: tests compare counts. */
    public volatile int carFrames, enters;
    private byte[] rx = NONE;
    private final ArrayDeque<Byte> replies = new ArrayDeque<>();
    private final Map<Integer, byte[]> store = new HashMap<>();
    private final Map<Integer, Integer> written = new HashMap<>();
    private final Random random = new Random();
    private byte[] challenge;
    private int area, mode, upArea, serial, count;
    private boolean ram;  // a RAM program was uploaded; ECU 28 answers only while it runs

    public final InputStream in = new InputStream() {
        @Override public int available() { synchronized (BOX) { return replies.size(); } }
        @Override public int read() { synchronized (BOX) { return replies.isEmpty() ? -1 : replies.poll() & 0xFF; } }
    };
    public final OutputStream out = new OutputStream() {
        @Override public void write(int b) throws IOException { write(new byte[] {(byte) b}, 0, 1); }
        @Override public void write(byte[] b, int off, int len) throws IOException {
            try { take(Arrays.copyOfRange(b, off, off + len)); } catch (Exception e) { throw new IOException(e); }
        }
    };

    /** Host setup for each test: adapter on, the box bonded, and the box at power-on. */
    public static void install() {
        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
        shadowOf(a).setEnabled(true);
        shadowOf(a).setAddress("02:00:00:00:00:01");
        BluetoothDevice d = a.getRemoteDevice(ADDRESS);
        shadowOf(d).setName(NAME);
        shadowOf(a).setBondedDevices(Collections.singleton(d));
        BOX.reset();
    }

    /** Power-on: area flash, field store and ECU values at their start values, counters 0. */
    public synchronized void reset() {
        link();
        area = 2; upArea = -1; count = lines = bytes = 0;
        ram = false;
        written.clear();
        String[] f = {"3", NAME, "5", ADDRESS, "9", "STANDIN-1.0", "A", "", "B", "", "C", "DISABLE", "D", "INACTIVE", "E", "", "F", "0"};
        for (int i = 0; i < f.length; i += 2) store.put(Integer.parseInt(f[i], 16), f[i + 1].getBytes());
    }

    /** A new link: drop half-read frames, unread replies and the pending challenge. */
    public synchronized void link() {
        rx = NONE; replies.clear(); challenge = null;
    }

    private synchronized void take(byte[] b) throws Exception {
        rx = join(rx, b);
        while (rx.length >= 4) {
            int n = ((rx[2] & 0xFF) << 8 | rx[3] & 0xFF) + 3;
            if (rx.length < n) return;
            byte[] f = Arrays.copyOf(rx, n), p = Arrays.copyOfRange(f, 4, n - 1);
            rx = Arrays.copyOfRange(rx, n, rx.length);
            boolean good = Arrays.equals(Util.makeframe(p), f);
            if (!good) System.err.println("VCI: bad checksum " + Utils.bytesToHexString(f));
            byte[] r = good ? answer(p) : null;
            if (r == null) r = p[0] == (byte) 0xA1 && p[1] == 5 ? new byte[] {p[0], (byte) 0xFF} : new byte[] {p[0], (byte) (p[1] | 0x80)};
            if (r.length > 0) for (byte x : Util.makeframe(r)) replies.add(x);
        }
    }

    // the reply payload, NONE for no reply, null for the command's error reply
    private byte[] answer(byte[] p) throws Exception {
        byte[] ok = Arrays.copyOf(p, 2);
        if (p[0] == 0x30) return car(p);
        if (p[0] == 0x40 && p[1] == 0) { area = 2; upArea = -1; challenge = null; return NONE; }
        if (p[0] == 0x40 && p[1] == 0x0B && p[2] == 1) {
            byte[] r = Arrays.copyOf(p, 35);
            for (int i = 0; i < 32; i++) r[3 + i] = (byte) i;  // stand-in data key and IV
            return r;
        }
        if (p[0] != (byte) 0xA1) return null;
        switch (p[1]) {
            case 1: return new byte[] {p[0], 1, (byte) area};
            case 2:
                if (p.length == 3) {
                    if (p[2] < 1 || p[2] > 7) return null;
                    mode = p[2];
                    random.nextBytes(challenge = new byte[16]);
                    return join(ok, challenge);
                }
                boolean good = challenge != null && p[2] == mode && Arrays.equals(Arrays.copyOfRange(p, 3, p.length), aes(challenge));
                challenge = null;
                return good ? ok : null;
            case 3: area = p[2]; return NONE;
            case 4:
                if (p.length == 3) { upArea = p[2]; serial = 0; return ok; }
                if (p[2] != upArea || (p[3] & 0xFF) != (serial & 0xFF)) return null;
                serial++; lines++; bytes += p.length - 4;
                ram |= upArea == 3;
                return ok;
            case 5: return store.containsKey((int) p[2]) ? join(ok, store.get((int) p[2])) : null;
            case 6:
                if (!store.containsKey((int) p[2])) return null;
                store.put((int) p[2], Arrays.copyOfRange(p, 3, p.length - 1));
                return ok;
        }
        return null;
    }

    // 30 02 e: enter; 30 01 e d: read; 30 03 e d vv: write. ECUs 10, 40 answer, 28 only from its RAM program, others (55) get 30 8x.
    private byte[] car(byte[] p) {
        int e = p[2] & 0xFF, d = p.length > 3 ? p[3] & 0xFF : 0, k = e << 8 | d;
        carFrames++;
        if (p[1] == 2) enters++;
        if (e != 0x10 && !(e == 0x28 && ram && area == 3) && e != 0x40) return null;
        if (p[1] == 2) return new byte[] {p[0], p[1], p[2], 1};
        if (p[1] == 3) { written.put(k, (p[4] & 0xFF) << 8 | p[5] & 0xFF); return p; }
        if (p[1] != 1) return null;
        if (d >= 0xF0) return d >= 0xF1 && d <= 0xF4 ? join(p, ASCII[d - 0xF1].getBytes()) : null;
        Integer v = written.get(k);
        if (v == null) {
            v = count;
            count = count + 1 & 7;
            for (int i = 0; i < DEFAULTS.length; i += 2) if (DEFAULTS[i] == k) v += DEFAULTS[i + 1];
        }
        return join(p, new byte[] {(byte) (v >> 8), (byte) (int) v});
    }

    // the expected answer: AES-128/ECB without padding, with the stand-in key of the challenge's mode
    private byte[] aes(byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Utils.HexStringTobytes(MyJni.jnigetKey(mode - 1)), "AES"));
        return c.doFinal(data);
    }

    private static byte[] join(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}

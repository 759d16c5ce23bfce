/*
 * Both methods are synchronized on the class and share rest, so a send cannot discard bytes while
 * a receive is assembling a frame. receiveBytesFromVCI loops: it drops bytes before the first AA
 * 55, returns a frame once enough bytes are buffered, and otherwise reads more, sleeping 5 ms
 * whenever nothing arrives.
 */
package com.quabetia.vpad;

import com.quabetia.vpad.bluetooth.BlueToothForJni;

import java.util.Arrays;

public class Com {
	// 已收到但未取走的字节
	private static byte[] rest = new byte[0];

	// 发送一帧: 先丢弃迟到的应答, 0成功, 1失败或未连接
	public static synchronized int sendBytesToVCI(byte[] frame) {
		rest = new byte[0];
		while (BlueToothForJni.receiveFromBlueTooth() != null);
		return BlueToothForJni.sendToBlueTooth(frame);
	}

	// 接收一帧 AA 55 LH LL ... 校验和, 约2秒无完整帧返回null
	public static synchronized byte[] receiveBytesFromVCI() {
		long end = System.currentTimeMillis() + 2000;
		while (true) {
			int s = 0;
			// With no AA 55 pair found, the scan stops at the last byte, so a trailing AA stays
			// buffered until its 55 arrives.
			while (s < rest.length - 1 && (rest[s] != (byte) 0xAA || rest[s + 1] != 0x55))
				s++;
			rest = Arrays.copyOfRange(rest, s, rest.length);
			if (rest.length >= 4) {
				// The declared length plus 3 is the whole frame size. For example, LH 00 and LL 05
				// give n = 8, so the eight bytes starting at AA are returned and the rest stays in
				// rest.
				int n = ((rest[2] & 0xFF) << 8 | rest[3] & 0xFF) + 3;
				if (rest.length >= n) {
					byte[] frame = Arrays.copyOf(rest, n);
					rest = Arrays.copyOfRange(rest, n, rest.length);
					return frame;
				}
			}
			byte[] data = BlueToothForJni.receiveFromBlueTooth();
			if (data != null) {
				byte[] all = Arrays.copyOf(rest, rest.length + data.length);
				System.arraycopy(data, 0, all, rest.length, data.length);
				rest = all;
			} else if (System.currentTimeMillis() > end) {
				return null;
			} else {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

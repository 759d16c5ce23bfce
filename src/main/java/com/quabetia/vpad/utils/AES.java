/*
 * Encrypts the data with AES in ECB mode without padding, using the shared static keyBytes, and
 * returns the ciphertext as a hex string. Any failure is printed and returns null, such as an
 * unset or wrongly sized key or data that is not a multiple of 16 bytes long.
 */
package com.quabetia.vpad.utils;

import com.quabetia.vpad.bluetooth.Utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES {
	/**
	 * Must be set before encode is called; every call uses whatever key is stored here at that
	 * moment.
	 */
	public static byte[] keyBytes;

	// AES-128/ECB无填充加密, 返回十六进制文本
	public static String encode(byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
			return Utils.bytesToHexString(cipher.doFinal(data));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

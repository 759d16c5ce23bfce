package com.quabetia.vpad;

import com.quabetia.vpad.bluetooth.Utils;
import com.quabetia.vpad.utils.AES;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class UpdateDiag {

	// 认证是否成功
	public static boolean chkEncrypt(String command){
		// This runs a challenge-response exchange. The command code goes into byte 2, the 16 reply
		// bytes at offsets 6 to 21 are AES-encoded with the key from getKey, and then the 3 header
		// bytes plus 16 encoded bytes are framed and sent. It returns false if either send returns
		// 1, or either reply is missing or has 0x8 in the high nibble of byte 5. An unmatched command leaves byte
		// 2 at 0 and loads no key.
		byte[] receive;
		byte[] key = new byte[16];
		byte[] command2 = new byte[19];
		byte[] transmit = new byte[] { (byte) 0xA1, (byte) 0x02, (byte) 0x00 };// 认证
		
		if(command.equals("jumpFlash")){
			transmit[2] = (byte) 0x01;
			getKey(0); 
		}else if(command.equals("jumpRam")){
			transmit[2] = (byte) 0x02;
			getKey(1); 
		}else if(command.equals("downFlash")){
			transmit[2] = (byte) 0x03;
			getKey(2); 
		}else if(command.equals("downRam")){
			transmit[2] = (byte) 0x04;
			getKey(3); 
		}else if(command.equals("readVCI")){
			transmit[2] = (byte) 0x05;
			getKey(4); 
		}else if(command.equals("writeVCI")){
			transmit[2] = (byte) 0x06;
			getKey(5); 
		}else if(command.equals("jumpCollect")){
			transmit[2] = (byte) 0x07;
			getKey(6); 
		}
		if ((Com.sendBytesToVCI(Util.makeframe(transmit))) == 1)
			return false;
		receive = Com.receiveBytesFromVCI();
		if (receive == null || (receive[5] & 0xf0) == 0x80)
			return false;
		int j = 0;
		for (int i = 6; i < 6 + 16; i++, ++j) {
			key[j] = receive[i];
		}
		// The encoded key must yield at least 16 bytes, because all of indices 0 to 15 are copied
		// below.
		key = Utils.HexStringTobytes(AES.encode(key));
		for (int i = 0; i < command2.length; i++) {
			if (i < 3) {
				command2[i] = transmit[i];
			} else {
				command2[i] = key[i - 3];
			}
		}
		command2 = Util.makeframe(command2);
		if ((Com.sendBytesToVCI(command2)) == 1) {
			return false;
		} else {
			receive = Com.receiveBytesFromVCI();
			if (receive == null || (receive[5] & 0xf0) == 0x80)
				return false;
		}
		return true;
	}
	
	// 保存密钥
	public static void getKey(int i){
		// The key lives in the static AES.keyBytes, so it applies to every later AES.encode call.
		AES.keyBytes = Utils.HexStringTobytes(MyJni.jnigetKey(i)); 
	}

	// 检测跳转区域
	public static String checkIAP() {
		byte[] receive;
		byte[] frame = new byte[] { (byte) 0xAA, (byte) 0x55, (byte) 0x00,
				(byte) 0x04, (byte) 0xA1, (byte) 0x01, (byte) 0xA6 };
		String result = null;
		// This returns null when the send fails or the VCI does not answer, and the text "null" when
		// the reply code is not 1 to 4.
		if ((Com.sendBytesToVCI(frame)) == 0) {
			receive = Com.receiveBytesFromVCI();
			if (receive == null)
				result = null;
			else if (receive[6] == 01)
				result = "iap";
			else if (receive[6] == 02)
				result = "flash";
			else if (receive[6] == 03)
				result = "ram";
			else if (receive[6] == 04)
				result = "collect";
			else
				result = "null";
		}
		return result;
	}

	// 跳转指定区域
	public static boolean jumpSection(String command) {
		byte[] frame = null;
		String transmit = null;
		if (command.equals("flash")) {
			// 认证是否成功
			if (chkEncrypt("jumpFlash") == false)
				return false;
			else
				transmit = "aa550005a10302ab";
		} else if (command.equals("ram")) {
			// 认证是否成功
			if (chkEncrypt("jumpRam") == false)
				return false;
			else
				transmit = "aa550005a10303ac";
		} else if (command.equals("iap")) {
			// Only the iap jump is sent without authentication.
			transmit = "aa550005a10301aa";
		} else if(command.equals("collect")){
			// 认证是否成功
			if (chkEncrypt("jumpCollect") == false)
				return false;
			else
				transmit = "aa550005a10304ad";
		}
		frame = Utils.HexStringTobytes(transmit);
		// No reply is read after a jump.
		if ((Com.sendBytesToVCI(frame)) == 1)
			return false;
		return true;
	}

	// 下载指定区域
	public static boolean downSection(String command) {
		byte[] frame = null;
		byte[] receive;
		String transmit = null;
		if (command.equals("flash")) {
			// 认证是否成功
			if (chkEncrypt("downFlash") == false)
				return false;
			else
				transmit = "aa550005a10402ac";
		} else if (command.equals("ram")) {
			// 认证是否成功
			if (chkEncrypt("downRam") == false)
				return false;
			else
				transmit = "aa550005a10403ad";
		} else if(command.equals("collect")){
			// 认证是否成功
			if (chkEncrypt("downCollect") == false)
				return false;
			else
				transmit = "aa550005a10404ae";
		}
		frame = Utils.HexStringTobytes(transmit);
		// A failed send, a missing reply or an error reply returns false.
		if ((Com.sendBytesToVCI(frame)) == 0) {
			receive = Com.receiveBytesFromVCI();
			if (receive == null || (receive[5] & 0xf0) == 0x80)
				return false;
		} else
			return false;
		return true;
	}

	// 密钥
	public static boolean getFileKey() {
		byte[] command = new byte[] { (byte) 0xAA, (byte) 0x55, (byte) 0x00,
				(byte) 0x05, 0x40, (byte) 0x0B, 0x01, 0x51 };
		byte[] receive;
		// Reply bytes 7 to 22 fill dbkey and bytes 23 to 38 fill dbival, so both arrays need 16
		// slots. A failed send or a missing reply leaves them unchanged and returns false.
		if ((Com.sendBytesToVCI(command)) == 0) {
			receive = Com.receiveBytesFromVCI();
			if (receive == null || (receive[5] & 0xf0) == 0x80)
				return false;
			int j = 0;
			for (int i = 7; i < 7 + 16; i++, ++j) {
				staticVal.dbkey[j] = receive[i];
			}
			int k = 0;
			for (int i = 23; i < 23 + 16; i++, ++k) {
				staticVal.dbival[k] = receive[i];
			}
		} else
			return false;
		return true;
	}

	// 执行VCI升级
	public static boolean updateVCI(File file, String command) {
		// Any command other than flash or ram leaves the area byte at 0.
		int area = 0x00;
		if (command.equals("flash")){
			area = 0x02;
		}
		else if (command.equals("ram")){
			area = 0x03;
		}
	    BufferedReader reader = null; 
	    FileReader fr = null;
	    try {
	    	fr = new FileReader(file);
            reader = new BufferedReader(fr);
            String line = null;
            byte[] data, lenBytes;
            byte serial = 0;
            boolean ret = true;
            // Each trimmed hex line is sent as one frame: AA 55, a 2-byte length, A1 04, area,
            // serial, data, checksum. For example, 4 data bytes give a length of 10 and a 13-byte
            // frame.
            while (true) {
                line = reader.readLine();
                if (line == null)
                	break;
                line = line.trim();
                data = Utils.HexStringTobytes(line);
                byte checkSum = 0;
                for (int i = 0; i < data.length; i++) {
                    checkSum += data[i];
                }
                lenBytes = Utils.int2byte((data.length + 6));
                // checksum over data, length, command bytes, area and serial number
                checkSum += lenBytes[1] + lenBytes[0] + (byte) 0xA1 + 0x04 + area + serial;
                byte[] frame = new byte[data.length + 9];
                frame[0] = (byte) 0xAA;
                frame[1] = 0x55;
                frame[2] = lenBytes[1];
                frame[3] = lenBytes[0];
                frame[4] = (byte) 0xA1;
                frame[5] = 0x04;
                frame[6] = (byte) area;
                frame[7] = serial;
                for (int i = 0; i < data.length; i++) {
                    frame[8 + i] = data[i];
                }
                frame[8 + data.length] = checkSum;
                if ((Com.sendBytesToVCI(frame)) == 0) {
                    // The serial advances only after a send returns 0, and it wraps as a signed
                    // byte after 127.
                    serial++;
                    byte[] reply = Com.receiveBytesFromVCI();
                    // An error reply triggers one resend of the same frame with the same serial. A
                    // second error or a failed send stops the upload with false.
                    if ((reply[5] & 0xf0) == 0x80) {
                        if ((Com.sendBytesToVCI(frame)) == 0) {
                            reply = Com.receiveBytesFromVCI();
                            if ((reply[5] & 0xf0) == 0x80) {
                                ret = false;
                                break;
                            }
                        } else {
                            ret = false;
                            break;
                        }
                    }
                } else {
                    ret = false;
                    break;
                }
            }
            try {
                fr.close();
                reader.close();
            } catch(Exception e1) {
                e1.printStackTrace();
            }
            return ret;
        } catch(Exception e) {
          e.printStackTrace();
          try {
            fr.close();
            reader.close();
          } catch(Exception e1) {
            e1.printStackTrace();
          }
          return false;
        }
	}
}

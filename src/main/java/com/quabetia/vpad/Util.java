/*
 * Static helpers for a diagnostic pad app: text-view styling, file naming and filtering, Excel
 * export, email sending, AES string encryption, and a byte protocol to a VCI device driven through
 * Com. The read methods send fixed hex frames and extract a text payload from the reply, while
 * sendCmd builds and checksums write frames, and makeframe builds frames for other callers. Every
 * VCI read and write first requires UpdateDiag.chkEncrypt to pass. Checks such as checkSeria,
 * isLock, isActive and checkPADMAC compare those replies with values from the Android Build and
 * Bluetooth APIs. The public static selection fields hold shared state that makeFileName reads.
 */
package com.quabetia.vpad;

import android.bluetooth.BluetoothAdapter;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.quabetia.vpad.bluetooth.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class Util {
	
	/**
	 * Selection state set elsewhere and shared by all callers; each field starts as an empty
	 * string rather than null, and makeFileName reads selectCarName and selectCarSys.
	 */
	public static String selectCarName = "";//车系
	public static String selectCarSys = "";//系统
	public static String selectMenu = "";//菜单
	public static String selectStr = "";//检索子符
	public static String selectKind = "";//检索类型
	public static String selectAllPath = "";//检索返回的XML路径
	
	/**
	 * Characters deleted by filterFileName: backslash, slash, colon, asterisk, question mark,
	 * double quote, angle brackets and pipe.
	 */
	private static Pattern FilePattern = Pattern.compile("[\\\\/:*?\"<>|]");  
	/**
	 * Same set as FilePattern plus the dot, used by filterPathName.
	 */
	private static Pattern PathPattern = Pattern.compile("[\\\\/:*?\".<>|]"); 
	
	/**
	 * A null view is ignored; marquee scrolling runs only while the view is single-line and
	 * selected, so these settings are applied together.
	 */
	public static void setTextMarquee(TextView textView) {
		if (textView != null) {
			// 走马灯的方式滚动
			textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			// 单行
			textView.setSingleLine(true);
			// 获取到焦点
			textView.setSelected(true);
			// 会认为当前获取到了焦点能滚动的状态
			textView.setFocusable(true);
			// 触摸模式能够获取焦点
			textView.setFocusableInTouchMode(true);
		}
	}
	
	//对数据帧处理
	public static byte[] makeframe(byte[] sdata){
		// The length field counts the payload plus two; only lan[0] and lan[1] are used, and they
		// are written to the frame as lan[1] then lan[0].
		byte[] lan = Utils.int2byte(sdata.length+2);
		// Frame size is the payload plus 5: two header bytes, two length bytes, the payload and
		// one checksum byte, so a 3-byte payload gives an 8-byte frame.
		byte[] sendbyte = new byte[sdata.length+5];
		int sum = 0;
		int index = 0;
		
		sendbyte[index++] = (byte) 0xAA;
		sendbyte[index++] = 0x55;
		sendbyte[index++] = lan[1];
		sendbyte[index++] = lan[0];
		
		for(int i=0;i<sdata.length;i++) {
			sendbyte[index++] = sdata[i];
			// Bytes are added as signed values; because only the low 8 bits are kept below, the
			// result equals the unsigned sum modulo 256.
			sum += sdata[i];
		}
		// The checksum covers the payload and both length bytes but not the two header bytes, and
		// the cast keeps only its low 8 bits.
		sendbyte[index++] = (byte) (sum+lan[0]+lan[1]);
		return sendbyte;
	}
	
	/**
	 * 写入excel
	 * 
	 * @param excelPath:excel放置路径
	 * @param contentList:excel写入数据
	 * @return int:0成功;-1失败
	 */
	public static int writeExcel(String excelPath, List<List<Object>> contentList) {
		// Any failure, including a null cell value whose toString throws, is printed and reported
		// as -1.
		try {
			WritableWorkbook book = Workbook.createWorkbook(new File(excelPath));
			WritableSheet sheet = book.createSheet("sheet1", 0);
			for (int r = 0; r < contentList.size(); r++) {
				List<Object> row = contentList.get(r);
				for (int c = 0; c < row.size(); c++) {
					// Label takes the column first, so contentList is row-major:
					// contentList.get(r).get(c) lands in row r, column c, and every value is
					// written as text.
					Label label = new Label(c, r, row.get(c).toString());
					sheet.addCell(label);
				}
			}
			// Cells reach the file only on write; close then finishes the workbook.
			book.write();
			book.close();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * 显示汉字
	 * 
	 * @param str
	 * @return
	 */
	public static String encodeStr(String str) {

		try {

			// Reinterprets the string's ISO-8859-1 bytes as UTF-8, which undoes text that was
			// decoded byte-for-byte as Latin-1; for example, the two characters Ã and © become é.
			// A null str throws here and is not caught.
			return new String(str.getBytes("ISO-8859-1"), "UTF-8");

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();

			return null;

		}

	}
	
	/**
    *   根据手机的分辨率从 dp 的单位 转成为 px(像素)
    */
	public static int dpToPx(Resources res, int dp) {
		// applyDimension multiplies by the display density and the cast truncates: 10 dp at
		// density 2.625 gives 26.25, which is returned as 26.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}
	
	/**
	 * 生成文件名称
	 * 
	 * @return
	 */
	public static String makeFileName() {
		long timestamp = System.currentTimeMillis();

		// 设置日期格式

		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HHmmss");

		Date date = new Date(timestamp);

		// The car name, system and time are concatenated. For example, selectCarName "A" and
		// selectCarSys "B" give "AB" followed by the 8-digit date, a space and the 6-digit time.
		// filterFileName then strips the characters in FilePattern, and the space stays.
		return filterFileName(selectCarName+selectCarSys+df.format(date));
	}
	/**
	 * 发送邮件
	 * @param senderEmail		//发送人邮箱
	 * @param senderPassword	//发送人邮箱密码
	 * @param receMails			//收件人邮箱
	 * @param title				//邮件标题
	 * @param bodyText			//正文
	 * @param attachments		//附件路径
	 * @param mimeType			//文件类型
	 * @param charset			//编码
	 */
	public static void sendEmail(final String senderEmail,
			final String senderPassword,String[] receMails, 
			String title, String bodyText, File[] attachments,
			String mimeType, String charset) {
		// 服务器
		String host = "smtp.163.com";
		// 端口
		String port = "25";
		// 是否需要校验
		String isAuth = "true";

		// 1.创建参数配置,用于连接邮件服务器的参数配置
		Properties props = new Properties();
		// A fixed SMTP host is used on port 25, with authentication on and STARTTLS required, so
		// sending fails if the server will not upgrade the connection.
		props.put("mail.smtp.host", host);// 设置发件人使用的smtp邮件服务器
		props.put("mail.smtp.auth", isAuth);// 需要认证
		props.put("mail.smtp.port", port);
		props.put("mail.smtp.starttls.enable", "true");// 登录前转入TLS
		props.put("mail.smtp.starttls.required", "true");
		
        // The session asks this authenticator for credentials, using the sender address as the
        // user name.
        Authenticator authenticator = new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(senderEmail, senderPassword);
            }
        };
        
		// 2.根据配置创建会话对象,用于和邮件服务器交互
		Session session = Session.getInstance(props,authenticator);
		// 设置debug，可看到执行过程
		session.setDebug(true);
		// 3.创建一封邮件
		MimeMessage message;
		// Every failure below, from a malformed address to a refused connection, is printed and
		// swallowed, so callers get no signal about whether the mail went out.
		try {
			message = new MimeMessage(session);
			// 设置源地址
			message.setFrom(new InternetAddress(senderEmail));
			// 设置目的地
			InternetAddress[]toAddresses = new InternetAddress[receMails.length];
			// Each entry becomes a TO address; a null receMails array throws inside the try and is
			// swallowed like any other failure.
			for(int i=0;i<receMails.length;i++){
				toAddresses[i] = new InternetAddress(receMails[i]);
			}
			message.setRecipients(Message.RecipientType.TO, toAddresses);
			
			// 设置邮件标题
			message.setSubject(title, charset);
			//设置发送日期
			message.setSentDate(new Date());
			// 3.1创建Multipart,该部分多个一个可以附加多个附件
			Multipart mp = new MimeMultipart();
			// 4.创建BodyPart，用于设置文本
			MimeBodyPart text = new MimeBodyPart();
			// 设置内部文本信息
			if(mimeType==null || "".equals(mimeType)){
				// An empty or null mimeType falls back to plain text, so with charset UTF-8 the
				// body's content type becomes text/plain;charset=UTF-8.
				mimeType = "text/plain";
			}
			text.setContent(bodyText, ""+mimeType+";charset="+charset+"");
			// 4.1将文本信息部分加入mp
			mp.addBodyPart(text);
			// 5.创建BodyPart,用于附加文件
			if (null != attachments) {
				for (File attachment : attachments) {
					MimeBodyPart attachmentBodyPart = new MimeBodyPart();
					// 5.1通过DataHanlder引入文件
					FileDataSource fds = new FileDataSource(attachment);
					// The file supplies the part's content. Its header name, set next, is the last
					// path segment MIME-encoded in charset so that non-ASCII names fit in headers.
					// Passing null lets MimeUtility choose the encoding.
					attachmentBodyPart.setDataHandler(new DataHandler(fds));

					// 5.2设置文件名
					attachmentBodyPart.setFileName(MimeUtility.encodeText(
							getLastName(attachment.getName()),
							charset,null));
					// 5.3将次攻BodyPart加入mp
					mp.addBodyPart(attachmentBodyPart);
				}
			}
			
			// 6.将mp设置给message
			message.setContent(mp);

			// 7.连接邮件服务器并且发送邮件
			Transport.send(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 从url地址或文件路径路径按照斜线分割，获取最近一段。
	 * @param path
	 */
	private static String getLastName(String path) {
		// Cuts after the last backslash and then after the last slash, so mixed separators work:
		// "a\b/c.xls" becomes "b/c.xls" and then "c.xls". A path ending in a separator yields an
		// empty string.
		int i =path.lastIndexOf("\\");
		if(i>-1){
			path = path.substring(i+1);
		}
		i =path.lastIndexOf("/");
		if(i>-1){
			path = path.substring(i+1);
		}
		return path;
		
	}
	/**
	 * 过滤\/:*?"<>|
	 * 
	 * @param fileName
	 * @return
	 */
	public static String filterFileName (String fileName){   
		// Null passes through as null; otherwise every FilePattern match is deleted, so
		// "a:b/c.txt" becomes "abc.txt".
		if (fileName == null) {
            return null;
        }
       Matcher m = FilePattern.matcher(fileName);   
       return m.replaceAll("");   
    }   
	
	/**
	 * 过滤.\/:*?"<>|
	 * 
	 * @param fileName
	 * @return
	 */
	public static String filterPathName (String fileName){   
		// Same as filterFileName but also removes dots, so "a:b/c.txt" becomes "abctxt".
		if (fileName == null) {
            return null;
        }
       Matcher m = PathPattern.matcher(fileName);   
       return m.replaceAll("");   
    }  
	
	/**
	 * 0为有线
	 * 1为蓝牙
	 * @return
	 */
	public static int getUartBluetoothType(){
		// Returns 1 only when the number after "-v" in the build display string lies strictly
		// between 1.099 and 1.101. For example, a suffix "1.10" parses to 1.1 and gives 1, while
		// "1.00" gives 0.
		int id = 0;
		float mm = 0.0f;
		// If "-v" is absent or at index 0, mm stays 0 and the result is 0. Any text after "-v"
		// that is not a plain number makes Float.valueOf throw NumberFormatException, which is not
		// caught here.
		int start = Build.DISPLAY.indexOf("-v");
		if (start> 0) {
			mm = Float.valueOf(Build.DISPLAY.substring(start + 2));
		}
		if(mm > 0.999 || mm != 0.999) {
			if (mm > 1.099 && mm < 1.101f) {
				id = 1;
			} else {
				id = 0;
			}
		} else {
			id = 0;
		}
		return id;
	}
	
	/**
	 * 判断是否是特殊设备
	 * 
	 * @return
	 */
	public static boolean isSpecDevice() {
		// True when the model string contains either of the two markers tested by the methods
		// below.
		if (isV80MAX() || isV90MAX()) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isV90MAX() {
		boolean flag = false;
		String m = android.os.Build.MODEL;
		// A substring match, so any model name containing the marker counts.
		if (m.indexOf("V90MAX") != -1) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	public static boolean isV80MAX() {
		boolean flag = false;
		String m = android.os.Build.MODEL;
		if (m.indexOf("V80MAX") != -1) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}
	public static boolean checkSeria() {
		// Logs the device serial and compares it with the code stored on the VCI. For one model
		// the stored value carries a model prefix before the serial; every other model returns
		// false.
		Log.e("seria",Build.SERIAL);
		if(isV90MAX()) {
				if(readPadEncode().equals(Build.SERIAL.trim()))
				return true;
		} else if(isV80MAX()) {
				if(readPadEncode().equals("V80MAX-"+Build.SERIAL.trim()))
				return true;
			}
		return false;
		}
	public static void resetVCI() {
		// Sends a fixed reset frame and ignores the send result.
		byte[] resetCmd = Utils.HexStringTobytes("aa550004400044");
		Com.sendBytesToVCI(resetCmd);
	}
	
	public static void closeBluetooth() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Disables and then immediately re-enables the default adapter, which restarts Bluetooth
		// rather than leaving it off.
		bluetoothAdapter.disable();
		bluetoothAdapter.enable();
	}
	
	public static String getMACAddr(){
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return bluetoothAdapter.getAddress();
	}
	
	public static String readKeyCode() {
		// Returns the literal text "null", not a null reference, when the gate check fails, the
		// send fails or the reply is rejected.
		String keyCodeStr = "null";
		if(UpdateDiag.chkEncrypt("readVCI")) {
			byte[] a1 = Utils.HexStringTobytes("aa550005a1050eb9");
			if (Com.sendBytesToVCI(a1) == 0) {
				byte[] data = Com.receiveBytesFromVCI();
				// The reply must be at least 7 bytes long, with neither byte 4 nor byte 5 equal to
				// 0xFF. The payload is bytes 6 through length-2, dropping the final byte, so a
				// 10-byte reply yields the bytes at indices 6, 7 and 8.
				if (data != null && data.length >= 7 && data[0 + 4] != (byte) 0xFF && data[0 + 5] != (byte) 0xFF) {
					byte[] keyCode = new byte[data.length - 7];
					for (int i = 0; i < data.length - 7; i++) {
						keyCode[i] = data[i + 6];
					}
					// Payload bytes are decoded with the platform default charset.
					keyCodeStr = new String(keyCode);
				}
			}
		}
		return keyCodeStr;
	}
	
	public static int readTryTimes() {
		int tryTimes = 0;
		if(UpdateDiag.chkEncrypt("readVCI")) {
			byte[] a1 = Utils.HexStringTobytes("aa550005a1050fba");
			if (Com.sendBytesToVCI(a1) == 0) {
				byte[] data = Com.receiveBytesFromVCI();
				if (data != null && data.length >= 7 && data[0 + 4] != (byte) 0xFF && data[0 + 5] != (byte) 0xFF) {
					byte[] times = new byte[data.length - 7];
					for (int i = 0; i < data.length - 7; i++) {
						times[i] = data[i + 6];
					}
					// The payload must be decimal text. Anything else, including the empty payload
					// of a 7-byte reply, makes parseInt throw NumberFormatException, which is not
					// caught. The result is 0 when no valid reply arrives.
					tryTimes = Integer.parseInt(new String(times));
				}
			}
		}
		return tryTimes;
	}

	/**
	 * Same exchange and "null" fallback as readKeyCode with a different fixed frame; checkSeria
	 * compares the result with the device serial.
	 */
	public static String readPadEncode() {
		String keyCodeStr = "null";

		if(UpdateDiag.chkEncrypt("readVCI")) {
			byte[] a1 = Utils.HexStringTobytes("aa550005a1050bb6");
			if (Com.sendBytesToVCI(a1) == 0) {
				byte[] data = Com.receiveBytesFromVCI();
				if (data != null && data.length >= 7 && data[0 + 4] != (byte) 0xFF && data[0 + 5] != (byte) 0xFF) {
					byte[] keyCode = new byte[data.length - 7];
					for (int i = 0; i < data.length - 7; i++) {
						keyCode[i] = data[i + 6];
					}
					keyCodeStr = new String(keyCode);
				}
				
			}
		}
		return keyCodeStr;
	}
	
	/**
	 * Same exchange and payload extraction as readKeyCode; only the fixed frame differs.
	 */
	public static String readVCISeria(){
		String keyCodeStr = "null";

		if(UpdateDiag.chkEncrypt("readVCI")) {
			byte[] a1 = Utils.HexStringTobytes("aa550005a10503ae");
			if (Com.sendBytesToVCI(a1) == 0) {
				byte[] data = Com.receiveBytesFromVCI();
				if (data != null && data.length >= 7 && data[0 + 4] != (byte) 0xFF && data[0 + 5] != (byte) 0xFF) {
					byte[] keyCode = new byte[data.length - 7];
					for (int i = 0; i < data.length - 7; i++) {
						keyCode[i] = data[i + 6];
					}
					keyCodeStr = new String(keyCode);
				}
			}
		}
		return keyCodeStr;
	}
	
	public static String readVCIMAC(){
		String keyCodeStr = "null";

		if(UpdateDiag.chkEncrypt("readVCI")) {
			byte[] a1 = Utils.HexStringTobytes("aa550005a10505b0");
			if (Com.sendBytesToVCI(a1) == 0) {
				byte[] data = Com.receiveBytesFromVCI();
				if (data != null && data.length >= 7 && data[0 + 4] != (byte) 0xFF && data[0 + 5] != (byte) 0xFF) {
					byte[] keyCode = new byte[data.length - 7];
					for (int i = 0; i < data.length - 7; i++) {
						keyCode[i] = data[i + 6];
					}
					keyCodeStr = new String(keyCode);
				}
			}
		}
		return keyCodeStr;
	}
	
	/**
	 * Same exchange as readKeyCode; isLock tests the returned text.
	 */
	public static String readVCILock(){
		String keyCodeStr = "null";

		if(UpdateDiag.chkEncrypt("readVCI")) {
			byte[] a1 = Utils.HexStringTobytes("aa550005a1050cb7");
			if (Com.sendBytesToVCI(a1) == 0) {
				byte[] data = Com.receiveBytesFromVCI();
				if (data != null && data.length >= 7 && data[0 + 4] != (byte) 0xFF && data[0 + 5] != (byte) 0xFF) {
					byte[] keyCode = new byte[data.length - 7];
					for (int i = 0; i < data.length - 7; i++) {
						keyCode[i] = data[i + 6];
					}
					keyCodeStr = new String(keyCode);
				}
			}
		}
		return keyCodeStr;
	}
	
	public static boolean isLock() {
		String state = readVCILock();
		Log.e("lock",state);
		// The state is trimmed so padding around the payload does not matter; the "null" fallback
		// counts as not locked.
		if(state.trim().equals("DISABLE")) return true;
		else return false;
	}
	
	public static boolean isActive() {
		String state = readVCIActive();
		Log.e("active",state);
		// Only an exact "ACTIVED" after trimming counts, so the "null" fallback reads as inactive.
		if(state.trim().equals("ACTIVED")) return true;
		else return false;
	}
	
	public static String readVCIActive(){
		String keyCodeStr = "null";

		if(UpdateDiag.chkEncrypt("readVCI")) {
			byte[] a1 = Utils.HexStringTobytes("aa550005a1050db8");
			if (Com.sendBytesToVCI(a1) == 0) {
				byte[] data = Com.receiveBytesFromVCI();
				if (data != null && data.length >= 7 && data[0 + 4] != (byte) 0xFF && data[0 + 5] != (byte) 0xFF) {
					byte[] keyCode = new byte[data.length - 7];
					for (int i = 0; i < data.length - 7; i++) {
						keyCode[i] = data[i + 6];
					}
					keyCodeStr = new String(keyCode);
				}
			}
		}
		return keyCodeStr;
	}
	
	public static String readVCIVersion(){
		String keyCodeStr = "null";

		if(UpdateDiag.chkEncrypt("readVCI")) {
			byte[] a1 = Utils.HexStringTobytes("aa550005a10509b4");
			if (Com.sendBytesToVCI(a1) == 0) {
				byte[] data = Com.receiveBytesFromVCI();
				if (data != null && data.length >= 7 && data[0 + 4] != (byte) 0xFF && data[0 + 5] != (byte) 0xFF) {
					byte[] keyCode = new byte[data.length - 7];
					for (int i = 0; i < data.length - 7; i++) {
						keyCode[i] = data[i + 6];
					}
					keyCodeStr = new String(keyCode);
				}
			}
		}
		return keyCodeStr;
	}
	
	public static String readPADMAC() {
		String keyCodeStr = "null";

		if(UpdateDiag.chkEncrypt("readVCI")) {
			byte[] a1 = Utils.HexStringTobytes("aa550005a1050ab5");
			if (Com.sendBytesToVCI(a1) == 0) {
				byte[] data = Com.receiveBytesFromVCI();
				if (data != null && data.length >= 7 && data[0 + 4] != (byte) 0xFF && data[0 + 5] != (byte) 0xFF) {
					byte[] keyCode = new byte[data.length - 7];
					for (int i = 0; i < data.length - 7; i++) {
						keyCode[i] = data[i + 6];
					}
					keyCodeStr = new String(keyCode);
				}
			}
		}
		return keyCodeStr;
	}
	
	public static boolean checkPADMAC() {
		// Compares the MAC stored on the VCI with this device's adapter address; a failed read
		// gives "null" and therefore false.
		if(readPADMAC().equals(getMACAddr())) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean writePADMAC() {
		if(!UpdateDiag.chkEncrypt("writeVCI")){
			return false;
		}
		// Writes this device's adapter address as text through sendCmd with command 0x0A; the
		// result is false if the write gate check fails.
		return sendCmd(getMACAddr().getBytes(), 0x0A);
	}
	
	public static boolean writeTryTimes(int tryTimes) {
		if(!UpdateDiag.chkEncrypt("writeVCI")){
			return false;
		}
		// The count is sent as decimal ASCII, so 3 becomes the single byte for '3', which is the
		// form readTryTimes parses.
		return sendCmd(Integer.valueOf(tryTimes).toString().getBytes(), 0x0F);
	}
	
	public static boolean writeLock(String lock) {
		if(!UpdateDiag.chkEncrypt("writeVCI")){
			return false;
		}
		// Sends the text's default-charset bytes under command 0x0C; a null lock throws before
		// anything is sent.
		return sendCmd(lock.getBytes(), 0x0C);
	}
	
	public static boolean writeActive(String active) {
		if(!UpdateDiag.chkEncrypt("writeVCI")){
			return false;
		}
		return sendCmd(active.getBytes(), 0x0D);
	}
	public static boolean sendCmd(byte[] data, int cmd) {
		// 校验和: 长度 + 0xA1 + 0x06 + 命令 + 数据
		int p = 0;
		// The checksum covers the data, the length byte, 0xA1, 0x06 and cmd; each step keeps only
		// the low 8 bits, and the 0x00 pad byte is excluded. For data "1" (0x31) with cmd 0x0F:
		// 0x31+0x07+0xA1+0x06+0x0F = 0xEE.
		for (int i = 0; i < data.length; i++) {
			p += data[i];
		}
		p = (byte) (p + (byte) (data.length + 6));
		p = (byte) (p + 0xA1);
		p = (byte) (p + 6);
		p = (byte) (p + cmd);
		byte p2 = (byte) p;
		
		// The frame is AA 55, 00, a length byte of data+6, A1, 06, cmd, the data, 00 and the
		// checksum. The example above gives AA 55 00 07 A1 06 0F 31 00 EE. Data of 250 bytes or
		// more wraps the one-byte length.
		byte[] sendData = new byte[9 + data.length];
		sendData[0] = (byte) 0xAA;
		sendData[1] = (byte) 0x55;
		sendData[2] = (byte) 0x00;
		sendData[3] = (byte) (data.length + 6);
		sendData[4] = (byte) 0xA1;
		sendData[5] = (byte) 0x06;
		sendData[6] = (byte) cmd;
		for (int i = 0 ; i < data.length; i++) {
			sendData[i + 7] = data[i];
		}
		sendData[7 + data.length] = 0x00;
		sendData[8 + data.length] = p2;
		
		if (Com.sendBytesToVCI(sendData) == 0) {
			byte[] recData = Com.receiveBytesFromVCI();
			// The write fails when there is no reply, the reply is shorter than 6 bytes, or byte 5
			// has a high nibble of 8; any other reply counts as success.
			if (recData == null || recData.length < 6 || (recData[5] & 0xf0) == 0x80) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	// Encrypt
    public static String encrypt(String password, String keyStr, String iv){
    	// The key and IV are the strings' default-charset bytes, so the key must be 16, 24 or 32
    	// bytes and the IV 16 bytes, or init throws. Any caught exception yields an empty string.
    	// The ciphertext bytes are turned into a String with the default charset.
    	String result = "";
		byte[] raw = null;
		SecretKeySpec keySpec = null;
		try {
			raw = keyStr.getBytes();				
			keySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CTR/PKCS5Padding");
			IvParameterSpec ips = new IvParameterSpec(iv.getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ips);
			byte[] encrypted = cipher.doFinal(password.getBytes());
			result = new String(encrypted);
			return result;
		} catch (NoSuchAlgorithmException exception) {
			exception.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
		return "";
	}
	
    // Decrypt
    public static String decrypt(String password, String iv, String keyStr){
		// The parameter order is password, iv, key, unlike encrypt's password, key, iv. The
		// input's default-charset bytes are decrypted and the plaintext is trimmed, and any caught
		// failure returns an empty string.
		String result = "";
		try {
			byte[] encrypted1 = password.getBytes();
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.toString().getBytes());
			SecretKeySpec skeySpec = new SecretKeySpec(keyStr.getBytes(), "AES");
			
			Cipher cipher = Cipher.getInstance("AES/CTR/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
			byte[] original = cipher.doFinal(encrypted1);
			result = new String(original);
			result=result.trim();
			return result;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return result;
	}
    
    
    
	// With the system property vpad.server (e.g. http://127.0.0.1:8056), its scheme, host and port replace those of url.
	public static String server(String url) {
		String s = System.getProperty("vpad.server");
		return s == null ? url : s + url.replaceFirst("^[^:/]+://[^/]*", "");
	}
}

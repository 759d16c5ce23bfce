/*
 * Opens the file in append mode on each call and closes it afterwards, so calls with the same name
 * add to one file. The directory is created first, and IOExceptions are only printed.
 */
package com.quabetia.vpad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 记录采集信息, 追加写入staticVal.collectPath目录下的文件
 */
public class InfoPrint {

	public static void write(String text, String fileName) {
		try {
			new File(staticVal.collectPath).mkdirs();
			FileOutputStream out = new FileOutputStream(staticVal.collectPath + "/" + fileName, true);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Extracts every entry of the zip under folderPath. Directory entries become folders. File entries
 * get their parent folders created first and are then copied in 8 KB chunks, overwriting any
 * existing file. Any IOException goes to the caller.
 */
package com.quabetia.vpad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压zip文件到指定目录
 */
public class ZipUtil {

	public static void upZipFile(File zip, String folderPath) throws IOException {
		ZipFile zf = new ZipFile(zip);
		Enumeration<? extends ZipEntry> entries = zf.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			File target = new File(folderPath, entry.getName());
			if (entry.isDirectory()) {
				target.mkdirs();
				continue;
			}
			// Needed because a file entry can appear without a directory entry for its folder
			// before it.
			target.getParentFile().mkdirs();
			InputStream in = zf.getInputStream(entry);
			FileOutputStream out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			int len;
			// read returns -1 at the end of the entry; a positive length is written as it stands.
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
			in.close();
			out.close();
		}
		zf.close();
	}
}

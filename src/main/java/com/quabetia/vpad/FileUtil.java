/*
 * Static helpers. The read methods catch IOException and return "" or the lines collected so far.
 * write and copyFile first create parent directories through creatParent. deleteFile removes a
 * directory tree depth-first, so each directory is already empty when its own delete runs.
 */
package com.quabetia.vpad;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件读写工具: 路径不存在时读取返回空内容, 写入时自动创建上级目录
 */
public class FileUtil {

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	public static String readFile(File file) {
		try {
			// The whole file is decoded as UTF-8, so a missing or unreadable file gives "", the
			// same result as an empty file.
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	// 读取第from行到第to行(从1开始, 含两端)
	public static List<String> readFile(File file, int from, int to) {
		List<String> list = new ArrayList<String>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
			String line;
			for (int i = 1; i <= to && (line = br.readLine()) != null; i++) {
				if (i >= from)
					list.add(line);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static void write(String path, String text) {
		try {
			creatParent(path);
			// Files.write with no options replaces any existing content.
			Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static File creatSDDir(String dirName) {
		File dir = new File(dirName);
		dir.mkdirs();
		return dir;
	}

	public static void copyFile(File src, String dest) throws IOException {
		creatParent(dest);
		FileInputStream in = new FileInputStream(src);
		FileOutputStream out = new FileOutputStream(dest);
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) > 0)
			out.write(buf, 0, len);
		in.close();
		out.close();
	}

	public static boolean deleteFile(String path) {
		return deleteFile(new File(path));
	}

	public static boolean deleteFile(File file) {
		// listFiles returns null for a plain file, so a file skips the loop and is deleted
		// directly. The returned value reflects only the top-level delete.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files)
				deleteFile(f);
		}
		return file.delete();
	}

	private static void creatParent(String path) {
		File parent = new File(path).getParentFile();
		if (parent != null)
			parent.mkdirs();
	}
}

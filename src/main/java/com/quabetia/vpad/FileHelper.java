/*
 * copyFolderFromAssets walks an asset tree, recreating each folder under targetDir and passing
 * each file path to copyFileFromAssets, which streams one asset in 8 KB chunks.
 */
package com.quabetia.vpad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;

/**
 * 从assets拷贝文件到SD卡
 */
public class FileHelper {

	// 递归拷贝整个目录, 已存在的文件保留不覆盖
	public static void copyFolderFromAssets(Context context, String assetDir, String targetDir) throws IOException {
		String[] names = context.getAssets().list(assetDir);
		new File(targetDir).mkdirs();
		for (String name : names) {
			String asset = assetDir + "/" + name;
			String target = targetDir + "/" + name;
			// A path that lists children is treated as a folder and recursed into. A path that
			// lists nothing is copied as a file, unless the target already exists.
			if (context.getAssets().list(asset).length > 0) {
				copyFolderFromAssets(context, asset, target);
			} else if (!new File(target).exists()) {
				copyFileFromAssets(context, asset, target);
			}
		}
	}

	public static void copyFileFromAssets(Context context, String assetPath, String targetFile) throws IOException {
		// Creating the parent here lets copyFileFromAssets be called on its own, outside the
		// recursive walk.
		new File(targetFile).getParentFile().mkdirs();
		InputStream in = context.getAssets().open(assetPath);
		FileOutputStream out = new FileOutputStream(targetFile);
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) > 0)
			out.write(buf, 0, len);
		in.close();
		out.close();
	}
}

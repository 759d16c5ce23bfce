/*
 * Both methods ask the package manager about this app's own package. On NameNotFoundException they
 * print the trace and return -1 or an empty string.
 */
package com.quabetia.vpad;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 获取当前应用的版本号和版本名
 */
public class CurrentVersion {

	public static int getVerCode(Context context) {
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	public static String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}
}

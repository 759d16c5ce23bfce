/*
 * A singleton registered through init, which records the context used for version lookups and the
 * handler installed before it, then replaces that handler for every thread. On a crash it writes
 * the version, device model, SDK level and stack trace. Any failure while writing is printed and
 * ignored, so the previous handler still receives the exception.
 */
package com.quabetia.vpad;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.os.Build;

/**
 * 全局异常处理: 崩溃信息写入/sdcard/ZyLog/<时间>.log, 再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// Saved before the replacement so the earlier handler can still be called after the log is
		// written.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			new File("/sdcard/ZyLog").mkdirs();
			// The file name has one-second resolution, so two crashes in the same second share a
			// name and the later one overwrites the file.
			String time = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
			PrintWriter pw = new PrintWriter(new FileWriter("/sdcard/ZyLog/" + time + ".log"));
			pw.println("versionName=" + CurrentVersion.getVerName(mContext));
			pw.println("versionCode=" + CurrentVersion.getVerCode(mContext));
			pw.println("MODEL=" + Build.MODEL);
			pw.println("SDK_INT=" + Build.VERSION.SDK_INT);
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null)
			mDefaultHandler.uncaughtException(thread, ex);
	}
}

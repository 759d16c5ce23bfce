/*
 * Registers the crash handler with the application context at startup and keeps the application in
 * a static field for global Context access.
 */
package com.quabetia.vpad;

import android.app.Application;
import android.content.Context;

/**
 * 继承Application获取全局Context
 */
public class App extends Application {

	public static Context mContext;
	@Override
	public void onCreate()
	{
		super.onCreate();

		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		mContext = this;
	}
	
}

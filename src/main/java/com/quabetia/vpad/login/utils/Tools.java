/*
 * Asks the ConnectivityManager for the active network; having none, or having one that is not
 * connected, both count as offline.
 */
package com.quabetia.vpad.login.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Tools {

	// 判断网络是否连接
	public static boolean NetWorkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

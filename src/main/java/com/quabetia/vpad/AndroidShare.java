/*
 * Both public methods pass a target app's package name and display name to share. share checks
 * that package is installed and shows a short toast instead of sending when it is not. Otherwise
 * it sends the subject, text and URI list in one multiple-item send intent restricted to that
 * package.
 */
package com.quabetia.vpad;

import java.util.ArrayList;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.widget.Toast;

/**
 * 分享文件到QQ好友或微信好友
 */
public class AndroidShare {
	private Context context;

	public AndroidShare(Context context) {
		this.context = context;
	}

	public void shareQQFriend(String title, String text, ArrayList<Uri> uris) {
		share("com.tencent.mobileqq", "QQ", title, text, uris);
	}

	public void shareWeChatFriend(String title, String text, ArrayList<Uri> uris) {
		share("com.tencent.mm", "微信", title, text, uris);
	}

	private void share(String pkg, String appName, String title, String text, ArrayList<Uri> uris) {
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
		} catch (NameNotFoundException e) {
			Toast.makeText(context, "您还没有安装" + appName, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setPackage(pkg);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		// This flag lets startActivity work even when the stored context is not an Activity, such
		// as an application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

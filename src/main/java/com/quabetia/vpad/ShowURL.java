/*
 * Opens a full-screen WebView with JavaScript and zoom controls. It loads Util.server's result for
 * the base address, followed by video.html when staticVal.isSpxx is set and repair.html otherwise.
 * The Back key steps back through the page history first and leaves the screen only when no
 * earlier page is left.
 */
package com.quabetia.vpad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web page screen: the video page when ShowMainMenu set isSpxx, the repair-management page
 * otherwise.
 */
public class ShowURL extends Activity {
	private WebView webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.show_url);
		webview = findViewById(R.id.webview);
		WebSettings webSetting = webview.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setBuiltInZoomControls(true);
		// A plain WebViewClient keeps links that are clicked inside this WebView instead of
		// handing them to a browser app.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(Util.server("http://203.0.113.10:8056/") + (staticVal.isSpxx ? "video.html" : "repair.html"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while there is history; otherwise the default handling finishes
		// the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

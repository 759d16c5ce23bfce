/*
 * A full-screen page that loads the URL from the "URL" extra into a WebView with JavaScript and
 * file access enabled. Page script can call quabetia.myClick() to close the activity. Links open
 * inside the same WebView, and Back walks the WebView history before finishing.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ZotDtcDetail extends Activity {
	private WebView webview;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String url = intent.getStringExtra("URL");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.zot_dtc_detail);
		webview = findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);

		// JavaScript interface calls arrive on a WebView thread, not the main thread. So finish is
		// posted through mHandler, which was created on the main thread along with the activity.
		webview.addJavascriptInterface(
				new Object() {
					@JavascriptInterface
					public void myClick() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Log.e("ddddddddd","hhhhhhhhh");
								ZotDtcDetail.this.finish();
							}
						});
					}
				},
				"quabetia"//java对象在js中的名字
		);
		webview.loadUrl(url);
		webview.setWebViewClient(new webViewClient());

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in this view and returning true keeps navigation inside the WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}

	// 设置回退
	// 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with history steps back one page, and Back without history finishes. Other keys
		// return false and go to default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * Finishes whatever the WebView history holds.
	 */
	public void click(View v) {
		finish();
	}
}

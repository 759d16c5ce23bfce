/*
 * Full-screen page that loads the URL passed in the "URL" extra into a WebView with JavaScript,
 * file access and zoom enabled. Links open in the same WebView instead of an outside browser. The
 * back key steps back through the WebView history and closes the activity once no history is left.
 * click closes the screen directly.
 */
package com.quabetia.vpad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SearchDTCActivity extends Activity {
	private WebView webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("URL");
		// Window features must be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.search_dtc_main);
		webview = findViewById(R.id.webview);
		WebSettings webSetting = webview.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setAllowFileAccess(true); // 设置可以访问文件
		webSetting.setBuiltInZoomControls(true); // 设置支持缩放
		webview.loadUrl(url);
		webview.setWebViewClient(new webViewClient());

	}

	// 覆盖shouldOverrideUrlLoading方法
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url); // 使用当前WebView加载新的链接
			return true; // 返回true
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the page history; only with no history left does the next check finish
		// the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK)
			this.finish();
		return false;
	}
	public void click(View view) {
		finish();
	}
}

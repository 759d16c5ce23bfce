/*
 * Reads the fault codes of the current ECU on a worker thread while a progress dialog covers the
 * screen, then moves the result back to the main thread through a Handler message. The worker
 * calls dtc.init with staticVal.jumpAddr when specjump is set and with staticVal.modeAdr
 * otherwise. Message 1 then closes the dialog and puts ShowDtcFragment into the content area, and
 * shows the DTC tips text when there are no codes. The Back key either reopens SpecFuncActivity
 * with the saved ACTNAME or trims the breadcrumb before finishing.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Reads fault codes on a background thread behind a progress dialog, then shows them in
 * ShowDtcFragment.
 */
public class ReadDtcCode extends Activity {

	private TextView titxt;
	/**
	 * Set only on a special jump, so that Back can reopen SpecFuncActivity with the same ACTNAME.
	 */
	private String title;
	/**
	 * The worker thread writes this, and the handler reads it only after message 1 arrives.
	 */
	private DTC dtc = new DTC();

	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(staticVal.specjump == true)
		{
			title = getIntent().getStringExtra("ACTNAME");
		}

		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.read_dtc);
		showDiag("读取故障码","正在读取故障码,请稍后...",true);

		titxt = findViewById(R.id.txt);
		titxt.setText(Util.selectStr);
		Util.setTextMarquee(titxt);

		init();
	}

	private void init()
	{
		new Thread() {
			@Override
			public void run() {
				try{
					dtc.init(staticVal.specjump ? staticVal.jumpAddr : staticVal.modeAdr);
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				// Sent even when init throws, so the dialog is dismissed and the fragment shown in
				// every case.
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showDiag("读取故障码","正在读取故障码,请稍后...",false);
				getFragmentManager().beginTransaction()
						.replace(R.id.content, new ShowDtcFragment()).commit();
				// no rows: the engine's text tells why (no codes, or the read failed)
				if (dtc.getSum() <= 0)
					((TextView) findViewById(R.id.dtctxt)).setText(dtc.getTips());
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {//选中了返回键
			if(staticVal.specjump)
			{
				staticVal.isSpecback = true;
				staticVal.cmd = "Next";
				Intent intent = new Intent(ReadDtcCode.this, SpecFuncActivity.class);
				intent.putExtra("ACTNAME",title);
				startActivity(intent);
			}
			else if(Util.selectStr.contains(">"))
			{
				// DiagMenu stays open under this screen: drop the row it added to the breadcrumb.
				Util.selectStr = Util.selectStr.substring(0, Util.selectStr.lastIndexOf(">"));
			}
			finish();
		}

		// Returning false for every key lets other keys keep their default handling; Back has
		// already called finish.
		return false;
	}

	private void showDiag(final String title,final String msg,final boolean opt)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (opt) {
						progressDialog = ProgressDialog.show(ReadDtcCode.this, title, msg);
					} else {
						progressDialog.dismiss();
					}
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
}

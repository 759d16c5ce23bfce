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
 * Clears fault codes on a background thread behind a progress dialog, then shows the tips text.
 */
public class ClearCode extends Activity {

	private TextView txt;
	private TextView titxt;
	private String title;
	private DTC dtc = new DTC();

	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// title is only read on a special-function jump, the only case that goes back to SpecFuncActivity.
		if(staticVal.specjump == true)
		{
			title = getIntent().getStringExtra("ACTNAME");
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.clr_main);
		showDiag("清除故障码","正在清除故障码,请稍后...",true);
		txt = findViewById(R.id.clrtxt);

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
					// Uses jumpAddr for a special-function jump, modeAdr otherwise.
					if(staticVal.specjump) {
						dtc.clsDtc(staticVal.jumpAddr);
					}
					else
					{
						dtc.clsDtc(staticVal.modeAdr);
					}
				}catch (Exception e)
				{
					e.printStackTrace();
					handler.obtainMessage(1, "清除故障码失败").sendToTarget();
					return;
				}
				// The message is sent even if getTips threw, so the dialog is always dismissed. obj
				// then stays null. A clear that threw sends the failure text instead.
				Message msg = new Message();
				msg.what = 1;
				try {
					msg.obj = dtc.getTips();
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}


	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showDiag("清除故障码","正在清除故障码,请稍后...",false);
				String tips = (String) msg.obj;

					txt.setText(tips);

			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {//选中了返回键
			if(staticVal.specjump) {
			staticVal.isSpecback = true;
			staticVal.cmd = "Next";
			Intent intent = new Intent(ClearCode.this, SpecFuncActivity.class);
			intent.putExtra("ACTNAME",title);
			startActivity(intent);
			} else if(Util.selectStr.contains(">")) {
				// DiagMenu stays open under this screen: drop the row it added to the breadcrumb.
				Util.selectStr = Util.selectStr.substring(0, Util.selectStr.lastIndexOf(">"));
			}
			finish();
		}

		return false;
	}

	private void showDiag(final String title,final String msg,final boolean opt)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Exceptions from showing or dismissing the dialog are caught and printed rather
				// than ending the activity.
				try {
					if (opt) {
						progressDialog = ProgressDialog.show(ClearCode.this, title, msg);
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

/*
 * Sends a mail built from the form fields when the send button is clicked. Authentication is
 * turned on only when a user name is given. The attachments are collect.txt from
 * staticVal.collectPath, if it exists, and every .png file in the screenshot folder. The mail is
 * sent on a new thread, and the success or failure toast is posted back to the UI thread.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Mails the recorded collect.txt and the screenshots of ZyDiagSys/Screen.
 */
public class SendEmailActivity extends Activity {

	private EditText host, port, user, password, from, to;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.send_email);
		host = findViewById(R.id.mail_host);
		port = findViewById(R.id.mail_port);
		user = findViewById(R.id.mail_user);
		password = findViewById(R.id.mail_password);
		from = findViewById(R.id.mail_from);
		to = findViewById(R.id.mail_to);
		findViewById(R.id.mail_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		final MailSenderInfo info = new MailSenderInfo();
		info.setMailServerHost(host.getText().toString().trim());
		info.setMailServerPort(port.getText().toString().trim());
		// An empty or blank user name means the server is contacted without a login.
		info.setValidate(user.getText().toString().trim().length() > 0);
		info.setUserName(user.getText().toString().trim());
		// Not trimmed, so leading or trailing spaces stay part of the password.
		info.setPassword(password.getText().toString());
		info.setFromAddress(from.getText().toString().trim());
		info.setToAddress(to.getText().toString().trim());
		info.setSubject("诊断记录");
		info.setContent("诊断记录及截图见附件");

		List<File> files = new ArrayList<File>();
		File collect = new File(staticVal.collectPath + "/collect.txt");
		if (collect.exists()) {
			files.add(collect);
		}
		// listFiles returns null when the folder is missing or is not a directory; the check below
		// then attaches no screenshots.
		File[] shots = new File("/sdcard/ZyDiagSys/Screen").listFiles();
		if (shots != null) {
			for (File f : shots) {
				// Lower-casing the name makes the test case-insensitive, so .PNG files are
				// attached as well.
				if (f.getName().toLowerCase().endsWith(".png")) {
					files.add(f);
				}
			}
		}
		info.setAttachFiles(files.toArray(new File[0]));

		// Network access is not allowed on Android's main thread, so the mail is sent from a
		// worker thread.
		new Thread() {
			@Override
			public void run() {
				final boolean ok = new SimpleMailSender().sendTextMail(info);
				// A Toast must be shown from the UI thread, so the result is handed back through
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SendEmailActivity.this, ok ? "发送成功" : "发送失败", Toast.LENGTH_LONG).show();
					}
				});
			}
		}.start();
	}
}

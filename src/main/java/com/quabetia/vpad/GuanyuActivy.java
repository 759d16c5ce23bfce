/*
 * Screen that shows the app's version name and, when a text file exists on external storage, that
 * file's trimmed contents. Its click handler switches on the view id: three ids each write a fixed
 * set of values to the same four selection files and then close the screen, and one id only shows
 * a tip dialog.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import java.io.File;

public class GuanyuActivy extends Activity implements OnClickListener{

	TextView xuliehao;
	TextView banben;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guanyu);
		
		xuliehao=findViewById(R.id.xuliehao);
		
		banben=findViewById(R.id.banben);
		// The version text comes from CurrentVersion.getVerName for this context.
		banben.setText(CurrentVersion.getVerName(this));
		
		// Reading only after the existence check leaves the field with its layout text when the
		// file is absent; trim drops any trailing newline.
		if (FileUtil.isFileExist("/sdcard/ZyDiagSys/seria.txt")) {
		String str = FileUtil.readFile(new File("/sdcard/ZyDiagSys/seria.txt"));
		xuliehao.setText(str.trim());
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// In the three closing cases all four files are written before finish(), so anything that
		// reads them after this screen closes sees the new set.
		switch(v.getId()){
			case R.id.danwei:
				FileUtil.write("/sdcard/ZyDiagSys/selcar.txt", "BeiQiFuiTan1");
				FileUtil.write("/sdcard/ZyDiagSys/selscr.txt", "FuTianLeiWoSCR1");
				FileUtil.write("/sdcard/ZyDiagSys/selabs.txt", "FBSABS");
				FileUtil.write("/sdcard/ZyDiagSys/seldpf.txt", "BoShiDPFC03");
				this.finish();
				break;
			case R.id.lanya:
				FileUtil.write("/sdcard/ZyDiagSys/selcar.txt", "YiQiJieFang01");
				FileUtil.write("/sdcard/ZyDiagSys/selscr.txt", "YiQiJieFangCR1");
				FileUtil.write("/sdcard/ZyDiagSys/selabs.txt", "FBSABS");
				// This writes the four-letter text "null" into the file, not a null reference.
				FileUtil.write("/sdcard/ZyDiagSys/seldpf.txt", "null");
				this.finish();
				break;
			case R.id.guanyu:
				FileUtil.write("/sdcard/ZyDiagSys/selcar.txt", "DongFengZhongKa1");
				FileUtil.write("/sdcard/ZyDiagSys/selscr.txt", "DongFengABS01");
				FileUtil.write("/sdcard/ZyDiagSys/selabs.txt", "FBSABS");
				FileUtil.write("/sdcard/ZyDiagSys/seldpf.txt", "DongFengDPF1");
				this.finish();
				break;
			case R.id.gengxin:
				// No version check is made here; the message is fixed.
				showTips("当前版本已是最新");
				break;
		}
	}
	
	/**
	 * Builds a dialog with a single positive button whose only action is to dismiss it.
	 */
	private void showTips(String mesTips) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	
		dialog.setTitle(getString(R.string.tishi));
		dialog.setMessage(mesTips);
		dialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.create().show();
	}
}

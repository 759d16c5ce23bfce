/*
 * Lets the user pick one of five vehicle makes. Each button overwrites four text files under
 * ZyDiagSys on the sdcard, holding the selected vehicle and its SCR, ABS and DPF entries, and then
 * closes the screen. Every choice writes the same ABS value, and three of them write the literal
 * text "null" as the DPF entry. The files are the only output; no result is returned to the
 * caller.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class SelCarActivy extends Activity implements View.OnClickListener {
	private Button jiefang;
	private Button dongfeng;
	private Button futian;
	private Button zhongqi;
	private Button shanqi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selcaract);
		jiefang = findViewById(R.id.jiefang);
		dongfeng = findViewById(R.id.dongfeng);
		futian = findViewById(R.id.futian);
		zhongqi = findViewById(R.id.zhongqi);
		shanqi = findViewById(R.id.shanqi);
		shanqi.setOnClickListener(this);
		zhongqi.setOnClickListener(this);
		jiefang.setOnClickListener(this);
		futian.setOnClickListener(this);
		dongfeng.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		// Each case performs all four writes before finish; selcar.txt gets a "code=label" pair
		// with the Chinese display name after the '='.
		switch (v.getId()){
			case R.id.dongfeng:
				FileUtil.write("/sdcard/ZyDiagSys/selcar.txt", "DongFengZhongKa1=东风");
				FileUtil.write("/sdcard/ZyDiagSys/selscr.txt", "DongFengABS01");
				FileUtil.write("/sdcard/ZyDiagSys/selabs.txt", "FBSABS");
				FileUtil.write("/sdcard/ZyDiagSys/seldpf.txt", "DongFengDPF1");
				finish();
				break;
			case R.id.futian:
				FileUtil.write("/sdcard/ZyDiagSys/selcar.txt", "BeiQiFuiTan1=福田");
				FileUtil.write("/sdcard/ZyDiagSys/selscr.txt", "FuTianLeiWoSCR1");
				FileUtil.write("/sdcard/ZyDiagSys/selabs.txt", "FBSABS");
				FileUtil.write("/sdcard/ZyDiagSys/seldpf.txt", "BoShiDPFC03");
				finish();
				break;
			case R.id.jiefang:
				FileUtil.write("/sdcard/ZyDiagSys/selcar.txt", "YiQiJieFang01=解放");
				FileUtil.write("/sdcard/ZyDiagSys/selscr.txt", "YiQiJieFangCR1");
				FileUtil.write("/sdcard/ZyDiagSys/selabs.txt", "FBSABS");
				// "null" is written as literal text, not as a Java null.
				FileUtil.write("/sdcard/ZyDiagSys/seldpf.txt", "null");
				finish();
				break;
			case R.id.shanqi:
				FileUtil.write("/sdcard/ZyDiagSys/selcar.txt", "ShanQiZhongKa1=陕汽");
				FileUtil.write("/sdcard/ZyDiagSys/selscr.txt", "ShanQiSCR");
				FileUtil.write("/sdcard/ZyDiagSys/selabs.txt", "FBSABS");
				FileUtil.write("/sdcard/ZyDiagSys/seldpf.txt", "null");
				finish();
				break;
			case R.id.zhongqi:
				FileUtil.write("/sdcard/ZyDiagSys/selcar.txt", "ZhongGuoZhongQi1=重汽");
				FileUtil.write("/sdcard/ZyDiagSys/selscr.txt", "ZhongQiCR01");
				FileUtil.write("/sdcard/ZyDiagSys/selabs.txt", "FBSABS");
				FileUtil.write("/sdcard/ZyDiagSys/seldpf.txt", "null");
				finish();
				break;
			default:
				break;
		}
	}
}

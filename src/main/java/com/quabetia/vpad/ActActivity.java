/*
 * Lists the items that Act loads for the current address and opens SpecFuncActivity with the
 * chosen item's address. An ERROR header puts its message on the error layout instead. Back either
 * leaves a jump through SpecFuncActivity or trims the breadcrumb in Util.selectStr and returns.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActActivity extends Activity {

	private ListView mListView = null;
	private MyMenuAdapter mAdapter;
	private View CustomView;
	private List<MyMenu> menudis;
	private Context mContext;
	private TextView tv, txt;
	private TextView titxt;
	private String itemMode, tips;
	private int idCount = 1;
	private ProgressDialog progressDialog;
	private Step actStep = new Step();
	private static final String TAG = "Mydis";
	private Act act = new Act();
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = this.getIntent().getStringExtra("ACTNAME");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.menu_grid);
		Log.e("ACTBACK", "AFAFAD");
		// Both flags are cleared on entry; an item click sets them again before the next screen
		// starts.
		staticVal.act2step = false;
		staticVal.actr2step = false;
		if (staticVal.specjump == true)
		{
			Log.e("jumpaddr", Long.valueOf(staticVal.step2actAddr).toString());
			tips = act.init(staticVal.step2actAddr);
		} else
		{
			tips = act.init(staticVal.modeAdr);
		}
		if (tips.contains("ERROR")) {
			// The message is everything after the first colon, e.g. ERROR:no data shows no data.
			String s = tips.substring(tips.indexOf(':') + 1, tips.length());
			setContentView(R.layout.dtc_main1);
			
			txt = (TextView) findViewById(R.id.dtctxt);
			titxt = (TextView) findViewById(R.id.txt);
			titxt.setText(Util.selectStr);
			Util.setTextMarquee(titxt);
			txt.setText(s);
		} else {
			tv = (TextView) findViewById(R.id.menu_title);
			titxt = (TextView) findViewById(R.id.txt);
			titxt.setText(Util.selectStr);
			Util.setTextMarquee(titxt);
			initView();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (staticVal.specjump == true)
			{
				Log.e("ACTI", "DDDDDD");
				staticVal.cmd = "Exit";
				staticVal.isSpecback = true;
				// In a jump, back sends cmd Exit and calls Step.jniExitStep before returning to
				// SpecFuncActivity without an ACTNAME extra.
				Step.jniExitStep();
				Intent intent = new Intent(ActActivity.this, SpecFuncActivity.class);
				startActivity(intent);
				finish();
			}
			else
			{
				// Drops the last breadcrumb segment, e.g. A>B>C becomes A>B; text without ">" is
				// kept.
				if (Util.selectStr.contains(">")) {
					Util.selectStr = Util.selectStr.substring(0,
							Util.selectStr.lastIndexOf(">"));
				}
				// With menu2func set, this screen only finishes and does not start DiagSys.
				if (!staticVal.menu2func) {
				staticVal.isback = true;
				Intent intent = new Intent(ActActivity.this, DiagSys.class);
				startActivity(intent);
				}
				finish();
			}
			break;
		}
		return false;
	}

	private void initView() {
		menudis = getData();
		mListView = (ListView) findViewById(R.id.my_listView);
		mAdapter = new MyMenuAdapter(this, menudis);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (staticVal.specjump == true)
				{
					staticVal.actr2step = true;
					Step.jniSetDollarNum(0);
				}
				staticVal.act2step = true;
				// Rows are built in the same order as Act's items, so position selects the
				// matching native address.
				staticVal.actAddr = act.getItemAddr(position);
				Log.v(TAG, String.valueOf(position));
				TextView textView = (TextView) view.findViewById(R.id.txId);
				String str = textView.getText().toString();
				// The clicked name is added as a new breadcrumb segment, which back trims off
				// again.
				Util.selectStr = Util.selectStr + ">";
				Util.selectStr = Util.selectStr + str;
				Log.e("dddddstr", str);
				Intent intent = new Intent(ActActivity.this, SpecFuncActivity.class);
				intent.putExtra("ACTNAME", str);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 更新显示菜单数据
	 */
	private List<MyMenu> getData() {
		List<MyMenu> datas = new ArrayList<MyMenu>();

		List<String> names = Arrays.asList(act.getItemListName());
		int num = act.getItemNum();

		/** 设置标题 */
		// title comes from the ACTNAME extra and is null when the starting intent has none.
		tv.setText(title);

		// Only the first num names are used; the name array has one more slot that Act leaves
		// empty.
		for (int i = 0; i < num; i++) {
			MyMenu mymenu = new MyMenu(names.get(i));
			datas.add(mymenu);

		}
		return datas;
	}
}

/*
 * Lets the user choose which stream items to view. A background thread loads the item names
 * through StrKang.init, the handler then fills a checkbox list, and the show button passes the
 * ticked positions to StrKangSelect under the "SELECT" extra. The native address comes from
 * staticVal.jumpAddr when staticVal.specjump is set and from staticVal.modeAdr otherwise. A
 * progress dialog covers the load until the handler runs, and the back key returns to
 * SpecFuncActivity or DiagSys depending on the same flag.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StrKangActivity extends Activity {

	private String title;
	Context mContext;
	private ProgressDialog progressDialog;
	ListView lv;
	Button select;
	Button deselect;
	Button show;
	private boolean isback = false;
	private StrKang stream = new StrKang();
	private List<Item> items;
	MyListAdapter adapter;
	List<Integer> selected = new ArrayList<Integer>();
	private TextView titxt;
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views. Message 1 is the only one handled, and it arrives once the loader thread ends,
	 * whether or not loading threw.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showMesg(getString(R.string.datastream),
						getString(R.string.readstream), false);
				try {
					// If init failed, getMainContent is still null. The length check then throws,
					// and the catch leaves the list empty with the dialog already dismissed.
					if (stream.getMainContent().length == 0) {
						showError();
					} else {
						List<String> names = Arrays.asList(stream
								.getMainContent());
						for (int i = 0; i < names.size(); i++) {
							Item item = new Item();
							item.name = names.get(i);
							item.checked = false;
							items.add(item);
						}
						adapter = new MyListAdapter(items);
						lv.setAdapter(adapter);
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								items.get(position).checked = !items.get(
										position).checked;
								adapter.notifyDataSetChanged();
							}
						});
						select.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int len = items.size();
								for (int i = 0; i < len; i++) {
									items.get(i).checked = true;
								}
								adapter.notifyDataSetChanged();
							}
						});
						deselect.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int len = items.size();
								for (int i = 0; i < len; i++) {
									items.get(i).checked = false;
								}
								adapter.notifyDataSetChanged();
							}
						});
						show.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Ticked positions are collected in ascending order and equal
								// indexes into the name array: ticking rows 0 and 2 of five sends
								// {0, 2}. With nothing ticked, only a toast is shown.
								selected.clear();
								int len = items.size();
								for (int i = 0; i < len; i++) {

									if (items.get(i).checked) {
										selected.add(i);
									}
								}

								int slen = selected.size();
								if (slen == 0) {
									Toast.makeText(mContext,
											getString(R.string.noselect),
											Toast.LENGTH_SHORT).show();
								} else {
									int[] selectArray = new int[slen];
									for (int i = 0; i < slen; i++) {
										selectArray[i] = selected.get(i);
									}

									Intent i = new Intent(StrKangActivity.this,
											StrKangSelect.class);
									i.putExtra("SELECT", selectArray);
									startActivity(i);
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// isback is read only on the specjump path. When it is set, the jump flag and address are
		// copied into staticVal, with the address defaulting to -1 if absent.
		if (staticVal.specjump) {
			title = getIntent().getStringExtra("ACTNAME");
			isback = getIntent().getBooleanExtra("ISBACK", false);
		}

		if (isback) {
			staticVal.jumpunselect = getIntent().getBooleanExtra(
					"JUMPUNSELECT", false);
			staticVal.jumpAddr = getIntent().getLongExtra("ADDR", -1);
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.stream_main);
		Log.e("streammmmm", "dddddddd");
		this.mContext = this;
		select = (Button) findViewById(R.id.select);
		deselect = (Button) findViewById(R.id.deselect);
		show = (Button) findViewById(R.id.show);
		lv = (ListView) findViewById(R.id.lv);

		titxt = (TextView) findViewById(R.id.txt);
		titxt.setText(Util.selectStr);

		items = new ArrayList<Item>();

		showMesg(getString(R.string.datastream),
				getString(R.string.readstream), true);
		init();
		Log.e("DDDDDDDD", "AAAAAAAAA");
	}

	/**
	 * Posts to the UI thread so the loader thread can call it too. Dismissing relies on the dialog
	 * created by an earlier call with show true.
	 */
	private void showMesg(final String title, final String mesg,
			final boolean show) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (show) {
						progressDialog = ProgressDialog.show(
								StrKangActivity.this, title, mesg);
					} else {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Keeps the native load off the UI thread. The message is sent even after an exception, so the
	 * handler still runs and dismisses the dialog.
	 */
	private void init() {
		new Thread() {

			@Override
			public void run() {
				try {
					if (staticVal.specjump) {
						stream.init(staticVal.jumpAddr);
					} else {
						stream.init(staticVal.modeAdr);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The non-special path drops the last ">" segment of the breadcrumb before going back, so
		// "A>B>C" becomes "A>B", while a breadcrumb without ">" stays unchanged. Both paths finish
		// this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (staticVal.specjump) {
				staticVal.isSpecback = true;
				staticVal.cmd = "Next";
				Intent intent = new Intent(this, SpecFuncActivity.class);
				intent.putExtra("ACTNAME", title);
				startActivity(intent);
				finish();
			} else {
				if (Util.selectStr.contains(">"))
					Util.selectStr = Util.selectStr.substring(0,
							Util.selectStr.lastIndexOf(">"));
				staticVal.isback = true;
				startActivity(new Intent(this, DiagSys.class));
				finish();
			}
		}
		return false;
	}

	public void showError() {
		setContentView(R.layout.dtc_main1);
		TextView txt1 = (TextView) findViewById(R.id.txtitle);
		TextView txt = (TextView) findViewById(R.id.dtctxt);
		txt1.setText(getString(R.string.streamtitle));
		txt.setText(getString(R.string.nostream));
	}

	/**
	 * Row model: the name shown and whether it is ticked. Positions match the order of the name
	 * array from StrKang.
	 */
	class Item {
		private String name;
		private Boolean checked;
	}

	// 自定义控件集合
	static class ViewHolder {
		public CheckBox cbCheck;
		public TextView tvName;
	}

	/**
	 * Holds the same list object as the activity, so changes made by the buttons and click
	 * listeners show up after notifyDataSetChanged.
	 */
	class MyListAdapter extends BaseAdapter {
		public List<Item> items;
		LayoutInflater inflater;

		// 适配器的构造函数，把ArrayList传进来
		public MyListAdapter(List<Item> al) {
			items = al;
			// 创建视图容器并设置上下文
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			if (items != null) {
				return items.size();// ListView的条目数
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 生成每个条目的视图
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			Item item = items.get(position);
			if (convertView == null) {
				Log.e("UpdDownloadActivity", "position1 = " + position);
				convertView = inflater
						.inflate(R.layout.stream_list_item, null);

				// 创建一个ViewHolder
				holder = new ViewHolder();
				// 初始化控件
				holder.cbCheck = (CheckBox) convertView
						.findViewById(R.id.cbCheck);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvName.setText(item.name);
				// 将ViewHolder存储在View中（即将控件的引用添加到View中）
				convertView.setTag(holder);
			} else {
				// 已经创建过了，就从View中直接取出ViewHolder
				Log.e("UpdDownloadActivity", "position2 = " + position);
				// A reused row takes both the checked state and the name from the item at its new
				// position.
				holder = (ViewHolder) convertView.getTag();
				holder.cbCheck.setChecked(item.checked);
				holder.tvName.setText(item.name);
			}
			// Even positions, starting at row 0, get the even background and odd positions get the
			// odd one.
			switch (position % 2) {
			case 0:
				convertView
						.setBackgroundResource(R.color.datastream_setting_listview_even_item_background);
				break;
			case 1:
				convertView
						.setBackgroundResource(R.color.datastream_setting_listview_odd_item_background);
				break;
			default:
				break;
			}
			// Rebound on every getView so a recycled checkbox writes to the item at its current
			// position, keeping the model in step with taps made directly on the box.
			holder.cbCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CheckBox rb = (CheckBox) view;
					items.get(position).checked = rb.isChecked();
				}

			});

			return convertView;
		}

	}
}

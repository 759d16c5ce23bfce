/*
 * Lists the files in the report folder on external storage as a grid. Tapping a file opens it in
 * an outside viewer, and a long press switches to a multi-select mode for sharing or deleting. The
 * activity owns items, with one VedioInfo per file, and selectItems, a parallel list of flags
 * indexed by grid position. ReprotAdapter reads selectItems back through getSelectItems whenever
 * it draws a checkbox. A long press fills selectItems with one false per item, so every later
 * toggle, count, share and delete relies on both lists having the same length. Leaving
 * multi-select, by the cancel button or the back key, empties selectItems and hides the header and
 * button bar again.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class ReportDisp extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Report folder path, ending in a separator; each direct child of this folder becomes one grid
	 * item.
	 */
	private String cur_path = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "ZyDiagSys"
			+ File.separator + "Report" + File.separator;
	private ArrayList<VedioInfo> items;
	/**
	 * One flag per grid position while in multi-select; empty otherwise, which the adapter treats
	 * as "no checkbox state".
	 */
	private ArrayList<Boolean> selectItems;
	private ReprotAdapter adapter;
	private GridView gridView;
	/**
	 * True from a long press until cancel or back; decides whether a tap toggles a checkbox or
	 * opens the file.
	 */
	private boolean multiSelect;
	private long mExitTime;

	private Button btnCancel, btnDel, btnQQ, btnWechat, btnSelectAll, btnClear;
	private TextView numText;
	private RelativeLayout headerLayout;
	private LinearLayout titleLayout, btnline;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.reportdis);
		title = findViewById(R.id.tv_login_title);
		title.setText("诊断报告");
		initView();
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		numText = findViewById(R.id.number);
		btnCancel = findViewById(R.id.btn_cancel);
		btnDel = findViewById(R.id.btn_del);
		btnQQ = findViewById(R.id.btn_qq);
		btnWechat = findViewById(R.id.btn_wechat);
		btnSelectAll = findViewById(R.id.btn_select_all);
		btnClear = findViewById(R.id.btn_clear);

		btnCancel.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		btnQQ.setOnClickListener(this);
		btnWechat.setOnClickListener(this);
		btnSelectAll.setOnClickListener(this);
		btnClear.setOnClickListener(this);

		headerLayout = findViewById(R.id.header);
		titleLayout = findViewById(R.id.titler);
		btnline = findViewById(R.id.btn_line);

		gridView = findViewById(R.id.grid_view);
		items = new ArrayList<VedioInfo>();
		selectItems = new ArrayList<Boolean>();

		File path = new File(cur_path);
		if (!path.exists()) {
			FileUtil.creatSDDir(cur_path);
			Log.d("dddd", "create");
		}
		File[] files = path.listFiles();
		// listFiles returns null when the directory could not be read or created
		if (files == null) {
			files = new File[0];
		}
		for (int i = 0; i < files.length; i++) {
			Log.v("dddd", "dataplay");
			Log.v("dddd", "bitmap");
			VedioInfo vinfo = new VedioInfo();
			vinfo.setPath(files[i].getPath());
			Log.e("aaaaa", "kdfldka");
			items.add(vinfo);
		}
		// The adapter holds this same list object, so entries removed from items later show up
		// after notifyDataSetChanged.
		adapter = new ReprotAdapter(this, items);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);

	}

	/**
	 * 返回各项的选中状态
	 */
	public ArrayList<Boolean> getSelectItems() {
		return selectItems;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_qq:
			// 0 and 1 select the two share methods of AndroidShare in shareSelections.
			shareSelections(0);
			break;
		case R.id.btn_wechat:
			shareSelections(1);
			break;
		case R.id.btn_cancel:
			// Emptying the flags makes the adapter stop applying checked states; the count label
			// is reset, and the checkboxes and title bar are restored.
			selectItems.clear();
			numText.setText("已选择" + 1 + "项");
			adapter.setMultiSelect(false);
			setMultiSelect(false);
			break;
		case R.id.btn_del:
			delSelections();
			break;
		case R.id.btn_select_all:
			setSelectAll(true);
			break;
		case R.id.btn_clear:
			setSelectAll(false);
			break;
		}
	}

	/**
	 * item的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (multiSelect) {// 多选状态
			CheckBox check = view.findViewById(R.id.check_box);
			if (check.isChecked()) {
				check.setChecked(false);
				selectItems.set(position, false);
			} else {
				check.setChecked(true);
				selectItems.set(position, true);
			}
			adapter.notifyDataSetChanged();
			setSelectNum();
		} else {// 单选
			openReport(items.get(position).getPath());
			Log.e("path", items.get(position).getPath());
		}
	}

	/**
	 * 长按item的事件
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the first long press enters multi-select; returning true consumes the event, so no
		// item click follows it.
		if (!multiSelect) {
			// Rebuilt with one false per item so its size matches items before the pressed
			// position is marked.
			selectItems = new ArrayList<Boolean>();
			for (int i = 0; i < items.size(); i++) {
				selectItems.add(false);
			}
			CheckBox check = view.findViewById(R.id.check_box);

			check.setChecked(true);
			setMultiSelect(true);
			adapter.setMultiSelect(true);
			selectItems.set(position, true);
			setSelectNum();
		}
		return true;
	}

	/**
	 * 切换多选状态并刷新ui
	 */
	private void setMultiSelect(boolean on) {
		multiSelect = on;
		if (on) {
			titleLayout.setVisibility(View.GONE);
			headerLayout.setVisibility(View.VISIBLE);
			btnline.setVisibility(View.VISIBLE);
		} else {
			headerLayout.setVisibility(View.GONE);
			btnline.setVisibility(View.GONE);
			titleLayout.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * 选中的个数
	 */
	private void setSelectNum() {
		// Counts set flags, e.g. [true, false, true] gives "已选择2项".
		int sum = 0;
		for (Boolean item : selectItems) {
			if (item) {
				sum++;
			}
		}
		numText.setText("已选择" + sum + "项");
	}

	/**
	 * 设置全选或全不选
	 */
	private void setSelectAll(boolean isAllSelect) {
		// With an empty list nothing changes except the button swap below.
		for (int i = 0; i < selectItems.size(); i++) {
			selectItems.set(i, isAllSelect);
			adapter.notifyDataSetChanged();
			setSelectNum();
		}
		// Only the opposite action stays visible: after select-all the clear button shows, and the
		// reverse.
		btnSelectAll.setVisibility(isAllSelect ? View.GONE : View.VISIBLE);
		btnClear.setVisibility(isAllSelect ? View.VISIBLE : View.GONE);
	}

	/**
	 * 分享
	 */
	private void shareSelections(int shareWay) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (int i = 0; i < items.size(); i++) {
			if (selectItems.get(i)) {
				uris.add(Uri.fromFile(new File(items.get(i).getPath())));
			}
		}
		Log.e("urisize=", String.valueOf(uris.size()));
		if (uris.size() == 0) {
			Toast.makeText(getBaseContext(), "没有选中任何项目", Toast.LENGTH_SHORT)
					.show();
		} else {
			AndroidShare as = new AndroidShare(ReportDisp.this);
			if (shareWay == 0) {// qq
				as.shareQQFriend("SHARE", "myshare", uris);
			} else if (shareWay == 1) {// wechat
				as.shareWeChatFriend("SHARE", "myshare", uris);
			}
		}
	}

	/**
	 * 删除
	 */
	private void delSelections() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// With no flag set, only an information dialog is shown and nothing is deleted.
		if (!selectItems.contains(true)) {
			builder.setTitle("提示").setMessage("当前未选中项目")
					.setPositiveButton("确认", null).create().show();
		} else {
			builder.setTitle("提示");
			builder.setMessage("确认删除所选项目？");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							for (int i = 0; i < items.size(); i++) {
								if (selectItems.get(i)) {
									FileUtil.deleteFile(items.get(i).getPath());
									// Deleted entries are nulled rather than removed so index i
									// keeps matching selectItems for the rest of the loop.
									items.set(i, null);
								}

							}
							// remove(null) drops one null per call, so the loop repeats until
							// every marker is gone.
							while (items.contains(null)) {
								items.remove(null);

							}
							// The flags are rebuilt all false at the new size so positions line up
							// with the shorter list.
							selectItems = new ArrayList<Boolean>();
							for (int i = 0; i < items.size(); i++) {
								selectItems.add(false);
							}
							setSelectNum();
							adapter.setData(items);
							adapter.notifyDataSetChanged();
							// With no files left, multi-select is closed because nothing can be
							// selected.
							if (items.size() == 0) {
								adapter.setMultiSelect(false);
								setMultiSelect(false);
							}
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}
	}

	/**
	 * 用excel阅读器打开报告
	 */
	private void openReport(String filename) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(filename)),
					"application/vnd.ms-excel");
			startActivity(intent);

		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getBaseContext(),
					"请先安装excel阅读器再打开", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 按返回键退出多选状态，否则finish
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in multi-select does the same as the cancel button and consumes the key; otherwise
		// it finishes the screen. Other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (multiSelect) {// 多选状态

				selectItems.clear();
				numText.setText("已选择" + 1 + "项");
				adapter.setMultiSelect(false);
				setMultiSelect(false);
				return true;

			} else {
				finish();
				return true;

			}
		}
		return super.onKeyDown(keyCode, event);
	}
}

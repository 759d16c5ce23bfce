/*
 * Full-screen page that lists every item of a Stream with its value and unit. The stream starts
 * from staticVal.jumpAddr when specjump is set and from modeAdr otherwise. onCreate selects all
 * item indices, starts paged collection and fills the rows with blank values. A polling thread
 * waits for one collection pass, cancels paging and rebuilds the rows with the collected values.
 * The back key returns either to SpecFuncActivity or to DiagSys, depending on the shared staticVal
 * flags.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/*
 * 显示版本信息
 */
public class EcuInfoActivity extends Activity {
	TextView txtTitle;
	private TextView titxt;
	ListView streamListView;
	private ProgressDialog progressDialog;
	private String title;
	List<MyStr> list = new ArrayList<MyStr>();
	private EcuInfoAdapter myAdapter;
	String[] pickVal,pickUnit;
	String[] streamContent;
	Stream stream = new Stream();
	/**
	 * Item count fixed in onCreate; refreshList rebuilds exactly this many rows.
	 */
	int num;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		     if(staticVal.specjump)
			 {
				 // title is read only in the specjump case; onKeyDown passes it back to
				 // SpecFuncActivity.
				 this.title =  this.getIntent().getStringExtra("ACTNAME");
			 }

			 
			// The window feature has to be requested before setContentView, or Android throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.ecu_main);
			
			txtTitle = (TextView)this.findViewById(R.id.txtitle);
			if(staticVal.specjump)
			{
				txtTitle.setText(title);
			}
		    titxt = (TextView)this.findViewById(R.id.txt);
			titxt.setText(Util.selectStr);
		    try
		    {
		    	if(staticVal.specjump)
				{
		    		stream.init(staticVal.jumpAddr);
				}
				else
				{
					stream.init(staticVal.modeAdr);
				}
		    	streamContent = stream.getContent();//获取content项名称
		    	num = streamContent.length;
				// Every index is selected, e.g. num = 3 gives select = {0, 1, 2}.
				int[] select = new int[num];//定义int 类型数组， 用来存content序号
				for(int i = 0;i < num;i ++)
					select[i] = i;//遍历所有内容
				stream.pickList(select);//选择指定内容
				stream.startPageInf(0,num);//启动采集，后台不停的刷新数据
				stream.flashValAndUnit();//刷新数据
				pickVal = stream.getPickVal();//由于没有状态故数据通道放在dtcCode
				pickUnit = stream.getPickUnit();
				for(int i = 0;i < num;i ++)
					list.add(new MyStr(streamContent[i]," ",pickUnit[i]," "));
				streamListView = (ListView) this.findViewById(R.id.list);
				myAdapter = new EcuInfoAdapter(this,list);// 新建MyADapter
				streamListView.setAdapter(myAdapter);// 绑定MyAdapter
		    }
		    catch(Exception e)
		    {
		    	// If any step above throws, myAdapter stays null and the list is never bound,
		    	// which the polling thread checks.
		    	e.printStackTrace();
		    }
		    
		    // The dialog text depends on the mode; the closing call later passes other text, but
		    // only its false flag is used.
		    if(staticVal.specjump)
		    {
		    	this.showMesg("通信连接","正在加载数据...",true);
		    }
		    else
		    {
		    	this.showMesg("版本信息","正在读取版本信息...",true);
		    }
			
			// Polls isOnesLoop every 500 ms until one collection pass ends, then closes the page,
			// redraws the rows (none when the init above failed) and dismisses the progress dialog.
			new Thread() {
				public void run() {
					while (stream.isOnesLoop()) {
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					}
					 Log.e("mmmmm","rrrrr");
					stream.cancelPageInf();//关闭读取数据页
					if(myAdapter != null)
						refreshList();//刷新界面
					showMesg("版本信息","正在读取版本信息...",false);
				}
			}.start();
	}
	
	private void refreshList()
	{
		// Posted to the UI thread because it is called from the polling thread.
		this.runOnUiThread(new Runnable() {
			public void run() {
					// The adapter holds this same list instance, so it is rebuilt here on the UI
					// thread before notifyDataSetChanged. The loop below needs pickVal and
					// pickUnit to have at least num entries.
					list.clear();
					stream.flashValAndUnit();
					pickVal = stream.getPickVal();
					pickUnit = stream.getPickUnit();
				for(int i =0;i<num;i++)
					list.add(new MyStr(streamContent[i],pickVal[i],pickUnit[i]," "));
				myAdapter.notifyDataSetChanged();//adapter的刷新只能在主线程中执行
			}});
	}
	
	/**
	 * A true flag shows a new dialog and stores it in progressDialog; false dismisses the stored
	 * one. Any exception, such as a dismiss with no dialog shown, is caught and printed.
	 */
	private void showMesg(final String title, final String str,
			final boolean flag) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (flag == true) {
						progressDialog = ProgressDialog.show(
								EcuInfoActivity.this, title, str);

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
	 * In specjump mode, sets isSpecback and cmd "Next" and reopens SpecFuncActivity with the
	 * title. Otherwise it trims the last ">" segment of selectStr (e.g. "A>B>C" becomes "A>B") and
	 * returns to DiagSys unless menu2func is set. Both paths finish this activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(staticVal.specjump)
			{
				staticVal.isSpecback= true;
				staticVal.cmd = "Next";
				Intent intent = new Intent(this, SpecFuncActivity.class);
				intent.putExtra("ACTNAME", this.title);
		    	this.startActivity(intent);
				this.finish();
			}
			else
			{
				if(Util.selectStr.contains(">"))
					Util.selectStr = Util.selectStr.substring(0, Util.selectStr.lastIndexOf(">"));
				if(!staticVal.menu2func){
				staticVal.isback = true;
				this.startActivity(new Intent(this,DiagSys.class));
				}
				this.finish();

			}
			
		}
		return false;
	}
}

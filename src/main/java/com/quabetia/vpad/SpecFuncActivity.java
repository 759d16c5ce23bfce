/*
 * Runs a native step script on a worker thread and turns each step's face string into UI work. The
 * worker either handles a step itself or posts a message code to the main-thread handler, which
 * redraws fragments, shows buttons or the input box, or starts another screen and finishes this
 * one. The threads trade control through the shared cmd string and the volatile cmdReady flag. The
 * worker acts only while cmdReady is true, and button taps, list picks, file choices, the delay
 * timer and the progress poller write cmd and set it again. Static staticVal fields carry jump
 * addresses and flags across screens.
 */
package com.quabetia.vpad;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements onItemDo for the menu fragment and onShowFileDo for the file-list fragment, so both
 * can feed a pick back in as the next command.
 */
public class SpecFuncActivity extends FragmentActivity implements ShowActMenu1.ActImpl,ShowFileListFragment.ShowFile{

	/**
	 * Static so InputStr can read it without an instance; each onCreate reassigns it, so it points
	 * at the box of the most recently created instance.
	 */
	public static EditText edttxt;
	private HorizontalListView hListView;
	private Handler myHandler;
	private Handler mHandler;
	private String title ;
	/**
	 * Text the SHOWTIP case puts in the tips area; helper threads and the timer write it just
	 * before posting SHOWTIP.
	 */
	private String tip = "";
	private TextView titxt,acttile;
	private HorizontalListViewAdapter hListViewAdapter = null;
	/**
	 * Holds the script position and button data; onCreate initializes it unless it is resuming
	 * through isSpecback.
	 */
	private Step actStep = new Step();
	/**
	 * Once false, the worker loop ends after its current pass and is never restarted in this
	 * instance.
	 */
	private volatile boolean running = true;
	/**
	 * Volatile because the UI thread, helper threads and the timer write it while the worker
	 * busy-reads it.
	 */
	private volatile boolean cmdReady = true;
	/**
	 * Starts as "Continue" so the first worker pass fetches the face at the current script
	 * position.
	 */
	public String cmd = "Continue";
	/**
	 * Button captions bound to hListViewAdapter; showButton rebuilds it and the Next, Exit and
	 * FLASHTXT paths clear it.
	 */
	List<MyACT> list = new ArrayList<MyACT>();
	/**
	 * The worker sets this before posting FLASHTXT_WITH_BUTTON or WITH_BUTTON, and showButton uses
	 * it as its loop bound, so it must be set before those messages are handled.
	 */
	private int num ;
	/**
	 * Last rate copied by showBar; a value of 100 or more ends polling, and 999 stops the worker
	 * from being resumed afterwards.
	 */
	int progress =0;

	/**
	 * Message codes posted through sendMessage and switched on in handler; each value must stay
	 * distinct from the others.
	 */
	public static final int WITH_INPUT = 1;
	public static final int NO_BUTTON = 2;
	public static final int WITH_BUTTON = 3;
	public static final int FLASHTXT = 4;
	public static final int NO_INPUT = 5;
	public static final int NO_DISP = 6;
	public static final int EXIT = 7;
	public static final int SHOWTIP = 8;
	public static final int FLASHTXT_WITH_BUTTON = 9;
	public static final int READDTC = 10;
	public static final int CLRDTC = 11;
	public static final int STREAM = 12;
	public static final int READECU = 13;
	public static final int READECUSPEC = 27;
	public static final int ECUCFG = 14;
	public static final int DELAY = 15; 
	public static final int ACT = 16;
	public static final int SHOWMENU = 17;
	public static final int ECUFLASH = 18;
	public static final int SHOWPROGRESS = 19;
	public static final int STREAMSPEC = 26;
	public static final int STREAMKANG = 22;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passed on as ACTNAME to every screen this one launches.
		title = getIntent().getStringExtra("ACTNAME");
		// Must run before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.spec_main);
		acttile = (TextView) findViewById(R.id.txtitle);
		// Clears jump flags that the handler sets again before each handoff to another screen.
		staticVal.specjump = false;
		staticVal.step2act = false;
		// Coming back from a launched screen skips actStep.init, and the worker starts from the
		// saved staticVal.cmd instead of "Continue".
		if(staticVal.isSpecback){
			Log.e("ddddddd", "jjjjj");
			staticVal.isSpecback = false;
			cmd = staticVal.cmd;
		}else{
			// act2step picks the entry address actAddr; otherwise the script starts at modeAdr.
			if(staticVal.act2step){
				actStep.init(staticVal.actAddr);
			}else {
				actStep.init(staticVal.modeAdr);
			}
		}
		acttile.setText(title);
		titxt = (TextView) findViewById(R.id.txt);
		titxt.setText(Util.selectStr);
		// Hidden until a WITH_INPUT message shows it.
		edttxt = (EditText)findViewById(R.id.txtinput);
		edttxt.setVisibility(View.INVISIBLE);
		// The content area shows a fixed prompt until the first step replaces it.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.content, 
				ShowContentText.newInstance("请选择下列功能按钮", ""));
		ft.commit();
		// The worker starts once the views are looked up; its messages are handled on the main
		// thread only after onCreate returns.
		init();
	}

	@Override
	public void onShowFileDo(int cmd1) {
		if(cmd1 == 9999){
			cmd = "Exit";
			cmdReady = true;
		}else if(cmd1 != 0){
			cmd = "Next";
			cmdReady = true;
		}
	}


	@Override
	public void onItemDo(int pos) {
		Log.e("click", Integer.valueOf(pos).toString());
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.content, 
				ShowContentText.newInstance("", ""));
		ft.commit();
		// The list row index is turned into the next command; cmdReady then resumes the worker loop.
		cmd = Step.jniTouchListName(pos);
		cmdReady = true;
	}

	// Walks through the script steps on a worker thread until it exits or jumps to another screen.
	private void init(){
		// Busy-polls while cmdReady is false; nothing runs until a UI callback, timer or helper
		// thread sets cmdReady back to true.
		new Thread(){
			@Override
			public void run() {
				// Each pass runs only while cmdReady is true; otherwise the thread spins without
				// sleeping.
				while(running){
					if(cmdReady){
						Log.e("iiiii", "jjjjj");
						Log.e("kkkkk", cmd);
						// Next moves the position by exactly one, then switches to Continue so the
						// loop below fetches that step.
						if(cmd.equals("Next")){
							Log.e("iiiii", "nnnnnn");
							actStep.jniSetCurrentDollarPos(actStep.jniGetCurrentDollarPos()+1);
							cmd = "Continue";
						}
						// Each face fetch returns the step's command; "Continue" means the step
						// needs no UI, so the next one is fetched at once. The button count is
						// zeroed first so a count left from an earlier step cannot trip the button
						// check at the end.
						while(cmd.equals("Continue")){
							Log.e("iiiii", "cccc");
							actStep.jniSetButtonNum(0);

							// Example: with 5 steps, position 5 is past the last index 4, so the
							// script ends as Exit.
							if(actStep.jniGetCurrentDollarPos()>=actStep.jniGetDollarNum()){
								cmd = "Exit";
								break;
							}
							cmd = actStep.jniGetFaceInfo(actStep.jniGetDollarAddr(actStep.jniGetCurrentDollarPos()));

						}
						// The original face is kept because Lab and ProgressBar overwrite cmd with
						// Next before the final button check.
						String face = cmd;

						// EXIT ends the loop and zeroes the step count; the handler then picks the
						// screen to return to.
						if(cmd.equals("Exit")){
							Log.e("iiiii", "eeee");
							running = false;
							actStep.jniSetDollarNum(0);
							sendMessage(EXIT);
						}
						// Without buttons, the FLASHTXT handler draws the text and resumes the
						// loop itself. With buttons, the loop waits for a tap. The 500 ms sleep
						// lets the handler run first, and a tap during it leaves cmdReady true,
						// which the final check honours.
						if(cmd.equals("Flash")){
							cmdReady = false;
							Log.e("iiiii", "ffff");
							num = actStep.getButtonNum();

							if(num != 0){
								Log.e("iiiii", "mmmmm");
								cmdReady = false;
								sendMessage(FLASHTXT_WITH_BUTTON);
							}
							else sendMessage(FLASHTXT);
							try {
								sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// Every branch that clears running hands off to another screen; the
						// handler stores jumpAddr and finishes this activity.
						if(cmd.equals("ReadDTC")){
							running = false;
							sendMessage(READDTC);
						}
						if(cmd.equals("ClearDTC")){
							running = false;
							sendMessage(CLRDTC);
						}
						if(cmd.equals("Ecu")){
							running = false;
							sendMessage(READECU);
						}
						if(cmd.equals("EcuVer")){
							running = false;
							sendMessage(READECUSPEC);
						}
						if(cmd.equals("Str")){
							running = false;
							sendMessage(STREAM);
						}
						if(cmd.equals("Strm")){
							running = false;
							sendMessage(STREAMSPEC);
						}
						if(cmd.equals("StrKang")){
							running = false;
							sendMessage(STREAMKANG);
						}
						// Waits for the file list to call onShowFileDo, which resumes or exits.
						if(cmd.equals("EcuFlash")){
							cmdReady = false;
							sendMessage(ECUFLASH);
						}
						// cmdReady stays true and cmd is "Next", so the loop advances while showBar
						// polls progress on its own thread.
						if(cmd.equals("ProgressBar")){
							cmd = "Next";
							showBar();
						}
						if(cmd.equals("CFG")){
							running = false;
							sendMessage(ECUCFG);
						}
						if(cmd.equals("Act")){
							running = false;
							sendMessage(ACT);
						}
						// Shows the box and the step's buttons; only an InputSend or InputGoto tap
						// resumes the loop.
						if(cmd.equals("Input") || cmd.equals("InputBox")){
							cmdReady = false;
							sendMessage(WITH_INPUT);
						}
						// The menu fragment's pick comes back through onItemDo, which resumes the
						// loop.
						if(cmd.equals("List")){
							cmdReady = false;
							sendMessage(SHOWMENU);
						}
						// Pauses without posting anything; only the button check below or a later
						// callback can resume it.
						if(cmd.equals("EndAndNext")){
							Log.e("enddddd", "ppppp");
							cmdReady = false;
						}
						// A label only hides the input box; cmdReady stays true, so the next pass
						// moves on without waiting.
						if(cmd.equals("Lab")){
							sendMessage(NO_INPUT);
							cmd = "Next";
						}
						// The countdown timer in showDelay resumes the loop when it finishes.
						if(cmd.equals("Delay")){
							cmdReady = false;
							sendMessage(DELAY);
						}
						// Checked after every command. A step with buttons pauses the loop and
						// shows them, even if a branch above already sent a message, unless a
						// button pressed during the Flash pause has already resumed it.
						num = actStep.getButtonNum();
						if(num != 0 && !(face.equals("Flash") && cmdReady)){
							Log.e("iiiii", "mmmmm");
							cmdReady = false;
							sendMessage(WITH_BUTTON);
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Polls staticVal.rate every 2 s and posts each value to the progress fragment until it
	 * reaches 100 or more. It then clears the tip and, unless the rate is 999, writes Next and
	 * sets cmdReady, which advances the worker one more step from wherever it waits. Example: rate
	 * 100 gives Next, while rate 999 leaves the loop paused.
	 */
	public void showBar(){
		new Thread(){
			@Override
			public void run() {
				progress = 0;
				// Reset so that a rate left from an earlier bar cannot end the polling at once.
				staticVal.rate = 0;
				sendMessage(SHOWPROGRESS);
				// Because of the 2 s sleep, the end of the task is noticed up to 2 s late.
				while(progress<100){
					try {
						sleep(2000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.e("rate======", Integer.valueOf(staticVal.rate).toString());
					progress = staticVal.rate;
					sendMessage(SHOWPROGRESS);
				}
				try {
					sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.e("len======", Integer.valueOf(progress).toString());
				tip = " ";
				if(progress != 999){
					cmd = "Next";
					cmdReady = true;
				}
				sendMessage(SHOWTIP);
			}

		}.start();
	}
	
	/**
	 * Built on the main thread during construction, so handleMessage runs on the UI thread; every
	 * view and fragment change from the worker goes through here.
	 */
	@SuppressLint("HandlerLeak")	private final Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			switch(msg.what){
			case WITH_INPUT:
				Log.v("Action", "with_input");
				edttxt.setVisibility(View.VISIBLE);
				edttxt.setText("");
				Log.e("inputtt", Step.jniGetDollarArg());
				// A step argument containing tips= pre-fills the box with the short tip text.
				if(Step.jniGetDollarArg().contains("tips=")){
					Log.e("kfkdkfkd", Step.jniInputShortTips());
					edttxt.setText(Step.jniInputShortTips());
				}
				// An input length of 0 means no limit; the filters are replaced either way so an
				// earlier limit does not carry over.
				if(actStep.getInputLen() != 0){
					edttxt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(actStep.getInputLen())});
				}else edttxt.setFilters(new InputFilter[0]);
				showButton();
				break;
			case NO_INPUT:
				Log.v("Action", "with_input");
				edttxt.setVisibility(View.INVISIBLE);
				break;
			case NO_BUTTON:
				Log.v("streamselect", "bbb");

				hListView.setVisibility(View.INVISIBLE);
				break;
			case WITH_BUTTON:
				Log.v("Action", "with_button");
				Log.e("strstrbutt", Long.valueOf(actStep.getButtonStrAddr()).toString());
				// A zero button string address shows the buttons here; any other value hands the
				// step to ActStream through jumpAddr.
				if(actStep.getButtonStrAddr() == 0){

					showButton();
				}else{
					running = false;
					staticVal.specjump = true;
					staticVal.jumpAddr = actStep.getDollarAddr();
					Intent intent = new Intent(SpecFuncActivity.this,ActStream.class);
					intent.putExtra("ACTNAME", title);
					startActivity(intent);
					SpecFuncActivity.this.finish();
				}
				break;
			case FLASHTXT:
				Log.v("ACtion", "dddddddd");
				// Clears old buttons and resumes the worker with Next, so the text stays on screen
				// while later steps run.
				if(list != null && hListViewAdapter != null){
					list.clear();
					hListViewAdapter.notifyDataSetChanged();
				}
				cmd = "Next";
				cmdReady = true;
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.content, 
						ShowContentText.newInstance(Step.dispStr, ""));
				ft.commit();
				break;	
			// cmdReady stays false here, so the text waits until a button tap resumes the worker.
			case FLASHTXT_WITH_BUTTON:
				FragmentTransaction ft1 = getFragmentManager().beginTransaction();
				ft1.replace(R.id.content, 
						ShowContentText.newInstance(Step.dispStr, ""));
				ft1.commit();
				showButton();
				break;	
			case NO_DISP:
				Log.v("ACtion", "NONON");
				break;	
			case EXIT:
				Log.e("iiiii", "xxxxxxxx");
				// Drops the last ">" segment of the breadcrumb, e.g. "A>B>C" becomes "A>B"; text
				// with no ">" is left as it is.
				if(!staticVal.ecumenback){
					if(Util.selectStr.contains(">")){
						Util.selectStr = Util.selectStr.substring(0,Util.selectStr.lastIndexOf(">"));
					}
				}
				// Picks the return screen by flag priority: act2step first, then menu2step, then
				// sysFlag or menu2func (the screen beneath), else DiagSys.
				if(staticVal.act2step){
					// actr2step also marks the return as a jump back into the act screen.
					if(staticVal.actr2step){
						staticVal.specjump = true;
					}
					staticVal.step2act = true;
					Log.e("spec", "actback");
					Intent intent = new Intent(SpecFuncActivity.this,ActActivity.class);
					startActivity(intent);
					finish();
				}else if(staticVal.menu2step){
					staticVal.menu2step = false;
					staticVal.isback = true;
					Intent intent = new Intent(SpecFuncActivity.this,DiagMenu.class);
					startActivity(intent);
					finish();
				}else if(staticVal.sysFlag || staticVal.menu2func){
					staticVal.sysFlag = false;
					finish();
				}else{
					staticVal.isback = true;
					Log.e("iiiii", "kdkkdkkdkdk");
					Intent intent = new Intent(SpecFuncActivity.this,DiagSys.class);
					startActivity(intent);
					finish();
				}

				break;	
			case SHOWTIP:
				Log.e("fdadf", "dddddddd");
				FragmentTransaction ft2 = getFragmentManager().beginTransaction();
				ft2.replace(R.id.tips, 
						ShowTipsFragment.newInstance(tip, ""));
				ft2.commit();
				break;	
			case READDTC:
				staticVal.specjump = true;
				staticVal.jumpAddr = actStep.getDollarAddr();
				Intent intent;
				// A database path containing either HINO folder picks ReadDtcCodespec; all other
				// paths use ReadDtcCode.
				if(staticVal.dbPath.contains("/Diesels/zhuan/HINO") || staticVal.dbPath.contains("/Diesels/car/HINO")){
					intent = new Intent(SpecFuncActivity.this,ReadDtcCodespec.class);
				}else{
					intent = new Intent(SpecFuncActivity.this,ReadDtcCode.class);
				}
				intent.putExtra("ACTNAME", title);
				startActivity(intent);
				SpecFuncActivity.this.finish();
				break;	
			case CLRDTC:
				staticVal.specjump = true;
				staticVal.jumpAddr = actStep.getDollarAddr();
				Intent intent1 = new Intent(SpecFuncActivity.this,ClearCode.class);
				intent1.putExtra("ACTNAME", title);
				startActivity(intent1);
				SpecFuncActivity.this.finish();
				break;	
			case STREAMSPEC:
				staticVal.specjump = true;
				// The argument is tested in this order: ByCheckBmsGroup, DeviceAC, unselect, then
				// a default. An argument with both DeviceAC and unselect therefore goes to AcMain.
				if(actStep.getDollarArg() != null && actStep.getDollarArg().contains("ByCheckBmsGroup")){
					
					Log.v("ACTDDD", "DDDDD");
					staticVal.jumpunselect = true;
					staticVal.jumpAddr = actStep.getDollarAddr();
					Intent intent2 = new Intent(SpecFuncActivity.this,StreamTable.class);
					intent2.putExtra("ACTNAME", title);
					startActivity(intent2);
					SpecFuncActivity.this.finish();
				}else if(actStep.getDollarArg() != null && actStep.getDollarArg().contains("DeviceAC")){
					// Uninput in the argument turns withinput off for the AC screen; it is on
					// otherwise.
					if(actStep.getDollarArg().contains("Uninput")){
						staticVal.withinput = false;
					}else{
						staticVal.withinput = true;
					}
					Log.v("ACTDDD", "DDDDD");
					staticVal.jumpunselect = true;
					staticVal.inputflag = true;
					staticVal.jumpAddr = actStep.getDollarAddr();
					Intent intent2 = new Intent(SpecFuncActivity.this,AcMain.class);
					intent2.putExtra("ACTNAME", title);
					startActivity(intent2);
					SpecFuncActivity.this.finish();
				}
				else if(actStep.getDollarArg() != null && actStep.getDollarArg().contains("unselect")){
					Log.v("ACTDDD", "DDDDD");
					staticVal.jumpunselect = true;
					staticVal.jumpAddr = actStep.getDollarAddr();
					Intent intent2 = new Intent(SpecFuncActivity.this,StreamSelectSpec.class);
					intent2.putExtra("ACTNAME", title);
					startActivity(intent2);
					SpecFuncActivity.this.finish();
				}else{
					staticVal.jumpunselect = false;
					staticVal.jumpAddr = actStep.getDollarAddr();
					Intent intent2 = new Intent(SpecFuncActivity.this,StreamSpecActivity.class);
					intent2.putExtra("ACTNAME", title);
					startActivity(intent2);
					SpecFuncActivity.this.finish();
				}
				break;
			case STREAMKANG:
				staticVal.specjump = true;
				// unselect opens the selection screen first; any other argument goes straight to
				// StrKangActivity.
				if(actStep.getDollarArg() != null && actStep.getDollarArg().contains("unselect")){
					Log.v("ACTDDD", "DDDDD");
					staticVal.jumpunselect = true;
					staticVal.jumpAddr = actStep.getDollarAddr();
					Intent intent2 = new Intent(SpecFuncActivity.this,StrKangSelect.class);
					intent2.putExtra("ACTNAME", title);
					startActivity(intent2);
					SpecFuncActivity.this.finish();
				}else{
					staticVal.jumpunselect = false;
					staticVal.jumpAddr = actStep.getDollarAddr();
					Intent intent2 = new Intent(SpecFuncActivity.this,StrKangActivity.class);
					intent2.putExtra("ACTNAME", title);
					startActivity(intent2);
					SpecFuncActivity.this.finish();
				}
				break;
			case STREAM:
				staticVal.specjump = true;
				if(actStep.getDollarArg() != null && actStep.getDollarArg().contains("unselect")){
					Log.v("ACTDDD", "DDDDD");
					staticVal.jumpunselect = true;
					staticVal.jumpAddr = actStep.getDollarAddr();
					Intent intent2 = new Intent(SpecFuncActivity.this,StreamSelect.class);
					intent2.putExtra("ACTNAME", title);
					startActivity(intent2);
					SpecFuncActivity.this.finish();
				}else{
					staticVal.jumpunselect = false;
					staticVal.jumpAddr = actStep.getDollarAddr();
					Intent intent2 = new Intent(SpecFuncActivity.this,StreamActivity.class);
					intent2.putExtra("ACTNAME", title);
					startActivity(intent2);
					SpecFuncActivity.this.finish();
				}
				break;
			case READECU:
				staticVal.specjump = true;
				staticVal.jumpAddr = actStep.getDollarAddr();
				Intent intent2 = new Intent(SpecFuncActivity.this,EcuInfoActivity.class);
				intent2.putExtra("ACTNAME", title);
				startActivity(intent2);
				SpecFuncActivity.this.finish();
				break;	
			case READECUSPEC:
				staticVal.specjump = true;
				// Unlike READECU, this also sets jumpunselect.
				staticVal.jumpunselect = true;
				staticVal.jumpAddr = actStep.getDollarAddr();
				Intent intent3 = new Intent(SpecFuncActivity.this,EcuInfoSpecActivity.class);
				intent3.putExtra("ACTNAME", title);
				startActivity(intent3);
				SpecFuncActivity.this.finish();
				break;
			case ECUCFG:
				staticVal.specjump = true;
				staticVal.jumpAddr = actStep.getDollarAddr();
				Intent intent4 = new Intent(SpecFuncActivity.this,CFGActivity.class);
				intent4.putExtra("ACTNAME", title);
				startActivity(intent4);
				SpecFuncActivity.this.finish();
				break;	

			case ACT:
				Log.e("aaaaaaaaaaaa", "dddddddd");
				staticVal.specjump = true;
				// The act screen gets its address through step2actAddr rather than jumpAddr.
				staticVal.step2actAddr = actStep.getDollarAddr();
				Intent intent5 = new Intent(SpecFuncActivity.this,ActActivity.class);
				intent5.putExtra("ACTNAME", title);
				startActivity(intent5);
				SpecFuncActivity.this.finish();
				break;	
			case SHOWMENU:
				FragmentTransaction ft3 = getFragmentManager().beginTransaction();
				// The menu fragment reports the chosen row through onItemDo.
				ft3.replace(R.id.content, new ShowActMenu1());
				ft3.commit();
				showButton();
				break;
			case ECUFLASH:
				FragmentTransaction ft5 = getFragmentManager().beginTransaction();
				// Tagged "content" so the fragment can be found by that tag.
				ft5.replace(R.id.content, new ShowFileListFragment(),"content");
				ft5.commit();
				break;
			case DELAY:
				showDelay();
				break;
			case SHOWPROGRESS:
				Log.e("fdadf", "dddddddd");
				FragmentTransaction ft6 = getFragmentManager().beginTransaction();
				ft6.replace(R.id.tips, 
						ShowProgress.newInstance(Integer.valueOf(progress).toString(), ""));
				ft6.commit();
				break;	
			default:
				break;
			}
			// Runs after every message; staticVal.done stays false while a button action thread
			// works, which keeps the button row hidden.
			if(staticVal.done && list != null && hListView != null){
				hListView.setVisibility(View.VISIBLE);
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Rebuilds the captions with a new adapter on each call and binds a click listener. The
	 * listener asks the script what a tap at that position means and acts on the answer.
	 */
	public void showButton(){
		list.clear();
		Log.v("ACT1", String.valueOf(actStep.getButtonNum()));
		// Bounded by num, which the worker set, not by the logged getButtonNum value.
		for(int i = 0;i<num;i++){
			list.add(new MyACT(actStep.getButtonName(i)));
		}

		hListView = (HorizontalListView) findViewById(R.id.hsv);
		hListViewAdapter = new HorizontalListViewAdapter(
				getApplicationContext(), (ArrayList<MyACT>) list);
		hListView.setAdapter(hListViewAdapter);
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
				// Hides the row at once so a second tap cannot start another action while this one
				// runs.
				staticVal.done = false;
				hListView.setVisibility(View.INVISIBLE);
				switch(actStep.jniGetAfterTouchButtonLogic(pos)){
				// Sends on a helper thread and stores the result in cmd, but does not set
				// cmdReady. The worker stays paused, and the row comes back on the next message
				// once done is true.
				case "ButtonSend":
					new Thread(){
						@Override
						public void run() {
							tip = "正在进行测试...";
							sendMessage(SHOWTIP);
							cmd = actStep.jniButtonSend(actStep.jniGetDollarAddr(actStep.jniGetCurrentDollarPos()), pos);
							try {
								sleep(1000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							staticVal.done = true;
							tip = " ";
							sendMessage(SHOWTIP);
						}
					}.start();
					break;
				// On "Error" the error tip stays for 2 s and the input box is shown again with
				// cmdReady left false. On success the loop resumes and the box is hidden.
				case "InputSend":  
					new Thread(){
						@Override
						public void run() {
							// The command comes from the native input call using the typed text;
							// "Error" marks rejected input.
							cmd = actStep.jniInput(actStep.jniGetDollarAddr(actStep.jniGetCurrentDollarPos()), pos,Step.getInputStr());
							if(cmd.equals("Error")){
								tip = getString(R.string.inputerro);
							}else {
								tip = "正在进行测试...";
							}
							sendMessage(SHOWTIP);
							try {
								if(!cmd.equals("Error")){
									sleep(1000);
								}else{
									sleep(2000);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							staticVal.done = true;
							tip = " ";
							sendMessage(SHOWTIP);
							if(!cmd.equals("Error")){
								cmdReady = true;
								sendMessage(NO_INPUT);
							}else{
								sendMessage(WITH_INPUT);
							}
								
							
						}
					}.start();
					break;
				// Validates and saves the input box contents, with the same Error handling and
				// timing as InputSend.
				case "InputGoto":   
					new Thread(){
						@Override
						public void run() {
							cmd = actStep.jniInputBoxInfoCheckAndSave();
							if(cmd.equals("Error")){
								tip = getString(R.string.inputerro);
							}else {
								tip = "正在进行测试...";
							}
							sendMessage(SHOWTIP);
							try {
								if(!cmd.equals("Error")){
									sleep(1000);
								}else{
									sleep(2000);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							staticVal.done = true;
							tip = " ";
							sendMessage(SHOWTIP);
							if(!cmd.equals("Error")){
								cmdReady = true;
								sendMessage(NO_INPUT);
							}else{
								sendMessage(WITH_INPUT);
							}
						}
					}.start();
					break;
				// Runs on the UI thread; the command that jniButtonGoto returns drives the
				// worker's next pass.
				case "ButtonGoto": 
					tip = " ";
					sendMessage(SHOWTIP);
					cmd = actStep.jniButtonGoto(pos);
					cmdReady = true;
					staticVal.done = true;
					break;
				// Next and Exit clear the row before resuming the worker with the matching
				// command.
				case "Next": 
					list.clear();
					hListViewAdapter.notifyDataSetChanged();
					staticVal.done = true;
					tip = " ";
					sendMessage(SHOWTIP);
					cmd = "Next";
					cmdReady = true;
					break;
				case "Exit": 
					list.clear();
					hListViewAdapter.notifyDataSetChanged();
					staticVal.done = true;
					tip = " ";
					sendMessage(SHOWTIP);
					cmd = "Exit";
					cmdReady = true;
					break;
				// Any other logic string is treated like Exit.
				default:
					list.clear();
					hListViewAdapter.notifyDataSetChanged();
					staticVal.done = true;
					tip = " ";
					sendMessage(SHOWTIP);
					cmd = "Exit";
					cmdReady = true;

				}

			}});
	}

	/**
	 * Reads whichever input box the most recent onCreate stored.
	 */
	public static String InputStr() {
		return edttxt.getText().toString();
	}

	/**
	 * The parameter cmd is a message code and hides the command-string field. The call can be made
	 * from any thread, since the message is queued to the main-thread handler.
	 */
	public void sendMessage(int cmd){
		if(handler != null){
			Message msg = Message.obtain(handler, cmd);
			handler.sendMessage(msg);
		}
	}

	/**
	 * The step argument is read as milliseconds and the tip updates once a second, with whole
	 * seconds from integer division. An argument that is not a number makes Integer.valueOf throw.
	 */
	public void showDelay(){
		CountDownTimer timer = new CountDownTimer(Integer.valueOf(actStep.getDollarArg()),1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				tip = "剩余 "+(millisUntilFinished/1000)+" s";
				sendMessage(SHOWTIP);
			}

			@Override
			public void onFinish() {
				tip = " ";
				sendMessage(SHOWTIP);
				cmd = "Next";
				cmdReady = true;
			}
		};
		timer.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.tishi));
			builder.setMessage(getString(R.string.tuichu));
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			});

			builder.create().show();
		}
		return false;
	}

	public void setHandler(Handler myHandler) {
		this.myHandler = myHandler;
	}

}

/*
 * Shows the ECU configuration screen. It initialises an EcuConfig at staticVal.jumpAddr and, when
 * that fails, shows the returned text in an error layout instead. On success it reads each
 * configuration item, that item's options and its current value, marks the option equal to that
 * value, and hands the rows to a CFGAdapter. The adapter reports spinner choices back through
 * onItemDo. A write button commits the choices with writeCFG and shows the result in a dialog.
 * Back, the back key and exit all return to SpecFuncActivity after setting shared fields in
 * staticVal.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class CFGActivity extends Activity implements CfgImpl {

    private boolean flag = false;
    private String title;
    private ListView checkinfo_list;

    private EcuConfig ecuConfig = new EcuConfig();
    private Button cfg;
    private Button back;
    private Button snap;
    private Button recsend;
    private List<CFG> cfgList;

    private TextView txt;



    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        title = intent.getStringExtra("ACTNAME");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String res = ecuConfig.init(staticVal.jumpAddr);
        // Any result that lacks SUCCESS counts as failure, and the full text is shown as the error
        // message.
        if(!res.contains("SUCCESS"))
        {
            setContentView(R.layout.dtc_main1);
            TextView textView = findViewById(R.id.txtitle);
            txt = findViewById(R.id.dtctxt);
            snap = findViewById(R.id.snap);
            recsend = findViewById(R.id.recsend);
            // recod equal to 1 is the state the recsend handler enters when it starts recording,
            // so the label matches across screens.
            if(staticVal.recod == 1)
            {
                recsend.setText("上传");
            }
            // Both layouts provide back, snap and recsend, so the listeners set after this branch
            // work for either layout.
            back = findViewById(R.id.back_button);

            textView.setText("出错信息:");
            txt.setText(res);
        }
        else
        {
            setContentView(R.layout.cfg_main);

            checkinfo_list = findViewById(R.id.checkinfo_list);
            back = findViewById(R.id.back);
            cfg = findViewById(R.id.cfg);
            snap = findViewById(R.id.snap);
            recsend = findViewById(R.id.recsend);
            if(staticVal.recod == 1)
            {
                recsend.setText("上传");
            }
            cfgList = new ArrayList<CFG>();
            int sum = ecuConfig.getSum();
            Log.e("sum=",Integer.valueOf(sum).toString());
            for(int i = 0;i < sum; i++){
                CFG cfg1 = new CFG();
                cfg1.setId(i);
                String itemName = ecuConfig.getContent(i);
                cfg1.setItemName(itemName);
                Log.e("content", ecuConfig.getContent(i));

                // Selects item i in ecuConfig. getSubSum and getSubContent are called after it,
                // and onItemDo repeats the same pick before setting a value.
                ecuConfig.initPickSub(i);
                int subNum = ecuConfig.getSubSum();
                Log.e("subNum=", Integer.valueOf(subNum).toString());
                String valString = ecuConfig.getContentVal(i);
                Log.d("dddd",valString);

                for(int j = 0; j < subNum; j++)
                {
                    String itemSub = ecuConfig.getSubContent(j);
                    cfg1.addCfgItem(itemSub);
                    Log.d("ccc",itemSub);
                    // If no option equals the current value, subId is not set here. If several
                    // match, the last match wins.
                    if(itemSub.equals(valString))
                    {
                        Log.d("cfg", "dddddd");
                        cfg1.setSubId(j);

                    }
                }//sub for
                cfgList.add(cfg1);
            }//for
            // The activity is passed both as the Context and as the CfgImpl that receives spinner
            // selections.
            CFGAdapter mAdapter = new CFGAdapter(this,cfgList,this);
            checkinfo_list.setAdapter(mAdapter);

            cfg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cfg.setVisibility(View.INVISIBLE);

                    // Runs on the UI thread, and the text it returns is shown as-is in the dialog.
                    String result = ecuConfig.writeCFG();

                    cfg.setVisibility(View.VISIBLE);
                    showMesg2("提示信息", result);
                }
            });
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the shared fields, then reopens SpecFuncActivity with the same ACTNAME
                // title received in onCreate and closes this screen.
                staticVal.isSpecback = true;
                staticVal.cmd = "Next";
                Intent intent = new Intent(CFGActivity.this, SpecFuncActivity.class);
                intent.putExtra("ACTNAME", title);
                startActivity(intent);
                finish();
            }
        });

        snap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each snapshot gets a file name from Util.makeFileName.
                String picname = Util.makeFileName();
                ScreenShot.shoot(CFGActivity.this, picname);
                Toast toast = Toast.makeText(CFGActivity.this, "屏幕已截图", Toast.LENGTH_SHORT);
                toast.show();

            }
        });


        recsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recod steps from 0 to 1 and then to 2, which resets it to 0. The first press
                // starts recording with a screenshot named shoot. The second press relabels the
                // button and opens SendEmailActivity.
                staticVal.recod++;
                if (staticVal.recod == 1) {
                    recsend.setText("上传");
                    ScreenShot.shoot(CFGActivity.this,"shoot");
                    Toast.makeText(CFGActivity.this,"开始记录",Toast.LENGTH_LONG).show();
                } else if (staticVal.recod == 2) {
                    recsend.setText("记录");
                    staticVal.recod = 0;
                    Intent intent = new Intent(CFGActivity.this, SendEmailActivity.class);
                    startActivity(intent);
                }
            }
        });

        Log.d("CheckList", "Im here");
    }



    public void onItemDo(int itemPos,int itemSub)
    {

        Log.d("select", "sel" + itemPos + " " + itemSub);

        // The pick must come first, because setSelectSubToDiag applies itemSub to whichever item
        // was last picked in the shared ecuConfig.
        ecuConfig.initPickSub(itemPos);

        ecuConfig.setSelectSubToDiag(itemSub);

    }

    private void showMesg2(final String title, final String msg) {



        // Posted to the UI thread, so the method can be called from any thread. Because the dialog
        // is not cancelable, the OK button is the only way to close it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(CFGActivity.this);
                builder.setTitle(title);
                builder.setMessage(msg);
                builder.setCancelable(false);
                builder.setPositiveButton(CFGActivity.this.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
            }
        });

    }



    /**
     * Public with a single View parameter, the shape an XML onClick handler needs. It matches back
     * but sets cmd to Exit.
     */
    public void exit(View view) {
        staticVal.isSpecback = true;
        staticVal.cmd = "Exit";
        startActivity(new Intent(this, SpecFuncActivity.class).putExtra("ACTNAME", title));
        finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//选中了返回键
            staticVal.isSpecback = true;
            staticVal.cmd = "Next";
            Intent intent = new Intent(CFGActivity.this, SpecFuncActivity.class);
            intent.putExtra("ACTNAME", title);
            startActivity(intent);
            finish();
        }
        // Returns false even for the back key, so the event is not marked as handled.
        return false;
    }



}

/*
 * Top menu of six category buttons. Each button stores its own short code string in the shared
 * staticVal.carmode and then opens DieselMenuActivity, which reads that value to pick the
 * subfolder of vehicle pictures it lists. The activity is the click listener for all six buttons,
 * so all dispatch happens in one switch on the view id.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

public class DiagMainMenu extends Activity implements OnClickListener {

    private Button zhuan;
    private Button car;
    private Button cheng;
    private Button shang;
    private Button gong;
    private Button obdii;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request above has to come before this call, because Android refuses window
        // features once the content view is set.
        this.setContentView(R.layout.diagmainmenu);

        zhuan = (Button) findViewById(R.id.zhuanjia);
        car = (Button) findViewById(R.id.kache);
        cheng = (Button) findViewById(R.id.chengyong);
        shang = (Button) findViewById(R.id.shangyong);
        gong = (Button) findViewById(R.id.gongcheng);
        obdii = (Button) findViewById(R.id.obd);
        //给各按钮添加监听器
        zhuan.setOnClickListener(this);
        car.setOnClickListener(this);
        cheng.setOnClickListener(this);
        shang.setOnClickListener(this);
        gong.setOnClickListener(this);
        obdii.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            // Example: the kache button stores "car", so the next screen scans the Diesels/car
            // folder. The stored codes are folder names and must match the storage layout.
            case R.id.zhuanjia:
                staticVal.carmode = "zhuan";
                startActivity(new Intent(DiagMainMenu.this, DieselMenuActivity.class));
                break;
            case R.id.kache:
                staticVal.carmode = "car";
                startActivity(new Intent(DiagMainMenu.this, DieselMenuActivity.class));
                break;
            case R.id.chengyong:
                staticVal.carmode = "cheng";
                startActivity(new Intent(DiagMainMenu.this, DieselMenuActivity.class));
                break;
            case R.id.shangyong:
                staticVal.carmode = "shang";
                startActivity(new Intent(DiagMainMenu.this, DieselMenuActivity.class));
                break;
            case R.id.gongcheng:
                staticVal.carmode = "gong";
                startActivity(new Intent(DiagMainMenu.this, DieselMenuActivity.class));
                break;
            case R.id.obd:
                staticVal.carmode = "obdii";
                startActivity(new Intent(DiagMainMenu.this, DieselMenuActivity.class));
                break;
            default:
                break;
        }
    }
}

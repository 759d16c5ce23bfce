/*
 * Runs the app's main screen, a full-screen activity with three bottom tabs that each swap a
 * fragment into the content area. On creation it requests any missing runtime permissions and
 * reads a serial file to set the collection folder. It then starts a background thread that first
 * asks the server for a newer APK and then prepares the storage tree: it creates folders, deletes
 * stale entries, copies bundled assets and removes .DB files that have matching .DBE files. The
 * update path runs checkToUpdate, getServerVersion, showUpdateDialog and doDownLoadWork, and
 * haveDownLoad and installNewApk offer the install. The upload helper reports to mHandler, and the
 * native-library helpers report through return codes.
 */
package com.quabetia.vpad;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.quabetia.vpad.bluetooth.BlueToothForJni;
import com.quabetia.vpad.login.utils.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainMenuAtivy extends Activity implements View.OnClickListener {

    /**
     * Each bottom tab is a clickable row holding an icon and a label. resetBottomTabs and onClick
     * change these icons and label colors to mark the selected tab.
     */
    private LinearLayout ll_home, ll_address, ll_setting;
    private ImageView iv_home, iv_address, iv_setting;
    private TextView tv_home, tv_address, tv_setting;
    /**
     * These message codes are handled by mHandler. The worker thread started in uploadData posts
     * the connection and upload ones.
     */
    private static final int MSG_LOAD_FROM_SERVER_SUCESS = 1;
    private static final int MSG_LOAD_FROM_SDCARD_SUCESS = 2;
    private static final int MSG_UPLOAD_SUCESS = 3;
    private static final int MSG_DOWNLOAD_SUCESS = 4;
    private static final int MSG_DOWNLOAD_FAILURE = 5;
    private static final int MSG_UPLOAD_FAILURE = 6;
    private static final int MSG_LOAD_FROM_SERVER_FAILURE = 7;
    private Context mContext;
    private static final String TAG = "Mainmenu";

    /**
     * Base address for both the version file (appVersion appended) and the APK download
     * (staticVal.appName appended).
     */
    private String downPath = Util.server("http://updates.example:8080/apkupd/");
    private String appVersion = "appver";
    private ProgressDialog progressDialog;
    /**
     * Gates the upload step in uploadData. A failed FTP connection sets it to false, and no shown
     * code sets it back to true.
     */
    private boolean linkflag = true;
    /**
     * These are written on the background thread by getServerVersion, then read by checkToUpdate
     * and by showUpdateDialog on the UI thread.
     */
    private String newVerName = "";
    private String description = "new version";
    private int newVerCode = 0;
    /**
     * Both handlers are built while the activity is constructed on the main thread, so their
     * runnables and messages run there and may touch views and dialogs.
     */
    private Handler handler = new Handler();
    /**
     * Kept between uploadData calls. A new call closes the previous connection before opening
     * another.
     */
    private FTP ftp;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_FROM_SERVER_SUCESS:
                    Log.e(TAG, "connect success");
                    break;
                case MSG_LOAD_FROM_SDCARD_SUCESS:
                    break;
                case MSG_UPLOAD_SUCESS:
                    // Passing false dismisses the progress dialog opened by uploadData. The title
                    // and text are not used in that case.
                    showDiag("上传数据", "正在上传数据...", false);
                    Result mResult = (Result) msg.obj;
                    if (mResult != null && mResult.isSucceed()) {
                        Log.e(TAG, "uploading ok...time:" + mResult.getTime() + " and size:" + mResult.getSize());
                        // Runs only when the FTP result reports success. It clears the direct
                        // files of the collection folder named by seria.txt.
                        deleteFiles(new File(staticVal.collectPath));
                    } else {
                        Log.e(TAG, "uploading fail");
                    }
                    break;
                case MSG_DOWNLOAD_SUCESS:
                    break;
                case MSG_DOWNLOAD_FAILURE:
                    break;
                case MSG_UPLOAD_FAILURE:
                    // Each failure case also dismisses the progress dialog, so the spinner does
                    // not stay up after a failed connect or upload.
                    showDiag("上传数据", "正在上传数据...", false);
                    Log.e(TAG, "upload fail");
                    break;
                case MSG_LOAD_FROM_SERVER_FAILURE:
                    showDiag("上传数据", "正在上传数据...", false);
                    Log.e(TAG, "connect faile");
            }
        }
    };

    /**
     * The startup thread copies this asset folder as a whole onto the storage root under the same
     * name.
     */
    private String assetFolderName = "ZyDiagSys";
    private String targetFolderPath = "/sdcard/" + assetFolderName;
    private String path;
    /**
     * Root of the working car data tree, with one subfolder per group, that delAllFiles resolves
     * each car folder against.
     */
    private String carPath = "/sdcard/ZyDiagSys/CarInf/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title must be removed before setContentView, because Window.requestFeature is
        // rejected once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.mainmenu);
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.MODIFY_PHONE_STATE,
                Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET
        };

        // On API 23 and up, only permissions not yet granted are requested, under request code 1.
        // The request is asynchronous, so onCreate, including the background thread below,
        // continues without waiting for the user's answer.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            List<String> mPermissionList = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (ActivityCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                }
            }
            if (mPermissionList.size() > 0) {
                requestPermissions(mPermissionList.toArray(new String[mPermissionList.size()]), 1);
            }
        }
        // The trimmed text of seria.txt names the collection folder. For example, a file holding
        // "ABC\n" gives collectPath /sdcard/ZyDiagSys/ABC. Without the file, collectPath keeps its
        // earlier value.
        if (FileUtil.isFileExist("/sdcard/ZyDiagSys/seria.txt")) {
            String str = FileUtil.readFile(new File("/sdcard/ZyDiagSys/seria.txt")).trim();
            staticVal.collectPath = "/sdcard/ZyDiagSys/" + str;
            if (str.contains("ZS91116133"))
                staticVal.iszyev = true;
        }
        // Keeps at most the first three characters of the release string. "4.4.2" becomes "4.4",
        // which parses to 4.4 and passes the check, while "10" is kept whole and parses to 10.0.
        String strr = android.os.Build.VERSION.RELEASE;
        if (strr.length() > 2)
            strr = strr.substring(0, 3);
        strr = strr.trim();
        if (Float.valueOf(strr) > 2.3) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build());
            // The thread policy only logs disk and network use, but penaltyDeath makes the VM
            // policy end the process when a leaked SQLite object is found.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
        }
        ll_home = (LinearLayout) findViewById(R.id.ll_home);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        ll_setting = (LinearLayout) findViewById(R.id.ll_setting);

        iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_address = (ImageView) findViewById(R.id.iv_address);
        iv_setting = (ImageView) findViewById(R.id.iv_setting);

        tv_home = (TextView) findViewById(R.id.tv_home);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_setting = (TextView) findViewById(R.id.tv_setting);

        // The network check comes first, then the storage preparation. Each half has its own
        // catch, so a failed update check does not stop the folder setup.
        Thread th = new Thread() {
            public void run() {
                if (!Tools.NetWorkStatus(MainMenuAtivy.this)) {
                    Log.e("main3", Long.valueOf(System.currentTimeMillis()).toString());
                } else {
                    try {
                        Log.e("main3", Long.valueOf(System.currentTimeMillis()).toString());
                        checkToUpdate();
                        Log.e("main4", Long.valueOf(System.currentTimeMillis()).toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    {
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys");
                        if (!staticVal.collectPath.equals("0000")) {
                            FileUtil.creatSDDir(staticVal.collectPath);
                        }
                        // Empties the direct files of the log folder on every start.
                        deleteFiles(new File("/sdcard/ZyLog"));

                        // The two parallel trees, CarInf and CarInfCP, get the same group
                        // subfolders. delAllFiles later looks up car folders under CarInf by group
                        // name.
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInfCP");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInf");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInfCP/Base");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInf/Base");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInfCP/Oth");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInfCP/Chn");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInfCP/NER");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInfCP/Asia");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInfCP/Euro");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInf/Oth");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInf/Chn");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInf/Asia");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInf/NER");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInf/Euro");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInf/Diesel");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInfCP/Diesel");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInf/Zot");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInfCP/Zot");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInf/ZOTNER");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInfCP/ZOTNER");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInf/HANTNER");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInfCP/HANTNER");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInf/DORNER");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInfCP/DORNER");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInfCP/Dor");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInf/Dor");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInf/Hant");
                        FileUtil.creatSDDir("/sdcard/ZyDiagSys/CarInfCP/Hant");
                        FileUtil.deleteFile("/sdcard/ZyDiagSys/CarInf/Zot/TPMS");
                        FileUtil.deleteFile("/sdcard/ZyDiagSys/CarInf/NER/tesla");
                        FileUtil.deleteFile("/sdcard/ZyDiagSys/CarInfCP/NER/tesla");
                        FileUtil.deleteFile("/sdcard/ZyDiagSys/CarInf/Zot/init.xml");
                        FileUtil.deleteFile("/sdcard/ZyDiagSys/PDF/user.pdf");
                        FileHelper.copyFileFromAssets(MainMenuAtivy.this, "ZyDiagSys/CarInfCP/NER/sort.txt", "/sdcard/ZyDiagSys/CarInfCP/NER/sort.txt");
                        FileHelper.copyFolderFromAssets(MainMenuAtivy.this, assetFolderName, targetFolderPath);
                        // path is set only when external storage is mounted. Otherwise it stays
                        // null, new File(null) inside delAllFiles throws NullPointerException, and
                        // the outer catch absorbs it.
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            path = Environment.getExternalStorageDirectory()
                                    .getAbsolutePath() + File.separator + "ZyDiagSys" + File.separator + "CarInf";
                        } else {
                            Log.e("copy", "NO SD card");
                        }
                        // Runs after the asset copy, so car folders that were just copied are
                        // scanned as well.
                        delAllFiles(path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        th.start();


        // Opens on the home tab with the same highlight and fragment that a click on ll_home
        // produces.
        iv_home.setImageResource(R.drawable.shouye2);
        tv_home.setTextColor(getResources().getColor(R.color.colorAccent));

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content, new ShowMainMenu());
        ft.commit();


        ll_home.setOnClickListener(this);
        ll_address.setOnClickListener(this);
        ll_setting.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // All three tabs are reset first, so only the clicked tab ends up highlighted.
        resetBottomTabs();
        switch (view.getId()) {
            case R.id.ll_home:
                iv_home.setImageResource(R.drawable.shouye2);
                tv_home.setTextColor(getResources().getColor(R.color.colorAccent));
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Each click builds a new fragment and replaces the one in R.id.content without a
                // back stack, so fragment state is not kept across tab switches.
                ft.replace(R.id.content, new ShowMainMenu());
                ft.commit();
                break;
            case R.id.ll_address:
                iv_address.setImageResource(R.drawable.ziliao2);
                tv_address.setTextColor(getResources().getColor(R.color.colorAccent));
                FragmentManager fm1 = getFragmentManager();
                FragmentTransaction ft1 = fm1.beginTransaction();
                ft1.replace(R.id.content, new ShowZiliaoFragment());
                ft1.commit();
                break;
            case R.id.ll_setting:
                iv_setting.setImageResource(R.drawable.wode2);
                tv_setting.setTextColor(getResources().getColor(R.color.colorAccent));
                FragmentManager fm2 = getFragmentManager();
                FragmentTransaction ft2 = fm2.beginTransaction();
                ft2.replace(R.id.content, new SetActivy());
                ft2.commit();
                break;
        }
    }

    /**
     * 递归遍历文件夹；对每个含 car.png 的车型目录，若 carPath 下对应的 .DBE 文件存在，则删除同名的 .DB 文件
     *
     * @param path 目标文件夹路径
     */
    public void delAllFiles(String path) {
        // Walks every subfolder depth first. listFiles returns null for a missing path or a plain
        // file, which ends that branch.
        File file = new File(path);
        String pngPath, carDir;
        File[] tempList = file.listFiles();
        if (tempList != null) {
            for (File f : tempList) {
                if (f.isDirectory()) {
                    Log.e("ddddd", f.toString());
                    delAllFiles(f.toString());
                } else {
                    Log.e("ddddd", f.toString());
                    if (f.getName().equals("car.png")) {
                        pngPath = f.toString();
                        // Example: .../CarInf/Euro/CarA/car.png gives carDir .../CarInf/Euro/CarA,
                        // car "CarA", groupDir .../CarInf/Euro and group "Euro". The checks below
                        // then look in /sdcard/ZyDiagSys/CarInf/Euro/CarA/.
                        carDir = pngPath.substring(0, pngPath.lastIndexOf("/"));
                        String car = carDir.substring(carDir.lastIndexOf("/") + 1);
                        Log.e("cpp", car);
                        String groupDir = carDir.substring(0, carDir.lastIndexOf("/"));
                        Log.e("str3", groupDir);
                        String group = groupDir.substring(groupDir.lastIndexOf("/") + 1);
                        Log.e("cpp1", group);

                        // For each of DIAG, DTC, MENU and TIPS, the .DB file is deleted only when
                        // the .DBE file with the same base name exists in that car folder.
                        // Otherwise the .DB file is kept.
                        if (FileUtil.isFileExist(carPath + group + "/" + car + "/" + "DIAG.DBE")) {
                            FileUtil.deleteFile(carPath + group + "/" + car + "/" + "DIAG.DB");
                        }
                        if (FileUtil.isFileExist(carPath + group + "/" + car + "/" + "DTC.DBE")) {
                            FileUtil.deleteFile(carPath + group + "/" + car + "/" + "DTC.DB");
                        }
                        if (FileUtil.isFileExist(carPath + group + "/" + car + "/" + "MENU.DBE")) {
                            FileUtil.deleteFile(carPath + group + "/" + car + "/" + "MENU.DB");
                        }
                        if (FileUtil.isFileExist(carPath + group + "/" + car + "/" + "TIPS.DBE")) {
                            FileUtil.deleteFile(carPath + group + "/" + car + "/" + "TIPS.DB");
                        }
                    }
                }
            }
        }
    }

    /**
     * 恢复未点击时的底部按钮状态
     */
    private void resetBottomTabs() {
        // Every tab goes back to its "1" icon and the tabnor color. onClick then re-highlights the
        // chosen tab.
        iv_home.setImageResource(R.drawable.shouye1);
        iv_address.setImageResource(R.drawable.ziliao1);
        iv_setting.setImageResource(R.drawable.wode1);

        tv_home.setTextColor(getResources().getColor(R.color.tabnor));
        tv_address.setTextColor(getResources().getColor(R.color.tabnor));
        tv_setting.setTextColor(getResources().getColor(R.color.tabnor));
    }


    /**
     * Removes only the direct entries of dir. File.delete fails on a non-empty subfolder, so such
     * folders stay. A null, missing or non-folder argument is ignored.
     */
    private static void deleteFiles(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            for (File item : dir.listFiles()) {
                item.delete();
            }
        }
    }

    /**
     * Runs on the startup background thread: the network read happens here, and only the dialog is
     * posted to the UI thread. Example: a server verCode of 12 against an installed code of 10
     * shows the dialog, while an equal or lower code shows nothing.
     */
    private void checkToUpdate() throws PackageManager.NameNotFoundException {
        if (getServerVersion()) {
            int vercode = CurrentVersion.getVerCode(this);
            if (newVerCode > vercode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isDestroyed()) // the screen was turned or closed while the server answered
                                showUpdateDialog();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * The message shows the installed version name, the server's version name and its description.
     * Because outside touches are ignored, the user must pick a button: the positive one starts
     * the download and the negative one just closes the dialog.
     */
    private void showUpdateDialog() throws PackageManager.NameNotFoundException {
        StringBuffer sb = new StringBuffer();
        sb.append("当前版本：");
        sb.append(CurrentVersion.getVerName(this));
        sb.append("\n");
        sb.append("发现新版本：");
        sb.append(newVerName);
        sb.append("\n");
        sb.append(description);
        sb.append("\n");
        sb.append("是否更新？");
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle("软件更新")
                .setMessage(sb.toString())
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doDownLoadWork();

                    }

                })
                .setNegativeButton("暂不更新",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();// 创建
        dialog.setCanceledOnTouchOutside(false);
        // 显示对话框
        dialog.show();
    }

    /**
     * Posts through the main-thread handler, so a worker thread may call this and the dialog is
     * still built on the UI thread. Confirm launches the installer and finishes this activity, and
     * cancel only dismisses the dialog.
     */
    protected void haveDownLoad() {
        handler.post(new Runnable() {
            public void run() {
                Dialog installDialog = new AlertDialog.Builder(MainMenuAtivy.this)
                        .setTitle("下载完成")
                        .setMessage("是否安装新的应用")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                installNewApk();
                                finish();
                            }
                        })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                installDialog.setCanceledOnTouchOutside(false);
                installDialog.show();
            }
        });
    }

    /**
     * Saves the file to the external storage root. installNewApk later looks for it there, using
     * the last path part of staticVal.appName.
     */
    private void doDownLoadWork() {
        new DownLoaderTask(downPath + staticVal.appName, Environment.getExternalStorageDirectory().toString(), this)
                .execute();
    }

    /**
     * Returns false for an "Error" reply, a JSON parse failure or a missing or non-numeric field.
     * The field case also resets newVerCode to -1 and clears newVerName. An empty array returns
     * true and leaves the fields unchanged.
     */
    private boolean getServerVersion() {
        try {
            String verjson = GetUpdateInfo.getUpdataVerJSON(downPath + appVersion);
            if (verjson.equals("Error")) return false;
            JSONArray array = new JSONArray(verjson);
            if (array.length() > 0) {
                JSONObject obj = array.getJSONObject(26);
                try {
                    newVerCode = Integer.parseInt(obj.getString("verCode"));
                    newVerName = obj.getString("verName");
                    staticVal.appName = obj.getString("appname");
                    description = obj.getString("description");
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    newVerCode = -1;
                    newVerName = "";
                    return false;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
        return true;
    }


    /**
     * When b is true, opens a new progress dialog and stores it. When b is false, dismisses the
     * stored one. Because the work runs on the UI thread, worker threads may call this. Dismissing
     * before any dialog exists throws NullPointerException, which is caught and printed.
     */
    private void showDiag(final String title, final String msg, final boolean b) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (b) {
                        progressDialog = ProgressDialog.show(MainMenuAtivy.this, title, msg);
                    } else {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void installNewApk() {
        // Only the file name of staticVal.appName is used, resolved against the storage root where
        // doDownLoadWork saved the download.
        File newFile = new File(Environment.getExternalStorageDirectory(), new File(staticVal.appName).getName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= 24) {
            // The authority must match a FileProvider declared as package name + ".fileprovider".
            // getUriForFile throws IllegalArgumentException for a file outside that provider's
            // configured paths.
            apkUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", newFile);
            // setFlags replaces every flag, so it has to come before the addFlags call below. That
            // order keeps the read grant and adds NEW_TASK.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(newFile);
        }
        getApplicationContext().grantUriPermission(getApplication().getPackageName(), apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(apkUri,"application/vnd.android.package-archive");
        // Starting an activity from the application context rather than from an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
    }

    /**
     * Shows the progress dialog, then connects and uploads on a new thread. Every outcome is
     * posted to mHandler, which dismisses the dialog on the main thread and clears the collection
     * folder after a successful upload.
     */
    private void uploadData(final File fileDir, final String host, final String user, final String pwd) throws IOException {
        showDiag("更新数据", "正在更新数据...", true);
        new Thread() {
            public void run() {
                try {
                    if (ftp != null) {
                        ftp.closeConnect();
                    }
                    ftp = new FTP(host, user, pwd);
                    ftp.openConnect();
                    Message msg = mHandler.obtainMessage(MSG_LOAD_FROM_SERVER_SUCESS);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    linkflag = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainMenuAtivy.this, "连接服务器失败", Toast.LENGTH_LONG).show();
                        }
                    });
                    mHandler.obtainMessage(MSG_LOAD_FROM_SERVER_FAILURE).sendToTarget();
                    e.printStackTrace();
                }
                if (linkflag) {
                    Log.e("DDDCC", "UUUU");
                    try {
                        // Sends fileDir to the remote path "\\". mHandler reads isSucceed, the
                        // time and the size from the returned Result.
                        Result mResult = ftp.uploading(fileDir, "\\");
                        Message msg = mHandler.obtainMessage(MSG_UPLOAD_SUCESS);
                        msg.obj = mResult;
                        mHandler.sendMessage(msg);
                    } catch (IOException e) {
                        mHandler.obtainMessage(MSG_UPLOAD_FAILURE).sendToTarget();
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens a confirm dialog. Confirming closes Bluetooth through the native bridge,
        // finishes the activity and ends the whole process with System.exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.tishi));
            builder.setMessage(getString(R.string.maintui));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BlueToothForJni.closeBlueTooth();
                    finish();
                    System.exit(0);
                }
            });
            builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        // Returns false for every key, Back included, and never calls super.onKeyDown.
        return false;
    }

    /**
     * Records the context and returns loadSO's code: 0 loaded, 1 no library file found, -3 bad
     * path, -1 exception.
     */
    public int init() {
        mContext = this;
        return loadSO(this, staticVal.dbPath.substring(7) + "libDiag.so");
    }

    /**
     * Lists plain files directly inside Path, without recursion, whose lowercased, trimmed name
     * ends with ext. ext should therefore be lowercase: "MENU.DB" matches ".db" but not ".DB".
     * Path must name an existing folder, or listFiles returns null and the loop throws.
     */
    public ArrayList<String> getFileName(String Path, String ext) {
        ArrayList<String> inf = new ArrayList<String>();
        File mf = new File(Path);
        File[] files = mf.listFiles();
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (!f.isDirectory()) {
                String fname = f.getName();
                Log.e("fileaddddd=", fname);
                if (fname.trim().toLowerCase().endsWith(ext))
                    inf.add(fname);
            }
        }
        return inf;
    }

    private int loadSO(Context context, String relativePath) {
        // Clearing the private libs folder first means soFile normally does not exist below, so
        // the library is copied again on each call.
        deleteFiles(context.getDir("libs", Context.MODE_PRIVATE));
        Pattern pattern = Pattern.compile("[/]+");
        InputStream inputStream = null;
        try {
            String rpath = Environment.getExternalStorageDirectory() + relativePath;
            Log.v(TAG, "localPath:" + rpath);
            // The split gives the file name as the last token. For example, "/a/b/libDiag.so"
            // splits into "", "a", "b" and "libDiag.so".
            String[] tokens = pattern.split(relativePath);
            if (null == tokens || tokens.length <= 0 || "" == tokens[tokens.length - 1]) {
                Log.v(TAG, "File path error!");
                return -3;
            } else {
                File file = new File(rpath);
                if (!file.exists()) {
                    Log.v(TAG, file.getAbsolutePath() + " is not fond!");
                    // When the computed path is missing, falls back to libDiag.so directly under
                    // ZyDiagSys. If that is also missing, returns 1 without loading anything.
                    file = new File(Environment.getExternalStorageDirectory() + "/ZyDiagSys/libDiag.so");
                    if (!file.exists()) {
                        return 1;
                    }
                }
                inputStream = new FileInputStream(file);

                File libDir = context.getDir("libs",
                        Context.MODE_PRIVATE);

                File soFile = new File(libDir,
                        tokens[tokens.length - 1]);
                if (!soFile.exists()) {
                    Log.v(TAG, "### " + soFile.getAbsolutePath()
                            + " is not exists");
                    FileOutputStream outStream = new FileOutputStream(soFile);
                    Log.v(TAG, "FileOutputStream:" + outStream.toString()
                            + ",tokens:" + tokens[tokens.length - 1]);
                    // The whole library is buffered in memory in 1024-byte reads, then written to
                    // the private copy in one call.
                    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();// JAVA内存流
                    byte[] bytes = new byte[1024];
                    int length = 0;
                    while ((length = inputStream.read(bytes)) != -1) {
                        byteOut.write(bytes, 0, length);
                    }

                    outStream.write(byteOut.toByteArray());
                    byteOut.close();
                    outStream.close();
                }
                inputStream.close();
                Log.v(TAG, "### System.load start");
                // Loads the app-private copy by absolute path, as System.load requires. A load
                // error surfaces in the catch and yields -1.
                System.load(soFile.getAbsolutePath());
                Log.v(TAG, "### System.load End");
                return 0;
            }
        } catch (Exception e) {
            Log.v(TAG, "Exception   " + e.getMessage());
            e.printStackTrace();
        }
        return -1;
    }

}

/*
 * Builds the home screen: a looping banner of three drawable images and nine buttons, each opening
 * another activity or a dialog. The spxx and wxgl buttons both open ShowURL, differing only in
 * staticVal.isSpxx, which is set just before launch. The ysj button shows a disclaimer that cannot
 * be cancelled and opens SelACtest only on agreement. init and loadSO stage the native libDiag.so:
 * the private libs folder is emptied, the library is copied there from external storage and the
 * copy is loaded with System.load, returning a status code.
 */
package com.quabetia.vpad;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ShowMainMenu extends Fragment implements OnBannerListener {
    Button zhenduan, update, zlxx, spxx, pjcx, vciupd, ysj, zdsjgm, wxgl;
    private static final String TAG = "showMainmenu";
    private List<View> viewList;
    /**
     * Banner images in display order; onCreateView builds one ImageView per entry.
     */
    private int[] imgs = {R.drawable.a, R.drawable.b, R.drawable.c};
    TextView vtagval;
    BannerView bannerView;
    private boolean iscom = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.shomainmenu, container, false);

        zhenduan = v.findViewById(R.id.zhenduan);
        update = v.findViewById(R.id.update);
        zlxx = v.findViewById(R.id.zlxx);
        spxx = v.findViewById(R.id.spxx);
        pjcx = v.findViewById(R.id.pjcx);
        vciupd = v.findViewById(R.id.vciupd);

        ysj = v.findViewById(R.id.ysj);

        zdsjgm = v.findViewById(R.id.zdsjgm);
        wxgl = v.findViewById(R.id.wxgl);

        viewList = new ArrayList<View>();
        for (int i = 0; i < imgs.length; i++) {

            ImageView view = new ImageView(getActivity());
            // Each page fills the banner and is center-cropped, keeping the image's aspect ratio
            // and cutting off overflow.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setImageResource(imgs[i]);
            viewList.add(view);
        }
        bannerView = v.findViewById(R.id.banner);
        bannerView.setTransformAnim(true);
        bannerView.startLoop(true);
        bannerView.setViewList(viewList);


        zhenduan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShowCarData.class);
                startActivity(intent);
            }
        });

        zlxx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PDFmenu.class);
                startActivity(intent);
            }
        });


        spxx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before startActivity; wxgl launches the same screen with this flag false.
                staticVal.isSpxx = true;
                Intent intent = new Intent(getActivity(), ShowURL.class);
                startActivity(intent);
            }
        });


        pjcx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens no screen, only a notice dialog with an OK button.
                showTips("请等待升级...");
            }
        });

        update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DownActivity.class);
                startActivity(intent);
            }
        });


        vciupd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VCIupdate.class);
                startActivity(intent);
            }
        });


        ysj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The disclaimer appears on every click; only the agree button leads on to
                // SelACtest.
                showTips2("产品及软件使用免责声明\n" +
                        "尊敬的用户：\n" +
                        "本产品与软件使用均用于正常汽车维修使用;\n" +
                        "因使用本产品或软件而触犯法律，使用者承担一切后果，我公司不承担任何法律责任;\n" +
                        "本产品有一定的可靠性，但不排除由于车辆问题、客户技术问题或其他因素导致的车辆损坏和意外，对此你已知悉需自行承担风险责任。我公司不承担任何责任；\n" +
                        "为保证仪器优良使用性，请您及时升级软件！  \n" +
                        "如果你同意上述约定，请继续进行下一步操作。若你不同意，请勿安装、使用.\n");

            }
        });


        zdsjgm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReportDisp.class);
                startActivity(intent);
            }
        });

        wxgl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                staticVal.isSpxx = false;
                Intent intent = new Intent(getActivity(), ShowURL.class);
                startActivity(intent);
            }
        });


        return v;
    }


    private void showTips(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.tishi));
        builder.setMessage(str);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    private void showTips1(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.tishi));
        builder.setMessage(str);
        builder.setPositiveButton(getString(R.string.gotoset),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is dismissed first, then SelCarActivy is started from the
                        // fragment's activity.
                        Intent intent = new Intent(getActivity(), SelCarActivy.class);
                        startActivity(intent);
                    }
                });
        builder.create().show();
    }

    private void showTips2(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(str);
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), SelACtest.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        //显示标题
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);  //居中显示

        textView.setTextColor(getResources().getColor(R.color.greenbg));
        textView.setTextSize(25);
        textView.setText("免责声明");
        builder.setCustomTitle(textView);

        // Back presses and outside taps are ignored, so the user must press one of the two
        // buttons.
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public void OnBannerClick(int position) {

    }

    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Glide is given the application context, so the load follows the application
            // lifecycle rather than an activity's; path must be a String or the cast throws
            // ClassCastException.
            Glide.with(context.getApplicationContext())
                    .load((String) path)
                    .into(imageView);

        }
    }


    public int init() {
        Context ctx = getActivity().getApplicationContext();
        // Drops the first seven characters of dbPath and appends libDiag.so, giving a path under
        // the external storage root, so seven characters followed by /dir/ yield /dir/libDiag.so;
        // returns loadSO's status, 0 on success.
        return this.loadSO(ctx, staticVal.dbPath.substring(7) + "libDiag.so");
    }


    /**
     * Returns 0 after loading, 1 when neither the given file nor /ZyDiagSys/libDiag.so exists
     * under external storage, -3 when soName yields no last path segment, and -1 on any exception
     * or UnsatisfiedLinkError.
     */
    private int loadSO(Context context, String soName) {
        // Emptying the private libs folder first means the exists check below normally fails, so a
        // fresh copy is made on every call.
        deleteFiles(context.getDir("libs", Context.MODE_PRIVATE));
        Pattern pattern = Pattern.compile("[/]+");
        try {
            String path = Environment.getExternalStorageDirectory() + soName;
            Log.v(TAG, "localPath:" + path);
            // Splitting on runs of slashes leaves the file name last: /ZyDiagSys/libDiag.so gives
            // "", ZyDiagSys and libDiag.so, and the copy is stored under that last name.
            String[] tokens = pattern.split(soName);
            if (tokens != null && tokens.length > 0 && tokens[tokens.length - 1] != "") {
                File localFile = new File(path);
                if (!localFile.exists()) {
                    Log.v(TAG, localFile.getAbsolutePath() + " is not fond!");
                    // Fallback source; the copy still takes its name from soName's last segment.
                    localFile = new File(Environment.getExternalStorageDirectory() + "/ZyDiagSys/libDiag.so");
                    if (!localFile.exists()) {
                        return 1;
                    }
                }

                FileInputStream is = new FileInputStream(localFile);
                File libDir = context.getDir("libs", Context.MODE_PRIVATE);
                File libFile = new File(libDir, tokens[tokens.length - 1]);
                if (!libFile.exists()) {
                    Log.v(TAG, "### " + libFile.getAbsolutePath() + " is not exists");
                    FileOutputStream out = new FileOutputStream(libFile);
                    Log.v(TAG, "FileOutputStream:" + out.toString() + ",tokens:" + tokens[tokens.length - 1]);
                    // Reads the whole library into memory in 1024-byte chunks, then writes it to
                    // the private copy in one call.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        baos.write(buf, 0, len);
                    }

                    out.write(baos.toByteArray());
                    baos.close();
                    out.close();
                }

                is.close();
                Log.v(TAG, "### System.load start");
                // System.load needs an absolute path; it loads the private copy, not the external
                // file.
                System.load(libFile.getAbsolutePath());
                Log.v(TAG, "### System.load End");
                return 0;
            } else {
                Log.v(TAG, "File path error!");
                return -3;
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.v(TAG, "Exception   " + e.getMessage());
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Deletes only root's direct entries; delete results are ignored, and a non-empty subfolder
     * cannot be deleted this way.
     */
    private static void deleteFiles(File root) {
        if (root != null && root.exists() && root.isDirectory()) {
            File[] files = root.listFiles();
            for (File file : files) {
                file.delete();
            }
        }

    }

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
}

/*
 * Lists vehicle pictures for the category in staticVal.carmode. When one is tapped, it loads that
 * vehicle's native diagnosis library and then opens DiagMenu. onCreate walks the category folder
 * under external storage, collects each file whose lower-cased name contains ".png" and fills a
 * grid with them. On a tap, the picture's two parent folder names rebuild the vehicle folder,
 * which is stored in staticVal.dbPath along with any menu text from index.ddd. The chosen
 * libDiag.so, or a shared fallback, is copied into the app's private libs folder and loaded with
 * System.load. A non-zero result shows an error toast instead of moving on.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DieselMenuActivity extends Activity {

    private static final String TAG = "Diesel";
    private String mypath;
    private String soPath;
    private ArrayList<File> listFile = null;
    private DieselMenuAdapter mAdapter;
    private ArrayList<DieselPic> myList = null;
    private GridView mGridView = null;
    private Context mContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.diesel_mainmenu);
        // mypath ends with a separator, so the category code can be appended directly, e.g.
        // .../Diesels/ + "car".
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            mypath= Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator+ "ZyDiagSys"+File.separator+"CarInf"+
                    File.separator +"Diesel"+File.separator +"Diesels"+File.separator;
        }
        else {
            Toast.makeText(DieselMenuActivity.this, "NO SD card", Toast.LENGTH_LONG).show();
            finish();
        }

        listFile = new ArrayList<File>();

        myList = new ArrayList<DieselPic>();
        // Without a matching category folder, myList stays empty and the grid shows no cells.
        if(FileUtil.isFileExist(mypath+staticVal.carmode)){
            getData(staticVal.carmode);
        }
        mGridView = findViewById(R.id.diesel_grid);
        // A transparent selector removes the default highlight drawn behind a tapped cell.
        mGridView.setSelector(new ColorDrawable(0));
        mAdapter = new DieselMenuAdapter(DieselMenuActivity.this,myList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //---该icoin存储了该车型对应的动态库绝对路径----dbPath----xxx/xxx/xxx/
                String dbpath = myList.get(position).getImagePath();
                // Walks up from the picture path. For .../Diesels/car/X/icon.png, type becomes "X"
                // and temp becomes "car", giving dbPath
                // /sdcard/ZyDiagSys/CarInf/Diesel/Diesels/car/X/.
                String temp = dbpath.substring(0,dbpath.lastIndexOf("/"));
                String type = temp.substring(temp.lastIndexOf("/")+1);
                temp = temp.substring(0,temp.lastIndexOf("/"));
                temp = temp.substring(temp.lastIndexOf("/")+1);
                staticVal.dbPath = "/sdcard/ZyDiagSys/CarInf/Diesel/Diesels/"+temp+File.separator+type+File.separator;
                if (FileUtil.isFileExist(staticVal.dbPath+"libDiag.so")) {
                    // substring(7) drops the leading "/sdcard", leaving a path relative to
                    // external storage, because loadSO prefixes the storage root. When the vehicle
                    // folder has no library, the shared one directly under Diesels is used.
                    soPath = staticVal.dbPath.substring(7) + "libDiag.so";
                } else {
                    soPath = "/ZyDiagSys/CarInf/Diesel/Diesels/libDiag.so";
                }
                // LcallMenu is replaced only when index.ddd exists; otherwise it keeps whatever
                // value it already had.
                if (FileUtil.isFileExist(staticVal.dbPath+"index.ddd")) {
                    staticVal.LcallMenu = FileUtil.readFile(new File(staticVal.dbPath+"index.ddd")).trim();
                }
                // init returns 0 on success. The results 1 (no library file found), -3 (bad path)
                // and -1 (copy or load failure) all keep the user on this screen with a toast.
                if(init() != 0){
                    Toast.makeText(DieselMenuActivity.this, getString(R.string.loaderror), Toast.LENGTH_LONG).show();
                }else{
                    Intent i = new Intent(DieselMenuActivity.this,DiagMenu.class);
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Recursively adds each file under root whose lower-cased name contains ".png" to listFile. A
     * folder for which listFiles returns null is skipped.
     */
    private void getAllFiles(String root){
        Log.e("psthddd",root);
        File dir = new File(root);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                getAllFiles(file.toString());
            } else {
                String imgpath = file.getName().toLowerCase();
                if(imgpath.contains(".png")){
                    listFile.add(file);
                }
            }
        }
    }
    private void getData(String dp)
    {
        // listFile is filled by the recursive getAllFiles, so it is cleared before each scan.
        listFile.clear();
        getAllFiles(mypath+dp);
        for (int i = 0; i < listFile.size(); i++) {
            // 根据文件树取多个图片相同的重复目录和品牌
            String  tempPath = listFile.get(i).toString().substring(0,listFile.get(i).toString().lastIndexOf("/"));
            Log.v(TAG,tempPath);
            String  tempType = tempPath.substring(tempPath.lastIndexOf("/")+1);
            Log.v(TAG,tempType);
            tempPath = tempPath.substring(0,tempPath.lastIndexOf("/"));
            Log.v(TAG,tempPath);
            String  tempCompany = tempPath.substring(tempPath.lastIndexOf("/")+1);
            Log.v(TAG,tempCompany);
            String content = "";
            if(FileUtil.isFileExist("/sdcard/ZyDiagSys/CarInf/Diesel/Diesels/"+tempCompany+File.separator+tempType+"/car.ini"))
            {
                File f = new File ("/sdcard/ZyDiagSys/CarInf/Diesel/Diesels/"+tempCompany+File.separator+tempType+"/car.ini");
                content = FileUtil.readFile(f);
            }
            DieselPic tempDiesel = new DieselPic(listFile.get(i).toString(),content);
            myList.add(tempDiesel);
        }
    }
    public int init()
    {
        mContext = DieselMenuActivity.this;
        return loadSO(mContext,soPath);   // soPath路径为sd卡路径
    }
    /**
     * return digit
     */
    private int loadSO(Context context,String soPath) {
        // The private libs folder is emptied first, so the copy below is normally made fresh on
        // each call instead of reusing an older file of the same name.
        File dirPrivate = context.getDir("libs", Context.MODE_PRIVATE);
        deleteFiles(dirPrivate);
        Pattern pattern = Pattern.compile("[/]+");
        FileInputStream insSrc = null;
        FileOutputStream outs = null;
        try {
          String localPath = Environment.getExternalStorageDirectory()+soPath;
          Log.v(TAG, "localPath:"+localPath);
          // Splitting on runs of slashes makes the last token the bare file name, e.g.
          // "libDiag.so", which also names the private copy.
          String[] tokens = pattern.split(soPath);
          if(tokens == null || (tokens.length <= 0) || (tokens[tokens.length - 1] == "")){
              Log.v(TAG, "File path error!");
              return -3;
          }
          else{
              File fileWork = null;
              File file = new File(localPath);
              // Falls back to ZyDiagSys/libDiag.so at the storage root. When neither file exists,
              // the method returns 1 without loading anything.
              if (!file.exists())
              {
                  Log.v(TAG, file.getAbsolutePath() + " is not fond!");
                  fileWork = new File(Environment.getExternalStorageDirectory()+"/ZyDiagSys/"
                          +"libDiag.so");
                  if(!fileWork.exists()){
                      return 1;
                  }
              }
              else{
                  fileWork = file;
              }
              insSrc = new FileInputStream(fileWork);

              File targetFile = new File(dirPrivate, tokens[tokens.length - 1]);
              // The whole source is read into memory in 1 KB reads and then written to the private
              // file in a single write.
              if (!targetFile.exists()) {
                  Log.v(TAG, "### " + targetFile.getAbsolutePath()+ " is not exists");
                  outs = new FileOutputStream(targetFile);
                  Log.v(TAG, "FileOutputStream:" + outs.toString() + ",tokens:" + tokens[tokens.length - 1]);
                  ByteArrayOutputStream out = new ByteArrayOutputStream();

                  byte[] bytes = new byte[1024];
                  int len = 0;

                  while ((len = insSrc.read(bytes)) != -1) {
                      out.write(bytes, 0, len);
                  }
                  outs.write(out.toByteArray());
                  out.close();
                  outs.close();
              }
              insSrc.close();
              Log.v(TAG, "### System.load start");
              // System.load takes an absolute path, so the private copy's full path is passed. A
              // library that fails to link raises UnsatisfiedLinkError, which the catch below
              // turns into -1.
              System.load(targetFile.getAbsolutePath());
              Log.v(TAG, "### System.load End");
          }
        }catch (Exception | UnsatisfiedLinkError e) {
          Log.v(TAG, "Exception   "+e.getMessage());
          e.printStackTrace();
          return -1;
        }
        return 0;
    }

    /**
     * Deletes only the folder's direct entries; File.delete does not remove a subfolder that still
     * has contents.
     */
    private static void deleteFiles(File file) {
        if (file != null && file.exists() && file.isDirectory()) {
            for (File item : file.listFiles()) {
                item.delete();
            }
        }
    }

    /**
     * Grid adapter over the activity's myList. Each cell shows a DieselPic's title and decodes its
     * picture file on every bind. A file that cannot be decoded gives a null bitmap, so the image
     * is left empty.
     */
    public class DieselMenuAdapter extends BaseAdapter {
        private List<DieselPic>list;

        private LayoutInflater inflater;

        public DieselMenuAdapter (Context context,List<DieselPic> list) {
            this.list = list;
            this.inflater = LayoutInflater.from(context);
        }
        public int getCount() {
            if(list!=null){
                return list.size();
            }else{
                return 0;
            }
        }
        public Object getItem(int position) {
            return list.get(position);
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder holder;
            // Rows are recycled. Only a new row inflates the layout and keeps its views in a
            // ViewHolder tag; a reused row takes them back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.diesel_menu_item, null);

                holder.image=convertView.findViewById(R.id.diesel_item);
                holder.title=convertView.findViewById(R.id.txId);

                convertView.setTag(holder);
            } else{
                holder = (ViewHolder)convertView.getTag();
            }
            holder.title.setText(list.get(position).getTitle());
            holder.image.setImageBitmap(BitmapFactory.decodeFile(list.get(position).getImagePath()));
            return convertView;
        }
        class ViewHolder {
            public TextView title;
            public ImageView image;
        }
    }
}

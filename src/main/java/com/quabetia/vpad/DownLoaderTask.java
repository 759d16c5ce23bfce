/*
 * Downloads one URL into a folder on a background thread, showing a horizontal progress dialog
 * when given a context, then calls back into the calling screen. download opens the connection and
 * skips the transfer when a file of the same length already exists. Otherwise it copies the stream
 * through ProgressReportingOutputStream, whose writes publish the running byte total.
 * onProgressUpdate tells the two kinds of update apart by argument count, and onPostExecute picks
 * the callback by the context's type and staticVal.ECUflash.
 */
package com.quabetia.vpad;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownLoaderTask extends AsyncTask<Void, Integer, Long> {
    private final String TAG = "DownLoaderTask";
    private URL mUrl;
    private File mFile;
    private  ProgressDialog mDialog;
    private Context mContext;
    public DownLoaderTask(String url, String out, Context ctx)
    {
        if(ctx != null)
        {
            mDialog = new ProgressDialog(ctx);
            mContext = ctx;
        }
        else
        {
            mDialog = null;
        }
        try {
            mUrl = new URL(url);
            // The local name is the last segment of the URL path, e.g. a path /a/b/pkg.zip is
            // saved as out/pkg.zip.
            String name = new File(mUrl.getFile()).getName();
            mFile = new File(out, name);
            Log.d(TAG, "out="+out +", name="+name +",mUrl.getFile()="+mUrl.getFile());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    protected void onPreExecute() {
        if(mDialog != null){
            if(staticVal.dataUpd)// 正在更新车型
                mDialog.setTitle("正在更新车型数据...");
            else
                mDialog.setTitle("正在下载...");
            mDialog.setMessage(mFile.getName());
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        }
    }
    @Override
    protected Long doInBackground(Void... params) {
        return download();
    }
    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mDialog == null) {
            return;
        }
        // Two values (0, length) set up the bar, and a length of -1 means the size is unknown, so
        // the bar becomes indeterminate. A single value is the number of bytes written so far.
        if(values.length > 1){
            int max = values[1];
            if(max == -1){
                mDialog.setIndeterminate(true);
            }else {
                mDialog.setMax(max);
            }
        }else{
            mDialog.setProgress(values[0]);
        }
    }
    @Override
    protected void onPostExecute(Long result) {
        if(mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
        // A task built without a context shows no toast and calls no screen. A result of 0, from a
        // file already present, counts as success.
        if (isCancelled() || mContext == null) return;
        if (result < 0) {
            Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
            return;
        }
       // VCIupdate is checked first. With ECUflash set, the context is cast to YTOMain, and any
       // other context must be a MainMenuAtivy for its cast to succeed.
       if(mContext instanceof VCIupdate){
           //---vci firmware--
           ((VCIupdate)mContext).startUpd();
       }
       else if(staticVal.ECUflash){
           ((YTOMain)mContext).haveDownLoadYTO();

       }else if(mContext instanceof YTOMain){
           ((YTOMain)mContext).haveDownLoad();
       }else{
           //---diag----
           ((MainMenuAtivy)mContext).haveDownLoad();
       }

    }

    private long download() {
        int downFileLen = -1;
        try {
            URLConnection connection = mUrl.openConnection();
            int fileLength = connection.getContentLength();
            // getContentLength gives -1 when the size is unknown, which never equals a file
            // length, so an existing file is reused only when the reported size matches.
            if (mFile.exists() && fileLength == mFile.length()){
                Log.d(TAG, "file "+mFile.getName()+" already exits!!");
                return 0;
            }
            mOutputStream = new ProgressReportingOutputStream(mFile);
            publishProgress(0, fileLength);
            downFileLen =  copy(connection.getInputStream(), mOutputStream);

            // A short copy can be detected only when the length is known; otherwise the copied
            // count is returned as it is.
            if (downFileLen != fileLength && (fileLength != -1)) {
                Log.e(TAG, "Download incomplete bytesCopied=" + downFileLen + ", length"
                        + fileLength);
                downFileLen = -1;
            }
            mOutputStream.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (downFileLen < 0)
            mFile.delete(); // 下载失败: 不留下会被当作已下载的文件
        return downFileLen;
    }
    private ProgressReportingOutputStream mOutputStream;
    private int mProgress = 0;
    /**
     * Adds up bytes as they reach the file. The 8 KB buffered stream in copy hands them over in
     * chunks, so the dialog advances one chunk at a time.
     */
    private final class ProgressReportingOutputStream extends FileOutputStream {
        public ProgressReportingOutputStream(File file) throws FileNotFoundException {
            super(file);
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            super.write(buffer, byteOffset, byteCount);
            mProgress += byteCount;
            publishProgress(mProgress);
        }
    };

    /**
     * Returns the number of bytes copied, or -1 on a read or write error. Closing the buffered
     * streams also closes the connection stream and the file stream they wrap.
     */
    private int copy(InputStream input, OutputStream output) {
        byte[] buffer = new byte[8 * 1024];
        int count = 0;
        BufferedInputStream in = new BufferedInputStream(input, 8 * 1024);
        BufferedOutputStream out = new BufferedOutputStream(output, 8 * 1024);
        try {
            int n = 0;
            while (-1 != (n = in.read(buffer, 0, 8 * 1024))) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            count = -1;
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }
}

/*
 * Downloads a file over HTTP on a background thread into a given directory, with a modal
 * horizontal progress dialog measured in megabytes, and on success opens the saved file with the
 * system package installer. onPreExecute must create the dialog before doInBackground runs,
 * because the background step sets its maximum. The byte counter per flows through publishProgress
 * to onProgressUpdate, and onPostExecute closes the dialog and shows a toast for the outcome.
 */
package com.lorvilia.caihongtoforcustomer.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadAsyncTask extends AsyncTask<String, Integer, Boolean> {
    private Context mContext;

    public DownloadAsyncTask(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Running total of bytes written, never reset, so each task instance counts one download.
     */
    int per = 0;
    private ProgressDialog perDialog = null;
    private String fullPath = null;

    /**
     * Expects three params: source URL, target directory and file name. fullPath joins the last
     * two by plain concatenation, so the directory string needs a trailing separator to name the
     * same file written below. Any non-200 status, bad URL or I/O error yields false.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        //params[0] 下载路径  params[1]文件路径  params[2]文件名
        fullPath = params[1] + params[2];
        try {
            URL url = new URL(params[0]);
            HttpURLConnection httpURLConn = (HttpURLConnection) url.openConnection();
            httpURLConn.setConnectTimeout(10000);
            httpURLConn.connect();
            if (httpURLConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Maximum in whole megabytes by integer division: a 5,500,000-byte body gives 5,
                // and an unknown length of -1 gives 0.
                perDialog.setMax(httpURLConn.getContentLength() / 1024 / 1024);
                File adFile = new File(params[1]);
                if (!adFile.exists()) {
                    adFile.mkdirs();
                }
                File adFileDoc = new File(adFile, params[2]);
                if (!adFileDoc.exists()) {
                    adFileDoc.createNewFile();
                }
                InputStream inputStream = httpURLConn.getInputStream();
                FileOutputStream fileOutputStream = new FileOutputStream(adFileDoc);
                byte byteBuffer[] = new byte[1024];
                int hasReadLength = 0;
                // Progress is published after each read of up to 1024 bytes, as a cumulative byte
                // count that onProgressUpdate turns into megabytes.
                while ((hasReadLength = inputStream.read(byteBuffer)) > 0) {
                    per += hasReadLength;
                    publishProgress(per);
                    fileOutputStream.write(byteBuffer, 0, hasReadLength);
                }
                fileOutputStream.close();//关闭IO流
                inputStream.close();
                return true;
            } else {
                return false;
            }
        } catch (MalformedURLException e) {
            return false;
        } catch (IOException e) {
            return false;
        }


    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        perDialog.dismiss();
        if (aBoolean) {

            Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();
            installApkFile(fullPath);

        } else {
            Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        perDialog = new ProgressDialog(mContext);
        perDialog.setMessage("正在下载...");
        perDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        perDialog.setCancelable(false);
        perDialog.setCanceledOnTouchOutside(false);
        perDialog.setTitle("彩虹兔客户端");
        perDialog.show();

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        perDialog.setProgress(values[0] / 1024 / 1024);
    }

    public void installApkFile(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android N on, the file is exposed as a content URI through FileProvider with a read
        // grant, so the authority string must match a provider the app declares; older versions
        // pass a plain file URI instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(mContext, "com.lorvilia.caihongtoforcustomer.fileprovider", new File(filePath));
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }


}

/*
 * Downloads an expense photo on a background thread, saves it as a JPEG file under a photo folder
 * in external storage, and hands the file to a listener on the main thread. doInBackground reads
 * the user token and calls loadImageFile, which fetches the bytes, decodes them to a bitmap and
 * re-encodes them into the named file. Any failure yields null. onPostExecute also turns the
 * result into null when the task was cancelled. The listener must be set before the task finishes
 * to receive the result.
 */
package com.zalritra.httprequest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.zalritra.bean.OPUserInfo;
import com.zalritra.delivery.TaskParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoaderAsync extends AsyncTask<TaskParam, Void, File> {

    private ImageLoaderAsynListener listener;
    private Context mContext;
    private String fileName;
    private String expenseId;

    /**
     * Target folder for the saved photo; the file inside it takes the name passed to the
     * constructor.
     */
    private String PicDir =Environment.getExternalStorageDirectory().getAbsolutePath()+ "/openport/photo/";

    public ImageLoaderAsync(Context context,String fileName,String expenseId) {
        this.mContext=context;
        this.fileName=fileName;
        this.expenseId=expenseId;
    }

    @Override
    protected File doInBackground(TaskParam... taskparam) {
        // The token is looked up when the task runs on the worker thread, not when it is
        // constructed.
        File file =loadImageFile(expenseId,fileName,OPUserInfo.getToken(mContext));
        return file;
    }

    @Override
    protected void onPostExecute(File imageFile) {
        // A cancelled task reports null, so the listener sees the same value as for a failed
        // download.
        if (isCancelled()) {
            imageFile = null;
        }

        if (listener != null) {
            listener.onImageLoaded(imageFile);
        }
    }

    public void setListener(
            ImageLoaderAsynListener listener) {
        this.listener = listener;
    }

    public interface ImageLoaderAsynListener {
        public void onImageLoaded(File imageFile);
    }

    private File loadImageFile(String expenseId,String fileName,String token){
        File file=null;
        InputStream is=null;
        ByteArrayOutputStream ous=null;
        FileOutputStream out=null;
        try{

            // The expense id is appended to the path, and the token travels in a request header
            // rather than in the URL.
            String path= Api.getApiUrl(mContext)+ "/delivery/expense/pic/get/"+expenseId;
            System.out.println("IKT-load-expense-photo-url: "+path);
            URL url=new URL(path);
            HttpURLConnection conn= (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.addRequestProperty("x-openport-token",token);
            conn.addRequestProperty("Accept","application/json");
            // Only the connect timeout is set here, at 3000 ms, independent of the country-based
            // values in Api.
            conn.setConnectTimeout(3000);
            conn.connect();
            is=conn.getInputStream();//get data
            ous=new ByteArrayOutputStream();
            byte[] buffer=new byte[1024];
            int len=-1;
            // Buffers the whole response in memory in 1 KB chunks, because decodeByteArray needs
            // the complete byte array.
            while((len=is.read(buffer))!=-1){
                ous.write(buffer,0,len);
            }
            byte[] content=ous.toByteArray();
            ous.close();
            is.close();
            Bitmap bitmap=decodeBitmapByArray(content);

            file=new File(PicDir,fileName);
            try {
                // The result and any failure of createNewFile are ignored; the FileOutputStream
                // below creates the file or truncates an existing one.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                out = new FileOutputStream(file);
                // Re-encodes at JPEG quality 100, so the saved file is JPEG whatever format the
                // server sent. The stream is flushed and closed only when compress reports
                // success.
                if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    out.flush();
                    out.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
        return file;
    }

    private Bitmap decodeBitmapByArray(byte[] content){
        BitmapFactory.Options options=new BitmapFactory.Options();
        Bitmap bm=null;
        final int LEN=content.length;
        options.inJustDecodeBounds=false;
        options.inDither=false;
        options.inPurgeable=true;
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving memory but
        // dropping the alpha channel. inJustDecodeBounds is false, so a full bitmap is decoded.
        options.inPreferredConfig=Bitmap.Config.RGB_565;
        bm=BitmapFactory.decodeByteArray(content, 0, LEN, options);
        return bm;
    }
}

package com.zalritra.delivery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for the pictures picked from the phone's gallery.
 */
public class ImageOptionUtils {

    /**
     * The file path of a picked picture: the DATA column of its content Uri, the path of a file Uri,
     * or null when it can't be found.
     */
    public static String getRealPathFromURI(Uri contentUri, Context context) {
        if ("file".equals(contentUri.getScheme())) {
            return contentUri.getPath();
        }
        String path = null;
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (index != -1 && cursor.moveToFirst()) {
                path = cursor.getString(index);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Copies the picture at path into the app's photo folder (/openport/photo/) to be uploaded from there.
     * Returns the file Uri of the copy, or null when it failed.
     */
    public static Uri upfilepath(String path, Context context, boolean deleteSource) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/openport/photo/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File source = new File(path);
        File target = new File(dir, System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            target.delete();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Uri.fromFile(target);
    }
}

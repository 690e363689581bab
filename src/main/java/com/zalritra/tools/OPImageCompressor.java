/*
 * A Builder collects the context, source path, signature flag, otp, camera mode and listener and
 * passes them to the private constructor. compress() then runs an AsyncTask whose background step
 * calls compressImage on the stored path. The path it returns goes to onFinis together with the
 * unchanged signature flag and otp. That path is the new file, or the source itself when an early
 * exit is taken. Each compress() call starts a new task.
 */
package com.zalritra.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.helper.OPImageUploadingUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compresses a photo before it is uploaded: scales it down to at most 1280x1024, turns it upright and saves
 * it as a JPEG of the quality set in the settings into /openport/photo/, off the main thread.
 * The listener is called on the main thread before and after.
 */
public class OPImageCompressor {

    private static final String TAG = "OPImageCompressor";
    /**
     * These are the output bounds. Their ratio, 1280/1024 = 1.25, decides below whether the width
     * or the height is the limiting side.
     */
    private static final float MAX_WIDTH = 1280f;
    private static final float MAX_HEIGHT = 1024f;

    private Context context;
    private String path;
    private boolean isSignature;
    private String otp;
    private String cameraMode;

    // listener
    private OPImageCompressorListener listener;

    public interface OPImageCompressorListener {
        void onStart();
        void onFinis(String path, boolean isSignature, String otp);
    }

    /**
     * Instances come only from Builder.build(). Any value the builder was not given stays null or
     * false here.
     */
    private OPImageCompressor(Context context, String path, boolean isSignature, String otp, String cameraMode,
                              OPImageCompressorListener listener) {
        this.context = context;
        this.path = path;
        this.isSignature = isSignature;
        this.otp = otp;
        this.cameraMode = cameraMode;
        this.listener = listener;
    }

    /**
     * This returns at once. The resulting path arrives only through the listener's onFinis.
     */
    public void compress() {
        new OPImageCompressorAsync().execute(path);
    }

    private String compressImage(String filePath) {
        int imageQuality = OPSettingInfo.getImageQuality(context);
        Log.d(TAG, "IKT-imageQuality: " + imageQuality);

        // Quality 100 keeps the original image
        if (imageQuality == 100) {
            return filePath;
        }
        // A stored quality of 0 is treated as 75 for the JPEG encoder.
        if (imageQuality == 0) {
            imageQuality = 75;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without loading pixels, so the photo
        // can be measured cheaply.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        // Keep the original when its size could not be read
        if (actualHeight == 0 || actualWidth == 0) {
            return filePath;
        }

        // width and height are set keeping the aspect ratio of the image
        float imgRatio = (float) actualWidth / (float) actualHeight;
        // Example: 4000x3000 has ratio 1.333 > 1.25, so the width becomes 1280 and the height
        // 3000*1280/4000 = 960. A 3000x4000 portrait (ratio 0.75) gets height 1024 and width 768.
        // Images already inside both bounds keep their size.
        if (actualHeight > MAX_HEIGHT || actualWidth > MAX_WIDTH) {
            if (imgRatio < MAX_WIDTH / MAX_HEIGHT) {
                actualWidth = (int) ((float) actualWidth * (MAX_HEIGHT / (float) actualHeight));
                actualHeight = (int) MAX_HEIGHT;
            } else if (imgRatio > MAX_WIDTH / MAX_HEIGHT) {
                actualHeight = (int) ((float) actualHeight * (MAX_WIDTH / (float) actualWidth));
                actualWidth = (int) MAX_WIDTH;
            } else {
                actualHeight = (int) MAX_HEIGHT;
                actualWidth = (int) MAX_WIDTH;
            }
        }

        // load a scaled down version of the original image
        options.inSampleSize = new OPImageUploadingUtils(context).calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        Bitmap scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        // After a full decode, outWidth and outHeight hold the sampled size. Example: 4000 decoded
        // with sample 4 is 1000 wide, so ratioX = 1280/1000 = 1.28.
        float ratioX = (float) actualWidth / (float) options.outWidth;
        float ratioY = (float) actualHeight / (float) options.outHeight;
        float middleX = (float) actualWidth / 2;
        float middleY = (float) actualHeight / 2;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // The bitmap is drawn centred and the matrix scales about the centre, so it fills the
        // whole target canvas. FILTER_BITMAP_FLAG smooths the scaling.
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        // turn the image as the camera has taken it
        try {
            ExifInterface exif = new ExifInterface(filePath);
            // The default 0, and any orientation other than 90, 180 or 270, leaves the matrix as
            // identity. The copy below then keeps the image as it is.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            // A 90 or 270 turn swaps the sides, so 1280x960 is saved as 960x1280.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Each output gets a new time-stamped name in the photo folder, so the source file is
        // never overwritten.
        String compressedFilePath = getFilename();
        try {
            FileOutputStream out = new FileOutputStream(compressedFilePath);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return filePath;
        }

        // The source is kept only in camera mode "camera_mode_none". Any other mode, null
        // included, deletes it after a successful save.
        if (!"camera_mode_none".equals(cameraMode)) {
            // the camera's original is not needed any more
            if (new File(filePath).delete()) {
                Log.d(TAG, "compressImage: IKT-The original image is deleted!");
            } else {
                Log.d(TAG, "compressImage: IKT-Failed to delete the original image");
            }
        }

        return compressedFilePath;
    }

    /**
     * If the folder cannot be made, opening the stream in compressImage throws, and the source
     * path is returned.
     */
    private String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "openport/photo");
        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker. The
     * null checks make the listener optional.
     */
    private class OPImageCompressorAsync extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return compressImage(params[0]);
        }

        @Override
        protected void onPostExecute(String filePath) {
            if (listener != null) {
                listener.onFinis(filePath, isSignature, otp);
            }
        }
    }

    /**
     * Every setter returns the builder for chaining. build() passes the values as set, so a
     * missing context or path shows up only when compress() runs.
     */
    public static class Builder {
        private Context mContext;
        private String path;
        private boolean isSignature;
        private String otp;
        private String cameraMode;
        private OPImageCompressorListener listener;

        public Builder() {
        }

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setSignature(boolean isSignature) {
            this.isSignature = isSignature;
            return this;
        }

        public Builder setOtp(String otp) {
            this.otp = otp;
            return this;
        }

        public Builder setCameraMode(String cameraMode) {
            this.cameraMode = cameraMode;
            return this;
        }

        public Builder setListener(OPImageCompressorListener listener) {
            this.listener = listener;
            return this;
        }

        public OPImageCompressor build() {
            return new OPImageCompressor(mContext, path, isSignature, otp, cameraMode, listener);
        }
    }
}

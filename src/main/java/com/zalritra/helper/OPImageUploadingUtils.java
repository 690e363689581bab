package com.zalritra.helper;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * Helps to scale a picture down before it is uploaded.
 */
public class OPImageUploadingUtils {

    private Context context;

    public OPImageUploadingUtils(Context context) {
        this.context = context;
    }

    /**
     * The sample size that decodes the picture (its size is in options) close to the requested
     * width and height, with no more than twice their pixels.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }
}

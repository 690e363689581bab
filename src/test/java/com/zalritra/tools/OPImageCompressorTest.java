/*
 * Writes a 2560×1920 JPEG to the cache directory and runs OPImageCompressor on it with
 * camera_mode_none. It then polls for up to about two seconds until the listener's onFinis returns
 * a path. Finally it reads only the bounds of the resulting file and expects 1280×960, the same
 * 4:3 shape at half the size. The test also expects the result to be a new path, not the original
 * file.
 */
package com.zalritra.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** A photo is made small before upload (UpdatePod*, OPAddPhotoActivity). */
@RunWith(RobolectricTestRunner.class)
public class OPImageCompressorTest {

    @Test
    public void aLargePhotoIsScaledIntoTheUploadSizeKeepingItsShape() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(2560, 1920, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A one-element array, because the anonymous listener can only capture effectively final
        // variables but must still hand back the path.
        String[] result = new String[1];
        new OPImageCompressor.Builder().setContext(context).setPath(photo.getPath()).setCameraMode("camera_mode_none")
                .setListener(new OPImageCompressor.OPImageCompressorListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinis(String path, boolean isSignature, String otp) {
                        result[0] = path;
                    }
                }).build().compress();
        // At most 200 rounds of 10 ms, about two seconds. Idling runs the callbacks posted to the
        // main looper, and the sleep gives any worker thread real time to finish.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }

        // The compressed photo must be written to a new path, so the original file is left as it
        // was.
        assertNotEquals(photo.getPath(), result[0]);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without decoding the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result[0], size);
        // 2560×1920 becomes 1280×960: both sides are halved, so the 4:3 ratio is kept.
        assertEquals(1280, size.outWidth);
        assertEquals(960, size.outHeight);
    }
}

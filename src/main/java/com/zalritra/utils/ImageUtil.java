package com.zalritra.utils;

import com.zalritra.async.OPAsync;
import com.zalritra.async.OPPromise;
import com.zalritra.delivery.MainApplication;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageUtil {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Downloads the image at the url (with the user's token) into the cache directory, off the main
     * thread; the promise is resolved with the path of the file.
     */
    public static OPPromise<String, Exception> getImageFromURL(final String url, final String token) {
        return OPAsync.async(params -> {
            Request request = new Request.Builder()
                    .get()
                    .url(url)
                    .addHeader("x-openport-token", token)
                    .build();
            try (Response response = client.newCall(request).execute()) {
                if (response.code() != 200) {
                    throw new Exception("Error in loading image: " + response.code());
                }
                File file = new File(MainApplication.getContext().getCacheDir(), "image_" + url.hashCode());
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(response.body().bytes());
                }
                return file.getAbsolutePath();
            }
        }).execute();
    }
}

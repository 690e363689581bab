package com.zalritra.async;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a request off the main thread and resolves, on the main thread, with its status code and body
 * (whatever the status); an I/O error rejects.
 */
public class OPHttpRequest {

    private static final OkHttpClient client = new OkHttpClient();

    public static OPPromise<OPHttpResponse, Exception> execute(final Request.Builder builder) {
        return OPAsync.async(params -> {
            try (Response response = client.newCall(builder.build()).execute()) {
                return new OPHttpResponse(response.code(), response.body().string());
            }
        }).execute();
    }
}

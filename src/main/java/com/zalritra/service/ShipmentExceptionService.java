/*
 * Wraps three delivery API calls about shipment exceptions, each returning an OPPromise resolved
 * from the HTTP response. A GET fetches exception reasons for a shipment and maps the JSON array
 * to OPExceptionReason objects; a multipart POST uploads a photo file with the operation in a
 * header; a POST sends a comment. Each call authenticates with the user token read through
 * MainApplication's context, and any status other than 200 rejects the promise.
 */
package com.zalritra.service;

import android.util.Log;

import com.zalritra.async.OPDeferred;
import com.zalritra.async.OPHttpRequest;
import com.zalritra.async.OPPromise;
import com.zalritra.bean.OPExceptionReason;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.delivery.MainApplication;
import com.zalritra.httprequest.Api;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShipmentExceptionService {
    private static final String TAG = ShipmentExceptionService.class.getName();

    public static OPPromise<List<OPExceptionReason>, Exception> getShipmentSkuException(String shipmentId) {
        final String token = OPUserInfo.getToken(MainApplication.getContext());
        // The type query parameter is always shipment; shipmentId is inserted as given.
        String apiUrl = String.format("%s/delivery/exceptions?shipmentId=%s&type=%s", Api.getApiUrl(MainApplication.getContext()), shipmentId, "shipment");
        final Request.Builder builder = new Request.Builder()
                .get()
                .url(apiUrl)
                .addHeader("x-openport-token", token);
        return OPHttpRequest.execute(builder).thenReturn(response -> {
            List<OPExceptionReason> exceptionReasons = new ArrayList<>();

            // Only 200 counts as success, so a 204 also rejects.
            if (response.getStatusCode() != 200) {
                throw new Exception("Error in processing request: " + response.getStatusCode());
            }

            // The body must be a JSON array; an object or a malformed body throws here and fails
            // the callback just as the status check does.
            JSONArray jsonResponse = new JSONArray(response.getBody());

            for (int i = 0; i < jsonResponse.length(); i++) {
                final JSONObject jsonObject = jsonResponse.getJSONObject(i);
                final OPExceptionReason opExceptionReason = new OPExceptionReason(jsonObject);
                exceptionReasons.add(opExceptionReason);
            }
            return exceptionReasons;
        });
    }

    /**
     * fileName is a path, and only its last segment is sent as the part's file name, so /a/b/p.jpg
     * goes out as p.jpg.
     */
    public static OPPromise<String, Exception> uploadPhotoException(final ShipmentInfo shipmentInfo, final String fileName, final String operation) {
        final File file = new File(fileName);
        final String apiUrl = String.format("%s/delivery/shipments/%s/upload", Api.getApiUrl(MainApplication.getContext()), shipmentInfo.getId());
        final String token = OPUserInfo.getToken(MainApplication.getContext());
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("jpeg"), file))
                .build();

        final Request.Builder builder = new Request.Builder()
                .url(apiUrl)
                .post(requestBody)
                .addHeader("x-openport-token", token)
                .addHeader("x-openPort-operation", operation)
                .addHeader("x-openport-image-type", "IMG");
        return OPHttpRequest.execute(builder).thenReturn(response -> {
            // On failure the server's body text becomes the exception message.
            if (response.getStatusCode() != 200) {
                throw new Exception(response.getBody());
            }
            return response.getBody();
        });
    }

    /**
     * selectedCommentId is sent as shipment_id inside a one-element array, for example
     * [{"shipment_id":5,"comment_txt":"late"}].
     */
    public static OPPromise postShipmentException(Integer selectedCommentId, String non_conformityComment) {
        // Building the request inside OPDeferred.when turns token or JSON errors into a rejected
        // promise; the HTTP call is then chained on the built builder.
        return OPDeferred.<Request.Builder, Exception>when(() -> {
            final String token = OPUserInfo.getToken(MainApplication.getContext());
            String apiUrl = String.format("%s/delivery/exceptions", Api.getApiUrl(MainApplication.getContext()));
            final String stringEntity = new JSONArray()
                    .put(0, new JSONObject()
                            .put("shipment_id", selectedCommentId)
                            .put("comment_txt", non_conformityComment))
                    .toString();
            Log.d(TAG, String.format("%s %s", apiUrl, stringEntity));
            return new Request.Builder().url(apiUrl)
                    .post(RequestBody.create(MediaType.parse("application/json"), stringEntity))
                    .addHeader("x-openport-token", token);
        }).thenReturn(builder -> OPHttpRequest.execute(builder).thenReturn(response -> {
            if (response.getStatusCode() != 200) {
                throw new Exception("Error in processing request: " + response.getStatusCode());
            }
            // Resolves with the status code, which can only be 200 at this point.
            return response.getStatusCode();
        }));
    }

}

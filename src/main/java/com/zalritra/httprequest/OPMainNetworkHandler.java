/*
 * Builds OkHttp requests for the account, country, reward, OTP, app-version and stored-event
 * endpoints, and runs each of them through one shared execute step. Each public method forms a URL
 * from Api.getApiUrl, adds a JSON body and the token header where needed, and hands the builder to
 * execute. execute adds the common headers and sends the outcome to the one listener set with
 * setMainNetworkHandlerListener. Its boolean decides whether a non-2xx status goes to
 * onResponseWithErrorCode or to onFailure. One listener field serves every call, so overlapping
 * requests on one instance all report to the listener that is set when each reply arrives.
 */
package com.zalritra.httprequest;

import android.content.Context;
import android.util.Log;

import com.zalritra.async.OPHttpRequest;
import com.zalritra.bean.OPUserInfo;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Requests of the registration, password, country, reward, OTP, update and undo screens.
 * The request runs off the main thread (OPHttpRequest); the listener is called on the main thread:
 * onResponse with the body of a 2xx reply, onFailure with the error when no reply came.
 * A reply with another status code goes, as a string, to onResponseWithErrorCode for the calls whose
 * screens handle it there (countries, update check, undo events) and to onFailure for the others.
 */
public class OPMainNetworkHandler {

    private static final String TAG = "OPMainNetworkHandler";

    /**
     * Plain JSON body type; the other two are the v2 and v3 delivery media types, and only
     * sendPodEvent sends them.
     */
    private static final String JSON = "application/json;charset=UTF-8";
    private static final String DELIVERY_V2_JSON = "application/vnd.openport.delivery.v2+json;charset=UTF-8";
    private static final String DELIVERY_V3_JSON = "application/vnd.openport.delivery.v3+json;charset=UTF-8";

    /**
     * Used for the base URL, the stored token and the package name.
     */
    private Context mContext;
    /**
     * Single receiver for every request made through this instance; while it is null, replies are
     * only logged.
     */
    private OPMainNetworkHandlerListener mainNetworkHandlerListener;

    public interface OPMainNetworkHandlerListener {
        void onResponse(String response);

        void onResponseWithErrorCode(String errorCode);

        void onFailure(String errorMessage);
    }

    public OPMainNetworkHandler(Context context) {
        this.mContext = context;
    }

    public void setMainNetworkHandlerListener(OPMainNetworkHandlerListener mainNetworkHandlerListener) {
        this.mainNetworkHandlerListener = mainNetworkHandlerListener;
    }

    /**
     * The country list is fetched without the token header, and a non-2xx status reaches the
     * caller through onResponseWithErrorCode.
     */
    public void getCountries() {
        String url = Api.getApiUrl(mContext) + "/delivery/user/countries";
        Log.d(TAG, "IKT-getCountries url: " + url);

        execute(new Request.Builder().url(url).get(), true);
    }

    /**
     * jsonEntity is sent unchanged; the caller builds the whole registration JSON.
     */
    public void registerUser(String jsonEntity) {
        String url = Api.getApiUrl(mContext) + "/delivery/driver/register";
        Log.d(TAG, "IKT-registerUser url: " + url);

        execute(new Request.Builder().url(url).post(body(JSON, jsonEntity)), false);
    }

    public void activate(String mobileNumber, String activationCode) {
        String url = Api.getApiUrl(mContext) + "/delivery/driver/activate";
        Log.d(TAG, "IKT-activate url: " + url);

        // The body is built from a HashMap, so the key order in the JSON text is not fixed.
        Map<String, String> entity = new HashMap<>();
        entity.put("mobileNumber", mobileNumber);
        entity.put("activationCode", activationCode);

        execute(new Request.Builder().url(url).post(body(JSON, new JSONObject(entity).toString())), false);
    }

    public void resendActivationCode(String mobileNumber) {
        String url = Api.getApiUrl(mContext) + "/delivery/driver/resendActivationCode";
        Log.d(TAG, "IKT-resendActivationCode url: " + url);

        Map<String, String> entity = new HashMap<>();
        entity.put("mobileNumber", mobileNumber);

        execute(new Request.Builder().url(url).post(body(JSON, new JSONObject(entity).toString())), false);
    }

    /**
     * Unlike the activation calls, which use the key mobileNumber, this body uses phoneNumber.
     */
    public void resetPassword(String phoneNumber) {
        String url = Api.getApiUrl(mContext) + "/delivery/user/resetPassword";
        Log.d(TAG, "IKT-resetPassword url: " + url);

        Map<String, String> entity = new HashMap<>();
        entity.put("phoneNumber", phoneNumber);

        execute(new Request.Builder().url(url).post(body(JSON, new JSONObject(entity).toString())), false);
    }

    public void changePassword(String oldPassword, String newPassword) {
        String url = Api.getApiUrl(mContext) + "/delivery/user/updatePassword";
        Log.d(TAG, "IKT-changePassword url: " + url);

        // the request body carries both passwords, so it is not logged
        Map<String, String> entity = new HashMap<>();
        entity.put("oldPassword", oldPassword);
        entity.put("newPassword", newPassword);

        execute(withToken(new Request.Builder().url(url).post(body(JSON, new JSONObject(entity).toString()))), false);
    }

    /**
     * POST carrying the token header; the body holds only the shipment number.
     */
    public void resendOtp(String shipmentNumber) {
        String url = Api.getApiUrl(mContext) + "/delivery/receiving/resendOtp";
        Log.d(TAG, "IKT-resendOtp url: " + url);

        Map<String, String> entity = new HashMap<>();
        entity.put("shipmentNumber", shipmentNumber);

        execute(withToken(new Request.Builder().url(url).post(body(JSON, new JSONObject(entity).toString()))), false);
    }

    // historyType: "point" or "withdrawal"
    public void getRewardHistoryFor(String historyType) {
        // historyType is appended to the path as it is, with no encoding, so it must be a plain
        // path segment.
        String url = Api.getApiUrl(mContext) + "/delivery/rewards/history/" + historyType;
        Log.d(TAG, "IKT-getRewardHistoryFor url: " + url);

        execute(withToken(new Request.Builder().url(url).get()), false);
    }

    public void claimReward() {
        String url = Api.getApiUrl(mContext) + "/delivery/rewards/claim";
        Log.d(TAG, "IKT-claimReward url: " + url);

        // OkHttp rejects a POST with no body, so an empty JSON object is sent.
        execute(withToken(new Request.Builder().url(url).post(body(JSON, "{}"))), false);
    }

    public void checkForUpdate() {
        // The app's own package name is the last path segment; a non-2xx status goes to
        // onResponseWithErrorCode, so the caller sees the code instead of a failure.
        String url = Api.getApiUrl(mContext) + "/delivery/app/version/" + mContext.getPackageName();
        Log.d(TAG, "IKT-checkForUpdate url: " + url);

        execute(new Request.Builder().url(url).get(), true);
    }

    // Sends a stored (undo) event of a single shipment: PUT of the stored entity to the stored url,
    // with the content type MainTask uses for that operation
    public void sendPodEvent(String eventType, String entity, String url) {
        Log.d(TAG, "IKT-sendPodEvent " + eventType + " url: " + url);

        // Example: eventType "podsku" gives the v3 type, while "pod" or any other value, null
        // included, keeps v2, because equals is called on the literal.
        String contentType = DELIVERY_V2_JSON;
        if ("pickupsku".equals(eventType) || "podsku".equals(eventType)) {
            contentType = DELIVERY_V3_JSON;
        }

        execute(withToken(new Request.Builder().url(url).put(body(contentType, entity))), true);
    }

    // Sends a stored (undo) event of a milk-run group: PUT of the stored entity to the stored url
    public void sendPodEventMilkrun(String eventType, String entity, String url) {
        Log.d(TAG, "IKT-sendPodEventMilkrun " + eventType + " url: " + url);

        // Milk-run events always use plain JSON, whatever eventType is; eventType only appears in
        // the log.
        execute(withToken(new Request.Builder().url(url).put(body(JSON, entity))), true);
    }

    private RequestBody body(String contentType, String entity) {
        // OkHttp takes the charset from the media type to encode the string; every constant here
        // names UTF-8.
        return RequestBody.create(MediaType.parse(contentType), entity);
    }

    /**
     * The token is read from OPUserInfo on each call, so a request built after a new login carries
     * the new token. getCountries, registerUser, activate, resendActivationCode, resetPassword and
     * checkForUpdate are sent without it.
     */
    private Request.Builder withToken(Request.Builder builder) {
        return builder.addHeader("x-openport-token", OPUserInfo.getToken(mContext));
    }

    /**
     * Shared tail of every request: it adds the common headers, starts the asynchronous call and
     * routes the reply. errorCodeAsResponse true sends a non-2xx status to
     * onResponseWithErrorCode, false sends it to onFailure.
     */
    private void execute(Request.Builder builder, final boolean errorCodeAsResponse) {
        builder.addHeader("Accept", "application/json")
                .addHeader("Cache-Control", "no-cache");

        OPHttpRequest.execute(builder).then(response -> {
            Log.d(TAG, "IKT-response code: " + response.getStatusCode());
            // The listener is read when the reply arrives, not when the request started, so
            // clearing it in between silences this reply.
            if (mainNetworkHandlerListener == null) {
                return;
            }
            // Example: 204 counts as success and its body goes to onResponse; 401 becomes the
            // string "401" for one of the two error callbacks.
            if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {
                mainNetworkHandlerListener.onResponse(response.getBody());
            } else if (errorCodeAsResponse) {
                mainNetworkHandlerListener.onResponseWithErrorCode(String.valueOf(response.getStatusCode()));
            } else {
                // onFailure therefore receives either a status code as text or, from the error
                // branch below, an exception's text, and the caller tells them apart by content.
                mainNetworkHandlerListener.onFailure(String.valueOf(response.getStatusCode()));
            }
        }).error(e -> {
            Log.d(TAG, "IKT-request failed: " + e);
            if (mainNetworkHandlerListener != null) {
                // e.toString() gives the exception class name followed by its message.
                mainNetworkHandlerListener.onFailure(e.toString());
            }
        });
    }
}

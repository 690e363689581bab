/*
 * Sends a shipment event to the delivery API as a JSON PUT holding the operation name, position
 * and timestamp, and returns a promise for the response. The position comes from the given
 * Location or, when that is null, from coordinates stored in OPSettingInfo. With no network, or on
 * a 408 reply, the event goes to the local queue, and the shipment's local status id is set to
 * statusId; a 2xx reply sets that status id too. Exceptions thrown while building the request come
 * back as a rejected promise instead of propagating.
 */
package com.zalritra.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.zalritra.async.OPDeferred;
import com.zalritra.async.OPHttpRequest;
import com.zalritra.async.OPPromise;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.delivery.MainApplication;
import com.zalritra.delivery.R;
import com.zalritra.delivery.SystemUtils;
import com.zalritra.httprequest.Api;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class ShipmentEventService {

    public static OPPromise pushEvent(Location location, final String TAG, final ShipmentInfo shipmentInfo, final String eventType, final int statusId, String eventName) {
        try {
            final Context context = MainApplication.getContext();
            // A network type of "0" is taken as no network.
            final boolean hasNetwork = !"0".equals(SystemUtils.getNetworkType(context));

            final String token = OPUserInfo.getToken(MainApplication.getContext());
            final String baseApiUrl = Api.getApiUrl(MainApplication.getContext());
            final String apiUrl = String.format("%s/delivery/shipments/%s", baseApiUrl, shipmentInfo.getId());
            Log.d(TAG, "IKT-event" + eventType + " url: " + baseApiUrl);

            final Date date = new Date();
            @SuppressLint("SimpleDateFormat") final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            final String eventDate = dateFormat.format(date);

            final String latitude;
            final String longitude;

            if (location != null) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
            } else {
                // These values are the stored strings and go into the JSON as they are.
                latitude = OPSettingInfo.getLatitude(context);
                longitude = OPSettingInfo.getLongitude(context);
            }

            final String stringEntity = new JSONObject()
                    .put("operation", eventName)
                    .put("latitude", latitude)
                    .put("longitude", longitude)
                    .put("eventDate", eventDate)
                    .toString();

            Log.d(TAG, "IKT-event_stop_loading stringEntity: " + stringEntity);

            // Offline, no request is built; the event is queued and the returned promise wraps
            // that queue write.
            if (!hasNetwork) {
                return OPDeferred.when(() ->
                        ShipmentEventService.addToQueue(context, shipmentInfo, eventType, eventDate, statusId, latitude, longitude)
                );
            }
            final MediaType parse = MediaType.parse("application/vnd.openport.delivery.v2+json;charset=UTF-8");
            RequestBody body = RequestBody.create(parse, stringEntity);
            final Request.Builder builder = new Request.Builder()
                    .url(apiUrl)
                    .put(body)
                    .addHeader("Accept", "application/json")
                    .addHeader("x-openport-token", token)
                    .addHeader("Cache-Control", "no-cache");
            return OPHttpRequest.execute(builder).thenReturn(response -> {
                // A 408 is queued but still shows the error toast and fails the promise, because
                // 408 also meets the >=300 check below.
                if (response.getStatusCode() == 408) {
                    // log event in local database
                    ShipmentEventService.addToQueue(context, shipmentInfo, eventType, eventDate, statusId, latitude, longitude);
                }
                // Only a 2xx updates the local status; a 1xx code matches none of these checks and
                // resolves unchanged.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {
                    OPDatabaseHandler.getInstance(context).updateShipmentStatusId(shipmentInfo.getId(), String.valueOf(statusId));
                    Toast.makeText(context, OPLanguageHandler.getStringValue(R.string.send_event_success), Toast.LENGTH_LONG).show();
                }
                if (response.getStatusCode() >= 300) {
                    Toast.makeText(context, OPLanguageHandler.getStringValue(R.string.toast_something_went_wrong), Toast.LENGTH_LONG).show();
                    throw new IllegalStateException("Error in request" + response.getStatusCode());
                }
                return response;
            });
        } catch (final Exception e) {
            // Failures while building the request, such as a JSON error or a null shipment, become
            // a rejected promise rather than being thrown to the caller.
            return OPDeferred.when(() -> {
                throw e;
            });
        }
    }

    /**
     * Queues the event with the same date and position the request would have carried, sets the
     * local status id to statusId, and tells the user it was queued.
     */
    private static void addToQueue(Context context, ShipmentInfo shipmentInfo, String eventType, String eventDate, int statusId, String latitude, String longitude) {
        OPDatabaseHandler.getInstance(context).createLoadUnloadEventQueue(eventType, shipmentInfo.getId(), shipmentInfo.getShipmentNumber(), eventDate, latitude, longitude);
        OPDatabaseHandler.getInstance(context).updateShipmentStatusId(shipmentInfo.getId(), String.valueOf(statusId));
        Toast.makeText(context, OPLanguageHandler.getInstance(context).getStringValue("toast_no_network_add_to_queue"), Toast.LENGTH_LONG).show();
    }
}

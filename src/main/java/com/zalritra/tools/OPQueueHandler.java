/*
 * Keeps a local queue of pending delivery requests moving to the server, one row at a time.
 * processQueue takes the first "unprocessed" row when the database reports a queue available, and
 * otherwise the first "on_hold" row. processQueueHelper routes that row by its "tag" to a handler,
 * which reads the row's fields, starts a MainTask and waits for its result callback. A reply that
 * removes the row or puts it on hold calls processQueue again, so rows go out one after another; a
 * reply that resets the row to "unprocessed" ends the chain until something calls processQueue
 * again. The single listener field and the broadcasts tell the rest of the app how each row ended.
 */
package com.zalritra.tools;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.zalritra.bean.OPSensorInfo;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.delivery.R;
import com.zalritra.delivery.SystemUtils;
import com.zalritra.delivery.Utils;
import com.zalritra.httprequest.Api;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.queue.OPPodQueueHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per loaded class is created lazily by getInstance and never replaced, so every
 * caller shares the listener field. The row handlers keep no other state between calls; each reads
 * everything from the row map it is given and from OPDatabaseHandler.
 */
public class OPQueueHandler {
    private static final String TAG = "OPQueueHandler";
    /**
     * Holds at most one listener. Each callback reads this field when its reply arrives, not when
     * the request starts, so a listener registered while a request is in flight is still told when
     * it finishes, and one removed in the meantime is not.
     */
    private OPQueueUpdateStatusListener listener;
    /**
     * Set on the first getInstance call and reused for the rest of the process.
     */
    private static OPQueueHandler sInstance;

    /**
     * Called after a reply leads to the row being removed or moved to "on_hold", and only after
     * the next processQueue has already been started. It is not called on retries, on the 2G
     * upload deferral, or when sensor rows are dropped without being sent.
     */
    public interface OPQueueUpdateStatusListener {
        void onQueueStatusUpdated();
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private OPQueueHandler() { }

    /**
     * Replaces whatever listener was set before; a second screen registering takes the slot from
     * the first without any notice to it.
     */
    public void setQueueStatusChangeListener(OPQueueUpdateStatusListener mListener) {
        listener = mListener;
    }

    /**
     * Compares references, so the field is cleared only while the caller is still the registered
     * listener. For example, if screen A registers and then B registers, a later removal by A
     * leaves B in place.
     */
    public void removeQueueStatusChangeListener(OPQueueUpdateStatusListener mListener) {
        if (listener == mListener) {
            listener = null;
        }
    }

    /**
     * The class lock keeps two threads calling this at the same moment from each creating an
     * instance; the first caller creates it and every later call returns that same object.
     */
    public static synchronized OPQueueHandler getInstance() {
        if (sInstance == null) {
            sInstance = new OPQueueHandler();
        }
        return sInstance;
    }

    /**
     * Answered by OPDatabaseHandler on each call; nothing is cached here, so the result reflects
     * the table at the moment of the call.
     */
    public boolean isQueueAvailable(Context context) {
        return OPDatabaseHandler.getInstance(context).isQueueAvailable();
    }

    /**
     * Same delegation, narrowed to the given shipment id.
     */
    public boolean isQueueAvailableForShipment(Context context, String shipmentId) {
        return OPDatabaseHandler.getInstance(context).isQueueAvailableForShipment(shipmentId);
    }

    /**
     * Passes the shipment id straight to the database handler; nothing is checked or cached here.
     */
    public boolean isShipmentInQueue(Context context, String shipmentId) {
        return OPDatabaseHandler.getInstance(context).isShipmentInQueue(shipmentId);
    }

    /**
     * Auto-upload counts as on unless the stored setting is exactly "OFF": a null setting (never
     * saved) gives true, "ON" gives true, and so does "off" because the comparison is
     * case-sensitive.
     */
    public boolean autoProcessedQueue(Context context) {
        String status = OPSettingInfo.getAutoUploadQueue(context);
        return status == null || !status.equals("OFF");
    }

    /**
     * Sent when the server answers with the forbidden status, and in the ping, tag-assignment and
     * sensor handlers also for "401". The row is reset to "unprocessed" before this goes out, so
     * the request is kept for a later retry.
     */
    private void sendForbiddenBroadcast(Context context) {
        Intent intent = new Intent("com.zalritra.delivery.FORBIDDEN_RESPONSE");
        context.sendBroadcast(intent);
    }

    /**
     * Returns the database handler's list as it comes, with no filtering here.
     */
    public List<HashMap<String, String>> getQueues(Context context) {
        return OPDatabaseHandler.getInstance(context).getQueues();
    }

    /**
     * Starts at most one request per call. The first branch sends the head of the "unprocessed"
     * list; the other branch runs only when the database reports no queue available and then sends
     * the head of the "on_hold" list. Every handler calls back into this method after a success,
     * which is how the whole queue drains.
     */
    public void processQueue(final Context mContext) {
        if (isQueueAvailable(mContext)) {
            List<HashMap<String, String>> queueList = OPDatabaseHandler.getInstance(mContext).getQueueList("unprocessed");
            // An available queue can still yield an empty "unprocessed" list; then nothing is sent
            // and held rows are not tried in this call either.
            if (queueList.size() > 0) {
                processQueueHelper(mContext, queueList.get(0));
            }
        } else {
            // get(0) below relies on isOnHoldQueueAvailable having reported at least one held row;
            // there is no separate size check.
            if (OPDatabaseHandler.getInstance(mContext).isOnHoldQueueAvailable()) {
                processQueueHelper(mContext, OPDatabaseHandler.getInstance(mContext).getQueueList("on_hold").get(0));
            }
        }
    }

    /**
     * Routes a row by exact, case-sensitive tag match, handing each handler the same map. Every
     * row must carry a non-null "tag", since equals is called on it. A tag that matches none of
     * the branches starts no request and leaves the row unchanged, so the chain stops there.
     */
    private void processQueueHelper(Context context, HashMap<String, String> queue) {
        if (queue.get("tag").equals("pickupShipment") || queue.get("tag").equals("updateShipment")) {
            processPickupDeliveryQueue(context, queue);
        } else if (queue.get("tag").equals("epod_2_submit_pickup") || queue.get("tag").equals("epod_2_submit_delivery")) {
            processSkuPickupDeliveryQueue(context, queue);
        } else if (queue.get("tag").equals("deletePicRequest") || queue.get("tag").equals("delete_pickup_file_request_queue") || queue.get("tag").equals("delete_delivery_file_request_queue")) {
            processDeletePictureQueue(context, queue);
        } else if (queue.get("tag").equals("uploadFileRequest") || queue.get("tag").equals("upload_pickup_file_request_queue") || queue.get("tag").equals("upload_delivery_file_request_queue")) {
            processUploadPictureQueue(context, queue);
        } else if (queue.get("tag").equals("sku_photo_upload") || queue.get("tag").equals("upload_pickup_file_sku_request_queue") || queue.get("tag").equals("upload_delivery_file_sku_request_queue")) {
            processUploadPictureSkuQueue(context, queue);
        } else if (queue.get("tag").equals("event_loading") || queue.get("tag").equals("event_unloading") || queue.get("tag").equals("event_stop_loading") || queue.get("tag").equals("event_finish_unloading")) {
            processLoadingUnloadingEventQueue(context, queue);
        } else if (queue.get("tag").equals("submitLaTLngQueue")) {
            processPingQueue(context, queue);
        } else if (queue.get("tag").equals("pickup_milkrun_shipment_queue") || queue.get("tag").equals("deliver_milkrun_shipment_queue")) {
            processMilkrunPickupDeliveryQueue(context, queue);
        } else if (queue.get("tag").equals("picture_upload_milkrun_shipment_queue") || queue.get("tag").equals("picture_upload_pickup_milkrun_shipment_queue") || queue.get("tag").equals("picture_upload_delivery_milkrun_shipment_queue")) {
            processMilkrunUploadPictureQueue(context, queue);
        } else if (queue.get("tag").equals("milkrun_delete_file_queue") || queue.get("tag").equals("milkrun_delete_pickup_file_queue") || queue.get("tag").equals("milkrun_delete_delivery_file_queue")) {
            processMilkrunDeletePictureQueue(context, queue);
        } else if (queue.get("tag").equals("milkrun_event_loading") || queue.get("tag").equals("milkrun_event_unloading") || queue.get("tag").equals("milkrun_event_stop_loading") || queue.get("tag").equals("milkrun_event_finish_unloading")) {
            processMilkrunLoadingUnloadingEventQueue(context, queue);
        } else if (queue.get("tag").equals("sensor_tag_assignment")) {
            processAssignShipmentWithSensorTagQueue(context, queue);
        } else if (queue.get("tag").equals("shipment_sensor_update")) {
            processUploadSensorDataQueue(context, queue);
        } else if (queue.get("tag").equals("submit_undeliverable_queue")) {
            processUndeliverableQueue(context, queue);
        }
    }

    /**
     * True only for the test build's package name; the handlers use it to show extra toasts there.
     */
    private boolean isUAT(Context context) {
        return context.getPackageName().equals("com.zalritra.delivery.uat");
    }

    /**
     * Sent only after a success reply; holds, drops on 409, retries and the dropped sensor rows do
     * not send it.
     */
    private void sendQueueProcessedBroadcast(Context context) {
        Intent intent = new Intent("com.zalritra.delivery.uat.POD_QUEUE_PROCESSED_INTENT_FILTER");
        context.sendBroadcast(intent);
    }

    /**
     * Sends a pickup or delivery status update for a shipment. The row fields are copied into
     * locals, the callback is attached and the request name is chosen from the tag before execute
     * runs. The callback then decides from the reply whether the row is removed, held or retried,
     * and after a success broadcasts the stored shipment to the rest of the app.
     */
    private void processPickupDeliveryQueue(final Context mContext, HashMap<String, String> hashMap) {
        // qid and tag are final because the anonymous callback reads them after this method has
        // returned.
        final String qid = hashMap.get("queue_id");
        String latitude = hashMap.get("latitude");
        String longitude = hashMap.get("longitude");
        final String tag = hashMap.get("tag");

        final String shipmentId = hashMap.get("shipment_id");
        String shipmentNumber = hashMap.get("shipment_number");
        String updatetime = hashMap.get("updatetime");
        String updateCount = hashMap.get("update_count");
        String reasonCode = hashMap.get("reason_code");
        String recipientName = hashMap.get("recipient_name");

        MainTask task = new MainTask(mContext);
        // Runs when MainTask delivers its result. A null value and the literal "timeout" are both
        // treated as connection problems; anything else is parsed as JSON.
        MainTask.MainTaskListener mTaskListener = new MainTask.MainTaskListener() {

            @Override
            public void result(String value) {
                Log.d(TAG, "IKT-processPickupDeliveryQueue-result: " + value);
                if (value != null) {

                    if (value.equals("timeout")) {
                        Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();
                        // Connection problems keep the row as "unprocessed" and do not call
                        // processQueue, so the rest of the queue waits for the next outside
                        // trigger.
                        OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                    } else {

                        try {
                            // optString returns "" for a missing "status", so such a reply matches
                            // no branch, falls to the final else and keeps the row for a retry.
                            JSONObject mJson = new JSONObject(value);
                            JSONObject mResultJson = mJson;
                            String status = mResultJson.optString("status");

                            // The row is removed before processQueue so the next call cannot pick
                            // this same row again; the listener hears about it only after the next
                            // request has been started.
                            if ("202".equals(status)) {
                                if (isUAT(mContext))
                                    Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("toast_successfully_saved"), Toast.LENGTH_SHORT).show();

                                OPDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                                processQueue(mContext);

                                if (listener != null) {
                                    listener.onQueueStatusUpdated();
                                }

                                // Selection fragment handed to getShipment; for shipment id 57 it
                                // reads " AND id = '57'", so only rows with that id come back.
                                String selection = " AND id = '" + shipmentId + "'";

                                List<ShipmentInfo> shipmentObjs = OPDatabaseHandler.getInstance(mContext).getShipment(selection);

                                // If the shipment is no longer stored locally, the pickup or
                                // delivery broadcast is skipped, but the row has still been
                                // removed and the processed broadcast below is still sent.
                                if (shipmentObjs != null && shipmentObjs.size() > 0) {

                                    ShipmentInfo mShipmentInfo = shipmentObjs.get(0);
                                    // The stored tag, not the mapped request name, decides which
                                    // broadcast goes out; only these two tags are routed to this
                                    // handler.
                                    if (tag.equals("pickupShipment")) {
                                        Log.d(TAG, "result: IKT-sending broadcast for pickup POD queue processing...");
                                        Utils.sendSubmitPickupBroadcast(mContext, mShipmentInfo);
                                    } else if (tag.equals("updateShipment")) {
                                        Log.d(TAG, "result: IKT-sending broadcast for delivery POD queue processing...");
                                        Utils.sendSubmitDeliveryBroadcast(mContext, mShipmentInfo);
                                    }
                                }

                                sendQueueProcessedBroadcast(mContext);
                            } else if ("409".equals(status)) {
                                Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();
                                OPDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                                processQueue(mContext);

                                if (listener != null) {
                                    listener.onQueueStatusUpdated();
                                }
                            } else if ("403".equals(status)) {
                                Toast.makeText(mContext, mResultJson.optString("message"), Toast.LENGTH_SHORT).show();
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                                sendForbiddenBroadcast(mContext);
                            } else if ("404".equals(status)) {
                                Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "on_hold");
                                processQueue(mContext);

                                if (listener != null) {
                                    listener.onQueueStatusUpdated();
                                }
                            } else {
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                            }
                        } catch (JSONException e) {
                            OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();
                    OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                }
            }
        };

        task.setMainTaskListener(mTaskListener);

        // Maps the stored tag to the request name MainTask is given; for example, a row tagged
        // "pickupShipment" is sent as "update_pickup_shipment_queue".
        String tagVersion = null;
        if (tag.equals("pickupShipment")) {
            tagVersion = "update_pickup_shipment_queue";
        } else if (tag.equals("updateShipment")) {
            tagVersion = "update_delivery_shipment_queue";
        }

        // Arguments are positional, so this order is what MainTask receives for these request
        // names; the queue id goes last of the ten.
        task.execute(tagVersion, shipmentId, shipmentNumber, updatetime, updateCount, reasonCode, recipientName, latitude, longitude, qid);
    }

    /**
     * Sends the SKU-level pickup or delivery submission. Reply handling is the same as in the
     * plain pickup/delivery handler, but no per-shipment broadcast follows success. The row's
     * "general_1" value is always added to the request, and "general_2" is added when it holds
     * text.
     */
    private void processSkuPickupDeliveryQueue(final Context mContext, HashMap<String, String> hashMap) {
        final String qid = hashMap.get("queue_id");
        String latitude = hashMap.get("latitude");
        String longitude = hashMap.get("longitude");
        final String tag = hashMap.get("tag");

        final String shipmentId = hashMap.get("shipment_id");
        String shipmentNumber = hashMap.get("shipment_number");
        String updatetime = hashMap.get("updatetime");
        String updateCount = hashMap.get("update_count");
        String reasonCode = hashMap.get("reason_code");
        String recipientName = hashMap.get("recipient_name");
        // The generic columns carry this handler's extra data: "general_1" is sent as the expired
        // value and "general_2" as the SKU list.
        String expired = hashMap.get("general_1");
        final String skuList = hashMap.get("general_2");

        MainTask task = new MainTask(mContext);
        MainTask.MainTaskListener mTaskListener = new MainTask.MainTaskListener() {

            @Override
            public void result(String value) {
                Log.d(TAG, "IKT-SKU-Submit-Q-result: " + value);
                if (value != null) {

                    if (value.equals("timeout")) {
                        Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();
                        OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                    } else {

                        try {
                            JSONObject mJson = new JSONObject(value);
                            JSONObject mResultJson = mJson;
                            String status = mResultJson.optString("status");

                            // Success removes the row, continues the queue, tells the listener and
                            // sends the processed broadcast; unlike pickup/delivery, no shipment
                            // lookup follows.
                            if ("202".equals(status)) {
                                if (isUAT(mContext))
                                    Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("toast_successfully_saved"), Toast.LENGTH_SHORT).show();
                                OPDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                                processQueue(mContext);

                                if (listener != null) {
                                    listener.onQueueStatusUpdated();
                                }

                                sendQueueProcessedBroadcast(mContext);

                            } else if ("409".equals(status)) {
                                Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();
                                OPDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                                processQueue(mContext);

                                if (listener != null) {
                                    listener.onQueueStatusUpdated();
                                }
                            } else if ("403".equals(status)) {
                                Toast.makeText(mContext, mResultJson.optString("message"), Toast.LENGTH_SHORT).show();
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                                sendForbiddenBroadcast(mContext);
                            } else if ("404".equals(status)) {
                                Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "on_hold");
                                processQueue(mContext);

                                if (listener != null) {
                                    listener.onQueueStatusUpdated();
                                }
                            } else {
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                            }
                        } catch (JSONException e) {
                            OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();
                    OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                }
            }
        };

        task.setMainTaskListener(mTaskListener);

        // Same tag-to-request-name idea as above; for example, "epod_2_submit_delivery" is sent as
        // "epod_2_submit_delivery_queue".
        String tagEPOD2 = null;
        if (tag.equals("epod_2_submit_pickup")) {
            tagEPOD2 = "epod_2_submit_pickup_queue";
        } else if (tag.equals("epod_2_submit_delivery")) {
            tagEPOD2 = "epod_2_submit_delivery_queue";
        }

        // The SKU list is appended only when it holds real text. Null, "", "null" in any letter
        // case, and whitespace-only values such as "  " all select the shorter eleven-argument
        // call, which ends with the expired value.
        if (skuList != null && !skuList.equals("") && !skuList.equalsIgnoreCase("null") && !skuList.trim().equals(""))
            task.execute(tagEPOD2, shipmentId, shipmentNumber, updatetime, updateCount, reasonCode, recipientName, latitude, longitude, qid, expired, skuList);
        else
            task.execute(tagEPOD2, shipmentId, shipmentNumber, updatetime, updateCount, reasonCode, recipientName, latitude, longitude, qid, expired);
    }

    /**
     * Submits an undeliverable report. Reply handling matches the pickup/delivery handler, except
     * that timeouts and null results show no toast and no shipment broadcast follows success.
     */
    private void processUndeliverableQueue(final Context mContext, HashMap<String, String> hashMap) {
        final String qid = hashMap.get("queue_id");
        String latitude = hashMap.get("latitude");
        String longitude = hashMap.get("longitude");
        final String tag = hashMap.get("tag");

        final String shipmentId = hashMap.get("shipment_id");
        String shipmentNumber = hashMap.get("shipment_number");
        String updatetime = hashMap.get("updatetime");
        String updateCount = hashMap.get("update_count");
        String reasonCode = hashMap.get("reason_code");
        String recipientName = hashMap.get("recipient_name");

        MainTask task = new MainTask(mContext);
        MainTask.MainTaskListener mTaskListener = new MainTask.MainTaskListener() {

            @Override
            public void result(String value) {
                Log.d(TAG, "processUndeliverableQueue-result: " + value);
                if (value != null) {

                    // A timeout resets the row without a toast; as with the other retries, the
                    // chain stops.
                    if (value.equals("timeout")) {
                        OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                    } else {

                        try {
                            JSONObject mJson = new JSONObject(value);
                            JSONObject mResultJson = mJson;
                            String status = mResultJson.optString("status");

                            if ("202".equals(status)) {
                                if (isUAT(mContext))
                                    Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("toast_successfully_saved"), Toast.LENGTH_SHORT).show();

                                OPDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                                processQueue(mContext);

                                if (listener != null) {
                                    listener.onQueueStatusUpdated();
                                }

                                sendQueueProcessedBroadcast(mContext);
                            } else if ("409".equals(status)) {
                                Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();
                                OPDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                                processQueue(mContext);

                                if (listener != null) {
                                    listener.onQueueStatusUpdated();
                                }
                            } else if ("403".equals(status)) {
                                Toast.makeText(mContext, mResultJson.optString("message"), Toast.LENGTH_SHORT).show();
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                                sendForbiddenBroadcast(mContext);
                            } else if ("404".equals(status)) {
                                Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "on_hold");
                                processQueue(mContext);

                                if (listener != null) {
                                    listener.onQueueStatusUpdated();
                                }
                            } else {
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                            }
                        } catch (JSONException e) {
                            OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                            e.printStackTrace();
                        }
                    }
                } else {
                    OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                }
            }
        };

        task.setMainTaskListener(mTaskListener);
        // The tag is sent unchanged as the request name. The argument order differs from the
        // pickup/delivery call: the reason code comes before the coordinates and the update time
        // after them, with the queue id last.
        task.execute(tag, shipmentId, shipmentNumber, reasonCode, latitude, longitude, updatetime, qid);
    }

    /**
     * Submits a milkrun pickup or delivery, using the stored tag as the request name. After a
     * success it also asks OPPodQueueHandler to process queued work for the same shipment, so that
     * step runs only after a success reply, never after a hold or a retry.
     */
    private void processMilkrunPickupDeliveryQueue(final Context mContext, HashMap<String, String> hashMap) {
        final String qid = hashMap.get("queue_id");
        String latitude = hashMap.get("latitude");
        String longitude = hashMap.get("longitude");
        final String tag = hashMap.get("tag");

        final String shipmentId = hashMap.get("shipment_id");
        String shipmentNumber = hashMap.get("shipment_number");
        String updatetime = hashMap.get("updatetime");
        String updateCount = hashMap.get("update_count");
        String reasonCode = hashMap.get("reason_code");
        String recipientName = hashMap.get("recipient_name");

        MainTask task = new MainTask(mContext);
        MainTask.MainTaskListener mTaskListener = new MainTask.MainTaskListener() {

            @Override
            public void result(String value) {
                Log.d(TAG, "IKT-processMilkrunPickupDeliveryQueue-result: " + value);
                if (value != null) {

                    if (value.equals("timeout")) {
                        Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();
                        OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                    } else {

                        try {
                            JSONObject mJson = new JSONObject(value);
                            JSONObject mResultJson = mJson;
                            String status = mResultJson.optString("status");

                            if ("202".equals(status)) {
                                if (isUAT(mContext))
                                    Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("toast_successfully_saved"), Toast.LENGTH_SHORT).show();
                                OPDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                                processQueue(mContext);

                                if (listener != null) {
                                    listener.onQueueStatusUpdated();
                                }

                                // Only the pickup tag gets "ETD". Any other tag reaching here gets
                                // "ETA"; from processQueueHelper, that can only be the deliver
                                // tag.
                                if (tag.equals("pickup_milkrun_shipment_queue")) {
                                    OPPodQueueHandler.getInstance().processQueueForMilkrunShipment(mContext, shipmentId, "ETD");
                                } else {
                                    OPPodQueueHandler.getInstance().processQueueForMilkrunShipment(mContext, shipmentId, "ETA");
                                }

                                sendQueueProcessedBroadcast(mContext);
                            } else if ("409".equals(status)) {

                                Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();
                                OPDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                                processQueue(mContext);

                                if (listener != null) {
                                    listener.onQueueStatusUpdated();
                                }
                            } else if ("403".equals(status)) {

                                Toast.makeText(mContext, mResultJson.optString("message"), Toast.LENGTH_SHORT).show();
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                                sendForbiddenBroadcast(mContext);
                            } else if ("404".equals(status)) {
                                Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "on_hold");
                                processQueue(mContext);

                                if (listener != null) {
                                    listener.onQueueStatusUpdated();
                                }
                            } else {
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                            }
                        } catch (JSONException e) {
                            OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();
                    OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                }
            }
        };

        task.setMainTaskListener(mTaskListener);
        // Same ten positional arguments as the pickup/delivery call, with the tag itself as the
        // request name.
        task.execute(tag, shipmentId, shipmentNumber, updatetime, updateCount, reasonCode, recipientName, latitude, longitude, qid);
    }

    /**
     * Sends a loading or unloading event for a shipment. Reply handling follows the submission
     * handlers, but no toast is shown in any case.
     */
    private void processLoadingUnloadingEventQueue(final Context mContext, HashMap<String, String> hashMap) {
        final String qid = hashMap.get("queue_id");
        String latitude = hashMap.get("latitude");
        String longitude = hashMap.get("longitude");
        final String tag = hashMap.get("tag");

        final String shipmentId = hashMap.get("shipment_id");
        String shipmentNumber = hashMap.get("shipment_number");
        String updatetime = hashMap.get("updatetime");

        MainTask task = new MainTask(mContext);
        MainTask.MainTaskListener mTaskListener = new MainTask.MainTaskListener() {
            @Override
            public void result(String value) {
                Log.d(TAG, "IKT-processLoadingUnloadingEventQueue-result: " + value);
                if (value != null) {

                    if (value.equals("timeout")) {
                        Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();
                        OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                    } else {

                        try {
                            JSONObject mJson = new JSONObject(value);
                            JSONObject mResultJson = mJson;
                            String status = mResultJson.optString("status");

                            // 202 removes the row and continues. 409 drops the row and continues
                            // without the processed broadcast. 404 holds the row and continues.
                            // 403 and every other outcome keep the row for a retry.
                            if ("202".equals(status)) {
                                OPDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                                processQueue(mContext);

                                if (listener != null) {
                                    listener.onQueueStatusUpdated();
                                }
                                sendQueueProcessedBroadcast(mContext);
                            } else if ("409".equals(status)) {
                                OPDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                                processQueue(mContext);

                                if (listener != null) {
                                    listener.onQueueStatusUpdated();
                                }
                            } else if ("403".equals(status)) {
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                                sendForbiddenBroadcast(mContext);
                            } else if ("404".equals(status)) {
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "on_hold");
                                processQueue(mContext);

                                if (listener != null) {
                                    listener.onQueueStatusUpdated();
                                }
                            } else {
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                            }
                        } catch (JSONException e) {
                            OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                            e.printStackTrace();
                        }
                    }
                } else {
                    OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                }
            }
        };
        task.setMainTaskListener(mTaskListener);

        // tagVersion stays null if the tag matches no case; the four event tags processQueueHelper
        // routes here each have a case.
        String tagVersion = null;

        // A switch on a String throws NullPointerException for a null tag; the tag was already
        // compared in processQueueHelper, so it is non-null here.
        switch (tag) {
            case "event_loading":
                tagVersion = "event_loading_queue";
                break;
            case "event_unloading":
                tagVersion = "event_unloading_queue";
                break;
            case "event_stop_unloading":
                tagVersion = "event_stop_unloading_queue";
                break;
            case "event_stop_loading":
                tagVersion = "event_stop_loading_queue";
                break;
            case "event_finish_unloading":
                tagVersion = "event_finish_unloading_queue";
                break;
        }
        // Seven positional arguments, with no update count, reason or recipient, and the queue id
        // last.
        task.execute(tagVersion, shipmentId, shipmentNumber, updatetime, latitude, longitude, qid);
    }

    /**
     * Milkrun counterpart of the event handler: the same mapping to "_queue" request names and the
     * same reply handling, plus test-build toasts naming each outcome. The test build is checked
     * through SystemUtils.isUAT rather than this class's isUAT.
     */
    private void processMilkrunLoadingUnloadingEventQueue(final Context mContext, HashMap<String, String> hashMap) {
        final String qid = hashMap.get("queue_id");
        String latitude = hashMap.get("latitude");
        String longitude = hashMap.get("longitude");
        final String tag = hashMap.get("tag");

        final String shipmentId = hashMap.get("shipment_id");
        String shipmentNumber = hashMap.get("shipment_number");
        String updatetime = hashMap.get("updatetime");

        MainTask task = new MainTask(mContext);
        MainTask.MainTaskListener mTaskListener = new MainTask.MainTaskListener() {
            @Override
            public void result(String value) {
                Log.d(TAG, "IKT-processMilkrunLoadingUnloadingEventQueue-result: " + value);

                // In the test build the raw result is shown before any branch looks at it, so
                // there every reply gets this toast in addition to the outcome toast below.
                if (SystemUtils.isUAT(mContext)) {
                    Toast.makeText(mContext, value, Toast.LENGTH_SHORT).show();
                }

                if (value != null) {
                    if (value.equals("timeout")) {
                        if(SystemUtils.isUAT(mContext)){
                            Toast.makeText(mContext, "Connection time out", Toast.LENGTH_SHORT).show();
                        }

                        // The localized connection toast is shown in every build; the test-build
                        // toast above only adds to it.
                        Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();
                        OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                    } else {

                        try {
                            JSONObject mJson = new JSONObject(value);
                            JSONObject mResultJson = mJson;
                            String status = mResultJson.optString("status");

                            if ("202".equals(status)) {
                                if(SystemUtils.isUAT(mContext)){
                                    Toast.makeText(mContext, "Result success", Toast.LENGTH_SHORT).show();
                                }
                                OPDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                                processQueue(mContext);

                                if (listener != null) {
                                    listener.onQueueStatusUpdated();
                                }

                                sendQueueProcessedBroadcast(mContext);
                            } else if ("409".equals(status)) {
                                if(SystemUtils.isUAT(mContext)){
                                    Toast.makeText(mContext, "Status has changed", Toast.LENGTH_SHORT).show();
                                }
                                OPDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                                processQueue(mContext);

                                if (listener != null) {
                                    listener.onQueueStatusUpdated();
                                }
                            } else if ("403".equals(status)) {
                                if(SystemUtils.isUAT(mContext)){
                                    Toast.makeText(mContext, "Get kicked out", Toast.LENGTH_SHORT).show();
                                }
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                                sendForbiddenBroadcast(mContext);
                            } else if ("404".equals(status)) {
                                if(SystemUtils.isUAT(mContext)){
                                    Toast.makeText(mContext, "Four O four not found", Toast.LENGTH_SHORT).show();
                                }
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "on_hold");
                                processQueue(mContext);

                                if (listener != null) {
                                    listener.onQueueStatusUpdated();
                                }
                            } else {
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                            }
                        } catch (JSONException e) {
                            if(SystemUtils.isUAT(mContext)){
                                Toast.makeText(mContext, "Parsing failure", Toast.LENGTH_SHORT).show();
                            }
                            OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                            e.printStackTrace();
                        }
                    }
                } else {
                    if(SystemUtils.isUAT(mContext)){
                        Toast.makeText(mContext, "Result null", Toast.LENGTH_SHORT).show();
                    }
                    OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                }
            }
        };
        task.setMainTaskListener(mTaskListener);

        String tagVersion = null;

        switch (tag) {
            case "milkrun_event_loading":
                tagVersion = "milkrun_event_loading_queue";
                break;
            case "milkrun_event_unloading":
                tagVersion = "milkrun_event_unloading_queue";
                break;
            case "milkrun_event_stop_loading":
                tagVersion = "milkrun_event_stop_loading_queue";
                break;
            case "milkrun_event_finish_unloading":
                tagVersion = "milkrun_event_finish_unloading_queue";
                break;
        }
        // Seven positional arguments, in the same order as the non-milkrun event request.
        task.execute(tagVersion, shipmentId, shipmentNumber, updatetime, latitude, longitude, qid);
    }

    /**
     * Uploads a photo for a shipment, but only when the network check allows it; on a "2G" class
     * connection the row is held instead of sent. Reply handling is narrower than for submissions,
     * since only 202 and 403 are told apart.
     */
    private void processUploadPictureQueue(final Context mContext, HashMap<String, String> hashMap) {
        final String qid = hashMap.get("queue_id");
        String file_path = hashMap.get("file_path");
        String order_status = hashMap.get("order_status");
        String shipmentId = hashMap.get("shipment_id");

        // The test-build checks in this handler compare the package name inline, against the same
        // name isUAT checks.
        if (mContext.getPackageName().equals("com.zalritra.delivery.uat")) {
            Toast.makeText(mContext, "Processing the Q now", Toast.LENGTH_LONG).show();
        }

        MainTask task = new MainTask(mContext);
        MainTask.MainTaskListener mTaskListener = new MainTask.MainTaskListener() {
            @Override
            public void result(String value) {
                Log.d(TAG, "IKT-processUploadPictureQueue-result: " + value);
                if (value != null) {

                    if (value.equals("timeout")) {
                        if (isUAT(mContext))
                            Toast.makeText(mContext, "Upload failed, please retry", Toast.LENGTH_SHORT).show();

                        OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                    } else {

                        try {
                            JSONObject mJson = new JSONObject(value);
                            JSONObject mResultJson = mJson;

                            // 202 is the only success. 409 and 404 get no special branch here, so
                            // they land in the final else and are retried like any other failure.
                            if ("202".equals(mResultJson.optString("status"))) {
                                if (isUAT(mContext))
                                    Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("toast_success"), Toast.LENGTH_SHORT).show();
                                OPDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                                processQueue(mContext);
                                if (listener != null) {
                                    listener.onQueueStatusUpdated();
                                }
                                sendQueueProcessedBroadcast(mContext);
                            } else if ("403".equals(mResultJson.optString("status"))) {
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                                sendForbiddenBroadcast(mContext);

                            } else {
                                // Failure shows the localized "toast_fail" text in every build,
                                // plus the raw status in the test build.
                                Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("toast_fail"), Toast.LENGTH_SHORT).show();
                                if (mContext.getPackageName().equals("com.zalritra.delivery.uat")) {
                                    Toast.makeText(mContext, "Status response: " + mResultJson.optString("status"), Toast.LENGTH_LONG).show();
                                }
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                            }
                        } catch (JSONException e) {
                            Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("toast_fail"), Toast.LENGTH_SHORT).show();
                            if (mContext.getPackageName().equals("com.zalritra.delivery.uat")) {
                                Toast.makeText(mContext, "Cannot parse response data", Toast.LENGTH_LONG).show();
                            }
                            OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (mContext.getPackageName().equals("com.zalritra.delivery.uat")) {
                        Toast.makeText(mContext, "The response is NULL!!!", Toast.LENGTH_LONG).show();
                    }
                    OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                }
            }
        };

        // Decides whether to send now. A network type of "2" sends at once whatever the class; any
        // other type sends unless the class is exactly "2G". For example, a different type with
        // class "3G" sends, and the same type with class "2G" defers.
        String netClass = SystemUtils.getNetworkClass(mContext);
        String netType = SystemUtils.getNetworkType(mContext);
        if (netType.equals("2")) {
            if (mContext.getPackageName().equals("com.zalritra.delivery.uat")) {
                Toast.makeText(mContext, netType + " - Ready for processing", Toast.LENGTH_LONG).show();
            }
            // The listener is attached only on the branches that execute, so a deferred row never
            // gets a callback.
            task.setMainTaskListener(mTaskListener);
            // The request name is fixed, so all three upload tags routed here are sent the same
            // way, with the queue id last.
            task.execute("upload_file_request_queue", shipmentId, file_path, order_status, qid);
        } else {
            if (!"2G".equals(netClass)) {
                if (mContext.getPackageName().equals("com.zalritra.delivery.uat")) {
                    Toast.makeText(mContext, netClass + " - Ready for processing", Toast.LENGTH_LONG).show();
                }
                task.setMainTaskListener(mTaskListener);
                task.execute("upload_file_request_queue", shipmentId, file_path, order_status, qid);
            } else {
                // on 2G the upload is deferred
                if (mContext.getPackageName().equals("com.zalritra.delivery.uat")) {
                    Toast.makeText(mContext, netClass + " - No process has been done!!", Toast.LENGTH_LONG).show();
                }
                // Only a row that is currently "unprocessed" moves to "on_hold"; a row that was
                // already held stays as it is. No request is made and processQueue is not called,
                // so the chain stops here.
                if ("unprocessed".equals(hashMap.get("status"))) {
                    if (mContext.getPackageName().equals("com.zalritra.delivery.uat")) {
                        Toast.makeText(mContext, "Upload photo put on hold", Toast.LENGTH_LONG).show();
                    }
                    OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "on_hold");
                }
            }
        }
    }

    /**
     * SKU photo variant of the upload handler: the same network gate and reply handling, sent
     * under "sku_photo_upload". The SKU from "general_1" goes between the shipment id and the file
     * path.
     */
    private void processUploadPictureSkuQueue(final Context mContext, HashMap<String, String> hashMap) {
        final String qid = hashMap.get("queue_id");
        String file_path = hashMap.get("file_path");
        String order_status = hashMap.get("order_status");
        String shipmentId = hashMap.get("shipment_id");
        String sku = hashMap.get("general_1");

        if (mContext.getPackageName().equals("com.zalritra.delivery.uat")) {
            Toast.makeText(mContext, "Processing the Q now", Toast.LENGTH_LONG).show();
        }

        MainTask task = new MainTask(mContext);
        MainTask.MainTaskListener mTaskListener = new MainTask.MainTaskListener() {
            @Override
            public void result(String value) {
                Log.d(TAG, "IKT-processUploadPictureSkuQueue-result: " + value);
                if (value != null) {

                    if (value.equals("timeout")) {
                        if (isUAT(mContext))
                            Toast.makeText(mContext, "Upload failed, please retry", Toast.LENGTH_SHORT).show();

                        OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                    } else {

                        try {
                            JSONObject mJson = new JSONObject(value);
                            JSONObject mResultJson = mJson;

                            if ("202".equals(mResultJson.optString("status"))) {
                                if (isUAT(mContext))
                                    Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("toast_success"), Toast.LENGTH_SHORT).show();
                                OPDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                                processQueue(mContext);
                                if (listener != null) {
                                    listener.onQueueStatusUpdated();
                                }
                                sendQueueProcessedBroadcast(mContext);
                            } else if ("403".equals(mResultJson.optString("status"))) {
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                                sendForbiddenBroadcast(mContext);

                            } else {
                                Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("toast_fail"), Toast.LENGTH_SHORT).show();
                                if (mContext.getPackageName().equals("com.zalritra.delivery.uat")) {
                                    Toast.makeText(mContext, "Status response: " + mResultJson.optString("status"), Toast.LENGTH_LONG).show();
                                }
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                            }
                        } catch (JSONException e) {
                            Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("toast_fail"), Toast.LENGTH_SHORT).show();
                            if (mContext.getPackageName().equals("com.zalritra.delivery.uat")) {
                                Toast.makeText(mContext, "Cannot parse response data", Toast.LENGTH_LONG).show();
                            }
                            OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (mContext.getPackageName().equals("com.zalritra.delivery.uat")) {
                        Toast.makeText(mContext, "The response is NULL!!!", Toast.LENGTH_LONG).show();
                    }
                    OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                }
            }
        };

        String netClass = SystemUtils.getNetworkClass(mContext);
        String netType = SystemUtils.getNetworkType(mContext);
        // Same gate as the plain photo upload: type "2" always sends, and otherwise a "2G" class
        // defers.
        if (netType.equals("2")) {
            if (mContext.getPackageName().equals("com.zalritra.delivery.uat")) {
                Toast.makeText(mContext, netType + " - Ready for processing", Toast.LENGTH_LONG).show();
            }
            task.setMainTaskListener(mTaskListener);
            task.execute("sku_photo_upload", shipmentId, sku, file_path, order_status, qid);
        } else {
            if (!"2G".equals(netClass)) {
                if (mContext.getPackageName().equals("com.zalritra.delivery.uat")) {
                    Toast.makeText(mContext, netClass + " - Ready for processing", Toast.LENGTH_LONG).show();
                }
                task.setMainTaskListener(mTaskListener);
                task.execute("sku_photo_upload", shipmentId, sku, file_path, order_status, qid);
            } else {
                if (mContext.getPackageName().equals("com.zalritra.delivery.uat")) {
                    Toast.makeText(mContext, netClass + " - No process has been done!!", Toast.LENGTH_LONG).show();
                }
                // As in the plain upload, only an "unprocessed" row moves to hold, and nothing
                // further runs.
                if ("unprocessed".equals(hashMap.get("status"))) {
                    if (mContext.getPackageName().equals("com.zalritra.delivery.uat")) {
                        Toast.makeText(mContext, "Upload photo put on hold", Toast.LENGTH_LONG).show();
                    }
                    OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "on_hold");
                }
            }
        }
    }

    /**
     * Milkrun photo upload, with the same network gate and reply handling as the plain upload.
     * Failures show only the localized text, with no test-build detail, and a null result shows
     * nothing.
     */
    private void processMilkrunUploadPictureQueue(final Context mContext, HashMap<String, String> hashMap) {
        final String qid = hashMap.get("queue_id");
        String file_path = hashMap.get("file_path");
        Log.d(TAG, "IKT-processMilkrunUploadPictureQueue-filepath = " + file_path);
        String order_status = hashMap.get("order_status");
        String shipmentId = hashMap.get("shipment_id");

        MainTask task = new MainTask(mContext);
        MainTask.MainTaskListener mTaskListener = new MainTask.MainTaskListener() {
            @Override
            public void result(String value) {
                Log.d(TAG, "IKT-processMilkrunUploadPictureQueue-result: " + value);
                if (value != null) {

                    if (value.equals("timeout")) {
                        if (isUAT(mContext))
                            Toast.makeText(mContext, "Upload failed, please retry", Toast.LENGTH_SHORT).show();

                        OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                    } else {

                        try {
                            JSONObject mJson = new JSONObject(value);
                            JSONObject mResultJson = mJson;

                            // Only 202 removes the row; every other parsed status except 403 shows
                            // "toast_fail" and keeps the row.
                            if ("202".equals(mResultJson.optString("status"))) {
                                if (isUAT(mContext))
                                    Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("toast_success"), Toast.LENGTH_SHORT).show();
                                OPDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                                processQueue(mContext);
                                if (listener != null) {
                                    listener.onQueueStatusUpdated();
                                }
                                sendQueueProcessedBroadcast(mContext);
                            } else if ("403".equals(mResultJson.optString("status"))) {
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                                sendForbiddenBroadcast(mContext);

                            } else {
                                Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("toast_fail"), Toast.LENGTH_SHORT).show();
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                            }
                        } catch (JSONException e) {
                            Toast.makeText(mContext, OPLanguageHandler.getInstance(mContext).getStringValue("toast_fail"), Toast.LENGTH_SHORT).show();
                            OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                            e.printStackTrace();
                        }
                    }
                } else {
                    OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                }
            }
        };

        String netClass = SystemUtils.getNetworkClass(mContext);
        String netType = SystemUtils.getNetworkType(mContext);
        // Same two-step gate as the other uploads. The request name is the fixed milkrun picture
        // name whichever of the three tags routed the row here.
        if (netType.equals("2")) {
            if (mContext.getPackageName().equals("com.zalritra.delivery.uat")) {
                Toast.makeText(mContext, netType + " - Ready for processing", Toast.LENGTH_LONG).show();
            }
            task.setMainTaskListener(mTaskListener);
            task.execute("picture_upload_milkrun_shipment_queue", shipmentId, file_path, order_status, qid);
        } else {
            if (!"2G".equals(netClass)) {
                if (mContext.getPackageName().equals("com.zalritra.delivery.uat")) {
                    Toast.makeText(mContext, netClass + " - Ready for processing", Toast.LENGTH_LONG).show();
                }
                task.setMainTaskListener(mTaskListener);
                task.execute("picture_upload_milkrun_shipment_queue", shipmentId, file_path, order_status, qid);
            } else {
                if (mContext.getPackageName().equals("com.zalritra.delivery.uat")) {
                    Toast.makeText(mContext, netClass + " - No process has been done!!", Toast.LENGTH_LONG).show();
                }
                if ("unprocessed".equals(hashMap.get("status"))) {
                    if (mContext.getPackageName().equals("com.zalritra.delivery.uat")) {
                        Toast.makeText(mContext, "Upload photo put on hold", Toast.LENGTH_LONG).show();
                    }
                    OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "on_hold");
                }
            }
        }
    }

    /**
     * Asks the server to delete an uploaded file by its id. Unlike the submission handlers, a 409
     * here keeps the row for a retry instead of dropping it, and there is no separate timeout
     * branch.
     */
    private void processDeletePictureQueue(final Context mContext, HashMap<String, String> hashMap) {
        final String qid = hashMap.get("queue_id");
        String file_id = hashMap.get("file_id");
        String shipmentId = hashMap.get("shipment_id");

        MainTask task = new MainTask(mContext);
        MainTask.MainTaskListener mTaskListener = new MainTask.MainTaskListener() {
            @Override
            public void result(String value) {
                Log.d(TAG, "IKT-processDeletePictureQueue-result: " + value);
                // The literal "timeout" goes to the JSON parser, fails to parse and lands in the
                // catch block, which resets the row the same way an explicit timeout branch would.
                if (value != null) {
                    try {
                        JSONObject mJson = new JSONObject(value);
                        JSONObject mResultJson = mJson;
                        String status = mResultJson.optString("status");

                        if ("202".equals(status)) {
                            // This is the only reply that removes a delete row; it then continues
                            // the queue, notifies the listener and sends the processed broadcast.
                            OPDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                            processQueue(mContext);
                            if (listener != null) {
                                listener.onQueueStatusUpdated();
                            }
                            sendQueueProcessedBroadcast(mContext);
                        } else if ("409".equals(status)) {
                            // 409 keeps the row as "unprocessed" without continuing, unlike the
                            // submission handlers, where 409 drops the row.
                            OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                        } else if ("403".equals(status)) {
                            OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                            sendForbiddenBroadcast(mContext);
                        } else {
                            OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                        }
                    } catch (JSONException e) {
                        OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                        e.printStackTrace();
                    }
                } else {
                    OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                }
            }
        };
        task.setMainTaskListener(mTaskListener);
        // The request name is fixed, so all three delete tags routed here are sent the same way,
        // with the queue id last.
        task.execute("delete_file_request_queue", shipmentId, file_id, qid);
    }

    /**
     * Milkrun counterpart of the delete handler, with identical reply handling under its own
     * request name.
     */
    private void processMilkrunDeletePictureQueue(final Context mContext, HashMap<String, String> hashMap) {
        final String qid = hashMap.get("queue_id");
        String file_id = hashMap.get("file_id");
        String shipmentId = hashMap.get("shipment_id");

        MainTask task = new MainTask(mContext);
        MainTask.MainTaskListener mTaskListener = new MainTask.MainTaskListener() {
            @Override
            public void result(String value) {
                Log.d(TAG, "IKT-processMilkrunDeletePictureQueue-result: " + value);
                if (value != null) {
                    try {
                        JSONObject mJson = new JSONObject(value);
                        JSONObject mResultJson = mJson;
                        String status = mResultJson.optString("status");

                        if ("202".equals(status)) {
                            OPDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                            processQueue(mContext);
                            if (listener != null) {
                                listener.onQueueStatusUpdated();
                            }
                            sendQueueProcessedBroadcast(mContext);
                        } else if ("409".equals(status)) {
                            // As in the plain delete handler, 409 keeps the row and stops the
                            // chain.
                            OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                        } else if ("403".equals(status)) {
                            OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                            sendForbiddenBroadcast(mContext);
                        } else {
                            OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                        }
                    } catch (JSONException e) {
                        OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                        e.printStackTrace();
                    }
                } else {
                    OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                }
            }
        };
        task.setMainTaskListener(mTaskListener);
        task.execute("milkrun_delete_file_queue", shipmentId, file_id, qid);
    }

    /**
     * Sends a queued location ping. Success here is "200" rather than "202", and "401" is handled
     * like "403". On success the row is removed and a text record of the ping is stored in the
     * settings, moving the older record aside, before the queue continues.
     */
    private void processPingQueue(final Context mContext, HashMap<String, String> queuedData) {
        Log.d(TAG, "IKT-processPingQueue: Processing PING Queue");
        final String qid = queuedData.get("queue_id");

        MainTask task = new MainTask(mContext);
        MainTask.MainTaskListener mTaskListener = new MainTask.MainTaskListener() {
            @Override
            public void result(String value) {
                // The result is logged only inside the null check, so a null result leaves no log
                // line.
                if (value != null) {
                    Log.d(TAG, "IKT-processPingQueue-result: " + value);
                    try {
                        JSONObject mJSON = new JSONObject(value);
                        String httpStatus = mJSON.optString("status");
                        switch (httpStatus) {
                            case "200":
                                // The row is removed first; the ping record and server value are
                                // then written to the settings, and only after that does the queue
                                // continue.
                                OPDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                                // The pattern gives a 24-hour timestamp in the device's default
                                // time zone, taken when the reply arrives rather than when the
                                // ping was queued; the queued event time travels separately as
                                // "eventDate".
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date = new Date();
                                // The stored server value is the configured API base followed by
                                // "/delivery/user/ping".
                                String spotChecker = Api.getApiUrl(mContext) + "/delivery/user/ping";
                                // The record is the "FQ-{timestamp}: " prefix followed by a
                                // JSON-style object, whose eventDate comes from the row's
                                // "general_1".
                                String pingData = "FQ-{" + dateFormat.format(date) + "}: " +
                                        "{\"lat\":\"" + R.id.order_received + "\",\"long\":\"" + R.id.order_id + "\",\"speed\":\"" + R.id.nav_buddymap + "\",\"bearing\":\"" + R.id.action_close_form + "\",\"eventDate\":\"" + queuedData.get("general_1") + "\"}";
                                // The current record becomes the previous one only when it holds
                                // text, so an empty or unset current record never overwrites a
                                // stored previous one.
                                if (OPSettingInfo.getCurrentPingData(mContext) != null && !OPSettingInfo.getCurrentPingData(mContext).equals("")) {
                                    OPSettingInfo.setPreviousPingData(mContext, OPSettingInfo.getCurrentPingData(mContext));
                                }
                                OPSettingInfo.setCurrentPingData(mContext, pingData);
                                OPSettingInfo.setConnectedServer(mContext, spotChecker);
                                processQueue(mContext);
                                if (listener != null) {
                                    listener.onQueueStatusUpdated();
                                }
                                sendQueueProcessedBroadcast(mContext);
                                break;
                            case "401":
                            case "403":
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                                sendForbiddenBroadcast(mContext);
                                break;
                            // Any other status keeps the row for a retry without the forbidden
                            // broadcast; a body that fails to parse ends the same way through the
                            // catch block.
                            default:
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                                break;
                        }
                    } catch (Exception e) {
                        OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                        e.printStackTrace();
                    }
                } else {
                    OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                }
            }
        };
        task.setMainTaskListener(mTaskListener);
        // Unlike the other requests, no queue id is sent. The arguments are the coordinates
        // followed by "general_2", "general_3" and then "general_1", the same value used as
        // eventDate above.
        task.execute("submitLaTLngQueue", queuedData.get("latitude"), queuedData.get("longitude"), queuedData.get("general_2"), queuedData.get("general_3"), queuedData.get("general_1"));
    }

    /**
     * Links a shipment to a sensor tag. Reply handling matches the ping handler: "200" succeeds,
     * "401" and "403" reset the row and send the forbidden broadcast, and anything else is
     * retried.
     */
    private void processAssignShipmentWithSensorTagQueue(final Context mContext, HashMap<String, String> queuedData) {
        final String qid = queuedData.get("queue_id");

        MainTask task = new MainTask(mContext);
        MainTask.MainTaskListener mTaskListener = new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                if (result != null) {
                    try {
                        JSONObject mJSON = new JSONObject(result);
                        String httpStatus = mJSON.optString("status");
                        switch (httpStatus) {
                            case "200":
                                OPDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                                processQueue(mContext);
                                if (listener != null) {
                                    listener.onQueueStatusUpdated();
                                }
                                sendQueueProcessedBroadcast(mContext);
                                break;
                            case "401":
                            case "403":
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                                sendForbiddenBroadcast(mContext);
                                break;
                            default:
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                                break;
                        }
                    } catch (Exception e) {
                        OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                        e.printStackTrace();
                    }
                } else {
                    OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                }
            }
        };
        task.setMainTaskListener(mTaskListener);
        // The generic columns go out of numeric order: "general_2" before "general_1", then the
        // coordinates, then "general_3" and "general_4". No queue id is included.
        task.execute("sensor_tag_assignment",
                queuedData.get("shipment_id"), queuedData.get("general_2"), queuedData.get("general_1"),
                queuedData.get("latitude"), queuedData.get("longitude"), queuedData.get("general_3"), queuedData.get("general_4"));
    }

    /**
     * Uploads sensor readings for a shipment. The row is first turned into an OPSensorInfo and its
     * stored readings are parsed; a request is sent only if at least one reading survives parsing,
     * and otherwise the row is dropped and the queue moves on. Success here is "202".
     */
    private void processUploadSensorDataQueue(final Context mContext, HashMap<String, String> queuedData) {
        final String qid = queuedData.get("queue_id");

        // The operation is fixed to "sensor"; the event date comes from "general_1" and the tag
        // address from "general_3", and the readings are added below.
        OPSensorInfo mSensorInfo = new OPSensorInfo();
        mSensorInfo.setShipmentId(queuedData.get("shipment_id"));
        mSensorInfo.setOperation("sensor");
        mSensorInfo.setLatitude(queuedData.get("latitude"));
        mSensorInfo.setLongitude(queuedData.get("longitude"));
        mSensorInfo.setEventDate(queuedData.get("general_1"));
        mSensorInfo.setTagAddress(queuedData.get("general_3"));

        HashMap<String, String> mSensorData = new HashMap<>();
        // sensor readings are stored as "key:value|key:value|..."
        String data = queuedData.get("general_2");
        Log.d(TAG, "IKT-processUploadSensorDataQueue-data " + data);
        // For example, "temp:21|hum:40" splits on the literal bar into "temp:21" and "hum:40",
        // then on the colon into temp=21 and hum=40. Pattern.quote is needed because a bare "|" is
        // regex alternation and would split between every character. A piece with no colon, such
        // as "bad", is skipped, "t:10:30" keeps only "10" for "t", and a repeated key keeps the
        // last value.
        if (data != null && !data.equals("")) {
            try {
                String[] sample = data.split(Pattern.quote("|"));
                // An input such as "|" yields no pieces at all, because split drops trailing empty
                // strings, so the map stays empty.
                if (sample.length > 0) {
                    for (String entity : sample) {
                        String[] value = entity.split(Pattern.quote(":"));
                        if (value.length > 1) {
                            mSensorData.put(value[0], value[1]);
                        }
                    }
                }
                // An empty map means no usable reading was stored, so the row is dropped below
                // instead of sent.
                if (!mSensorData.isEmpty()) {
                    mSensorInfo.setSensorData(mSensorData);

                    // The task is created only once there is data, so a dropped row never starts a
                    // request.
                    MainTask task = new MainTask(mContext);
                    MainTask.MainTaskListener mTaskListener = new MainTask.MainTaskListener() {
                        @Override
                        public void result(String result) {
                            if (result != null) {
                                try {
                                    Log.d(TAG, "IKT-processUploadSensorDataQueue-result: " + result);
                                    JSONObject mJSON = new JSONObject(result);
                                    String httpStatus = mJSON.optString("status");
                                    switch (httpStatus) {
                                        // "202" is the success code here, while the ping and
                                        // tag-assignment handlers expect "200".
                                        case "202":
                                            OPDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                                            processQueue(mContext);
                                            if (listener != null) {
                                                listener.onQueueStatusUpdated();
                                            }
                                            sendQueueProcessedBroadcast(mContext);
                                            break;
                                        case "401":
                                        case "403":
                                            OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                                            sendForbiddenBroadcast(mContext);
                                            break;
                                        default:
                                            OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                                            break;
                                    }
                                } catch (Exception e) {
                                    OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                                    e.printStackTrace();
                                }
                            } else {
                                OPDatabaseHandler.getInstance(mContext).updateQueueStatus(qid, "unprocessed");
                            }
                        }
                    };
                    task.setMainTaskListener(mTaskListener);
                    // Unlike the other handlers, MainTask gets the built OPSensorInfo object
                    // rather than separate strings.
                    task.execute("sensor_data_upload", mSensorInfo);
                } else {
                    // Dropped without the listener or the processed broadcast; processQueue still
                    // moves on to the next row.
                    OPDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                    processQueue(mContext);
                }
            } catch (Exception e) {
                // A failure while parsing or starting the upload also drops the row, so a row
                // whose readings cannot be handled is discarded rather than retried.
                OPDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
                processQueue(mContext);
                e.printStackTrace();
            }
        } else {
            // A null or empty readings string also drops the row, and the queue continues.
            OPDatabaseHandler.getInstance(mContext).removeFromQueue(qid);
            processQueue(mContext);
        }
    }

}

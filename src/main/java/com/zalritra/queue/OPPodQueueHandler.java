/*
 * Uploads queued POD photo rows through MainTask and keeps each row's queue status in step with
 * the outcome. processQueue takes the first unprocessed row and calls itself again after each
 * successful upload. Rows are thus uploaded one at a time until none is left or an upload does not
 * succeed. The per-shipment and milk-run entry points start every matching row at once, with no
 * chaining. Each result is parsed for its status field: success deletes the row, while forbidden
 * and other failures set the row back to unprocessed; one listener held by the process-wide
 * singleton hears every outcome.
 */
package com.zalritra.queue;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.queue.OPePodQueueInfo;
import com.zalritra.delivery.SystemUtils;
import com.zalritra.httprequest.MainTask;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPQueueHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the POD pictures queued in iscs_pod_queue, the POD counterpart of {@link OPQueueHandler}.
 */
public class OPPodQueueHandler {
    private static final String TAG = "OPPodQueueHandler";
    /**
     * Only one listener at a time; setListener replaces it for every caller of the singleton.
     */
    private OPPodQueueHandlerListener listener;
    private static OPPodQueueHandler sInstance;

    public interface OPPodQueueHandlerListener {
        void onPodQueueProcessed(OPePodQueueInfo ePodInfo);

        void onPodQueueProcessForbidden(OPePodQueueInfo podInfo);

        void onPodQueueProcessFailed(OPePodQueueInfo ePodInfo, String error);
    }

    private OPPodQueueHandler() { }

    /**
     * synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized OPPodQueueHandler getInstance() {
        if (sInstance == null) {
            sInstance = new OPPodQueueHandler();
        }
        return sInstance;
    }

    public void setListener(OPPodQueueHandlerListener mListener) {
        listener = mListener;
    }

    public boolean isPodQueueAvailable(Context context) {
        return OPDatabaseHandler.getInstance(context).isPodQueueAvailable();
    }

    public boolean isShipmentInPodQueue(Context context, String shipmentId) {
        return OPDatabaseHandler.getInstance(context).isShipmentInPodQueue(shipmentId);
    }

    private void sendForbiddenBroadcast(Context context) {
        // Sent on every 403 result, besides the listener call, for the receivers registered for
        // this action.
        Intent intent = new Intent("com.zalritra.delivery.FORBIDDEN_RESPONSE");
        context.sendBroadcast(intent);
    }

    private void sendQueueProcessedBroadcast(Context context) {
        // Sent after each successful upload, whether or not a listener is set.
        Intent intent = new Intent("com.zalritra.delivery.uat.POD_QUEUE_PROCESSED_INTENT_FILTER");
        context.sendBroadcast(intent);
    }

    /**
     * Uploads the first unprocessed POD; the next one follows once it is uploaded.
     */
    public void processQueue(Context mContext) {
        // Automatic processing stops when the network class is "2G", unless
        // SystemUtils.getNetworkType returns "2"; the per-shipment entry points have no such
        // check.
        if ("2G".equals(SystemUtils.getNetworkClass(mContext)) && !"2".equals(SystemUtils.getNetworkType(mContext))) {
            Log.d(TAG, "processQueue: IKT-POD queue is not processed on 2G");
            return;
        }

        List<OPePodQueueInfo> queueList = OPDatabaseHandler.getInstance(mContext).getPodQueueByStatus(OPePodQueueInfo.QUEUE_STATUS_UNPROCESSED);
        // Only the first row is uploaded here; the rest follow through processNext, and an empty
        // list ends the chain.
        if (!queueList.isEmpty()) {
            uploadPod(mContext, queueList.get(0), true);
        }
    }

    /**
     * Uploads the queued PODs of a shipment once its pickup/delivery event has been sent.
     */
    public void processQueueForShipment(Context mContext, ShipmentInfo shipmentInfo) {
        List<OPePodQueueInfo> queueList = OPDatabaseHandler.getInstance(mContext).getPodQueueForShipment(shipmentInfo);
        Log.d(TAG, "processQueueForShipment: IKT-POD queue size for shipment " + shipmentInfo.getId() + ": " + queueList.size());
        // Every row starts at once with processNext false, so these uploads run side by side and
        // pull in no rows of other shipments.
        for (OPePodQueueInfo info : queueList) {
            uploadPod(mContext, info, false);
        }
    }

    /**
     * Uploads the queued PODs of a milkrun group once its pickup/delivery event has been sent.
     */
    public void processQueueForMilkrunShipment(Context mContext, String milkrunShipmentIds, String shipmentStatus) {
        List<OPePodQueueInfo> queueList = OPDatabaseHandler.getInstance(mContext).getPodQueueForMilkrunShipment(milkrunShipmentIds, shipmentStatus);
        Log.d(TAG, "processQueueForMilkrunShipment: IKT-POD queue size for milkrun " + milkrunShipmentIds + ": " + queueList.size());
        for (OPePodQueueInfo info : queueList) {
            uploadPod(mContext, info, false);
        }
    }

    /**
     * Uploads one queued POD. On success the queue row is removed; on failure it goes back to
     * unprocessed so it is retried on the next run.
     *
     * @param processNext continue with the next unprocessed POD after a successful upload
     */
    public void uploadPod(final Context mContext, final OPePodQueueInfo info, final boolean processNext) {
        MainTask task = new MainTask(mContext);
        MainTask.MainTaskListener mTaskListener = new MainTask.MainTaskListener() {
            @Override
            public void result(String value) {
                Log.d(TAG, "IKT-uploadPod-result: " + value);
                // null, or the text "timeout", from MainTask means there is no usable reply, and
                // it counts as a failure.
                if (value != null && !value.equals("timeout")) {
                    try {
                        JSONObject mResultJson = new JSONObject(value);
                        // optString returns an empty string when status is missing, which leads to
                        // the failure branch.
                        String status = mResultJson.optString("status");

                        if ("202".equals(status)) {
                            // The timestamp uses the device's default locale and local time.
                            String uploadDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                            OPSettingInfo.setLastePodUploadded(mContext, uploadDate);

                            // The row is deleted before the listener and the broadcast run, so
                            // they see the queue without it.
                            info.remove(mContext);

                            if (listener != null) {
                                listener.onPodQueueProcessed(info);
                            }
                            sendQueueProcessedBroadcast(mContext);

                            // The chain continues only after success; a failure or a 403 ends the
                            // run and leaves the row unprocessed for the next processQueue call.
                            if (processNext) {
                                processQueue(mContext);
                            }
                        } else if ("403".equals(status)) {
                            setUnprocessed(mContext, info);
                            sendForbiddenBroadcast(mContext);

                            if (listener != null) {
                                listener.onPodQueueProcessForbidden(info);
                            }
                        } else {
                            // The raw reply text becomes the error passed to the listener.
                            onUploadFailed(mContext, info, value);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reply text that is not valid JSON is handled like any other failure.
                        onUploadFailed(mContext, info, value);
                    }
                } else {
                    onUploadFailed(mContext, info, value);
                }
            }
        };
        task.setMainTaskListener(mTaskListener);

        // A row whose shipment number equals the SHIPMENT_MILKRUN marker is sent in the milk-run
        // processing mode; every other row uses the single-shipment mode.
        if (OPePodQueueInfo.SHIPMENT_MILKRUN.equals(info.getShipmentNumber())) {
            task.execute(OPePodQueueInfo.POD_QUEUE_PROCESSING_MILKRUN, info);
        } else {
            task.execute(OPePodQueueInfo.POD_QUEUE_PROCESSING, info);
        }
    }

    private void onUploadFailed(Context mContext, OPePodQueueInfo info, String error) {
        setUnprocessed(mContext, info);

        if (listener != null) {
            listener.onPodQueueProcessFailed(info, error);
        }
    }

    private void setUnprocessed(Context mContext, OPePodQueueInfo info) {
        // The status is written back to the database, so getPodQueueByStatus finds the row again.
        info.setQueueStatus(OPePodQueueInfo.QUEUE_STATUS_UNPROCESSED);
        info.update(mContext);
    }
}

/*
 * Runs a countdown window during which a pending shipment event can still be undone, and commits
 * the event once that window closes. A java.util.Timer posts a message every second to a Handler.
 * The Handler works out elapsed time from startDate, updates the label, progress bar, button and
 * container, and calls onTimerFinish when the interval is reached. Committing updates local
 * shipment records for pickup and delivery kinds. It then either sends the event through
 * OPMainNetworkHandler or, when SystemUtils reports network type "0", writes the event and its
 * saved pictures to local queues. stop() cancels the timer, removes the undo record through
 * OPUndoManager and broadcasts a reload, and onTimerFinish always calls it.
 */
package com.zalritra.undo;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.bean.event.OPDeliveryInfo;
import com.zalritra.bean.event.OPLoadUnloadInfo;
import com.zalritra.bean.event.OPLoadUnloadMilkrunInfo;
import com.zalritra.bean.event.OPPickupInfo;
import com.zalritra.bean.queue.OPePodQueueInfo;
import com.zalritra.bean.undo.OPUndoInfo;
import com.zalritra.bean.undo.OPUndoPicInfo;
import com.zalritra.delivery.R;
import com.zalritra.delivery.SystemUtils;
import com.zalritra.delivery.Utils;
import com.zalritra.httprequest.Api;
import com.zalritra.httprequest.MainTask;
import com.zalritra.httprequest.OPMainNetworkHandler;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come from Builder. The action button is not a builder field: it must be attached with
 * setActionButton, or the countdown never disables it and finishing never restores it.
 */
public class OPUndoTimer {
    private final static String TAG = "OPUndoTimer";
    private OPUndoTimerCallback timerCallback;

    /**
     * Passed to Utils.getTimeDiff together with the current time formatted by dateFormat, so it
     * must be written in that same pattern for the difference to be computed.
     */
    private String startDate;
    /**
     * The 20 here only survives the two-argument constructor. Builder always passes its own value,
     * which is 0 when interval() was never called, and then the first tick with a non-negative
     * elapsed value finishes the timer.
     */
    private int interval = 20;
    /**
     * Created lazily by start(). stop() cancels it and sets it to null, so a later start() builds
     * a fresh Timer, because a cancelled Timer accepts no new tasks.
     */
    private Timer mTimer;
    /**
     * Only the Handler callback uses this, to format the current time in the same layout startDate
     * is expected to have.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private TextView progressLabel;
    private ProgressBar progressBar;
    private Button actionButton;
    private View containerView;

    private OPUndoInfo undoInfo;
    private Context context;

    /**
     * Called on the Handler's thread on every tick with the elapsed value from Utils.getTimeDiff,
     * before any of the views are updated.
     */
    public interface OPUndoTimerCallback {
        void onTimerUpdated(int timeLasInterval);
    }

    /**
     * build() does no checks, so any field left unset is passed on as null, or 0 for interval.
     * Tick handling, stop() and onTimerFinish all dereference undoInfo and context, so both must
     * be supplied.
     */
    public static class Builder {
        private int interval;
        private OPUndoTimerCallback timerCallback;
        private String startDate;

        private TextView progressLabel;
        private ProgressBar progressBar;
        private View containerView;

        private OPUndoInfo undoInfo;
        private Context context;

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * Holds the event type, shipment info, entity JSON and URL that onTimerFinish commits and
         * that the tick log reads every second.
         */
        public Builder undoInfo(OPUndoInfo undoInfo) {
            this.undoInfo = undoInfo;
            return this;
        }

        public Builder timerCallback(OPUndoTimerCallback callback) {
            this.timerCallback = callback;
            return this;
        }

        public Builder startDate(String startDate) {
            this.startDate = startDate;
            return this;
        }

        /**
         * Must use the same unit as the value Utils.getTimeDiff returns, because the two are
         * subtracted and compared directly on each tick.
         */
        public Builder interval(int interval) {
            this.interval = interval;
            return this;
        }

        public Builder withProgressLabel(TextView progressLabel) {
            this.progressLabel = progressLabel;
            return this;
        }

        public Builder withProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
            return this;
        }

        public Builder withContaier(View containerView) {
            this.containerView = containerView;
            return this;
        }

        /**
         * The action button is never part of the built object. Attach it afterwards with
         * setActionButton.
         */
        public OPUndoTimer build() {
            return new OPUndoTimer(context, timerCallback, startDate, interval, progressLabel, progressBar, containerView, undoInfo);
        }
    }

    private OPUndoTimer(String startDate, int interval) {
        this.startDate = startDate;
        this.interval = interval;
    }

    /**
     * Stores the references exactly as given. actionButton stays null until setActionButton is
     * called.
     */
    private OPUndoTimer(Context context, OPUndoTimerCallback callback, String startDate, int interval, TextView progressLabel,
                        ProgressBar progressBar, View containerView, OPUndoInfo undoInfo) {
        this.timerCallback = callback;
        this.startDate = startDate;
        this.interval = interval;
        this.progressLabel = progressLabel;
        this.progressBar = progressBar;
        this.containerView = containerView;
        this.undoInfo = undoInfo;
        this.context = context;
    }

    public void setTimerCallback(OPUndoTimerCallback timerCallback) {
        this.timerCallback = timerCallback;
    }

    public OPUndoInfo getUndoInfo() {
        return undoInfo;
    }

    public void setUndoInfo(OPUndoInfo undoInfo) {
        this.undoInfo = undoInfo;
    }

    public TextView getProgressLabel() {
        return progressLabel;
    }

    public void setProgressLabel(TextView progressLabel) {
        this.progressLabel = progressLabel;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public Button getActionButton() {
        return actionButton;
    }

    /**
     * Once set, every tick disables this button and gives it the disabled background, and
     * onTimerFinish enables it again.
     */
    public void setActionButton(Button actionButton) {
        this.actionButton = actionButton;
    }

    public View getContainerView() {
        return containerView;
    }

    public void setContainerView(View containerView) {
        this.containerView = containerView;
    }

    /**
     * Each call adds one more task to the same Timer. Calling start twice without stop in between
     * would deliver two messages per second.
     */
    public void start() {
        if (mTimer == null ) {
            mTimer = new Timer();
        }

        // The first tick arrives after a 1000 ms delay and then every 1000 ms, so the views keep
        // whatever they showed before start() for that first second.
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The TimerTask runs on the Timer's own background thread, so it only posts a
                // message. The views are then touched on the Handler's thread, which is the looper
                // thread that constructed this object.
                Message msg = new Message();
                msg.what = 1;
                timerMessage.sendMessage(msg);
            }

        }, 1000, 1000);
    }

    /**
     * Updates the countdown views on every tick and finishes the timer once the interval has passed.
     */
    private Handler timerMessage = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only messages with what == 1, the value the TimerTask sends, are handled. Returning
            // false lets the Handler's default handleMessage run as well.
            if (msg.what == 1) {
                Date currentDate = new Date();
                String dateString = dateFormat.format(currentDate);

                // Elapsed time since startDate, in whatever unit Utils.getTimeDiff uses. It is
                // recomputed from the wall clock on each tick instead of being counted, so a
                // delayed tick does not skew it.
                int intervalSinceStart = Utils.getTimeDiff(startDate, dateString);
                if (timerCallback != null) {
                    timerCallback.onTimerUpdated(intervalSinceStart);
                }

                // Worked example: with interval 20 and elapsed 5, the time left is 15 and the
                // progress is (20 - 5) * 100 / 20 = 75. The bar therefore falls from 100 toward 0
                // as elapsed approaches the interval.
                int timeLeftInMins = OPUndoTimer.this.interval - intervalSinceStart;
                int progress = (int) (((float) OPUndoTimer.this.interval - intervalSinceStart) * 100.0F / OPUndoTimer.this.interval);
                // Reads undoInfo on every tick, so undoInfo must not be null while the timer is
                // running.
                Log.d(TAG, "handleMessage: IKT-intervalSinceStart, timeLeftInMins, progress, event, shipmentID: "
                        + intervalSinceStart + ", " + timeLeftInMins + ", " + progress + ", " + OPUndoTimer.this.undoInfo.getEventType()
                        + ", " + OPUndoTimer.this.undoInfo.getShipmentId());

                if (progressLabel != null) {
                    progressLabel.setText(String.valueOf(timeLeftInMins));
                }

                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }

                // The button is disabled again on every tick, so it stays disabled for the whole
                // window even if other code enables it in between.
                if ( actionButton != null ) {
                    actionButton.setEnabled(false);
                    actionButton.setBackgroundResource(R.drawable.button_disabled_rounded);
                }

                // Once elapsed reaches the interval, the expired path runs: the toast names the
                // event and the event is committed. Before that, the container is made visible on
                // each tick.
                if ( intervalSinceStart >= OPUndoTimer.this.interval ) {
                    onTimerFinish(true);
                } else {
                    if ( containerView != null ) {
                        containerView.setVisibility(View.VISIBLE);
                    }
                }
            }

            return false;
        }
    });

    /**
     * Called when the timer finishes; sends or queues the pending event.
     */
    void onTimerFinish(boolean isExpired) {
        Log.d(TAG, "onTimerFinish: IKT-sending the event now");

        // When expired, the localized template is formatted with the uppercased event label. When
        // not expired, a fixed message says the undo was replaced by a new timer. The event is
        // committed in both cases.
        if ( isExpired ) {
            String toast = OPLanguageHandler.getInstance(context).getStringValue("undo_timer_expired");
            Toast.makeText(context, String.format(toast, getHumanUnderstandableEventName(undoInfo.getEventType())),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context,"Previous undo canceled due to new timer", Toast.LENGTH_SHORT).show();
        }

        // The background is chosen by comparing the button's current text with the four localized
        // load and unload labels. Any other text, such as a pickup or delivery label, gets the
        // green ripple.
        if ( actionButton != null ) {
            actionButton.setEnabled(true);

            if ( actionButton.getText().equals(OPLanguageHandler.getInstance(context).getStringValue("button_load_text")) ||
                    actionButton.getText().equals(OPLanguageHandler.getInstance(context).getStringValue("button_unload_text")) ||
                    actionButton.getText().equals(OPLanguageHandler.getInstance(context).getStringValue("button_stop_load_text")) ||
                    actionButton.getText().equals(OPLanguageHandler.getInstance(context).getStringValue("button_finish_unloading_text")) ) {
                actionButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
            } else {
                actionButton.setBackgroundResource(R.drawable.ripple_effect_green_button);
            }
        }

        // stop() comes before the commit. It cancels the timer, removes the undo record and sends
        // a reload broadcast with need_refresh false. The undoInfo field itself stays set, so the
        // commit steps below can still read it.
        stop();

        // need to reset the shipment status here
        if ( undoInfo != null ) {
            // Only the pickup and delivery kinds, including their SKU forms, change local status
            // here, whichever network branch follows. Load and unload statuses change only in the
            // queue path.
            if ( undoInfo.getEventType().equals("pickup") || undoInfo.getEventType().equals("pod") ||
                    undoInfo.getEventType().equals("pickupsku") || undoInfo.getEventType().equals("podsku") ) {
                updateShipment();
            }

            // Network type "0" leads to local queues. Any other type sends the event at once
            // through processEvent, whose failure callback also falls back to the same queues.
            if ( SystemUtils.getNetworkType(context).equals("0") ) {
                if ( undoInfo.getEventType().equals("pickup") || undoInfo.getEventType().equals("pod") ||
                        undoInfo.getEventType().equals("pickupsku") || undoInfo.getEventType().equals("podsku") ) {
                    // The event is queued first, then each picture saved for the shipment. For a
                    // single shipment, SKU pictures go to createPodQueueMilkrun and the rest to
                    // createPodQueue. For a milk run every picture goes to createPodQueueMilkrun.
                    // With neither shipment info set, no picture is queued.
                    createPickupDeliveryEventQueue(undoInfo);

                    List<OPUndoPicInfo> undoPicInfoList = OPUndoManager.getInstance().getUndoPicForShipmentId(context, undoInfo.getShipmentId());

                    if ( undoInfo.getShipmentInfo() != null ) {
                        for ( OPUndoPicInfo item : undoPicInfoList ) {
                            if ( item.isSku() ) {
                                createPodQueueMilkrun(item);
                            } else {
                                createPodQueue(item);
                            }
                        }
                    } else if ( undoInfo.getShipmentInfoMilkRun() != null ) {
                        for ( OPUndoPicInfo item : undoPicInfoList ) {
                            createPodQueueMilkrun(item);
                        }
                    }
                } else {
                    // Load and unload kinds queue only the event record. No pictures are looked up
                    // for them.
                    createLoadUnloadEventQueue(undoInfo);
                }
            } else {
                processEvent(undoInfo);
            }

        }

        // The container is hidden on every finish, whether or not undoInfo was present.
        if ( containerView != null ) {
            containerView.setVisibility(View.GONE);
        }
    }

    /**
     * Can be called on its own to drop the pending event without committing it. removeUndo runs
     * even when the timer is already null, so each call removes the record again and sends another
     * reload broadcast. The log line needs a non-null undoInfo.
     */
    public void stop() {
        Log.d(TAG, "stop: IKT-Stopping UNDO timer for " + undoInfo.getEventType() + " and shipment ID " + undoInfo.getShipmentId());

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        removeUndo();
    }

    /**
     * pickup and pickupsku share one label, and pod and podsku share another. Any unknown type
     * falls back to the load label. toUpperCase() uses the default locale.
     */
    private String getHumanUnderstandableEventName(String eventName) {
        switch (eventName) {
            case "load": {
                return OPLanguageHandler.getInstance(context).getStringValue("button_load_text").toUpperCase();
            }
            case "stopload": {
                return OPLanguageHandler.getInstance(context).getStringValue("button_stop_load_text").toUpperCase();
            }
            case "unload": {
                return OPLanguageHandler.getInstance(context).getStringValue("button_unload_text").toUpperCase();
            }
            case "finishunload": {
                return OPLanguageHandler.getInstance(context).getStringValue("button_finish_unloading_text").toUpperCase();
            }
            case "pickup": {
                return OPLanguageHandler.getInstance(context).getStringValue("submit_pickup").toUpperCase();
            }
            case "pickupsku": {
                return OPLanguageHandler.getInstance(context).getStringValue("submit_pickup").toUpperCase();
            }
            case "podsku": {
                return OPLanguageHandler.getInstance(context).getStringValue("submit_delivery").toUpperCase();
            }
            case "pod": {
                return OPLanguageHandler.getInstance(context).getStringValue("submit_delivery").toUpperCase();
            }
            default: {
                return OPLanguageHandler.getInstance(context).getStringValue("button_load_text").toUpperCase();
            }
        }
    }

    /**
     * Sends the reload with tab 0, need_refresh false and no reward flag. sendReloadDataBroadcast
     * still sets need_local_refresh for pickup and delivery kinds and turns the tab into -1 for
     * every other kind.
     */
    private void removeUndo() {
        OPUndoManager.getInstance().removeUndo(context, undoInfo);

        sendReloadDataBroadcast(0, false, false);
    }

    /**
     * Example: for a "pod" event with callerFromTab 2 and isPodEvent true, the reward animation
     * flag is cleared and the intent carries need_local_refresh true, selected_fragment 2 and
     * is_rewarded true. For a "load" event the selected_fragment extra becomes -1 and
     * need_local_refresh is not added.
     */
    private void sendReloadDataBroadcast(int callerFromTab, boolean reloadData, boolean isPodEvent) {
        if ( isPodEvent ) {
            OPSettingInfo.setRewardAnimationPlayed(context, false);
        }

        // The action string must match the one the receivers register for. The undo_trigger extra
        // is always true.
        Intent intent = new Intent ("com.zalritra.delivery.RELOAD_DATA_INTENT_FILTER");
        if ( undoInfo.getEventType().equals("pickup") || undoInfo.getEventType().equals("pod") ||
                undoInfo.getEventType().equals("pickupsku") || undoInfo.getEventType().equals("podsku") ) {
            intent.putExtra("need_local_refresh", true);
        } else {
            callerFromTab = -1;
        }

        intent.putExtra("selected_fragment", callerFromTab);
        intent.putExtra("is_rewarded", isPodEvent);
        intent.putExtra("need_refresh", reloadData);
        intent.putExtra("undo_trigger", true);
        context.sendBroadcast(intent);
    }

    /**
     * Carries no extras. It is sent on a "403" answer from either the event call or a picture
     * upload.
     */
    private void sendForbiddenBroadcast() {
        Intent intent = new Intent ("com.zalritra.delivery.FORBIDDEN_RESPONSE");
        context.sendBroadcast(intent);
    }

    /**
     * Single-shipment events go through sendPodEvent and all others through sendPodEventMilkrun,
     * both using the entity JSON and URL saved in undoInfo. A body status of "202" leads to
     * picture uploads and a reload. "403" only sends the forbidden broadcast. Any other status
     * only shows a toast. onFailure puts the event into the local queues.
     */
    private void processEvent(final OPUndoInfo undoInfo) {
        OPMainNetworkHandler mainNetworkHandler = new OPMainNetworkHandler(context);
        mainNetworkHandler.setMainNetworkHandlerListener(new OPMainNetworkHandler.OPMainNetworkHandlerListener() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: IKT-undo processed for event: " + undoInfo.getEventType());

                try {
                    JSONObject dataObject = new JSONObject(response);
                    String responseStatus = dataObject.optString("status");
                    // Only a "202" status in the response body counts as success. optString
                    // returns an empty string when the field is missing, which falls through to
                    // the toast branch.
                    if ( "202".equals(responseStatus) ) {
                        if ( undoInfo.getEventType().equals("pickup") || undoInfo.getEventType().equals("pod") ||
                                undoInfo.getEventType().equals("pickupsku") || undoInfo.getEventType().equals("podsku") ) {
                            Log.d(TAG, "onResponse: IKT-will upload POD pics undo..");

                            // The pictures are split the same way as in the offline branch of
                            // onTimerFinish, but here each one is uploaded. Those uploads queue
                            // themselves if they fail.
                            List<OPUndoPicInfo> undoPicInfoList = OPUndoManager.getInstance().getUndoPicForShipmentId(context, undoInfo.getShipmentId());

                            if ( undoInfo.getShipmentInfo() != null ) {
                                for ( OPUndoPicInfo item : undoPicInfoList ) {
                                    if ( item.isSku() ) {
                                        proceedUploadPodMilkrun(item);
                                    } else {
                                        proceedUploadPod(item);
                                    }
                                }
                            } else if ( undoInfo.getShipmentInfoMilkRun() != null ) {
                                for ( OPUndoPicInfo item : undoPicInfoList ) {
                                    proceedUploadPodMilkrun(item);
                                }
                            }

                            // Tab choice: delivery kinds use 2, or 3 when the database has
                            // undeliverable shipments and the show-undelivered setting is on.
                            // Pickups use 1. For example, a "pod" with undeliverable shipments
                            // present but the setting off sends tab 2 and sets the reward flag.
                            if ( undoInfo.getEventType().equals("pod") || undoInfo.getEventType().equals("podsku") ) {
                                int callerFromTab = 2;

                                if ( OPDatabaseHandler.getInstance(context).isUndeliverableShipmentAvailable(context) &&
                                        OPSettingInfo.isShowUndelivered(context) ) {
                                    callerFromTab = 3;
                                }

                                sendReloadDataBroadcast(callerFromTab, true, true);
                            } else {
                                sendReloadDataBroadcast(1, true, false);
                            }
                        } else {
                            // For the remaining kinds, load and stopload pick tab 0 while unload,
                            // finishunload and any other type pick 1. The reload asks for a full
                            // refresh.
                            int callerFromTab = 1;

                            if ( undoInfo.getEventType().equals("load") || undoInfo.getEventType().equals("stopload") ) {
                                callerFromTab = 0;
                            }

                            sendReloadDataBroadcast(callerFromTab, true, false);
                        }
                    } else if ( "403".equals(responseStatus)) {
                        sendForbiddenBroadcast();
                    } else {
                        Toast.makeText(context, OPLanguageHandler.getInstance(context).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // An unparsable body is only printed. No toast is shown and nothing is queued.
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseWithErrorCode(String errorCode) {
                // A "403" error code only sends the forbidden broadcast. Every other code shows a
                // toast and then goes through onFailure.
                if ( "403".equals(errorCode)) {
                    sendForbiddenBroadcast();
                } else {
                    Toast.makeText(context, OPLanguageHandler.getInstance(context).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
                    onFailure(errorCode); // queued, as the queue answers each error code
                }
            }

            @Override
            public void onFailure(String data) {
                // Chooses the queue by event kind, just as onTimerFinish does in its offline
                // branch. Failure data is only used as a trigger here, not inspected.
                Log.d(TAG, "onFailure: IKT-failed to process undo event: " + undoInfo.getEventType());

                if ( undoInfo.getEventType().equals("pickup") || undoInfo.getEventType().equals("pod") ||
                        undoInfo.getEventType().equals("pickupsku") || undoInfo.getEventType().equals("podsku") ) {
                    createPickupDeliveryEventQueue(undoInfo);
                } else {
                    createLoadUnloadEventQueue(undoInfo);
                }
            }
        });

        // The milk-run call is used whenever single-shipment info is absent, including when
        // milk-run info is absent too.
        if ( undoInfo.getShipmentInfo() != null ) {
            mainNetworkHandler.sendPodEvent(undoInfo.getEventType(), undoInfo.getEntity(), undoInfo.getUrl());
        } else {
            mainNetworkHandler.sendPodEventMilkrun(undoInfo.getEventType(), undoInfo.getEntity(), undoInfo.getUrl());
        }
    }

    /**
     * The in-memory shipment status picks the kind: "ETD" is treated as a pickup, which moves the
     * record to "ETA" and stores the picked-up quantity. Any other status is treated as a
     * delivery, which moves it to "DELIVERED". The same entity JSON is parsed by Gson into
     * whichever bean matches.
     */
    private void updateShipment() {
        ShipmentInfo shipmentInfo = undoInfo.getShipmentInfo();
        ShipmentInfoMilkRun shipmentInfoMilkRun = undoInfo.getShipmentInfoMilkRun();

        Gson gson = new Gson();

        if ( shipmentInfo != null ) {
            if ( "ETD".equals(shipmentInfo.getShipmentStatus()) ) {
                OPPickupInfo pickupInfo = gson.fromJson(undoInfo.getEntity(), OPPickupInfo.class);
                OPDatabaseHandler.getInstance(context).updateShipmentStatus(shipmentInfo.getId(), "ETA");
                OPDatabaseHandler.getInstance(context).updateShipmentPickupUnitCount(shipmentInfo.getId(), pickupInfo.getPickedUpQty());
            } else {
                OPDeliveryInfo deliveryInfo = gson.fromJson(undoInfo.getEntity(), OPDeliveryInfo.class);
                OPDatabaseHandler.getInstance(context).updateShipmentStatus(shipmentInfo.getId(), "DELIVERED");
                OPDatabaseHandler.getInstance(context).updateShipmentDeliveredUnitCount(shipmentInfo.getId(), deliveryInfo.getDeliveredQty());
            }
        }

        // When both shipment infos are set, both blocks run. Milk-run records are updated by the
        // group taken from the parsed entity, not by a single shipment id.
        if ( shipmentInfoMilkRun != null ) {
            if ( "ETD".equals(shipmentInfoMilkRun.getShipmentStatus()) ) {
                OPPickupInfo pickupInfo = gson.fromJson(undoInfo.getEntity(), OPPickupInfo.class);
                OPDatabaseHandler.getInstance(context).updateMilkrunShipmentStatus(pickupInfo.getGroup(), "ETA");
            } else {
                OPDeliveryInfo deliveryInfo = gson.fromJson(undoInfo.getEntity(), OPDeliveryInfo.class);
                OPDatabaseHandler.getInstance(context).updateMilkrunShipmentStatus(deliveryInfo.getGroup(), "DELIVERED");
            }
        }
    }

    /**
     * Writes the event to a local queue and moves the local status forward. The branches are
     * tested in order: receipt-required with "ETA" leads to an SKU delivery queue, "ETD" to a
     * pickup queue, and anything else to a plain delivery queue. The method ends with a full
     * reload broadcast.
     */
    private void createPickupDeliveryEventQueue(OPUndoInfo undoInfo) {
        ShipmentInfo shipmentInfo = undoInfo.getShipmentInfo();
        ShipmentInfoMilkRun shipmentInfoMilkRun = undoInfo.getShipmentInfoMilkRun();

        Gson gson = new Gson();

        if ( shipmentInfo != null ) {
            // The SKU delivery queue also stores the delivery's shipment details serialized back
            // to JSON. It is used only when a receipt is required and the shipment is at "ETA".
            if ( shipmentInfo.isReceiptReq() && shipmentInfo.getShipmentStatus().equals("ETA") ) {
                OPDeliveryInfo deliveryInfo = gson.fromJson(undoInfo.getEntity(), OPDeliveryInfo.class);
                OPDatabaseHandler.getInstance(context).createSkuDeliveryQueue(shipmentInfo.getId(), shipmentInfo.getShipmentNumber(),
                        deliveryInfo.getEventDate(), deliveryInfo.getDeliveredQty(), deliveryInfo.getReasonCode(),
                        deliveryInfo.getRecipientName(), deliveryInfo.getLatitude(), deliveryInfo.getLongitude(), deliveryInfo.getOtpValue(),
                        gson.toJson(deliveryInfo.getShipmentDetails()));
                OPDatabaseHandler.getInstance(context).updateShipmentStatus(shipmentInfo.getId(), "DELIVERED");
                OPDatabaseHandler.getInstance(context).updateShipmentDeliveredUnitCount(shipmentInfo.getId(), String.valueOf(deliveryInfo.getDeliveredQty()));

                // The delivered-shipment counter goes up by one for each delivery queued through
                // this branch, and also in the plain delivery branch when the status was "ETA".
                int numDeliveredShipment = OPSettingInfo.getNumDeliveredShipment(context);
                OPSettingInfo.setNumDeliveredShipment(context, numDeliveredShipment+1);
            } else if ("ETD".equals(shipmentInfo.getShipmentStatus())) {
                OPPickupInfo pickupInfo = gson.fromJson(undoInfo.getEntity(), OPPickupInfo.class);
                OPDatabaseHandler.getInstance(context).createPickupQueue(shipmentInfo.getId(), shipmentInfo.getShipmentNumber(),
                        pickupInfo.getEventDate(), pickupInfo.getPickedUpQty(), pickupInfo.getPickupCountReasonCode(), pickupInfo.getPickupLoaderName(),
                        pickupInfo.getLatitude(), pickupInfo.getLongitude());
                OPDatabaseHandler.getInstance(context).updateShipmentStatus(shipmentInfo.getId(), "ETA");
                OPDatabaseHandler.getInstance(context).updateShipmentPickupUnitCount(shipmentInfo.getId(), pickupInfo.getPickedUpQty());
            } else {
                OPDeliveryInfo deliveryInfo = gson.fromJson(undoInfo.getEntity(), OPDeliveryInfo.class);
                OPDatabaseHandler.getInstance(context).createDeliveryQueue(shipmentInfo.getId(), shipmentInfo.getShipmentNumber(),
                        deliveryInfo.getEventDate(), deliveryInfo.getDeliveredQty(), deliveryInfo.getReasonCode(), deliveryInfo.getRecipientName(), deliveryInfo.getLatitude(), deliveryInfo.getLongitude());
                // Example: status "ETA" without a receipt requirement is queued, set to
                // "DELIVERED" and counted. Any other status, such as "DELIVERED", is queued only,
                // with no status or counter change.
                if ("ETA".equals( shipmentInfo.getShipmentStatus()) ) {
                    OPDatabaseHandler.getInstance(context).updateShipmentStatus(shipmentInfo.getId(), "DELIVERED");
                    OPDatabaseHandler.getInstance(context).updateShipmentDeliveredUnitCount(shipmentInfo.getId(), deliveryInfo.getDeliveredQty());

                    int numDeliveredShipment = OPSettingInfo.getNumDeliveredShipment(context);
                    OPSettingInfo.setNumDeliveredShipment(context, numDeliveredShipment+1);
                }
            }

            // The toast is shown once per shipment block, so an undo holding both infos shows it
            // twice.
            Toast.makeText(context, OPLanguageHandler.getInstance(context).getStringValue("toast_no_network_add_to_queue"), Toast.LENGTH_LONG).show();
        }

        // Milk-run queue ids come from Arrays.toString of the group, for example {12, 15} becomes
        // "[12, 15]", and the shipment number is left empty. Every non-"ETD" status is treated as
        // a delivery and counted.
        if ( shipmentInfoMilkRun != null ) {
            if ("ETD".equals(shipmentInfoMilkRun.getShipmentStatus())) {
                OPPickupInfo pickupInfo = gson.fromJson(undoInfo.getEntity(), OPPickupInfo.class);
                OPDatabaseHandler.getInstance(context).createMilkrunPickupQueue(Arrays.toString(pickupInfo.getGroup()), "",
                        pickupInfo.getEventDate(), pickupInfo.getPickedUpQty(), pickupInfo.getPickupCountReasonCode(), pickupInfo.getPickupLoaderName(),
                        pickupInfo.getLatitude(), pickupInfo.getLongitude());
                OPDatabaseHandler.getInstance(context).updateMilkrunShipmentStatus(pickupInfo.getGroup(), "ETA");
            } else {
                OPDeliveryInfo deliveryInfo = gson.fromJson(undoInfo.getEntity(), OPDeliveryInfo.class);
                OPDatabaseHandler.getInstance(context).createMilkrunDeliveryQueue(Arrays.toString(deliveryInfo.getGroup()), "",
                        deliveryInfo.getEventDate(), deliveryInfo.getDeliveredQty(), deliveryInfo.getReasonCode(), deliveryInfo.getRecipientName(), deliveryInfo.getLatitude(), deliveryInfo.getLongitude());
                OPDatabaseHandler.getInstance(context).updateMilkrunShipmentStatus(deliveryInfo.getGroup(), "DELIVERED");

                int numDeliveredShipment = OPSettingInfo.getNumDeliveredShipment(context);
                OPSettingInfo.setNumDeliveredShipment(context, numDeliveredShipment+1);
            }

            Toast.makeText(context, OPLanguageHandler.getInstance(context).getStringValue("toast_no_network_add_to_queue"), Toast.LENGTH_LONG).show();
        }

        // Uses the same tab rules as the online success path, so the reload looks the same whether
        // the event was sent or queued.
        if ( undoInfo.getEventType().equals("pod") || undoInfo.getEventType().equals("podsku") ) {
            int callerFromTab = 2;

            if ( OPDatabaseHandler.getInstance(context).isUndeliverableShipmentAvailable(context) && OPSettingInfo.isShowUndelivered(context) ) {
                callerFromTab = 3;
            }

            sendReloadDataBroadcast(callerFromTab, true, true);
        } else {
            sendReloadDataBroadcast(1, true, false);
        }
    }

    /**
     * The event type chooses a status id and a queue event name. Any type outside the four known
     * ones falls back to status id 13 and a loading event name. The queue record and the status id
     * are then written for the single shipment and for the milk-run group, each when present.
     */
    private void createLoadUnloadEventQueue(OPUndoInfo undoInfo) {
        ShipmentInfo shipmentInfo = undoInfo.getShipmentInfo();
        ShipmentInfoMilkRun shipmentInfoMilkRun = undoInfo.getShipmentInfoMilkRun();

        Gson gson = new Gson();

        if ( shipmentInfo != null ) {
            String eventName;
            String shipmentStatusId;

            switch (undoInfo.getEventType()) {
                case "load": {
                    shipmentStatusId = String.valueOf(13);
                    eventName = "event_loading";
                    break;
                }
                case "stopload": {
                    shipmentStatusId = String.valueOf(22);
                    eventName = "event_stop_loading";
                    break;
                }
                case "unload": {
                    shipmentStatusId = String.valueOf(14);
                    eventName = "event_unloading";
                    break;
                }
                case "finishunload": {
                    shipmentStatusId = String.valueOf(24);
                    eventName = "event_finish_unloading";
                    break;
                }
                default: {
                    shipmentStatusId = String.valueOf(13);
                    eventName = "event_loading";
                    break;
                }
            }

            // Only the event date and coordinates are taken from the parsed entity. The shipment
            // id and number come from shipmentInfo.
            OPLoadUnloadInfo loadUnloadInfo = gson.fromJson(undoInfo.getEntity(), OPLoadUnloadInfo.class);
            OPDatabaseHandler.getInstance(context).createLoadUnloadEventQueue(eventName, shipmentInfo.getId(), shipmentInfo.getShipmentNumber(),
                    loadUnloadInfo.getEventDate(), loadUnloadInfo.getLatitude(), loadUnloadInfo.getLongitude());
            OPDatabaseHandler.getInstance(context).updateShipmentStatusId(shipmentInfo.getId(), shipmentStatusId);

            Toast.makeText(context, OPLanguageHandler.getInstance(context).getStringValue("toast_no_network_add_to_queue"), Toast.LENGTH_LONG).show();
        }

        if ( shipmentInfoMilkRun != null ) {
            String eventName;
            String shipmentStatusId;
            switch (undoInfo.getEventType()) {
                case "load": {
                    shipmentStatusId = String.valueOf(13);
                    eventName = "milkrun_event_loading";
                    break;
                }
                case "stopload": {
                    shipmentStatusId = String.valueOf(22);
                    eventName = "milkrun_event_stop_loading";
                    break;
                }
                case "unload": {
                    shipmentStatusId = String.valueOf(14);
                    eventName = "milkrun_event_unloading";
                    break;
                }
                case "finishunload": {
                    shipmentStatusId = String.valueOf(24);
                    eventName = "milkrun_event_finish_unloading";
                    break;
                }
                default: {
                    shipmentStatusId = String.valueOf(13);
                    eventName = "event_loading";
                    break;
                }
            }

            // The milk-run record is keyed by Arrays.toString of the group with an empty shipment
            // number, and the status id is applied to the whole group.
            OPLoadUnloadMilkrunInfo loadUnloadInfo = gson.fromJson(undoInfo.getEntity(), OPLoadUnloadMilkrunInfo.class);
            OPDatabaseHandler.getInstance(context).createMilkrunLoadUnloadEventQueue(eventName, Arrays.toString(loadUnloadInfo.getGroup()), "",
                    loadUnloadInfo.getEventDate(), loadUnloadInfo.getLatitude(), loadUnloadInfo.getLongitude());
            OPDatabaseHandler.getInstance(context).updateMilkrunShipmentStatusId(loadUnloadInfo.getGroup(), shipmentStatusId);

            Toast.makeText(context, OPLanguageHandler.getInstance(context).getStringValue("toast_no_network_add_to_queue"), Toast.LENGTH_LONG).show();
        }

        // load and stopload pick tab 0, and every other type picks 1, before the reload is sent
        // with need_refresh true.
        int callerFromTab = 1;

        if ( undoInfo.getEventType().equals("load") || undoInfo.getEventType().equals("stopload") ) {
            callerFromTab = 0;
        }

        sendReloadDataBroadcast(callerFromTab, true, false);
    }

    /**
     * Uploads one picture with the "uploadFileRequest" task, using the shipment id, file path and
     * picture status. A null result does nothing. "timeout", an unparsable body or any status
     * other than "202"/"403" puts the picture into the POD queue. "403" drops the picture entry
     * and sends the forbidden broadcast, without queuing.
     */
    private void proceedUploadPod(final OPUndoPicInfo undoPicInfo) {
        MainTask saveUnitCountTask = new MainTask(context);
        saveUnitCountTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String data) {
                Log.d(TAG, "proceedUploadPod: IKT-result-upload-file: " + data);

                if ( data != null ) {
                    if ( data.equals("timeout") ) {
                        createPodQueue(undoPicInfo);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String status = jsonObject.optString("status");

                            if ( "202".equals(status) ) {
                                // The upload time is stored in the same "yyyy-MM-dd HH:mm:ss"
                                // layout the countdown uses.
                                String startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                                        Locale.getDefault()).format(new Date());
                                OPSettingInfo.setLastePodUploadded(context, startDate);

                                OPUndoManager.getInstance().removeUndoPicForPath(context, undoPicInfo.getPath());

                                // Only pictures whose status is "Signature" have their file
                                // deleted after a successful upload. Other picture files stay on
                                // disk.
                                if ( undoPicInfo.getShipmentStatus().equals("Signature") ) {
                                    Log.d(TAG, "proceedUploadPod: IKT-try to delete signature file");
                                    File file = new File(undoPicInfo.getPath());
                                    if ( file.exists() ) {
                                        boolean deleted = file.delete();

                                        if ( deleted ) {
                                            Log.d(TAG, "proceedUploadPod: IKT-signature file deleted");
                                        } else {
                                            Log.d(TAG, "proceedUploadPod: IKT-failed to delete signature file");
                                        }
                                    } else {
                                        Log.d(TAG, "proceedUploadPod: IKT-signature file does not exist");
                                    }
                                }
                            } else if ( "403".equals(status) ) {
                                Log.d(TAG, "proceedUploadPod: IKT-throws 403");
                                OPUndoManager.getInstance().removeUndoPicForPath(context, undoPicInfo.getPath());
                                sendForbiddenBroadcast();
                            } else {
                                Log.d(TAG, "proceedUploadPod: IKT-upload pic failed");
                                createPodQueue(undoPicInfo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            createPodQueue(undoPicInfo);
                        }
                    }
                }
            }
        });
        saveUnitCountTask.execute("uploadFileRequest", undoPicInfo.getShipmentId(), undoPicInfo.getPath(), undoPicInfo.getShipmentStatus());
    }

    private void proceedUploadPodMilkrun(final OPUndoPicInfo undoPicInfo) {
        MainTask saveUnitCountTask = new MainTask(context);
        saveUnitCountTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String data) {
                Log.d(TAG, "proceedUploadPod: IKT-result-upload-file-milkrun: " + data);

                // The file name is only printed. For example, "/data/pics/sig.png" gives
                // "sig.png", and an empty path gives "" because split returns one empty element.
                String[] extractedFileName = undoPicInfo.getPath().split(Pattern.quote("/"));
                String filename = "";
                if ( extractedFileName.length > 0 ) {
                    filename = extractedFileName[extractedFileName.length-1];
                }
                System.out.println("IKT-filename: " + filename);

                // Follows the same outcome rules as proceedUploadPod, but failures go to
                // createPodQueueMilkrun instead.
                if ( data != null ) {
                    if ( data.equals("timeout") ) {
                        createPodQueueMilkrun(undoPicInfo);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(data);

                            String status = jsonObject.optString("status");

                            if ("202".equals(status) ) {
                                String startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                                        Locale.getDefault()).format(new Date());
                                OPSettingInfo.setLastePodUploadded(context, startDate);

                                OPUndoManager.getInstance().removeUndoPicForPath(context, undoPicInfo.getPath());

                                if (undoPicInfo.getShipmentStatus().equals("Signature")) {
                                    Log.d(TAG, "proceedUploadPodMilkrun: IKT-try to delete signature file");
                                    File file = new File(undoPicInfo.getPath());
                                    if (file.exists()) {
                                        boolean deleted = file.delete();

                                        if (deleted) {
                                            Log.d(TAG, "proceedUploadPodMilkrun: IKT-signature file deleted");
                                        } else {
                                            Log.d(TAG, "proceedUploadPodMilkrun: IKT-failed to delete signature file");
                                        }
                                    } else {
                                        Log.d(TAG, "proceedUploadPodMilkrun: IKT-signature file does not exist");
                                    }
                                }
                            } else if ( "403".equals(status) ) {
                                Log.d(TAG, "proceedUploadPodMilkrun: IKT-throws 403");
                                OPUndoManager.getInstance().removeUndoPicForPath(context, undoPicInfo.getPath());
                                sendForbiddenBroadcast();
                            } else {
                                Log.d(TAG, "proceedUploadPodMilkrun: IKT-upload milkrun pod failed");
                                createPodQueueMilkrun(undoPicInfo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            createPodQueueMilkrun(undoPicInfo);
                        }
                    }
                }
            }
        });
        // The milk-run upload is addressed by the picture's stored URL instead of its shipment id.
        saveUnitCountTask.execute("undo_pod_upload_milkrun", undoPicInfo.getUrl(), undoPicInfo.getPath(), undoPicInfo.getShipmentStatus());
    }

    private void addPictureToQueue(OPUndoPicInfo undoPicInfo) {
        OPDatabaseHandler.getInstance(context).createUploadPictureQueue(undoPicInfo.getShipmentId(), undoPicInfo.getShipmentNumber(), undoPicInfo.getPath(), undoPicInfo.getShipmentStatus());
        OPUndoManager.getInstance().removeUndoPicForPath(context, undoPicInfo.getPath());
    }

    /**
     * Builds an "unprocessed" queue record whose URL is the API base plus the shipment's upload
     * path. Created and updated dates are the same local timestamp with no zone. The undo picture
     * entry for this path is removed once the record is stored.
     */
    private void createPodQueue(OPUndoPicInfo undoPicInfo) {
        Date currentDate = new Date();
        String queueDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(currentDate);

        String url = Api.getApiUrl(context) + "/delivery/shipments/" + undoPicInfo.getShipmentId() + "/upload/";

        OPePodQueueInfo queueInfo = new OPePodQueueInfo();
        queueInfo.setShipmentId(undoPicInfo.getShipmentId());
        queueInfo.setShipmentNumber(undoPicInfo.getShipmentNumber());
        queueInfo.setShipmentStatus(undoPicInfo.getShipmentStatus());
        queueInfo.setQueueStatus("unprocessed");
        queueInfo.setPath(undoPicInfo.getPath());
        queueInfo.setUrl(url);
        queueInfo.setCreatedDate(queueDate);
        queueInfo.setUpdatedDate(queueDate);

        queueInfo.store(context);

        OPUndoManager.getInstance().removeUndoPicForPath(context, undoPicInfo.getPath());
    }

    private void addPictureToQueueMilkrun(OPUndoPicInfo undoPicInfo) {
        // split url by ? to get parameter list
        String[] splittedShipmentId = undoPicInfo.getUrl().split(Pattern.quote("?"));
        String milkrunShipmentId = splittedShipmentId[1];

        OPDatabaseHandler.getInstance(context).createMilkrunUploadPictureQueue(milkrunShipmentId, undoPicInfo.getPath(), undoPicInfo.getShipmentStatus());
        OPUndoManager.getInstance().removeUndoPicForPath(context, undoPicInfo.getPath());
    }

    private void createPodQueueMilkrun(OPUndoPicInfo undoPicInfo) {
        // With no milk-run info, the picture belongs to one shipment's SKU. It goes to the SKU
        // picture queue and the method returns before any milk-run lookup.
        if ( undoInfo.getShipmentInfoMilkRun() == null ) {
            // a single shipment's SKU photo: its url is .../delivery/receiving/{shipmentId}/{skuId}/upload/
            String[] urlParts = undoPicInfo.getUrl().split(Pattern.quote("/"));
            // Example: ".../receiving/7/31/upload/" splits into [..., "7", "31", "upload"] because
            // split drops the trailing empty element, so length - 2 gives "31". A picture status
            // of "ETD" is queued as "PickupSku" and any other status as "DeliverySku".
            OPDatabaseHandler.getInstance(context).createUploadPictureSkuQueue(undoPicInfo.getShipmentId(), undoPicInfo.getShipmentNumber(),
                    urlParts[urlParts.length - 2], undoPicInfo.getPath(), "ETD".equals(undoPicInfo.getShipmentStatus()) ? "PickupSku" : "DeliverySku");
            OPUndoManager.getInstance().removeUndoPicForPath(context, undoPicInfo.getPath());
            return;
        }

        // Builds the query string from selected shipments only. Example: two selected shipments
        // with ids 5 and 9 give "id=5&" on the first pass and "id=9" on the last, so "id=5&id=9".
        StringBuilder idList = new StringBuilder();

        for (int i = 0; i < undoInfo.getShipmentInfoMilkRun().getMilkRunShipmentList().size(); i++) {
            ShipmentInfo shipmentInfo = undoInfo.getShipmentInfoMilkRun().getMilkRunShipmentList().get(i);
            if ( shipmentInfo.isSelected() ) {
                idList.append("id=").append(shipmentInfo.getId());
                if ( i != undoInfo.getShipmentInfoMilkRun().getMilkRunShipmentList().size() - 1 ) {
                    idList.append("&");
                }
            }
        }

        Date currentDate = new Date();
        String queueDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(currentDate);

        // Unlike the query string, this array holds every shipment in the list, selected or not,
        // and each id must parse as an int. Arrays.toString turns, for example, {5, 9} into "[5,
        // 9]", which is stored as the record's shipment id.
        int[] milkrunShipmentIdList = new int[undoInfo.getShipmentInfoMilkRun().getMilkRunShipmentList().size()];
        for (int j = 0; j < undoInfo.getShipmentInfoMilkRun().getMilkRunShipmentList().size(); j++ ) {
            ShipmentInfo shipmentInfo = undoInfo.getShipmentInfoMilkRun().getMilkRunShipmentList().get(j);
            milkrunShipmentIdList[j] = Integer.parseInt(shipmentInfo.getId());
        }

        String url = Api.getApiUrl(context) + "/delivery/shipments/multi/upload?" + idList.toString();

        OPePodQueueInfo queueInfo = new OPePodQueueInfo();
        queueInfo.setShipmentId(Arrays.toString(milkrunShipmentIdList));
        // "MILKRUN" takes the place of a real shipment number in multi-shipment records.
        queueInfo.setShipmentNumber("MILKRUN");
        queueInfo.setShipmentStatus(undoPicInfo.getShipmentStatus());
        queueInfo.setQueueStatus("unprocessed");
        queueInfo.setPath(undoPicInfo.getPath());
        queueInfo.setUrl(url);
        queueInfo.setCreatedDate(queueDate);
        queueInfo.setUpdatedDate(queueDate);
        // These two lists hold selected shipments only, in list order, so they can be shorter than
        // the id array stored above.
        queueInfo.getMilkrunShipmentIdList().addAll(getMilkrunShipmentIdList());
        queueInfo.getMilkrunShipmentNumberList().addAll(getMilkrunShipmentNumberList());

        queueInfo.store(context);

        OPUndoManager.getInstance().removeUndoPicForPath(context, undoPicInfo.getPath());
    }

    /**
     * Returns the ids of the selected shipments as strings, in list order, or an empty list when
     * none is selected. undoInfo must hold milk-run info.
     */
    private List<String> getMilkrunShipmentIdList() {
        List<String> milkrunShipmentIdList = new ArrayList<>();

        for (int i = 0; i < undoInfo.getShipmentInfoMilkRun().getMilkRunShipmentList().size(); i++) {
            ShipmentInfo shipmentInfo = undoInfo.getShipmentInfoMilkRun().getMilkRunShipmentList().get(i);
            if ( shipmentInfo.isSelected() ) {
                milkrunShipmentIdList.add(String.valueOf(shipmentInfo.getId()));
            }
        }

        return milkrunShipmentIdList;
    }

    /**
     * Returns the shipment numbers of the selected shipments in list order, which is the same
     * order getMilkrunShipmentIdList uses, so positions in the two lists correspond.
     */
    private List<String> getMilkrunShipmentNumberList() {
        List<String> milkrunShipmentNumberList = new ArrayList<>();

        for (int i = 0; i < undoInfo.getShipmentInfoMilkRun().getMilkRunShipmentList().size(); i++) {
            ShipmentInfo shipmentInfo = undoInfo.getShipmentInfoMilkRun().getMilkRunShipmentList().get(i);
            if ( shipmentInfo.isSelected() ) {
                milkrunShipmentNumberList.add(shipmentInfo.getShipmentNumber());
            }
        }

        return milkrunShipmentNumberList;
    }
}

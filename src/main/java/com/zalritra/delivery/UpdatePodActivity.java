/*
 * Submits the pickup (status "ETD") or delivery ("ETA") of one shipment passed in the intent, and
 * runs its load and unload events. onCreate derives the expected count and the already uploaded
 * pictures, then setupViews and setupButtons show either the pending load/unload event or the
 * submit form. A submit goes onUpdateClicked, submit, an optional ePOD confirmation screen,
 * submitWithOtp, an optional signature that is compressed and stored, then processUpdatePod, which
 * sends the event now through runTask, queues it in the local database or hands it to the undo
 * manager. Each path that completes ends in finishUpdate, which writes the new status locally,
 * broadcasts a list reload and closes the screen. Child screens report back through
 * onActivityResult, keyed by the request codes below.
 */
package com.zalritra.delivery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalritra.bean.DeliveryPicInfo;
import com.zalritra.bean.OPEpodPhotoInfo;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.event.OPDeliveryInfo;
import com.zalritra.bean.event.OPLoadUnloadInfo;
import com.zalritra.bean.event.OPPickupInfo;
import com.zalritra.bean.queue.OPePodQueueInfo;
import com.zalritra.bean.undo.OPUndoInfo;
import com.zalritra.bean.undo.OPUndoPicInfo;
import com.zalritra.epod.ConfirmPodDialogActivity;
import com.zalritra.httprequest.Api;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.service.ShipmentEventService;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPImageCompressor;
import com.zalritra.tools.OPQueueHandler;
import com.zalritra.undo.OPUndoManager;
import com.zalritra.undo.OPUndoTimer;
import com.zalritra.utils.ShipmentUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class is used to pick up and deliver one (non-milkrun) shipment: its photos, count, loader or
 * recipient, reason code, signature and ePOD 2.0 confirmation, sent at once or queued when offline
 */
public class UpdatePodActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "UpdatePodActivity";
    /**
     * Request codes for child screens; onActivityResult tells results apart only by these values,
     * so they must stay distinct.
     */
    private static final int CONFIRM_POD = 5;
    private static final int ADD_PHOTO = 12;
    private static final int SIGNATURE = 34;
    private static final int UNDELIVERABLE = 114;
    private static final int REPORT_PROBLEM = 116;
    private static final int REASON_CODE = 117;

    // load / stop load / unload / finish unload: queue tag, operation, status id and button label
    private static final String[] LOAD_EVENTS = {"event_loading", "event_stop_loading", "event_unloading", "event_finish_unloading"};
    /**
     * The four arrays are parallel and indexed by loadEventIndex: 0 load (status 13), 1 stop load
     * (22), 2 unload (14), 3 finish unload (24); a new event needs an entry at the same index in
     * each.
     */
    private static final String[] LOAD_OPERATIONS = {"load", "stopload", "unload", "finishunload"};
    private static final int[] LOAD_STATUS_IDS = {13, 22, 14, 24};
    private static final String[] LOAD_LABELS = {"button_load_text", "button_stop_load_text", "button_unload_text", "button_finish_unloading_text"};

    /**
     * Protected state is shared with subclasses that override getLayoutId and setupViews;
     * updateCount, recipientName and reasonCode hold the validated form values, and an empty
     * string means none was given.
     */
    protected ShipmentInfo shipmentInfo;
    protected String orderStatus;
    protected int expectedCount;
    protected int photoCount;
    protected String updateCount = "";
    protected String recipientName = "";
    protected String reasonCode = "";
    protected Button updateBtn;

    /* Pictures already uploaded for the current status. */
    private List<DeliveryPicInfo> serverPics;
    /**
     * -1 means no load/unload event is due and the submit form is shown; setupButtons recomputes
     * it each time it runs.
     */
    private int loadEventIndex = -1;
    private Button loadUnloadButton;
    private TextView photoCountTV;
    private RelativeLayout progressLayout;
    private LinearLayout undoContainerView;
    private ProgressBar undoProgressBar;
    private TextView undoProgressLabel;
    private EditText updateCountET, updateRecipientET;
    private TextView reasonCodeTV, reportProblemLabel;

    /**
     * Shows the progress overlay while the signature image is compressed, then stores the result
     * and resumes the submission with the OTP carried through the compressor, so the POD is sent
     * only after the signature is stored or queued.
     */
    private OPImageCompressor.OPImageCompressorListener signatureCompressionListener = new OPImageCompressor.OPImageCompressorListener() {
        @Override
        public void onStart() {
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinis(String path, boolean isSignature, String otp) {
            progressLayout.setVisibility(View.GONE);
            storeSignature(path);
            processUpdatePod(otp);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        MainApplication.getInstance().addActivity(this);

        // The "shipment_info" extra is required: every later step dereferences shipmentInfo
        // without a null check.
        shipmentInfo = getIntent().getParcelableExtra("shipment_info");
        orderStatus = shipmentInfo.getShipmentStatus();
        // Pickup expects the carton count; delivery expects the picked-up count unless pickup is
        // disabled, in which case cartons; an already delivered shipment shows its delivered
        // count. E.g. ETA with pickup enabled, 10 cartons and 9 picked up gives 9.
        if ("ETD".equals(orderStatus)) {
            expectedCount = shipmentInfo.getCartonCount();
        } else if ("ETA".equals(orderStatus)) {
            expectedCount = shipmentInfo.isPickupDisabled() ? shipmentInfo.getCartonCount() : shipmentInfo.getPickupUnitCount();
        } else {
            expectedCount = shipmentInfo.getDeliveredUnitCount();
        }
        // Only the pictures of the current stage count: pickup pictures for ETD, delivery pictures
        // otherwise.
        serverPics = getPicInfos("ETD".equals(orderStatus) ? shipmentInfo.getPickupPics() : shipmentInfo.getDeliveryPics());

        OPLanguageHandler lang = OPLanguageHandler.getInstance(getApplicationContext());
        Typeface hurmeBoldFace = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");

        TextView titleTV = (TextView) findViewById(R.id.tv_updatepod_title);
        titleTV.setText(lang.getStringValue("shipment_details").toUpperCase());
        titleTV.setTypeface(hurmeBoldFace);
        ((TextView) findViewById(R.id.shipment_nbr_label)).setText(shipmentInfo.getShipmentNumber());
        TextView addressTV = (TextView) findViewById(R.id.update_address);
        addressTV.setText(ShipmentUtil.getAddress(shipmentInfo));
        addressTV.setTypeface(hurmeBoldFace);
        ((TextView) findViewById(R.id.unit_count)).setText(lang.getStringValue("total_carton_count_label"));
        ((TextView) findViewById(R.id.update_cartoncount)).setText(String.valueOf(expectedCount));

        TextView dateLabel = (TextView) findViewById(R.id.update_delivery_status);
        TextView dateTV = (TextView) findViewById(R.id.update_eventDate);
        String date;
        if ("ETD".equals(orderStatus)) {
            dateLabel.setText(lang.getStringValue("estimated_pickup"));
            date = shipmentInfo.getEtdDate();
        } else if ("ETA".equals(orderStatus)) {
            dateLabel.setText(lang.getStringValue("estimated_delivery"));
            date = shipmentInfo.getEventDate();
        } else {
            dateLabel.setText(lang.getStringValue("actual_delivery"));
            date = shipmentInfo.getDeliveryDate();
        }
        // A null or empty date shows "--" instead of being passed to the formatter.
        dateTV.setText(date != null && !"".equals(date) ? Utils.getHumanReadableDateTimeFormatV2(date, getApplicationContext(), "T") : "--");

        TextView photoLabel = (TextView) findViewById(R.id.update_picture_icon);
        photoLabel.setText(lang.getStringValue("num_of_pod_label").replace(":", ""));
        photoLabel.setOnClickListener(this);
        photoCountTV = (TextView) findViewById(R.id.update_picture_count);
        photoCountTV.setOnClickListener(this);

        updateBtn = (Button) findViewById(R.id.btn_update);
        updateBtn.setTypeface(hurmeBoldFace);
        updateBtn.setOnClickListener(this);
        loadUnloadButton = (Button) findViewById(R.id.btn_load_unload);
        loadUnloadButton.setTypeface(hurmeBoldFace);
        loadUnloadButton.setOnClickListener(this);
        findViewById(R.id.updatepod_backBtn).setOnClickListener(this);

        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.status)).setText(lang.getStringValue("progress_submitting"));

        undoContainerView = (LinearLayout) findViewById(R.id.undo_container_layout);
        undoProgressBar = (ProgressBar) findViewById(R.id.undo_progress_bar);
        undoProgressLabel = (TextView) findViewById(R.id.undo_progress_label);
        ((TextView) findViewById(R.id.undo_button_label)).setText(lang.getStringValue("undo_button_title").toUpperCase());
        undoContainerView.setOnClickListener(this);
        // A running undo timer for this shipment means an earlier submit is still undoable; its
        // countdown is rebound to this screen's views so it keeps showing here.
        OPUndoTimer undoTimer = OPUndoManager.getInstance().findUndoTimerForShipmentId(shipmentInfo.getId());
        if (undoTimer != null) {
            undoContainerView.setVisibility(View.VISIBLE);
            undoTimer.setContainerView(undoContainerView);
            undoTimer.setProgressLabel(undoProgressLabel);
            undoTimer.setProgressBar(undoProgressBar);
        } else {
            undoContainerView.setVisibility(View.GONE);
        }

        // Order matters: updatePhotoCount needs photoCountTV and serverPics, both set above, and
        // setupButtons hides or shows the input layout that setupViews fills.
        setupViews();
        setupButtons();
        updatePhotoCount();
    }

    /**
     * Subclasses may return another layout, but it must contain every view id looked up in
     * onCreate and setupViews.
     */
    protected int getLayoutId() {
        return R.layout.activity_updatepod_v2;
    }

    /**
     * The count, loader/recipient, reason code, undeliverable and report problem fields of the classic screen.
     */
    protected void setupViews() {
        OPLanguageHandler lang = OPLanguageHandler.getInstance(getApplicationContext());
        boolean isPickup = "ETD".equals(orderStatus);

        ((TextView) findViewById(R.id.actual_unit_count)).setText(lang.getStringValue("actual_unitcount"));
        updateCountET = (EditText) findViewById(R.id.updatepod_edittext_count);
        updateCountET.setHint(lang.getStringValue("toast_enter_number"));
        // With prepop the count field starts at the expected count, so a full delivery needs no
        // typing.
        if (shipmentInfo.isPrepop()) {
            updateCountET.setText(String.valueOf(expectedCount));
        }
        ((TextView) findViewById(R.id.updatepod_textview_recipient)).setText(lang.getStringValue(isPickup ? "loader" : "recipienttv"));
        updateRecipientET = (EditText) findViewById(R.id.updatepod_edittext_recipient);
        updateRecipientET.setHint(lang.getStringValue(isPickup ? "toast_enter_loader" : "toast_enter_recipient"));

        findViewById(R.id.updatepod_reasoncode_layout).setOnClickListener(this);
        reasonCodeTV = (TextView) findViewById(R.id.updatepod_reasoncode_text);
        reasonCodeTV.setText(lang.getStringValue("label_reason_code"));

        Button undeliverableBtn = (Button) findViewById(R.id.btn_undeliverable);
        undeliverableBtn.setText(lang.getStringValue("undeliverable_button", "UNDELIVERABLE"));
        // Only an open delivery can be marked undeliverable; status id 20 is what
        // finishUndeliverable writes, so the button disappears once it is used.
        undeliverableBtn.setVisibility("ETA".equals(orderStatus) && shipmentInfo.getStatusId() != 20 ? View.VISIBLE : View.GONE);
        undeliverableBtn.setOnClickListener(this);

        Button reportProblemBtn = (Button) findViewById(R.id.report_problem_button);
        reportProblemBtn.setText(lang.getStringValue("report_problem_button", "REPORT PROBLEM"));
        reportProblemBtn.setOnClickListener(this);
        reportProblemLabel = (TextView) findViewById(R.id.report_problem_label);
        // Hidden until the report problem screen returns its exceptions text.
        reportProblemLabel.setVisibility(View.GONE);
    }

    /**
     * Shows the load / unload event still due for the shipment, else the submit button.
     */
    private void setupButtons() {
        OPLanguageHandler lang = OPLanguageHandler.getInstance(getApplicationContext());
        int statusId = shipmentInfo.getStatusId();

        // Reset first, since onLoadUnloadDone calls this again after each status change.
        loadEventIndex = -1;
        if ("ETD".equals(orderStatus)) {
            // E.g. ETD with loading requested and status 13 (loaded): load is skipped, and stop
            // load shows if available; at status 22 neither shows and the submit form appears.
            if (shipmentInfo.isLoadingRequested() && statusId != 13 && statusId != 22) {
                loadEventIndex = 0;
            } else if (shipmentInfo.isStopLoadAvailable() && statusId != 22) {
                loadEventIndex = 1;
            }
        } else if ("ETA".equals(orderStatus)) {
            if (shipmentInfo.isUnloadingRequested() && statusId != 14 && statusId != 24) {
                loadEventIndex = 2;
            } else if (shipmentInfo.isFinishUnloadingAvailable() && statusId != 24) {
                loadEventIndex = 3;
            }
        }

        if (loadEventIndex >= 0) {
            loadUnloadButton.setText(lang.getStringValue(LOAD_LABELS[loadEventIndex]));
            loadUnloadButton.setVisibility(View.VISIBLE);
            loadUnloadButton.setEnabled(true);
            loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
            updateBtn.setVisibility(View.GONE);
        } else {
            loadUnloadButton.setVisibility(View.GONE);
            updateBtn.setVisibility(View.VISIBLE);
            updateBtn.setEnabled(true);
            updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
            // For a shipment that is neither ETD nor ETA the button reads "back", and
            // onUpdateClicked then only navigates back.
            updateBtn.setText(lang.getStringValue("ETD".equals(orderStatus) ? "submit_pickup" : "ETA".equals(orderStatus) ? "submit_delivery" : "back"));
        }
        // The input form is shown only when no load event is pending and the shipment can still be
        // picked up or delivered.
        boolean isUpdatable = loadEventIndex < 0 && ("ETD".equals(orderStatus) || "ETA".equals(orderStatus));
        findViewById(R.id.update_input_layout).setVisibility(isUpdatable ? View.VISIBLE : View.GONE);
    }

    protected void updatePhotoCount() {
        // Uploaded pictures plus pictures still queued for this status, plus undo pictures of this
        // status below; e.g. 2 uploaded, 1 queued and 1 held by undo shows "4/" and the maximum.
        photoCount = serverPics.size() + OPDatabaseHandler.getInstance(getApplicationContext())
                .getPodQueueForShipmentId(shipmentInfo.getId(), orderStatus).size();
        List<OPUndoPicInfo> undoPics = OPUndoManager.getInstance().getUndoPicForShipmentId(getApplicationContext(), shipmentInfo.getId());
        if (undoPics != null) {
            for (OPUndoPicInfo picInfo : undoPics) {
                // Undo pictures of other statuses, such as those stored as "Signature", are not
                // counted.
                if (picInfo.getShipmentStatus().equals(orderStatus)) {
                    photoCount++;
                }
            }
        }
        photoCountTV.setText(String.valueOf(photoCount) + "/" + String.valueOf(shipmentInfo.getMaxPictures()));
    }

    protected void openPhotos() {
        Intent intent = new Intent(this, OPAddPhotoActivity.class);
        intent.putExtra("shipment_info", shipmentInfo);
        // The empty list and serverPics go to the photo screen so it shows the pictures already
        // uploaded.
        intent.putExtra("extra_add_epod_photo", new OPEpodPhotoInfo(new ArrayList<String>(), serverPics));
        startActivityForResult(intent, ADD_PHOTO);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * True (and the photo screen opened) when the status needs a photo and none is taken yet.
     */
    protected boolean isPhotoMissing() {
        // A picture is needed only if the flag for the current stage is set; the photo screen then
        // opens at once and the submit stops.
        boolean isRequired = "ETD".equals(orderStatus) ? shipmentInfo.isPickupPicRequired() : shipmentInfo.isDeliveryPicRequired();
        if (isRequired && photoCount == 0) {
            Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("dialog_picture_required_message"), Toast.LENGTH_SHORT).show();
            openPhotos();
            return true;
        }
        return false;
    }

    protected void onUpdateClicked() {
        if (!"ETD".equals(orderStatus) && !"ETA".equals(orderStatus)) {
            proceedBackNavigation();
            return;
        }
        if (isPhotoMissing()) {
            return;
        }
        OPLanguageHandler lang = OPLanguageHandler.getInstance(getApplicationContext());
        String count = updateCountET.getText().toString().trim();
        // Inputs over six characters are rejected before any parse, so the parses below never meet
        // a number beyond int range.
        if (count.length() > 6) {
            Toast.makeText(this, lang.getStringValue("enter_valid_count_num_toast"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (count.equals("") || Integer.parseInt(count) == 0) {
            Toast.makeText(this, lang.getStringValue("toast_enter_number"), Toast.LENGTH_SHORT).show();
            return;
        }
        // A count equal to the expected one drops any chosen reason code; a different count needs
        // a reason only when the quantity is validated, e.g. expected 10, entered 8, no reason
        // chosen gives the toast.
        if (Integer.parseInt(count) == expectedCount) {
            reasonCode = "";
        } else if (shipmentInfo.isQtyValidated() && "".equals(reasonCode)) {
            Toast.makeText(this, lang.getStringValue("select_reason_code_toast"), Toast.LENGTH_SHORT).show();
            return;
        }
        recipientName = updateRecipientET.getText().toString().trim();
        boolean isPickup = "ETD".equals(orderStatus);
        // The name may be left empty only when the loader (pickup) or receiver (delivery) is
        // marked optional.
        if ("".equals(recipientName) && !(isPickup ? shipmentInfo.isLdrOpt() : shipmentInfo.isRcvrOpt())) {
            Toast.makeText(this, lang.getStringValue(isPickup ? "toast_enter_loader" : "toast_enter_recipient"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (Utils.containsBlackListChar(recipientName)) {
            Toast.makeText(this, lang.getStringValue("enter_valid_name_toast"), Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored without leading zeros, e.g. "007" becomes "7", so the server and queue get a
        // plain number.
        updateCount = String.valueOf(Integer.parseInt(count));
        // Disabled against double submits; onActivityResult and the error branches of runTask
        // enable it again.
        updateBtn.setEnabled(false);
        submit();
    }

    /**
     * An ePOD 2.0 delivery is confirmed (OTP, or exceptions on the SKU list) first; a delivery needing a
     * signature gets it on the signature pad.
     */
    protected void submit() {
        if (isEpod2()) {
            // The confirmation screen reads count and name from the shipment it is given, so they
            // are copied onto it first.
            shipmentInfo.setUpdateCount(Integer.parseInt(updateCount));
            shipmentInfo.setRecipientName(recipientName);
            Intent intent = new Intent(this, ConfirmPodDialogActivity.class);
            intent.putExtra("shipment_info", shipmentInfo);
            intent.putExtra("confirm_pod_what", "confirm_pod_what_update_pod");
            startActivityForResult(intent, CONFIRM_POD);
            overridePendingTransition(R.anim.bottomin, R.anim.normal);
        } else {
            submitWithOtp("");
        }
    }

    private void submitWithOtp(String otp) {
        // Only deliveries with signature enabled go to the pad; the submission resumes in
        // signatureCompressionListener once the signature is compressed.
        if ("ETA".equals(orderStatus) && shipmentInfo.isSignatureEnabled()) {
            Utils.showSignaturePad(this, recipientName, otp, Integer.parseInt(updateCount), shipmentInfo, null);
        } else {
            processUpdatePod(otp);
        }
    }

    private boolean isEpod2() {
        // ePOD 2.0 applies only to deliveries whose shipment requires a receipt.
        return "ETA".equals(orderStatus) && shipmentInfo.isReceiptReq();
    }

    private boolean isOnline() {
        // A network type of "0" counts as offline.
        return !"0".equals(SystemUtils.getNetworkType(this));
    }

    private void processUpdatePod(String otp) {
        // Online with events already queued for this shipment, the new one queues too so it stays
        // behind them; online with an empty queue it goes to undo if enabled, else straight to the
        // server. Offline it queues unless undo is enabled, in which case the undo manager holds
        // it.
        boolean isQueued = isOnline()
                ? OPQueueHandler.getInstance().isQueueAvailableForShipment(getApplicationContext(), shipmentInfo.getId())
                : !OPSettingInfo.isUndoEnabled(getApplicationContext());
        if (isQueued) {
            addUpdatePodToQueue(otp);
        } else if (OPSettingInfo.isUndoEnabled(getApplicationContext())) {
            createUndoEvent(otp);
        } else {
            loadData(otp);
        }
    }

    private void loadData(final String otp) {
        String dispatchDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // The command follows the same three cases as the queue and undo paths: pickup, ePOD 2.0
        // delivery or plain delivery.
        String command = "ETD".equals(orderStatus) ? "pickupShipment" : isEpod2() ? "epod_2_submit_delivery" : "updateShipment";
        // On a 202 the status is written locally and a pickup or delivery broadcast goes out; with
        // no answer or an unreadable one the event is queued instead, so the input is kept.
        runTask(new Runnable() {
            @Override
            public void run() {
                finishUpdate(true, false);
                if ("ETD".equals(orderStatus)) {
                    Utils.sendSubmitPickupBroadcast(getApplicationContext(), shipmentInfo);
                } else {
                    Utils.sendSubmitDeliveryBroadcast(getApplicationContext(), shipmentInfo);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                addUpdatePodToQueue(otp);
            }
        }, command, shipmentInfo.getId(), shipmentInfo.getShipmentNumber(), dispatchDate, updateCount, reasonCode, recipientName,
                OPSettingInfo.getLatitude(getApplicationContext()), OPSettingInfo.getLongitude(getApplicationContext()), otp);
    }

    /**
     * The queue entry type mirrors loadData's command, and only the ePOD 2.0 entry also keeps the
     * OTP.
     */
    private void addUpdatePodToQueue(String otp) {
        String dispatchDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        String latitude = OPSettingInfo.getLatitude(getApplicationContext());
        String longitude = OPSettingInfo.getLongitude(getApplicationContext());
        OPDatabaseHandler handler = OPDatabaseHandler.getInstance(getApplicationContext());
        if ("ETD".equals(orderStatus)) {
            handler.createPickupQueue(shipmentInfo.getId(), shipmentInfo.getShipmentNumber(), dispatchDate, updateCount, reasonCode,
                    recipientName, latitude, longitude);
        } else if (isEpod2()) {
            handler.createSkuDeliveryQueue(shipmentInfo.getId(), shipmentInfo.getShipmentNumber(), dispatchDate, updateCount, reasonCode,
                    recipientName, latitude, longitude, otp, "");
        } else {
            handler.createDeliveryQueue(shipmentInfo.getId(), shipmentInfo.getShipmentNumber(), dispatchDate, updateCount, reasonCode,
                    recipientName, latitude, longitude);
        }
        Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network_add_to_queue"), Toast.LENGTH_LONG).show();
        // needRefresh is true here, the same as after a successful send.
        finishUpdate(true, false);
    }

    private void createUndoEvent(String otp) {
        // The event date carries the local UTC offset, unlike the offset-free dates used in the
        // queue.
        String eventDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(new Date()) + Utils.getCurrentUtcOffsetString();
        String token = OPUserInfo.getToken(getApplicationContext());
        String latitude = OPSettingInfo.getLatitude(getApplicationContext());
        String longitude = OPSettingInfo.getLongitude(getApplicationContext());
        String url = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/" + shipmentInfo.getId();
        String eventType;
        String entity;
        if ("ETD".equals(orderStatus)) {
            eventType = "pickup";
            entity = new OPPickupInfo(token, eventType, updateCount, eventDate, latitude, longitude, recipientName, reasonCode,
                    new OPPickupInfo.Shipment(shipmentInfo.getId(), shipmentInfo.getShipmentNumber())).toJson();
        } else if (isEpod2()) {
            eventType = "podsku";
            entity = new OPDeliveryInfo(token, eventType, updateCount, eventDate, latitude, longitude, recipientName, reasonCode, otp,
                    new OPDeliveryInfo.Shipment(shipmentInfo.getId(), shipmentInfo.getShipmentNumber())).toJson();
            // ePOD 2.0 replaces the shipments URL set above with the receiving endpoint.
            url = Api.getApiUrl(getApplicationContext()) + "/delivery/receiving/" + shipmentInfo.getId();
        } else {
            eventType = "pod";
            entity = new OPDeliveryInfo(token, eventType, updateCount, eventDate, latitude, longitude, recipientName, reasonCode,
                    new OPDeliveryInfo.Shipment(shipmentInfo.getId(), shipmentInfo.getShipmentNumber())).toJson();
        }
        OPUndoManager.getInstance().createUndo(getApplicationContext(), createUndoInfo(eventType, entity, url));
        // Broadcasts need_refresh false and need_local_refresh true, as the event is still held by
        // the undo manager.
        finishUpdate(false, true);
    }

    private OPUndoInfo createUndoInfo(String eventType, String entity, String url) {
        String createdDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        OPUndoInfo undoInfo = new OPUndoInfo();
        undoInfo.setShipmentId(shipmentInfo.getId());
        undoInfo.setEventType(eventType);
        undoInfo.setCreatedDate(createdDate);
        undoInfo.setUpdatedDate(createdDate);
        undoInfo.setStatus("new");
        undoInfo.setEntity(entity);
        undoInfo.setUrl(url);
        undoInfo.setMethod("PUT");
        Gson gson = new Gson();
        // A Gson round trip gives an independent copy taken before finishUpdate changes the
        // status; tapping undo restores the screen from this copy.
        undoInfo.setShipmentInfo(gson.fromJson(gson.toJson(shipmentInfo), ShipmentInfo.class));
        return undoInfo;
    }

    /**
     * Sets the shipment picked up or delivered locally, reloads the lists and closes the screen.
     */
    private void finishUpdate(boolean needRefresh, boolean needLocalRefresh) {
        OPDatabaseHandler handler = OPDatabaseHandler.getInstance(getApplicationContext());
        int tab;
        // Pickup moves the shipment to ETA and the open-deliveries tab (1); delivery moves it to
        // DELIVERED, adds one to the delivered counter and picks the delivered tab.
        if ("ETD".equals(orderStatus)) {
            handler.updateShipmentStatus(shipmentInfo.getId(), "ETA");
            handler.updateShipmentPickupUnitCount(shipmentInfo.getId(), updateCount);
            shipmentInfo.setShipmentStatus("ETA");
            tab = 1;
        } else {
            handler.updateShipmentStatus(shipmentInfo.getId(), "DELIVERED");
            handler.updateShipmentDeliveredUnitCount(shipmentInfo.getId(), updateCount);
            shipmentInfo.setShipmentStatus("DELIVERED");
            OPSettingInfo.setNumDeliveredShipment(getApplicationContext(), OPSettingInfo.getNumDeliveredShipment(getApplicationContext()) + 1);
            tab = getDeliveredTab();
        }
        // The reward flag is set only when refreshing from the server and not landing on tab 1,
        // e.g. a delivery sent or queued gives tab 2 and true, an undoable one gives false.
        sendReloadDataBroadcast(tab, needRefresh, needRefresh && tab != 1, needLocalRefresh);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void storeSignature(String path) {
        String createdDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // With undo enabled the signature is held as an undo picture; otherwise it is queued as an
        // unprocessed upload to the shipment's upload URL, with status "Signature".
        if (OPSettingInfo.isUndoEnabled(getApplicationContext())) {
            OPUndoManager.getInstance().createPicUndo(getApplicationContext(),
                    new OPUndoPicInfo(shipmentInfo.getId(), path, shipmentInfo.getShipmentNumber(), "Signature", createdDate));
        } else {
            String queueDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(new Date());
            OPePodQueueInfo queueInfo = new OPePodQueueInfo();
            queueInfo.setShipmentId(shipmentInfo.getId());
            queueInfo.setShipmentNumber(shipmentInfo.getShipmentNumber());
            queueInfo.setShipmentStatus("Signature");
            queueInfo.setQueueStatus("unprocessed");
            queueInfo.setPath(path);
            queueInfo.setUrl(Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/" + shipmentInfo.getId() + "/upload/");
            queueInfo.setCreatedDate(queueDate);
            queueInfo.setUpdatedDate(queueDate);
            queueInfo.store(getApplicationContext());
        }
        // Recorded in both branches, using the undo-style date format.
        OPSettingInfo.setLastePodUploadded(getApplicationContext(), createdDate);
    }

    private void submitUndeliverable(final String undeliverableReasonCode) {
        // Undeliverable is sent now only when online with nothing queued for the shipment; unlike
        // the POD, it never goes through undo.
        if (isOnline() && !OPQueueHandler.getInstance().isQueueAvailableForShipment(getApplicationContext(), shipmentInfo.getId())) {
            runTask(new Runnable() {
                @Override
                public void run() {
                    finishUndeliverable();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    addUndeliverableToQueue(undeliverableReasonCode);
                }
            }, "submit_undeliverable", shipmentInfo.getId(), shipmentInfo.getShipmentNumber(), undeliverableReasonCode,
                    OPSettingInfo.getLatitude(getApplicationContext()), OPSettingInfo.getLongitude(getApplicationContext()));
        } else {
            addUndeliverableToQueue(undeliverableReasonCode);
        }
    }

    private void addUndeliverableToQueue(String undeliverableReasonCode) {
        String dispatchDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // An undeliverable entry carries count "0" and no recipient.
        OPDatabaseHandler.getInstance(getApplicationContext()).createUndeliverableQueue(shipmentInfo.getId(), shipmentInfo.getShipmentNumber(),
                dispatchDate, "0", undeliverableReasonCode, "", OPSettingInfo.getLatitude(getApplicationContext()),
                OPSettingInfo.getLongitude(getApplicationContext()));
        Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network_add_to_queue"), Toast.LENGTH_LONG).show();
        finishUndeliverable();
    }

    private void finishUndeliverable() {
        // Status id 20 marks the shipment undeliverable locally; getListTab and setupViews check
        // for it.
        OPDatabaseHandler.getInstance(getApplicationContext()).updateShipmentStatusId(shipmentInfo.getId(), "20");
        sendReloadDataBroadcast(1, true, false, false);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Runs a MainTask command: a 202 runs onSuccess, no answer runs onFailure (the queue).
     */
    private void runTask(final Runnable onSuccess, final Runnable onFailure, final Object... params) {
        // The overlay stays up until the task reports, whatever the outcome.
        progressLayout.setVisibility(View.VISIBLE);
        MainTask mainTask = new MainTask(this);
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                // params[0] is always the command name given by the callers above.
                Log.d(TAG, "IKT-result-" + params[0] + ": " + result);
                progressLayout.setVisibility(View.GONE);
                // No response or "timeout" is treated as offline and hands over to onFailure.
                if (result == null || result.equals("timeout")) {
                    onFailure.run();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    String announcement = jsonObject.optString("announcement");
                    if (!"".equals(announcement)) {
                        Toast.makeText(UpdatePodActivity.this, announcement, Toast.LENGTH_LONG).show();
                    }
                    // The status comes from the JSON body: 202 runs onSuccess; 409 or 404 means
                    // the shipment changed, so the list reloads and this screen closes; 403 opens
                    // the session expired dialog; anything else shows a failure toast and
                    // re-enables the button.
                    if ("202".equals(status)) {
                        onSuccess.run();
                    } else if ("409".equals(status) || "404".equals(status)) {
                        Toast.makeText(UpdatePodActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();
                        sendReloadDataBroadcast(getListTab(), true, false, false);
                        finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    } else if ("403".equals(status)) {
                        updateBtn.setEnabled(true);
                        Utils.showSessionExpiredDialog(UpdatePodActivity.this);
                    } else {
                        updateBtn.setEnabled(true);
                        Toast.makeText(UpdatePodActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_fail"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparsable body is handled like no answer.
                    onFailure.run();
                }
            }
        });
        mainTask.execute(params);
    }

    private void onLoadUnloadClicked() {
        loadUnloadButton.setEnabled(false);
        // Captured before any async work, because onLoadUnloadDone calls setupButtons, which
        // resets loadEventIndex.
        final int index = loadEventIndex;
        if (OPSettingInfo.isUndoEnabled(getApplicationContext())) {
            String eventDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).format(new Date());
            OPLoadUnloadInfo info = new OPLoadUnloadInfo(LOAD_OPERATIONS[index], OPSettingInfo.getLatitude(getApplicationContext()),
                    OPSettingInfo.getLongitude(getApplicationContext()), eventDate);
            OPUndoInfo undoInfo = createUndoInfo(LOAD_OPERATIONS[index], info.toJson(),
                    Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/" + shipmentInfo.getId());
            // With undo the local status id changes at once and the undo countdown runs in this
            // screen's undo views.
            OPDatabaseHandler.getInstance(getApplicationContext()).updateShipmentStatusId(shipmentInfo.getId(), String.valueOf(LOAD_STATUS_IDS[index]));
            OPUndoManager.getInstance().createUndo(getApplicationContext(), undoInfo, undoProgressLabel, undoProgressBar, undoContainerView);
            onLoadUnloadDone(index);
        } else {
            // Without undo the event is pushed right away; only an error enables the button again,
            // while success moves to the next event.
            ShipmentEventService.pushEvent(null, TAG, shipmentInfo, LOAD_EVENTS[index], LOAD_STATUS_IDS[index], LOAD_OPERATIONS[index])
                    .then(result -> onLoadUnloadDone(index))
                    .error(e -> loadUnloadButton.setEnabled(true));
        }
    }

    private void onLoadUnloadDone(int index) {
        // Advances the screen: setupButtons then offers the next event, e.g. after load (13) the
        // stop load button if available.
        shipmentInfo.setStatusId(LOAD_STATUS_IDS[index]);
        sendReloadDataBroadcast("ETD".equals(orderStatus) ? 0 : 1, true, false, false);
        setupButtons();
    }

    private void reloadActivity(ShipmentInfo shipment) {
        // The snapshot replaces the intent's shipment and the local record, then the screen
        // restarts from it.
        getIntent().putExtra("shipment_info", shipment);
        OPDatabaseHandler.getInstance(getApplicationContext()).updateShipment(shipment);
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.updatepod_backBtn:
                proceedBackNavigation();
                break;
            case R.id.btn_update:
                onUpdateClicked();
                break;
            case R.id.btn_load_unload:
                onLoadUnloadClicked();
                break;
            case R.id.update_picture_icon:
            case R.id.update_picture_count:
                openPhotos();
                break;
            case R.id.undo_container_layout:
                OPUndoTimer undoTimer = OPUndoManager.getInstance().findUndoTimerForShipmentId(shipmentInfo.getId());
                if (undoTimer != null) {
                    // The timer is stopped before restoring, so the pending event is not sent
                    // after the undo.
                    undoTimer.stop();
                    reloadActivity(undoTimer.getUndoInfo().getShipmentInfo());
                }
                break;
            case R.id.updatepod_reasoncode_layout:
                startActivityForResult(new Intent(this, UpdatePodReasonCodeActivity.class), REASON_CODE);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
            case R.id.btn_undeliverable:
                startActivityForResult(new Intent(this, UpdatePodUndeliverableActivity.class), UNDELIVERABLE);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
            case R.id.report_problem_button:
                Intent reportIntent = new Intent(this, ReportProblemActivity.class);
                reportIntent.putExtra("shipment_info", shipmentInfo);
                startActivityForResult(reportIntent, REPORT_PROBLEM);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every return enables the button; the branches that continue a submission disable it
        // again.
        updateBtn.setEnabled(true);
        // Photo results are handled whatever the result code, so the count refreshes even after a
        // cancel; on OK the shipment is replaced and serverPics rebuilt from entries that have a
        // file id.
        if (requestCode == ADD_PHOTO) {
            if (resultCode == RESULT_OK) {
                shipmentInfo = data.getParcelableExtra("shipment_info");
                serverPics.clear();
                OPEpodPhotoInfo photoInfo = data.getParcelableExtra("extra_add_epod_photo");
                for (DeliveryPicInfo picInfo : photoInfo.getPicInfoList()) {
                    if (picInfo.getFileId() != null && !picInfo.getFileId().equals("")) {
                        serverPics.add(picInfo);
                    }
                }
            }
            updatePhotoCount();
        } else if (resultCode != RESULT_OK) {
            return;
        } else if (requestCode == REASON_CODE) {
            reasonCode = data.getStringExtra("reasonCode");
            reasonCodeTV.setText(reasonCode);
        } else if (requestCode == UNDELIVERABLE) {
            updateBtn.setEnabled(false);
            submitUndeliverable(data.getStringExtra("undeliverableReasonCode"));
        } else if (requestCode == REPORT_PROBLEM) {
            reportProblemLabel.setText(data.getStringExtra("exceptions"));
            reportProblemLabel.setVisibility(View.VISIBLE);
        } else if (requestCode == CONFIRM_POD) {
            updateBtn.setEnabled(false);
            String otp = data.getStringExtra("pod_confirmation_otp");
            // A missing OTP is passed on as "".
            submitWithOtp(otp == null ? "" : otp);
        } else if (requestCode == SIGNATURE) {
            updateBtn.setEnabled(false);
            // The signature is compressed first; signatureCompressionListener then stores it and
            // finishes the submission.
            new OPImageCompressor.Builder()
                    .setContext(this)
                    .setPath(data.getStringExtra("extra_signature_file_path"))
                    .setSignature(true)
                    .setOtp(data.getStringExtra("pod_confirmation_otp"))
                    .setCameraMode("camera_mode_photo")
                    .setListener(signatureCompressionListener)
                    .build()
                    .compress();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics screen name follows the stage: pickup, delivery or already delivered.
        String screenName = "ETD".equals(orderStatus) ? "Pickup Submission" : "ETA".equals(orderStatus) ? "Delivery Submission" : "Delivered Submission";
        Utils.recordScreenViewForFirebaseAnalytics(this, screenName, getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        proceedBackNavigation();
    }

    /**
     * Back to the slim screen or the milkrun it was opened from, else to the list.
     */
    protected void proceedBackNavigation() {
        Intent intent = null;
        // The copied extras lose the "fromSlim" flag but keep "fromMilkrunSlim", and carry the
        // current shipment so edits survive the return.
        if (getIntent().hasExtra("fromSlim")) {
            intent = new Intent(this, UpdatePodSlimActivity.class);
        } else if (getIntent().hasExtra("fromMilkrunSlim")) {
            intent = new Intent(this, UpdatePodSlimMilkrunActivity.class);
        }
        if (intent != null) {
            intent.putExtras(getIntent());
            intent.removeExtra("fromSlim");
            intent.putExtra("shipment_info", shipmentInfo);
            startActivity(intent);
        } else {
            // Returning to the list reloads it without a server refresh, on the tab matching the
            // shipment's stage.
            sendReloadDataBroadcast(getListTab(), false, false, false);
        }
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private int getListTab() {
        if ("ETA".equals(orderStatus)) {
            // Tabs: 0 for ETD, 1 for an open ETA, 2 for an ETA with status id 20, the delivered
            // tab otherwise.
            return shipmentInfo.getStatusId() != 20 ? 1 : 2;
        } else if ("ETD".equals(orderStatus)) {
            return 0;
        }
        return getDeliveredTab();
    }

    private int getDeliveredTab() {
        // 3 when undeliverable shipments exist locally and showing them is enabled, else 2.
        return OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())
                && OPSettingInfo.isShowUndelivered(getApplicationContext()) ? 3 : 2;
    }

    private void sendReloadDataBroadcast(int selectedFragment, boolean needRefresh, boolean isRewarded, boolean needLocalRefresh) {
        // A rewarded reload clears the played flag so the reward animation can play again.
        if (isRewarded) {
            OPSettingInfo.setRewardAnimationPlayed(getApplicationContext(), false);
        }
        Intent intent = new Intent("com.zalritra.delivery.RELOAD_DATA_INTENT_FILTER");
        intent.putExtra("selected_fragment", selectedFragment);
        intent.putExtra("is_rewarded", isRewarded);
        intent.putExtra("need_refresh", needRefresh);
        // need_local_refresh is added only when true, so receivers see it as absent otherwise.
        if (needLocalRefresh) {
            intent.putExtra("need_local_refresh", true);
        }
        sendBroadcast(intent);
    }

    /**
     * The pictures ({"fileId", "fileName"} objects) of a shipment's pickupPics or deliveryPics JSON.
     */
    static List<DeliveryPicInfo> getPicInfos(String pics) {
        List<DeliveryPicInfo> picInfos = new ArrayList<>();
        // Null, empty or the text "null" gives an empty list; a string that is not a JSON array
        // also ends with an empty list, as the exception is caught.
        if (pics == null || pics.equals("") || pics.equalsIgnoreCase("null")) {
            return picInfos;
        }
        try {
            JSONArray picArray = new JSONArray(pics);
            for (int i = 0; i < picArray.length(); i++) {
                JSONObject picObject = picArray.optJSONObject(i);
                // Missing keys read as "" through optString.
                picInfos.add(new DeliveryPicInfo(picObject.optString("fileId"), picObject.optString("fileName")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return picInfos;
    }
}

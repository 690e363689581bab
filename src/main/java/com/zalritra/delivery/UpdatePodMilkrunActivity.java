package com.zalritra.delivery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.google.gson.Gson;
import com.zalritra.bean.DeliveryPicInfo;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.bean.PickupPicInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.bean.event.OPDeliveryInfo;
import com.zalritra.bean.event.OPLoadUnloadMilkrunInfo;
import com.zalritra.bean.event.OPPickupInfo;
import com.zalritra.bean.queue.OPePodQueueInfo;
import com.zalritra.bean.undo.OPUndoInfo;
import com.zalritra.bean.undo.OPUndoPicInfo;
import com.zalritra.epod.ReasonCodeDialogActivity;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPImageUploadingUtils;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.Api;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.ocr.OPDocumentRecognizer;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPImageCompressor;
import com.zalritra.tools.OPQueueHandler;
import com.zalritra.undo.OPUndoManager;
import com.zalritra.undo.OPUndoTimer;
import com.zalritra.utils.ShipmentUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class is used to update milkrun pod details and used for milkrun shipments 
 *
 */
public class UpdatePodMilkrunActivity extends Activity implements ReasonCodePopupWindow.FinishListener,
        OPNetworkChangeReceiver.OPNetworkStateCallBack,
        OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface,
        MainTask.OPImageUploadListener,
        MyLocationManager.OPLocationUpdateListener {

    private static final String TAG = "UpdatePodMkActivity";
    /**
     * SELECT_PICTURE and TAKE_PHOTO come back through onActivityResult, and the two permission
     * codes come back through onRequestPermissionsResult, where a granted camera request opens the
     * camera at once. The undeliverable screen, the reason code picker and the signature pad use
     * the bare codes 114, 117 and 34 instead, so a new request code must avoid all seven values.
     */
    private static final int SELECT_PICTURE = 11;
    private static final int TAKE_PHOTO = 22;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 3;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 4;
    /**
     * Latest fix from onNewLocationUpdate. While it is still null, every path that needs
     * coordinates reads the last latitude and longitude kept in OPSettingInfo instead.
     */
    private Location mLocation;
    /* Receiver that closes this screen when the phone number is switched. */
    private SwitchPhoneNumberReceiver receiverSwitchPhoneNum;
    // Activity context
    private Context context;
    /**
     * Broadcast action that receiverSwitchPhoneNum is registered for in onCreate; onDestroy
     * unregisters it, so the receiver lives exactly as long as this screen.
     */
    private IntentFilter filterSwitchPhoneNum =
            new IntentFilter("com.zalritra.delivery.EDIT_PHONE_NUMBER_INTENT_FILTER");
    /**
     * Bold typeface loaded from the app's assets in onCreate and applied to the title, the address
     * and the three action buttons.
     */
    private Typeface hurmeBoldFace;
    /**
     * Status string of the first shipment, read once in onCreate and never reassigned. It selects
     * the ETD, ETA or DELIVERED layout, the pickup or delivery request, and the list tab to
     * reload. Even after handleBackOnUpdate moves the shipments to the next status, this field
     * still holds the stage the screen opened in.
     */
    private String orderStatus = "";
    /**
     * Caption shown with progressBar while a submission runs; deleteData hides it again when its
     * reply arrives.
     */
    private TextView statusTV;
    /**
     * Paths of the thumbnails currently in imglayout, in display order. setItemImageLayout appends
     * before anything else, and removePodFromQueue and the delete handler remove entries. Its size
     * feeds the n/max label, the picture limit and the enable checks for the update button.
     */
    private List<String> filePathList = new ArrayList<>();
    /**
     * Row that opens the reason code picker. It is hidden whenever the entered count matches the
     * carton total or the count is cleared, and it is disabled while the picker or a request is
     * open.
     */
    private LinearLayout reasonCodeLayout;
    /**
     * Count and name inputs. Their text watchers and focus listeners, together with picture
     * additions and deletions, recompute the colour and enabled state of the update and
     * undeliverable buttons, and each of those places keeps its own copy of the rules.
     */
    private EditText updateCountET, updateRecipientET;
    /**
     * cartonCount shows the group's expected total, computed near the end of onCreate, and every
     * count check compares the count field's text with this text; the numeric checks parse either
     * one as 0 when blank. numPodLabel shows the pictures as n/max.
     */
    private TextView reasonCodeTV, cartonCount, numPodLabel;
    /**
     * Reason text copied from reasonCodeTV by its watcher. It is cleared whenever the count equals
     * the carton total, and it is sent with the pickup or delivery whether that is submitted,
     * queued or kept for undo.
     */
    private String reasonCode = "";
    /**
     * Trimmed loader or recipient name kept in step with updateRecipientET by its watcher, or
     * empty when the field is empty; sent with the pickup or delivery.
     */
    private String recipientName = "";
    /**
     * camera_mode_none, camera_mode_photo or camera_mode_document, set by whichever picture button
     * was tapped last. createPodQueue, createUndoPodUpload and the compression task read it later
     * to tag the stored picture and to decide whether the original file is deleted.
     */
    private String cameraMode;
    /**
     * Undo bar views handed to OPUndoManager or to an OPUndoTimer re-attached in onCreate. Tapping
     * the container stops the pending undo for this group and reloads the screen.
     */
    private LinearLayout undoContainerView;
    private TextView undoTitleLabel, undoProgressLabel;
    private ProgressBar undoProgressBar;
    /**
     * Target file for the camera app, created fresh by openPhotoCamera before each capture. The
     * TAKE_PHOTO result reads it, so it must still point at the same file when the camera returns.
     */
    private File picture = null;
    private List<File> picturePath = new ArrayList<>();
    /**
     * True when any shipment requires a pickup picture in ETD or a delivery picture in ETA. When
     * false, isUploaded starts true in onCreate, so the update button never waits for a picture;
     * when true, deleting pictures can clear isUploaded again.
     */
    private boolean isPictureRequested;
    //true once a picture has been uploaded successfully
    private boolean isUploaded = false;
    //max No. of pictures allowed to be uploaded
    private int maxAllowedPodNum;
    /**
     * True while loadData or submitUndeliverable waits for the server. Thumbnail taps and
     * deletions return at once while it is set, and a session-expired reply clears it; other
     * replies close the screen.
     */
    private boolean isUploading = false;
    /**
     * JSON arrays of already uploaded pictures, each object carrying fileId and fileName. They are
     * copied from the first shipment in onCreate, and only when every shipment in the group has
     * pictures for the current stage.
     */
    private String pickupPics = "";
    private String deliveryPics = "";

    /* List of Pickup pictures */
    private List<PickupPicInfo> pickupPicInfos = new ArrayList<>();

    /* List of Delivery pictures */
    private List<DeliveryPicInfo> deliveryPicInfos = new ArrayList<>();

    /**
     * The gallery and photo buttons disable themselves on tap. They are re-enabled in
     * onActivityResult, on a denied camera permission, when the limit is already reached, or when
     * coming back online.
     */
    private Button choosePicBtn;
    private Button newPhotoBtn;
    private Button setBtn;

    /* Directory where the photos are saved. */
    private String PicDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
            "/openport/photo/";
    /**
     * User token read once in onCreate and passed to ImageLoaderTask when a thumbnail has to be
     * downloaded.
     */
    private String token = "";
    /* File ids of the pictures. */
    private List<String> fileIds = new ArrayList<>();
    /**
     * progressLayout covers the screen while loadData, submitUndeliverable or deleteData runs.
     * uploadImageLayout holds the picture buttons and the thumbnail strip and is hidden while a
     * load or unload step is pending.
     */
    private RelativeLayout uploadImageLayout, progressLayout;
    /**
     * The document button takes a photo that must pass OCR document recognition before it is kept.
     * updateBtn submits the pickup or delivery, or just closes the screen when the stage is
     * DELIVERED.
     */
    private Button takeDocPhotoButton, updateBtn;
    private Button backBtn;
    /**
     * Starts the undeliverable flow. onCreate hides it in every stage, yet the enable logic
     * throughout still sets its colour and enabled state.
     */
    private Button undeliverableBtn;
    private LinearLayout updateAndUndeliverLayout;
    /**
     * Single action button whose label is also its state. The click handler compares the text with
     * the localized load, unload, stop-load and finish-unloading strings to decide which event to
     * send, so every place that sets the label also sets the next step.
     */
    private Button loadUnloadButton;
    /**
     * Strip of editable thumbnails built by setItemImageLayout; the DELIVERED view uses separate
     * read-only strips instead.
     */
    private LinearLayout imglayout;
    /**
     * actualCountValLayout and layout2 wrap the count entry and the form. They are hidden while a
     * load or unload step is pending and shown again once that step is recorded.
     */
    private LinearLayout actualCountValLayout;
    private LinearLayout layout2;
    /**
     * isRefreshEnabled and refreshSeconds come from the auto-refresh setting in onCreate and again
     * in autoRefreshSettingDidStored, which applies the same rules. The defaults are enabled with
     * 300 seconds.
     */
    private boolean isRefreshEnabled = false;
    /**
     * Starts true and becomes false when SystemUtils reports network type "0", either in onCreate
     * or in onNetworkStateChange. It decides between sending now and queueing.
     */
    private boolean isOnline = true;
    /**
     * Read from the first shipment. When true, a count that differs from the carton total blocks
     * the update with a dialog. When false, any positive count is accepted and the reason code is
     * cleared before submitting.
     */
    private boolean isQtyValidated = true;
    /**
     * Indeterminate while an image is compressed or checked for text, determinate from 0 to 100
     * while MainTask reports upload progress, and hidden once the picture is stored.
     */
    private ProgressBar uploadImageProgressbar;
    /**
     * Stays true only when every shipment has pictures for the current stage (both stages for
     * DELIVERED); otherwise the stored pictures are not shown at all.
     */
    private boolean milkrunHasPicture = true;
    private ProgressBar progressBar;
    private int refreshSeconds;
    /**
     * Shared announcement dialog. Each response handler replaces this field before showing a new
     * one, and each OK button dismisses whatever the field holds when tapped, which is the newest
     * announcement.
     */
    private AlertDialog dialog;
    /**
     * Set once any event or POD has been recorded from this screen. proceedBackNavigation then
     * broadcasts a reload with refresh and closes, instead of opening another screen.
     */
    private boolean isShipmentUpdated = false;
    /**
     * Milk run from the intent; its shipment list is the group. Status, status id, dates and
     * picture lists of the selected shipments are changed in place, then written back through
     * OPDatabaseHandler or copied into undo entries.
     */
    private ShipmentInfoMilkRun shipmentInfoMilkRun;
    /**
     * Set to an empty string in onCreate and passed as the shipment number when a pickup or
     * delivery is queued.
     */
    private String shipNumber;
    // List of Shipment Ids for Load Unloading Events
    private List<String> loadingShipmentIds = new ArrayList<>();
    /**
     * Ids of ETA shipments that request unloading and do not have status id 14, the id set after
     * unloading. Only these ids are sent with the unload event, and the list is filled once in
     * onCreate.
     */
    private List<String> unLoadingShipmentIds = new ArrayList<>();
    /**
     * Each flag is true when at least one shipment in the group has it. With isLdrOpt in ETD or
     * isRcvrOpt in ETA the name row is hidden and an empty name is accepted. isPrepop fills the
     * count with the carton total at start.
     */
    private boolean isLdrOpt = false;
    private boolean isPrepop = false;
    private boolean isRcvrOpt = false;
    /**
     * isLoadingRequested is true in ETD when any shipment requests loading and has neither status
     * id 13 nor 22, the ids set by loading and stop loading. Outside ETD it is copied from the
     * first shipment. isUnloadingRequested follows the same pattern for ETA.
     */
    private boolean isLoadingRequested;
    private boolean isUnloadingRequested;
    /**
     * Name row. Besides showing the field, its visibility is what the count watcher tests to
     * decide whether the name can be skipped, so hiding it changes how typing alone enables the
     * update button.
     */
    private LinearLayout loaderRecipientLayout;
    /* This flag is used to keep track whether stop loading function
     * is available. */
    private boolean isStopLoadAvailable = false;
    /**
     * Ids of selected shipments that offer stop loading and whose status id is not 22. The list is
     * filled by checkIsStopLoadingAvailable, which only appends and never clears, and it is sent
     * with the stop-load event.
     */
    private List<String> stopLoadingShipmentIds = new ArrayList<>();
    /**
     * Same pattern for finish unloading: selected shipments that offer it and whose status id is
     * not 24, filled by checkIsFinishUnloadingAvailable.
     */
    private boolean isFinishUnloadingAvailable = false;
    private List<String> finishUnloadingShipmentIds = new ArrayList<>();

    /**
     * Registered in onCreate for the phone-number switch broadcast. onReceive only finishes the
     * activity, so anything typed but not yet submitted is dropped.
     */
    private class SwitchPhoneNumberReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "IKT-UpdatePodMilkrunActivity-Got switch phone number " +
                    "receiver..");

            finish();
        }
    }

	// click listener
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Coordinates are resolved on every click, from the latest fix or else the stored
			// setting. Only the load and unload branch passes them on; processUpdatePod resolves
			// its own.
			String latitude, longitude;
			if (mLocation != null)
			{
				latitude = String.valueOf(mLocation.getLatitude());
				longitude = String.valueOf(mLocation.getLongitude());
			}
			else
			{
				latitude = OPSettingInfo.getLatitude(getApplicationContext());
				longitude = OPSettingInfo.getLongitude(getApplicationContext());
			}
			
			switch (v.getId())
			{
				case R.id.updatepod_backBtn:

					// Same path as the system back key, so both apply the same reload broadcast
					// and destination rules.
					proceedBackNavigation();
					break;

				case R.id.updatepod_setBtn:

					Intent setIntent = new Intent(UpdatePodMilkrunActivity.this, SettingActivity.class);
					startActivity(setIntent);
					overridePendingTransition(R.anim.bottomin, R.anim.normal);
					break;

				case R.id.btn_update:

					// On a DELIVERED screen this button is labelled back and only closes the
					// screen.
					if ("DELIVERED".equals(orderStatus))
					{
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						return;
					}
					// When any selected ETA shipment requires a receipt, this screen does not
					// submit and only shows a toast.
					if (isPodTwoDotO())
					{
						Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("pod_2_0_milkrun_toast"), Toast.LENGTH_SHORT).show();
						return;
					}
					// isUploaded is true when no picture is required, or when a picture has been
					// stored as an undo upload or a queue entry, uploaded, or restored from the
					// intent, the undo list or the queue.
					if (!isUploaded)
					{
						Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_image_uploading"), Toast.LENGTH_SHORT).show();
						return;
					}
					// Both buttons are turned off before validating. The early returns below leave
					// them off until a focus, text or picture change recomputes them.
					updateBtn.setEnabled(false);
					undeliverableBtn.setEnabled(false);

					// The count must be non-blank, at most six characters long and not zero. With
					// six characters at most, the integer parse cannot overflow: "999999" parses,
					// while a seventh digit is refused with a toast first.
					if (updateCountET.getText() == null || updateCountET.getText().toString().equals("") || updateCountET.getText().toString().trim().equals(""))
					{
						Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_enter_number"), Toast.LENGTH_SHORT).show();
						return;
					}
					
					if("".equals(updateCountET.getText().toString().trim()))
					{
						Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_enter_number"), Toast.LENGTH_SHORT).show();
						return;
					}
					else if (updateCountET.getText().toString().length() > 6)
					{
						Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_valid_count_num_toast"), Toast.LENGTH_SHORT).show();
						return;
					}

					if(Integer.parseInt(updateCountET.getText().toString().trim()) == 0)
					{
						Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_enter_number"), Toast.LENGTH_SHORT).show();
						return;
					}
					// Count equal to the carton total: the reason code is cleared. Different with
					// quantity validation on: a blocking dialog whose OK greys the update button,
					// and nothing is submitted. Different with validation off: submitted with the
					// reason cleared. The match is by text, so with a total of 40, "40" matches
					// while "040" counts as different.
					if (updateCountET.getText().toString().trim().equals(cartonCount.getText().toString()))
					{
						reasonCode = "";
					}
					else if(isQtyValidated)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(UpdatePodMilkrunActivity.this);
						builder.setMessage(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("dialog_milkrun_shipment_wrong_qty"));
						builder.setCancelable(false);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								updateBtn.setBackgroundResource(R.drawable.ripple_effect_grey_button);
								updateBtn.setEnabled(false);
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
						return;
					}else{
						reasonCode = "";
					}
					// ETD needs a loader name and ETA a recipient name, unless the group's
					// optional flag for that stage is set; other stages skip the name check.
					if ("ETD".equals(orderStatus))
					{
						if (isLdrOpt)
						{
						}
						else if ("".equals(updateRecipientET.getText().toString().trim()))
						{
							Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_enter_loader"), Toast.LENGTH_SHORT).show();
							return;
						}
					}
					else if ("ETA".equals(orderStatus))
					{
						
						if (isRcvrOpt)
						{
						}
						else if ("".equals(updateRecipientET.getText().toString().trim()))
						{
							Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_enter_recipient"), Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// Picture buttons and inputs are locked for the submission. They are unlocked
					// again only by a session-expired reply or a cancelled signature pad.
					choosePicBtn.setEnabled(false);
					newPhotoBtn.setEnabled(false);
					updateCountET.setEnabled(false);
					updateRecipientET.setEnabled(false);
					if(orderStatus.equals("ETA"))
					{
						// Deliveries with signatures enabled on any shipment go through the
						// signature pad first. The result handled for request code 34 carries the
						// signature path, which is compressed as a signature, and the compression
						// listener calls processUpdatePod once it reports a final image.
						if(isSignatureEnabled())
							Utils.showSignaturePad(UpdatePodMilkrunActivity.this, recipientName, "", Integer.parseInt(updateCountET.getText().toString()), null, shipmentInfoMilkRun);
						else
							processUpdatePod();
					}
					else
					{
						processUpdatePod();
					}					
					break;
					
				case R.id.btn_undeliverable:
					if("DELIVERED".equals(orderStatus))
					{
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						return;
					}
					
					// Same picture requirement as the update path, checked before anything is
					// locked.
					if(!isUploaded)
					{
						Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_image_uploading"), Toast.LENGTH_SHORT).show();
						return;
					}
					
					// Buttons and inputs stay locked while UpdatePodUndeliverableActivity is open.
					// A result other than OK for code 114 unlocks them, while an OK result only
					// logs the chosen reason.
					undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_grey_button);
					undeliverableBtn.setEnabled(false);
					choosePicBtn.setEnabled(false);
					newPhotoBtn.setEnabled(false);
					updateCountET.setEnabled(false);
					updateRecipientET.setEnabled(false);
					
					Intent unDeliverIntent = new Intent(UpdatePodMilkrunActivity.this, UpdatePodUndeliverableActivity.class);
					startActivityForResult(unDeliverIntent, 114);
					overridePendingTransition(R.anim.bottomin, R.anim.normal);
					break;
					
				case R.id.updatepod_btn_choosepic:
					// Stays disabled until onActivityResult runs, or is re-enabled at once when
					// the limit is already reached.
					choosePicBtn.setEnabled(false);
					cameraMode = "camera_mode_none";
					// Blank values parse as 0. For example, a count of 40 against a total of 40
					// rewrites the field as "40", clears the reason and hides its row, while a
					// blank count against 40 shows the wrong-quantity toast under validation.
					int qty = Integer.parseInt(updateCountET.getText() != null && !"".equals(updateCountET.getText().toString().trim()) ? updateCountET.getText().toString().trim() : "0");
					int updateCount = Integer.parseInt(cartonCount.getText() != null && !"".equals(cartonCount.getText().toString().trim()) ? cartonCount.getText().toString().trim() : "0");
					if (qty == updateCount)
					{
						reasonCodeLayout.setVisibility(View.GONE);
						reasonCode = "";
						updateCountET.setText(String.valueOf(qty));
					} 
					else if (isQtyValidated)
					{
						Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("dialog_milkrun_shipment_wrong_qty"), Toast.LENGTH_SHORT).show();
						
					} 
					
					if (!"".equals(updateRecipientET.getText().toString().trim()))
						updateRecipientET.setBackgroundResource(R.drawable.edittext_round);
					else
						updateRecipientET.setBackgroundResource(R.drawable.edittext_round_def);
					
					if (!"".equals(updateCountET.getText().toString()))
						updateCountET.setBackgroundResource(R.drawable.edittext_round);
					else 
					{
						reasonCodeLayout.setVisibility(View.GONE);
						reasonCode = "";
						updateCountET.setBackgroundResource(R.drawable.edittext_round_def);
					}
					// Before the picker opens, the button states are recomputed from the current
					// pictures, count and name. Any picture plus a count plus a given or optional
					// name gives green buttons.
					if (filePathList.size() > 0)
					{
						if (!"".equals(updateCountET.getText().toString()) && (!"".equals(updateRecipientET.getText().toString()) || ("ETD".equals(orderStatus) && isLdrOpt) || !"".equals(updateRecipientET.getText().toString()) || ("ETA".equals(orderStatus) && isRcvrOpt)))
						{
							if (!"".equals(updateRecipientET.getText().toString().trim()))
								updateRecipientET.setBackgroundResource(R.drawable.edittext_round);
							if (updateCountET.getText().toString().equals(cartonCount.getText().toString()))
							{
								updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
								updateBtn.setEnabled(true);
								undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
								undeliverableBtn.setEnabled(true);
							}
							else
							{
								if(isQtyValidated)
								{
									if("".equals(reasonCode)) 
									{
										Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("dialog_milkrun_shipment_wrong_qty"), Toast.LENGTH_SHORT).show();
										updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
										updateBtn.setEnabled(true);
										undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
										undeliverableBtn.setEnabled(true);
										
									}else
									{
										updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
										updateBtn.setEnabled(true);
										undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
										undeliverableBtn.setEnabled(true);
									}
								}else 
								{
									updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
									updateBtn.setEnabled(true);
									undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
									undeliverableBtn.setEnabled(true);
								}
								
							}
						}
						else
						{
							if(isQtyValidated)
							{
								updateBtn.setBackgroundResource(R.drawable.ripple_effect_grey_button);
								updateBtn.setEnabled(false);
							}else
							{
								updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
								updateBtn.setEnabled(true);
							}
							undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
							undeliverableBtn.setEnabled(true);
						}
					}
					else
					{
						updateBtn.setBackgroundResource(R.drawable.ripple_effect_grey_button);
						updateBtn.setEnabled(false);
						undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
						undeliverableBtn.setEnabled(true);
					}
					// At the limit the picker is not opened and the button is turned back on.
					// Otherwise the gallery is opened allowing several images, and
					// onActivityResult checks the limit again for each one.
					if (filePathList.size() == maxAllowedPodNum)
					{
						String errorMessage = String.format(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("max_picture_allowed_toast"), maxAllowedPodNum);
						Toast.makeText(UpdatePodMilkrunActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
						choosePicBtn.setEnabled(true);
					}
					else
					{
						Uri selectedImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT, selectedImageUri);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
						startActivityForResult(intent, SELECT_PICTURE);
					}

					break;
					
				case R.id.updatepod_btn_newphoto:
					newPhotoBtn.setEnabled(false);
					// Photo mode tags stored pictures with the stage name. onCameraButtonTapped
					// checks storage, recomputes the buttons and handles the camera permission.
					cameraMode = "camera_mode_photo";
					onCameraButtonTapped(newPhotoBtn);
					break;
					
				case R.id.updatepod_btn_doc:
					takeDocPhotoButton.setEnabled(false);
					// Document mode sends the captured photo through OCR recognition in
					// onActivityResult. A stored picture is tagged Document in ETA and
					// Pickup_Document otherwise.
					cameraMode = "camera_mode_document";
					onCameraButtonTapped(takeDocPhotoButton);
					break;
					
				case R.id.undo_container_layout:
					Log.d("UpdatePodMkActivity", "onClick: IKT-undo is clicked");
					// Undo timers are keyed by the concatenated selected shipment ids. The timer
					// is stopped, and the screen is rebuilt from the shipment snapshot stored with
					// the undo entry, which reloadActivity also writes back to the database.
					OPUndoTimer undoTimer = OPUndoManager.getInstance().findUndoTimerForShipmentId(getMilkrunShipmentId());
					
					if (undoTimer != null)
					{
						undoTimer.stop();
						ShipmentInfoMilkRun shipmentInfoMilkRun = undoTimer.getUndoInfo().getShipmentInfoMilkRun();
						reloadActivity(shipmentInfoMilkRun);
					}
					break;
					
				case R.id.updatepod_edittext_updatetime:

					// Opens a date-time picker that starts at the current time.
					showDialog();
					break;
					
				case R.id.updatepod_reasoncode_layout:

					// Stays disabled until onActivityResult runs. The picker's result for code 117
					// sets reasonCodeTV, whose watcher copies the text into reasonCode.
					reasonCodeLayout.setEnabled(false);
					Intent reasoncodeIntent = new Intent(UpdatePodMilkrunActivity.this, ReasonCodeDialogActivity.class);
					reasoncodeIntent.putExtra("reason_code_dialog_type", "reason_code_dialog_type_shipment");
					startActivityForResult(reasoncodeIntent, 117);
					overridePendingTransition(R.anim.bottomin, R.anim.normal);
					break;
				
				// Load Unload buttons
				case R.id.btn_load_unload:
					// The current label picks the event. Online with a queue already pending for
					// the group, the event is queued as well. Online otherwise, it becomes an undo
					// entry when undo is enabled, or is sent now. Offline, it becomes an undo
					// entry or is queued. The same pattern repeats for each of the four labels.
					if (loadUnloadButton.getText().equals(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_load_text")))
					{
						if (isOnline)
						{
							if(OPQueueHandler.getInstance().isQueueAvailableForShipment(getApplicationContext(), getMilkrunShipmentIds()))
							{
								createLoadUnloadingEventQueue("event_loading", latitude, longitude);
							}
							else if(OPSettingInfo.isUndoEnabled(getApplicationContext()))
							{
								createUndoEvent("load");
							}
							else
							{
								updateLoadingUnloadingEvent("event_loading", latitude, longitude);
							}
						}
						else
						{
							if(OPSettingInfo.isUndoEnabled(getApplicationContext()))
							{
								createUndoEvent("load");
							}
							else
							{
								createLoadUnloadingEventQueue("event_loading", latitude, longitude);
							}
						}
					}
					else if (loadUnloadButton.getText().equals(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_unload_text")))
					{
						if (isOnline)
						{
							if(OPQueueHandler.getInstance().isQueueAvailableForShipment(getApplicationContext(), getMilkrunShipmentIds()))
							{
								createLoadUnloadingEventQueue("event_unloading", latitude, longitude);
							}
							else if(OPSettingInfo.isUndoEnabled(getApplicationContext()))
							{
								createUndoEvent("unload");
							}
							else
							{
								updateLoadingUnloadingEvent("event_unloading", latitude, longitude);
							}
						}
						else
						{
							if(OPSettingInfo.isUndoEnabled(getApplicationContext()))
							{
								createUndoEvent("unload");
							}
							else
							{
								createLoadUnloadingEventQueue("event_unloading", latitude, longitude);
							}
						}
					}
					else if (loadUnloadButton.getText().equals(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_stop_load_text")))
					{
						if (isOnline)
						{
							if(OPQueueHandler.getInstance().isQueueAvailableForShipment(getApplicationContext(), getMilkrunShipmentIds()))
							{
								createLoadUnloadingEventQueue("event_stop_loading", latitude, longitude);
							}
							else if(OPSettingInfo.isUndoEnabled(getApplicationContext()))
							{
								createUndoEvent("stopload");
							}
							else
							{
								updateLoadingUnloadingEvent("event_stop_loading", latitude, longitude);
							}
						}
						else
						{
							if(OPSettingInfo.isUndoEnabled(getApplicationContext()))
							{
								createUndoEvent("stopload");
							}
							else
							{
								createLoadUnloadingEventQueue("event_stop_loading", latitude, longitude);
							}
						}
					}
					else if (loadUnloadButton.getText().equals(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_finish_unloading_text")))
					{
						if (isOnline)
						{
							if(OPQueueHandler.getInstance().isQueueAvailableForShipment(getApplicationContext(), getMilkrunShipmentIds()))
							{
								createLoadUnloadingEventQueue("event_finish_unloading", latitude, longitude);
							}
							else if(OPSettingInfo.isUndoEnabled(getApplicationContext()))
							{
								createUndoEvent("finishunload");
							}
							else
							{
								updateLoadingUnloadingEvent("event_finish_unloading", latitude, longitude);
							}
						}
						else
						{
							if(OPSettingInfo.isUndoEnabled(getApplicationContext()))
							{
								createUndoEvent("finishunload");
							}
							else
							{
								createLoadUnloadingEventQueue("event_finish_unloading", latitude, longitude);
							}
						}
					}
					break;
			}
		}
	};

    /**
     * Receives each compressed file from OPImageCompressor, which is started for gallery picks,
     * camera photos, accepted document photos and signatures.
     */
    private OPImageCompressor.OPImageCompressorListener imageCompressionListener
            = new OPImageCompressor.OPImageCompressorListener() {
        @Override
        public void onStart() {
            uploadImageProgressbar.setVisibility(View.VISIBLE);
            uploadImageProgressbar.setIndeterminate(true);
        }

        @Override
        public void onFinis(String filepath, boolean isFinalImage, String originalFilepath) {
            // A non-final image arriving at the limit is dropped with a toast. For example, with a
            // limit of 3 and three thumbnails shown, a fourth gallery image is refused, while a
            // final image is still accepted.
            if (filePathList.size() >= maxAllowedPodNum && !isFinalImage) {
                String msg = String.format(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("max_picture_allowed_toast"), maxAllowedPodNum);
                Toast.makeText(UpdatePodMilkrunActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else {
                if (isOnline) {
                    // Toast current network condition (UAT only)
                    String networkClass = SystemUtils.getNetworkClass(context);
                    String networkType = SystemUtils.getNetworkType(getApplicationContext());
                    if (SystemUtils.isUAT(getApplicationContext())) {
                        Toast.makeText(UpdatePodMilkrunActivity.this, networkClass + ", Network Type: " + SystemUtils.getNetworkTypeName(getApplicationContext()), Toast.LENGTH_LONG).show();
                    }

                    // Only non-final images get a thumbnail, which also adds them to filePathList
                    // and recomputes the buttons.
                    if (!isFinalImage) {
                        setItemImageLayout(imglayout, filepath, "");
                    }

                    // Every network branch makes the same choice: an undo upload when undo is
                    // enabled, or else a POD queue entry. Both mark isUploaded and hide the
                    // progress bar.
                    if (networkType.equals("2")) {
                        if (OPSettingInfo.isUndoEnabled(getApplicationContext())) {
                            createUndoPodUpload(filepath, isFinalImage);
                        } else {
                            createPodQueue(filepath, isFinalImage);
                        }
                    } else {
                        if ("2G".equals(networkClass)) {
                            if (OPSettingInfo.isUndoEnabled(getApplicationContext())) {
                                createUndoPodUpload(filepath, isFinalImage);
                            } else {
                                createPodQueue(filepath, isFinalImage);
                            }
                        } else {
                            if (OPSettingInfo.isUndoEnabled(getApplicationContext())) {
                                createUndoPodUpload(filepath, isFinalImage);
                            } else {
                                createPodQueue(filepath, isFinalImage);
                            }
                        }
                    }
                } else {
                    // Offline follows the same rule: a thumbnail for non-final images, then an
                    // undo upload or a POD queue entry.
                    if (!isFinalImage) {
                        setItemImageLayout(imglayout, filepath, "");
                    }

                    if (OPSettingInfo.isUndoEnabled(getApplicationContext())) {
                        createUndoPodUpload(filepath, isFinalImage);
                    } else {
                        createPodQueue(filepath, isFinalImage);
                    }
                }

                // A final image goes on to processUpdatePod once it is stored, which is how the
                // signature path ends in a submission.
                if (isFinalImage) processUpdatePod();
            }
        }
    };

    /**
     * Builds the screen from the milk run in the intent, and the order of the steps matters. Group
     * flags and id lists are computed before the layout is chosen. The count, name and reason
     * views are found before any thumbnail is added, because setItemImageLayout reads them. The
     * carton total is written after the stored thumbnails, and the prefilled count and restored
     * undo and queue pictures come last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which is why the title bar is
        // removed first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_updatepod_milkrun_v2);
        MainApplication.getInstance().addActivity(this);

        // Set context
        context = this;

        cameraMode = "camera_mode_photo";

        hurmeBoldFace = Typeface.createFromAsset(this.getAssets(),
                "HurmeGeometricSans-Bold.ttf");

        // Auto Refresh
        OPAutoRefreshSettingReceiver.init(getApplicationContext(), this);
        //get data from previous page
        shipmentInfoMilkRun = (ShipmentInfoMilkRun) getIntent().getParcelableExtra("shipment_milk_run");
        // Group-wide values come from the first shipment: the picture limit here, and the stage
        // and quantity validation further down. The intent must carry a milk run with at least one
        // shipment, or these lookups throw.
        maxAllowedPodNum = shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getMaxPictures();
        Log.d("UpdatePodMkActivity", "IKT-maxAllowedPodNum: "+maxAllowedPodNum);
        token = OPUserInfo.getToken(getApplicationContext());
        shipNumber = "";
        String pickupDateString = shipmentInfoMilkRun.getEtdDate();
        String deliveryDateString = shipmentInfoMilkRun.getEventDate();
        // The stage for the whole screen. Shipments with other statuses still add their own units
        // to the total according to their own status.
        orderStatus = shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getShipmentStatus();
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);

        TextView titleTV = (TextView) findViewById(R.id.tv_updatepod_title);
        updateBtn = (Button) findViewById(R.id.btn_update);
        // The update and undeliverable buttons start disabled until the listeners find enough
        // input, and the undeliverable button is also hidden.
        updateBtn.setEnabled(false);
        backBtn = (Button) findViewById(R.id.updatepod_backBtn);
        setBtn = (Button) findViewById(R.id.updatepod_setBtn);
        setBtn.setVisibility(View.GONE);
        loadUnloadButton = (Button) findViewById(R.id.btn_load_unload);
        loadUnloadButton.setVisibility(View.GONE);
        undeliverableBtn = (Button) findViewById(R.id.btn_undeliverable);
        undeliverableBtn.setEnabled(false);
        undeliverableBtn.setVisibility(View.GONE);
        updateAndUndeliverLayout = (LinearLayout) findViewById(R.id.update_n_undeliverable_layout);
        loadUnloadButton.setTypeface(hurmeBoldFace);
        undeliverableBtn.setTypeface(hurmeBoldFace);
        updateBtn.setTypeface(hurmeBoldFace);

        undoContainerView = (LinearLayout) findViewById(R.id.undo_container_layout);
        undoProgressBar = (ProgressBar) findViewById(R.id.undo_progress_bar);
        undoProgressLabel = (TextView) findViewById(R.id.undo_progress_label);
        undoTitleLabel = (TextView) findViewById(R.id.undo_button_label);
        undoTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext())
                .getStringValue("undo_button_title").toUpperCase());
        undoContainerView.setOnClickListener(clickListener);

        // An undo started from an earlier instance of this screen for the same group may still be
        // counting down. Its timer is pointed at this screen's undo views so the countdown shows
        // here, and for the pickup and pickupsku undo types the load button is handed over too.
        OPUndoTimer undoTimerInfo = OPUndoManager.getInstance().findUndoTimerForShipmentId(this.getMilkrunShipmentId());
        if (undoTimerInfo != null) {
            undoContainerView.setVisibility(View.VISIBLE);
            undoTimerInfo.setContainerView(undoContainerView);
            undoTimerInfo.setProgressLabel(undoProgressLabel);
            undoTimerInfo.setProgressBar(undoProgressBar);
            Log.d("UpdatePodMkActivity", "onCreate: IKT-undo type: " + undoTimerInfo.getUndoInfo().getEventType());
            if (undoTimerInfo.getUndoInfo().getEventType().equals("pickup")||undoTimerInfo.getUndoInfo().getEventType().equals("pickupsku")) {
                undoTimerInfo.setActionButton(loadUnloadButton);
            }
        } else {
            undoContainerView.setVisibility(View.GONE);
        }

        // Fills stopLoadingShipmentIds and finishUnloadingShipmentIds from the selected shipments
        // before the layout chooses which button to show.
        checkIsStopLoadingAvailable();
        checkIsFinishUnloadingAvailable();

        // Any one shipment with prefill, optional loader or optional recipient sets the matching
        // flag for the whole group.
        for (ShipmentInfo shipInfoItem : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if (shipInfoItem.isPrepop()) {
                isPrepop = true;
                break;
            }
        }

        for (ShipmentInfo shipInfoItem : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if (shipInfoItem.isLdrOpt()) {
                isLdrOpt = true;
                break;
            }
        }

        Log.d("UpdatePodMkActivity","IKT-isLdrOpt = "+isLdrOpt);

        for (ShipmentInfo shipInfoItem : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if (shipInfoItem.isRcvrOpt()) {
                isRcvrOpt = true;
                break;
            }
        }

        Log.d("UpdatePodMkActivity","IKT-isRcvrOpt = "+isRcvrOpt);

        layout2 = (LinearLayout) findViewById(R.id.updatepod_layout2);
        LinearLayout imgPickLayout = (LinearLayout) findViewById(R.id.updatepod_imgpick_layout);
        actualCountValLayout = (LinearLayout) findViewById(R.id.actual_count_val_layout);
        loaderRecipientLayout = (LinearLayout) findViewById(R.id.loader_val_layout);

        // An optional name for the current stage hides the name row, which the count watcher
        // treats as permission to enable the update button on typing alone.
        if (isRcvrOpt && "ETA".equals(orderStatus)) {
            loaderRecipientLayout.setVisibility(View.GONE);
        }

        if (isLdrOpt && "ETD".equals(orderStatus)) {
            loaderRecipientLayout.setVisibility(View.GONE);
        }

        // One shipment missing pictures for the stage (either stage for DELIVERED) clears
        // milkrunHasPicture and stops the loop. The previous pictures are then not shown, even if
        // other shipments have them.
        for (ShipmentInfo shipInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if ("ETD".equals(orderStatus)) {
                if (shipInfo.getPickupPics() == null || shipInfo.getPickupPics().equals("")) {
                    milkrunHasPicture = false;
                    break;
                }
            } else if ("ETA".equals(orderStatus)) {
                if (shipInfo.getDeliveryPics() == null || shipInfo.getDeliveryPics().equals("")) {
                    milkrunHasPicture = false;
                    break;
                }
            } else if ("DELIVERED".equals(orderStatus)) {
                if (shipInfo.getDeliveryPics() == null || shipInfo.getDeliveryPics().equals("") || shipInfo.getPickupPics() == null || shipInfo.getPickupPics().equals("")) {
                    milkrunHasPicture = false;
                    break;
                }
            }
        }

        // Previous pictures are copied from the first shipment only, as raw JSON strings that the
        // layout section parses.
        if ("ETD".equals(orderStatus)) {
            shipmentInfoMilkRun.getSenderId();
            if (milkrunHasPicture) {
                pickupPics = shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getPickupPics();
                Log.d("UpdatePodMkActivity", "IKT-pickupPics: " + pickupPics);
            }
        } else if ("ETA".equals(orderStatus)) {
            shipmentInfoMilkRun.getCustomerId();
            if (milkrunHasPicture) {
                deliveryPics = shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getDeliveryPics();
                Log.d("UpdatePodMkActivity", "IKT-deliveryPics: " + deliveryPics);
            }
        } else {
            shipmentInfoMilkRun.getCustomerId();
            if (milkrunHasPicture) {
                pickupPics = shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getPickupPics();
                deliveryPics = shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getDeliveryPics();
                Log.d("UpdatePodMkActivity", "IKT-pickupPics: " + pickupPics);
                Log.d("UpdatePodMkActivity", "IKT-deliveryPics: " + deliveryPics);
            }
        }

        String actualPickupDateString = shipmentInfoMilkRun.getPickupDate();
        String actualDeliveredDateString = shipmentInfoMilkRun.getDeliveryDate();

        uploadImageLayout = (RelativeLayout) findViewById(R.id.upload_image_layout);

        // Shows 0/max until thumbnails are added; each thumbnail rewrites it with filePathList's
        // size.
        numPodLabel = (TextView) findViewById(R.id.pod_num_label);
        numPodLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).
                getStringValue("num_of_pod_label") + " " + "0" + "/" + String.valueOf(maxAllowedPodNum));

        // Loading is offered when any ETD shipment requests it and its status id is neither 13,
        // set after loading, nor 22, set after stop loading. The ids of those shipments are the
        // ones sent with the load event.
        if ("ETD".equals(orderStatus)) {
            //check if at least one shipment requested for loading
            for (ShipmentInfo shipInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
                if (shipInfo.isLoadingRequested() && (shipInfo.getStatusId() != 13 && shipInfo.getStatusId() != 22) ) {
                    isLoadingRequested = true;
                    loadingShipmentIds.add(shipInfo.getId());
                }
            }
        } else {
            isLoadingRequested = shipmentInfoMilkRun.getMilkRunShipmentList().get(0).isLoadingRequested();
        }

        // Unloading likewise needs an ETA shipment that requests it without status id 14, the id
        // set after unloading.
        if ("ETA".equals(orderStatus)) {
            for (ShipmentInfo shipInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
                if (shipInfo.isUnloadingRequested() && shipInfo.getStatusId() != 14) {
                    isUnloadingRequested = true;
                    unLoadingShipmentIds.add(shipInfo.getId());
                }
            }
        } else {
            isUnloadingRequested = shipmentInfoMilkRun.getMilkRunShipmentList().get(0).isUnloadingRequested();
        }
        // One shipment needing a picture for the current stage makes pictures required for the
        // whole group; DELIVERED never requires one.
        boolean isPicReq = false;
        for (ShipmentInfo shipInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if ((orderStatus.equals("ETD") && shipInfo.isPickupPicRequired()) ||
                    (orderStatus.equals("ETA") && shipInfo.isDeliveryPicRequired())) {
                isPicReq = true;
                break;
            }
        }
        isPictureRequested = isPicReq;

        isQtyValidated = shipmentInfoMilkRun.getMilkRunShipmentList().get(0).isQtyValidated();

        Log.d("UpdatePodMkActivity", "IKT-isLoadingRequested: " + isLoadingRequested);
        Log.d("UpdatePodMkActivity", "IKT-isUnloadingRequested: " + isUnloadingRequested);
        // With no picture required, isUploaded is true from the start. Otherwise a storage warning
        // is shown when 100 MB or less is free.
        if (!isPictureRequested) {
            isUploaded = true;
        } else {
            if (SystemUtils.getAvailableSpaceInMB() <= 100) {
                Utils.createStorageAlert(this);
            }
        }

        // Network type "0" is the offline signal from SystemUtils; any other value counts as
        // online.
        String networkStatus = SystemUtils.getNetworkType(this);
        if ("0".equals(networkStatus)) {
            isOnline = false;
        }

        TextView recipientLable = (TextView) findViewById(R.id.updatepod_textview_recipient);
        uploadImageProgressbar = (ProgressBar) findViewById(R.id.image_upload_progressbar);


        updateCountET = (EditText) findViewById(R.id.updatepod_edittext_count);
        updateCountET.setHint(OPLanguageHandler.getInstance(getApplicationContext()).
                getStringValue("toast_enter_number"));
        updateCountET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing only enables the update button here when the name row is hidden, that is,
                // when the name is optional or a load step is shown; with the row visible,
                // enabling waits for the focus listeners. With a total of 40, typing 40 hides the
                // reason row, typing 38 with validation on shows the wrong-quantity toast, and
                // typing 0 shows no toast.
                if (editable.length() > 0) {
                    if (loaderRecipientLayout.getVisibility() == View.GONE) {
                        if (isUploaded) {
                            updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                            updateBtn.setEnabled(true);
                        }
                        int inputVal = Integer.parseInt(editable.toString().trim());
                        int cartVal = Integer.parseInt(cartonCount.getText() != null && !"".equals(cartonCount.getText().toString().trim()) ? cartonCount.getText().toString().trim() : "0");
                        if (inputVal != cartVal) {
                            if (isQtyValidated && !editable.toString().equals("0")) {
                                Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext())
                                        .getStringValue("dialog_milkrun_shipment_wrong_qty"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            reasonCodeLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Clearing the count greys the update button and hides the reason row, again
                    // only when the name row is hidden.
                    if (loaderRecipientLayout.getVisibility() == View.GONE) {
                        updateBtn.setBackgroundResource(R.drawable.ripple_effect_grey_button);
                        updateBtn.setEnabled(false);
                        reasonCodeLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        reasonCodeLayout = (LinearLayout) findViewById(R.id.updatepod_reasoncode_layout);
        reasonCodeLayout.setOnClickListener(clickListener);
        reasonCodeTV = (TextView) findViewById(R.id.updatepod_reasoncode_text);
        // The label text is set before the watcher is attached, so it is not taken as a reason
        // code. Later text, from the picker or from onFinished, is taken.
        reasonCodeTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).
                getStringValue("label_reason_code"));
        reasonCodeTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    reasonCode = editable.toString();
                    // Once a picture exists or isUploaded is set, and a name is given or optional,
                    // every branch here turns both buttons green and enabled.
                    if ((filePathList.size() > 0 || isUploaded) && (!"".equals(updateRecipientET.getText().toString())
                            || "ETD".equals(orderStatus)&&isLdrOpt
                            || !"".equals(updateRecipientET.getText().toString())
                            || "ETA".equals(orderStatus)&&isRcvrOpt)) {
                        if (!updateCountET.getText().toString().equals(cartonCount.getText().toString())) {
                            if (isQtyValidated) {
                                if ("".equals(reasonCode)) {
                                    Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext())
                                            .getStringValue("dialog_milkrun_shipment_wrong_qty"), Toast.LENGTH_SHORT).show();
                                    updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                    updateBtn.setEnabled(true);
                                    undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                    undeliverableBtn.setEnabled(true);
                                } else {
                                    updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                    updateBtn.setEnabled(true);
                                    undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                    undeliverableBtn.setEnabled(true);
                                }
                            } else {
                                updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                updateBtn.setEnabled(true);
                                undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                undeliverableBtn.setEnabled(true);
                            }
                        } else {
                            updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                            updateBtn.setEnabled(true);
                            undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                            undeliverableBtn.setEnabled(true);
                        }
                    }
                } else {
                    reasonCode = "";
                }
            }
        });

        updateCountET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View vw, boolean hasFocus) {
                // Gaining focus enables both buttons when a picture or upload exists, the count is
                // set, and the name is given or optional.
                if (hasFocus) {
                    if ((isUploaded || filePathList.size() > 0) && !"".equals(updateCountET.getText().toString())
                            && (!"".equals(updateRecipientET.getText().toString())
                            || "ETD".equals(orderStatus)&&isLdrOpt
                            || !"".equals(updateRecipientET.getText().toString())
                            ||"ETA".equals(orderStatus)&&isRcvrOpt)) {
                        updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                        updateBtn.setEnabled(true);
                        undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                        undeliverableBtn.setEnabled(true);
                    }
                } else {
                    // Leaving an empty count hides the reason row and greys the update button when
                    // quantities are validated. With validation off, the update button stays
                    // enabled, and the update click still refuses an empty count.
                    if ("".equals(updateCountET.getText().toString())) {
                        reasonCodeLayout.setVisibility(View.GONE);
                        if (isQtyValidated) {
                            updateBtn.setBackgroundResource(R.drawable.ripple_effect_grey_button);
                            updateBtn.setEnabled(false);
                        } else {
                            updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                            updateBtn.setEnabled(true);
                        }
                        undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                        undeliverableBtn.setEnabled(true);
                    } else if ((filePathList.size() > 0 || isUploaded)
                            && (!"".equals(updateRecipientET.getText().toString())
                            || "ETD".equals(orderStatus)&&isLdrOpt
                            || !"".equals(updateRecipientET.getText().toString())
                            ||"ETA".equals(orderStatus)&&isRcvrOpt)) {
                        // A count that differs from the total, with no reason chosen, greys the
                        // update button under validation. With a reason, or with a matching count,
                        // both buttons turn green.
                        if (!updateCountET.getText().toString().equals(cartonCount.getText().toString())) {
                            if ("".equals(reasonCode)) {
                                if (isQtyValidated) {
                                    updateBtn.setBackgroundResource(R.drawable.ripple_effect_grey_button);
                                    updateBtn.setEnabled(false);
                                } else {
                                    updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                    updateBtn.setEnabled(true);
                                }
                                undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                undeliverableBtn.setEnabled(true);
                            } else {
                                updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                updateBtn.setEnabled(true);
                                undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                undeliverableBtn.setEnabled(true);
                            }
                        } else {
                            reasonCodeLayout.setVisibility(View.GONE);
                            reasonCode = "";
                            updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                            updateBtn.setEnabled(true);
                            undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                            undeliverableBtn.setEnabled(true);
                        }

                    }

                    // Rewriting the field with the parsed number normalises input such as "007" to
                    // "7". This happens only for a validated mismatch or a match, and setText
                    // fires the count watcher again.
                    if (!"".equals(updateCountET.getText().toString())) {
                        int inputVal = Integer.parseInt(!"".equals(updateCountET.getText().toString().trim())?updateCountET.getText().toString():"0");
                        int cartVal = Integer.parseInt(cartonCount.getText() != null && !"".equals(cartonCount.getText().toString().trim()) ? cartonCount.getText().toString().trim() : "0");
                        if (inputVal != cartVal) {
                            if (isQtyValidated) {
                                Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext())
                                        .getStringValue("dialog_milkrun_shipment_wrong_qty"), Toast.LENGTH_SHORT).show();
                                updateCountET.setText(String.valueOf(inputVal));
                            }
                        } else {
                            reasonCodeLayout.setVisibility(View.GONE);
                            updateCountET.setText(String.valueOf(inputVal));
                        }
                    }
                }
            }
        });

        updateRecipientET = (EditText) findViewById(R.id.updatepod_edittext_recipient);
        updateRecipientET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stores the trimmed name, then enables both buttons when a picture or upload
                // exists and a count is entered. The mismatch check only adds a toast when no
                // reason is chosen.
                if (editable.length() > 0) {
                    recipientName = editable.toString().trim();
                    if ((filePathList.size() > 0 || isUploaded) && !"".equals(updateCountET.getText().toString())) {
                        if (!updateCountET.getText().toString().equals(cartonCount.getText().toString())) {
                            if (isQtyValidated) {
                                if ("".equals(reasonCode)) {
                                    Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext())
                                            .getStringValue("dialog_milkrun_shipment_wrong_qty"), Toast.LENGTH_SHORT).show();
                                    updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                    updateBtn.setEnabled(true);
                                    undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                    undeliverableBtn.setEnabled(true);
                                } else {
                                    updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                    updateBtn.setEnabled(true);
                                    undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                    undeliverableBtn.setEnabled(true);
                                }
                            } else {
                                updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                updateBtn.setEnabled(true);
                                undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                undeliverableBtn.setEnabled(true);
                            }
                        } else {
                            updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                            updateBtn.setEnabled(true);
                            undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                            undeliverableBtn.setEnabled(true);
                        }
                    }
                } else {
                    recipientName = "";
                }
            }
        });

        updateRecipientET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View vw, boolean hasFocus) {
                // Same enable rule as focusing the count field.
                if (hasFocus) {
                    if ((isUploaded || filePathList.size() > 0) && !"".equals(updateCountET.getText().toString())
                            && (!"".equals(updateRecipientET.getText().toString())
                            || "ETD".equals(orderStatus)&&isLdrOpt
                            || !"".equals(updateRecipientET.getText().toString())
                            ||"ETA".equals(orderStatus)&&isRcvrOpt)) {
                        updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                        updateBtn.setEnabled(true);
                        undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                        undeliverableBtn.setEnabled(true);
                    }
                } else {
                    // Leaving an empty name sets the plain background and, under validation, greys
                    // the update button. A given name gets the filled background and the same
                    // enable rules as the name watcher.
                    if ("".equals(updateRecipientET.getText().toString().trim())) {
                        updateRecipientET.setBackgroundResource(R.drawable.edittext_round_def);
                        if (isQtyValidated) {
                            updateBtn.setBackgroundResource(R.drawable.ripple_effect_grey_button);
                            updateBtn.setEnabled(false);
                        } else {
                            updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                            updateBtn.setEnabled(true);
                        }
                        undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                        undeliverableBtn.setEnabled(true);
                    } else {
                        updateRecipientET.setBackgroundResource(R.drawable.edittext_round);
                        if ((filePathList.size() > 0 || isUploaded) && !"".equals(updateCountET.getText().toString())) {
                            if (!updateCountET.getText().toString().equals(cartonCount.getText().toString())) {
                                if (isQtyValidated) {
                                    if ("".equals(reasonCode)) {
                                        Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext())
                                                .getStringValue("dialog_milkrun_shipment_wrong_qty"), Toast.LENGTH_SHORT).show();
                                        updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                        updateBtn.setEnabled(true);
                                        undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                        undeliverableBtn.setEnabled(true);
                                    } else {
                                        updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                        updateBtn.setEnabled(true);
                                        undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                        undeliverableBtn.setEnabled(true);
                                    }
                                } else {
                                    updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                    updateBtn.setEnabled(true);
                                    undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                    undeliverableBtn.setEnabled(true);
                                }
                            } else {
                                updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                updateBtn.setEnabled(true);
                                undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                undeliverableBtn.setEnabled(true);
                            }
                        }
                    }
                }
            }
        });

        TextView addressTV = (TextView) findViewById(R.id.update_address);
        addressTV.setTypeface(hurmeBoldFace);
        TextView pickupDate = (TextView) findViewById(R.id.update_eventDate);
        cartonCount = (TextView) findViewById(R.id.update_cartoncount);
        TextView shipmentLabel = (TextView) findViewById(R.id.shipment_nbr_label);

        // With grouping enabled and a non-empty VPO on the first shipment, the header shows that
        // value followed by " (CL)"; otherwise it shows the multi-drop title.
        if(OPSettingInfo.isVpoGroupingEnabled(getApplicationContext())
                && (shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getVpo() != null && !shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getVpo().equals(""))){
            String valueToShow = shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getVpo() + " (CL)";

            shipmentLabel.setText(valueToShow);
        }else{
            shipmentLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("multi_drop_title_label"));
        }

        titleTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("shipment_details").toUpperCase());
        titleTV.setTypeface(hurmeBoldFace);

        choosePicBtn = (Button) findViewById(R.id.updatepod_btn_choosepic);
        newPhotoBtn = (Button) findViewById(R.id.updatepod_btn_newphoto);
        imglayout = (LinearLayout) findViewById(R.id.updatepod_img_layout);
        takeDocPhotoButton = (Button) findViewById(R.id.updatepod_btn_doc);
        LinearLayout documentButtonLayout = (LinearLayout) findViewById(R.id.document_button_layout);

        TextView pickupTime = (TextView) findViewById(R.id.update_pickup_time);
        TextView updatePickupStatus = (TextView) findViewById(R.id.update_pickup_status);
        TextView updateDelStatus = (TextView) findViewById(R.id.update_delivery_status);

        LinearLayout layoutActualPickup = (LinearLayout) findViewById(R.id.actual_pickup_layout);
        TextView tvActualPickupTime = (TextView) findViewById(R.id.update_pickup_time_actual);

        LinearLayout pickupImgLayout = (LinearLayout) findViewById(R.id.updatepod_pickupimgs_layout);
        LinearLayout deliveryImgLayout = (LinearLayout) findViewById(R.id.updatepod_deliveryimgs_layout);
        TextView pickupLabel = (TextView) findViewById(R.id.pickup_pod_img_label);
        TextView deliveryLabel = (TextView) findViewById(R.id.deliver_pod_img_label);
        pickupLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).
                getStringValue("pickup_pod_label"));
        deliveryLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).
                getStringValue("delivery_pod_label"));
        // Both stage labels stay hidden unless the DELIVERED section finds stored pictures.
        pickupLabel.setVisibility(View.GONE);
        deliveryLabel.setVisibility(View.GONE);

        // Each date shows "N/A" when it is missing; the formatting is done by Utils.
        if (pickupDateString != null && !"".equals(pickupDateString)) {
            pickupTime.setText(Utils.getHumanReadableDateTimeFormatV2(pickupDateString, getApplicationContext(), "T"));
        } else {
            pickupTime.setText("N/A");
        }

        if (actualPickupDateString != null && !"".equals(actualPickupDateString)) {
            tvActualPickupTime.setText(Utils.getHumanReadableDateTimeFormatV2(actualPickupDateString, getApplicationContext(), "T"));
        } else {
            tvActualPickupTime.setText("N/A");
        }

        // The event-date view prefers the actual delivery date, then the group's event date, then
        // "--".
        if (actualDeliveredDateString != null && !"".equals(actualDeliveredDateString)) {
            if (actualDeliveredDateString != null && !"".equals(actualDeliveredDateString)) {
                pickupDate.setText(Utils.getHumanReadableDateTimeFormatV2(actualDeliveredDateString, getApplicationContext(), "T"));
            } else {
                pickupDate.setText("--");
            }
        } else if (deliveryDateString != null && !"".equals(deliveryDateString)) {
            pickupDate.setText(Utils.getHumanReadableDateTimeFormatV2(deliveryDateString, getApplicationContext(), "T"));
        } else {
            pickupDate.setText("--");
        }
        // ETD shows one of three layouts: the load button while loading is requested, the
        // stop-load button while stop loading is offered, or the pickup form with the loader name.
        // The undeliverable button stays hidden in all three.
        if ("ETD".equals(orderStatus)) {
            if (isLoadingRequested) {
                loadUnloadButton.setVisibility(View.VISIBLE);
                loadUnloadButton.setEnabled(true);
                loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
                updateBtn.setVisibility(View.GONE);
                updateAndUndeliverLayout.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                actualCountValLayout.setVisibility(View.GONE);
                loaderRecipientLayout.setVisibility(View.GONE);
                uploadImageLayout.setVisibility(View.GONE);
                loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_load_text"));
            }else if(isStopLoadAvailable){
                loadUnloadButton.setVisibility(View.VISIBLE);
                loadUnloadButton.setEnabled(true);
                loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
                updateBtn.setVisibility(View.GONE);
                updateAndUndeliverLayout.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                actualCountValLayout.setVisibility(View.GONE);
                loaderRecipientLayout.setVisibility(View.GONE);
                uploadImageLayout.setVisibility(View.GONE);
                loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_stop_load_text"));
            }else {
                loadUnloadButton.setVisibility(View.GONE);
                loadUnloadButton.setEnabled(false);
                updateBtn.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.VISIBLE);
                actualCountValLayout.setVisibility(View.VISIBLE);
                loaderRecipientLayout.setVisibility(View.VISIBLE);
                uploadImageLayout.setVisibility(View.VISIBLE);
                updateAndUndeliverLayout.setVisibility(View.VISIBLE);
                undeliverableBtn.setVisibility(View.GONE);
            }
            layoutActualPickup.setVisibility(View.GONE);
            updatePickupStatus.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("estimated_pickup"));
            updateDelStatus.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("estimated_delivery"));
            updateBtn.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("submit_pickup"));
            recipientLable.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("loader"));
            updateRecipientET.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_enter_loader"));
            // Stored pickup pictures are all recorded, but only the first maxAllowedPodNum get a
            // fileId and a thumbnail; for example, five stored pictures with a limit of 3 show
            // three. fileIds is filled before setItemImageLayout adds the path, which keeps both
            // lists index-aligned for the delete handler, and any one picture sets isUploaded.
            try {
                if(pickupPics != null && !"".equals(pickupPics)){
                    JSONArray pickArr = new JSONArray(pickupPics);
                    for(int i=0; i<pickArr.length();i++){
                        JSONObject updateObj = pickArr.optJSONObject(i);
                        PickupPicInfo pickupPicInfo = new PickupPicInfo();
                        pickupPicInfo.setFileId(updateObj.optString("fileId"));
                        pickupPicInfo.setFileName(updateObj.optString("fileName"));
                        pickupPicInfos.add(pickupPicInfo);
                        if(i < maxAllowedPodNum){
                            fileIds.add(pickupPicInfo.getFileId());
                            isUploaded = true;
                            File file = new File(PicDir, pickupPicInfo.getFileName());
                            setItemImageLayout(imglayout, file.getAbsolutePath(), pickupPicInfo.getFileId());
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The pickup address is formatted by ShipmentUtil, with "--" as the fallback.
            addressTV.setText(ShipmentUtil.getAddress(shipmentInfoMilkRun.getPickupAddress(), "--"));
        } else if ("ETA".equals(orderStatus)) {
            // ETA mirrors ETD: the unload button, the finish-unloading button, or the delivery
            // form with the recipient name.
            if (isUnloadingRequested) {
                loadUnloadButton.setVisibility(View.VISIBLE);
                loadUnloadButton.setEnabled(true);
                loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
                updateBtn.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                actualCountValLayout.setVisibility(View.GONE);
                loaderRecipientLayout.setVisibility(View.GONE);
                updateAndUndeliverLayout.setVisibility(View.GONE);
                uploadImageLayout.setVisibility(View.GONE);
                loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_unload_text"));
            }else if(isFinishUnloadingAvailable){
                loadUnloadButton.setVisibility(View.VISIBLE);
                loadUnloadButton.setEnabled(true);
                loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
                updateBtn.setVisibility(View.GONE);
                updateAndUndeliverLayout.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                actualCountValLayout.setVisibility(View.GONE);
                loaderRecipientLayout.setVisibility(View.GONE);
                uploadImageLayout.setVisibility(View.GONE);
                loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_finish_unloading_text"));
            }else {
                loadUnloadButton.setVisibility(View.GONE);
                loadUnloadButton.setEnabled(false);
                updateBtn.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.VISIBLE);
                actualCountValLayout.setVisibility(View.VISIBLE);
                loaderRecipientLayout.setVisibility(View.VISIBLE);
                uploadImageLayout.setVisibility(View.VISIBLE);
                updateAndUndeliverLayout.setVisibility(View.VISIBLE);
                undeliverableBtn.setVisibility(View.GONE);
            }
            layoutActualPickup.setVisibility(View.VISIBLE);
            updatePickupStatus.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("actual_pickup"));
            updateDelStatus.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("estimated_delivery"));
            updateBtn.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("submit_delivery"));
            recipientLable.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("recipienttv"));
            updateRecipientET.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_enter_recipient"));
            // Stored delivery pictures are restored the same way as pickup pictures in ETD, with
            // the same cap and index alignment.
            try {
                if(deliveryPics != null && !"".equals(deliveryPics)){
                    JSONArray delArr = new JSONArray(deliveryPics);
                    for(int i=0; i<delArr.length();i++){
                        JSONObject updateObj = delArr.optJSONObject(i);
                        DeliveryPicInfo deliveryPicInfo = new DeliveryPicInfo();
                        deliveryPicInfo.setFileId(updateObj.optString("fileId"));
                        deliveryPicInfo.setFileName(updateObj.optString("fileName"));
                        deliveryPicInfos.add(deliveryPicInfo);
                        if(i < maxAllowedPodNum){
                            fileIds.add(deliveryPicInfo.getFileId());
                            isUploaded = true;
                            File file = new File(PicDir, deliveryPicInfo.getFileName());
                            setItemImageLayout(imglayout, file.getAbsolutePath(), deliveryPicInfo.getFileId());
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Joins line1, cityLocality, province and country with ", ", skipping blank parts.
                // For example, line1 "5 Dock Rd" and country "TH" with the other two blank give "5
                // Dock Rd, TH". A delivery address that is not valid JSON shows "--".
                JSONObject deliveryAtObj = new JSONObject(shipmentInfoMilkRun.getDeliveryAddress());
                String humanReadableAddress = "";
                String line1 = deliveryAtObj.optString("line1");
                if(line1 != null && !line1.equals("")){
                    humanReadableAddress = humanReadableAddress +line1;
                }
                String line2 = deliveryAtObj.optString("cityLocality");
                if(line2 != null && !line2.equals("")){
                    humanReadableAddress = humanReadableAddress +", "+ line2;
                }
                String line3 = deliveryAtObj.optString("province");
                if(line3 != null && !line3.equals("")){
                    humanReadableAddress = humanReadableAddress +", "+ line3;
                }
                String line4 = deliveryAtObj.optString("country");
                if(line4 != null && !line4.equals("")){
                    humanReadableAddress = humanReadableAddress +", "+ line4;
                }

                addressTV.setText(humanReadableAddress);

            } catch (JSONException e) {
                addressTV.setText("--");
                e.printStackTrace();
            }
        } else if ("DELIVERED".equals(orderStatus)) {
            layoutActualPickup.setVisibility(View.VISIBLE);
            loadUnloadButton.setVisibility(View.GONE);
            loadUnloadButton.setEnabled(false);
            updatePickupStatus.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("actual_pickup"));
            updateDelStatus.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("actual_delivery"));
            updateBtn.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("back"));
            layout2.setVisibility(View.VISIBLE);
            actualCountValLayout.setVisibility(View.GONE);
            loaderRecipientLayout.setVisibility(View.GONE);
            imgPickLayout.setVisibility(View.GONE);
            updateBtn.setEnabled(true);
            updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
            pickupImgLayout.setVisibility(View.VISIBLE);
            deliveryImgLayout.setVisibility(View.VISIBLE);
            updateAndUndeliverLayout.setVisibility(View.VISIBLE);
            undeliverableBtn.setVisibility(View.GONE);
            // Both strips use read-only thumbnails capped at maxAllowedPodNum each. A stage label
            // appears only when its array is non-empty, and a parse error in the pickup array also
            // skips the delivery array.
            try {
                if(pickupPics != null && !"".equals(pickupPics)){
                    JSONArray pickArr = new JSONArray(pickupPics);
                    if(pickArr.length() > 0){
                        pickupLabel.setVisibility(View.VISIBLE);
                    }
                    for(int i=0; i<pickArr.length();i++){
                        JSONObject updateObj = pickArr.optJSONObject(i);
                        PickupPicInfo pickupPicInfo = new PickupPicInfo();
                        pickupPicInfo.setFileId(updateObj.optString("fileId"));
                        pickupPicInfo.setFileName(updateObj.optString("fileName"));
                        pickupPicInfos.add(pickupPicInfo);
                        if(i < maxAllowedPodNum) {
                            setPickupItemImageLayout(pickupImgLayout, pickupPicInfo.getFileName(), pickupPicInfo.getFileId());
                        }
                    }
                }
                if(deliveryPics != null && !"".equals(deliveryPics)){
                    JSONArray delArr = new JSONArray(deliveryPics);
                    if(delArr.length() > 0){
                        deliveryLabel.setVisibility(View.VISIBLE);
                    }
                    for(int i=0; i<delArr.length();i++){
                        JSONObject updateObj = delArr.optJSONObject(i);
                        DeliveryPicInfo deliveryPicInfo = new DeliveryPicInfo();
                        deliveryPicInfo.setFileId(updateObj.optString("fileId"));
                        deliveryPicInfo.setFileName(updateObj.optString("fileName"));
                        deliveryPicInfos.add(deliveryPicInfo);
                        if(i < maxAllowedPodNum) {
                            setDeliveryItemImageLayout(deliveryImgLayout, deliveryPicInfo.getFileName(), deliveryPicInfo.getFileId());
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject deliveryAtObj = new JSONObject(shipmentInfoMilkRun.getDeliveryAddress());
                String humanReadableAddress = "";
                String line1 = deliveryAtObj.optString("line1");
                if(line1 != null && !line1.equals("")){
                    humanReadableAddress = humanReadableAddress +line1;
                }
                String line2 = deliveryAtObj.optString("cityLocality");
                if(line2 != null && !line2.equals("")){
                    humanReadableAddress = humanReadableAddress +", "+ line2;
                }
                String line3 = deliveryAtObj.optString("province");
                if(line3 != null && !line3.equals("")){
                    humanReadableAddress = humanReadableAddress +", "+ line3;
                }
                String line4 = deliveryAtObj.optString("country");
                if(line4 != null && !line4.equals("")){
                    humanReadableAddress = humanReadableAddress +", "+ line4;
                }

                addressTV.setText(humanReadableAddress);

            } catch (JSONException e) {
                addressTV.setText("--");
                e.printStackTrace();
            }
        }
        // Every click goes through clickListener, which switches on the view id.
        setBtn.setOnClickListener(clickListener);
        updateBtn.setOnClickListener(clickListener);
        undeliverableBtn.setOnClickListener(clickListener);
        backBtn.setOnClickListener(clickListener);
        loadUnloadButton.setOnClickListener(clickListener);

        // progressBar and statusTV sit in progressLayout and are shown together while a request
        // runs.
        progressBar = (ProgressBar) findViewById(R.id.update_pd);
        statusTV = (TextView) findViewById(R.id.status);
        statusTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("progress_submitting"));
        choosePicBtn.setOnClickListener(clickListener);
        newPhotoBtn.setOnClickListener(clickListener);
        takeDocPhotoButton.setOnClickListener(clickListener);

        TextView unitCountLabel = (TextView) findViewById(R.id.unit_count);
        TextView actualUnitCountLabel = (TextView) findViewById(R.id.actual_unit_count);
        actualUnitCountLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("actual_unitcount"));
        TextView galaryLabel = (TextView) findViewById(R.id.gallery_label);
        galaryLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_gallery"));
        TextView takePhotoLabel = (TextView) findViewById(R.id.new_photo);
        takePhotoLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_new_photo"));
        TextView takeDocLabel = (TextView) findViewById(R.id.new_doc);
        takeDocLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("doc_photo"));

        // Each shipment adds units according to its own status: ETD adds the carton count, ETA the
        // picked-up count unless pickup is disabled, DELIVERED the delivered count, and anything
        // else the carton count. For example, two ETA shipments with picked-up counts of 10 and 12
        // give 22, which the entered count must match under validation.
        int totalCarton = 0;
        for (ShipmentInfo shipInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if (shipInfo.getShipmentStatus().equals("ETD")) {
                totalCarton += shipInfo.getCartonCount();
            } else if (shipInfo.getShipmentStatus().equals("ETA")) {
                totalCarton += shipInfo.isPickupDisabled() ? shipInfo.getCartonCount() : shipInfo.getPickupUnitCount();
            } else if (shipInfo.getShipmentStatus().equals("DELIVERED")) {
                totalCarton += shipInfo.getDeliveredUnitCount();
            } else {
                totalCarton += shipInfo.getCartonCount();
            }
        }
        unitCountLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).
                getStringValue("total_carton_count_label"));
        cartonCount.setText(String.valueOf(totalCarton));
        TextView totalMilkrunShipment = (TextView) findViewById(R.id.total_milkrun_shipment);
        totalMilkrunShipment.setText(
                String.valueOf(shipmentInfoMilkRun.getMilkRunShipmentList().size()) + " " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("shipments_label").toUpperCase());

        // From here on, network changes arrive in onNetworkStateChange.
        OPNetworkChangeReceiver.init(getApplicationContext(), this);

        //Set Refresh time
        if (OPSettingInfo.isAutoRefreshStored(getApplicationContext())) {
            String autoRefreshOptionValue = OPSettingInfo.getAutoRefresh(getApplicationContext());
            switch (autoRefreshOptionValue) {
                case "On":
                    isRefreshEnabled = true;
                    String automaticRefresh = OPSettingInfo.getAutoRefreshOnValue(getApplicationContext());
                    if (automaticRefresh == null || automaticRefresh.equals("")) {
                        refreshSeconds = 5 * 60;
                    } else {
                        refreshSeconds = Integer.parseInt(automaticRefresh);
                        refreshSeconds *= 60;
                    }
                    break;
                case "Off":
                    isRefreshEnabled = false;
                    break;
                default:
                    isRefreshEnabled = true;
                    String value = OPSettingInfo.getRefreshSeconds(getApplicationContext());
                    if (value == null || value.equals("")) {
                        refreshSeconds = 5 * 60;
                    } else {
                        refreshSeconds = Integer.parseInt(value);
                    }

            }
        } else {
            isRefreshEnabled = true;
            String value = OPSettingInfo.getRefreshSeconds(getApplicationContext());
            if (value == null || value.equals("")) {
                refreshSeconds = 5 * 60;
            } else {
                refreshSeconds = Integer.parseInt(value);
            }
        }

        // Photos are read from and written to external storage. When a rationale is due, only a
        // toast appears and no permission request is made.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // accepted
            Log.d("UpdatePodMkActivity","IKT-storage permission granted");
        } else {

            if (ActivityCompat.shouldShowRequestPermissionRationale(UpdatePodMilkrunActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast toast = Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler
                        .getInstance(UpdatePodMilkrunActivity.this)
                        .getStringValue("storage_access_needed_toast"), Toast.LENGTH_SHORT);
                toast.show();
            } else {
                ActivityCompat.requestPermissions(UpdatePodMilkrunActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);
            }
        }

        // Prefill writes the carton total into the count field, which fires the count watcher. The
        // update button is enabled here only when the name row is hidden and isUploaded is already
        // true.
        if(isPrepop){
            updateCountET.setText(String.valueOf(totalCarton));
            if (loaderRecipientLayout.getVisibility() == View.GONE) {
                if (isUploaded) {
                    updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                    updateBtn.setEnabled(true);
                }
            }
        }
        //Switch number broadcast
        receiverSwitchPhoneNum = new SwitchPhoneNumberReceiver();
        // Unregistered in onDestroy.
        registerReceiver(receiverSwitchPhoneNum, filterSwitchPhoneNum);


        // Pictures still waiting in the undo list or the POD queue are shown again, counted toward
        // the limit, and mark isUploaded. They have no fileId, so fileIds ends up shorter than
        // filePathList, which the delete handler treats as the not-all-uploaded case.
        updatePodImageFromUndo();
        updatePodImageFromQueue();

        RelativeLayout buttonLayout = (RelativeLayout) findViewById(R.id.update_button_layout);
        Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        // Slides the bottom button bar in.
        buttonLayout.startAnimation(slideUp);
    }

    /**
     * Sets the flag and appends each selected shipment that offers stop loading and does not yet
     * have status id 22. It never clears either one, and it runs again after a loading event to
     * see whether stop loading now applies.
     */
    private void checkIsStopLoadingAvailable() {
        // check if stop loading available...
        for (ShipmentInfo shipment : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if (shipment.isStopLoadAvailable() && shipment.getStatusId() != 22 && shipment.isSelected()) {
                this.isStopLoadAvailable = true;
                this.stopLoadingShipmentIds.add(shipment.getId());
            }
        }
    }

    private void updatePodImageFromUndo() {
        // Undo pictures are kept per concatenated selected id; only those taken at the same stage
        // as this screen are restored.
        List<OPUndoPicInfo> picInfoList = OPUndoManager.getInstance().getUndoPicForShipmentId(getApplicationContext(), getMilkrunShipmentId());
        if (picInfoList != null && picInfoList.size() > 0) {
            for (OPUndoPicInfo picInfo : picInfoList) {
                if (picInfo.getShipmentStatus().equals(orderStatus)) {
                    // Found POD image.
                    this.isUploaded = true;
                    setItemImageLayout(imglayout, picInfo.getPath(), "");
                }
            }
        }
    }

    private void updatePodImageFromQueue() {
        // Queue entries are looked up by the bracketed list of all shipment ids, for example
        // "[101, 102]", which is the form createPodQueue stores, together with the stage name.
        List<OPePodQueueInfo> queuePodInfos = OPDatabaseHandler.getInstance(getApplicationContext()).getPodQueueForShipmentId(Arrays.toString(getMilkrunShipmentIdGroup()), this.orderStatus);
        for (OPePodQueueInfo podInfo : queuePodInfos) {
            // Found POD.
            this.isUploaded = true;
            setItemImageLayout(imglayout, podInfo.getPath(), "");
        }
    }

    /**
     * Concatenates the selected shipments' ids with no separator, so 101 and 102 give "101102".
     * The result is used as the key for undo entries and undo pictures.
     */
    private String getMilkrunShipmentId() {
        StringBuilder id = new StringBuilder();
        for (ShipmentInfo shipment : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if (shipment.isSelected()) {
                id.append(shipment.getId());
            }
        }
        return id.toString();
    }

    /**
     * Same as checkIsStopLoadingAvailable for finish unloading, skipping status id 24.
     */
    private void checkIsFinishUnloadingAvailable() {
        // check if finish unloading is available.
        for (ShipmentInfo shipment : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if (shipment.isFinishUnloadingAvailable() && shipment.getStatusId() != 24 && shipment.isSelected()) {
                this.isFinishUnloadingAvailable = true;
                this.finishUnloadingShipmentIds.add(shipment.getId());
            }
        }
    }

    /**
     * Status id of the first shipment; proceedBackNavigation compares it with 20 to pick the ETA
     * tab.
     */
    private int getMilkrunShipmentStatusId() {
        return shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getStatusId();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A granted camera request opens the camera right away, and a denial re-enables both
        // camera buttons. A storage result only shows a toast when it is denied.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // success
                    Log.d("UpdatePodMkActivity", "IKT-access storage: granted by user");
                } else {
                    Log.d("UpdatePodMkActivity", "IKT-access storage: not granted by user");
                    Toast.makeText(this, OPLanguageHandler.getInstance(this).getStringValue("storage_access_not_granted_toast"), Toast.LENGTH_LONG).show();
                }
                break;
            case MY_PERMISSIONS_REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // success
                    Log.d("UpdatePodMkActivity", "IKT-access camera: granted by user");
                    openPhotoCamera();
                } else {
                    // no access
                    Log.d("UpdatePodMkActivity", "IKT-access camera: not granted by user");
                    newPhotoBtn.setEnabled(true);
                    takeDocPhotoButton.setEnabled(true);
                    Toast.makeText(this, OPLanguageHandler.getInstance(this).getStringValue("camera_access_not_granted_toast"), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void openPhotoCamera() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Long tsLong = System.currentTimeMillis() / 1000;
        String ts = tsLong.toString();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/openport/photo/";
        File myDir = new File(root);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        picture = new File(myDir, ts + ".jpg");
        Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(picture);
        } else {
            uri = FileProvider.getUriForFile(getApplicationContext(), "com.zalritra.delivery.uat.provider", picture);
        }
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // 22: take picture request code
        startActivityForResult(openCameraIntent, TAKE_PHOTO);
    }

    /**
     * Tells the list screen which tab to show and whether to refresh. A rewarded update also
     * resets the reward animation flag first.
     */
    private void sendReloadDataBroadcast(int selectedFragment, boolean needRefresh, boolean isRewarded) {
        if (isRewarded) {
            // have been rewarded, so need to reset reward animation.
            OPSettingInfo.setRewardAnimationPlayed(getApplicationContext(), false);
        }
        Intent intent = new Intent("com.zalritra.delivery.RELOAD_DATA_INTENT_FILTER");
        intent.putExtra("selected_fragment", selectedFragment);
        intent.putExtra("is_rewarded", isRewarded);
        intent.putExtra("need_refresh", needRefresh);
        this.sendBroadcast(intent);
    }

    /**
     * Undo variant: no server refresh, but need_local_refresh asks the list to reload from local
     * data, because the action is only held as an undo so far.
     */
    private void sendReloadDataBroadcastForUndo(int selectedFragment) {
        Intent intent = new Intent("com.zalritra.delivery.RELOAD_DATA_INTENT_FILTER");
        intent.putExtra("selected_fragment", selectedFragment);
        intent.putExtra("is_rewarded", false);
        intent.putExtra("need_refresh", false);
        intent.putExtra("need_local_refresh", true);
        this.sendBroadcast(intent);
    }

    /**
     * Same rules as onCreate: On uses minutes times 60, Off disables refresh, and anything else,
     * or nothing stored, uses the seconds as stored, with 300 by default. The settings button is
     * re-enabled whenever refresh is on.
     */
    @Override
    public void autoRefreshSettingDidStored() {
        if (OPSettingInfo.isAutoRefreshStored(getApplicationContext())) {
            switch (OPSettingInfo.getAutoRefresh(getApplicationContext())) {
                case "On":
                    // auto refresh ON
                    isRefreshEnabled =  true;
                    String refreshOnTime = OPSettingInfo.getAutoRefreshOnValue(getApplicationContext());
                    if (refreshOnTime == null || refreshOnTime.equals("")) {
                        refreshSeconds = 300;
                    } else {
                        refreshSeconds = Integer.parseInt(refreshOnTime) * 60;
                    }
                    break;
                case "Off":
                    // auto refresh OFF
                    isRefreshEnabled =  false;
                    break;
                default:
                    isRefreshEnabled =  true;
                    String refreshTimeV4 = OPSettingInfo.getRefreshSeconds(getApplicationContext());
                    if (refreshTimeV4 == null || refreshTimeV4.equals("")) {
                        refreshSeconds = 300;
                    } else {
                        refreshSeconds = Integer.parseInt(refreshTimeV4);
                    }
                    break;
            }
        } else {
            isRefreshEnabled =  true;
            // no stored any refresh setting, use default setting
            String refreshTime = OPSettingInfo.getRefreshSeconds(getApplicationContext());
            if (refreshTime == null || refreshTime.equals("")) {
                refreshSeconds = 300;
            } else {
                refreshSeconds = Integer.parseInt(refreshTime);
            }
        }
        if (isRefreshEnabled) {
            setBtn.setEnabled(true);
        }
    }

    @Override
    public void onNetworkStateChange(String connectionStatus) {
        // Only flips isOnline, shows a toast and re-enables buttons; items queued earlier are not
        // sent from here. Coming online also re-enables the gallery and photo buttons.
        if ("0".equals(connectionStatus)) {
            // no network connection
            isOnline = false;
            Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network"), Toast.LENGTH_SHORT).show();
            backBtn.setEnabled(true);
            setBtn.setEnabled(true);
        } else {
            isOnline = true;
            Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_network_available"), Toast.LENGTH_SHORT).show();
            choosePicBtn.setEnabled(true);
            newPhotoBtn.setEnabled(true);
            backBtn.setEnabled(true);
            setBtn.setEnabled(true);
        }
    }

    /**
     * Read-only thumbnail for the DELIVERED view. It decodes PicDir/fileId.jpg when present,
     * rotated by its EXIF angle, or else downloads the picture by fileId through ImageLoaderTask
     * with the token and the first shipment's id. The delete button is hidden, and a tap opens the
     * local copy only if it exists.
     */
    private void setDeliveryItemImageLayout(LinearLayout layout, String filepath, final String fileId) {
        LayoutInflater lif = getLayoutInflater();
        View view = lif.inflate(R.layout.img_layout, null);
        LinearLayout.LayoutParams userParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        userParams.setMargins(10, 10, 0, 0);
        view.setLayoutParams(userParams);
        Bitmap bm = null;
        ImageView iv = (ImageView) view.findViewById(R.id.display_img);
        File picFile = new File(PicDir, fileId + ".jpg");
        if (picFile.exists()) {
            int degree = readPictureDegree(picFile.getAbsolutePath());
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The decoder rounds inSampleSize down to a power of two, so 6 acts as 4; for
                // example, a 4000x3000 photo decodes to 1000x750. An OutOfMemoryError leaves the
                // thumbnail empty.
                options.inSampleSize = 6;
                options.inPurgeable = true;
                options.inInputShareable = true;
                bm = BitmapFactory.decodeFile(picFile.getAbsolutePath(), options);
                bm = rotaingImageView(degree, bm);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError oe) {
            }
        } else {
            TaskParam param = new TaskParam();
            param.setFileId(fileId);
            param.setToken(token);
            param.setShipmentId(shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getId());
            new ImageLoaderTask(context, iv).execute(param);
        }
        if (bm != null) {
            iv.setImageBitmap(bm);
        }
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // open show image activity
                File picFile = new File(PicDir, fileId + ".jpg");
                if (picFile.exists()) {
                    Intent intent = new Intent(UpdatePodMilkrunActivity.this, DisplayImageActivity.class);
                    intent.putExtra("filePath", picFile.getAbsolutePath());
                    startActivity(intent);
                    overridePendingTransition(R.anim.bottomin, R.anim.normal);
                }
            }
        });
        Button btnDelete = (Button) view.findViewById(R.id.delete_img_btn);
        btnDelete.setVisibility(View.GONE);
        layout.addView(view);
    }

    /**
     * Same as setDeliveryItemImageLayout, but inflating the pickup thumbnail layout.
     */
    private void setPickupItemImageLayout(LinearLayout layout, String filepath, final String fileId) {
        LayoutInflater lif = getLayoutInflater();
        View view = lif.inflate(R.layout.pickup_img_layout, null);
        LinearLayout.LayoutParams userParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        userParams.setMargins(10, 10, 0, 0);
        view.setLayoutParams(userParams);
        Bitmap bm = null;
        ImageView iv = (ImageView) view.findViewById(R.id.pickup_display_img);
        File picFile = new File(PicDir, fileId + ".jpg");
        if (picFile.exists()) {
            int degree = readPictureDegree(picFile.getAbsolutePath());
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inSampleSize = 6;
                options.inPurgeable = true;
                options.inInputShareable = true;
                bm = BitmapFactory.decodeFile(picFile.getAbsolutePath(), options);
                bm = rotaingImageView(degree, bm);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError oe) {
            }
        } else {
            TaskParam param = new TaskParam();
            param.setFileId(fileId);
            param.setToken(token);
            param.setShipmentId(shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getId());
            new ImageLoaderTask(context, iv).execute(param);
        }
        if (bm != null) {
            iv.setImageBitmap(bm);
        }
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // open show image activity
                File picFile = new File(PicDir, fileId + ".jpg");
                if (picFile.exists()) {
                    Intent intent = new Intent(UpdatePodMilkrunActivity.this, DisplayImageActivity.class);
                    intent.putExtra("filePath", picFile.getAbsolutePath());
                    startActivity(intent);
                    overridePendingTransition(R.anim.bottomin, R.anim.normal);
                }
            }
        });
        Button btnDelete = (Button) view.findViewById(R.id.delete_img_btn);
        btnDelete.setVisibility(View.GONE);
        layout.addView(view);
    }

    /**
     * Looks for a queued POD with exactly this path for the group and stage. When found, it
     * removes the path from filePathList, deletes the queue row, updates the label and returns
     * true, so the delete handler stops there.
     */
    private boolean removePodFromQueue(String path) {
        Log.d("UpdatePodMkActivity", "removePodFromQueue: IKT-checking for removing POD from queue for path: " + path);
        // removing image from POD list of queue...
        List<OPePodQueueInfo> localPodImageLists = OPDatabaseHandler.getInstance(getApplicationContext()).getPodQueueForShipmentId(Arrays.toString(getMilkrunShipmentIdGroup()), this.orderStatus);
        for (OPePodQueueInfo imageInfo : localPodImageLists) {
            Log.d("UpdatePodMkActivity", "removePodFromQueue: IKT-Path from queue: " + imageInfo.getPath());
            if (path.equals(imageInfo.getPath())) {
                Log.d("UpdatePodMkActivity", "removePodFromQueue: IKT-Got path from POD list equals to path on queue..so removing it!");
                // found the image need to remove from queue.
                filePathList.remove(path);
                OPDatabaseHandler.getInstance(getApplicationContext()).removePodQueue(imageInfo);
                numPodLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("num_of_pod_label") + " " + String.valueOf(filePathList.size()) + "/" + String.valueOf(maxAllowedPodNum));
                return true;
            }
        }
        return false;
    }

    /**
     * Adds one editable thumbnail and its path to filePathList, then recomputes the buttons. The
     * image comes from filepath if that file exists, else from PicDir/fileId.jpg, else it is
     * downloaded by fileId. Deleting tries, in order, the POD queue, an uploaded file by fileId,
     * and the undo list, then removes the view and recomputes the buttons again.
     */
    private void setItemImageLayout(LinearLayout imageLayout, final String filepath, final String fileId)
    {
        LayoutInflater layoutInflater = getLayoutInflater();

        Bitmap bitmap = null;
        View imgEntry = layoutInflater.inflate(R.layout.img_layout, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 0, 0);
        imgEntry.setLayoutParams(params);

        ImageView displayImage = (ImageView) imgEntry.findViewById(R.id.display_img);

        // Added first, so the label and the checks below already count this picture.
        filePathList.add(filepath);

        numPodLabel.setText(
                OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("num_of_pod_label") 
                + " " + String.valueOf(filePathList.size()) + "/" + String.valueOf(maxAllowedPodNum));

        // Green buttons need this picture, a count, and a given or optional name. A count that
        // differs from the total under validation only adds a toast when no reason is chosen.
        // Anything missing greys the update button but leaves the undeliverable button enabled.
        if ((filePathList.size() > 0) && !"".equals(updateCountET.getText().toString())
                && (!"".equals(updateRecipientET.getText().toString())
                        || "ETD".equals(orderStatus) && isLdrOpt 
                        || !"".equals(updateRecipientET.getText().toString())
                        || "ETA".equals(orderStatus) && isRcvrOpt))
        {   
            // update the update button to green if reason code is chosen
            if (!updateCountET.getText().toString().equals(cartonCount.getText().toString()))
            {
                if(isQtyValidated) {
                    // reason code required for updating the qty
                    if ("".equals(reasonCode))
                    {
                        Toast.makeText(this,
                                OPLanguageHandler.getInstance(getApplicationContext())
                                        .getStringValue("dialog_milkrun_shipment_wrong_qty"),
                                Toast.LENGTH_SHORT).show();
                        updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                        updateBtn.setEnabled(true);
    
                        undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                        undeliverableBtn.setEnabled(true);
                    }
                    else
                    {
                        updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                        updateBtn.setEnabled(true);
    
                        undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                        undeliverableBtn.setEnabled(true);
                    }
                } else {
                    updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                    updateBtn.setEnabled(true);
    
                    undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                    undeliverableBtn.setEnabled(true);                    
                }
            }
            else
            {
                updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                updateBtn.setEnabled(true);

                undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                undeliverableBtn.setEnabled(true);
            }
        }
        else
        {
            // disable the update button if pod not provided
            updateBtn.setBackgroundResource(R.drawable.ripple_effect_grey_button);
            updateBtn.setEnabled(false);

            undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
            undeliverableBtn.setEnabled(true);
        }

        final File file = new File(filepath);
        
        File savedFile = new File(PicDir, fileId + ".jpg");

        // filepath is tried first, then the copy saved under the fileId, and the image is
        // downloaded only when neither file exists.
        if (file.exists())
        {
            int degree = readPictureDegree(file.getAbsolutePath());
            try
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888; // 4-byte
                options.inSampleSize = 6;
                options.inPurgeable = true;
                options.inInputShareable = true;
                bitmap = rotaingImageView(degree, BitmapFactory.decodeFile(file.getAbsolutePath(), options));

            }
            catch(OutOfMemoryError e)
            {
                // leave the image without a bitmap
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (savedFile.exists()) 
        {
            int degree = readPictureDegree(savedFile.getAbsolutePath());
            try
            {                
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888; // 4-byte
                options.inSampleSize = 6;
                options.inPurgeable = true;
                options.inInputShareable = true;
                bitmap = rotaingImageView(degree, BitmapFactory.decodeFile(savedFile.getAbsolutePath(), options));

            }
            catch (OutOfMemoryError e)
            {
                // leave the image without a bitmap
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            TaskParam taskParam = new TaskParam();
            taskParam.setFileId(fileId);
            taskParam.setToken(token);
            taskParam.setShipmentId(shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getId());

            new ImageLoaderTask(context, displayImage).execute(taskParam);
        }

        if (bitmap != null) displayImage.setImageBitmap(bitmap);

        displayImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps do nothing while a submission is in flight. The picture opens from filepath
                // when it is still listed and the file exists, otherwise from the copy saved under
                // the fileId.
                if (isUploading) return;

                for (int i = 0; i < filePathList.size(); i++)
                {
                    if (filepath.equals(filePathList.get(i)))
                    {
                        File file = new File(filepath);

                        if (file.exists())
                        {
                            Intent intent = new Intent(UpdatePodMilkrunActivity.this, DisplayImageActivity.class);
                            intent.putExtra("filePath", file.getAbsolutePath());
                            startActivity(intent);
                            overridePendingTransition(R.anim.bottomin, R.anim.normal);
                            return;
                        }
                    }
                }

                File file = new File(PicDir, fileId + ".jpg");
                
                if (file.exists())
                {
                    Intent intent = new Intent(UpdatePodMilkrunActivity.this, DisplayImageActivity.class);
                    intent.putExtra("filePath", file.getAbsolutePath());
                    startActivity(intent);
                    overridePendingTransition(R.anim.bottomin, R.anim.normal);
                }
            }
        });

        Button deleteImgBtn = (Button) imgEntry.findViewById(R.id.delete_img_btn);

        deleteImgBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Deletion is ignored during a submission. A queued POD is removed from the queue
                // first, and only when none matches are uploaded files or undo pictures
                // considered.
                if (isUploading) return;
                
                if(removePodFromQueue(filepath)){
                    Log.d("UpdatePodMkActivity", "onClick: IKT-wohoo...POD queue removed...");
                } else {
                    
                    // When every shown picture has a fileId, the index in filePathList is also the
                    // index in fileIds. For example, with paths [a, b] and ids [f1, f2], deleting
                    // b removes index 1 from both lists and deletes f2 on the server, or queues
                    // that delete while offline.
                    if(filePathList.size() == fileIds.size()){
                        for (int i = 0; i < filePathList.size(); i++)
                        {
                            if (filepath.equals(filePathList.get(i)) && fileIds.get(i) != null)
                            {
                                filePathList.remove(i);
                                
                                numPodLabel.setText(OPLanguageHandler.getInstance(getApplicationContext())
                                        .getStringValue("num_of_pod_label")
                                        + " "
                                        + String.valueOf(filePathList.size()) + "/"
                                        + String.valueOf(maxAllowedPodNum));

                                if (isOnline)
                                {
                                    deleteData(fileIds.get(i));
                                }
                                else
                                {
                                    // Offline, the delete is queued with a query string of all
                                    // shipment ids, for example "id=101&id=102", plus the fileId
                                    // and the stage.
                                    String strId = "";
    
                                    for (int shipmentIndex = 0; shipmentIndex < shipmentInfoMilkRun.getMilkRunShipmentList().size(); shipmentIndex++)
                                    {
                                        strId += "id=" + shipmentInfoMilkRun.getMilkRunShipmentList().get(shipmentIndex).getId();
    
                                        if (shipmentIndex != shipmentInfoMilkRun.getMilkRunShipmentList().size() - 1)
                                        {
                                            strId += "&";
                                        }
                                    }
    
                                    OPDatabaseHandler.getInstance(getApplicationContext()).createMilkrunDeletePictureQueue(
                                            strId, fileIds.get(i), orderStatus);
    
                                    Toast.makeText(
                                            UpdatePodMilkrunActivity.this,
                                            OPLanguageHandler.getInstance(getApplicationContext())
                                                    .getStringValue("toast_no_network_add_to_queue"),
                                            Toast.LENGTH_LONG).show();
                                }
    
                                fileIds.remove(i);
                            }
                        }
                    }
    
                    // Unequal sizes mean some shown pictures have no fileId, such as undo pictures
                    // or pictures still uploading.
                    if (filePathList.size() != fileIds.size())
                    {
                        for (int i = 0; i < filePathList.size(); i++)
                        {
                            // With no fileIds at all, only undo pictures are removed, from both
                            // the undo list and filePathList. A path that is no longer in
                            // filePathList gets the still-uploading toast, and its view stays.
                            if(fileIds.size() == 0){
                                Log.d("UpdatePodMkActivity", "onClick: deleting image: fileIds == 0");
                                // poping out pending pod images from the list
                                Log.d("UpdatePodMkActivity", "onClick: deleting image: filepath: " + filepath);
                                Log.d("UpdatePodMkActivity", "onClick: deleting image: filePathList.get(i): " + filePathList.get(i));
                                if(filepath.equals(filePathList.get(i))){
                                    if(OPUndoManager.getInstance().isUdoPicWithPathAvailable(
                                            getApplicationContext(),filePathList.get(i))){
                                        Log.d("UpdatePodMkActivity", "onClick: deleting image:: filepath is in UNDO");
                                        
                                        OPUndoManager.getInstance().removeUndoPicForPath(
                                                getApplicationContext(), filePathList.get(i));

                                        filePathList.remove(i);
        
                                        numPodLabel.setText(
                                                OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("num_of_pod_label")
                                                + " " + String.valueOf(filePathList.size()) + "/" + String.valueOf(maxAllowedPodNum));
        
                                        break;
                                    } else {
                                        Log.d("UpdatePodMkActivity", "onClick: deleting image:: filepath is NOT in UNDO");
                                    }
        
                                } else {
                                    Log.d("UpdatePodMkActivity", "onClick: deleting image: filepath NOT equals to filepathlist ith...");
                                    Log.d("UpdatePodMkActivity", "onClick: deleting image: filepath: " + filepath);
                                    Log.d("UpdatePodMkActivity", "onClick: deleting image: filePathList: " + filePathList.toString());
                                    if(filePathList.contains(filepath)){
                                        if(OPUndoManager.getInstance().isUdoPicWithPathAvailable(getApplicationContext(),filepath)){
                                            OPUndoManager.getInstance().removeUndoPicForPath(getApplicationContext(), filepath);
            
                                            filePathList.remove(filepath);
                                            
                                            numPodLabel.setText(
                                                    OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("num_of_pod_label")
                                                    + " " + String.valueOf(filePathList.size()) + "/" + String.valueOf(maxAllowedPodNum));
            
                                            break;
                                        }
                                    } else {
                                        Toast.makeText(UpdatePodMilkrunActivity.this,
                                                OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_image_uploading"),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    
                                    return;
                                }
                                
                            }
                            
                            // Guards the index lookups below once the list has been emptied by an
                            // earlier removal.
                            if(filePathList.size() == 0){
                                // skip process
                                continue;
                            }
                            Log.d("UpdatePodMkActivity", "onClick: IKT-deleting image: filePathList size: " + filePathList.size());

                            if (filepath.equals(filePathList.get(i)))
                            {
                                // When some pictures lack ids, a listed undo picture is removed
                                // from the undo list and from filePathList. Either way the loop
                                // stops here and the view is removed afterwards.
                                if(filePathList.size() != fileIds.size()){
                                    if (filepath.equals(filePathList.get(i)))
                                    {
                                         if(OPUndoManager.getInstance().isUdoPicWithPathAvailable(
                                                 getApplicationContext(), filePathList.get(i))){
                                             Log.d("UpdatePodMkActivity", "onClick: deleting image:: filepath is in UNDO");
                                             
                                             OPUndoManager.getInstance().removeUndoPicForPath(
                                                     getApplicationContext(), filePathList.get(i));

                                             filePathList.remove(i);
                                             
                                             numPodLabel.setText(
                                                     OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("num_of_pod_label")
                                                     + " " + String.valueOf(filePathList.size()) + "/" + String.valueOf(maxAllowedPodNum));
                                         }
                                         
                                         break;
                                    } else {
                                        Toast.makeText(UpdatePodMilkrunActivity.this,
                                                OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_image_uploading"),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    
                                    return;
                                }
                                
                                // The sizes are equal at this point. A null id shows the
                                // still-uploading toast and stops the loop. An exception from the
                                // lookups shows the same toast and returns before the view is
                                // removed.
                                try
                                {
                                    if(fileIds.get(i) != null){
                                        // the image is uploaded completely
                                        filePathList.remove(i);
                                        
                                        numPodLabel.setText(
                                                OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("num_of_pod_label")
                                                + " " + String.valueOf(filePathList.size()) + "/" + String.valueOf(maxAllowedPodNum));
        
                                        if (isOnline)
                                        {
                                            deleteData(fileIds.get(i));
                                        }
                                        else
                                        {
                                            String strId = "";
        
                                            for (int shipmentIndex = 0; shipmentIndex < shipmentInfoMilkRun.getMilkRunShipmentList().size(); shipmentIndex++)
                                            {
                                                strId += "id=" + shipmentInfoMilkRun.getMilkRunShipmentList().get(shipmentIndex).getId();
        
                                                if (shipmentIndex != shipmentInfoMilkRun.getMilkRunShipmentList().size() - 1)
                                                {
                                                    strId += "&";
                                                }
                                            }
        
                                            OPDatabaseHandler.getInstance(getApplicationContext()).createMilkrunDeletePictureQueue(
                                                    strId, fileIds.get(i), orderStatus);
        
                                            Toast.makeText(
                                                    UpdatePodMilkrunActivity.this,
                                                    OPLanguageHandler.getInstance(getApplicationContext())
                                                            .getStringValue("toast_no_network_add_to_queue"),
                                                    Toast.LENGTH_LONG).show();
                                        }
        
                                        fileIds.remove(i);
                                    } else {
                                        // the image is not uploaded completely
                                        Log.d("UpdatePodMkActivity", "onClick: deleting image: fileIds @ " + i + " is null");

                                        Toast.makeText(UpdatePodMilkrunActivity.this,
                                                OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_image_uploading"),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    
                                    break;
                                }
                                catch (Exception e)
                                {
                                    // the image is not uploaded completely
                                    Log.d("UpdatePodMkActivity", "onClick: deleting image: exception");

                                    
                                    e.printStackTrace();
                                    Toast.makeText(UpdatePodMilkrunActivity.this,
                                            OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_image_uploading"),
                                            Toast.LENGTH_SHORT).show();
                                    
                                    return;
                                }
                            }
                        }
                    }
                }
                
                // Below the limit, the gallery and photo buttons are turned back on.
                if(filePathList.size() < maxAllowedPodNum){
                    choosePicBtn.setEnabled(true);
                    newPhotoBtn.setEnabled(true);
                }

                imageLayout.removeView(imgEntry);

                // A count matching the total, or a blank count, hides and clears the reason code.
                if (updateCountET.getText().toString().trim().equals(cartonCount.getText().toString().trim()))
                {
                    reasonCodeLayout.setVisibility(View.GONE);
                    reasonCode = "";
                }

                if ("".equals(updateCountET.getText().toString().trim()))
                {
                    reasonCodeLayout.setVisibility(View.GONE);
                    reasonCode = "";
                }

                // After removal, the buttons follow the same rules as when a picture is added.
                if ((filePathList.size() > 0) && !"".equals(updateCountET.getText().toString())
                        && (!"".equals(updateRecipientET.getText().toString())
                                || "ETD".equals(orderStatus) && isLdrOpt 
                                || !"".equals(updateRecipientET.getText().toString())
                                || "ETA".equals(orderStatus) && isRcvrOpt))
                {
                    if (!"".equals(updateRecipientET.getText().toString().trim()))
                    {
                        updateRecipientET.setBackgroundResource(R.drawable.edittext_round);
                    }

                    // update the update button to green if reason code is chosen
                    if (!updateCountET.getText().toString().equals(cartonCount.getText().toString()))
                    {
                        if(isQtyValidated) {
                            // reason code required for updating the qty
                            if ("".equals(reasonCode))
                            {
                                Toast.makeText(
                                        UpdatePodMilkrunActivity.this,
                                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue(
                                                "dialog_milkrun_shipment_wrong_qty"), Toast.LENGTH_SHORT).show();
                                updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                updateBtn.setEnabled(true);
    
                                undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                undeliverableBtn.setEnabled(true);
                            }
                            else
                            {
                                updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                updateBtn.setEnabled(true);
    
                                undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                                undeliverableBtn.setEnabled(true);
                            }
                        } else {
                            updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                            updateBtn.setEnabled(true);
    
                            undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                            undeliverableBtn.setEnabled(true);
                        }
                    }
                    else
                    {
                        updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                        updateBtn.setEnabled(true);

                        undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                        undeliverableBtn.setEnabled(true);
                    }
                }
                else
                {
                    // Whenever these conditions are unmet and pictures are required, isUploaded is
                    // cleared, so the update click asks for a picture again. This also happens
                    // when pictures remain but the count or name is missing.
                    if (isPictureRequested)
                    {
                        isUploaded = false;
                    }

                    // disable the update button if pod not provided
                    updateBtn.setBackgroundResource(R.drawable.ripple_effect_grey_button);
                    updateBtn.setEnabled(false);

                    undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                    undeliverableBtn.setEnabled(true);
                }
            }
        });

        imageLayout.addView(imgEntry);
    }

    /**
     * Asks the server to delete an uploaded file for the group. "202" confirms with a toast and
     * clears isUploaded when pictures are required, "403" opens the session-expired dialog, and
     * any announcement is shown first.
     */
    private void deleteData(String fileName) {
        MainTask task;
        task = new MainTask(this);
        task.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                Log.d("UpdatePodMkActivity", "IKT-result-delete-file" + result);
                progressBar.setVisibility(View.GONE);
                statusTV.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                try {
                    if (result != null) {
                        JSONObject json = new JSONObject(result);
                        String status = json.optString("status");
                        String message = json.optString("announcement");
                        if (message != null && !"".equals(message)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(UpdatePodMilkrunActivity.this);
                            builder.setMessage(message)
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogZ, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            dialog = builder.create();
                            dialog.show();
                        }
                        if ("202".equals(status)) {
                            Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("file_deleted_toast"), Toast.LENGTH_SHORT).show();
                            if (isPictureRequested) {
                                isUploaded = false;
                            }
                        } else if ("409".equals(status)) {
                        } else if ("403".equals(status)) {
                            Utils.showSessionExpiredDialog(UpdatePodMilkrunActivity.this);
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
        // MainTask receives the action name, the milk run and the fileId.
        task.execute("milkrun_delete_file", shipmentInfoMilkRun, fileName);
    }

    @Override
    public void onBackPressed() {
        proceedBackNavigation();
    }

    /**
     * With "fromList", or after an update, a reload is broadcast before closing. The tab is 1 for
     * ETA unless the first shipment's status id is 20 (then 2), 0 for any stage other than
     * DELIVERED, and for DELIVERED 2 when undeliverable shipments are absent or hidden, else 3.
     * Only the update path asks for a server refresh.
     */
    private void proceedBackNavigation() {
        if (getIntent().hasExtra("fromList")) {
            int tabToDisplay = 3;
            if ("ETA".equals(orderStatus)) {
                if (getMilkrunShipmentStatusId() != 20) {
                    tabToDisplay = 1;
                } else {
                    tabToDisplay = 2;
                }
            } else if ("ETD".equals(orderStatus) || !"DELIVERED".equals(orderStatus)) {
                tabToDisplay = 0;
            } else if (!OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext()) || !OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                tabToDisplay = 2;
            }
            sendReloadDataBroadcast(tabToDisplay, false, false);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            if (isShipmentUpdated) {
                int tabToDisplay = 3;
                if ("ETA".equals(orderStatus)) {
                    if (getMilkrunShipmentStatusId() != 20) {
                        tabToDisplay = 1;
                    } else {
                        tabToDisplay = 2;
                    }
                } else if ("ETD".equals(orderStatus) || !"DELIVERED".equals(orderStatus)) {
                    tabToDisplay = 0;
                } else if (!OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext()) || !OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                    tabToDisplay = 2;
                }
                sendReloadDataBroadcast(tabToDisplay, true, false);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
            else {
                if (OPSettingInfo.isCountryStored(getApplicationContext())) {
                    OPSettingInfo.getCountry(getApplicationContext());
                }

                // Untouched screens return to the slim milk run screen when opened from there,
                // simply close when opened from the milk run list, and otherwise start
                // ReviewPodMilkrunActivity with the same milk run.
                Intent intent = null;
                boolean isIntentSet = true;
                if (getIntent().hasExtra("fromSlim")) {
                    intent = new Intent(UpdatePodMilkrunActivity.this, UpdatePodSlimMilkrunActivity.class);
                    intent.putExtra("shipment_milk_run", shipmentInfoMilkRun);
                } else if (getIntent().hasExtra("fromMilkrun")) {
                    isIntentSet = false;
                }  else {
                    intent = new Intent(UpdatePodMilkrunActivity.this, ReviewPodMilkrunActivity.class);
                    intent.putExtra("shipment_milk_run", shipmentInfoMilkRun);
                }
                if(isIntentSet) {
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }
        }
    }

    /**
     * True when any selected shipment is in ETA and requires a receipt; the update click then
     * refuses to submit from this screen.
     */
    private boolean isPodTwoDotO() {
        boolean flag = false;

        for (ShipmentInfo shipment : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if (shipment.isReceiptReq() && shipment.getShipmentStatus().equals("ETA") && shipment.isSelected()) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * True when any shipment, selected or not, enables signatures; it is only consulted for ETA.
     */
    private boolean isSignatureEnabled() {
        boolean flag = false;

        for (ShipmentInfo shipment : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if (shipment.isSignatureEnabled()) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * Shared by the photo and document buttons. It refuses with a storage alert at 100 MB or less,
     * recomputes the count, name and button states, refuses at the picture limit, and then opens
     * the camera or handles the camera permission. cameraBtn is re-enabled on each refusal here.
     */
    private void onCameraButtonTapped(Button cameraBtn) {
        if (SystemUtils.getAvailableSpaceInMB() <= 100) {
            Utils.createStorageAlert(this);
            cameraBtn.setEnabled(true);
            return;
        }

        int newDeliveredUnitCount = Integer.parseInt((updateCountET.getText() != null) && !"".equals(updateCountET.getText().toString().trim()) ? updateCountET.getText().toString().trim() : "0");
        int expectedUnitCountToPickUp = Integer.parseInt((cartonCount.getText() != null) && !"".equals(cartonCount.getText().toString().trim()) ? cartonCount.getText().toString().trim() : "0");

        // Same count handling as the gallery button: for example, 40 against a total of 40 clears
        // the reason and rewrites the field.
        if (newDeliveredUnitCount == expectedUnitCountToPickUp) {
            reasonCodeLayout.setVisibility(View.GONE);
            reasonCode = "";
            updateCountET.setText(String.valueOf(newDeliveredUnitCount));
        } else if (isQtyValidated) {
            Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("dialog_milkrun_shipment_wrong_qty"), Toast.LENGTH_SHORT).show();
        }

        if (!"".equals(updateRecipientET.getText().toString().trim())) {
            updateRecipientET.setBackgroundResource(R.drawable.edittext_round);
        } else {
            updateRecipientET.setBackgroundResource(R.drawable.edittext_round_def);
        }

        if (!"".equals(updateCountET.getText().toString())) {
            Log.d("UpdatePodMkActivity", "onCameraButtonTapped: IKT-update count is good...");
        } else {
            reasonCodeLayout.setVisibility(View.GONE);
            reasonCode = "";
        }

        if (filePathList.size() > 0) {
            // The update button stays grey under validation when the count is blank, or when the
            // name is blank and not optional for the current stage. The undeliverable button is
            // enabled either way.
            if (("".equals(updateCountET.getText().toString()) || (("".equals(updateRecipientET.getText().toString()) && !(("ETD".equals(orderStatus) && isLdrOpt) || ("".equals(updateRecipientET.getText().toString()) && ("ETA".equals(orderStatus) && isRcvrOpt))))))) {
                if (isQtyValidated) {
                    updateBtn.setBackgroundResource(R.drawable.ripple_effect_grey_button);
                    updateBtn.setEnabled(false);
                } else {
                    updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                    updateBtn.setEnabled(true);
                }
                undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                undeliverableBtn.setEnabled(true);
            } else {
                if (!"".equals(updateRecipientET.getText().toString().trim())) {
                    updateRecipientET.setBackgroundResource(R.drawable.edittext_round);
                }

                if (!updateCountET.getText().toString().equals(cartonCount.getText().toString())) {
                    if (isQtyValidated) {
                        if ("".equals(reasonCode)) {
                            Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("dialog_milkrun_shipment_wrong_qty"), Toast.LENGTH_SHORT).show();
                            updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                            updateBtn.setEnabled(true);
                            undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                            undeliverableBtn.setEnabled(true);
                        } else {
                            updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                            updateBtn.setEnabled(true);
                            undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                            undeliverableBtn.setEnabled(true);
                        }
                    } else {
                        updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                        updateBtn.setEnabled(true);
                        undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                        undeliverableBtn.setEnabled(true);
                    }
                } else {
                    updateBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                    updateBtn.setEnabled(true);
                    undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
                    undeliverableBtn.setEnabled(true);
                }
            }
        } else {
            updateBtn.setBackgroundResource(R.drawable.ripple_effect_grey_button);
            updateBtn.setEnabled(false);
            undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
            undeliverableBtn.setEnabled(true);
        }

        // At the limit the camera is not opened. With permission granted it opens at once; when a
        // rationale is due only a toast appears; otherwise the permission is requested, and the
        // answer arrives in onRequestPermissionsResult.
        if (filePathList.size() == maxAllowedPodNum) {
            Toast.makeText(this, String.format( OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("max_picture_allowed_toast"), maxAllowedPodNum), Toast.LENGTH_SHORT).show();
            cameraBtn.setEnabled(true);
        } else {
            int cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
            Log.d("UpdatePodMkActivity", "IKT-cameraPermission: " + cameraPermission);
            if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                Log.d("UpdatePodMkActivity", "IKT-camera permission granted");
                openPhotoCamera();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                Log.d("UpdatePodMkActivity", "IKT-camera permission NOT granted");
                String message = OPLanguageHandler.getInstance(UpdatePodMilkrunActivity.this).getStringValue("camera_access_needed_toast");
                Log.d("UpdatePodMkActivity", "IKT-camera: " + message);
                Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(UpdatePodMilkrunActivity.this).getStringValue("camera_access_needed_toast"), Toast.LENGTH_SHORT).show();
                cameraBtn.setEnabled(true);
            } else {
                Log.d("UpdatePodMkActivity", "IKT-camera permission NOT granted - request permission");
                ActivityCompat.requestPermissions(UpdatePodMilkrunActivity.this, new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
            }
        }
    }

    /**
     * Routes a pickup or delivery. Online with a queue already pending for the group, it is queued
     * as well. Online otherwise, it becomes an undo entry when undo is enabled, or else is sent
     * now by loadData. Offline, it becomes an undo entry or is queued. Undo entries exist only for
     * ETD (pickup) and ETA (pod).
     */
    private void processUpdatePod() {
        String latitude;
        String longitude;

        if (mLocation != null) {
            latitude = String.valueOf(mLocation.getLatitude());
            longitude = String.valueOf(mLocation.getLongitude());
        } else {
            latitude = OPSettingInfo.getLatitude(getApplicationContext());
            longitude = OPSettingInfo.getLongitude(getApplicationContext());
        }

        if (isOnline) {
            if (OPQueueHandler.getInstance().isQueueAvailableForShipment(getApplicationContext(), getMilkrunShipmentIds())) {
                addUpdatePodToQueue(latitude, longitude);
            } else {
                if (OPSettingInfo.isUndoEnabled(getApplicationContext())) {
                    if (orderStatus.equals("ETD")) {
                        createUndoEvent("pickup");
                    } else if (orderStatus.equals("ETA")) {
                        createUndoEvent("pod");
                    }
                } else {
                    loadData(latitude, longitude);
                }
            }
        } else {
            if (OPSettingInfo.isUndoEnabled(getApplicationContext())) {
                if (orderStatus.equals("ETD")) {
                    createUndoEvent("pickup");
                } else if (orderStatus.equals("ETA")) {
                    createUndoEvent("pod");
                }
            } else {
                addUpdatePodToQueue(latitude, longitude);
            }
        }
    }

    public void showDialog() {
        DateTimePickerDialog dtDialog = new DateTimePickerDialog(this, System.currentTimeMillis());
        dtDialog.setOnDateTimeSetListener(
                new DateTimePickerDialog.OnDateTimeSetListener() {
                    public void OnDateTimeSet(AlertDialog dialog,
                                               long date) {
                    }
                });
        dtDialog.show();
    }

    //region-Utilities
    public static String getStringDate(Long milliSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(milliSeconds);
    }

    /**
     * Turns the id list kept for the event into ints; any other event name falls back to the
     * unloading ids. Every stored id must be a decimal string, or the parse throws.
     */
    private int[] getMilkrunListIdsForEvent(String event) {
        switch (event) {
            case "event_loading":
                int[] loadingIds = new int[loadingShipmentIds.size()];
                for (int i = 0; i < loadingShipmentIds.size(); i++) {
                    loadingIds[i] = Integer.parseInt(loadingShipmentIds.get(i));
                }
                return loadingIds;
            case "event_stop_loading":
                int[] stopLoadingIds = new int[stopLoadingShipmentIds.size()];
                for (int i = 0; i < stopLoadingShipmentIds.size(); i++) {
                    stopLoadingIds[i] = Integer.parseInt(stopLoadingShipmentIds.get(i));
                }
                return stopLoadingIds;
            case "event_finish_unloading":
                int[] finishUnloadingIds = new int[finishUnloadingShipmentIds.size()];
                for (int i = 0; i < finishUnloadingShipmentIds.size(); i++) {
                    finishUnloadingIds[i] = Integer.parseInt(finishUnloadingShipmentIds.get(i));
                }
                return finishUnloadingIds;
            default:
                int[] unloadingIds = new int[unLoadingShipmentIds.size()];
                for (int i = 0; i < unLoadingShipmentIds.size(); i++) {
                    unloadingIds[i] = Integer.parseInt(unLoadingShipmentIds.get(i));
                }
                return unloadingIds;
        }
    }

    //endregion

	/**
	 * To create milkrun load-unload event queue and update shipment status id
	 */
	private void createLoadUnloadingEventQueue(String eventKeyword, String note, String reasonCodeId) {
		// get current date time
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The queue time is in the device's default zone. Each case queues the event with its id
		// list, sets those shipments' stored status id (13 for loading, 14 for unloading, 22 for
		// stop loading, 24 for finish unloading) and mirrors it on the selected in-memory
		// shipments. Callers here pass the latitude and longitude as the last two arguments, which
		// are stored with the event.
		String date = df.format(new Date());
		switch (eventKeyword) {
			case "event_loading":

				int[] shipmentLoadIdArray = getMilkrunListIdsForEvent(eventKeyword);

				OPDatabaseHandler.getInstance(getApplicationContext()).createMilkrunLoadUnloadEventQueue("milkrun_event_loading",
						Arrays.toString(shipmentLoadIdArray), "", date, note, reasonCodeId);

				OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatusId(shipmentLoadIdArray,
						String.valueOf(13));

				Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network_add_to_queue"),
						Toast.LENGTH_LONG).show();
				// After loading, if a selected shipment still offers stop loading, the list is
				// reloaded on tab 0 and the screen closes. Otherwise the pickup form is revealed
				// in place, and isShipmentUpdated makes back navigation refresh.
				checkIsStopLoadingAvailable();
				if(isStopLoadAvailable){
					updateBtn.setVisibility(View.GONE);
					loadUnloadButton.setVisibility(View.VISIBLE);
					loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_stop_load_text"));
					loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
					loadUnloadButton.setEnabled(true);
					updateMilkrunShipmentStatusId(13);
					sendReloadDataBroadcast(0 , true,false);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

				}else {
					updateBtn.setVisibility(View.VISIBLE);
					updateAndUndeliverLayout.setVisibility(View.VISIBLE);
					undeliverableBtn.setVisibility(View.GONE);
					loadUnloadButton.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					actualCountValLayout.setVisibility(View.VISIBLE);
					loaderRecipientLayout.setVisibility(View.VISIBLE);
					uploadImageLayout.setVisibility(View.VISIBLE);
					isShipmentUpdated = true;
					updateMilkrunShipmentStatusId(13);
				}

				break;

			case "event_unloading":
				int[] shipmentDeliveredIdArray = getMilkrunListIdsForEvent(eventKeyword);

				OPDatabaseHandler.getInstance(getApplicationContext()).createMilkrunLoadUnloadEventQueue("milkrun_event_unloading",
						Arrays.toString(shipmentDeliveredIdArray), "", date, note, reasonCodeId);

				OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatusId(shipmentDeliveredIdArray,
						String.valueOf(14));

				Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network_add_to_queue"),
						Toast.LENGTH_LONG).show();
				// Unloading mirrors loading, with finish unloading as the follow-up step and tab
				// 1.
				checkIsFinishUnloadingAvailable();
				if(isFinishUnloadingAvailable){
					updateBtn.setVisibility(View.GONE);
					loadUnloadButton.setVisibility(View.VISIBLE);
					loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_finish_unloading_text"));

					loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
					loadUnloadButton.setEnabled(true);

					updateMilkrunShipmentStatusId(14);
					sendReloadDataBroadcast(1 , true,false);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

				}else {
					updateBtn.setVisibility(View.VISIBLE);
					updateAndUndeliverLayout.setVisibility(View.VISIBLE);
					undeliverableBtn.setVisibility(View.GONE);
					loadUnloadButton.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					actualCountValLayout.setVisibility(View.VISIBLE);
					loaderRecipientLayout.setVisibility(View.VISIBLE);
					uploadImageLayout.setVisibility(View.VISIBLE);
					isShipmentUpdated = true;
					updateMilkrunShipmentStatusId(14);

				}

				break;
			case "event_stop_loading":
				
				int[] shipmentStopLoadingIdArray = getMilkrunListIdsForEvent(eventKeyword);
				OPDatabaseHandler.getInstance(getApplicationContext()).createMilkrunLoadUnloadEventQueue("milkrun_event_stop_loading",
						Arrays.toString(shipmentStopLoadingIdArray), "", date, note, reasonCodeId);

				OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatusId(shipmentStopLoadingIdArray,
						String.valueOf(22));

				Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network_add_to_queue"),
						Toast.LENGTH_LONG).show();
				// Stop loading has no further step, so the form is revealed in place.
				updateBtn.setVisibility(View.VISIBLE);
				updateAndUndeliverLayout.setVisibility(View.VISIBLE);
				undeliverableBtn.setVisibility(View.GONE);
				loadUnloadButton.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
				actualCountValLayout.setVisibility(View.VISIBLE);
				loaderRecipientLayout.setVisibility(View.VISIBLE);
				uploadImageLayout.setVisibility(View.VISIBLE);
				isShipmentUpdated = true;
				updateMilkrunShipmentStatusId(22);
				
				break;
			case "event_finish_unloading":
				int[] shipmentFinishUnloadingIdArray = getMilkrunListIdsForEvent(eventKeyword);

				OPDatabaseHandler.getInstance(getApplicationContext()).createMilkrunLoadUnloadEventQueue("milkrun_event_finish_unloading",
						Arrays.toString(shipmentFinishUnloadingIdArray), "", date, note, reasonCodeId);

				OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatusId(shipmentFinishUnloadingIdArray,
						String.valueOf(24));

				Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network_add_to_queue"),
						Toast.LENGTH_LONG).show();
				// Finish unloading likewise reveals the delivery form in place.
				updateBtn.setVisibility(View.VISIBLE);
				updateAndUndeliverLayout.setVisibility(View.VISIBLE);
				undeliverableBtn.setVisibility(View.GONE);
				loadUnloadButton.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
				actualCountValLayout.setVisibility(View.VISIBLE);
				loaderRecipientLayout.setVisibility(View.VISIBLE);
				uploadImageLayout.setVisibility(View.VISIBLE);
				isShipmentUpdated = true;
				updateMilkrunShipmentStatusId(24);
				
				break;
		}

	}

    /**
     * Sends a load-type event now; while waiting, the button reads loading. A timeout, no reply or
     * an unparsable reply queues the event instead. "202" stores the new status id for every
     * shipment in the group and shows the next step or the form, "409" and "404" reload the list
     * and close, and "403" restores the inputs and the button label after the session-expired
     * dialog.
     */
    private void updateLoadingUnloadingEvent(final String event, final String latitude, final String longitude) {
        loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_loading"));
        MainTask mainTask = new MainTask(this);
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                Log.d("UpdatePodMkActivity", "IKT-result-loading-unloading-milkrun: " + result);
                if (result != null) {
                    if (result.equals("timeout")) {
                        createLoadUnloadingEventQueue(event, latitude, longitude);
                    } else {
                        try {
                            JSONObject obj = new JSONObject(result);

                            String status = obj.optString("status");
                            String announcement = obj.optString("announcement");
                            if (announcement != null && !"".equals(announcement)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(UpdatePodMilkrunActivity.this);
                                builder.setMessage(announcement);
                                builder.setCancelable(false);
                                builder.setPositiveButton(
                                        "OK",
                                        new DialogInterface.OnClickListener(){
                                            public void onClick(DialogInterface dialogInterface, int id) {
                                                UpdatePodMilkrunActivity.this.dialog.dismiss();
                                            }
                                        });
                                dialog = builder.create();
                                dialog.show();
                            }

                            if ("202".equals(status)) {
                                // Ids of all shipments, selected or not, for the local status
                                // update; the request itself only carried the ids kept for this
                                // event.
                                int[] shipmentArray = new int[shipmentInfoMilkRun.getMilkRunShipmentList().size()];
                                for (int i = 0; i < shipmentInfoMilkRun.getMilkRunShipmentList().size(); i++) {
                                    shipmentArray[i] = Integer.parseInt(shipmentInfoMilkRun.getMilkRunShipmentList().get(i).getId());
                                }
                                isShipmentUpdated = true;
                                updateBtn.setVisibility(View.VISIBLE);
                                loadUnloadButton.setVisibility(View.GONE);
                                layout2.setVisibility(View.VISIBLE);
                                actualCountValLayout.setVisibility(View.VISIBLE);
                                loaderRecipientLayout.setVisibility(View.VISIBLE);
                                uploadImageLayout.setVisibility(View.VISIBLE);
                                switch (event) {
                                    case "event_loading":
                                        Toast.makeText(UpdatePodMilkrunActivity.this,
                                                OPLanguageHandler
                                                        .getInstance(getApplicationContext())
                                                        .getStringValue("toast_loading_event_success"),
                                                Toast.LENGTH_SHORT).show();
                                        OPDatabaseHandler.getInstance(getApplicationContext())
                                                .updateMilkrunShipmentStatusId(shipmentArray, String.valueOf(13));
                                        // Loading may unlock stop loading on a selected shipment.
                                        // If it does, the list reloads on tab 0 and the screen
                                        // closes; otherwise the pickup form stays open here.
                                        checkIsStopLoadingAvailable();
                                        if (isStopLoadAvailable) {
                                            // Show stop load event button
                                            loadUnloadButton.setVisibility(View.VISIBLE);
                                            loadUnloadButton.setEnabled(true);
                                            loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
                                            updateBtn.setVisibility(View.GONE);
                                            loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext())
                                                    .getStringValue("button_stop_load_text"));
                                            updateMilkrunShipmentStatusId(13);
                                            sendReloadDataBroadcast(0, true, false);
                                            finish();
                                            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                        } else {
                                            updateBtn.setVisibility(View.VISIBLE);
                                            loadUnloadButton.setVisibility(View.GONE);
                                            updateMilkrunShipmentStatusId(13);
                                            updateAndUndeliverLayout.setVisibility(View.VISIBLE);
                                            undeliverableBtn.setVisibility(View.GONE);
                                        }
                                        break;
                                    case "event_unloading":
                                        Toast.makeText(UpdatePodMilkrunActivity.this,
                                                OPLanguageHandler
                                                        .getInstance(getApplicationContext())
                                                        .getStringValue("toast_unloading_event_success"),
                                                Toast.LENGTH_SHORT).show();
                                        OPDatabaseHandler.getInstance(getApplicationContext())
                                                .updateMilkrunShipmentStatusId(shipmentArray, String.valueOf(14));
                                        updateMilkrunShipmentStatusId(14);
                                        // Unloading may likewise unlock finish unloading, which
                                        // reloads on tab 1 and closes; otherwise the delivery form
                                        // stays open.
                                        checkIsFinishUnloadingAvailable();
                                        if (isFinishUnloadingAvailable) {
                                            // Show finish unload event button
                                            loadUnloadButton.setVisibility(View.VISIBLE);
                                            loadUnloadButton.setEnabled(true);
                                            loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
                                            updateBtn.setVisibility(View.GONE);
                                            loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext())
                                                    .getStringValue("button_finish_unloading_text"));

                                            sendReloadDataBroadcast(1, true, false);
                                            finish();
                                            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                        } else {
                                            updateAndUndeliverLayout.setVisibility(View.VISIBLE);
                                            undeliverableBtn.setVisibility(View.GONE);
                                            updateBtn.setVisibility(View.VISIBLE);
                                            loadUnloadButton.setVisibility(View.GONE);
                                        }

                                        break;
                                    case "event_stop_loading":
                                        Toast.makeText(UpdatePodMilkrunActivity.this,
                                                OPLanguageHandler
                                                        .getInstance(getApplicationContext())
                                                        .getStringValue("toast_stop_loading_event_success"),
                                                Toast.LENGTH_SHORT).show();
                                        OPDatabaseHandler.getInstance(getApplicationContext())
                                                .updateMilkrunShipmentStatusId(shipmentArray, String.valueOf(22));
                                        updateBtn.setVisibility(View.VISIBLE);
                                        updateAndUndeliverLayout.setVisibility(View.VISIBLE);
                                        undeliverableBtn.setVisibility(View.GONE);
                                        loadUnloadButton.setVisibility(View.GONE);
                                        updateMilkrunShipmentStatusId(22);
                                        break;
                                    case "event_finish_unloading":
                                        Toast.makeText(UpdatePodMilkrunActivity.this,
                                                OPLanguageHandler
                                                        .getInstance(getApplicationContext())
                                                        .getStringValue("toast_finish_unloading_event_success"),
                                                Toast.LENGTH_SHORT).show();
                                        OPDatabaseHandler.getInstance(getApplicationContext())
                                                .updateMilkrunShipmentStatusId(shipmentArray, String.valueOf(24));
                                        updateBtn.setVisibility(View.VISIBLE);
                                        updateAndUndeliverLayout.setVisibility(View.VISIBLE);
                                        undeliverableBtn.setVisibility(View.GONE);
                                        loadUnloadButton.setVisibility(View.GONE);
                                        updateMilkrunShipmentStatusId(24);
                                        break;
                                }
                            } else if ("409".equals(status)) {
                                Toast.makeText(UpdatePodMilkrunActivity.this,
                                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("statuschanged"),
                                        Toast.LENGTH_SHORT).show();
                                // Reload tab after a status conflict: 1 for ETA, 0 for ETD or any
                                // other unlisted stage, and for DELIVERED 3 when undeliverable
                                // shipments exist and are shown, else 2.
                                int reloadType;
                                if ("ETA".equals(orderStatus)) {
                                    reloadType = 1;
                                } else if ("ETD".equals(orderStatus)) {
                                    reloadType = 0;
                                } else if ("DELIVERED".equals(orderStatus)) {
                                    if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())
                                            && OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                                        reloadType = 3;
                                    } else {
                                        reloadType = 2;
                                    }
                                } else {
                                    reloadType = 0;
                                }
                                sendReloadDataBroadcast(reloadType, true, false);
                                finish();
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            } else if ("403".equals(status)) {
                                // Session expired: the inputs are unlocked, and the button label
                                // is put back to the event that was attempted, so the same action
                                // can be sent again.
                                updateBtn.setEnabled(true);
                                choosePicBtn.setEnabled(true);
                                newPhotoBtn.setEnabled(true);
                                updateCountET.setEnabled(true);
                                updateRecipientET.setEnabled(true);
                                reasonCodeLayout.setEnabled(true);
                                isUploading = false;
                                Utils.showSessionExpiredDialog(UpdatePodMilkrunActivity.this);

                                switch (event) {
                                    case "event_loading":
                                        loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext())
                                                .getStringValue("button_load_text"));
                                        updateAndUndeliverLayout.setVisibility(View.VISIBLE);
                                        undeliverableBtn.setVisibility(View.GONE);
                                        break;
                                    case "event_unloading":
                                        loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext())
                                                .getStringValue("button_unload_text"));
                                        updateAndUndeliverLayout.setVisibility(View.VISIBLE);
                                        undeliverableBtn.setVisibility(View.GONE);
                                        break;
                                    case "event_stop_loading":
                                        loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext())
                                                .getStringValue("button_stop_load_text"));
                                        updateAndUndeliverLayout.setVisibility(View.VISIBLE);
                                        undeliverableBtn.setVisibility(View.GONE);
                                        break;
                                    case "event_finish_unloading":
                                        loadUnloadButton.setText(OPLanguageHandler.getInstance(getApplicationContext())
                                                .getStringValue("button_finish_unloading_text"));
                                        updateAndUndeliverLayout.setVisibility(View.VISIBLE);
                                        undeliverableBtn.setVisibility(View.GONE);
                                        break;
                                }
                            } else if ("404".equals(status)) {
                                int reloadType;
                                if ("ETA".equals(orderStatus)) {
                                    reloadType = 1;
                                } else if ("ETD".equals(orderStatus)) {
                                    reloadType = 0;
                                } else if ("DELIVERED".equals(orderStatus)) {
                                    if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())
                                            && OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                                        reloadType = 3;
                                    } else {
                                        reloadType = 2;
                                    }
                                } else {
                                    reloadType = 0;
                                }
                                sendReloadDataBroadcast(reloadType, true, false);
                                Toast.makeText(UpdatePodMilkrunActivity.this,
                                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("statuschanged"),
                                        Toast.LENGTH_SHORT).show();
                                finish();
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            }
                        } catch (JSONException e) {
                            createLoadUnloadingEventQueue(event, latitude, longitude);
                            e.printStackTrace();
                        }
                    }
                } else {
                    createLoadUnloadingEventQueue(event, latitude, longitude);
                }

            }
        });

        // The id list sent depends on the event; for example, ["101", "102"] becomes the string
        // "[101, 102]". An unknown event sends the loading ids.
        String[] loadUnloadArr;
        switch (event) {
            case "event_loading":
                loadUnloadArr = new String[loadingShipmentIds.size()];
                loadingShipmentIds.toArray(loadUnloadArr);
                break;
            case "event_unloading":
                loadUnloadArr = new String[unLoadingShipmentIds.size()];
                unLoadingShipmentIds.toArray(loadUnloadArr);
                break;
            case "event_stop_loading":
                loadUnloadArr = new String[stopLoadingShipmentIds.size()];
                stopLoadingShipmentIds.toArray(loadUnloadArr);
                break;
            case "event_finish_unloading":
                loadUnloadArr = new String[finishUnloadingShipmentIds.size()];
                finishUnloadingShipmentIds.toArray(loadUnloadArr);
                break;
            default:
                loadUnloadArr = new String[loadingShipmentIds.size()];
                loadingShipmentIds.toArray(loadUnloadArr);
        }
        String shipmentIds = Arrays.toString(loadUnloadArr);
        Log.d("UpdatePodMkActivity", "IKT-group: " + shipmentIds);
        String eventId = "milkrun_event_loading";
        switch (event) {
            case "event_loading":
                eventId = "milkrun_event_loading";
                break;
            case "event_unloading":
                eventId = "milkrun_event_unloading";
                break;
            case "event_stop_loading":
                eventId = "milkrun_event_stop_loading";
                break;
            case "event_finish_unloading":
                eventId = "milkrun_event_finish_unloading";
                break;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date currentTime = new Date();
        // The request carries the event id, the bracketed id list, an empty field, the local time
        // and the coordinates.
        mainTask.execute(eventId, shipmentIds, "", sdf.format(currentTime), latitude, longitude);
    }

	/**
	 * Records an action for undo instead of sending it. It builds the request entity and a PUT to
	 * /delivery/shipments/multi, keeps a Gson round-trip copy of the milk run so the undo can
	 * rebuild the screen, and updates local status right away. Load-type events set status ids
	 * like the queue path does, while pickup and pod finish through handleBackOnUpdate.
	 */
	private void createUndoEvent(String message) {
		String posLat;
		String posLong;
		if (mLocation != null) {
			posLat = String.valueOf(mLocation.getLatitude());
			posLong = String.valueOf(mLocation.getLongitude());
		} else {
			posLat = OPSettingInfo.getLatitude(getApplicationContext());
			posLong = OPSettingInfo.getLongitude(getApplicationContext());
		}
		
		// All shipment ids as ints, selected or not, for the stored status id update.
		int[] milkRunShipmentId = new int[shipmentInfoMilkRun.getMilkRunShipmentList().size()];

		for (int i = 0; i < shipmentInfoMilkRun.getMilkRunShipmentList().size(); i++) {
			milkRunShipmentId[i] = Integer.parseInt(shipmentInfoMilkRun.getMilkRunShipmentList().get(i).getId());
		}

		// The form is revealed first; branches that open a follow-up step hide it again or close
		// the screen.
		isShipmentUpdated = true;
		updateBtn.setVisibility(View.VISIBLE);
		loadUnloadButton.setVisibility(View.GONE);
		layout2.setVisibility(View.VISIBLE);
		actualCountValLayout.setVisibility(View.VISIBLE);
		loaderRecipientLayout.setVisibility(View.VISIBLE);
		uploadImageLayout.setVisibility(View.VISIBLE);

		Gson gson = new Gson();

		if (message.equals("load")) {
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			// The 'Z' in this pattern is a literal and no zone is set on the formatter, so the
			// time fields are the device's local time. The first format gives the creation date
			// stored on the undo entry.
			SimpleDateFormat formatUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
			String loadDate = formatUtc.format(date);
			String loadEventDate = format.format(date);
			OPLoadUnloadMilkrunInfo info = new OPLoadUnloadMilkrunInfo(
					message, posLat, posLong, loadDate,
					getMilkrunShipmentIdGroup());
			String loadEntity = info.toJson();
			Log.d("UpdatePodMkActivity", "createUndoEvent: IKT-undo-entity: " + loadEntity);
			String loadUrl = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/multi";
			Log.d("UpdatePodMkActivity", "createUndoEvent: IKT-undo-url: " + loadUrl);

			OPUndoInfo undoInfo = new OPUndoInfo();
			undoInfo.setShipmentId(getMilkrunShipmentId());
			undoInfo.setEventType(message);
			undoInfo.setCreatedDate(loadEventDate);
			undoInfo.setUpdatedDate(loadEventDate);
			undoInfo.setStatus("new");
			undoInfo.setEntity(loadEntity);
			undoInfo.setUrl(loadUrl);
			undoInfo.setMethod("PUT");

			// Serialising and parsing again gives the undo entry its own copy, so later in-place
			// changes to shipmentInfoMilkRun do not reach the snapshot.
			ShipmentInfoMilkRun undoShipmentMk = gson.fromJson(gson.toJson(shipmentInfoMilkRun), ShipmentInfoMilkRun.class);
			undoInfo.setShipmentInfoMilkRun(undoShipmentMk);

			OPDatabaseHandler handler = OPDatabaseHandler.getInstance(getApplicationContext());
			handler.updateMilkrunShipmentStatusId(milkRunShipmentId, String.valueOf(13));

			checkIsStopLoadingAvailable();
			if (isStopLoadAvailable) {
				loadUnloadButton.setVisibility(View.VISIBLE);
				loadUnloadButton.setEnabled(true);
				loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
				updateBtn.setVisibility(View.GONE);
				OPLanguageHandler languageHandler = OPLanguageHandler.getInstance(getApplicationContext());
				String stopLoadStr = languageHandler.getStringValue("button_stop_load_text");
				loadUnloadButton.setText(stopLoadStr);
				
				updateMilkrunShipmentStatusId(13);
				// Screens that close at once create the undo without views. Otherwise the undo is
				// bound to this screen's undo bar, so the countdown shows here and can be tapped.
				OPUndoManager.getInstance().createUndo(getApplicationContext(), undoInfo);
				
				sendReloadDataBroadcast(0, true, false);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				updateBtn.setVisibility(View.VISIBLE);
				loadUnloadButton.setVisibility(View.GONE);
				updateMilkrunShipmentStatusId(13);
				updateAndUndeliverLayout.setVisibility(View.VISIBLE);
				undeliverableBtn.setVisibility(View.GONE);
				OPUndoManager.getInstance().createUndo(getApplicationContext(), undoInfo, undoProgressLabel, undoProgressBar, undoContainerView);
			}
		} else if (message.equals("stopload")) {
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			SimpleDateFormat formatUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
			String loadDate = formatUtc.format(date);
			String loadEventDate = format.format(date);
			OPLoadUnloadMilkrunInfo info = new OPLoadUnloadMilkrunInfo(
					message, posLat, posLong, loadDate,
					getMilkrunShipmentIdGroup());
			String stopLoadEntity = info.toJson();
			Log.d("UpdatePodMkActivity", "createUndoEvent: IKT-undo-entity: " + stopLoadEntity);
			String finishLoadUrl = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/multi";
			Log.d("UpdatePodMkActivity", "createUndoEvent: IKT-undo-url: " + finishLoadUrl);

			OPUndoInfo undoInfo = new OPUndoInfo();
			undoInfo.setShipmentId(getMilkrunShipmentId());
			undoInfo.setEventType(message);
			undoInfo.setCreatedDate(loadEventDate);
			undoInfo.setUpdatedDate(loadEventDate);
			undoInfo.setStatus("new");
			undoInfo.setEntity(stopLoadEntity);
			undoInfo.setUrl(finishLoadUrl);
			undoInfo.setMethod("PUT");

			ShipmentInfoMilkRun undoShipmentMkStopLoad = gson.fromJson(gson.toJson(shipmentInfoMilkRun), ShipmentInfoMilkRun.class);
			undoInfo.setShipmentInfoMilkRun(undoShipmentMkStopLoad);

			OPDatabaseHandler handler = OPDatabaseHandler.getInstance(getApplicationContext());
			handler.updateMilkrunShipmentStatusId(milkRunShipmentId, String.valueOf(22));

			updateBtn.setVisibility(View.VISIBLE);
			updateAndUndeliverLayout.setVisibility(View.VISIBLE);
			undeliverableBtn.setVisibility(View.GONE);
			loadUnloadButton.setVisibility(View.GONE);
			updateMilkrunShipmentStatusId(22);

			OPUndoManager.getInstance().createUndo(getApplicationContext(), undoInfo, undoProgressLabel, undoProgressBar, undoContainerView);
		} else if (message.equals("unload")) {
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			SimpleDateFormat formatUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
			String loadDate = formatUtc.format(date);
			String loadEventDate = format.format(date);
			OPLoadUnloadMilkrunInfo info = new OPLoadUnloadMilkrunInfo(
					message, posLat, posLong, loadDate,
					getMilkrunShipmentIdGroup());
			String unloadEntity = info.toJson();
			Log.d("UpdatePodMkActivity", "createUndoEvent: IKT-undo-entity: " + unloadEntity);
			String unloadUrl = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/multi";
			Log.d("UpdatePodMkActivity", "createUndoEvent: IKT-undo-url: " + unloadUrl);

			OPUndoInfo undoInfo = new OPUndoInfo();
			undoInfo.setShipmentId(getMilkrunShipmentId());
			undoInfo.setEventType(message);
			undoInfo.setCreatedDate(loadEventDate);
			undoInfo.setUpdatedDate(loadEventDate);
			undoInfo.setStatus("new");
			undoInfo.setEntity(unloadEntity);
			undoInfo.setUrl(unloadUrl);
			undoInfo.setMethod("PUT");

			ShipmentInfoMilkRun undoShipmentMkUnload = gson.fromJson(gson.toJson(shipmentInfoMilkRun), ShipmentInfoMilkRun.class);
			undoInfo.setShipmentInfoMilkRun(undoShipmentMkUnload);

			OPDatabaseHandler handler = OPDatabaseHandler.getInstance(getApplicationContext());
			handler.updateMilkrunShipmentStatusId(milkRunShipmentId, String.valueOf(14));

			updateMilkrunShipmentStatusId(14);
			checkIsFinishUnloadingAvailable();
			if (isFinishUnloadingAvailable) {
				loadUnloadButton.setVisibility(View.VISIBLE);
				loadUnloadButton.setEnabled(true);
				loadUnloadButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
				updateBtn.setVisibility(View.GONE);
				OPLanguageHandler languageHandler = OPLanguageHandler.getInstance(getApplicationContext());
				String finishLoadStr = languageHandler.getStringValue("button_finish_unloading_text");
				loadUnloadButton.setText(finishLoadStr);
				
				OPUndoManager.getInstance().createUndo(getApplicationContext(), undoInfo);
				
				sendReloadDataBroadcast(1, true, false);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				updateAndUndeliverLayout.setVisibility(View.VISIBLE);
				undeliverableBtn.setVisibility(View.GONE);
				updateBtn.setVisibility(View.VISIBLE);
				loadUnloadButton.setVisibility(View.GONE);
				OPUndoManager.getInstance().createUndo(getApplicationContext(), undoInfo, undoProgressLabel, undoProgressBar, undoContainerView);
			}
		} else if (message.equals("finishunload")) {
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			SimpleDateFormat formatUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
			String loadDate = formatUtc.format(date);
			String loadEventDate = format.format(date);
			OPLoadUnloadMilkrunInfo info = new OPLoadUnloadMilkrunInfo(
					message, posLat, posLong, loadDate,
					getMilkrunShipmentIdGroup());
			String finishUnloadEntity = info.toJson();
			Log.d("UpdatePodMkActivity", "createUndoEvent: IKT-undo-entity: " + finishUnloadEntity);
			String finishUnloadUrl = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/multi";
			Log.d("UpdatePodMkActivity", "createUndoEvent: IKT-undo-url: " + finishUnloadUrl);

			OPUndoInfo undoInfo = new OPUndoInfo();
			undoInfo.setShipmentId(getMilkrunShipmentId());
			undoInfo.setEventType(message);
			undoInfo.setCreatedDate(loadEventDate);
			undoInfo.setUpdatedDate(loadEventDate);
			undoInfo.setStatus("new");
			undoInfo.setEntity(finishUnloadEntity);
			undoInfo.setUrl(finishUnloadUrl);
			undoInfo.setMethod("PUT");

			ShipmentInfoMilkRun undoFinishUnloadShipment = gson.fromJson(gson.toJson(shipmentInfoMilkRun), ShipmentInfoMilkRun.class);
			undoInfo.setShipmentInfoMilkRun(undoFinishUnloadShipment);

			OPDatabaseHandler handler = OPDatabaseHandler.getInstance(getApplicationContext());
			handler.updateMilkrunShipmentStatusId(milkRunShipmentId, String.valueOf(24));

			updateBtn.setVisibility(View.VISIBLE);
			updateAndUndeliverLayout.setVisibility(View.VISIBLE);
			undeliverableBtn.setVisibility(View.GONE);
			loadUnloadButton.setVisibility(View.GONE);
			updateMilkrunShipmentStatusId(24);

			OPUndoManager.getInstance().createUndo(getApplicationContext(), undoInfo, undoProgressLabel, undoProgressBar, undoContainerView);
		} else if (message.equals("pickup")) {
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			SimpleDateFormat formatServerTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			// The pickup time is local time with the offset string from Utils appended, and the
			// same value becomes the shipments' pickup date.
			String pickupDate = formatServerTime.format(date) + Utils.getCurrentUtcOffsetString();
			String createdDate = format.format(date);
			
			// The count was validated by the update click, so it parses here.
			int pName = Integer.parseInt(updateCountET.getText().toString());
			OPPickupInfo info = new OPPickupInfo(OPUserInfo.getToken(getApplicationContext()), "pickup", String.valueOf(pName),
					pickupDate,
					posLat, posLong, recipientName, reasonCode,
					getMilkrunShipmentIdGroup());
			
			// the entity carries the user token, so it is not logged
			String jsonInStr = info.toJson();
			String url = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/multi";
			Log.d("UpdatePodMkActivity", "createUndoEvent: IKT-undo-url: " + url);
			
			OPUndoInfo undoInfo = new OPUndoInfo();
			undoInfo.setShipmentId(getMilkrunShipmentId());
			undoInfo.setEventType(message);
			undoInfo.setCreatedDate(createdDate);
			undoInfo.setUpdatedDate(createdDate);
			undoInfo.setStatus("new");
			undoInfo.setEntity(jsonInStr);
			undoInfo.setUrl(url);
			undoInfo.setMethod("PUT");
			
			ShipmentInfoMilkRun undoInfoMk = gson.fromJson(gson.toJson(shipmentInfoMilkRun), ShipmentInfoMilkRun.class);
			undoInfo.setShipmentInfoMilkRun(undoInfoMk);
			
			OPUndoManager.getInstance().createUndo(getApplicationContext(), undoInfo);
			
			// handleBackOnUpdate moves the selected shipments to the next status, stores them and
			// closes the screen.
			handleBackOnUpdate(pickupDate);
			
		} else if (message.equals("pod")) {
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			SimpleDateFormat formatServerTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			String deliveryDate = formatServerTime.format(date) + Utils.getCurrentUtcOffsetString();
			String createdDate = format.format(date);
			
			int pName = Integer.parseInt(updateCountET.getText().toString());
			OPDeliveryInfo info = new OPDeliveryInfo(OPUserInfo.getToken(getApplicationContext()), "pod", String.valueOf(pName),
					deliveryDate,
					posLat, posLong, recipientName, reasonCode,
					getMilkrunShipmentIdGroup());
			
			// the entity carries the user token, so it is not logged
			String jsonInStr = info.toJson();
			String url = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/multi";
			Log.d("UpdatePodMkActivity", "createUndoEvent: IKT-undo-url: " + url);
			
			OPUndoInfo undoInfo = new OPUndoInfo();
			undoInfo.setShipmentId(getMilkrunShipmentId());
			undoInfo.setEventType(message);
			undoInfo.setCreatedDate(createdDate);
			undoInfo.setUpdatedDate(createdDate);
			undoInfo.setStatus("new");
			undoInfo.setEntity(jsonInStr);
			undoInfo.setUrl(url);
			undoInfo.setMethod("PUT");
			
			ShipmentInfoMilkRun undoInfoMk = gson.fromJson(gson.toJson(shipmentInfoMilkRun), ShipmentInfoMilkRun.class);
			undoInfo.setShipmentInfoMilkRun(undoInfoMk);
			
			OPUndoManager.getInstance().createUndo(getApplicationContext(), undoInfo);
			
			handleBackOnUpdate(deliveryDate);
		}
			
	}

	/**
	 * Holds a compressed picture in the undo list instead of uploading it. The type is Signature
	 * for the final image; when the document camera was used it is Document in ETA and
	 * Pickup_Document otherwise; else it is the stage name. The method also marks isUploaded and
	 * records the time as the last POD upload.
	 */
	private void createUndoPodUpload(String filePath, boolean isSignature) {
		Log.d("UpdatePodMkActivity", "createUndoPodUpload: IKT-creating undo POD for file path: " + filePath);
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		SimpleDateFormat formatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
		String utcFormat = formatUTC.format(date);
		String createdDate = format.format(date);
		String milkrunIds = getMilkrunShipmentId();
		String uploadUrl = getUploadPodUrl();

		String docType = "MILKRUN";
		String modId = "";

		if (isSignature) {
			modId = "Signature";
		} else {
			if (cameraMode != null && cameraMode.equals("camera_mode_document")) {
				if (orderStatus.equals("ETA")) {
					modId = "Document";
				} else {
					modId = "Pickup_Document";
				}
			} else {
				modId = orderStatus;
			}
		}
		
		OPUndoPicInfo info = new OPUndoPicInfo(milkrunIds, uploadUrl, filePath, docType, modId, createdDate);
		OPUndoManager.getInstance().createPicUndo(getApplicationContext(), info);
		
		isUploaded = true;
		SimpleDateFormat lastPodUploadFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String lastPodUploaded = lastPodUploadFormat.format(new Date());
		OPSettingInfo.setLastePodUploadded(getApplicationContext(), lastPodUploaded);
		uploadImageProgressbar.setIndeterminate(false);
		uploadImageProgressbar.setVisibility(View.GONE);
	}

	/**
	 * Upload URL with one id parameter per selected shipment; for example, selected ids 101 and
	 * 102 give .../delivery/shipments/multi/upload?id=101&id=102.
	 */
	private String getUploadPodUrl() {
		StringBuilder milkrunIds = new StringBuilder();
		List<ShipmentInfo> currentLMilkRun = shipmentInfoMilkRun.getMilkRunShipmentList();
		for (int i = 0; i < currentLMilkRun.size(); i++) {
			ShipmentInfo currentShipment = currentLMilkRun.get(i);
			if (currentShipment.isSelected()) {
				milkrunIds.append("id=");
				milkrunIds.append(currentShipment.getId());
				
				if (i != currentLMilkRun.size() - 1) {
					milkrunIds.append("&");
				}
			}
		}

		String url = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/multi/upload?" + milkrunIds.toString();
		return url;
	}

	/**
	 * Restarts this screen with the given milk run in the intent, after writing it to the
	 * database; the new instance runs onCreate from scratch.
	 */
	private void reloadActivity(ShipmentInfoMilkRun shipment) {
		getIntent().putExtra("shipment_milk_run", shipment);
		OPDatabaseHandler.getInstance(getApplicationContext()).updateShipmentMilkrun(shipment);

		finish();
		startActivity(getIntent());
		
	}

	/**
	 * Applies an undo-held pickup or delivery locally. ETD shipments become ETA with a pickup
	 * date; anything else becomes DELIVERED with a delivery date and raises the delivered counter.
	 * A local reload is then broadcast and the screen closes.
	 */
	private void handleBackOnUpdate(String createDate) {
		if ("ETD".equals(orderStatus)) {
			updateMilkrunShipmentStatus("ETA");
			updateMilkrunShipmentPickupDate(createDate);
			OPDatabaseHandler.getInstance(getApplicationContext()).updateShipmentMilkrun(shipmentInfoMilkRun);
		} else {
			updateMilkrunShipmentStatus("DELIVERED");
			updateMilkrunShipmentDeliveryDate(createDate);
			OPDatabaseHandler.getInstance(getApplicationContext()).updateShipmentMilkrun(shipmentInfoMilkRun);
			
			int numDeliveredShipment = OPSettingInfo.getNumDeliveredShipment(getApplicationContext());
			OPSettingInfo.setNumDeliveredShipment(getApplicationContext(), numDeliveredShipment + 1);
		}
		
		// pick the tab to reload from the status the shipment had before this update
		int reloadDeliveryTab = 3;
		// For example, a delivery (ETA) reloads tab 3 when undeliverable shipments exist and are
		// shown, else tab 2, while a pickup (ETD) reloads tab 1.
		if ("ETA".equals(orderStatus)) {
			if (!OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())
					|| !OPSettingInfo.isShowUndelivered(getApplicationContext())) {
				reloadDeliveryTab = 2;
			}
		} else if ("ETD".equals(orderStatus)) {
			reloadDeliveryTab = 1;
		} else if (!"DELIVERED".equals(orderStatus)) {
			reloadDeliveryTab = 0;
		} else if (!OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())
				|| !OPSettingInfo.isShowUndelivered(getApplicationContext())) {
			reloadDeliveryTab = 2;
		}
		sendReloadDataBroadcastForUndo(reloadDeliveryTab);
		
		isShipmentUpdated = true;

		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		
	}

	/**
	 * These setters change only the selected shipments, in memory; callers store the milk run
	 * afterwards.
	 */
	private void updateMilkrunShipmentStatus(String shipmentStatus) {
		for (ShipmentInfo shipment : shipmentInfoMilkRun.getMilkRunShipmentList()) {
			if (shipment.isSelected()) {
				shipment.setShipmentStatus(shipmentStatus);
			}
		}
	}

	private void updateMilkrunShipmentPickupDate(String pickupDate) {
		for (ShipmentInfo shipment : shipmentInfoMilkRun.getMilkRunShipmentList()) {
			if (shipment.isSelected()) {
				shipment.setPickupDate(pickupDate);
			}
		}
	}

	private void updateMilkrunShipmentDeliveryDate(String deliveryDate) {
		for (ShipmentInfo shipment : shipmentInfoMilkRun.getMilkRunShipmentList()) {
			if (shipment.isSelected()) {
				shipment.setDeliveryDate(deliveryDate);
			}
		}
	}

	private void updateMilkrunShipmentStatusId(int statusId) {
		for (ShipmentInfo shipment : shipmentInfoMilkRun.getMilkRunShipmentList()) {
			if (shipment.isSelected()) {
				shipment.setStatusId(statusId);
			}
		}
	}

	/**
	 * Bracketed list of all shipment ids, for example "[101, 102]", used to ask OPQueueHandler
	 * whether the group already has queued work.
	 */
	private String getMilkrunShipmentIds() {
		int[] milkRunShipmentArr = new int[shipmentInfoMilkRun.getMilkRunShipmentList().size()];
		for (int i = 0; i < shipmentInfoMilkRun.getMilkRunShipmentList().size(); i++) {
			milkRunShipmentArr[i] = Integer.parseInt(shipmentInfoMilkRun.getMilkRunShipmentList().get(i).getId());
		}
		return Arrays.toString(milkRunShipmentArr);
	}

    /**
     * All shipment ids as ints, selected or not; each id must parse as an integer.
     */
    private int[] getMilkrunShipmentIdGroup() {
        int[] ints = new int[shipmentInfoMilkRun.getMilkRunShipmentList().size()];
        for (int i = 0; i < shipmentInfoMilkRun.getMilkRunShipmentList().size(); i++) {
            ints[i] = Integer.parseInt(shipmentInfoMilkRun.getMilkRunShipmentList().get(i).getId());
        }

        return ints;
    }

    /**
     * Queues a pickup or delivery for all shipments with the local time, count, reason, name and
     * coordinates, and stores the next status right away: ETA for a pickup, DELIVERED otherwise. A
     * delivery also raises the delivered counter. The screen then reloads the list and closes.
     */
    private void addUpdatePodToQueue(String geoLatitude, String geoLongitude) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dispatchDate = format.format(new Date());
        int[] shipmentIds = new int[shipmentInfoMilkRun.getMilkRunShipmentList().size()];

        for (int i = 0; i < shipmentInfoMilkRun.getMilkRunShipmentList().size(); i++) {
            shipmentIds[i] = Integer.parseInt(shipmentInfoMilkRun.getMilkRunShipmentList().get(i).getId());
        }
        int numPkg = Integer.parseInt(updateCountET.getText().toString());


        if ("ETD".equals(orderStatus)) {

            OPDatabaseHandler.getInstance(getApplicationContext()).createMilkrunPickupQueue(
                    Arrays.toString(shipmentIds),
                    shipNumber,
                    dispatchDate,
                    String.valueOf(numPkg),
                    reasonCode,
                    recipientName,
                    geoLatitude,
                    geoLongitude);


            OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatus(shipmentIds, "ETA");


        } else {

            OPDatabaseHandler.getInstance(getApplicationContext()).createMilkrunDeliveryQueue(
                    Arrays.toString(shipmentIds),
                    shipNumber,
                    dispatchDate,
                    String.valueOf(numPkg),
                    reasonCode,
                    recipientName,
                    geoLatitude,
                    geoLongitude);

            OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatus(shipmentIds, "DELIVERED");

            // The delivered counter in OPSettingInfo goes up by one per group, not per shipment.
            int numPkgTotal = OPSettingInfo.getNumDeliveredShipment(getApplicationContext());
            OPSettingInfo.setNumDeliveredShipment(getApplicationContext(),
                    numPkgTotal + 1);

        }

        isShipmentUpdated = true;
        boolean shouldAddShipment = false;
        int status = 0;

        Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network_add_to_queue"), Toast.LENGTH_LONG).show();

        // Tab for the reload: 1 after a pickup, and after a delivery 3 when undeliverable
        // shipments exist and are shown, else 2.
        if ("ETA".equals(orderStatus)) {

            shouldAddShipment = true;

            if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())) {
                if (OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                    status = 3;
                } else {
                    status = 2;
                }
            } else {
                status = 2;
            }

        } else if ("ETD".equals(orderStatus)) {

            status = 1;

        } else if ("DELIVERED".equals(orderStatus)) {

            if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())) {
                if (OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                    status = 3;
                } else {
                    status = 2;
                }
            } else {
                status = 2;
            }
        }

        // The third argument is true only for deliveries, which resets the reward animation flag
        // before the broadcast.
        sendReloadDataBroadcast(status, true, shouldAddShipment);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

    }

    /**
     * Sends the pickup or delivery now. The buttons and the reason row are locked and isUploading
     * is set while waiting. A timeout, no reply or an unparsable reply goes to addUpdatePodToQueue
     * instead.
     */
    private void loadData(final String geoLatitude, final String geoLongitude) {

        progressBar.setVisibility(View.VISIBLE);
        statusTV.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);

        updateBtn.setEnabled(false);
        undeliverableBtn.setEnabled(false);
        reasonCodeLayout.setEnabled(false);
        isUploading = true;

        MainTask mainTask = new MainTask(this);
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {

            @Override
            public void result(String result) {
                Log.d("UpdatePodMkActivity", "IKT-result-pod-submission: " + result);


                progressBar.setVisibility(View.GONE);
                statusTV.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                if (result != null) {

                    if (result.equals("timeout")) {

                        addUpdatePodToQueue(geoLatitude, geoLongitude);

                    } else {

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.optString("status");
                            String promt = jsonObject.optString("announcement");

                            int state = 0;

                            if (promt != null && !"".equals(promt)) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(UpdatePodMilkrunActivity.this);
                                builder.setMessage(promt);
                                builder.setCancelable(false);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        UpdatePodMilkrunActivity.this.dialog.dismiss();
                                    }
                                });

                                dialog = builder.create();
                                dialog.show();

                            }

                            // Success stores the next status for all shipments, raises the
                            // delivered counter for deliveries, and broadcasts the submitted
                            // pickup or delivery, then reloads the list and closes.
                            if ("202".equals(status)) {
                                if ("ETD".equals(orderStatus)) {

                                    OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatus(getMilkrunShipmentIdGroup(), "ETA");
                                    Utils.sendSubmitPickupMilkrunBroadcast(getApplicationContext(), Arrays.toString(getMilkrunShipmentIdGroup()), orderStatus);

                                } else {

                                    OPDatabaseHandler.getInstance(getApplicationContext()).updateMilkrunShipmentStatus(getMilkrunShipmentIdGroup(), "DELIVERED");
                                    int numPkg = OPSettingInfo.getNumDeliveredShipment(getApplicationContext());
                                    OPSettingInfo.setNumDeliveredShipment(getApplicationContext(), numPkg + 1);
                                    Utils.sendSubmitDeliveryMilkrunBroadcast(getApplicationContext(), Arrays.toString(getMilkrunShipmentIdGroup()), orderStatus);

                                }

                                boolean shouldAddShipment = false;


                                if ("ETA".equals(orderStatus)) {

                                    shouldAddShipment = true;

                                    if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())) {
                                        if (OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                                            state = 3;
                                        } else {
                                            state = 2;
                                        }
                                    } else {
                                        state = 2;
                                    }

                                } else if ("ETD".equals(orderStatus)) {

                                    state = 1;


                                } else if ("DELIVERED".equals(orderStatus)) {

                                    if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())) {
                                        if (OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                                            state = 3;
                                        } else {
                                            state = 2;
                                        }
                                    } else {
                                        state = 2;
                                    }
                                }

                                sendReloadDataBroadcast(state, true, shouldAddShipment);
                                isShipmentUpdated = true;
                                finish();
                                overridePendingTransition(R.anim.push_right_in,
                                        R.anim.push_right_out);

                            } else if ("409".equals(status)) {


                                Toast.makeText(UpdatePodMilkrunActivity.this,
                                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("statuschanged"),
                                        Toast.LENGTH_SHORT).show();

                                // Conflict and not-found replies reload tab 1 for ETA, tab 0 for
                                // ETD, and the undeliverable-dependent tab for DELIVERED, then
                                // close.
                                if ("ETA".equals(orderStatus)) {

                                    state = 1;

                                } else if ("ETD".equals(orderStatus)) {


                                } else if ("DELIVERED".equals(orderStatus)) {

                                    if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())) {
                                        if (OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                                            state = 3;
                                        } else {
                                            state = 2;
                                        }
                                    } else {
                                        state = 2;
                                    }

                                }

                                sendReloadDataBroadcast(state, true, false);
                                finish();
                                overridePendingTransition(R.anim.push_right_in,
                                        R.anim.push_right_out);

                            } else if ("403".equals(status)) {

                                // Session expired: everything is unlocked and isUploading is
                                // cleared, so the form can be submitted again.
                                updateBtn.setEnabled(true);
                                undeliverableBtn.setEnabled(true);
                                choosePicBtn.setEnabled(true);
                                newPhotoBtn.setEnabled(true);
                                updateCountET.setEnabled(true);
                                updateRecipientET.setEnabled(true);
                                reasonCodeLayout.setEnabled(true);
                                isUploading = false;
                                Utils.showSessionExpiredDialog(UpdatePodMilkrunActivity.this);


                            } else if ("404".equals(status)) {

                                if ("ETA".equals(orderStatus)) {

                                    state = 1;

                                } else if ("ETD".equals(orderStatus)) {

                                } else if ("DELIVERED".equals(orderStatus)) {

                                    if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())) {
                                        if (OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                                            state = 3;
                                        } else {
                                            state = 2;
                                        }
                                    } else {
                                        state = 2;
                                    }

                                }

                                sendReloadDataBroadcast(state, true, false);
                                Toast.makeText(UpdatePodMilkrunActivity.this,
                                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("statuschanged"),
                                        Toast.LENGTH_SHORT).show();
                                finish();
                                overridePendingTransition(R.anim.push_right_in,
                                        R.anim.push_right_out);
                            }


                        } catch (JSONException e) {

                            addUpdatePodToQueue(geoLatitude, geoLongitude);

                            e.printStackTrace();
                        }
                    }

                } else {

                    addUpdatePodToQueue(geoLatitude, geoLongitude);

                }

            }
        });

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dispatchDate = format.format(new Date());

        int numPkg = Integer.parseInt(updateCountET.getText().toString());

        // MainTask gets the action, the milk run, an empty field, the local time, the count, the
        // reason, the name and the coordinates.
        if ("ETD".equals(orderStatus)) {
            mainTask.execute("pickup_milkrun_shipment", shipmentInfoMilkRun, "", dispatchDate, String.valueOf(numPkg), reasonCode, recipientName, geoLatitude, geoLongitude);
        } else {
            mainTask.execute("deliver_milkrun_shipment", shipmentInfoMilkRun, "", dispatchDate, String.valueOf(numPkg), reasonCode, recipientName, geoLatitude, geoLongitude);
        }
    }

    /**
     * Sends the group as undeliverable with the given time and coordinates, locking the form while
     * waiting. Success, conflict and not-found reload tab 1 for ETA, tab 0 for ETD and other
     * stages, or the undeliverable-dependent tab for DELIVERED, then close. A timeout or no reply
     * queues a pickup or delivery through addUpdatePodToQueue.
     */
    private void submitUndeliverable(String dispatchDate, String geoLatitude, String geoLongitude) {


        progressBar.setVisibility(View.VISIBLE);
        statusTV.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);

        updateBtn.setEnabled(false);

        undeliverableBtn.setEnabled(false);
        reasonCodeLayout.setEnabled(false);
        isUploading = true;

        MainTask mainTask = new MainTask(this);
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                Log.d("UpdatePodMkActivity", "IKT-result-undeliverable" + result);

                progressBar.setVisibility(View.GONE);
                statusTV.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);


                if (result != null) {
                    if (result.equals("timeout")) {

                        addUpdatePodToQueue(geoLatitude, geoLongitude);

                    } else {

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.optString("status");
                            String promt = jsonObject.optString("announcement");

                            int state;

                            if (promt != null && !"".equals(promt)) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(UpdatePodMilkrunActivity.this);
                                builder.setMessage(promt);
                                builder.setCancelable(false);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        UpdatePodMilkrunActivity.this.dialog.dismiss();
                                    }
                                });

                                dialog = builder.create();
                                dialog.show();

                            }

                            if ("202".equals(status)) {

                                state = 3;

                                if ("ETA".equals(orderStatus)) {

                                    state = 1;

                                } else if ("ETD".equals(orderStatus) || !"DELIVERED".equals(orderStatus)) {

                                    state = 0;

                                } else {

                                    if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())) {
                                        if (OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                                            state = 3;
                                        } else {
                                            state = 2;
                                        }
                                    } else {
                                        state = 2;
                                    }

                                }
                                sendReloadDataBroadcast(state, true, false);
                                isShipmentUpdated = true;
                                finish();
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

                            } else if ("409".equals(status)) {

                                state = 3;

                                Toast.makeText(UpdatePodMilkrunActivity.this,
                                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("statuschanged"),
                                        Toast.LENGTH_SHORT).show();

                                if ("ETA".equals(orderStatus)) {

                                    state = 1;


                                } else if ("ETD".equals(orderStatus) || !"DELIVERED".equals(orderStatus)) {

                                    state = 0;

                                } else {

                                    if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())) {
                                        if (OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                                            state = 3;
                                        } else {
                                            state = 2;
                                        }
                                    } else {
                                        state = 2;
                                    }

                                }

                                sendReloadDataBroadcast(state, true, false);
                                finish();
                                overridePendingTransition(R.anim.push_right_in,
                                        R.anim.push_right_out);

                            } else if ("403".equals(status)) {

                                updateBtn.setEnabled(true);
                                undeliverableBtn.setEnabled(true);
                                choosePicBtn.setEnabled(true);
                                newPhotoBtn.setEnabled(true);
                                updateCountET.setEnabled(true);
                                updateRecipientET.setEnabled(true);
                                reasonCodeLayout.setEnabled(true);
                                isUploading = false;
                                Utils.showSessionExpiredDialog(UpdatePodMilkrunActivity.this);

                            } else if ("404".equals(status)) {

                                state = 3;

                                if ("ETA".equals(orderStatus)) {

                                    state = 1;

                                } else if ("ETD".equals(orderStatus) || !"DELIVERED".equals(orderStatus)) {

                                    state = 0;

                                } else {

                                    if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext())) {
                                        if (OPSettingInfo.isShowUndelivered(getApplicationContext())) {
                                            state = 3;
                                        } else {
                                            state = 2;
                                        }
                                    } else {
                                        state = 2;
                                    }

                                }

                                sendReloadDataBroadcast(state, true, false);
                                Toast.makeText(UpdatePodMilkrunActivity.this,
                                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("statuschanged"),
                                        Toast.LENGTH_SHORT).show();
                                finish();
                                overridePendingTransition(R.anim.push_right_in,
                                        R.anim.push_right_out);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    addUpdatePodToQueue(geoLatitude, geoLongitude);
                }
            }
        });
        mainTask.execute("submit_undeliverable_milkrun", shipmentInfoMilkRun, "", dispatchDate, geoLatitude, geoLongitude);
    }

    @Override
    public void onNewLocationUpdate(Location location) {
        // Keeps the latest fix for every later submission.
        mLocation = location;
        Log.d("UpdatePodMkActivity", "IKT-mlocation-lat: " + mLocation.getLatitude());
        Log.d("UpdatePodMkActivity", "IKT-mlocation-lon: " + mLocation.getLongitude());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a screen view named after the stage.
        switch (orderStatus) {
            case "ETD":
                Utils.recordScreenViewForFirebaseAnalytics(UpdatePodMilkrunActivity.this, "Pickup Submission Milkrun", this.getClass().getSimpleName());
                break;
            case "ETA":
                Utils.recordScreenViewForFirebaseAnalytics(UpdatePodMilkrunActivity.this, "Delivery Submission Milkrun", this.getClass().getSimpleName());
                break;
            default:
                Utils.recordScreenViewForFirebaseAnalytics(UpdatePodMilkrunActivity.this, "Delivered Submission Milkrun", this.getClass().getSimpleName());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result re-enables the reason row and the picture buttons first, because starting
        // the picker, the camera or the reason dialog disabled them.
        reasonCodeLayout.setEnabled(true);
        choosePicBtn.setEnabled(true);
        newPhotoBtn.setEnabled(true);
        takeDocPhotoButton.setEnabled(true);
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                // Multiple picks arrive as clip data and a single pick as data. Each image is
                // checked against the limit before compression, and the first one over the limit
                // ends the loop with a toast.
                if (data.getClipData() != null) {
                    int count = data.getClipData().getItemCount();
                    for (int i = 0; i < count; i++) {
                        Uri imageUri = data.getClipData().getItemAt(i).getUri();
                        if (filePathList.size() >= maxAllowedPodNum) {
                            Toast.makeText(this, String.format(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("max_picture_allowed_toast"), maxAllowedPodNum), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        processSelectedPhoto(imageUri);
                    }

                } else if (data.getData() != null) {
                    Uri imageUri = data.getData();
                    if (filePathList.size() >= maxAllowedPodNum) {
                        Toast.makeText(this, String.format(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("max_picture_allowed_toast"), maxAllowedPodNum), Toast.LENGTH_SHORT).show();
                    } else {
                        processSelectedPhoto(imageUri);
                    }
                }

            } else if (requestCode == TAKE_PHOTO) {
                // Document mode runs OCR first. A photo judged a document is compressed like any
                // photo, but in document mode. Otherwise a dialog shows the character count, and
                // its OK deletes the photo and reopens the camera.
                if (cameraMode != null && cameraMode.equals("camera_mode_document")) {
                    new OPDocumentRecognizer.Builder()
                            .withContext(this)
                            .setListener(new OPDocumentRecognizer.OPDocumentRecognizerListener() {
                                @Override
                                public void onStart() {
                                    Log.d("UpdatePodMkActivity", "onStart: IKT-start checking image for document");
                                    uploadImageProgressbar.setVisibility(View.VISIBLE);
                                    uploadImageProgressbar.setIndeterminate(true);
                                }

                                @Override
                                public void onFinish(boolean isDocument, int charNumber) {
                                    Log.d("UpdatePodMkActivity", "onFinish: IKT-finish checking image for document: " + isDocument);
                                    // Builds other than production show the detected character
                                    // count.
                                    if (!SystemUtils.isProd(getApplicationContext())) {
                                        Toast.makeText(UpdatePodMilkrunActivity.this, "Num detected chars: " + charNumber, Toast.LENGTH_LONG).show();
                                    }
                                    uploadImageProgressbar.setIndeterminate(false);
                                    uploadImageProgressbar.setVisibility(View.GONE);
                                    if (isDocument) {
                                        picturePath.add(picture);
                                        try {
                                            new OPImageCompressor.Builder()
                                                    .setContext(UpdatePodMilkrunActivity.this)
                                                    .setPath(picture.getAbsolutePath())
                                                    .setSignature(false)
                                                    .setOtp("")
                                                    .setCameraMode("camera_mode_document")
                                                    .setListener(imageCompressionListener)
                                                    .build()
                                                    .compress();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Log.d("UpdatePodMkActivity", "onActivityResult: IKT-photo is not a document");
                                        Utils.showDocumentValidationAlertDialog(UpdatePodMilkrunActivity.this, charNumber, new Utils.DocumentValidationAlertDialogListener() {
                                            @Override
                                            public void onOkButtonTapped() {
                                                if (picture != null) {
                                                    picture.delete();
                                                }
                                                openPhotoCamera();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onOcrNotOperational() {
                                    Log.d("UpdatePodMkActivity", "onOcrNotOperational: IKT-ORC dependency is not ready yet..");
                                    Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("ocr_not_ready"), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onLowStorage() {
                                    Log.d("UpdatePodMkActivity", "onLowStorage: IKT-IKT-storage is too low to download OCR dependency");
                                    Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("storage_full_for_ocr"), Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setImagePath(picture.getAbsolutePath())
                            .build()
                            .recognize();
                } else {
                    // A plain photo is compressed in photo mode and then stored by
                    // imageCompressionListener.
                    picturePath.add(picture);
                    try {
                        new OPImageCompressor.Builder()
                                .setContext(UpdatePodMilkrunActivity.this)
                                .setPath(picture.getAbsolutePath())
                                .setSignature(false)
                                .setOtp("")
                                .setCameraMode("camera_mode_photo")
                                .setListener(imageCompressionListener)
                                .build()
                                .compress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } else if (requestCode == 114) {
                Log.d("UpdatePodMkActivity", "IKT-undeliverableReasonCode: " + data.getStringExtra("undeliverableReasonCode"));
            } else if (requestCode == 117) {
                // The picker's reason text lands in reasonCodeTV, and its watcher copies it into
                // reasonCode and recomputes the buttons.
                reasonCodeTV.setText(data.getStringExtra("reasonCode"));
            } else if (requestCode == 34) {
                // Signature result: the file is compressed as a signature, and the compression
                // listener submits once it reports the final image.
                String filePath = data.getStringExtra("extra_signature_file_path");
                Log.d("UpdatePodMkActivity", "onActivityResult: IKT-signatureFilePath: " + filePath);
                if (filePath != null) {
                    new OPImageCompressor.Builder()
                            .setContext(UpdatePodMilkrunActivity.this)
                            .setPath(filePath)
                            .setSignature(true)
                            .setOtp("")
                            .setCameraMode("camera_mode_photo")
                            .setListener(imageCompressionListener)
                            .build()
                            .compress();
                }
            }
        } else if (requestCode == 114) {
            // A cancelled undeliverable screen unlocks its button and the inputs; a cancelled
            // signature pad unlocks the update button and the inputs.
            undeliverableBtn.setEnabled(true);
            undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_green_button);
            choosePicBtn.setEnabled(true);
            newPhotoBtn.setEnabled(true);
            updateCountET.setEnabled(true);
            updateRecipientET.setEnabled(true);
        } else if (requestCode == 34) {
            updateBtn.setEnabled(true);
            choosePicBtn.setEnabled(true);
            newPhotoBtn.setEnabled(true);
            updateCountET.setEnabled(true);
            updateRecipientET.setEnabled(true);
        }
    }

    /**
     * Asks for an authorised receiver's name before the signature pad. A blank or whitespace-only
     * name, or one containing blacklisted characters, shakes the field with a toast. A valid name
     * opens the signature pad with the entered count and closes the dialog.
     */
    private void createAutorizedReceiverNameDialog(){
        final EditText editText = new EditText(this);
        editText.setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("name_text"));
        editText.setTextColor(Color.DKGRAY);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        LinearLayout layout = new LinearLayout(getApplicationContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(editText);
        SweetAlertDialog customSweetAlertDialog =  new SweetAlertDialog(this,SweetAlertDialog.WARNING_TYPE)
                .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("authorised_receiver_name"))
                .setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("authorised_receiver_name_msg"))
                .setConfirmText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("continue_button"))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        if (TextUtils.isEmpty(editText.getText())) {
                            Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("authorised_receiver_name_msg"), Toast.LENGTH_SHORT).show();
                            Utils.goyangTextField(editText);
                        } else {
                            if(editText.getText().toString().trim().equals("")){
                                Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("authorised_receiver_name_msg"), Toast.LENGTH_SHORT).show();
                                Utils.goyangTextField(editText);
                            } else {
                                if(Utils.containsBlackListChar(editText.getText().toString())){
                                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_valid_name_toast"), Toast.LENGTH_SHORT).show();
                                    Utils.goyangTextField(editText);
                                } else {
                                    Utils.showSignaturePad(UpdatePodMilkrunActivity.this,editText.getText().toString().trim(),"",Integer.parseInt(updateCountET.getText().toString()),null,shipmentInfoMilkRun );
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            }
                        }
                    }
                });
        customSweetAlertDialog.setCustomView(layout);
        customSweetAlertDialog.show();
    }

    /**
     * Resolves a picked Uri to a file path, turns it into a working Uri through ImageOptionUtils,
     * and compresses that file in camera_mode_none. A Uri with no file path shows a toast.
     */
    private void processSelectedPhoto(Uri imageUri) {
        if (imageUri != null) {
            String path = ImageOptionUtils.getRealPathFromURI(imageUri, UpdatePodMilkrunActivity.this);
            if (path != null) {
                Uri newUri = ImageOptionUtils.upfilepath(path, UpdatePodMilkrunActivity.this, false);
                if (newUri != null) {
                    String newpath = newUri.getPath();
                    Log.d("UpdatePodMkActivity", "IKT-newpath: " + newpath);
                    new OPImageCompressor.Builder()
                            .setContext(UpdatePodMilkrunActivity.this)
                            .setPath(newpath)
                            .setSignature(false)
                            .setOtp("")
                            .setCameraMode("camera_mode_none")
                            .setListener(imageCompressionListener)
                            .build()
                            .compress();
                }

            } else {
                Toast.makeText(context, OPLanguageHandler.getInstance(context).getStringValue("upload_image_from_local_toast"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Ids of the selected shipments as strings, in list order; stored on POD queue entries.
     */
    private List<String> getMilkrunShipmentIdList(){
        List<String> milkrunIdList = new ArrayList<>();
        for(int i = 0;i < shipmentInfoMilkRun.getMilkRunShipmentList().size(); i++){
            ShipmentInfo shipmentInfo = shipmentInfoMilkRun.getMilkRunShipmentList().get(i);
            if(shipmentInfo.isSelected()){
                milkrunIdList.add(String.valueOf(shipmentInfo.getId()));
            }
        }
        return milkrunIdList;
    }

    /**
     * Shipment numbers of the selected shipments, in the same order as getMilkrunShipmentIdList.
     */
    private List<String> getMilkrunShipmentNumberList(){
        List<String> milkrunNumberList = new ArrayList<>();
        for(int i = 0;i < shipmentInfoMilkRun.getMilkRunShipmentList().size(); i++){
            ShipmentInfo shipmentInfo = shipmentInfoMilkRun.getMilkRunShipmentList().get(i);
            if(shipmentInfo.isSelected()){
                milkrunNumberList.add(shipmentInfo.getShipmentNumber());
            }
        }
        return milkrunNumberList;
    }

    /**
     * Queues a picture upload for the selected shipments with the stage and marks isUploaded. The
     * query string has the same id=...&id=... form as getUploadPodUrl.
     */
    private void addPictureToQueue(String filePath) {
        StringBuilder id = new StringBuilder();
        for(int i =0;i < shipmentInfoMilkRun.getMilkRunShipmentList().size();i++){
            ShipmentInfo shipment = shipmentInfoMilkRun.getMilkRunShipmentList().get(i);
            if(shipment.isSelected()){
                id.append("id=").append(shipment.getId());
                if(!(i == shipmentInfoMilkRun.getMilkRunShipmentList().size()-1)){
                    id.append("&");
                }
            }
        }

        OPDatabaseHandler.getInstance(getApplicationContext()).createMilkrunUploadPictureQueue(id.toString(),filePath,orderStatus);
        Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network_add_to_queue"), Toast.LENGTH_LONG).show();
        isUploaded = true;
        uploadImageProgressbar.setIndeterminate(false);
        uploadImageProgressbar.setVisibility(View.GONE);
    }

    /**
     * Stores a compressed picture as a POD queue entry. The entry holds the upload URL for the
     * selected shipments, the bracketed list of all ids that updatePodImageFromQueue searches by,
     * the type (Signature, Document, Pickup_Document or the stage), the local creation time, and
     * the selected ids and numbers. The method then marks isUploaded.
     */
    private void createPodQueue(String filePath, boolean isSignature) {

        StringBuilder id = new StringBuilder();
        for(int i =0;i < shipmentInfoMilkRun.getMilkRunShipmentList().size();i++){
            ShipmentInfo shipment = shipmentInfoMilkRun.getMilkRunShipmentList().get(i);
            if(shipment.isSelected()){
                id.append("id=").append(shipment.getId());
                if(!(i == shipmentInfoMilkRun.getMilkRunShipmentList().size()-1)){
                    id.append("&");
                }
            }
        }

        int[] idInt = new int[shipmentInfoMilkRun.getMilkRunShipmentList().size()];
        for(int i =0;i < shipmentInfoMilkRun.getMilkRunShipmentList().size();i++){
            ShipmentInfo shipment = shipmentInfoMilkRun.getMilkRunShipmentList().get(i);
            idInt[i] = Integer.parseInt(shipment.getId());
        }
        Date c = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        String formattedDate = df.format(c);

        String url = Api.getApiUrl(getApplicationContext()) + "/delivery/shipments/multi/upload?" + new String(id);
        OPePodQueueInfo queue = new OPePodQueueInfo();

        queue.setShipmentId(Arrays.toString(idInt));
        queue.setShipmentNumber("MILKRUN");
        String orderStatusVar;
        if (isSignature) {
            orderStatusVar = "Signature";
        } else if (cameraMode != null && cameraMode.equals("camera_mode_document")) {
            if (orderStatus.equals("ETA")) {
                orderStatusVar = "Document";
            } else {
                orderStatusVar = "Pickup_Document";
            }
        } else {
            orderStatusVar = orderStatus;
        }

        queue.setShipmentStatus(orderStatusVar);
        queue.setQueueStatus("unprocessed");
        queue.setPath(filePath);
        queue.setUrl(url);
        queue.setCreatedDate(formattedDate);
        queue.setUpdatedDate(formattedDate);
        queue.getMilkrunShipmentIdList().addAll(getMilkrunShipmentIdList());
        queue.getMilkrunShipmentNumberList().addAll(getMilkrunShipmentNumberList());
        queue.store(getApplicationContext());

        isUploaded = true;
        uploadImageProgressbar.setIndeterminate(false);
        uploadImageProgressbar.setVisibility(View.GONE);
    }

	/**
	 * Uploads one picture now. "202" records the returned fileId in fileIds and on the selected
	 * shipments' picture lists and marks isUploaded. "403" opens the session-expired dialog, any
	 * other status or an unparsable reply greys both buttons, and a timeout queues the picture
	 * instead. Progress arrives through the OPImageUploadListener callbacks.
	 */
	private void uploadFile(String filepath) {
		MainTask maintask = new MainTask(this);
		maintask.setMainTaskListener(new MainTask.MainTaskListener(){
			@Override
			public void result(String response) {
				Log.d("UpdatePodMkActivity", "IKT-result-upload-file: "+ response);				
				// The file name is the last path segment; for example, "/a/b/123.jpg" gives
				// "123.jpg".
				String[] ff = filepath.split(Pattern.quote("/"));
				String filename = "";
				if(ff.length > 0) {
					filename = ff[ff.length-1];
				}
				Log.d("UpdatePodMkActivity", "IKT-filename: "+ filename);
				
				if(response != null) {
					if(response.equals("timeout")){
						createPodQueue(filepath, false);						
					}else {
						try {
							JSONObject jsonStatus = new JSONObject(response);
							String annoucement  = jsonStatus.optString("announcement");
							
							if(annoucement != null  && !"".equals(annoucement)) 
							{
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UpdatePodMilkrunActivity.this);
                                alertDialogBuilder.setMessage(annoucement);
                                alertDialogBuilder.setCancelable(false);
                                alertDialogBuilder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int id) {
										UpdatePodMilkrunActivity.this.dialog.dismiss();										 
								 }});

                                 dialog = alertDialogBuilder.create();
                                 dialog.show();
							}

							if("202".equals(jsonStatus.optString("status"))) // success 
							{ 
								fileIds.add(jsonStatus.optString("fileId"));
								isUploaded = true;
								
								Toast.makeText(context,  OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_success"), Toast.LENGTH_SHORT).show();
										
								updateShipmentInfoPicture(jsonStatus.optString("fileId"), filename);
									
								//last pod uploadded
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
								Date currentTime = new Date();
								String last_pod_uploadded = sdf.format(currentTime);
								OPSettingInfo.setLastePodUploadded(getApplicationContext(),last_pod_uploadded); 
								
							} else if("403".equals(jsonStatus.optString("status")))
							{
								Utils.showSessionExpiredDialog(UpdatePodMilkrunActivity.this);
							} else {  
								Toast.makeText(context, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_fail"), Toast.LENGTH_SHORT).show();
								updateBtn.setBackgroundResource(R.drawable.ripple_effect_grey_button);
								updateBtn.setEnabled(false);
								
								undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_grey_button);
								undeliverableBtn.setEnabled(false);					
							}							

						} catch (JSONException e) {
							
							Toast.makeText(context, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_fail"), Toast.LENGTH_SHORT).show();
							updateBtn.setBackgroundResource(R.drawable.ripple_effect_grey_button);
							updateBtn.setEnabled(false);
							
							undeliverableBtn.setBackgroundResource(R.drawable.ripple_effect_grey_button);
							undeliverableBtn.setEnabled(false);
							
							e.printStackTrace();
						}
 
					}
				}					
			}			
		});
		
		maintask.setImageUploadListener(this);
		
		maintask.execute("picture_upload_milkrun_shipment", shipmentInfoMilkRun, filepath, orderStatus);

	}

	@Override
	public void onFinished(int status) {
		// Sets the reason label from the popup's choice. Values 1 to 6 map to the six problem
		// labels, and anything else leaves the label as it was; the label change then goes through
		// the reason watcher into reasonCode.
		if  (1 == status)  {
			reasonCodeTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_order_problem1"));  
		}else if  (2 == status)  {
			reasonCodeTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_order_problem2"));  
		}else if  (3 == status)  {
			reasonCodeTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_order_problem3"));  
		}else if  (4 == status)  {
			reasonCodeTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_order_problem4"));  
		}else if  (5 == status)  {
			reasonCodeTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_order_problem5"));  
		}else if  (6 == status)  {
			reasonCodeTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_order_problem6"));  
		}
	}	

    /**
     * Returns a new bitmap rotated by the given angle in degrees. A null source throws, which the
     * thumbnail builders catch as a general exception.
     */
    public static Bitmap rotaingImageView(int angle , Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
    }

    /**
     * Returns 90 for an image stored wider than tall, then lets the EXIF orientation override it
     * with 90, 180 or 270. For example, a 4000x3000 image with normal orientation gives 90, and
     * with a 180 tag gives 180. An unreadable file gives 0.
     */
    public static int readPictureDegree(String path){
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            String height = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            String width = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            if (height != null && !height.equals("") && width!= null && !width.equals("")){
            	if (Integer.parseInt(height) < Integer.parseInt(width)){
                degree = 90;
            	}
            }
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

	@Override
	protected void onDestroy() { 
		// Unregisters the phone-number receiver before the activity is torn down.
		if(receiverSwitchPhoneNum != null) {
			Log.d("UpdatePodMkActivity", "IKT-UpdatePodMilkrunActivity-Un-registering SwitchPhoneNumberReceiver");
			unregisterReceiver(receiverSwitchPhoneNum); 
		}
		
		super.onDestroy();
	}

	// When an image file is uploaded successfully, add its fileId and fileName to each selected shipment:
	// 				- if the shipment status is ETD, update the shipment's PickupPics. 
    //				- if the shipment status is ETA, update the shipment's DeliveryPics.
	private void updateShipmentInfoPicture(String fileId, String fileName) 
	{  
		// The new entry is built as JSON text from fileId and fileName, and a shipment with no
		// previous pictures gets a one-element array. Otherwise the entry is appended to the
		// parsed previous array, and a previous value that fails to parse leaves an empty string.
		String updatePics = null;
		for(ShipmentInfo shipmentInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
    		if (shipmentInfo.isSelected()) 
    		{ 
				String previousPics = null;
				String currentFilePicJson = null; // this is json string of current picture uploaded including fileId, fileName and picture_typ
				if(shipmentInfo.getShipmentStatus().equals("ETD")) {
					previousPics = shipmentInfo.getPickupPics();
					currentFilePicJson = "{\"fileId\":\"" + fileId + "\",\"fileName\":\"" + fileName + "\",\"picture_type\":\"pickup\"}";
				}else if(shipmentInfo.getShipmentStatus().equals("ETA")) {
					previousPics = shipmentInfo.getDeliveryPics();
					currentFilePicJson = "{\"fileId\":\"" + fileId + "\",\"fileName\":\"" + fileName + "\",\"picture_type\":\"delivery\"}";
				}
				
				// merge the previous and the current pictures into one array of json objects
				if(previousPics == null || previousPics.equals("") || previousPics.equalsIgnoreCase("null")) { // if previous pictures is empty. the new update pictures is the current uploaded picture
		 			updatePics = "[" + currentFilePicJson + "]";
				} else { // if previous pictures is not empty. add the current uploaded picture to the list
					try
					{
						JSONArray picArray = new JSONArray(previousPics);
						JSONObject currentUploadPic = new JSONObject(currentFilePicJson);
						picArray.put(currentUploadPic);
						updatePics = picArray.toString();
						Log.d("UpdatePodMkActivity", "IKT-new pics: " + updatePics);
					}catch (JSONException e) {
						updatePics = "";
						e.printStackTrace();
					}				
				}
				
		 		if(shipmentInfo.getShipmentStatus().equals("ETD")) {
		 			shipmentInfo.setPickupPics(updatePics);
		 		}else if(shipmentInfo.getShipmentStatus().equals("ETA")) {
		 			shipmentInfo.setDeliveryPics(updatePics);
		 		}	
	        } 
		}
		 
	}  

	@Override
	public void imageUploadDidStarted() {
		Log.d("UpdatePodMkActivity", "IKT-Upload Image started");
		// Upload progress is shown on a 0 to 100 scale, and imageUploadIsProgressing passes its
		// values straight through.
		uploadImageProgressbar.setVisibility(View.VISIBLE);
		uploadImageProgressbar.setIndeterminate(false);
		uploadImageProgressbar.setProgress(0);
		uploadImageProgressbar.setMax(100);
		
	}

	@Override
	public void imageUploadIsProgressing(int progress) {
		uploadImageProgressbar.setProgress(progress);
		
	}

	@Override
	public void imageUploadDiFinished() {
		Log.d("UpdatePodMkActivity", "IKT-Upload Image finished");
		uploadImageProgressbar.setVisibility(View.GONE);
		
	}

	/**
	 * Compresses a picture off the main thread. It scales the picture to fit within 1280x1024,
	 * rotates it by EXIF, and writes a JPEG at the chosen quality to the photo folder.
	 * onPostExecute then stores the result the same way imageCompressionListener does.
	 */
	class ImageCompressionAsyncTask extends AsyncTask<String, Void, String>
	{
		private Context context;
		private boolean isSignature;
		private OPImageUploadingUtils utils;
		
		public ImageCompressionAsyncTask(Context context) {
			this.context = context;
			utils = new OPImageUploadingUtils(this.context);
		}
		
		public void setSignature(boolean isSignature){
			this.isSignature = isSignature;
		}
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			Log.d("UpdatePodMkActivity", "IKT-Compressing image..");
			uploadImageProgressbar.setVisibility(View.VISIBLE);
			uploadImageProgressbar.setIndeterminate(true);
		}
		
		@Override
		protected String doInBackground(String... params) {
			String filepath = params[0];
			
			return compressImage(filepath);
		}
		
		public String compressImage(String imageUri) {

			String filePath = getRealPathFromURI(imageUri);
		
			// Quality 100 returns the original path, 0 means 75, and any other value is used as
			// the JPEG quality.
			int imageQuality = OPSettingInfo.getImageQuality(getApplicationContext());
			Log.d("UpdatePodMkActivity", "IKT-imageQuality: "+ imageQuality);
			
			//Quality 100 keeps the original image, just return.
			if(100 == imageQuality) { 
				return filePath;
			}
 
		    int quality = 75;  
		    
			if(imageQuality == 0) {
				quality = 75;
			} else {
				quality = imageQuality;
			}
			
		    Bitmap scaledBitmap = null;
		    
		    BitmapFactory.Options options = new BitmapFactory.Options();

		    // The first pass reads only the dimensions; a zero size means the file could not be
		    // decoded, so the original path is returned.
		    options.inJustDecodeBounds = true;
		    Bitmap bmp = BitmapFactory.decodeFile(filePath,options);

		    int actualHeight = options.outHeight;
		    int actualWidth = options.outWidth;
		    
		    if(actualHeight == 0 || actualWidth == 0) { //Check image valid or not
		    	return filePath;
		    }
		    
		    //width and height values are set maintaining the aspect ratio of the image

		    float imgRatio = (float) actualWidth / (float) actualHeight;

		    // Fits the size inside 1280x1024 while keeping the ratio. A 4000x3000 image (ratio
		    // 1.33, above 1.25) becomes 1280x960, a 3000x4000 image becomes 768x1024, and an exact
		    // 1.25 ratio becomes 1280x1024.
		    if (actualHeight > 1024 || actualWidth > 1280)
		    { 
		    	if(imgRatio < (1280f / 1024f)) {
		            actualWidth = (int)((float)actualWidth * (1024f/(float)actualHeight));
		            actualHeight = 1024;
		    	} else if(imgRatio > (1280f / 1024f)) {
		            actualHeight = (int)((float)actualHeight * (1280f/(float)actualWidth));
		            actualWidth = 1280;
		    	} else {
		    		actualHeight = 1024;
		            actualWidth = 1280;
		    	}
		    }

		    //setting inSampleSize value allows to load a scaled down version of the original image

		    options.inSampleSize = utils.calculateInSampleSize(options, actualWidth, actualHeight);

		    //inJustDecodeBounds set to false to load the actual bitmap

		    options.inJustDecodeBounds = false;

		    //this options allow android to claim the bitmap memory if it runs low on

		    //memory

		    options.inDither = false;
		    options.inPurgeable = true;
		    options.inInputShareable = true;
		    options.inTempStorage = new byte[16 * 1024];

		    try {

		    //load the bitmap from its path

		    bmp = BitmapFactory.decodeFile(filePath,options);

		    }

		    catch (OutOfMemoryError exception) {
		    exception.printStackTrace();
		    }
		    try {
		    // A blank target bitmap at the fitted size; the subsampled image is drawn onto it.
		    scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);

		    }catch(OutOfMemoryError exception) {
		    exception.printStackTrace();
		    }

		    // After the full decode, outWidth and outHeight describe the subsampled bitmap, so
		    // these ratios stretch it to exactly the fitted size around the centre.
		    float ratioX = (float)actualWidth / (float)options.outWidth;
		    float ratioY = (float)actualHeight / (float)options.outHeight;
		    float middleX = (float)actualWidth / 2;
		    float middleY = (float)actualHeight / 2;
		    
		    Matrix scaleMatrix = new Matrix();

		    scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
		    
		    Canvas canvas = new Canvas(scaledBitmap);

		    canvas.setMatrix(scaleMatrix);

		    canvas.drawBitmap(bmp, middleX - bmp.getWidth()/2, middleY - bmp.getHeight()/2, new Paint(Paint.FILTER_BITMAP_FLAG));


		    //check the rotation of the image and display it properly

		    ExifInterface exif;

		    try {

		    exif = new ExifInterface(filePath);

		    // EXIF values 6, 3 and 8 are the standard rotate-90, rotate-180 and rotate-270
		    // orientations; any other value leaves the matrix as the identity.
		    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
		    Log.d("EXIF", "Exif: " + orientation);

		    Matrix matrix = new Matrix();

		    if (orientation == 6) {
		     matrix.postRotate(90);
		     Log.d("EXIF", "Exif: " + orientation);
		    }
		    else if (orientation == 3) {
		     matrix.postRotate(180);
		     Log.d("EXIF", "Exif: " + orientation);
		    }
		    else if (orientation == 8) {
		     matrix.postRotate(270);
		     Log.d("EXIF", "Exif: " + orientation);
		    }

		    scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

		    } catch (IOException e) {

		    e.printStackTrace();

		    }

		    // The output goes to a new file named by the current time in milliseconds; a write
		    // failure returns the original path.
		    String compressedFilePath = getFilename();
		    try {
		     FileOutputStream out = new FileOutputStream(compressedFilePath);

		     //write the compressed bitmap at the destination specified by compressedFilePath.
		     scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		     out.close();
		     
		    } catch (IOException e) {
		     e.printStackTrace();
		     return filePath;
		    }  
		    
		    // The original is deleted unless the gallery button set camera_mode_none, so gallery
		    // files that were picked stay in place.
		    if(!cameraMode.equals("camera_mode_none")) {
			    // delete the original file
			    Log.d("UpdatePodMkActivity", "compressImage: IKT-Try to delete the original image: "+ filePath);
			    File fileToDelete = new File(filePath);
				boolean isDeleted = fileToDelete.delete();
				if(isDeleted) {
					Log.d("UpdatePodMkActivity", "compressImage: IKT-The original image is deleted!");
				} else {
					Log.d("UpdatePodMkActivity", "compressImage: IKT-Failed to delete the original image");
				}
		    }
		    
		    return compressedFilePath;
		}   
		 
		private String getRealPathFromURI(String contentUri) {
		    // Uses the MediaStore DATA column when the resolver returns a cursor, otherwise the
		    // Uri's path.
		    Uri contentUri1 = Uri.parse(contentUri);
		    Cursor cursor = UpdatePodMilkrunActivity.this.getContentResolver().query(contentUri1,  null, null, null, null);
		    if (cursor == null) {
		        return contentUri1.getPath();
		    } else { 
		        try {
		            cursor.moveToFirst(); 
		            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		            return cursor.getString(idx);
		        } finally {
		            cursor.close();
		        }
		    }
		}
		
		public String getFilename() { 
			// Creates the photo folder on first use.
			File file = new File(Environment.getExternalStorageDirectory().getPath(), "openport/photo");
			if (!file.exists()) {
				file.mkdirs();
	        }
		 
			String uriSting = (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg"); 
			return uriSting; 
		}

		@Override
		protected void onPostExecute(String result) {
			// Same storage rules as imageCompressionListener. Non-signature images beyond the
			// limit are dropped. Other images get a thumbnail unless they are signatures, and are
			// stored as undo uploads or queue entries. A signature then triggers processUpdatePod.
			super.onPostExecute(result);
			
			if(filePathList.size() >= maxAllowedPodNum && !isSignature) {
	        	String maxPicAllowedMsg = String.format(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("max_picture_allowed_toast"), maxAllowedPodNum);
	        	Toast.makeText(UpdatePodMilkrunActivity.this, maxPicAllowedMsg, Toast.LENGTH_SHORT).show();
	        } else {
				
				if(isOnline) {
					String severCodeForTimeout = SystemUtils.getNetworkClass(context);
					String networkTypeNo = SystemUtils.getNetworkType(getApplicationContext());
					
			 		//Show the network type on UAT builds
			 		if(SystemUtils.isUAT(getApplicationContext())) {
			 			Toast.makeText(UpdatePodMilkrunActivity.this, severCodeForTimeout+ ", Network Type: "+SystemUtils.getNetworkTypeName(getApplicationContext()), Toast.LENGTH_LONG).show();
			 		}
					
			 		/*
			 		 * Adding image taken in the imagelayout
			 		 */
			 		if(!isSignature) { 
						setItemImageLayout(imglayout, result, "");
			 		}
			 		
					if ( networkTypeNo.equals("2") ){
						//Check the undo option whether image goes to queue or undo list.
						if(OPSettingInfo.isUndoEnabled(getApplicationContext())) { 
							createUndoPodUpload(result, isSignature);
						} else {
							createPodQueue(result, isSignature);
						}
						  
					} else if ("2G".equals(severCodeForTimeout)) {
						//Check the undo option whether image goes to queue or undo list.
						if(OPSettingInfo.isUndoEnabled(getApplicationContext())) {
							createUndoPodUpload(result, isSignature);
						} else {
							createPodQueue(result, isSignature);
						}
 
					} else {//Other network type
						if(OPSettingInfo.isUndoEnabled(getApplicationContext())) {
							createUndoPodUpload(result, isSignature);
						} else {
							createPodQueue(result, isSignature);
						}
					} 
				} else {
		 			/*
			 		 * Adding image taken in the imagelayout
			 		 */
					if(!isSignature) {
						setItemImageLayout(imglayout, result, "");
					}
					/*
					 * Not online: the image goes to the undo list or the queue.
					 */
					if(OPSettingInfo.isUndoEnabled(getApplicationContext())) {
						createUndoPodUpload(result, isSignature);
					} else {
						createPodQueue(result, isSignature);
					}
				}
				
				if(isSignature) {
					processUpdatePod();
				}
				
	        }
			
		}
	}
}

package com.zalritra.delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.epod.ReasonCodeDialogActivity;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPQueueHandler;
import com.zalritra.undo.OPUndoManager;
import com.zalritra.undo.OPUndoTimer;
import java.util.ArrayList;
import java.util.List;

/**
 * this class is used to update milkrun pod details and used for milkrun shipments 
 *
 */
public class UpdatePodMilkrunActivity extends Activity implements ReasonCodePopupWindow.FinishListener, OPNetworkChangeReceiver.OPNetworkStateCallBack, OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface, MainTask.OPImageUploadListener, MyLocationManager.OPLocationUpdateListener
{
	
	private Button 						updateBtn;
	private Button 						undeliverableBtn;
	private Button						choosePicBtn;
	private Button						takeDocPhotoButton;
	private Button						loadUnloadButton;
	private Button						newPhotoBtn;
	private EditText					updateCountET;
	private EditText					updateRecipientET;
	private TextView					cartonCount;

	private String						orderStatus				= "";
	private String						cameraMode;

	private List<String>				filePathList 			= new ArrayList<String>();
	private LinearLayout 				reasonCodeLayout;
	private String						reasonCode 				= "";
	private String						recipientName 			= "";
	private int							maxAllowedPodNum;
	private boolean						isUploaded 				= false;
	private boolean						isOnline 				= true;
	private boolean						isQtyValidated 			= true;
	private Location 					mLocation;
	
	private boolean						isLdrOpt 				= false;
	private boolean						isRcvrOpt 				= false;
	private ShipmentInfoMilkRun			shipmentInfoMilkRun;
	
	// click listener
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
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

					proceedBackNavigation();
					break;

				case R.id.updatepod_setBtn:

					Intent setIntent = new Intent(UpdatePodMilkrunActivity.this, SettingActivity.class);
					startActivity(setIntent);
					overridePendingTransition(R.anim.bottomin, R.anim.normal);
					break;

				case R.id.btn_update:

					if ("DELIVERED".equals(orderStatus))
					{
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						return;
					}
					if (isPodTwoDotO())
					{
						Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("pod_2_0_milkrun_toast"), Toast.LENGTH_SHORT).show();
						return;
					}
					if (!isUploaded)
					{
						Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_image_uploading"), Toast.LENGTH_SHORT).show();
						return;
					}
					updateBtn.setEnabled(false);
					undeliverableBtn.setEnabled(false);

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
					choosePicBtn.setEnabled(false);
					newPhotoBtn.setEnabled(false);
					updateCountET.setEnabled(false);
					updateRecipientET.setEnabled(false);
					if(orderStatus.equals("ETA"))
					{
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
					
					if(!isUploaded)
					{
						Toast.makeText(UpdatePodMilkrunActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_image_uploading"), Toast.LENGTH_SHORT).show();
						return;
					}
					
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
					choosePicBtn.setEnabled(false);
					cameraMode = "camera_mode_none";
					int qty = Integer.parseInt(updateCountET.getText().toString().trim());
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
						startActivityForResult(intent, 11);
					}

					break;
					
				case R.id.updatepod_btn_newphoto:
					newPhotoBtn.setEnabled(false);
					cameraMode = "camera_mode_photo";
					onCameraButtonTapped(newPhotoBtn);
					break;
					
				case R.id.updatepod_btn_doc:
					takeDocPhotoButton.setEnabled(false);
					cameraMode = "camera_mode_document";
					onCameraButtonTapped(takeDocPhotoButton);
					break;
					
				case R.id.undo_container_layout:
					Log.d("UpdatePodMkActivity", "onClick: IKT-undo is clicked");
					OPUndoTimer undoTimer = OPUndoManager.getInstance().findUndoTimerForShipmentId(getMilkrunShipmentId());
					
					if (undoTimer != null)
					{
						undoTimer.stop();
						ShipmentInfoMilkRun shipmentInfoMilkRun = undoTimer.getUndoInfo().getShipmentInfoMilkRun();
						reloadActivity(shipmentInfoMilkRun);
					}
					break;
					
				case R.id.updatepod_edittext_updatetime:

					showDialog();
					break;
					
				case R.id.updatepod_reasoncode_layout:

					reasonCodeLayout.setEnabled(false);
					Intent reasoncodeIntent = new Intent(UpdatePodMilkrunActivity.this, ReasonCodeDialogActivity.class);
					reasoncodeIntent.putExtra("reason_code_dialog_type", "reason_code_dialog_type_shipment");
					startActivityForResult(reasoncodeIntent, 117);
					overridePendingTransition(R.anim.bottomin, R.anim.normal);
					break;
				
				// Load Unload buttons
				case R.id.btn_load_unload:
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
	
}

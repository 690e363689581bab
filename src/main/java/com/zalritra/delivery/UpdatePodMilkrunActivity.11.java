package com.zalritra.delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePodMilkrunActivity extends Activity implements
        ReasonCodePopupWindow.FinishListener,
        OPNetworkChangeReceiver.OPNetworkStateCallBack,
        OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface,
        MainTask.OPImageUploadListener, MyLocationManager.OPLocationUpdateListener {

    private EditText updateCountET;
    private EditText updateRecipientET;

    private Button newPhotoBtn;
    private Button choosePicBtn;
    private Button updateBtn;
    private Button undeliverableBtn;

    private String orderStatus = "";
    private String shipNumber;
    private String reasonCode = "";
    private String recipientName = "";

    private boolean isUploading = false;
    private boolean isShipmentUpdated = false;

    private ProgressBar progressBar;
    private TextView statusTV;
    private RelativeLayout progressLayout;

    private LinearLayout reasonCodeLayout;
    private ShipmentInfoMilkRun shipmentInfoMilkRun;

    private AlertDialog dialog;

    private int[] getMilkrunShipmentIdGroup() {
        int[] ints = new int[shipmentInfoMilkRun.getMilkRunShipmentList().size()];
        for (int i = 0; i < shipmentInfoMilkRun.getMilkRunShipmentList().size(); i++) {
            ints[i] = Integer.parseInt(((ShipmentInfo) shipmentInfoMilkRun.getMilkRunShipmentList().get(i)).getId());
        }

        return ints;
    }

    private void addUpdatePodToQueue(String geoLatitude, String geoLongitude) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dispatchDate = format.format(new Date());
        int[] shipmentIds = new int[shipmentInfoMilkRun.getMilkRunShipmentList().size()];

        for (int i = 0; i < shipmentInfoMilkRun.getMilkRunShipmentList().size(); i++) {
            shipmentIds[i] = Integer.parseInt(((ShipmentInfo) shipmentInfoMilkRun.getMilkRunShipmentList().get(i)).getId());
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

            int numPkgTotal = OPSettingInfo.getNumDeliveredShipment(getApplicationContext());
            OPSettingInfo.setNumDeliveredShipment(getApplicationContext(),
                    numPkgTotal + 1);

        }

        isShipmentUpdated = true;
        boolean shouldAddShipment = false;
        int status = 0;

        Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network_add_to_queue"), Toast.LENGTH_LONG).show();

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

        sendReloadDataBroadcast(status, true, shouldAddShipment);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

    }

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

        if ("ETD".equals(orderStatus)) {
            mainTask.execute("pickup_milkrun_shipment", shipmentInfoMilkRun, "", dispatchDate, String.valueOf(numPkg), reasonCode, recipientName, geoLatitude, geoLongitude);
        } else {
            mainTask.execute("deliver_milkrun_shipment", shipmentInfoMilkRun, "", dispatchDate, String.valueOf(numPkg), reasonCode, recipientName, geoLatitude, geoLongitude);
        }
    }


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

}

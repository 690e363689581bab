package com.zalritra.delivery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.bean.queue.OPePodQueueInfo;
import com.zalritra.bean.undo.OPUndoPicInfo;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.undo.OPUndoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdatePodMilkrunActivity extends Activity implements ReasonCodePopupWindow.FinishListener, OPNetworkChangeReceiver.OPNetworkStateCallBack , OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface, MainTask.OPImageUploadListener, MyLocationManager.OPLocationUpdateListener
{
    private String orderStatus = "";
    private Context context;
    private LinearLayout imglayout;
    private ShipmentInfoMilkRun shipmentInfoMilkRun;
    private TextView numPodLabel;
    private int maxAllowedPodNum;
    private List<String> filePathList = new ArrayList<String>();
    private File picture = null;
    private Button backBtn, setBtn, choosePicBtn, newPhotoBtn;
    private boolean isUploaded = false;
    private String PicDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/openport/photo/";
    private String token = "";
    private boolean isRefreshEnabled = false;
    private boolean isOnline = true;
    private int refreshSeconds;
    private boolean isStopLoadAvailable = false;
    private List<String> stopLoadingShipmentIds = new ArrayList<String>();
    private boolean isFinishUnloadingAvailable = false;
    private List<String> finishUnloadingShipmentIds = new ArrayList<String>();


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
        List<OPePodQueueInfo> queuePodInfos = OPDatabaseHandler.getInstance(getApplicationContext()).getPodQueueForShipmentId(Arrays.toString(getMilkrunShipmentIdGroup()), this.orderStatus);
        for (OPePodQueueInfo podInfo : queuePodInfos) {
            // Found POD.
            this.isUploaded = true;
            setItemImageLayout(imglayout, podInfo.getPath(), "");
        }
    }


    private String getMilkrunShipmentId() {
        StringBuilder id = new StringBuilder();
        for (ShipmentInfo shipment : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if (shipment.isSelected()) {
                id.append(shipment.getId());
            }
        }
        return id.toString();
    }

    private void checkIsFinishUnloadingAvailable() {
        // check if finish unloading is available.
        for (ShipmentInfo shipment : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if (shipment.isFinishUnloadingAvailable() && shipment.getStatusId() != 24 && shipment.isSelected()) {
                this.isFinishUnloadingAvailable = true;
                this.finishUnloadingShipmentIds.add(shipment.getId());
            }
        }
    }

    private int getMilkrunShipmentStatusId() {
        return shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getStatusId();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // success
                    Log.d("UpdatePodMkActivity", "IKT-access storage: granted by user");
                } else {
                    Log.d("UpdatePodMkActivity", "IKT-access storage: not granted by user");
                    Toast.makeText(this, OPLanguageHandler.getInstance(this).getStringValue("storage_access_not_granted_toast"), Toast.LENGTH_LONG).show();
                }
                break;
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // success
                    Log.d("UpdatePodMkActivity", "IKT-access camera: granted by user");
                    openPhotoCamera();
                } else {
                    // no access
                    Log.d("UpdatePodMkActivity", "IKT-access camera: not granted by user");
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
        startActivityForResult(openCameraIntent, 22);
    }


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


    private void sendReloadDataBroadcastForUndo(int selectedFragment) {
        Intent intent = new Intent("com.zalritra.delivery.RELOAD_DATA_INTENT_FILTER");
        intent.putExtra("selected_fragment", selectedFragment);
        intent.putExtra("is_rewarded", false);
        intent.putExtra("need_refresh", false);
        intent.putExtra("need_local_refresh", true);
        this.sendBroadcast(intent);
    }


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


}

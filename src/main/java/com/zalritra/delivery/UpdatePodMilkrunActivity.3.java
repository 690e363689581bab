package com.zalritra.delivery;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPImageCompressor;
import java.util.ArrayList;
import java.util.List;

public class UpdatePodMilkrunActivity extends Activity
        implements ReasonCodePopupWindow.FinishListener,
        OPNetworkChangeReceiver.OPNetworkStateCallBack,
        OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface,
        MainTask.OPImageUploadListener,
        MyLocationManager.OPLocationUpdateListener {

    // UI Variables
    private LinearLayout imglayout;
    private ProgressBar uploadImageProgressbar;

    // Misc variables
    private List<String> filePathList = new ArrayList<>();
    private int maxAllowedPodNum;
    private boolean isOnline = true;
    private Context context;


    private OPImageCompressor.OPImageCompressorListener imageCompressionListener
            = new OPImageCompressor.OPImageCompressorListener() {
        @Override
        public void onStart() {
            uploadImageProgressbar.setVisibility(View.VISIBLE);
            uploadImageProgressbar.setIndeterminate(true);
        }

        @Override
        public void onFinis(String filepath, boolean isFinalImage, String originalFilepath) {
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

                    if (!isFinalImage) {
                        setItemImageLayout(imglayout, filepath, "");
                    }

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
                    if (!isFinalImage) {
                        setItemImageLayout(imglayout, filepath, "");
                    }

                    if (OPSettingInfo.isUndoEnabled(getApplicationContext())) {
                        createUndoPodUpload(filepath, isFinalImage);
                    } else {
                        createPodQueue(filepath, isFinalImage);
                    }
                }

                if (isFinalImage) processUpdatePod();
            }
        }
    };
}

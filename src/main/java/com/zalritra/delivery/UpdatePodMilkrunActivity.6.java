package com.zalritra.delivery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.undo.OPUndoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdatePodMilkrunActivity extends Activity implements ReasonCodePopupWindow.FinishListener,
        OPNetworkChangeReceiver.OPNetworkStateCallBack, OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface,
        MainTask.OPImageUploadListener, MyLocationManager.OPLocationUpdateListener
{
    private TextView cartonCount;
    private TextView numPodLabel;
    private EditText updateCountET;
    private EditText updateRecipientET;
    private Button updateBtn;
    private Button undeliverableBtn;
    private Button newPhotoBtn;
    private Button choosePicBtn;
    private LinearLayout reasonCodeLayout;
    private ShipmentInfoMilkRun shipmentInfoMilkRun;
    private Context context;
    private boolean isPictureRequested;
    private String orderStatus = "";
    private List<String> filePathList = new ArrayList<String>();
    private String reasonCode = "";
    private boolean isUploaded = false;
    private boolean isUploading = false;
    private int maxAllowedPodNum;
    private String PicDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/openport/photo/";
    private String token = "";
    private List<String> fileIds = new ArrayList<String>();
    private boolean isOnline = true;

    private boolean isQtyValidated = true;

    private boolean isLdrOpt = false;
    private boolean isRcvrOpt = false;
    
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

        filePathList.add(filepath);

        numPodLabel.setText(
                OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("num_of_pod_label") 
                + " " + String.valueOf(filePathList.size()) + "/" + String.valueOf(maxAllowedPodNum));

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
                if (isUploading) return;
                
                if(removePodFromQueue(filepath)){
                    Log.d("UpdatePodMkActivity", "onClick: IKT-wohoo...POD queue removed...");
                } else {
                    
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
    
                    if (filePathList.size() != fileIds.size())
                    {
                        for (int i = 0; i < filePathList.size(); i++)
                        {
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
                                        if(OPUndoManager.getInstance().isUdoPicWithPathAvailable(getApplicationContext(),filePathList.get(i))){
                                            OPUndoManager.getInstance().removeUndoPicForPath(getApplicationContext(), filePathList.get(i));
            
                                            filePathList.remove(i);
                                            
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
                            
                            if(filePathList.size() == 0){
                                // skip process
                                continue;
                            }
                            Log.d("UpdatePodMkActivity", "onClick: IKT-deleting image: filePathList size: " + filePathList.size());

                            if (filepath.equals(filePathList.get(i)))
                            {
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
                
                if(filePathList.size() < maxAllowedPodNum){
                    choosePicBtn.setEnabled(true);
                    newPhotoBtn.setEnabled(true);
                }

                imageLayout.removeView(imgEntry);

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
}

package com.zalritra.delivery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPImageUploadingUtils;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePodSlimMilkrunActivity extends Activity implements ReasonCodePopupWindow.FinishListener,
    OPNetworkChangeReceiver.OPNetworkStateCallBack, OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface, MainTask.OPImageUploadListener, MyLocationManager.OPLocationUpdateListener {

    private Context context;

    private RelativeLayout editButton;
    private ImageView editIcon;
    private TextView editButtonLabel;

    private JSONArray pickupPics;
    private JSONArray deliveryPics;

    private RelativeLayout mapButton;
    private ImageView mapIcon;
    private TextView mapsButtonLabel;

    private ShipmentInfoMilkRun shipmentInfoMilkRun;

    private ProgressBar uploadImageProgressbar;

    private String orderStatus = "";

    private boolean isOnline = true;

    private String cameraMode = "camera_mode_photo";

    private void setEditAndMapsButtonEnabled(boolean isEnable){
        if (isEnable) {
            editIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_edit, R.color.colorPrimary));
            mapIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_maps, R.color.colorPrimary));
            editButtonLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            mapsButtonLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            editButton.setBackgroundResource(R.drawable.button_border_transparent_rounded);
            mapButton.setBackgroundResource(R.drawable.button_border_transparent_rounded);
            editButton.setEnabled(true);
            mapButton.setEnabled(true);
        }else{
            editIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_edit, R.color.disabledColor));
            mapIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_maps, R.color.disabledColor));
            editButtonLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.disabledColor));
            mapsButtonLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.disabledColor));
            editButton.setBackgroundResource(R.drawable.button_gray_border_rounded);
            mapButton.setBackgroundResource(R.drawable.button_gray_border_rounded);
            editButton.setEnabled(false);
            mapButton.setEnabled(false);
        }
    }

    private void  updateShipmentInfoPicture(String fileId, String fileName){
        for (ShipmentInfo shipmentInfo: shipmentInfoMilkRun.getMilkRunShipmentList()){
            if (shipmentInfo.isSelected()) {
                boolean isReadyToUpdate = false;
                String original = null;
                String newValue = null;
                if (shipmentInfo.getShipmentStatus().equals("ETD")){
                    isReadyToUpdate = true;
                    original = shipmentInfo.getPickupPics();
                    newValue = "{"
                        + "\"fileId\":"
                        + "\"" + fileId + "\"" + ","
                        + "\"fileName\":"
                        + "\"" + fileName + "\"" + ","
                        + "\"picture_type\":"
                        + "\"" + "pickup" + "\""
                        + "}";
                }
                else if(shipmentInfo.getShipmentStatus().equals("ETA")){
                    isReadyToUpdate = true;
                    original = shipmentInfo.getDeliveryPics();
                    newValue = "{"
                        + "\"fileId\":"
                        + "\"" + fileId + "\"" + ","
                        + "\"fileName\":"
                        + "\"" + fileName + "\"" + ","
                        + "\"picture_type\":"
                        + "\"" + "delivery" + "\""
                        + "}";
                }

                if (isReadyToUpdate) {
                    String picsToSave;
                    if (original != null && !original.equals("") && !original.equalsIgnoreCase("null")) {
                        try {
                            JSONArray currentArray = new JSONArray(original);
                            currentArray.put(new JSONObject(newValue));
                            picsToSave = currentArray.toString();
                            Log.d("UpdatePodSMActivity", "IKT-new pics: " + picsToSave);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            picsToSave = "";
                        }
                    } else {
                        picsToSave = "[" + newValue + "]";
                    }

                    if (shipmentInfo.getShipmentStatus().equals("ETD")) {
                        shipmentInfo.setPickupPics(picsToSave);
                    } else if (shipmentInfo.getShipmentStatus().equals("ETA")) {
                        shipmentInfo.setDeliveryPics(picsToSave);
                    }
                }
            }
        }

        if ("ETD".equals(orderStatus)){
            try {
                for (ShipmentInfo shipmentInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
                    if (shipmentInfo.isSelected()) {
                        pickupPics = new JSONArray(shipmentInfo.getPickupPics());
                        break;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if ("ETA".equals(orderStatus)){
            try {
                for (ShipmentInfo shipmentInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
                    if (shipmentInfo.isSelected()) {
                        deliveryPics = new JSONArray(shipmentInfo.getDeliveryPics());
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            try {
                for (ShipmentInfo shipmentInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
                    if (shipmentInfo.isSelected()) {
                        pickupPics = new JSONArray(shipmentInfo.getPickupPics());
                        deliveryPics = new JSONArray(shipmentInfo.getDeliveryPics());
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFinished(int reasonCode) {

    }


    private class SwitchPhoneNumberReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("UpdatePodSMActivity","IKT-UpdatePodSlimMilkrunActivity-Got switch phone number receiver..");
            finish();
        }
    }

    private class ImageCompressionAsyncTask extends AsyncTask<String, Void, String> {
        private boolean isSignature = false;
        private Context context;
        private OPImageUploadingUtils utils;

        ImageCompressionAsyncTask(Context context){
            this.context = context;
            this.utils = new OPImageUploadingUtils(this.context);
        }

        public void setSignature(boolean isSignature){
            this.isSignature = isSignature;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("UpdatePodSMActivity", "IKT-Compressing image..");
            uploadImageProgressbar.setVisibility(View.VISIBLE);
            uploadImageProgressbar.setIndeterminate(true);
        }

        @Override
        protected String doInBackground(String... params) {
            String filePath = compressImage(params[0]);
            return filePath;
        }

        String compressImage(String imageUri) {
            String filePath = getRealPathFromURI(imageUri);

            int imageQuality = OPSettingInfo.getImageQuality(getApplicationContext());
            Log.d("UpdatePodSMActivity", "IKT-imageQuality: " + imageQuality);
            if( imageQuality == 100 ){
                return filePath;
            }

            if( imageQuality == 0 ){
                imageQuality = 75;
            }

            Bitmap scaledBitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
            int actualHeight = options.outHeight;
            int actualWidth = options.outWidth;

            // Keep the original when its size could not be read
            if( actualHeight == 0 || actualWidth == 0 ){
                return filePath;
            }

            float imgRatio = (float) actualWidth / (float) actualHeight;
            float maxHeight = 1024.0f;
            float maxWidth = 1280.0f;

            if (actualHeight > maxHeight || actualWidth > maxWidth) {
                if (imgRatio < 1.25f) {
                    imgRatio = maxHeight / actualHeight;
                    actualWidth = (int) (imgRatio * actualWidth);
                    actualHeight = (int) maxHeight;
                } else if (imgRatio > 1.25f) {
                    imgRatio = maxWidth / actualWidth;
                    actualHeight = (int) (imgRatio * actualHeight);
                    actualWidth = (int) maxWidth;
                } else {
                    actualHeight = (int) maxHeight;
                    actualWidth = (int) maxWidth;

                }
            }

            options.inSampleSize = utils.calculateInSampleSize(options, actualWidth, actualHeight);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];

            try {
                bmp = BitmapFactory.decodeFile(filePath, options);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }
            try {
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

            // Rotate according to the EXIF orientation
            ExifInterface exif;
            try {
                exif = new ExifInterface(filePath);

                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == 6) {
                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == 3) {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == 8) {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            } catch (IOException e) {
                e.printStackTrace();
            }

            FileOutputStream out = null;
            String filename = getFilename();
            try {
                out = new FileOutputStream(filename);

                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, out);

                out.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if( ! cameraMode.equals("camera_mode_none") ){
                Log.d("UpdatePodSMActivity", "compressImage: IKT-Try to delete the original image: " + filePath);
                File imageFile = new File(filePath);
                if( imageFile.delete() ){
                    Log.d("UpdatePodSMActivity", "compressImage: IKT-The original image is deleted!");
                }else{
                    Log.d("UpdatePodSMActivity", "compressImage: IKT-Failed to delete the original image");
                }
            }

            return filename;
        }

        private String getRealPathFromURI(String contentURI) {
            Uri contentUri = Uri.parse(contentURI);
            Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
            if (cursor == null) {
                return contentUri.getPath();
            } else {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return cursor.getString(index);
            }
        }

        public String getFilename() {
            File file = new File(Environment.getExternalStorageDirectory().getPath(), "openport/photo");
            if (!file.exists()) {
                file.mkdirs();
            }
            String uriSting = (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
            return uriSting;

        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);

            if(isOnline) {
                String networkClass = SystemUtils.getNetworkClass(context);
                String networkType = SystemUtils.getNetworkType(getApplicationContext());

                if( SystemUtils.isUAT(getApplicationContext()) ) {
                    Toast.makeText( UpdatePodSlimMilkrunActivity.this, networkClass + ", Network Type: " + SystemUtils.getNetworkTypeName(getApplicationContext()), Toast.LENGTH_LONG).show();
                }

                if (networkType.equals("2")) {
                    if( OPSettingInfo.isUndoEnabled( getApplicationContext() ) ) {
                        createUndoPodUpload(filePath, isSignature);
                    }else{
                        createPodQueue(filePath, isSignature);
                    }
                } else {
                    if ("2G".equals(networkClass)) {
                        if( OPSettingInfo.isUndoEnabled( getApplicationContext() ) ) {
                            createUndoPodUpload(filePath, isSignature);
                        }else {
                            createPodQueue(filePath, isSignature);
                        }
                    } else {
                        if( OPSettingInfo.isUndoEnabled( getApplicationContext() ) ) {
                            createUndoPodUpload(filePath, isSignature);
                        }else {
                            createPodQueue(filePath, isSignature);
                        }
                    }
                }
            }else{
                if( OPSettingInfo.isUndoEnabled( getApplicationContext() ) ) {
                    createUndoPodUpload(filePath, isSignature);
                }else {
                    createPodQueue(filePath, isSignature);
                }
            }

            if( isSignature )
                processUpdatePod();
        }
    }
}

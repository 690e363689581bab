package com.zalritra.delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPImageUploadingUtils;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePodMilkrunActivity extends Activity 
implements ReasonCodePopupWindow.FinishListener, OPNetworkChangeReceiver.OPNetworkStateCallBack,
		OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface, MainTask.OPImageUploadListener,
		MyLocationManager.OPLocationUpdateListener
{
	private TextView							reasonCodeTV;
	private Button								undeliverableBtn;
	private Button								updateBtn;
	private ProgressBar 						uploadImageProgressbar;

	private String  orderStatus = "";	
	private LinearLayout 						imglayout;
	  
	 
	private String  								cameraMode;
	private ShipmentInfoMilkRun     				shipmentInfoMilkRun; 
	private Context									context;
	private AlertDialog dialog;
        
	//max No. of pictures allowed to be uploaded
	private int maxAllowedPodNum;
	private List<String> filePathList = new ArrayList<String>();
	//true once a picture has been uploaded successfully
	private boolean isUploaded = false;
	
	private String pickupPics = "";
	
	//when an image uploaded successfully,  the fileId return by API. the id is added to the list.
	private List<String> fileIds = new ArrayList<String>();
	
	private boolean isOnline = true;

	

	private void uploadFile(String filepath) {
		MainTask maintask = new MainTask(this);
		maintask.setMainTaskListener(new MainTask.MainTaskListener(){
			@Override
			public void result(String response) {
				Log.d("UpdatePodMkActivity", "IKT-result-upload-file: "+ response);				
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
	
    public static Bitmap rotaingImageView(int angle , Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
    }
	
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
     
    /**
     * Closes the activity when the phone number is switched.
     */
    private SwitchPhoneNumberReceiver receiverSwitchPhoneNum; 
    private class SwitchPhoneNumberReceiver extends BroadcastReceiver {		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("UpdatePodMkActivity", "IKT-UpdatePodMilkrunActivity-Got switch phone number receiver..");
			UpdatePodMilkrunActivity.this.finish();			
		} 
	}
	
	@Override
	protected void onDestroy() { 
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

		    options.inJustDecodeBounds = true;
		    Bitmap bmp = BitmapFactory.decodeFile(filePath,options);

		    int actualHeight = options.outHeight;
		    int actualWidth = options.outWidth;
		    
		    if(actualHeight == 0 || actualWidth == 0) { //Check image valid or not
		    	return filePath;
		    }
		    
		    //width and height values are set maintaining the aspect ratio of the image

		    float imgRatio = (float) actualWidth / (float) actualHeight;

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
		    scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);

		    }catch(OutOfMemoryError exception) {
		    exception.printStackTrace();
		    }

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

		    String compressedFilePath = getFilename();
		    try {
		     FileOutputStream out = new FileOutputStream(compressedFilePath);

		     //write the compressed bitmap at the destination specified by compressedFilePath.
		     scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		     out.close();
		     
		    } catch (IOException e) {
		     e.printStackTrace();
		    }  
		    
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
			File file = new File(Environment.getExternalStorageDirectory().getPath(), "openport/photo");
			if (!file.exists()) {
				file.mkdirs();
	        }
		 
			String uriSting = (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg"); 
			return uriSting; 
		}

		@Override
		protected void onPostExecute(String result) {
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

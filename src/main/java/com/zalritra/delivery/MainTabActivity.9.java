package com.zalritra.delivery;
import android.app.AlertDialog;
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
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.zalritra.bean.OPExpenseInfo;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.PickupPicInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.expense.ExpenseFinishDialogActivity;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPGpsProviderChangeReceiver;
import com.zalritra.helper.OPImageUploadingUtils;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.queue.OPPodQueueHandler;
import com.zalritra.tools.ButtonAwesome;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPQueueHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import org.json.JSONObject;

public class MainTabActivity extends AppCompatActivity implements
		MyLocationManager.OPLocationUpdateListener,
		MainTask.OPSyncRequestListener,
		OPGpsProviderChangeReceiver.OPGpsProviderChangeCallBack,
		OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface,
		OPNetworkChangeReceiver.OPNetworkStateCallBack,
		OPQueueHandler.OPQueueUpdateStatusListener,
		MainFragment.MainFragmentListener,
		MainFragment.MainFragmentReloadListener,
		NavigationView.OnNavigationItemSelectedListener
{

	private AlertDialog dialog;

	private ButtonAwesome queueButton;

	private RelativeLayout progressLayout;


	private FloatingActionButton expensesFab, profileFab,expenseFeedFab,chatFeedFab;

	private TextView sortLabel, currentSortLabel, titleLabel;

	private int minutes=0;
	private MainTask validateLocalShipmentTask = null;

	private MainTask syncMainTask=null;

	private Handler handler = new Handler();
	private Timer mTimer;

	// Runnable to sync shipments, or rebuild the tabs while offline
	private Runnable runnableSync = new Runnable() {
		public void run() {
			if (isOnline) {
				syncData(false, false);
			} else {
				if (!isDisplayingSearch) {
					setupViewPager(false);
				}
			}
		}
	};


	private class CashOutSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			getUserRewardSummary(false);
		}
	}

	private class LanguageChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("MainTabActivity",
					"LanguageChangeReceiver-onReceive: IKT-MainTabActivity-Got language change receiver..");
			sortLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sort_label"));
			expensesFab.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue(
					"log_expense_text"));
			profileFab.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("profile_text"));
			expenseFeedFab.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue(
					"expense_feed_text"));
			chatFeedFab.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue(
					"chat_title_label"));
			String sortBy = OPSettingInfo.getSortBy(getApplicationContext());

			if (sortBy != null && !sortBy.equals("")) {
				currentSortLabel.setText(Utils.getSortLabel(getApplicationContext(), sortBy));
			} else {
				currentSortLabel.setText(Utils.getSortLabel(getApplicationContext(), "ETA"));
			}

			setupViewPager(false);

			updateUiText();


		}
	}

	private class UpdateLanguageBackground extends AsyncTask<Object, Integer, String> {

		private JSONObject jsonObject;
		private boolean isUpdated = false;

		UpdateLanguageBackground(JSONObject jsonObject) {
			this.jsonObject = jsonObject;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Object... params) {

			if (jsonObject.has("updateLanguage")) {
				JSONObject jsonObjectLanguage = jsonObject.optJSONObject("updateLanguage");
				OPDatabaseHandler.getInstance(getApplicationContext()).updateLanguage(jsonObjectLanguage,
						MainTabActivity.this.getApplicationContext());
				isUpdated = true;
			} else {
				Log.d("MainTabActivity", "doInBackground: IKT-updateLanguage is empty, nothing to update..");
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			String message = jsonObject.optString("message");
			if (message != null && !"".equals(message)) {
				createCustomDialog(message);
			}

			if (isUpdated) {
				OPLanguageHandler.getInstance(getApplicationContext()).resetHandler();
			}

			checkPushyRegistration();

			OPSettingInfo.getLastVersion(getApplicationContext());
			String lastBuild = OPSettingInfo.getLastBuild(getApplicationContext());
			if (lastBuild != null && !lastBuild.equals("")) {
				SystemUtils.getVersion(MainTabActivity.this);
				String buildNumber = SystemUtils.getBuildNumber(MainTabActivity.this);
				if (lastBuild.equals(buildNumber)) {
					checkForXiaomiManufacturer();
				}
			}

			updateUiText();

		}

	}

	private class ForbiddenResponseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("MainTabActivity",
					"ForbiddenResponseReceiver-onReceive: IKT-MainTabActivity-Got forbidden response receiver..");
			if (isFinishing()) {
				return;
			}

			if (getApplicationContext() == null) {
				return;
			}

			if (validateLocalShipmentTask != null) {
				validateLocalShipmentTask.cancel(true);
			}

			if(syncMainTask!=null){
				syncMainTask.cancel(true);
			}

			handler.removeCallbacks(runnableSync);
			minutes = 0;

			if (mTimer != null) {
				mTimer.cancel();
			}

			Utils.showSessionExpiredDialog(MainTabActivity.this);

		}
	}

	private class BatteryStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			if (isFinishing()) {
				return;
			}

			int level = intent.getIntExtra("extra_battery_level", -1);
			new SweetAlertDialog(MainTabActivity.this, SweetAlertDialog.WARNING_TYPE)
					.setTitleText(OPLanguageHandler.getInstance(context).getStringValue("battery_low"))
					.setContentText(
							String.format(
									OPLanguageHandler.getInstance(context).getStringValue("current_bat_level"),
									level + ""))
					.setConfirmText(OPLanguageHandler.getInstance(context).getStringValue("ok_button"))
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismissWithAnimation();
						}
					}).show();
		}
	}

	private class PodUploadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("MainTabActivity", "onReceive: IKT-Got POD upload receiver...");
			if (intent != null) {
				Log.d("MainTabActivity", "onReceive: IKT-Getting shipmentInfo...");

				if (intent.getAction() != null
						&& intent.getAction().equals("com.zalritra.delivery.uat.QUEUE_PICKUP_PROC_INTENT_FILTER")) {
					ShipmentInfo shipmentInfo = intent.getParcelableExtra("shipment_info");
					if (shipmentInfo != null) {
						Log.d("MainTabActivity",
								"onReceive: IKT-Processing pickup POD for shipment ID: " + shipmentInfo.getId());
						if (OPSettingInfo.isAutomaticPodQueueProcessingEnabled(getApplicationContext())) {
							Log.d("MainTabActivity", "onReceive: IKT-POD pickup upload will be processed...");
							OPPodQueueHandler.getInstance().processQueueForShipment(getApplicationContext(),
									shipmentInfo);
						}
					}
				} else if (intent.getAction() != null
						&& intent.getAction().equals("com.zalritra.delivery.uat.QUEUE_DELIVER_PROC_INTENT_FILTER")) {
					ShipmentInfo shipmentInfo = intent.getParcelableExtra("shipment_info");
					if (shipmentInfo != null) {
						Log.d("MainTabActivity",
								"onReceive: IKT-Processing delivery POD for shipment ID: " + shipmentInfo.getId());
						if (OPSettingInfo.isAutomaticPodQueueProcessingEnabled(getApplicationContext())) {
							Log.d("MainTabActivity", "onReceive: IKT-POD delivery upload will be processed...");
							OPPodQueueHandler.getInstance().processQueueForShipment(getApplicationContext(),
									shipmentInfo);
						}
					}
				} else if (intent.getAction() != null
						&& intent.getAction().equals("com.zalritra.delivery.uat.QUEUE_MILKRUN_PICKUP_PROC_INTENT_FILTER")) {
					String shipmentIDs = intent.getStringExtra("shipment_milkrun_ids");
					String shipmentActions = intent.getStringExtra("shipment_milkrun_status");
					if (shipmentIDs != null && shipmentActions != null) {
						Log.d("MainTabActivity",
								"onReceive: IKT-Processing milkrun pickup POD for shipment ID: " + shipmentIDs);
						if (OPSettingInfo.isAutomaticPodQueueProcessingEnabled(getApplicationContext())) {
							Log.d("MainTabActivity", "onReceive: IKT-POD milkrun pickup upload will be processed...");
							OPPodQueueHandler.getInstance().processQueueForMilkrunShipment(getApplicationContext(),
									shipmentIDs, shipmentActions);
						}
					}
				} else if (intent.getAction() != null
						&& intent.getAction().equals("com.zalritra.delivery.uat.QUEUE_MILKRUN_DELIVER_PROC_INTENT_FILTER")) {
					String shipmentIDs = intent.getStringExtra("shipment_milkrun_ids");
					String shipmentActions = intent.getStringExtra("shipment_milkrun_status");
					if (shipmentIDs != null && shipmentActions != null) {
						Log.d("MainTabActivity",
								"onReceive: IKT-Processing milkrun delivery POD for shipment ID: " + shipmentIDs);
						if (OPSettingInfo.isAutomaticPodQueueProcessingEnabled(getApplicationContext())) {
							Log.d("MainTabActivity", "onReceive: IKT-POD milkrun delivery upload will be processed...");
							OPPodQueueHandler.getInstance().processQueueForMilkrunShipment(getApplicationContext(),
									shipmentIDs,
									shipmentActions);
						}
					}
				} else if (intent.getAction() != null
						&& intent.getAction().equals("com.zalritra.delivery.uat.POD_QUEUE_PROCESSED_INTENT_FILTER")) {
					if (OPQueueHandler.getInstance().isQueueAvailable(getApplicationContext()) || OPPodQueueHandler.getInstance().isPodQueueAvailable(getApplicationContext())) {
						Log.d("MainTabActivity", "PodUploadReceiver-onReceive: IKT-isQueueAvailable");
						queueButton.setVisibility(View.VISIBLE);
						titleLabel.setVisibility(View.GONE);
					} else {
						Log.d("MainTabActivity", "PodUploadReceiver-onReceive: IKT-isQueueAvailable NOT");
						queueButton.setVisibility(View.GONE);
						titleLabel.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	private class ImageCompressionAsyncTask extends AsyncTask<String, Void, String> {

		private Context context;
		private OPImageUploadingUtils utils;

		ImageCompressionAsyncTask(Context context) {
			this.context = context;
			utils = new OPImageUploadingUtils(this.context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("MainTabActivity", "ImageCompressionAsyncTask-onPreExecute: IKT-Compressing Expense image..");
			progressLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			return compressImage(params[0]);
		}

		String compressImage(String imageUri) {
			String filePath = getRealPathFromURI(imageUri);
			int imageQuality = OPSettingInfo.getImageQuality(getApplicationContext());
			Log.d("MainTabActivity", "compressImage: IKT-imageQuality: " + imageQuality);
			if (imageQuality == 100) {
				return filePath;
			}

			int actualHeight;
			int actualWidth;

			if (imageQuality == 0) {
				imageQuality = 75;
			}

			Bitmap scaledBitmap = null;

			BitmapFactory.Options options = new BitmapFactory.Options();

			// by setting this field as true, the actual bitmap pixels are not
			// loaded in the memory. Just the bounds are loaded. If
			// you try the use the bitmap here, you will get null.
			options.inJustDecodeBounds = true;
			Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

			actualHeight = options.outHeight;
			actualWidth = options.outWidth;

			if (actualHeight == 0 || actualWidth == 0) {
				return filePath;
			}

			// max Height and width values of the compressed image is taken as
			// 816x612

			float maxHeight = 816.0f;
			float maxWidth = 612.0f;
			float imgRatio = (float) actualWidth / actualHeight;
			float maxRatio = maxWidth / maxHeight;

			// width and height values are set maintaining the aspect ratio of
			// the image

			if (actualHeight > maxHeight || actualWidth > maxWidth) {
				if (imgRatio < maxRatio) {
					imgRatio = maxHeight / actualHeight;
					actualWidth = (int) (imgRatio * actualWidth);
					actualHeight = (int) maxHeight;
				} else if (imgRatio > maxRatio) {
					imgRatio = maxWidth / actualWidth;
					actualHeight = (int) (imgRatio * actualHeight);
					actualWidth = (int) maxWidth;
				} else {
					actualHeight = (int) maxHeight;
					actualWidth = (int) maxWidth;

				}
			}

			// setting inSampleSize value allows to load a scaled down version of
			// the original image

			options.inSampleSize = utils.calculateInSampleSize(options, actualWidth, actualHeight);

			// inJustDecodeBounds set to false to load the actual bitmap
			options.inJustDecodeBounds = false;

			// this options allow android to claim the bitmap memory if it runs
			// low on memory
			options.inDither = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inTempStorage = new byte[16 * 1024];

			try {
				// load the bitmap from its path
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
			canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(
					Paint.FILTER_BITMAP_FLAG));

			// check the rotation of the image and display it properly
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
				scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
						scaledBitmap.getHeight(), matrix, true);
			} catch (IOException e) {
				e.printStackTrace();
			}

			FileOutputStream out = null;
			String filename = getFilename();
			try {
				out = new FileOutputStream(filename);

				// write the compressed bitmap at the destination
				// specified by filename.
				scaledBitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, out);

				out.close();
			} catch (IOException e) {
				e.printStackTrace();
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
			return (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");

		}

		@Override
		protected void onPostExecute(String result) {

			String[] arr = result.split("/");

			PickupPicInfo photoInfo = new PickupPicInfo();
			Log.d("MainTabActivity", "ImageAsync-onPostExecute: IKT-onPostExe: " + arr[arr.length - 1]);
			photoInfo.setFileName(result);

			OPExpenseInfo expenseInfo = new OPExpenseInfo();
			expenseInfo.setId(-1);
			expenseInfo.getPhotos().add(photoInfo);

			Date date = new Date();
			String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
			String timeStamp = new SimpleDateFormat("HH:mm:ss.SSS").format(date);

			expenseInfo
					.setType(OPLanguageHandler.getInstance(MainTabActivity.this.getApplicationContext())
							.getStringValue("pending_expense_label"));
			expenseInfo.setDate(currentDate);
			expenseInfo.setTimestamp(currentDate + "T" + timeStamp);
			expenseInfo.setExpenseCurrency(Utils.getCurrency(MainTabActivity.this.getApplicationContext()));

			expenseInfo.storeSelf(MainTabActivity.this.getApplicationContext());

			progressLayout.setVisibility(View.GONE);

			Intent intent = new Intent(MainTabActivity.this, ExpenseFinishDialogActivity.class);
			intent.putExtra("expense_finish", "main");
			MainTabActivity.this.startActivityForResult(intent, 5);

			MainTabActivity.this.overridePendingTransition(R.anim.down_from_top_expense, R.anim.normal);
		}
	}

	private class ViewPagerAdapter extends FragmentPagerAdapter {

		private final List<Fragment> mFragmentList = new ArrayList<Fragment>();
		private final List<String> mFragmentTitleList = new ArrayList<String>();

		private long baseId = 0;

		ViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		@Override
		public long getItemId(int position) {
			// give an ID different from position when position has been
			// changed
			return baseId + position;
		}

		void addFrag(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}

		void notifyChangeInPosition(int n) {
			// shift the ID returned by getItemId outside the range of all
			// previous fragments
			baseId += getCount() + n;
		}

		void removeFragment(int position) {
			if (position > -1 && position < mFragmentList.size()) {
				mFragmentList.remove(position);
				mFragmentTitleList.remove(position);
			}
			notifyDataSetChanged();
		}

		void removeAllFragments() {
			mFragmentList.clear();
			mFragmentTitleList.clear();
			notifyDataSetChanged();
		}
	}

	private class DateComparator implements Comparator<Object> {

		@Override
		public int compare(Object lhs, Object rhs) {
			return ((String) lhs).compareTo(((String) rhs));
		}

	}

}

package com.zalritra.delivery;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.blue.OPSensorService;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPGpsProviderChangeReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPQueueHandler;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainTabActivity extends AppCompatActivity implements MyLocationManager.OPLocationUpdateListener,
		MainTask.OPSyncRequestListener, OPGpsProviderChangeReceiver.OPGpsProviderChangeCallBack, OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface,
		OPNetworkChangeReceiver.OPNetworkStateCallBack, OPQueueHandler.OPQueueUpdateStatusListener, MainFragment.MainFragmentListener, MainFragment.MainFragmentReloadListener,
		NavigationView.OnNavigationItemSelectedListener {
	private ViewPager mViewPager;
	private ImageView rewardStar;
	private Button  routeVisualizationButton = null;
	private boolean isRefreshEnabled = false, isTimeLabelAnimated = false;
	private int refreshSeconds, retryCount = 0, minutes = 0, selectedFragment = 0;
	private Timer mTimer;
	private List<HashMap<String, String>> toBeUpdatedShipmentId = new ArrayList<HashMap<String, String>>(), toBeInsertedShipmentId = new ArrayList<HashMap<String, String>>();
	private List<String> updateDates = new ArrayList<String>();
	private boolean connectionDialogShown = false, isDisplayingSearch = false;
	private MainTask validateLocalShipmentTask = null, syncMainTask = null;
	private boolean displayingExpiryDialog = false, isDisplayingSweetAlert = false;
	private TextView timeTV;
	private ProgressBar progressBar;
	private int totalSyncedShipments = 0, currentSyncedShipments = 0;
	private MenuItem searchItem;
	private AlertDialog dialog;
	private CoordinatorLayout mainContentLayout;
	private Handler handler = new Handler();

	// syncs when online, otherwise just reloads the tabs
	private Runnable runnableSync = new Runnable() {
		@Override
		public void run() {
			if (isOnline) {
				syncData(false, false);
			} else if (!isDisplayingSearch) {
				setupViewPager(false);
			}
		}
	};

	private class DateComparator implements Comparator {
		@Override
		public int compare(Object object1, Object object2) {
			String date1 = (String) object1;
			String date2 = (String) object2;
			return date1.compareTo(date2);
		}
	}

	private void syncData(final boolean showHidden, final boolean enableViewPager) {
		doPingServiceCheck();

		progressBar.setVisibility(View.VISIBLE);

		handler.removeCallbacks(runnableSync);
		minutes = 0;
		if (mTimer != null) {
			mTimer.cancel();
		}

		if ("0".equals(SystemUtils.getNetworkType(MainTabActivity.this))) {
			Toast.makeText(MainTabActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("offline_text"), Toast.LENGTH_SHORT).show();
		} else {
			timeTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("shipment_syncing_label"));
			Animation rightInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in);
			timeTV.startAnimation(rightInAnimation);
			isTimeLabelAnimated = false;

			syncMainTask = new MainTask(MainTabActivity.this);
			syncMainTask.setMainTaskListener(new MainTask.MainTaskListener() {
				@Override
				public void result(String result) {
					Log.d("MainTabActivity", "syncData-result: IKT-result-sync-req: " + result);

					if (result != null) {
						if (result.equals("timeout")) {
							if (retryCount < 5) {
								handler.postDelayed(runnableSync, 5000);
								retryCount++;
							} else {
								progressBar.setVisibility(View.GONE);
								handler.removeCallbacks(runnableSync);
								minutes = 0;
								if (mTimer != null) {
									mTimer.cancel();
								}
								isTimeLabelAnimated = false;
								minutes = 0;
								mTimer = new Timer();
								setSyncTimerTask();

								handler.postDelayed(runnableSync, (refreshSeconds * 1000));

								ViewPagerAdapter adapter = (ViewPagerAdapter) mViewPager.getAdapter();
								if (adapter != null) {
									for (int i=0; i<adapter.getCount(); i++) {
										MainFragment fragment = (MainFragment) adapter.getItem(i);
										fragment.setLoadingDone();
									}
								}

								if (!isFinishing() && !connectionDialogShown) {
									SweetAlertDialog dialog = new SweetAlertDialog(MainTabActivity.this, SweetAlertDialog.ERROR_TYPE);
									dialog.setTitleText(OPLanguageHandler.getInstance(MainTabActivity.this).getStringValue("dialog_connection_problem_title"));
									dialog.setContentText(OPLanguageHandler.getInstance(MainTabActivity.this).getStringValue("dialog_connection_problem_message"));
									dialog.setConfirmText(OPLanguageHandler.getInstance(MainTabActivity.this).getStringValue("ok_button"));
									dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sweetAlertDialog) {
											sweetAlertDialog.dismissWithAnimation();
											connectionDialogShown = false;
										}
									});
									dialog.show();
									connectionDialogShown = true;
								}
							}
						} else {
							processSyncResult(result, showHidden, enableViewPager);
						}
					} else {
						if (!isFinishing() && !connectionDialogShown) {
							SweetAlertDialog dialog = new SweetAlertDialog(MainTabActivity.this, SweetAlertDialog.ERROR_TYPE);
							dialog.setTitleText(OPLanguageHandler.getInstance(MainTabActivity.this).getStringValue("dialog_connection_problem_title"));
							dialog.setContentText(OPLanguageHandler.getInstance(MainTabActivity.this).getStringValue("dialog_connection_problem_message"));
							dialog.setConfirmText(OPLanguageHandler.getInstance(MainTabActivity.this).getStringValue("ok_button"));
							dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismissWithAnimation();
									handler.postDelayed(runnableSync, 5 * 60 * 1000);
									connectionDialogShown = false;
								}
							});
							dialog.show();
							connectionDialogShown = true;
						} else {
							handler.postDelayed(runnableSync, 5 * 60 * 1000);
						}

						// reset loading flags when shipments downloading fails (null result)
						ViewPagerAdapter adapter = (ViewPagerAdapter) mViewPager.getAdapter();
						if (adapter != null) {
							for (int i=0; i<adapter.getCount(); i++) {
								MainFragment fragment = (MainFragment) adapter.getItem(i);
								fragment.setLoadingDone();
							}
						}
					}
				}
			});

			if (OPDatabaseHandler.getInstance(getApplicationContext()).isLocalShipmentAvailable() && (OPSettingInfo.getXLatestDate(getApplicationContext()) != null && !OPSettingInfo.getXLatestDate(getApplicationContext()).equals(""))) {
				syncMainTask.execute("sync_request_delta");
			} else {
				syncMainTask.execute("sync_request");
			}
		}
	}

	private void processSyncResult(String result, boolean showHidden, final boolean updateViewPager) {
		toBeUpdatedShipmentId.clear();
		toBeInsertedShipmentId.clear();
		updateDates.clear();

		try {
			if (result.contains("status") && result.contains("Forbidden")) {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.optString("status");

				if ("403".equals(status)) {
					handler.removeCallbacks(runnableSync);
					minutes = 0;
					if (mTimer != null) {
						mTimer.cancel();
					}

					if (!isFinishing() && getApplicationContext() != null) {
						if (validateLocalShipmentTask != null) { validateLocalShipmentTask.cancel(true); }
						if (syncMainTask != null) {syncMainTask.cancel(true);}

						Utils.showSessionExpiredDialog(this);
					}
				}
			} else {
				JSONArray mainJSONArray = new JSONArray(result);
				JSONObject obj = null;
				String id = "", updateDate = "";
				HashMap<String, String> tmp = null;

				for (int i=0; i<mainJSONArray.length(); i++) {
					obj = mainJSONArray.optJSONObject(i);
					id = obj.optString("id");

					if (obj.has("dt")) {
						updateDate = obj.optString("dt");
						updateDates.add(updateDate);

						if (OPDatabaseHandler.getInstance(getApplicationContext()).isShipmentStored(id)) {
							if (OPDatabaseHandler.getInstance(getApplicationContext()).isShipmentOutdated(id, updateDate)) {
								tmp = new HashMap<>();
								tmp.put("id", id);
								tmp.put("updateDt", updateDate);
								toBeUpdatedShipmentId.add(tmp);
							}
						} else {
							tmp = new HashMap<>();
							tmp.put("id", id);
							tmp.put("updateDt", updateDate);
							toBeInsertedShipmentId.add(tmp);
						}
					} else if (obj.has("dltDt")) {
						// remove deleted shipment
						OPDatabaseHandler.getInstance(getApplicationContext()).removeShipment(id);
					}
				}

				// store the latest updated date for caching purposes
				getLatestUpdatedDate();

				if (toBeInsertedShipmentId.size() > 0 || toBeUpdatedShipmentId.size() > 0) {
					totalSyncedShipments = toBeInsertedShipmentId.size() + toBeUpdatedShipmentId.size();
					currentSyncedShipments = 0;

					validateLocalShipmentDataAsync(showHidden);
				} else {
					progressBar.setVisibility(View.GONE);

					// initialize timer
					if (mTimer != null) { mTimer.cancel(); }
					minutes = 0;
					mTimer = new Timer();
					setSyncTimerTask();

					if (isRefreshEnabled) {
						handler.postDelayed(runnableSync, (refreshSeconds * 1000));
					}

					// reset loading flags when no new shipments are available
					ViewPagerAdapter adapter = (ViewPagerAdapter) mViewPager.getAdapter();
					if (adapter != null) {
						for (int i=0; i<adapter.getCount(); i++) {
							MainFragment fragment = (MainFragment) adapter.getItem(i);
							fragment.setLoadingDone();
						}
					}

					if (updateViewPager && !isFinishing() && !isDisplayingSearch) {
						setupViewPager(false);
					}
				}

				if (OPUserInfo.isWalletDisplayed(getApplicationContext())) {
					getUserRewardSummary(false);
				}
			}
		}
		catch (Exception e) {
			progressBar.setVisibility(View.GONE);

			// initialize timer
			if (mTimer != null) { mTimer.cancel(); }
			minutes = 0;
			mTimer = new Timer();
			setSyncTimerTask();

			if (isRefreshEnabled) {
				handler.postDelayed(runnableSync, (refreshSeconds * 1000));
			}

			if (!isDisplayingSweetAlert) {
				isDisplayingSweetAlert = true;
				SweetAlertDialog dialog = new SweetAlertDialog(MainTabActivity.this, SweetAlertDialog.ERROR_TYPE);
				dialog.setTitleText(OPLanguageHandler.getInstance(MainTabActivity.this).getStringValue("failed_text"));
				dialog.setContentText(OPLanguageHandler.getInstance(MainTabActivity.this).getStringValue("sorry_problem_toast"));
				dialog.setConfirmText(OPLanguageHandler.getInstance(MainTabActivity.this).getStringValue("ok_button"));
				dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismissWithAnimation();
						isDisplayingSweetAlert = false;

						// reset loading flags when an exception occurs
						ViewPagerAdapter adapter = (ViewPagerAdapter) mViewPager.getAdapter();
						if (adapter != null) {
							for (int i=0; i<adapter.getCount(); i++) {
								MainFragment fragment = (MainFragment) adapter.getItem(i);
								fragment.setLoadingDone();
							}
						}

						if (updateViewPager && !isFinishing() && !isDisplayingSearch) {
							setupViewPager(false);
						}

						if (OPUserInfo.isWalletDisplayed(getApplicationContext())) {
							getUserRewardSummary(false);
						}
					}
				});
				dialog.show();
			}

			e.printStackTrace();
		}
	}

	private void validateLocalShipmentDataAsync(boolean showHidden) {
		validateLocalShipmentTask = new MainTask(MainTabActivity.this);
		validateLocalShipmentTask.setSyncRequestListener(this);
		validateLocalShipmentTask.setMainTaskListener(new MainTask.MainTaskListener() {
			@Override
			public void result(String result) {
				Log.d("MainTabActivity", "validateLocalShipmentDataAsync-result: IKT-result-validation: " + result);

				if (result != null) {
					if (searchItem != null) {
						MenuItemCompat.collapseActionView(searchItem);
					}

					if (!isFinishing() && !isDisplayingSearch) {
						setupViewPager(false);
					}
				} else {
					Toast.makeText(MainTabActivity.this, "Validation failed", Toast.LENGTH_SHORT).show();
				}
			}
		});
		validateLocalShipmentTask.execute("sync_request_item", toBeUpdatedShipmentId, toBeInsertedShipmentId);
	}

	private void checkSensorService() {
		boolean isCollector = OPUserInfo.isDcUser(getApplicationContext());
		boolean isOffline = OPSettingInfo.isOffline(getApplicationContext());

		boolean isSensorServiceRequired = ShareDataUtils.getSharedBooleanData(getApplicationContext(), "InsightSCSSP", "sensor_service_required");

		if (isSensorServiceRequired && !isCollector && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			if (OPSensorService.getInstance() == null && !isOffline) {
				Intent sensorServiceIntent = new Intent(MainTabActivity.this, OPSensorService.class);
				startService(sensorServiceIntent);

				routeVisualizationButton.setVisibility(View.VISIBLE);
				routeVisualizationButton.setBackgroundResource(R.drawable.sensor_tag_white);
			}
		}
	}

	private void getLatestUpdatedDate() {
		List<String> tmpList = new ArrayList<String>();

		String tmpDate = "";

		if (updateDates.size() > 0) {
			for (int i=0; i<updateDates.size(); i++) {
				tmpList.add(updateDates.get(i).replace("-", "").replace("T", "").replace(":", ""));
			}

			Collections.sort(tmpList, new DateComparator());

			tmpDate = tmpList.get(tmpList.size() - 1);
			tmpDate = tmpDate.substring(0, 4) + "-" + tmpDate.substring(4, 6) + "-" + tmpDate.substring(6, 8) + "T" +
					   tmpDate.substring(8, 10) + ":" + tmpDate.substring(10, 12) + ":" + tmpDate.substring(12, 14);

			OPSettingInfo.setXLatestDate(getApplicationContext(), tmpDate);
		}
	}

	private void setSyncTimerTask() {
		if (mTimer != null) {
			handler.removeCallbacks(runnableSync);

			mTimer.cancel();
			mTimer = null;

			mTimer = new Timer();

			minutes = 0;

			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					syncTimerMessage.sendMessage(message);
				}
			}, 1000, 1000);
		}
	}

	private void startRewardPointAnimation() {
		rewardStar.setVisibility(View.VISIBLE);

		Animation comboAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.coin_combo);
		rewardStar.startAnimation(comboAnimation);

		final Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.coin_fadeout);

		comboAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				rewardStar.startAnimation(fadeOutAnimation);
			}
		});

		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// display rating dialog if it's time to display, display snackbar otherwise
				if (!ratingDialogNeedToBeDisplayed()) {
					Snackbar snackbar = Snackbar.make(mainContentLayout, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("earn_reward_toast"), Snackbar.LENGTH_LONG)
							.setAction(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("earn_reward_view_toast"), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(MainTabActivity.this, OPDriverProfileActivity.class);
									intent.putExtra("fromMain", "1");
									startActivity(intent);
									overridePendingTransition(R.anim.bottomin, R.anim.normal);
								}
							});
					snackbar.show();
				}

				showExpenseRemoteNotification();
			}
		});
	}

	private boolean ratingDialogNeedToBeDisplayed() {
		Log.d("MainTabActivity", "ratingDialogNeedToBeDisplayed: IKT-Checking if the app has been rated..");

		if (!"China".equals(OPSettingInfo.getCountry(getApplicationContext())) && !OPSettingInfo.isAppRated(getApplicationContext())) {
			// rating dialog needs to be displayed if 3 days have passed since it was displayed
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date currentDate = new Date();
			String currentDateString = dateFormat.format(currentDate);

			String ratingDialogDisplayDate = OPSettingInfo.getRatingDialogDisplayDate(getApplicationContext());

			Log.d("MainTabActivity", "ratingDialogNeedToBeDisplayed: IKT-last rating dialog displayed: " + ratingDialogDisplayDate);

			if (ratingDialogDisplayDate == null || ratingDialogDisplayDate.equals("")) {
				// no date stored yet, mark this date as the first milestone for the rating dialog
				OPSettingInfo.setRatingDialogDisplayDate(getApplicationContext(), currentDateString);
				return false;
			} else {
				int numDeliveredShipments = OPSettingInfo.getNumDeliveredShipment(getApplicationContext());
				Log.d("MainTabActivity", "ratingDialogNeedToBeDisplayed: IKT-number of delivered shipments: " + numDeliveredShipments);

				// time difference between dialog first display and current time
				long timeDiff = Utils.getTimeDiff(ratingDialogDisplayDate, currentDateString);

				// time difference is in seconds
				// 259200 seconds = 3 days
				if (timeDiff > 259200 && numDeliveredShipments >= 2) {
					Intent intent = new Intent(MainTabActivity.this, OPRatingDialogActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.bottomin, R.anim.normal);
					return true;
				} else {
					return false;
				}
			}
		} else {
			// don't display rating dialog
			return false;
		}
	}

	private void updateSyncProgress() {
		currentSyncedShipments++;

		String textLoadingShipment = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("loading_shipment");
		String textOf = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("of");

		timeTV.setText(textLoadingShipment + " #" + currentSyncedShipments + " " + textOf + " " + totalSyncedShipments);
	}

	@Override
	public void onSyncTimeoutOccurred(String val1, String val2) {
		updateSyncProgress();
	}

	@Override
	public void onSyncForbidden(String val) {
		updateSyncProgress();

		if (!isFinishing()) {
			if (!displayingExpiryDialog && getApplicationContext() != null) {
				if (validateLocalShipmentTask != null) { validateLocalShipmentTask.cancel(true); }
				if (syncMainTask != null) {syncMainTask.cancel(true);}

				handler.removeCallbacks(runnableSync);
				minutes = 0;
				if (mTimer != null) { mTimer.cancel(); }

				Utils.showSessionExpiredDialog(MainTabActivity.this);
			} else {
				displayingExpiryDialog = false;
			}
		}
	}

	@Override
	public void onShipmentDownloaded() {
		Log.d("MainTabActivity", "onShipmentDownloaded: IKT-shipment downloaded");

		if (!isFinishing() && !isDisplayingSearch) {
			selectedFragment = mViewPager.getCurrentItem();
			setupViewPager(true);
		}
	}

	@Override
	public void onShipmentSyncSuccess() {
		updateSyncProgress();
	}

}

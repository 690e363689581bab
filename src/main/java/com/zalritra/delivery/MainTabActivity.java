/*
 * Runs the main shipment screen. It builds a tab pager of MainFragment lists, keeps that pager in
 * step with the server through a repeating sync, and sends the user on to the settings, expense,
 * wallet, chat, queue and map screens. A sync starts in syncData, and its MainTask reply goes to
 * processSyncResult. New or outdated shipment ids are then fetched by
 * validateLocalShipmentDataAsync, whose SyncRequestListener callbacks move a progress label
 * forward before setupViewPager rebuilds the tabs. Between syncs, a one-second Timer posts ticks
 * to syncTimerMessage, which counts up the shared minutes field, while handler holds runnableSync
 * for the next sync after refreshSeconds. Receivers registered in onCreate and unregistered in
 * onDestroy respond to reload, language, session-expiry, battery and POD queue broadcasts.
 */
package com.zalritra.delivery;
import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.app.job.JobInfo;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tortatia.litterahud.LitteraHud;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.zalritra.bean.OPExpenseInfo;
import com.zalritra.bean.OPRewardSummaryInfo;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.bean.PickupPicInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.blue.OPSensorActivity;
import com.zalritra.blue.OPSensorService;
import com.zalritra.cashadvance.CashAdvanceFeedActivity;
import com.zalritra.chat.CustomMediaMessagesActivity;
import com.zalritra.chat.StyledDialogsActivity;
import com.zalritra.expense.ExpenseFeedActivity;
import com.zalritra.expense.ExpenseFinishDialogActivity;
import com.zalritra.expense.ExpenseFormActivity;
import com.zalritra.expense.ExpenseService;
import com.zalritra.expense.OPExpensePendingReceiver;
import com.zalritra.fiat.OPFiatWalletActivity;
import com.zalritra.gps.OPGpsActivity;
import com.zalritra.helper.CustomTabLayout;
import com.zalritra.helper.IntentUtil;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPGpsProviderChangeReceiver;
import com.zalritra.helper.OPImageUploadingUtils;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.httprequest.OPMainNetworkHandler;
import com.zalritra.job.OPExpenseJobService;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.overfloat.OPFloatingViewService;
import com.zalritra.queue.OPPodQueueHandler;
import com.zalritra.queue.OPQueueActivity;
import com.zalritra.service.ChatIntentService;
import com.zalritra.tools.ButtonAwesome;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPQueueHandler;
import com.zalritra.tools.OPShakeDetector;
import com.zalritra.vrp.OPVrpMapsActivity;
import com.tortatia.whatsnew.WhatsNewActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import me.pushy.sdk.Pushy;
import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is our Main class for our Main Activity.
 * It contains a swipe tab-layout for the following:
 *  . Assigned
 *  . In Transit
 *  . Undelivered
 *  . Delivered
 */
public class MainTabActivity extends AppCompatActivity implements MyLocationManager.OPLocationUpdateListener, MainTask.OPSyncRequestListener, OPGpsProviderChangeReceiver.OPGpsProviderChangeCallBack, OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface
                                                                 , OPNetworkChangeReceiver.OPNetworkStateCallBack, OPQueueHandler.OPQueueUpdateStatusListener
                                                                 , MainFragment.MainFragmentListener, MainFragment.MainFragmentReloadListener
                                                                 , NavigationView.OnNavigationItemSelectedListener{

    /**
     * Log tag used by the inner broadcast receivers; most other log calls in the activity spell
     * out the class name as a literal.
     */
    private static final String TAG = "MainTabActivity";

    private ButtonAwesome queueButton;
    private TextView titleLabel;
    private TextView subtitleLabel;
    private Button settingBtn = null;
    /**
     * File the camera app is asked to write into. openUpCamera sets it, onSaveInstanceState stores
     * its path, and onCreate restores it, so the TAKE_PHOTO branch of onActivityResult can still
     * find the file if the process was recreated while the camera was open.
     */
    private File picture = null;
    /**
     * Request code for the capture intent. onActivityResult matches it only in the branch where
     * the returned Intent is null, because the photo goes to EXTRA_OUTPUT and not into the result
     * data.
     */
    private static final int TAKE_PHOTO = 22;

    private RelativeLayout expenseNotifLayout;
    private FrameLayout frameLayout;
    private TextView cameraExpenseAction;
    private TextView addExpenseAction;
    private TextView settingActionLabel;
    private TextView titleExpenseLabel;

    private RelativeLayout contentLayout;
    private CoordinatorLayout mainContentLayout;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;

    /**
     * True while the in-app expense banner is on screen. onBackPressed uses it to slide the banner
     * away instead of sending the task to the background, and each banner action clears it when
     * its animation ends.
     */
    private boolean isExpenseNotifDisplayed = false;
    /**
     * Set by hideTabAndList when it cancels a running sync. onResume checks it, cancels any
     * leftover task, starts a fresh syncData and clears the flag, so a sync interrupted by the
     * search view is repeated once.
     */
    private boolean isSyncCanceled = false;
    /**
     * Becomes true only after the event_update request gets a reply whose status is "200". Until
     * then, every new location fix that stores a country tries to send the update again.
     */
    private boolean isEventUpdateSent = false;
    /**
     * False when SystemUtils reports network type "0", either at startup or in initData, and
     * flipped by onNetworkStateChange. runnableSync reads it to choose between a server sync and a
     * local pager rebuild.
     */
    private boolean isOnline = true;
    /**
     * Decides whether runnableSync is posted again each time the countdown restarts. It is set
     * from the stored auto-refresh setting in onCreate and autoRefreshSettingDidStored, and
     * checkPingService can clear it.
     */
    private boolean isRefreshEnabled = false;
    /**
     * A flag to determine if the time label is animated.
     */
    private boolean isTimeLabelAnimated = false;
    /**
     * Counts "timeout" replies from the sync task. While it is below 5, syncData posts a retry
     * after five seconds; once it reaches 5, it takes the give-up path with the connection dialog.
     */
    private int retryCount = 0;
    /**
     * Refresh interval in seconds.
     */
    private int refreshSeconds;

    /**
     * Progress HUD found in onCreate, set to dialog mode with the loading text and then hidden.
     */
    private LitteraHud litteraHud;
    private AlertDialog dialog;

    /**
     * Repeating broadcast aimed at OPExpensePendingReceiver. It is built once in onCreate and
     * handed to setupAlarmManager together with alarmManager.
     */
    private PendingIntent alarmIntent;
    private AlarmManager alarmManager;
    /**
     * Seconds elapsed since the last sync.
     */
    private int minutes = 0;
    /**
     * Number of quick taps on the title label in the current three-second window; the fifth tap
     * opens the GPS screen and sets it back to 0.
     */
    private int count = 0;
    /**
     * Time in milliseconds of the first tap in the current title-tap window; 0 means no window has
     * started yet.
     */
    private long startMillis = 0;

    /**
     * Request code for OPSortDialogActivity. A RESULT_OK reply with a non-empty sortBy extra is
     * stored and the tabs are rebuilt.
     */
    private static final int MY_SORT_REQUEST_CODE = 2;
    /**
     * Request code for the fine-location permission asked in doPingServiceCheck. Granting it
     * starts the ping service and, if no country is stored yet, location detection.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    /**
     * Request code for the camera permission asked in checkAndOpenCamera; granting it opens the
     * camera straight away.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 3;
    /**
     * Request code for ExpenseFinishDialogActivity. A RESULT_OK reply without data makes
     * onActivityResult broadcast EXPENSE_CREATED.
     */
    private static final int MY_REQUEST_CODE_EXPENSE_FINISH = 5;
    /**
     * Request code for WhatsNewActivity. A RESULT_OK reply with data stores the current version
     * and build, so checkForWhatsNew stays quiet until the build changes.
     */
    private static final int WHATS_NEW_REQUEST_CODE = 114;
    /**
     * Request code for the overlay-permission settings screen started in
     * checkForOverlayFloatingPermission; its result is only logged.
     */
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 7;
    /**
     * Matches the literal 69 passed to startResolutionForResult in checkLocationServiceSatisfied.
     */
    private static final int REQUEST_CHECK_SETTINGS = 69;

    /**
     * Index of the tab to reselect after the next setupViewPager. It is clamped there to the last
     * existing tab, because the undelivered tab may not exist.
     */
    private int selectedFragment = 0;
    /**
     * Date picked in the view-by-date dialog, in yyyy-MM-dd form; resetListProperties clears it
     * back to empty.
     */
    private String viewDate = "";
    /**
     * Tracks whether onScrollDown has flown the FAB menu off screen, so each scroll direction runs
     * its animation only once per change.
     */
    private boolean isFabHidden = false;

    /**
     * Shipments that are stored locally but whose server "dt" value is newer. Each entry is a map
     * with "id" and "updateDt". processSyncResult clears and refills it, then
     * validateLocalShipmentDataAsync passes it on.
     */
    private List<HashMap<String, String>> toBeUpdatedShipmentId = new ArrayList<HashMap<String, String>>();
    /**
     * Shipments in the sync reply that the local database does not hold yet, in the same
     * "id"/"updateDt" map form as the update list.
     */
    private List<HashMap<String, String>>  toBeInsertedShipmentId = new ArrayList<HashMap<String, String>>();
    /**
     * Every "dt" string from the last sync reply. getLatestUpdatedDate picks the newest one and
     * stores it as the delta-sync marker.
     */
    private List<String> updateDates = new ArrayList<String>();
    
    /**
     * True while a connection-problem dialog from syncData is showing, so repeated failures do not
     * stack dialogs; the dialog's OK button clears it.
     */
    private boolean connectionDialogShown = false;
    /**
     * When true, sync completions and offline ticks leave the pager alone instead of rebuilding
     * it.
     */
    private boolean isDisplayingSearch = false;

    private TextView currentSortLabel;
    private TextView sortIcon;
    private TextView sortLabel;
    private Button searchButton;
    private RelativeLayout searchContainer;
    /**
     * Search menu item. Every use checks it for null, since onCreateOptionsMenu adds no items.
     */
    private MenuItem searchItem;

    private SensorManager mSensorManager;
    private OPShakeDetector mShakeDetector;
    /**
     * Source of the one-second ticks behind the "last sync" label. setSyncTimerTask replaces it,
     * and it is cancelled whenever a sync starts or the activity stops syncing.
     */
    private Timer mTimer;
    private ViewPager mViewPager;
    /**
     * Tab strip bound to mViewPager. Its tab count, 3 or 4, tells the icon, route-button and
     * analytics code whether the undelivered tab exists.
     */
    private CustomTabLayout tabs;

    /**
     * Label showing the time since the last sync.
     */
    private TextView timeTV;

    private FloatingActionsMenu fabMenu;
    private FloatingActionButton expensesFab;
    private FloatingActionButton expenseFeedFab;
    private FloatingActionButton chatFeedFab;
    private FloatingActionButton profileFab;

    private NavigationView navigationView;
    private MenuItem navAbout;
    private MenuItem navCashAdvances;
    private MenuItem navExpenses;
    private MenuItem navProfile;
    private MenuItem navQueue;
    private MenuItem navRewards;
    private MenuItem navSettings;

    private RelativeLayout rewardContainerLayout;
    private ImageView rewardStar;
    private OPRewardSummaryInfo rewardSummaryInfo;
    private TextView rewardValueLabel;

    /**
     * Selected-state icons indexed 0 to 3 as assigned, in transit, undelivered and delivered. In a
     * three-tab layout, setupTabIconColor reads index 3 for the last tab so delivered keeps its
     * own icon.
     */
    private int[] tabIconsSelected = {
            R.drawable.ic_tab_assigned,
            R.drawable.ic_tab_intransit,
            R.drawable.ic_tab_undelivered,
            R.drawable.ic_tab_delivered
    };
    /**
     * Unselected-state icons, indexed exactly like tabIconsSelected.
     */
    private int[] tabIcons = {
            R.drawable.ic_tab_assigned_dark,
            R.drawable.ic_tab_intransit_dark,
            R.drawable.ic_tab_undelivered_dark,
            R.drawable.ic_tab_delivered_dark
    };

    /**
     * Fragment type of the current tab, set by showHideRouteButton and passed to
     * OPVrpMapsActivity. It only changes on positions where the route button is shown.
     */
    private String selectedFragmentType = "";
    /**
     * Set while onLoginExpired's dialog is up. onSyncForbidden checks it so it does not open a
     * second session-expired dialog, and clears it instead.
     */
    private boolean displayingExpiryDialog = false;
    /**
     * Guards the generic failure dialog in processSyncResult's catch block, so only one is shown
     * until its OK button is pressed.
     */
    private boolean isDisplayingSweetAlert = false;

    /**
     * Number of shipments the validation task will process, set as inserts plus updates before the
     * task starts; it is the "of N" in the progress label.
     */
    private int totalSyncedShipments = 0;
    /**
     * Count of shipments processed so far. It starts at 0 before validation, and
     * updateSyncProgress increments it on every success, skip, timeout or forbidden callback.
     */
    private int currentSyncedShipments = 0;

    /**
     * Closes this screen when the phone-number-change broadcast arrives.
     */
    private class SwitchPhoneNumberReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "SwitchPhoneNumberReceiver-onReceive: IKT-MainTabActivity-Got switch phone number receiver..");
                finish();
            }
    }

    private SwitchPhoneNumberReceiver switchPhoneNumberReceiver;
    private IntentFilter filterSwitchPhoneNum = new IntentFilter("com.zalritra.delivery.EDIT_PHONE_NUMBER_INTENT_FILTER");

    private DataReloadReceiver dataReloadReceiver;
    private IntentFilter filterReloadData = new IntentFilter("com.zalritra.delivery.RELOAD_DATA_INTENT_FILTER");

    /**
     * Closes this screen when the undelivered broadcast arrives.
     */
    private class UndeliveredReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "UndeliveredReceiver-onReceive: IKT-MainTabActivity-Got undelivered receiver..");
            finish();
        }
    }

    private UndeliveredReceiver undeliveredReceiver;
    private IntentFilter filterUndelivered = new IntentFilter("com.zalritra.delivery.UNDELIVERED_INTENT_FILTER");

    /**
     * Reloads the wallet summary after a cash-out broadcast. It passes false, so no app-update
     * check follows.
     */
    private class CashOutSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            getUserRewardSummary(false);
        }
    }

    private CashOutSuccessReceiver cashOutSuccessReceiver;
    private IntentFilter cashOutIntentFilter = new IntentFilter("com.zalritra.delivery.CASH_OUT_SUCCESS_INTENT_FILTER");

    /**
     * Shows a warning dialog with the battery level from the broadcast, or -1 when the extra is
     * missing. The isFinishing check keeps it from opening a dialog on a window that is going
     * away.
     */
    private class BatteryStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !isFinishing()) {
                int batteryLevel = intent.getIntExtra("extra_battery_level", -1);
                new SweetAlertDialog(MainTabActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(OPLanguageHandler.getInstance(context).getStringValue("battery_low"))
                        .setContentText(String.format(OPLanguageHandler.getInstance(context).getStringValue("current_bat_level"), "" + batteryLevel))
                        .setConfirmText(OPLanguageHandler.getInstance(context).getStringValue("ok_button"))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        }).show();
            }
        }
    }

    private BatteryStateReceiver batteryStateReceiver;
    private IntentFilter batteryIntentFilter = new IntentFilter("com.zalritra.delivery.BATTERY_STATE_NOTIFICATION");

    private PodUploadReceiver podUploadReceiver;
    /**
     * Starts with no actions; onCreate adds the five POD queue actions before registering
     * podUploadReceiver, so nothing is received before that point.
     */
    private IntentFilter podUploadIntentFilter = new IntentFilter();

    private LanguageChangeReceiver languageChangeReceiver;
    private IntentFilter filterLanguageChange = new IntentFilter("com.zalritra.delivery.CHANGE_LANG_STORED");

    private ForbiddenResponseReceiver forbiddenResponseReceiver;
    private IntentFilter filterForbiddenResp = new IntentFilter("com.zalritra.delivery.FORBIDDEN_RESPONSE");

    /**
     * Last validation task, kept so it can be cancelled on destroy, on a 403 reply, on session
     * expiry, or when the search view hides the list.
     */
    private MainTask validateLocalShipmentTask = null;

    /**
     * Last sync task, kept for the same cancellations. hideTabAndList also sets isSyncCanceled
     * when it cancels this task.
     */
    private MainTask syncMainTask = null;

    private Button routeVisualizationButton = null;

    /**
     * One listener shared by every clickable view in the layout; it branches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.podmain_settingBtn:
                    // Stops the pending sync and the tick timer before settings open, so no sync
                    // starts while settings may change. autoRefreshSettingDidStored or a later
                    // pager rebuild starts them again.
                    handler.removeCallbacks(runnableSync);
                    MainTabActivity.this.minutes = 0;
                    if (MainTabActivity.this.mTimer != null) {
                        MainTabActivity.this.mTimer.cancel();
                    }
                    Intent intentSettingBtn = new Intent(MainTabActivity.this, SettingActivity.class);
                    startActivity(intentSettingBtn);

                    break;

                case R.id.route_visualization_btn:
                    // When opened with fromBackground, this button acts as Back: it stops syncing
                    // and closes the screen. Otherwise it opens the route map for the current tab
                    // type.
                    if (getIntent().hasExtra("fromBackground")) {
                        handler.removeCallbacks(runnableSync);
                        MainTabActivity.this.minutes = 0;
                        if (MainTabActivity.this.mTimer != null) {
                            MainTabActivity.this.mTimer.cancel();
                        }

                        finish();
                    }
                    else {
                        Intent intent = new Intent(MainTabActivity.this, OPVrpMapsActivity.class);
                        intent.putExtra("fragment_type", selectedFragmentType);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                    break;

              case R.id.sort_icon:
              case R.id.sort_label:
                  // Flips the stored list order. "ASC" becomes "DESC", any other stored value
                  // becomes "ASC", and a missing or empty value becomes "DESC". The arrow icon
                  // follows the new order.
                  String ascOrDesc = OPSettingInfo.getAscDescOrder(getApplicationContext());

                  if (ascOrDesc != null && !ascOrDesc.equals("")) {
                      if (ascOrDesc.equals("ASC")) {
                          OPSettingInfo.setAscDescOrder(getApplicationContext(), "DESC");
                          sortIcon.setBackgroundResource(R.drawable.ic_arrow_downward);
                      }
                      else {
                          OPSettingInfo.setAscDescOrder(getApplicationContext(), "ASC");
                          sortIcon.setBackgroundResource(R.drawable.ic_arrow_upward);
                      }
                  }
                  else{
                      OPSettingInfo.setAscDescOrder(getApplicationContext(), "DESC");
                      sortIcon.setBackgroundResource(R.drawable.ic_arrow_downward);
                  }

                  // Remembers the current tab so the rebuilt pager shows it again with the new
                  // order.
                  selectedFragment = mViewPager.getCurrentItem();

                  setupViewPager(false);

                  break;
             // Opens the sort picker; onActivityResult applies the choice under
             // MY_SORT_REQUEST_CODE.
             case R.id.current_sort_label:

                  Intent intent = new Intent(MainTabActivity.this, OPSortDialogActivity.class);
                  startActivityForResult(intent, MY_SORT_REQUEST_CODE);
                  overridePendingTransition(R.anim.bottomin, R.anim.normal);
                  break;

              case R.id.search_btn:

                  Intent intentSearchBtn = new Intent(MainTabActivity.this, SearchResultActivity.class);
                  startActivity(intentSearchBtn);
                  overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                  break;

              case R.id.view_by_date_button:

                 // Starts the picker on today's date.
                 final Calendar cal = Calendar.getInstance();
                 int mYear = cal.get(Calendar.YEAR);
                 int mMonth = cal.get(Calendar.MONTH);
                 int mDay = cal.get(Calendar.DAY_OF_MONTH);


                 DatePickerDialog.OnDateSetListener mDateSetListener =
                       new DatePickerDialog.OnDateSetListener() {
                          public void onDateSet(DatePicker view, int year,
                                                int monthOfYear, int dayOfMonth) {

                             // DatePicker months are 0-based, so 1 is added and single digits get
                             // a zero in front. For example, monthOfYear 2 and dayOfMonth 7 give
                             // "03" and "07".
                             String month = String.valueOf((monthOfYear + 1));

                             if (month.length() == 1) {
                                 month = "0" + month;
                             }

                             String day = String.valueOf((dayOfMonth));

                             if (day.length() == 1) {
                                 day = "0" + day;
                             }

                             resetListProperties();

                             viewDate = String.valueOf(year)  + "-" + month + "-" + day;
                             // The picked date goes to SearchResultActivity as a query string with
                             // the "viewDate!" prefix.
                             String query = "viewDate!" + viewDate;

                             Intent intent = new Intent(MainTabActivity.this, SearchResultActivity.class);
                             intent.putExtra("query", query);
                             startActivity(intent);

                          }
                       };
                 new DatePickerDialog(MainTabActivity.this, mDateSetListener, mYear, mMonth, mDay).show();

                 break;

             case R.id.camera_expense_action:

                    // The banner slides away first; the camera opens in onAnimationEnd, where the
                    // banner, FAB menu, scrim and title go back to their normal state.
                    Animation animationCamAction = AnimationUtils.loadAnimation(MainTabActivity.this.getApplicationContext(), R.anim.slide_up_notif);
                    animationCamAction.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            checkAndOpenCamera();

                            expenseNotifLayout.setVisibility(View.GONE);
                            fabMenu.setVisibility(View.VISIBLE);

                            // Undoes showExpenseNotification: the scrim becomes fully transparent
                            // and stops catching clicks.
                            frameLayout.getBackground().setAlpha(0);
                            frameLayout.setClickable(false);
                            // The title and the queue button share the same spot, so the title
                            // comes back only when the queue button is hidden.
                            if (queueButton.getVisibility() != View.VISIBLE) {
                                titleLabel.setVisibility(View.VISIBLE);
                            }

                            isExpenseNotifDisplayed = false;
                        }
                    });
                    expenseNotifLayout.startAnimation(animationCamAction);

                    break;

             case R.id.add_expense_action:

                     Animation animationAddAction = AnimationUtils.loadAnimation(MainTabActivity.this.getApplicationContext(), R.anim.slide_up_notif);
                     animationAddAction.setAnimationListener(new Animation.AnimationListener() {
                         @Override
                         public void onAnimationStart(Animation animation) {

                         }

                         @Override
                         public void onAnimationRepeat(Animation animation) {

                         }

                         @Override
                         public void onAnimationEnd(Animation animation) {
                             // The expense form opens after the slide-up finishes, and the banner
                             // state is reset just as in the camera action.
                             Intent intent = new Intent(MainTabActivity.this, ExpenseFormActivity.class);
                             intent.putExtra("fromMain", "1");
                             startActivity(intent);
                             overridePendingTransition(R.anim.bottomin, R.anim.normal);

                             expenseNotifLayout.setVisibility(View.GONE);
                             fabMenu.setVisibility(View.VISIBLE);

                             frameLayout.getBackground().setAlpha(0);
                             frameLayout.setClickable(false);
                             if (queueButton.getVisibility() != View.VISIBLE) {
                                 titleLabel.setVisibility(View.VISIBLE);
                             }

                             isExpenseNotifDisplayed = false;
                         }
                     });
                     expenseNotifLayout.startAnimation(animationAddAction);

                 break;

              case R.id.reward_item_bg_layout:

                  Intent intentFiatWallet = new Intent(MainTabActivity.this, OPFiatWalletActivity.class);
                  intentFiatWallet.putExtra("fromMain", "1");
                  // The wallet screen needs the loaded summary as an extra. Until
                  // getUserRewardSummary has parsed one, a loading toast is shown instead.
                  if (rewardSummaryInfo != null) {
                      intentFiatWallet.putExtra("extra_reward_summary_info", rewardSummaryInfo);
                      startActivity(intentFiatWallet);
                      overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                  }
                  else {
                      Toast.makeText(MainTabActivity.this, OPLanguageHandler.getInstance(MainTabActivity.this.getApplicationContext()).getStringValue("fiat_is_loading"), Toast.LENGTH_SHORT).show();
                  }

                  break;

              case R.id.setting_action_label:

                  Intent intentSetting = new Intent(MainTabActivity.this, SettingActivity.class);
                  startActivity(intentSetting);

                  break;

            case R.id.fab_expenses:

                // Collapses the menu at once so its scrim and touch handler are cleared before the
                // next screen covers this one.
                fabMenu.collapseImmediately();

                Intent intentExpenses = new Intent(MainTabActivity.this, ExpenseFormActivity.class);
                intentExpenses.putExtra("fromMain", "1");
                startActivity(intentExpenses);
                overridePendingTransition(R.anim.bottomin,R.anim.normal);

                break;

            case R.id.fab_expenses_feed:

                fabMenu.collapseImmediately();

                Intent intentExpensesFeed = new Intent(MainTabActivity.this, ExpenseFeedActivity.class);
                intentExpensesFeed.putExtra("fromMain", "1");
                startActivity(intentExpensesFeed);
                overridePendingTransition(R.anim.bottomin,R.anim.normal);

                break;

            case R.id.fab_chat:

                fabMenu.collapseImmediately();
                StyledDialogsActivity.open(MainTabActivity.this);
                overridePendingTransition(R.anim.bottomin,R.anim.normal);

                break;

            case R.id.fab_profile:

                fabMenu.collapseImmediately();

                Intent intentProfile = new Intent(MainTabActivity.this, OPDriverProfileActivity.class);
                intentProfile.putExtra("fromMain", "1");
                startActivity(intentProfile);
                overridePendingTransition(R.anim.bottomin,R.anim.normal);

                break;

            default:
                break;
        }
    }
};

    /**
     * Created at field initialisation on the UI thread, so runnableSync and the retries always run
     * on the main thread.
     */
    private Handler handler = new Handler();

    /**
     * Scheduled sync step. Online, it runs a full syncData. Offline, it rebuilds the pager from
     * local data, unless search is showing, and that rebuild schedules the next run.
     */
    private Runnable runnableSync = new Runnable() {

        @Override
        public void run() {
            if (isOnline) {

                syncData(false, false);
                    }
            else {

                if (!isDisplayingSearch) {
                    setupViewPager(false);
                }
            }

        }
    };

	/**
	 * Define timer message handler
	 */
	private Handler syncTimerMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Timer ticks arrive as what == 1; each one adds a second to minutes and redraws the
			// label.
			if (msg.what == 1) {

				// Reset counter
				if (minutes == refreshSeconds) {
					// The counter wraps when it reaches refreshSeconds, which is about when
					// runnableSync fires. Clearing isTimeLabelAnimated makes the label slide in
					// again for the new cycle.
					minutes = 0;
					isTimeLabelAnimated = false;
				}

				minutes++; // Increment counter

				// Whole minutes and leftover seconds within an hour. For example, minutes 125
				// gives "2m 5s", minutes 59 gives "59s", and 3725 wraps to 125 before splitting.
				String displayMinutes = "" + (minutes % 3600) / 60;

				String displaySeconds = "" + (minutes % 3600) % 60;
				if ("0".equals(displayMinutes)) {
					// Show seconds only
					timeTV.setText(displaySeconds + "s " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_last_sync_ago"));
				} else {
					// Show minutes and seconds
					timeTV.setText(displayMinutes + "m " + displaySeconds + "s " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_last_sync_ago"));
				}

				// The slide-in plays once per cycle. It is reset at the wrap above, at the start
				// of each sync, and when the countdown restarts after a setting or network change.
				if (!isTimeLabelAnimated) {
					Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in);
					timeTV.startAnimation(anim);
					isTimeLabelAnimated = true;
				}
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("picture") != null) { // the camera's file, across a new process
            picture = new File(savedInstanceState.getString("picture"));
        }
        setContentView(R.layout.activity_main_tab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, and the drawer toggle below attaches its navigation
        // button to it.
        this.setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle listens to the drawer and syncState draws the hamburger icon;
        // getNavButtonView later finds that button for the showcase.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerView = navigationView.getHeaderView(0);
        TextView headerTitleLabel = (TextView) headerView.findViewById(R.id.header_title_label);
        // Header title font loaded from the asset folder; createFromAsset throws if the file is
        // missing.
        Typeface font = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");
        headerTitleLabel.setTypeface(font);
        headerTitleLabel.setText("Fleetwise Driver App");
        subtitleLabel = (TextView) headerView.findViewById(R.id.header_subtitle_label);
        // Shows the localized version label, app version and build number; updateUiText rebuilds
        // the same text after a language change.
        subtitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("version_label")+" "+SystemUtils.getVersion(this)+" Build #"+SystemUtils.getBuildNumber(this));

        // Every drawer item title comes from OPLanguageHandler, and the items are kept as fields
        // so updateUiText can retitle them later.
        Menu menu = navigationView.getMenu();
        navProfile = menu.findItem(R.id.nav_profile);
        navProfile.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("profile_text"));

        navRewards = menu.findItem(R.id.nav_rewards);
        navRewards.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("rewards"));

        navQueue = menu.findItem(R.id.nav_queue);
        navQueue.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queued_event_title"));

        navExpenses = menu.findItem(R.id.nav_expenses);
        navExpenses.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("expenses"));

        navSettings = menu.findItem(R.id.nav_settings);
        navSettings.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("action_settings"));

        navAbout = menu.findItem(R.id.nav_about);
        navAbout.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("about_label"));

        navCashAdvances = menu.findItem(R.id.nav_cash_advances);
        // This title is looked up through the static resource-id lookup, unlike the key-based
        // lookups above.
        navCashAdvances.setTitle(OPLanguageHandler.getStringValue(R.string.cash_advances_label));

        TextView iconLabel = (TextView) findViewById(R.id.refresh_icon);
        // Keeps the screen on while this view is on screen.
        iconLabel.setKeepScreenOn(true);

        tabs = (CustomTabLayout) findViewById(R.id.tabs);
        // Opens the queue screen only when the extra's value equals its own key string; any other
        // value is only logged.
        if (getIntent().hasExtra("extra_pending_intent_action_queue")){
            Log.d("MainTabActivity","onCreate: extra_pending_intent_action: "+getIntent().getStringExtra("extra_pending_intent_action_queue"));
            if (getIntent().getStringExtra("extra_pending_intent_action_queue").equals("extra_pending_intent_action_queue")){
                Intent queueIntent = new Intent(this,OPQueueActivity.class);
                queueIntent.putExtra("fromMain","1");
                startActivity(queueIntent);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
            }
        }
        // An explicit selectedFragment extra wins. Without it, a sensor notification opens the
        // sensor screen, and otherwise the first tab is used.
        if (getIntent().hasExtra("selectedFragment")){
            selectedFragment = getIntent().getIntExtra("selectedFragment",0);
        }else if (getIntent().hasExtra("sensorNotification")){
            Intent sensorIntent = new Intent(this,OPSensorActivity.class);
            startActivity(sensorIntent);
            overridePendingTransition(R.anim.bottomin, R.anim.normal);
        }else{
            selectedFragment = 0;
        }

        // Free external space is only logged here.
        long availSpace = SystemUtils.getAvailableSpaceInMB();
        Log.d("MainTabActivity","onCreate: IKT-available space in MB: "+availSpace);

        // Writes the map style JSON resource to external storage once, before any map screen may
        // read it.
        storeBaiduMapStyler();

        // Retrieve a PendingIntent that will perform a broadcast
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntentr = new Intent(getApplicationContext(), OPExpensePendingReceiver.class);
        // The broadcast to OPExpensePendingReceiver is wrapped by IntentUtil, then handed to
        // setupAlarmManager for a daily alarm.
        alarmIntent = IntentUtil.broadcastIntent(getApplicationContext(), alarmIntentr);
        setupAlarmManager();

        expenseNotifLayout = (RelativeLayout) findViewById(R.id.expense_notif_layout);
        expenseNotifLayout.setVisibility(View.GONE);
        titleExpenseLabel = (TextView) findViewById(R.id.title_label);
        addExpenseAction = (TextView) findViewById(R.id.add_expense_action);
        cameraExpenseAction = (TextView) findViewById(R.id.camera_expense_action);

        // Both expense banner actions go through clickListener, which hides the banner before
        // acting.
        addExpenseAction.setOnClickListener(clickListener);
        cameraExpenseAction.setOnClickListener(clickListener);

        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);
        litteraHud = (LitteraHud) findViewById(R.id.litterahud);
        // The HUD is set up in progress mode with the loading text but starts hidden.
        litteraHud.setMode(LitteraHud.Mode.PROGRESS_DIALOG);
        litteraHud.setStatus(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("loading_label"));
        litteraHud.setVisibility(View.GONE);

        searchButton = (Button) findViewById(R.id.search_btn);
        searchButton.setOnClickListener(clickListener);

        settingActionLabel = (TextView) findViewById(R.id.setting_action_label);
        settingActionLabel.setOnClickListener(clickListener);

        rewardContainerLayout = (RelativeLayout) findViewById(R.id.reward_item_bg_layout);
        rewardValueLabel = (TextView) findViewById(R.id.reward_value_label);
        rewardContainerLayout.setOnClickListener(clickListener);

        mainContentLayout = (CoordinatorLayout) findViewById(R.id.main_content);

        // Text colors come from a selector, so selected and unselected tabs differ without extra
        // code.
        tabs.setTabTextColors(ContextCompat.getColorStateList(this, R.color.tab_selector));
        tabs.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.indicator));

        routeVisualizationButton = (Button) findViewById(R.id.route_visualization_btn);

        settingBtn = (Button) findViewById(R.id.podmain_settingBtn);
        queueButton = (ButtonAwesome) findViewById(R.id.queue_button);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        rewardStar = (ImageView) findViewById(R.id.reward_star);

        searchContainer = (RelativeLayout) findViewById(R.id.search_container);
        TextView searchHelpLabel = (TextView) findViewById(R.id.search_help_label);
        searchHelpLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("search_help_label"));

        Button viewByDateButton = (Button) findViewById(R.id.view_by_date_button);
        TextView viewByDateLabel = (TextView) findViewById(R.id.view_by_date_label);
        viewByDateLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("view_by_date_label"));
        viewByDateButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("view_by_date_button"));

        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);

        currentSortLabel = (TextView) findViewById(R.id.current_sort_label);
        currentSortLabel.setOnClickListener(clickListener);

        sortIcon = (TextView) findViewById(R.id.sort_icon);
        sortIcon.setOnClickListener(clickListener);

        sortLabel = (TextView) findViewById(R.id.sort_label);
        sortLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sort_label"));

        String sortBy = OPSettingInfo.getSortBy(getApplicationContext());
        if (sortBy != null && !sortBy.equals("")){
            currentSortLabel.setText(Utils.getSortLabel(getApplicationContext(),sortBy));
        }else{
            currentSortLabel.setText(Utils.getSortLabel(getApplicationContext(),"ETA"));
        }

        routeVisualizationButton.setOnClickListener(clickListener);
        settingBtn.setOnClickListener(clickListener);
        viewByDateButton.setOnClickListener(clickListener);

        // These controls start hidden. The route button is shown later by showHideRouteButton or
        // onResume, the queue button by the queue checks, the progress bar by syncData, and the
        // star by the reward animation.
        routeVisualizationButton.setVisibility(View.GONE);
        queueButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        rewardStar.setVisibility(View.GONE);
        settingBtn.setVisibility(View.GONE);
        searchContainer.setVisibility(View.GONE);

        queueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent queueIntent = new Intent(MainTabActivity.this,OPQueueActivity.class);
                queueIntent.putExtra("fromMain","1");
                startActivity(queueIntent);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
            }
        });
        mViewPager = (ViewPager)findViewById(R.id.container);

        frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        // The scrim's background alpha is 0 when idle and 180 out of 255 while the FAB menu or the
        // expense banner is open.
        frameLayout.getBackground().setAlpha(0);
        frameLayout.setClickable(false);

        fabMenu = (FloatingActionsMenu) findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(180);
                frameLayout.setClickable(true);
                // While the menu is expanded, any touch on the scrim collapses it and is consumed,
                // so the list underneath does not react.
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                frameLayout.setClickable(false);
                // Removing the touch listener on collapse stops the idle scrim from swallowing
                // touches.
                frameLayout.setOnTouchListener(null);
            }
        });

        expensesFab = (FloatingActionButton) findViewById(R.id.fab_expenses);
        profileFab = (FloatingActionButton) findViewById(R.id.fab_profile);
        expenseFeedFab = (FloatingActionButton) findViewById(R.id.fab_expenses_feed);
        chatFeedFab = (FloatingActionButton) findViewById(R.id.fab_chat);

        expensesFab.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("log_expense_text"));
        profileFab.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("profile_text"));
        expenseFeedFab.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("expense_feed_text"));
        chatFeedFab.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("chat_title_label"));

        expensesFab.setOnClickListener(clickListener);
        profileFab.setOnClickListener(clickListener);
        expenseFeedFab.setOnClickListener(clickListener);
        chatFeedFab.setOnClickListener(clickListener);

        // The chat button is hidden on production builds; the other three buttons always stay.
        if (SystemUtils.isProd(getApplicationContext())){
            chatFeedFab.setVisibility(View.GONE);
        }

        timeTV = (TextView)findViewById(R.id.time);

        String networkType = SystemUtils.getNetworkType(this);
        // SystemUtils reports "0" when there is no connection. The label then shows offline and
        // isOnline is cleared before the first sync decision.
        if ("0".equals(networkType)) {
            timeTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("offline_text"));
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in);
            timeTV.startAnimation(animation);
            isOnline = false;
        }

        // Get the stored language version
        String latestVersionStr = OPSettingInfo.getCurrentLangVersion(getApplicationContext());
        // A missing stored language version is replaced by a default and saved, so the language
        // request below always has a value to send.
        if (latestVersionStr == null || latestVersionStr.equals("")){
            //set default value as 569
            OPSettingInfo.setCurrentLangVersion(getApplicationContext(),"569");
            latestVersionStr = "569";
        }
        if (isOnline) {
            // The stored language version is passed in requestLanguageUpdate's parameter named
            // country.
            requestLanguageUpdate(latestVersionStr);
        }

        // Registers this activity as callback for network and auto-refresh changes; onDestroy
        // passes null to undo it.
        OPNetworkChangeReceiver.init(getApplicationContext(), this);
        OPAutoRefreshSettingReceiver.init(getApplicationContext(), this);

        OPGpsProviderChangeReceiver.getInstance().setProviderChangeCallBack(this);

        if (OPSettingInfo.isAutoRefreshStored(getApplicationContext())){
            String storedValue = OPSettingInfo.getAutoRefresh(getApplicationContext());

            // For "On", the stored value is in minutes, so "10" becomes 600 seconds, with 300 as
            // the fallback. "Off" disables refresh. Any other stored value reads a seconds count
            // directly.
            switch (storedValue) {
                case "Off":
                    isRefreshEnabled = false;
                    break;
                case "On":
                    isRefreshEnabled = true;
                    String refreshInterval = OPSettingInfo.getAutoRefreshOnValue(getApplicationContext());

                    if (refreshInterval != null && !refreshInterval.equals("")){
                        refreshSeconds = Integer.parseInt(refreshInterval) * 60;// Convert to seconds
                    } else {
                        refreshSeconds = 300; // Or 5 minutes by default
                    }
                    break;
                default:
                    isRefreshEnabled = true;
                    // Get the stored refresh value
                    String seconds = OPSettingInfo.getRefreshSeconds(getApplicationContext());
                    if (seconds != null && !seconds.equals("")){
                        refreshSeconds = Integer.parseInt(seconds);
                    }else{
                        //set default value as 5 minutes
                        refreshSeconds = 300;
                    }
                    break;
            }
        }else{
            // With no auto-refresh setting saved yet, refresh is on and uses the stored seconds,
            // or 300 when none are stored.
            isRefreshEnabled = true;
            // Get the stored refresh value
            String seconds = OPSettingInfo.getRefreshSeconds(getApplicationContext());
            if (seconds != null && !seconds.equals("")){
                refreshSeconds = Integer.parseInt(seconds);
            }else{
                //set default value as 5 minutes
                refreshSeconds = 300;
            }
        }

        // With refresh off, the label shows a disabled message instead of the countdown.
        if (!isRefreshEnabled) {
            timeTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_auto_refresh_disabled"));
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in);
            timeTV.startAnimation(animation);
        }

        // An announcement passed in the launch intent is shown once in an info dialog, if it is
        // not empty.
        if (getIntent().hasExtra("anno_message")) {
            // Display announcement dialog message
            String messageAnno = getIntent().getStringExtra("anno_message");
            if (messageAnno != null && !"".equals(messageAnno)){
                createCustomDialog(messageAnno);
            }
        }

        // Checks location permission first. With permission, it starts or keeps the ping service
        // running and may start country detection; without it, it asks.
        doPingServiceCheck();

        titleLabel = (TextView) findViewById(R.id.tv_podmain_title);
        titleLabel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent mev) {
                if(mev.getAction()==MotionEvent.ACTION_DOWN){
                    long startTime1 = System.currentTimeMillis();
                    // A tap more than 3000 ms after the window began starts a new window with
                    // count 1; taps inside the window add to the count. Taps at 0, 0.5, 1, 1.5 and
                    // 2 s reach 5 and open the GPS screen.
                    if ((startMillis==0) || (startTime1-startMillis > 3000)) {
                        startMillis=startTime1;
                        count=1;
                    } else{
                        count++;
                    }
                    // Five quick taps on the title open the GPS screen
                    if (count==5) {
                        Intent gpsIntent = new Intent(MainTabActivity.this,OPGpsActivity.class);
                        startActivity(gpsIntent);
                        overridePendingTransition(R.anim.bottomin, R.anim.normal);
                        count=0;
                    }
                    // Consuming ACTION_DOWN lets the label keep receiving the gesture; other first
                    // actions are left unhandled.
                    return true;
                }
                return false;
            }
        });

        // A search intent at launch is sent on to SearchResultActivity; onNewIntent does the same
        // for later ones.
        handleIntent(getIntent());

        // initData builds the tabs and starts the first sync, so it must run after timeTV, tabs,
        // mViewPager and the refresh settings are ready.
        initData();

        // Starts the Pushy push listener for this app.
        Pushy.listen(this);

        if(Build.VERSION.SDK_INT>=23){
            // On API 23 and later, storage access is requested with request code 0, which
            // onRequestPermissionsResult passes to the default branch.
            if(ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
        }

        /**
         * For the rating dialog, store the current date if none is stored yet
         */
        String ratingDate = OPSettingInfo.getRatingDialogDisplayDate(getApplicationContext());
        Log.d("MainTabActivity","onCreate: IKT-last rating dialog displayed: "+ratingDate);
        // Only the first launch stores a date; ratingDialogNeedToBeDisplayed measures its
        // three-day wait from it.
        if (ratingDate == null || ratingDate.equals("")){
            Date c = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = df.format(c);

            OPSettingInfo.setRatingDialogDisplayDate(getApplicationContext(),formattedDate);
        }

        // The shake detector listens to the accelerometer at UI rate until onDestroy unregisters
        // it; handleShakeEvent only logs the count.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mShakeDetector = new OPShakeDetector();
        mShakeDetector.setOnShakeListener(new OPShakeDetector.OnShakeListener() {
            @Override
            public void onShake(int count) {
                handleShakeEvent(count);
            }
        });
        mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);

        // Opens the what's-new screen when the stored build differs from the running one or none
        // is stored.
        checkForWhatsNew();

        // Register receivers
        switchPhoneNumberReceiver = new SwitchPhoneNumberReceiver();
        // Each receiver registered from here on is unregistered in onDestroy with a matching null
        // check.
        registerReceiver(switchPhoneNumberReceiver,filterSwitchPhoneNum);

        dataReloadReceiver = new DataReloadReceiver();
        registerReceiver(dataReloadReceiver,filterReloadData);

        undeliveredReceiver = new UndeliveredReceiver();
        registerReceiver(undeliveredReceiver,filterUndelivered);

        languageChangeReceiver = new LanguageChangeReceiver();
        registerReceiver(languageChangeReceiver,filterLanguageChange);

        forbiddenResponseReceiver = new ForbiddenResponseReceiver();
        registerReceiver(forbiddenResponseReceiver,filterForbiddenResp);

        cashOutSuccessReceiver = new CashOutSuccessReceiver();
        registerReceiver(cashOutSuccessReceiver, cashOutIntentFilter);

        batteryStateReceiver = new BatteryStateReceiver();
        registerReceiver(batteryStateReceiver,batteryIntentFilter);

        podUploadReceiver = new PodUploadReceiver();
        // The five POD queue actions are added here, before registering, so podUploadReceiver
        // hears all of them.
        podUploadIntentFilter.addAction("com.zalritra.delivery.uat.QUEUE_PICKUP_PROC_INTENT_FILTER");
        podUploadIntentFilter.addAction("com.zalritra.delivery.uat.QUEUE_DELIVER_PROC_INTENT_FILTER");
        podUploadIntentFilter.addAction("com.zalritra.delivery.uat.QUEUE_MILKRUN_PICKUP_PROC_INTENT_FILTER");
        podUploadIntentFilter.addAction("com.zalritra.delivery.uat.QUEUE_MILKRUN_DELIVER_PROC_INTENT_FILTER");
        podUploadIntentFilter.addAction("com.zalritra.delivery.uat.POD_QUEUE_PROCESSED_INTENT_FILTER");
        registerReceiver(podUploadReceiver, podUploadIntentFilter);

        // A pending-expense notification lands here and opens the expense feed on top.
        if (getIntent().hasExtra("pending_intent_pending_expense")) {
            Intent expenseFeedIntent = new Intent(MainTabActivity.this, ExpenseFeedActivity.class);
            expenseFeedIntent.putExtra("fromMain","1");
            startActivity(expenseFeedIntent);
            overridePendingTransition(R.anim.bottomin, R.anim.normal);
        }

        if (getIntent().hasExtra("new_chat_message")) {
            // When the stored login flag reads "true", the request goes to LoginActivity with the
            // same extra and this screen finishes; otherwise the chat opens directly with the
            // shipment passed in the intent.
            if (OPSettingInfo.getIsLogin(getApplicationContext()).equals("true")){
                Intent intent = new Intent(MainTabActivity.this, LoginActivity.class);
                intent.putExtra("new_chat_message", "new_chat_message");
                startActivity(intent);
                finish();
            }else{
                CustomMediaMessagesActivity.open(MainTabActivity.this, (ShipmentInfo) getIntent().getParcelableExtra("shipment_info"));
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
            }
        }

        // Same routing as the chat extra: either a login hand-off with the extra, or the expense
        // form opened straight away.
        if (getIntent().hasExtra("pending_intent_new_expense")) {
            if (OPSettingInfo.getIsLogin(getApplicationContext()).equals("true")){
                Intent intent = new Intent(MainTabActivity.this, LoginActivity.class);
                intent.putExtra("pending_intent_new_expense", "pending_intent_new_expense");
                startActivity(intent);
                finish();
            }else{
                Intent expenseFormIntent = new Intent(MainTabActivity.this, ExpenseFormActivity.class);
                expenseFormIntent.putExtra("fromMain","1");
                startActivity(expenseFormIntent);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
            }
        }

        if (getIntent().hasExtra("pending_intent_expense_camera")) {
            if (OPSettingInfo.getIsLogin(getApplicationContext()).equals("true")){
                Intent intent = new Intent(MainTabActivity.this, LoginActivity.class);
                intent.putExtra("pending_intent_expense_camera", "pending_intent_expense_camera");
                startActivity(intent);
                finish();
            }else{
                // The camera opens only while this screen is not finishing; otherwise the request
                // goes to LoginActivity like the branch above.
                if (!isFinishing()) {
                    checkAndOpenCamera();
                }else{
                    Intent intent = new Intent(MainTabActivity.this, LoginActivity.class);
                    intent.putExtra("pending_intent_expense_camera", "pending_intent_expense_camera");
                    startActivity(intent);
                    finish();
                }
            }
        }

        // Each showcase runs only once, keyed by its showOnce id, and the queue shows them in
        // order.
        FancyShowCaseView rewardShowcaseView = new FancyShowCaseView.Builder(this)
                .focusOn(rewardContainerLayout)
                .title(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("your_fiat_reward"))
                .showOnce("fiatRewardShowcaseView")
                .roundRectRadius(90)
                .focusCircleRadiusFactor(1.5)
                .titleSize(20, TypedValue.COMPLEX_UNIT_SP)
                .build();

        FancyShowCaseView settingShowcaseView = new FancyShowCaseView.Builder(this)
                .focusOn((getNavButtonView(toolbar) != null) ? getNavButtonView(toolbar) : settingActionLabel )
                .title(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("app_settings"))
                .showOnce("settingShowcaseView")
                .roundRectRadius(90)
                .focusCircleRadiusFactor(2.0)
                .titleSize(20, TypedValue.COMPLEX_UNIT_SP)
                .build();

        // With the wallet shown, the summary is fetched with isLaunching true, so the app-update
        // check runs after it. Without the wallet, only the settings showcase runs and no update
        // check starts here.
        if (OPUserInfo.isWalletDisplayed(getApplicationContext())){
            rewardContainerLayout.setVisibility(View.VISIBLE);
            getUserRewardSummary(true);
            new FancyShowCaseQueue()
                    .add(rewardShowcaseView)
                    .add(settingShowcaseView)
                    .show();
        }else{
            rewardContainerLayout.setVisibility(View.GONE);
            new FancyShowCaseQueue()
                    .add(settingShowcaseView)
                    .show();

        }

        // Clears leftover image files from these two folders at every launch.
        Utils.deleteImageFiles("/openport/photo/");
        Utils.deleteImageFiles("/openport/signature/");

        checkForDataSaverRestriction();
        // Asks Google Play services whether high-accuracy location settings are met and, if not,
        // shows the system resolution dialog.
        checkLocationServiceSatisfied();
        checkForOverlayFloatingPermission();

        // Resets the XMPP-config flag before starting the chat service.
        OPSettingInfo.setXMPPConfigRequested(getApplicationContext(), false);
        ChatIntentService.startChatService(getApplicationContext());
    }

    /**
     * Returns the toolbar's first ImageButton child, which here is the drawer toggle's navigation
     * button, or null when there is none.
     */
    private ImageButton getNavButtonView(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Handles search intents that arrive while the activity already exists.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Stores the screen size for other code to read. On API 23 and later without overlay
     * permission, it opens the system screen for that permission.
     */
    private void checkForOverlayFloatingPermission() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        OPSettingInfo.setScreenSize(this, displayMetrics.widthPixels, displayMetrics.heightPixels);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(myIntent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
        } else {
            Log.d("MainTabActivity", "checkForOverlayFloatingPermission: IKT-overlay permission is granted");
        }
    }

    /**
     * Starts the floating overlay service.
     */
    private void startOverfloatService() {
        startService(new Intent(MainTabActivity.this, OPFloatingViewService.class));
    }

    /**
     * Stops the floating overlay service.
     */
    private void stopOverfloatService() {
        stopService(new Intent(MainTabActivity.this, OPFloatingViewService.class));
    }

    // Runtime location service check.
    private void checkLocationServiceSatisfied() {
        // Builds and connects a client only for the one settings check below.
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addApi(LocationServices.API).build();
        mGoogleApiClient.connect();
        LocationRequest locationRequest = new LocationRequest();
        // Asks about high-accuracy updates every 10 s, or every 5 s at the fastest.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                        builder.build());

        // Add a listener to handle results (enabling or denying location):
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    // Only RESOLUTION_REQUIRED is acted on. Success or an unresolvable state falls
                    // through the switch and does nothing.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, or can be fixed by showing the user a dialog:
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(MainTabActivity.this, 69);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }

    /**
     * Offers an app update when the store build number is higher than the local one. For example,
     * local "118" and store "120" show the dialog, while equal or lower builds show nothing.
     */
    private void checkPlayStoreAppVersion(String playStoreVersion, String playStoreBuild) {
        String version = SystemUtils.getVersion(this);
        String build = SystemUtils.getBuildNumber(this);
        Log.d("MainTabActivity", "checkPlayStoreAppVersion: Current PlayStore app version: " + playStoreVersion);
        String question = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("update_app_maessage");

        // The localized text takes two arguments, each "version (build)", for the current and the
        // store release.
        String message = String.format(question, version + " (" + build + ")", playStoreVersion + " (" + playStoreBuild + ")");
        Log.d("MainTabActivity", "checkPlayStoreAppVersion: question: " + question);
        Log.d("MainTabActivity", "checkPlayStoreAppVersion: message: " + message);
        // Both builds are compared as integers; checkForUpdate has already made sure the store
        // build has digits only.
        if (Integer.parseInt(build) < Integer.parseInt(playStoreBuild)) {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(OPLanguageHandler
                            .getInstance(this).getStringValue("update_app"))
                    .setContentText(message)
                    .setConfirmText(OPLanguageHandler
                            .getInstance(this).getStringValue("update_button").toUpperCase())
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                            // Tries the store app's market URI first and falls back to the web
                            // page; a toast reports when neither can be opened.
                            rateIntent.setData(Uri.parse("market://details?id=com.zalritra.delivery"));
                            boolean marketFound = rateViaPlayStore(rateIntent);
                            if (marketFound) {
                            } else {
                                rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.zalritra.delivery"));
                                marketFound = rateViaPlayStore(rateIntent);

                                if (!marketFound) {
                                    Toast.makeText(MainTabActivity.this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
                                }
                            }
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    })
                    .setCancelText(OPLanguageHandler
                            .getInstance(getApplicationContext()).getStringValue("button_cancel").toUpperCase())
                    .show();
        }
    }

    /**
     * Starts the intent and reports whether any activity handled it, turning
     * ActivityNotFoundException into false.
     */
    private boolean rateViaPlayStore(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Slides the reward value in; also called from onResume so the label animates whenever the
     * screen returns.
     */
    private void animateFiatReward() {
        Animation rate_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in);
        rewardValueLabel.startAnimation(rate_anim);
    }

    /**
     * Fetches the wallet summary. A null or "timeout" reply shows a connection toast; any other
     * reply is parsed, and only when isLaunching is true does the update check follow.
     */
    private void getUserRewardSummary(final boolean isLaunching) {
        MainTask mainTask = new MainTask(MainTabActivity.this);
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                Log.d("MainTabActivity", "IKT-result-summary: " + result);
                if (result != null) {
                    if (result.equals("timeout")) {
                        Toast.makeText(getApplicationContext(), OPLanguageHandler
                                .getInstance(getApplication()).getStringValue("dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();
                    } else {
                        parseFiatReward(result);
                        if (isLaunching) {
                            checkForUpdate();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), OPLanguageHandler
                            .getInstance(getApplication()).getStringValue("dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // "reward_data_summary" tells MainTask which request to run; the reply arrives in the
        // listener above.
        mainTask.execute("reward_data_summary");
    }

    private void parseFiatReward(String json) {
        // An empty object means no wallet data; the placeholder currency "XXX" makes
        // setupFiatReward show "00".
        if (json.equals("{}")) {
            setupFiatReward("XXX", 0.0);
        } else {
            try {
                JSONObject object = new JSONObject(json);
                if (object.has("status")) {
                    String status = object.optString("status");
                    // A "403" status ends the session: syncing stops, both tasks are cancelled,
                    // and the session-expired dialog opens if the activity is still alive.
                    if (status.equals("403")) {
                        handler.removeCallbacks(runnableSync);
                        minutes = 0;
                        if (mTimer != null)
                            mTimer.cancel();
                        if (!isFinishing() && getApplicationContext() != null) {
                            if (validateLocalShipmentTask != null) {
                                validateLocalShipmentTask.cancel(true);
                            }

                            if (syncMainTask != null) {
                                syncMainTask.cancel(true);
                            }
                            Utils.showSessionExpiredDialog(this);

                        }
                    } else {
                        // Only replies with a currency field are parsed by Gson into
                        // rewardSummaryInfo, which the wallet screen later needs as an extra.
                        if (object.has("currency")) {
                            Gson gson = new Gson();
                            rewardSummaryInfo = gson.fromJson(json, OPRewardSummaryInfo.class);
                            setupFiatReward(rewardSummaryInfo.getCurrency(), rewardSummaryInfo.getValue());

                        } else {
                            setupFiatReward("XXX", 0.0);
                        }
                    }
                } else {
                    if (object.has("currency")) {
                        Gson gson = new Gson();
                        rewardSummaryInfo = gson.fromJson(json, OPRewardSummaryInfo.class);
                        setupFiatReward(rewardSummaryInfo.getCurrency(), rewardSummaryInfo.getValue());

                    } else {
                        setupFiatReward("XXX", 0.0);
                    }
                }

            } catch (JSONException e) {
                // A malformed reply still leaves a "00" value on screen before the error toast.
                setupFiatReward("XXX", 0.0);
                Toast.makeText(getApplicationContext(), OPLanguageHandler
                        .getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    private void setupFiatReward(String currency, double value) {
        // "XXX" is the placeholder from parseFiatReward; any real code is shown as symbol plus
        // formatted value.
        if (currency.equals("XXX")) {
            rewardValueLabel.setText("00");

        } else {
            rewardValueLabel.setText(Utils.getFiatCurrencySymbol(currency) + Utils.getFiatRewardValueFormatted(value));
        }
        animateFiatReward();
    }

    /**
     * Continues only when both fine and coarse location are granted, but asks only for fine. After
     * one refusal, it shows a toast and does not ask again.
     */
    private void doPingServiceCheck() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int result2 = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED) {
            if (!OPSettingInfo.isCountryStored(getApplicationContext())) {
                initiateLocationDetection();
            }
            checkPingService();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainTabActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(this, OPLanguageHandler.getInstance(this).getStringValue("location_service_needed_toast"), Toast.LENGTH_SHORT).show();
            } else {
                // The answer arrives in onRequestPermissionsResult under
                // MY_PERMISSIONS_REQUEST_LOCATION.
                ActivityCompat.requestPermissions(MainTabActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }

    /**
     * Shows a dialog that cannot be dismissed; its OK clears displayingExpiryDialog, opens
     * LoginActivity and closes this screen.
     */
    private void onLoginExpired() {
        displayingExpiryDialog = true;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainTabActivity.this);
        alertDialog.setMessage(
                OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("dialog_expiry_message"));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        displayingExpiryDialog = false;
                        Intent relogin = new Intent(MainTabActivity.this, LoginActivity.class);
                        relogin.putExtra("pending_intent_expense_camera", "pending_intent_expense_camera");
                        startActivity(relogin);
                        finish();
                    }
                });
        alertDialog.create().show();
    }

    /**
     * Shake events are only logged.
     */
    private void handleShakeEvent(int number) {
        Log.d("MainTabActivity", "handleShakeEvent: IKT-Number of shake: " + number);
    }

    /**
     * The list comes from Utils.getWhatsNew. Its RESULT_OK reply stores the version and build and
     * then runs the manufacturer check.
     */
    private void displayWhatsNew() {
        Intent i = new Intent(this, WhatsNewActivity.class);
        i.putExtra("item_wrapper", Utils.getWhatsNew(getApplicationContext()));
        i.putExtra("title_text", "What's New in App Version " + SystemUtils.getVersion(this) + " (Build " + SystemUtils.getBuildNumber(getApplicationContext()) + ")");
        startActivityForResult(i, WHATS_NEW_REQUEST_CODE);
    }

    /**
     * From API 24, warns when the system restricts this app's background data and offers the
     * per-app data-saver settings screen.
     */
    private void checkForDataSaverRestriction() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d("MainTabActivity", "checkForDataSaverRestriction: IKT-RESTRICT-Android >= N, checking data saver...");
            if (isBackgroundDataRestricted()) {
                Log.d("MainTabActivity", "checkForDataSaverRestriction: IKT-RESTRICT-Data saver restriction is enabled");
                String message = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("disable_data_saver");
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("data_saver_enabled"))
                        .setContentText(String.format(message, getString(R.string.app_name), getString(R.string.app_name)))
                        .setConfirmText(OPLanguageHandler
                                .getInstance(getApplicationContext()).getStringValue("disable").toUpperCase())
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                Intent intent = new Intent();
                                // The package data opens the settings page for this app; NEW_TASK,
                                // EXCLUDE_FROM_RECENTS and NO_HISTORY keep that page out of the
                                // back stack.
                                intent.setAction(android.provider.Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .setCancelText(OPLanguageHandler
                                .getInstance(getApplicationContext()).getStringValue("button_cancel").toUpperCase());
                sweetAlertDialog.show();
            }
        } else {
            Log.d("MainTabActivity", "checkForDataSaverRestriction: IKT-RESTRICT-Android < N, no data saver feature...");
        }
    }

    /**
     * Reads getRestrictBackgroundStatus, which needs API 24; checkForDataSaverRestriction calls it
     * only there. Disabled and whitelisted both count as not restricted.
     */
    public boolean isBackgroundDataRestricted() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (SystemUtils.isUAT(this.getApplicationContext())) {
                // UAT builds also show the raw status value in a toast.
                Toast.makeText(this, "IKT-RESTRICT STATUS: " + String.valueOf(connectivityManager.getRestrictBackgroundStatus()), Toast.LENGTH_LONG).show();
            }
            switch (connectivityManager.getRestrictBackgroundStatus()) {
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                    Log.d("MainTabActivity", "isBackgroundDataRestricted: IKT-RESTRICT_BACKGROUND_STATUS_DISABLED");
                    return false;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                    Log.d("MainTabActivity", "isBackgroundDataRestricted: IKT-RESTRICT_BACKGROUND_STATUS_WHITELISTED");
                    return false;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                    Log.d("MainTabActivity", "isBackgroundDataRestricted: IKT-RESTRICT_BACKGROUND_STATUS_ENABLED");
                    return true;
            }
        }
        // Reached when there is no ConnectivityManager or an unknown status comes back.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera file path so the TAKE_PHOTO result can still be handled after the
        // process is recreated.
        if (picture != null) {
            outState.putString("picture", picture.getAbsolutePath());
        }
    }

    @Override
    protected void onResume() {
        // Registers for queue status changes on every resume, so onQueueStatusUpdated keeps the
        // queue button current.
        OPQueueHandler.getInstance().setQueueStatusChangeListener(this);
        // With no event queue and no POD queue, the title is shown. Otherwise the queue button
        // replaces it, and the queues may be processed below.
        if (!OPQueueHandler.getInstance().isQueueAvailable(getApplicationContext()) && !OPPodQueueHandler.getInstance().isPodQueueAvailable(getApplicationContext())) {
            Log.d("MainTabActivity", "onResume: IKT-isQueueAvailable onResume NOT");
            queueButton.setVisibility(View.GONE);
            titleLabel.setVisibility(View.VISIBLE);
        } else {
            Log.d("MainTabActivity", "onResume: IKT-isQueueAvailable onResume");
            queueButton.setVisibility(View.VISIBLE);
            titleLabel.setVisibility(View.GONE);

            if (!"0".equals(SystemUtils.getNetworkType(this))) {
                // The event queue is processed only when online and its handler says automatic
                // processing applies.
                if (OPQueueHandler.getInstance().autoProcessedQueue(getApplicationContext()))
                    OPQueueHandler.getInstance().processQueue(getApplicationContext());
            }

            // POD queue
            if (OPPodQueueHandler.getInstance().isPodQueueAvailable(getApplicationContext())) {
                // The POD queue is processed only when online and the automatic POD processing
                // setting is on; both skips are logged.
                if (!"0".equals(SystemUtils.getNetworkType(this))) {
                    if (OPSettingInfo.isAutomaticPodQueueProcessingEnabled(getApplicationContext())) {
                        Log.d("MainTabActivity", "onResume: IKT-POD queue is available, processing it now...");
                        OPPodQueueHandler.getInstance().processQueue(getApplicationContext());
                    } else
                        Log.d("MainTabActivity", "onResume: IKT-POD queue is available but NOT processed due to automatic processing is disabled");
                } else
                    Log.d("MainTabActivity", "onResume: IKT-POD queue is available but NOT processed due to NOT connected to the Internet");
            }
        }

        // When opened from the background, the route button becomes a Back button and the settings
        // button is hidden.
        if (getIntent().hasExtra("fromBackground")) {
            routeVisualizationButton.setVisibility(View.VISIBLE);
            routeVisualizationButton.setBackgroundResource(R.drawable.button_close_b);
            routeVisualizationButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("back"));
            settingBtn.setVisibility(View.GONE);
        } else {
            showHideRouteButton(tabs.getSelectedTabPosition());
        }

        if (SystemUtils.getNetworkType(getApplicationContext()).equals("0")) {
            // Internet offline label
            timeTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("offline_text"));
            Animation time_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in);
            timeTV.startAnimation(time_anim);
        }

        // Check write settings permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later, the write-settings screen opens on every resume until the
            // permission is granted.
            boolean value = (Settings.System.canWrite(this));
            Log.d("MainTabActivity", "onResume: IKT-writeSetting: " + value);
            if (!value) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + this.getPackageName()));
                startActivity(intent);
            }
        }

        // A list-view change made elsewhere is picked up once: the tabs are rebuilt on the current
        // tab and the flag is cleared.
        if (OPSettingInfo.isListViewChange(getApplicationContext())) {
            selectedFragment = mViewPager.getCurrentItem();
            setupViewPager(false);
            OPSettingInfo.setListViewChange(getApplicationContext(), false);
        }

        // The FAB menu is shown again on every resume, in case a scroll had hidden it.
        fabMenu.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.landing_jet);
        fabMenu.startAnimation(anim);

        // Restarts a sync that hideTabAndList cancelled, after cancelling any leftover task.
        if (isSyncCanceled) {
            if (syncMainTask != null) {
                syncMainTask.cancel(true);
            }
            syncData(false, false);
            isSyncCanceled = false;
        }

        Utils.recordScreenViewForFirebaseAnalytics(this, "Main Screen");

        animateFiatReward();
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // While the expense banner is open, Back only slides it away and restores the FAB, scrim
        // and title.
        if (isExpenseNotifDisplayed) {
            Animation push_up_notif = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_notif);
            push_up_notif.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                    expenseNotifLayout.setVisibility(View.GONE);
                    fabMenu.setVisibility(View.VISIBLE);
                    frameLayout.getBackground().setAlpha(0);
                    frameLayout.setClickable(false);
                    if (queueButton.getVisibility() != View.VISIBLE) {
                        titleLabel.setVisibility(View.VISIBLE);
                    }
                    isExpenseNotifDisplayed = false;
                }
            });
            expenseNotifLayout.startAnimation(push_up_notif);
        } else {
            // Otherwise the task goes to the background without finishing, so the activity and its
            // sync loop stay alive.
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("MainTabActivity", "onDestroy: IKT-MainTabActivity is destroyed..");
        // Cancels both tasks and the scheduled sync first, so no reply or tick reaches a destroyed
        // activity.
        if (validateLocalShipmentTask != null) {
            validateLocalShipmentTask.cancel(true);
        }

        if (syncMainTask != null) {
            syncMainTask.cancel(true);
        }

        handler.removeCallbacks(runnableSync);

        minutes = 0;
        if (mTimer != null) {
            mTimer.cancel();
        }

        // Pairs with the sensor registration in onCreate.
        mSensorManager.unregisterListener(mShakeDetector);

        if (switchPhoneNumberReceiver != null) {
            Log.d("MainTabActivity", "onDestroy: IKT-MainTabActivity-Un-registering SwitchPhoneNumberReceiver");
            unregisterReceiver(switchPhoneNumberReceiver);
        }
        if (dataReloadReceiver != null) {
            Log.d("MainTabActivity", "onDestroy: IKT-MainTabActivity-Un-registering SwitchPhoneNumberReceiver");
            unregisterReceiver(dataReloadReceiver);
        }

        if (undeliveredReceiver != null) {
            Log.d("MainTabActivity", "onDestroy: IKT-MainTabActivity-Un-registering UndeliveredReceiver");
            unregisterReceiver(undeliveredReceiver);
        }

        if (languageChangeReceiver != null) {
            Log.d("MainTabActivity", "onDestroy: IKT-MainTabActivity-Un-registering LanguageChangeReceiver");
            unregisterReceiver(languageChangeReceiver);
        }

        if (forbiddenResponseReceiver != null)
            unregisterReceiver(forbiddenResponseReceiver);

        if (cashOutSuccessReceiver != null)
            unregisterReceiver(cashOutSuccessReceiver);

        if (podUploadReceiver != null)
            unregisterReceiver(podUploadReceiver);
        if (batteryStateReceiver != null)
            unregisterReceiver(batteryStateReceiver);

        // Clears the callbacks set in onCreate so the shared receivers stop holding this activity.
        OPNetworkChangeReceiver.init(getApplicationContext(), null);
        OPAutoRefreshSettingReceiver.init(getApplicationContext(), null);
        OPGpsProviderChangeReceiver.getInstance().setProviderChangeCallBack(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:

                // An empty grant array, which means the request was cancelled, counts as denied
                // and shows a toast.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    checkPingService();
                    if (!OPSettingInfo.isCountryStored(getApplicationContext())) {
                        initiateLocationDetection();
                    }
                } else {
                    Toast.makeText(this, OPLanguageHandler.getInstance(this).getStringValue("location_service_not_granted_toast"), Toast.LENGTH_LONG).show();
                }

                break;
            case MY_PERMISSIONS_REQUEST_CAMERA:
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Log.d("MainTabActivity", "onRequestPermissionsResult: IKT-access camera: granted by user");
                    // The camera opens as soon as the camera permission is granted.
                    openUpCamera();
                } else {
                    Log.d("MainTabActivity", "onRequestPermissionsResult: IKT-access camera: not granted by user");
                    Toast.makeText(this,
                            OPLanguageHandler.getInstance(this).getStringValue("camera_access_not_granted_toast")
                            , Toast.LENGTH_LONG).show();
                }
                break;
            default:
                // Request code 0 from the storage request in onCreate lands here.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MainTabActivity", "onActivityResult: IKT-requestCode: " + requestCode);
        // Only RESULT_OK replies are handled. Replies that carry data are matched by request code
        // in the first branch; TAKE_PHOTO and the expense-finish dialog come back without data.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode == MY_SORT_REQUEST_CODE) {
                    String sortBy = data.getStringExtra("sortBy");
                    Log.d("MainTabActivity", "onActivityResult: IKT-sort: " + sortBy);
                    if (sortBy != null && !sortBy.equals("")) {
                        OPSettingInfo.setSortBy(getApplicationContext(), sortBy);
                        currentSortLabel.setText(Utils.getSortLabel(getApplicationContext(), sortBy));
                        selectedFragment = mViewPager.getCurrentItem();
                        // The tabs are rebuilt on the same tab so the new sort order applies at
                        // once.
                        setupViewPager(false);
                    }
                } else if (requestCode == WHATS_NEW_REQUEST_CODE) {
                    Log.d("MainTabActivity", "onActivityResult: IKT-onActivityResult: What's new finished");
                    OPSettingInfo.setLastVersion(getApplicationContext(), SystemUtils.getVersion(this));
                    OPSettingInfo.setLastBuild(getApplicationContext(), SystemUtils.getBuildNumber(this));
                    // Runs the manufacturer check right after the what's-new screen.
                    checkForXiaomiManufacturer();
                } else if (requestCode == CODE_DRAW_OVER_OTHER_APP_PERMISSION) {
                    Log.d("MainTabActivity", "onActivityResult: IKT-permission granted..");
                }
            } else {
                if (requestCode == TAKE_PHOTO) {
                    try {
                        Log.d("MainTabActivity", "onActivityResult: IKT-pic-absolute-path: " + picture.getAbsolutePath());
                        // The saved capture is compressed off the main thread; its onPostExecute
                        // stores a pending expense. Any exception, for example from a missing
                        // picture, is only printed.
                        new ImageCompressionAsyncTask(getApplicationContext()).execute(picture.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == MY_REQUEST_CODE_EXPENSE_FINISH) {
                    // Tells other screens that a pending expense was created.
                    sendBroadcast(new Intent("com.zalritra.delivery.EXPENSE_CREATED"));
                }
            }
        }
    }

    /**
     * Sets the first trigger to today at 22:01, without moving it forward if that time has passed,
     * and repeats inexactly once a day with RTC_WAKEUP.
     */
    private void setupAlarmManager() {
        Log.d("MainTabActivity", "setupAlarmManager: IKT-seting up alarm...");
        Calendar updateTime = Calendar.getInstance();
        updateTime.setTimeInMillis(System.currentTimeMillis());
        updateTime.set(Calendar.HOUR_OF_DAY, 22);
        updateTime.set(Calendar.MINUTE, 1);
        if (alarmManager != null && alarmIntent != null)
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    /**
     * Builds a persisted job with id 0 for OPExpenseJobService, with no network, idle or charging
     * needs, that must run within dueInMillis.
     */
    private JobInfo getJobInfoForFutureTask(Context context, long dueInMillis) {
        JobInfo.Builder builder;
        ComponentName mServiceName = new ComponentName(context, OPExpenseJobService.class);
        builder = new JobInfo.Builder(0, mServiceName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                .setOverrideDeadline(dueInMillis)
                .setRequiresDeviceIdle(false)
                .setRequiresCharging(false)
                .setPersisted(true);

        return builder.build();
    }

    /**
     * With no stored Pushy registration id, it offers to register. Registering logs out through
     * LoginActivity, but only when no queued events remain.
     */
    private void checkPushyRegistration() {
        String registrationId = OPSettingInfo.getPushyRegistrationId(getApplicationContext());
        Log.d("MainTabActivity", "checkPushyRegistration: IKT-Pushy registrationID: " + registrationId);
        if (registrationId == null || registrationId.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainTabActivity.this);
            builder.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("push_reg_title_dialog"));
            builder.setMessage(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("push_reg_msg_dialog"));
            builder.setCancelable(true);
            builder.setPositiveButton(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("register_button"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // If queued events exist, the user cannot leave; a toast explains this
                            // and nothing is reset.
                            if (!OPDatabaseHandler.getInstance(getApplicationContext()).isQueueAvailable()) {
                                OPSettingInfo.setIsLogin(getApplicationContext(), "true");
                                // Database version 2 resets only the queue table, while version 3
                                // and above reset queue and shipment tables.
                                if (OPDatabaseHandler.getInstance(getApplicationContext()).getDatabaseVersion() == 2) {
                                    OPDatabaseHandler.getInstance(getApplicationContext()).resetQueueTable();
                                }
                                if (OPDatabaseHandler.getInstance(getApplicationContext()).getDatabaseVersion() >= 3) {
                                    OPDatabaseHandler.getInstance(getApplicationContext()).resetQueueAndShipmentTable();
                                }
                                Intent intent = new Intent(MainTabActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(MainTabActivity.this,
                                        OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("exit_not_allowed_toast"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

            builder.setNegativeButton(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("cancel_button"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });


            // The dialog is shown only while the activity is not finishing.
            if (!isFinishing()) {
                builder.show();
            }
        }
    }

    private void checkForXiaomiManufacturer() {
        Log.d("MainTabActivity", "checkForXiaomiManufacturer: IKT-Manufacturer: " + Build.MANUFACTURER);
        // Compares the device manufacturer in lower case. The auto-start dialog opens only for
        // that maker and only until it has been shown once.
        if (Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
            {
                if (!OPSettingInfo.isAutoStartDialogDisplayed(getApplicationContext())) {
                    Intent intent = new Intent(this, AutostartDialogActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.bottomin, R.anim.normal);
                }
            }
        }
    }

    private void checkPingService() {
        // With the country set to India and offline mode on, the ping service is stopped and
        // auto-refresh is turned off. Otherwise the service is started, with
        // startForegroundService on API 26 and later.
        if (("India".equals(OPSettingInfo.getCountry(getApplicationContext()))) && OPSettingInfo.isOffline(getApplicationContext())) {
            if (TimerService.getInstance() != null) {
                TimerService.getInstance().stopSelf();
            }
            isRefreshEnabled = false;
        } else {
            if (TimerService.getInstance() == null) {
                Log.d("MainTabActivity", "checkPingService: IKT-checkPingService(): service not running");
                Intent intent = new Intent(this, TimerService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            } else {
                Log.d("MainTabActivity", "checkPingService: IKT-checkPingService(): already started");
            }

            // A second check against the system's running-service list starts the service again if
            // its class is not found there.
            if (!isPingServiceRunning(TimerService.class)) {
                Log.d("MainTabActivity", "checkPingService: IKT-checkPingService(): ping service running is false");
                Intent intent = new Intent(this, TimerService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            }
        }
    }

    /**
     * Compares the given class name with each running service's class name.
     */
    private boolean isPingServiceRunning(Class<?> TimerService) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (TimerService.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void checkForWhatsNew() {
        String lastBuild = OPSettingInfo.getLastBuild(getApplicationContext());
        // Shows what's new when no build is stored or the stored build differs from the running
        // one.
        if (lastBuild != null && !lastBuild.equals("")) {
            if (!lastBuild.equals(SystemUtils.getBuildNumber(this))) {
                displayWhatsNew();
            }
        } else {
            displayWhatsNew();
        }
    }

    /**
     * Rebuilds the adapter with new MainFragments, each told its type in a setter and in
     * arguments. The undelivered tab is added third only when such shipments exist and the setting
     * allows it.
     */
    private void setupViewPager(boolean isFromSearch) {

        progressBar.setVisibility(View.GONE);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        MainFragment frag1 = new MainFragment();
        frag1.setMainFragmentListener(this);
        frag1.setMainFragmentReloadListener(this);
        frag1.setFragmentType("fragment_type_pending");
        Bundle bundle = new Bundle();
        bundle.putString("fragment_type", "fragment_type_pending");
        frag1.setArguments(bundle);
        adapter.addFrag(frag1, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("assigned_tab_title"));

        MainFragment frag2 = new MainFragment();
        frag2.setMainFragmentListener(this);
        frag2.setMainFragmentReloadListener(this);
        frag2.setFragmentType("fragment_type_pickup");
        Bundle bundle1 = new Bundle();
        bundle1.putString("fragment_type", "fragment_type_pickup");
        frag2.setArguments(bundle1);
        adapter.addFrag(frag2, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("intransit_tab_title"));

        if (OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext()) &&
                OPSettingInfo.isShowUndelivered(getApplicationContext())) {
            // Four tabs use scrollable mode and three use fixed mode; setupTabIconColor may force
            // fixed mode again when tab text is hidden.
            tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
            Log.d("MainTabActivity", "setupViewPager: IKT-create new undelivered tab..");
            MainFragment frag4 = new MainFragment();
            frag4.setMainFragmentListener(this);
            frag4.setMainFragmentReloadListener(this);
            frag4.setFragmentType("fragment_type_undelivered");
            Bundle bundle2 = new Bundle();
            bundle2.putString("fragment_type", "fragment_type_undelivered");
            frag4.setArguments(bundle2);
            adapter.addFrag(frag4, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("undelivered_tab_title"));
        } else {
            Log.d("MainTabActivity", "setupViewPager: IKT-don't create new undelivered tab..");
            tabs.setTabMode(TabLayout.MODE_FIXED);
        }

        MainFragment frag3 = new MainFragment();
        frag3.setMainFragmentListener(this);
        frag3.setMainFragmentReloadListener(this);
        frag3.setFragmentType("fragment_type_delivered");
        Bundle bundle3 = new Bundle();
        bundle3.putString("fragment_type", "fragment_type_delivered");
        frag3.setArguments(bundle3);
        adapter.addFrag(frag3, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("delivered_tab_title"));

        adapter.notifyDataSetChanged();
        mViewPager.setAdapter(adapter);
        tabs.setupWithViewPager(mViewPager);
        // Clamps a tab index left from a four-tab layout. For example, index 3 with three tabs
        // becomes 2, so getTabAt cannot return null.
        if (selectedFragment >= tabs.getTabCount()) {
            selectedFragment = tabs.getTabCount() - 1;
        }
        tabs.getTabAt(selectedFragment).select();
        showHideRouteButton(selectedFragment);

        // Rebuilds after a single shipment download pass true and keep the running countdown and
        // pending sync.
        if (!isFromSearch) {
            if (mTimer != null)
                mTimer.cancel();
            minutes = 0;
            mTimer = new Timer();
            // setSyncTimerTask also removes runnableSync, so the next sync must be posted after
            // it, as done below.
            setSyncTimerTask();

            if (isRefreshEnabled) {
                // refreshSeconds is turned into milliseconds, so 300 becomes 300000.
                handler.postDelayed(runnableSync, refreshSeconds * 1000);
            }
        }

        showTabAndList();
    }

    /**
     * Shows the tabs and list again and hides the search container; the title appears only when
     * the queue button is hidden.
     */
    private void showTabAndList() {
        if (queueButton.getVisibility() != View.VISIBLE) {
            titleLabel.setVisibility(View.VISIBLE);
        }
        searchContainer.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        tabs.setVisibility(View.VISIBLE);
        if (searchItem != null) {
            searchItem.setVisible(true);
            invalidateOptionsMenu();
        }
        mViewPager.clearOnPageChangeListeners(); // those of the last showing
        // The tab strip's own listener keeps the indicator in step with swipes; the second
        // listener updates icons, the route button and analytics per page.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (OPSettingInfo.isShowTabIcons(getApplicationContext()))
                    setupTabIconColor(position);
                showHideRouteButton(position);
                recordFragmentForFirebaseAnalytics(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if (OPSettingInfo.isShowTabIcons(getApplicationContext())) {
            setupTabIconColor(selectedFragment);
        }
    }

    /**
     * With four tabs, positions 0 to 2 (assigned, in transit, undelivered) get the route button;
     * with three tabs, only 0 and 1. The delivered tab never does.
     */
    private void showHideRouteButton(int position) {
        if (tabs.getTabCount() == 4) {
            if (position == 0 || position == 1 || position == 2) {
                routeVisualizationButton.setVisibility(View.VISIBLE);
                if (position == 0) {
                    selectedFragmentType = "fragment_type_pending";
                } else if (position == 1) {
                    selectedFragmentType = "fragment_type_pickup";
                } else {
                    selectedFragmentType = "fragment_type_undelivered";
                }
            } else {
                routeVisualizationButton.setVisibility(View.GONE);
            }
        } else {
            if (position == 0 || position == 1) {
                routeVisualizationButton.setVisibility(View.VISIBLE);
                if (position == 0) {
                    selectedFragmentType = "fragment_type_pending";
                } else {
                    selectedFragmentType = "fragment_type_pickup";
                }
            } else {
                routeVisualizationButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancels both tasks, marking a cancelled sync so onResume restarts it, then swaps the tabs
     * and list for the search container.
     */
    private void hideTabAndList() {
        if (validateLocalShipmentTask != null) {
            validateLocalShipmentTask.cancel(true);
        }
        if (syncMainTask != null) {
            syncMainTask.cancel(true);
            isSyncCanceled = true;
        }
        titleLabel.setVisibility(View.GONE);
        searchContainer.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        tabs.setVisibility(View.GONE);
        if (searchItem != null) {
            searchItem.setVisible(false);
        }
    }

    private void setupTabIconColor(int selectedPosition)
    {
        // Each tab gets its selected or plain icon. With three tabs, the last tab reads index 3,
        // for example i 2 with tabCount 3, so delivered keeps its own icon.
        int tabCount = tabs.getTabCount();
        for(int i=0; i<tabCount; i++)
        {
            if(tabCount == 4)
            {
                if (i == selectedPosition)
                {
                    tabs.getTabAt(i).setIcon(tabIconsSelected[i]);
                } else
                {
                    tabs.getTabAt(i).setIcon(tabIcons[i]);
                }
            } else
            {
                if(i == tabCount - 1)
                {
                    if (i == selectedPosition)
                    {
                        tabs.getTabAt(i).setIcon(tabIconsSelected[tabCount]);
                    } else
                    {
                        tabs.getTabAt(i).setIcon(tabIcons[tabCount]);
                    }
                } else
                {
                    if (i == selectedPosition)
                    {
                        tabs.getTabAt(i).setIcon(tabIconsSelected[i]);
                    } else
                    {
                        tabs.getTabAt(i).setIcon(tabIcons[i]);
                    }
                }
            }
        }

        // ============================================== Hide Tab Text ====================================================
        if(!OPSettingInfo.isShowTabText(getApplicationContext())){
            // When tab text is turned off, titles are cleared and the strip is fixed so icon-only
            // tabs share the width.
            for(int i=0; i<tabs.getTabCount(); i++){
                tabs.getTabAt(i).setText("");
            }
            tabs.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    private void recordFragmentForFirebaseAnalytics(int position)
    {
        String tabName = "";
        // The tab name depends on the tab count because position 2 is undelivered with four tabs
        // but delivered with three; any other position is logged as assigned.
        if(tabs.getTabCount() == 4)
        {
            switch (position)
            {
                case 0:
                    tabName = "Assigned";
                    break;
                case 1:
                    tabName = "Intransit";
                    break;
                case 2:
                    tabName = "Undeliverable";
                    break;
                case 3:
                    tabName = "Delivered";
                    break;
                default:
                    tabName = "Assigned";
            }
        } else
        {
            switch (position)
            {
                case 0:
                    tabName = "Assigned";
                    break;
                case 1:
                    tabName = "Intransit";
                    break;
                case 2:
                    tabName = "Delivered";
                    break;
                default:
                    tabName = "Assigned";
            }
        }
        // Recorded as a screen view such as "Main Screen: Delivered".
        tabName = "Main Screen: " + tabName;
        Utils.recordScreenViewForFirebaseAnalytics(this, tabName);
    }

    private void resetListProperties()
    {
        // Only the picked date is reset; it is called before a date search and before a reload
        // requested by a fragment.
        viewDate = "";
    }

    /**
     * 1. Add Camera Permission Check
     * 2. Validate Permissions
     * 2. Open Up Camera
     */
    private void checkAndOpenCamera()
    {
        // With permission, the camera opens. After one refusal, only a toast is shown. Otherwise
        // the permission is requested, and the grant opens the camera from
        // onRequestPermissionsResult.
        int cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        Log.d("MainTabActivity", "checkAndOpenCamera: IKT-cameraPermission: " + cameraPermission);

        if(cameraPermission == PackageManager.PERMISSION_GRANTED)
        {
            Log.d("MainTabActivity", "checkAndOpenCamera: IKT-camera permission granted");
            openUpCamera();
        } else
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
            {
                Log.d("MainTabActivity", "checkAndOpenCamera: IKT-camera permission NOT granted");
                Log.d("MainTabActivity", "checkAndOpenCamera: IKT-camera: " + OPLanguageHandler.getInstance(this). getStringValue("camera_access_needed_toast"));
                Toast.makeText(this, OPLanguageHandler.getInstance(this). getStringValue("camera_access_needed_toast"), Toast.LENGTH_SHORT) .show();
            } else
            {
                Log.d("MainTabActivity", "checkAndOpenCamera: IKT-camera permission NOT granted - request permission");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            }
        }
    }

    /**
     * 1. Open up Camera and Set Picture File with New generated Name
     */
    private void openUpCamera()
    {
        // The capture app writes the full photo to the file passed in EXTRA_OUTPUT; the result
        // comes back under TAKE_PHOTO.
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // ---------------------- Set a fixed path ------------------------
        String timeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/openport/photo/";
        File newdir = new File(dir);
        if (!newdir.exists())
        {
            newdir.mkdirs();
        }
        picture = new File(newdir, timeStamp + ".jpg");

        // Before API 24, a file URI is passed. From API 24, sharing a file URI with another app
        // throws FileUriExposedException, so a FileProvider URI is used; its authority must match
        // a provider declared with that name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
        } else
        {
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    getApplicationContext(),
                    "com.zalritra.delivery.uat.provider",
                    picture));
        }

        startActivityForResult(imageCaptureIntent, TAKE_PHOTO);
    }

    /**
     * 1. Show the expense notification banner
     * 2. Hide the fab menu
     */
    private void showExpenseNotification()
    {
        // Dims the screen with the scrim at alpha 180, hides the title and FAB menu, and drops the
        // banner in; each banner action and Back undo these steps.
        isExpenseNotifDisplayed = true;
        titleLabel.setVisibility(View.INVISIBLE);
        expenseNotifLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down_from_top);
        expenseNotifLayout.startAnimation(animation);
        frameLayout.getBackground().setAlpha(180);
        frameLayout.setClickable(true);
        fabMenu.setVisibility(View.GONE);
    }

    /**
     * This will build our custom notification
     * @return
     */
    private NotificationCompat.Builder buildNotification()
    {
        // 1. click on Notification Content
        Intent notificationContentIntent = new Intent(getApplicationContext(), MainTabActivity.class);
        // Tapping the notification body relaunches this activity with the new-expense extra, which
        // onCreate routes to the expense form.
        notificationContentIntent.putExtra("pending_intent_new_expense", "1");
        notificationContentIntent.putExtra("fromMain", "1");
        // The body, form and camera pending intents are created with different numbers, 113, 111
        // and 112.
        PendingIntent pendingIntentForContent = IntentUtil.createPendingIntent(getApplicationContext(), notificationContentIntent, 113);

        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(getApplicationContext(), "Expense")
                .setSmallIcon(R.drawable.ic_insight_logo_reverse)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_insight_logo))
                .setAutoCancel(true)
                .setContentIntent(pendingIntentForContent)
                .setContentTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("expense_to_submit_notif"))
                // Set content view for our complex layout notification
                .setContent(getComplexNotificationView());

        return notifBuilder;
    }

    private RemoteViews getComplexNotificationView()
    {
        // Each button in the custom layout relaunches this activity with its own extra, which
        // onCreate routes to the expense form or the camera.
        Intent expenseIntent = new Intent(getApplicationContext(), MainTabActivity.class);
        expenseIntent.putExtra("pending_intent_new_expense", "1");
        expenseIntent.putExtra("fromMain", "1");
        PendingIntent pendingIntentForExpense = IntentUtil.createPendingIntent(getApplicationContext(), expenseIntent, 111);

        Intent cameraExpenseIntent = new Intent(getApplicationContext(), MainTabActivity.class);
        cameraExpenseIntent.putExtra("pending_intent_expense_camera", "1");
        PendingIntent pendingIntentForCameraExpense = IntentUtil.createPendingIntent(getApplicationContext(), cameraExpenseIntent, 112);

        RemoteViews customNotifLayout = new RemoteViews(getPackageName(), R.layout.notification_expense_layout);
        customNotifLayout.setImageViewResource(R.id.notif_image_view, R.drawable.ic_insight_logo);
        customNotifLayout.setTextViewText(R.id.title_label, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("expense_to_submit_notif"));
        customNotifLayout.setOnClickPendingIntent(R.id.camera_expense_action, pendingIntentForCameraExpense);
        customNotifLayout.setOnClickPendingIntent(R.id.add_expense_action, pendingIntentForExpense);


        return customNotifLayout;
    }

    private void showExpenseRemoteNotification()
    {
        // Posts the custom expense notification, then plays the alarm sound and vibrates.
        NotificationCompat.Builder notifBuilder = buildNotification();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            // Posting with a fixed id replaces any earlier expense notification instead of
            // stacking them.
            notificationManager.notify(13201, notifBuilder.build());
        }

        Utils.playSound(getApplicationContext(), Utils.getAlarmUri());
        // Vibrate
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern alternates wait and vibrate times in milliseconds, starting with a wait of
        // 0; -1 plays it once without repeating.
        vibrator.vibrate(new long[]{0, 200, 100, 200, 500, 500, 500}, -1);
    }

    /**
     * This function is called to show dialog message
     *
     * @param content
     */
    public void createCustomDialog(String content)
    {
        // Info dialog used for announcements and for server messages from the language update; OK
        // only dismisses it.
        new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(OPLanguageHandler.getInstance(this).getStringValue("info_label"))
                .setContentText(content)
                .setConfirmText(OPLanguageHandler.getInstance(this).getStringValue("ok_button"))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sDialog)
                    {
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    private void handleIntent(Intent intent)
    {
        // Only ACTION_SEARCH intents are acted on; the query is passed on to SearchResultActivity.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            String query = intent.getStringExtra(SearchManager.QUERY);

            Intent searchIntent = new Intent(this, SearchResultActivity.class);
            searchIntent.putExtra("query", query);
            startActivity(searchIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_settings)
        {
            Intent settingsIntent = new Intent(this, SettingActivity.class);
            startActivity(settingsIntent);

            return true;
        } else if (id == R.id.action_search) {
            // The search and home items only toggle searchItem's visibility and report the event
            // as handled.
            if(searchItem != null)
                searchItem.setVisible(false);
            return true;
        } else
        {
            if (id == android.R.id.home)
            {
                if(searchItem != null)
                    searchItem.setVisible(true);
                return true;
            }
            else
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    private void initData()
    {
        // Reads the network type again; "0" turns isOnline off before choosing a path.
        String userType = SystemUtils.getNetworkType(this);

        if("0".equals(userType))
        {
            isOnline = false;
        }

        if(isOnline)
        {
            // Check Local database for data, If available then initialise our tabs
            OPDatabaseHandler databaseHandler = OPDatabaseHandler.getInstance(getApplicationContext());
            // When online, any local shipments are shown right away, and then a sync with a pager
            // rebuild starts whether or not local data exists. Offline, the pager is built from
            // local data only.
            if(databaseHandler.isLocalShipmentAvailable())
            {
                setupViewPager(false);
            }
            // call api request here for data sync
            syncData(false, true);
        } else
        {
            setupViewPager(false);
        }

        // load expense types
        if(isOnline)
        {
            // Expense types are loaded only when online.
            ExpenseService.loadExpenseTypes(getApplicationContext());
        }
    }

    /**
     * Registers for location fixes; onNewLocationUpdate removes the listener once a country is
     * stored.
     */
    private void initiateLocationDetection() {
        MyLocationManager myLocationManager = MyLocationManager.getInstance(getApplicationContext());
        myLocationManager.setLocationUpdateListener(MainTabActivity.this);
    }

    @Override
    public void onNewLocationUpdate(Location location) {
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            String countryName = getCountryName(latitude, longitude);

            // Acts only on the first fix that geocodes to a country while none is stored. The five
            // listed countries are stored by name, and any other becomes "Other".
            if (countryName != null && !OPSettingInfo.isCountryStored(getApplicationContext())) {

                switch (countryName)
                {
                    case "Philippines":
                        OPSettingInfo.setCountry(getApplicationContext(), "Philippines");
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_country_setting") + " " + countryName, Toast.LENGTH_LONG).show();
                        break;
                    case "India":
                        OPSettingInfo.setCountry(getApplicationContext(), "India");
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_country_setting") + " " + countryName, Toast.LENGTH_LONG).show();
                        break;
                    case "Pakistan":
                        OPSettingInfo.setCountry(getApplicationContext(), "Pakistan");
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_country_setting") + " " + countryName, Toast.LENGTH_LONG).show();
                        break;
                    case "Indonesia":
                        OPSettingInfo.setCountry(getApplicationContext(), "Indonesia");
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_country_setting") + " " + countryName, Toast.LENGTH_LONG).show();
                        break;
                    case "China":
                        OPSettingInfo.setCountry(getApplicationContext(), "China");
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_country_setting") + " " + countryName, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        OPSettingInfo.setCountry(getApplicationContext(), "Other");
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_country_setting") + " Other", Toast.LENGTH_LONG).show();
                }
                // Marks the country as stored so later fixes and launches skip detection.
                OPSettingInfo.setCountryStored(getApplicationContext(), true);

                if(!isEventUpdateSent)
                {
                    // Sends the position once with status "ON", unless an earlier send was
                    // confirmed; the location listener is removed afterwards either way.
                    sendUpdateEvent(String.valueOf(latitude), String.valueOf(longitude), "ON");
                }
                MyLocationManager.getInstance(getApplicationContext()).removeLocationUpdateListener();
            }
        }
    }

    /**
     * Returns the country of the first geocoder match. A failed lookup or no match gives null, and
     * onNewLocationUpdate then keeps listening.
     */
    private String getCountryName(double latitude, double longitude)
    {
        Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
        try {
            List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
            if(addresses != null && !addresses.isEmpty())
            {
                return addresses.get(0).getCountryName();
            }
        } catch (IOException e){}
        return null;
    }

    private void sendUpdateEvent(String lat, String lon, String status)
    {
        // Only a JSON reply with status "200" marks the event as sent; other replies leave it
        // unsent and a parse error is only printed.
        MainTask mainTask = new MainTask(getApplicationContext());
        mainTask.setMainTaskListener(new MainTask.MainTaskListener()
        {
            @Override
            public void result(String result)
            {
                if (result == null) { // no reply
                    return;
                }
                try {
                    JSONObject status = new JSONObject(result);
                    if(status.optString("status").equals("200"))
                    {
                        isEventUpdateSent = true;
                    }
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });

        mainTask.execute("event_update", lat, lon, status);
    }

	/**
	 * Starts a sync with the server, or only shows an offline toast when there is no network.
	 * Before that, it checks the ping service, shows the progress bar and stops the countdown.
	 */
	private void syncData(final boolean showHidden, final boolean enableViewPager) {
		doPingServiceCheck();

		progressBar.setVisibility(View.VISIBLE);

		// Removing the pending sync and the timer means only one sync cycle is ever scheduled; the
		// reply paths start the countdown again.
		handler.removeCallbacks(runnableSync);
		minutes = 0;
		if (mTimer != null) {
			mTimer.cancel();
		}

		if ("0".equals(SystemUtils.getNetworkType(MainTabActivity.this))) {
			Toast.makeText(MainTabActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("offline_text"), Toast.LENGTH_SHORT).show();
		} else {
			// The label shows a syncing message; clearing isTimeLabelAnimated lets the countdown
			// slide in once it restarts.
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
							// A "timeout" reply retries after 5 s while retryCount is below 5.
							// This path does not restart the timer, so the label keeps the syncing
							// text until a later reply.
							if (retryCount < 5) {
								handler.postDelayed(runnableSync, 5000);
								retryCount++;
							} else {
								// After the fifth timeout, the countdown and next sync are
								// restarted as after a normal sync, fragments stop showing
								// loading, and one connection dialog appears.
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

								if (isRefreshEnabled) {
									handler.postDelayed(runnableSync, (refreshSeconds * 1000));
								}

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
							// Any other non-null reply is parsed in processSyncResult.
							processSyncResult(result, showHidden, enableViewPager);
						}
					} else {
						// With a null reply, the next sync is scheduled five minutes later. With a
						// dialog, the scheduling happens when OK is pressed; if a dialog is
						// already showing, it happens at once.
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

			// A delta request is used when local shipments exist and a latest-update marker is
			// stored; otherwise the full list is requested.
			if (OPDatabaseHandler.getInstance(getApplicationContext()).isLocalShipmentAvailable() && (OPSettingInfo.getXLatestDate(getApplicationContext()) != null && !OPSettingInfo.getXLatestDate(getApplicationContext()).equals(""))) {
				syncMainTask.execute("sync_request_delta");
			} else {
				syncMainTask.execute("sync_request");
			}
		}
	}

	/**
	 * Sorts each shipment in the reply into update, insert or delete, stores the newest update
	 * time, and then either starts fetching details or restarts the countdown right away.
	 */
	private void processSyncResult(String result, boolean showHidden, final boolean updateViewPager) {
		toBeUpdatedShipmentId.clear();
		toBeInsertedShipmentId.clear();
		updateDates.clear();

		try {
			// A forbidden reply is detected by text before any JSON parse; only a "403" status
			// then ends the session.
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
				// Any other reply must be a JSON array. A parse failure, or a non-object element,
				// lands in the catch block below.
				JSONArray mainJSONArray = new JSONArray(result);
				JSONObject obj = null;
				String id = "", updateDate = "";
				HashMap<String, String> tmp = null;

				for (int i=0; i<mainJSONArray.length(); i++) {
					obj = mainJSONArray.optJSONObject(i);
					id = obj.optString("id");

					// An item with "dt" is a live shipment; "dltDt" marks a deleted one, and items
					// with neither are skipped.
					if (obj.has("dt")) {
						updateDate = obj.optString("dt");
						updateDates.add(updateDate);

						// A stored shipment is queued for update only when the database reports it
						// as older than this "dt". Unknown ids are queued for insert.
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

				// The progress total is inserts plus updates. For example, 3 new and 2 outdated
				// give 5, and the label counts "#1 of 5" upward.
				if (toBeInsertedShipmentId.size() > 0 || toBeUpdatedShipmentId.size() > 0) {
					totalSyncedShipments = toBeInsertedShipmentId.size() + toBeUpdatedShipmentId.size();
					currentSyncedShipments = 0;

					validateLocalShipmentDataAsync(showHidden);
				} else {
					// With nothing to fetch, the sync ends here: the progress bar hides, the
					// countdown restarts, and the fragments stop showing loading.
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

					// The pager is rebuilt only when the caller asked for it and search is not
					// showing.
					if (updateViewPager && !isFinishing() && !isDisplayingSearch) {
						setupViewPager(false);
					}
				}

				// The wallet summary is refreshed after each parsed sync, without an update check.
				if (OPUserInfo.isWalletDisplayed(getApplicationContext())) {
					getUserRewardSummary(false);
				}
			}
		}
		catch (Exception e) {
			// On any failure, the countdown and next sync still restart so the loop keeps going;
			// the dialog's OK then resets fragment loading and may rebuild the tabs.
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
		// The task reports each shipment through the SyncRequestListener methods of this activity
		// and calls the result listener once at the end.
		validateLocalShipmentTask = new MainTask(MainTabActivity.this);
		validateLocalShipmentTask.setSyncRequestListener(this);
		validateLocalShipmentTask.setMainTaskListener(new MainTask.MainTaskListener() {
			@Override
			public void result(String result) {
				Log.d("MainTabActivity", "validateLocalShipmentDataAsync-result: IKT-result-validation: " + result);

				if (result != null) {
					if (searchItem != null) {
						// After a successful validation, any expanded search view is closed before
						// the pager is rebuilt from the updated data.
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
		// The update and insert lists are passed as they are; processSyncResult clears them only
		// when the next sync reply arrives.
		validateLocalShipmentTask.execute("sync_request_item", toBeUpdatedShipmentId, toBeInsertedShipmentId);
	}

	/**
	 * Starts the sensor service for non-collector users on BLE devices when the shared flag asks
	 * for it, the service is not running and offline mode is off. The route button then shows a
	 * sensor icon.
	 */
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
				// Removes "-", "T" and ":" so each value becomes a run of digits. For fixed-width
				// yyyy-MM-ddTHH:mm:ss values, string order then matches time order.
				tmpList.add(updateDates.get(i).replace("-", "").replace("T", "").replace(":", ""));
			}

			Collections.sort(tmpList, new DateComparator());

			// The last sorted value is the newest. The substrings expect at least 14 digits, and a
			// shorter value throws into processSyncResult's catch block.
			tmpDate = tmpList.get(tmpList.size() - 1);
			// Rebuilds the yyyy-MM-ddTHH:mm:ss form from digit positions 0-4, 4-6, 6-8, 8-10,
			// 10-12 and 12-14.
			tmpDate = tmpDate.substring(0, 4) + "-" + tmpDate.substring(4, 6) + "-" + tmpDate.substring(6, 8) + "T" +
					   tmpDate.substring(8, 10) + ":" + tmpDate.substring(10, 12) + ":" + tmpDate.substring(12, 14);

			OPSettingInfo.setXLatestDate(getApplicationContext(), tmpDate);
		}
	}

	private void setSyncTimerTask() {
		// Works only when mTimer is already set. It removes the pending sync, replaces the timer
		// with a new one and restarts the count, so callers must post runnableSync after calling
		// it.
		if (mTimer != null) {
			handler.removeCallbacks(runnableSync);

			mTimer.cancel();
			mTimer = null;

			mTimer = new Timer();

			minutes = 0;

			// Ticks start after one second and repeat every second on the Timer's own thread, so
			// each tick is posted as a message for the main-thread handler to apply.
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

	/**
	 * Plays the combo animation on the star, then the fade-out. When the fade-out ends, either the
	 * rating dialog or a reward snackbar appears, followed by the expense notification.
	 */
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

		// The rating prompt is skipped for China and after the app has been rated.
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
				// The first call with no stored date saves today and does not prompt.
				return false;
			} else {
				// The prompt needs both more than three days since the stored date and at least
				// two delivered shipments; it then opens the rating screen and returns true.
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
		// Moves the shipment count forward and rewrites the label as "loading_shipment #n of
		// total" with localized words.
		currentSyncedShipments++;

		String textLoadingShipment = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("loading_shipment");
		String textOf = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("of");

		timeTV.setText(textLoadingShipment + " #" + currentSyncedShipments + " " + textOf + " " + totalSyncedShipments);
	}

	/**
	 * A timed-out shipment still counts toward the progress label.
	 */
	@Override
	public void onSyncTimeoutOccurred(String val1, String val2) {
		updateSyncProgress();
	}

	@Override
	public void onSyncForbidden(String val) {
		// Counts the shipment, then ends the session unless the expiry dialog from onLoginExpired
		// is already up, in which case it only clears that flag.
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
		// Rebuilds the tabs as each shipment arrives, passing true so the running countdown is
		// kept, and stays on the current tab.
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

    @Override
    public void onShipmentSyncSkipped(String shipmentID) {
        // Non-production builds show which shipment id was skipped.
        if (!SystemUtils.isProd(getApplicationContext())) {
            Toast.makeText(this, "Shipment sync is skipped for " + shipmentID, Toast.LENGTH_SHORT).show();
        }
        updateSyncProgress();
    }

    @Override
    public void autoRefreshSettingDidStored() {
        // Reads the refresh setting the same way onCreate does, except that India with offline
        // mode on always turns refresh off. "On" stores minutes, for example "5" becomes 300;
        // other values are seconds.
        if (OPSettingInfo.isAutoRefreshStored(getApplicationContext())) {
            switch (OPSettingInfo.getAutoRefresh(getApplicationContext())) {
                case "Off":
                    isRefreshEnabled = false;
                    break;

                case "On":
                    if ("India".equals(OPSettingInfo.getCountry(getApplicationContext()))
                            && OPSettingInfo.isOffline(getApplicationContext())) {
                        isRefreshEnabled = false;
                    } else {
                        isRefreshEnabled = true;
                        String value = OPSettingInfo.getAutoRefreshOnValue(getApplicationContext());
                        if (value != null && !value.equals("")) {
                            refreshSeconds = Integer.parseInt(value) * 60;
                        } else {
                            refreshSeconds = 300;
                        }
                    }
                    break;

                default:
                    if ("India".equals(OPSettingInfo.getCountry(getApplicationContext()))
                            && OPSettingInfo.isOffline(getApplicationContext())) {
                        isRefreshEnabled = false;
                    } else {
                        isRefreshEnabled = true;
                        String value = OPSettingInfo.getRefreshSeconds(getApplicationContext());
                        if (value != null && !value.equals("")) {
                            refreshSeconds = Integer.parseInt(value);
                        } else {
                            refreshSeconds = 300;
                        }
                    }
                    break;
            }
        } else {
            if ("India".equals(OPSettingInfo.getCountry(getApplicationContext()))
                    && OPSettingInfo.isOffline(getApplicationContext())) {
                isRefreshEnabled = false;
            } else {
                isRefreshEnabled = true;
                String value = OPSettingInfo.getRefreshSeconds(getApplicationContext());
                if (value != null && !value.equals("")) {
                    refreshSeconds = Integer.parseInt(value);
                } else {
                    refreshSeconds = 5 * 60;
                }
            }
        }

        // When refresh is on, the countdown and next sync restart from zero with the new interval.
        // When it is off, both stop and the label shows the disabled message.
        if (isRefreshEnabled) {
            handler.removeCallbacks(runnableSync);
            minutes = 0;
            if (mTimer != null) {
                mTimer.cancel();
            }
            isTimeLabelAnimated = false;
            minutes = 0;
            mTimer = new Timer();
            setSyncTimerTask();
            handler.postDelayed(runnableSync, refreshSeconds * 1000);
            settingBtn.setEnabled(true);
        } else {
            handler.removeCallbacks(runnableSync);
            minutes = 0;
            if (mTimer != null) {
                mTimer.cancel();
            }

            timeTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_auto_refresh_disabled"));
            Animation animationFrom;
            animationFrom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in);
            timeTV.startAnimation(animationFrom);
        }
    }

    @Override
    public void onProviderChange(String provider) {
        OPSettingInfo.getGpsNotificationEnabled(getApplicationContext());
    }

    @Override
    public void onNetworkStateChange(String state) {
        // The queue button reflects whether either queue has items, whatever the network state.
        boolean showQueueButton= false;
        if (OPQueueHandler.getInstance().isQueueAvailable(getApplicationContext())
                || OPPodQueueHandler.getInstance().isPodQueueAvailable(getApplicationContext())) {
            showQueueButton = true;
        }

        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // State "0" means disconnected. The time is stored, syncing stops and the label shows
        // offline; any other state stores a connect time and restarts the countdown.
        if ("0".equals(state)) {
            OPSettingInfo.setLastDisconnected(getApplicationContext(), dateTime);
            isOnline = false;
            handler.removeCallbacks(runnableSync);
            minutes = 0;
            if (mTimer != null) {
                mTimer.cancel();
            }
            timeTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("offline_text"));
            Animation animationFrom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in);
            timeTV.startAnimation(animationFrom);
            settingBtn.setEnabled(true);
        } else {
            OPSettingInfo.setLastConnected(getApplicationContext(), dateTime);
            timeTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_network_available"));
            Animation animationFrom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in);
            timeTV.startAnimation(animationFrom);
            isOnline = true;
            isTimeLabelAnimated = false;
            if (mTimer != null) {
                mTimer.cancel();
            }
            minutes = 0;
            mTimer = new Timer();
            setSyncTimerTask();
            settingBtn.setEnabled(true);
            // After reconnecting, the next sync is scheduled one full interval later, even if
            // refresh is turned off.
            handler.postDelayed(runnableSync, refreshSeconds * 1000);
        }

        if (showQueueButton) {
            queueButton.setVisibility(View.VISIBLE);
        } else {
            queueButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onQueueStatusUpdated() {
        // Called by OPQueueHandler when queues change; it shows the queue button if either queue
        // has items.
        if (OPQueueHandler.getInstance().isQueueAvailable(getApplicationContext())
                || OPPodQueueHandler.getInstance().isPodQueueAvailable(getApplicationContext())) {
            queueButton.setVisibility(View.VISIBLE);
        } else {
            queueButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void stopHandler()
    {
        // Lets a fragment stop both the scheduled sync and the tick timer.
        minutes = 0;
        handler.removeCallbacks(runnableSync);
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void cancelTimer() {
        // Stops only the tick timer; any scheduled sync still runs.
        minutes = 0;
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onScrollUp() {
        // Brings the FAB menu back with the landing animation, only if it was hidden.
        if (isFabHidden) {
            fabMenu.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.landing_jet);
            fabMenu.startAnimation(animation);
            isFabHidden = false;
        }
    }

    @Override
    public void onScrollDown() {
        // Hides the sync label at once and hides the menu when the take-off animation ends;
        // onFirstItemShown brings the label back.
        if (!isFabHidden) {
            timeTV.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rocket_takeoff);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    fabMenu.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            fabMenu.startAnimation(animation);
            isFabHidden = true;
        }
    }

    @Override
    public void onFirstItemShown() {
        timeTV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinishDataLoad(int code) {

    }

    @Override
    public void onListViewDataReload(boolean showHidden, String typeFragmentTag) {
        // Chooses the tab index for the fragment type that asked for the reload. Delivered is
        // index 3 when the undelivered tab exists and 2 when it does not; unknown types keep the
        // current index.
        boolean isUndeliveredAvail = OPDatabaseHandler.getInstance(getApplicationContext()).isUndeliverableShipmentAvailable(getApplicationContext());
        //check undelivered settings
        if (isUndeliveredAvail && OPSettingInfo.isShowUndelivered(getApplicationContext())) {
            switch(typeFragmentTag) {
                case "fragment_type_pickup":
                    selectedFragment = 1;
                    break;
                case "fragment_type_pending":
                    selectedFragment = 0;
                    break;
                case "fragment_type_delivered":
                    selectedFragment = 3;
                    break;
                case "fragment_type_undelivered":
                    selectedFragment = 2;
                    break;
            }
        } else {
            switch(typeFragmentTag) {
                case "fragment_type_pickup":
                    selectedFragment = 1;
                    break;
                case "fragment_type_pending":
                    selectedFragment = 0;
                    break;
                case "fragment_type_delivered":
                    selectedFragment = 2;
                    break;
            }
        }
        resetListProperties();
        // The reload runs as a full sync with a pager rebuild, carrying the fragment's showHidden
        // value.
        syncData(showHidden, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu stays empty.
        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_profile) {
            // Opens the screen for the chosen drawer item; the rewards item needs a loaded wallet
            // summary, like the reward badge.
            Intent profileIntent = new Intent(this, OPDriverProfileV2Activity.class);
            startActivity(profileIntent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else if (id == R.id.nav_rewards) {
            Intent fiatIntent = new Intent(this, OPFiatWalletActivity.class);
            fiatIntent.putExtra("fromMain", "1");
            if (rewardSummaryInfo != null) {
                fiatIntent.putExtra("extra_reward_summary_info", rewardSummaryInfo);
                startActivity(fiatIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                Toast.makeText(MainTabActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("fiat_is_loading"), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_queue) {
            Intent queueIntent = new Intent(this, OPQueueActivity.class);
            startActivity(queueIntent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else if (id == R.id.nav_settings) {
            Intent settingIntent = new Intent(this, SettingActivity.class);
            startActivity(settingIntent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else if (id == R.id.nav_about) {
            Intent aboutIntent = new Intent(this, AboutActivity.class);
            startActivity(aboutIntent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else if (id == R.id.nav_expenses) {
            Intent expenseIntent = new Intent(this, ExpenseFeedActivity.class);
            expenseIntent.putExtra("fromMain", "1");
            startActivity(expenseIntent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else if (id == R.id.nav_cash_advances) {
            Intent caIntent = new Intent(this, CashAdvanceFeedActivity.class);
            startActivity(caIntent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Closes the drawer after any item. Returning false leaves the item unmarked as selected.
        return false;
    }

    /**
     * Sends the value passed in as country, with the stored language, app version and package
     * name. Replies go to parseLanguageDataResult, and failures show a toast.
     */
    private void requestLanguageUpdate(String country) {
        MainTask task = new MainTask(this);
        task.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                Log.d("MainTabActivity", "result: IKT-result-lang update: " + result);
                if (result != null) {
                    if (result.equals("timeout")) {
                        Toast.makeText(MainTabActivity.this, OPLanguageHandler.getInstance(getApplication()).getStringValue("dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();
                    } else {
                        parseLanguageDataResult(result);
                    }
                } else {
                    Toast.makeText(MainTabActivity.this, OPLanguageHandler.getInstance(getApplication()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute("language_update",
                country,
                OPSettingInfo.getLanguage(getApplicationContext()),
                SystemUtils.getVersion(getApplicationContext()),
                getApplicationContext().getPackageName());
    }

    private void parseLanguageDataResult(String result) {
        String status = null;
        JSONObject mainObj;

        try {
            mainObj = new JSONObject(result);
            status = mainObj.optString("status");

            // Only status "200" starts the background update; any other status or a parse error
            // shows a failure toast.
            if (status.equals("200")) {
                new UpdateLanguageBackground(mainObj).execute();
            } else {
                Toast.makeText(getApplicationContext(), "Failed to fetch language data", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Failed to fetch language data", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Reapplies localized text to the drawer header, drawer items and sort label after new
     * language strings are loaded.
     */
    private void updateUiText() {
        subtitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("version_label") + " "
                + SystemUtils.getVersion(this) + " Build #" + SystemUtils.getBuildNumber(this));
        navProfile.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("profile_text"));
        navRewards.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("rewards"));
        navQueue.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queued_event_title"));
        navSettings.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("action_settings"));
        navAbout.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("about_label"));
        navExpenses.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("expenses"));
        navCashAdvances.setTitle(OPLanguageHandler.getStringValue(R.string.cash_advances_label));
        sortLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sort_label"));
    }

    private void storeBaiduMapStyler() {
        // The style folder is created with mkdir, so its parent folder must already exist for the
        // first write to happen.
        String extDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/openport/style/";
        String stylerJson = getResources().getString(R.string.b_style_json);
        try {
            boolean need = false;
            File file = new File(extDir);
            if (!file.exists()) {
                if (file.mkdir()) {
                    need = true;
                }
            } else {
                // When the folder exists, the file is written if missing. need stays false, so the
                // else branch below only logs.
                createStylerFile(extDir, stylerJson);
            }
            if (need) {
                createStylerFile(extDir, stylerJson);
            } else {
                Log.d("MainTabActivity", "storeBaiduMapStyler: IKT-baidu styler failed to create dir!");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createStylerFile(String path, String data) throws IOException {
        // Writes the JSON only when the file does not exist yet, so a stored file is never
        // overwritten.
        File fileStyler = new File(path, "baidu_maps_styler.txt");
        if (!fileStyler.exists()) {
            if (fileStyler.createNewFile()) {
                Log.d("MainTabActivity", "createStylerFile: IKT-baidu styler file created...");
            } else {
                Log.d("MainTabActivity", "createStylerFile: IKT-baidu styler file NOT created...");
            }
            FileOutputStream fos = new FileOutputStream(fileStyler);
            OutputStreamWriter out = new OutputStreamWriter(fos);
            out.append(data);
            out.close();
            fos.close();
            Log.d("MainTabActivity", "createStylerFile: IKT-baidu styler file stored!");
        } else {
            Log.d("MainTabActivity", "createStylerFile: IKT-baidu styler file already exist!");
        }
    }

    private void checkForUpdate() {
        OPMainNetworkHandler networkHandler = new OPMainNetworkHandler(this);
        networkHandler.setMainNetworkHandlerListener(new OPMainNetworkHandler.OPMainNetworkHandlerListener() {
            @Override
            public void onResponse(String result) {
                // Ignores empty replies and replies that arrive after the screen started
                // finishing.
                if (result == null) return;
                if (result.equals("")) return;

                if (isFinishing()) {
                    return;
                }

                try {
                    JSONObject root = new JSONObject(result);
                    String versionName = root.optString("version");
                    String buildNumber = root.optString("build");

                    // Only a digits-only build number reaches checkPlayStoreAppVersion, which
                    // parses it as an integer.
                    if (buildNumber == null) return;
                    if (buildNumber.equals("")) return;
                    if (!TextUtils.isDigitsOnly(buildNumber)) return;

                    checkPlayStoreAppVersion(versionName, buildNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseWithErrorCode(String errorCode) {
                Log.d("MainTabActivity", "onResponseWithErrorCode: IKT-failed to get update version with errorCode: " + errorCode);
            }

            @Override
            public void onFailure(String errorMessage) {
                Log.d("MainTabActivity", "onFailure: IKT-failed to get update version with error message: " + errorMessage);
            }
        });
        networkHandler.checkForUpdate();
    }

    private class DataReloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MainTabActivity", "DataReloadReceiver-onReceive: IKT-MainTabActivity-Got reload data receiver..");

            // With need_local_refresh, the tabs are rebuilt from local data on the given tab.
            if (intent.getBooleanExtra("need_local_refresh", false)) {
                selectedFragment = intent.getIntExtra("selected_fragment", 0);
                setupViewPager(false);
            }

            // need_refresh defaults to true, so a bare broadcast rebuilds the tabs and syncs when
            // online. A fragment index of -1 keeps the current tab.
            if (intent.getBooleanExtra("need_refresh", true)) {
                int fragmentIndex = intent.getIntExtra("selected_fragment", 0);
                if (fragmentIndex != -1) {
                    selectedFragment = fragmentIndex;
                }
                setupViewPager(false);

                if (!"0".equals(SystemUtils.getNetworkType(MainTabActivity.this))) {
                    syncData(false, true);
                }
            }

            // The reward animation plays once; the stored flag blocks it on later broadcasts.
            if (intent.getBooleanExtra("is_rewarded", false)
                    && !OPSettingInfo.isRewardAnimationPlayed(getApplicationContext())) {
                startRewardPointAnimation();
                OPSettingInfo.setRewardAnimationPlayed(getApplicationContext(), true);
            }
        }
    }

	private class LanguageChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("MainTabActivity",
					"LanguageChangeReceiver-onReceive: IKT-MainTabActivity-Got language change receiver..");
			// Retitles the FAB buttons and sort labels, rebuilds the tabs so their titles change,
			// and then updates the drawer.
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

			// Writes the "updateLanguage" object into the database off the main thread; without
			// it, nothing is written.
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
			// A non-empty server message is shown in an info dialog.
			String message = jsonObject.optString("message");
			if (message != null && !"".equals(message)) {
				createCustomDialog(message);
			}

			if (isUpdated) {
				// Resets the language handler after new strings are written, so later lookups use
				// them.
				OPLanguageHandler.getInstance(getApplicationContext()).resetHandler();
			}

			// Each language reply, updated or not, runs the Pushy registration check.
			checkPushyRegistration();

			OPSettingInfo.getLastVersion(getApplicationContext());
			String lastBuild = OPSettingInfo.getLastBuild(getApplicationContext());
			if (lastBuild != null && !lastBuild.equals("")) {
				SystemUtils.getVersion(MainTabActivity.this);
				String buildNumber = SystemUtils.getBuildNumber(MainTabActivity.this);
				// Runs the manufacturer check only when the stored build equals the running one,
				// that is, once what's new has been acknowledged.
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
			// Stops work and opens the session-expired dialog, unless the activity is already
			// finishing.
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

	private class PodUploadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("MainTabActivity", "onReceive: IKT-Got POD upload receiver...");
			if (intent != null) {
				Log.d("MainTabActivity", "onReceive: IKT-Getting shipmentInfo...");

				// Pickup and delivery actions carry one shipment; milkrun actions carry id and
				// status strings. Each is sent to the POD queue only when automatic processing is
				// on.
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
					// The processed-queue action only updates the queue button and title from both
					// queues' state.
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

		/**
		 * Returns the path of the file to attach. Quality 100 keeps the original, quality 0
		 * becomes 75, and undecodable images fall back to the original path.
		 */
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
			// With inJustDecodeBounds set, only the size is read; bmp is null here and is decoded
			// for real further down.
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
			// Fits the image inside 612x816 and keeps its shape. For example, 4000x3000 becomes
			// 612x459, 1000x2000 becomes 408x816, and 3000x4000 matches the 0.75 ratio and becomes
			// 612x816.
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
			// A 16 KB scratch buffer is reused for decoding.
			options.inTempStorage = new byte[16 * 1024];

			try {
				// load the bitmap from its path
				bmp = BitmapFactory.decodeFile(filePath, options);
			} catch (OutOfMemoryError exception) {
				exception.printStackTrace();

			}
			try {
				// Creates the target canvas bitmap at the fitted size; a failed allocation is only
				// printed.
				scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError exception) {
				exception.printStackTrace();
			}

			// Scale factors from the sampled bitmap to the target, applied around the canvas
			// centre. For example, a sampled 1000-pixel width drawn to 612 gives 0.612.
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

				// Rotates by the EXIF orientation: 6 gives 90 degrees, 3 gives 180 and 8 gives
				// 270. Other values keep the bitmap as it is.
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
			// The output gets a new millisecond name in the photo folder, so the original capture
			// is kept.
			String filename = getFilename();
			try {
				out = new FileOutputStream(filename);

				// write the compressed bitmap at the destination
				// specified by filename.
				scaledBitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, out);

				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				// If writing fails, the original path is used instead.
				return filePath;
			}

			return filename;

		}

		private String getRealPathFromURI(String contentURI) {
			Uri contentUri = Uri.parse(contentURI);
			Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
			// Without a cursor, the URI's path is used directly; with one, the DATA column of the
			// first row is returned.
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
			// Creates the folder if needed and returns a path named by the current time in
			// milliseconds.
			return (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");

		}

		@Override
		protected void onPostExecute(String result) {

			// The last path segment is only logged.
			String[] arr = result.split("/");

			PickupPicInfo photoInfo = new PickupPicInfo();
			Log.d("MainTabActivity", "ImageAsync-onPostExecute: IKT-onPostExe: " + arr[arr.length - 1]);
			photoInfo.setFileName(result);

			OPExpenseInfo expenseInfo = new OPExpenseInfo();
			// Id -1 marks an expense not yet known to the server; it gets the pending label as its
			// type and today's date, time and currency.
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

			// Saves the expense locally before the finish dialog opens; that dialog's result makes
			// onActivityResult broadcast EXPENSE_CREATED.
			expenseInfo.storeSelf(MainTabActivity.this.getApplicationContext());

			progressLayout.setVisibility(View.GONE);

			Intent intent = new Intent(MainTabActivity.this, ExpenseFinishDialogActivity.class);
			intent.putExtra("expense_finish", "main");
			MainTabActivity.this.startActivityForResult(intent, MY_REQUEST_CODE_EXPENSE_FINISH);

			MainTabActivity.this.overridePendingTransition(R.anim.down_from_top_expense, R.anim.normal);
		}
	}

	/**
	 * Holds the tab fragments and titles in two parallel lists that addFrag keeps the same length.
	 */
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

		/**
		 * Each item id is baseId plus the position, so moving baseId gives the pager new ids for
		 * old positions.
		 */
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

		/**
		 * Moves baseId past every id in use. For example, 4 fragments and n 1 take baseId from 0
		 * to 5, so ids become 5 to 8.
		 */
		void notifyChangeInPosition(int n) {
			// shift the ID returned by getItemId outside the range of all
			// previous fragments
			baseId += getCount() + n;
		}

		/**
		 * Out-of-range positions remove nothing, but the adapter is still told its data changed.
		 */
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

	/**
	 * Orders the digit-only date strings from getLatestUpdatedDate by plain string comparison,
	 * which follows time order when all strings have the same length.
	 */
	private class DateComparator implements Comparator<Object> {

		@Override
		public int compare(Object lhs, Object rhs) {
			return ((String) lhs).compareTo(((String) rhs));
		}

	}
}

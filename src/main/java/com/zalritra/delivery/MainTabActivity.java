package com.zalritra.delivery;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tortatia.litterahud.LitteraHud;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.navigation.NavigationView;
import com.zalritra.bean.OPRewardSummaryInfo;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.chat.StyledDialogsActivity;
import com.zalritra.expense.ExpenseFeedActivity;
import com.zalritra.expense.ExpenseFormActivity;
import com.zalritra.fiat.OPFiatWalletActivity;
import com.zalritra.helper.CustomTabLayout;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPGpsProviderChangeReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.ButtonAwesome;
import com.zalritra.tools.OPQueueHandler;
import com.zalritra.tools.OPShakeDetector;
import com.zalritra.vrp.OPVrpMapsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class MainTabActivity extends AppCompatActivity implements MyLocationManager.OPLocationUpdateListener, MainTask.OPSyncRequestListener, OPGpsProviderChangeReceiver.OPGpsProviderChangeCallBack, OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface
                                                                 , OPNetworkChangeReceiver.OPNetworkStateCallBack, OPQueueHandler.OPQueueUpdateStatusListener
                                                                 , MainFragment.MainFragmentListener, MainFragment.MainFragmentReloadListener
                                                                 , NavigationView.OnNavigationItemSelectedListener{

    private static final String TAG = "MainTabActivity";

    private ButtonAwesome queueButton;
    private TextView titleLabel;
    private TextView subtitleLabel;
    private Button settingBtn = null;
    private File picture = null;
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

    private boolean isExpenseNotifDisplayed = false;
    private boolean isSyncCanceled = false;
    private boolean isEventUpdateSent = false;
    private boolean isOnline = true;
    private boolean isRefreshEnabled = false;
    private boolean isTimeLabelAnimated = false;
    private int retryCount = 0;
    private int refreshSeconds;

    private LitteraHud litteraHud;
    private AlertDialog dialog;

    private PendingIntent alarmIntent;
    private AlarmManager alarmManager;
    private int minutes = 0;
    private int count = 0;
    private long startMillis = 0;

    private static final int MY_SORT_REQUEST_CODE = 2;
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 3;
    private static final int MY_REQUEST_CODE_EXPENSE_FINISH = 5;
    private static final int WHATS_NEW_REQUEST_CODE = 114;
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 7;
    private static final int REQUEST_CHECK_SETTINGS = 69;

    private int selectedFragment = 0;
    private String viewDate = "";
    private boolean isFabHidden = false;

    private List<HashMap<String, String>> toBeUpdatedShipmentId = new ArrayList<HashMap<String, String>>();
    private List<HashMap<String, String>>  toBeInsertedShipmentId = new ArrayList<HashMap<String, String>>();
    private List<String> updateDates = new ArrayList<String>();
    
    private boolean connectionDialogShown = false;
    private boolean isDisplayingSearch = false;

    private TextView currentSortLabel;
    private TextView sortIcon;
    private TextView sortLabel;
    private Button searchButton;
    private RelativeLayout searchContainer;
    private MenuItem searchItem;

    private SensorManager mSensorManager;
    private OPShakeDetector mShakeDetector;
    private Timer mTimer;
    private ViewPager mViewPager;
    private CustomTabLayout tabs;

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

    private int[] tabIconsSelected = {
            R.drawable.ic_tab_assigned,
            R.drawable.ic_tab_intransit,
            R.drawable.ic_tab_undelivered,
            R.drawable.ic_tab_delivered
    };
    private int[] tabIcons = {
            R.drawable.ic_tab_assigned_dark,
            R.drawable.ic_tab_intransit_dark,
            R.drawable.ic_tab_undelivered_dark,
            R.drawable.ic_tab_delivered_dark
    };

    private String selectedFragmentType = "";
    private boolean displayingExpiryDialog = false;
    private boolean isDisplayingSweetAlert = false;

    private int totalSyncedShipments = 0;
    private int currentSyncedShipments = 0;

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

    private class UndeliveredReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "UndeliveredReceiver-onReceive: IKT-MainTabActivity-Got undelivered receiver..");
            finish();
        }
    }

    private UndeliveredReceiver undeliveredReceiver;
    private IntentFilter filterUndelivered = new IntentFilter("com.zalritra.delivery.UNDELIVERED_INTENT_FILTER");

    private class CashOutSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            getUserRewardSummary(false);
        }
    }

    private CashOutSuccessReceiver cashOutSuccessReceiver;
    private IntentFilter cashOutIntentFilter = new IntentFilter("com.zalritra.delivery.CASH_OUT_SUCCESS_INTENT_FILTER");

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
    private IntentFilter podUploadIntentFilter = new IntentFilter();

    private LanguageChangeReceiver languageChangeReceiver;
    private IntentFilter filterLanguageChange = new IntentFilter("com.zalritra.delivery.CHANGE_LANG_STORED");

    private ForbiddenResponseReceiver forbiddenResponseReceiver;
    private IntentFilter filterForbiddenResp = new IntentFilter("com.zalritra.delivery.FORBIDDEN_RESPONSE");

    private MainTask validateLocalShipmentTask = null;

    private MainTask syncMainTask = null;

    private Button routeVisualizationButton = null;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.podmain_settingBtn:
                    handler.removeCallbacks(runnableSync);
                    MainTabActivity.this.minutes = 0;
                    if (MainTabActivity.this.mTimer != null) {
                        MainTabActivity.this.mTimer.cancel();
                    }
                    Intent intentSettingBtn = new Intent(MainTabActivity.this, SettingActivity.class);
                    startActivity(intentSettingBtn);

                    break;

                case R.id.route_visualization_btn:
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

                  selectedFragment = mViewPager.getCurrentItem();

                  setupViewPager(false);

                  break;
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

                 final Calendar cal = Calendar.getInstance();
                 int mYear = cal.get(Calendar.YEAR);
                 int mMonth = cal.get(Calendar.MONTH);
                 int mDay = cal.get(Calendar.DAY_OF_MONTH);


                 DatePickerDialog.OnDateSetListener mDateSetListener =
                       new DatePickerDialog.OnDateSetListener() {
                          public void onDateSet(DatePicker view, int year,
                                                int monthOfYear, int dayOfMonth) {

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
                             String query = "viewDate!" + viewDate;

                             Intent intent = new Intent(MainTabActivity.this, SearchResultActivity.class);
                             intent.putExtra("query", query);
                             startActivity(intent);

                          }
                       };
                 new DatePickerDialog(MainTabActivity.this, mDateSetListener, mYear, mMonth, mDay).show();

                 break;

             case R.id.camera_expense_action:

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

                            frameLayout.getBackground().setAlpha(0);
                            frameLayout.setClickable(false);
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

    private Handler handler = new Handler();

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

}

package com.zalritra.delivery;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.helper.CustomTabLayout;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPGpsProviderChangeReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.job.OPExpenseJobService;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.ButtonAwesome;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPQueueHandler;
import com.zalritra.tools.OPShakeDetector;

import java.io.File;
import java.util.Calendar;
import java.util.Timer;

public class MainTabActivity extends AppCompatActivity implements MyLocationManager.OPLocationUpdateListener,
        MainTask.OPSyncRequestListener, OPGpsProviderChangeReceiver.OPGpsProviderChangeCallBack,
        OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface,
        OPNetworkChangeReceiver.OPNetworkStateCallBack, OPQueueHandler.OPQueueUpdateStatusListener,
        MainFragment.MainFragmentListener, MainFragment.MainFragmentReloadListener,
        NavigationView.OnNavigationItemSelectedListener {

    private RelativeLayout contentLayout;
    private ButtonAwesome queueButton;
    private ProgressBar progressBar;

    private MainTask validateLocalShipmentTask = null;
    private MainTask syncMainTask = null;

    private CustomTabLayout tabs;
    private ViewPager mViewPager;
    private Button routeVisualizationButton = null;

    private File picture = null;

    private boolean isSyncCanceled = false;
    private boolean isRefreshEnabled = false;

    private int minutes = 0;
    private Timer mTimer;
    private int selectedFragment = 0;

    private RelativeLayout searchContainer;
    private MenuItem searchItem;
    private TextView titleLabel;
    private TextView currentSortLabel;


    private SensorManager mSensorManager;
    private OPShakeDetector mShakeDetector;
    private PendingIntent alarmIntent;
    private AlarmManager alarmManager;

    private DataReloadReceiver dataReloadReceiver;
    private UndeliveredReceiver undeliveredReceiver;
    private LanguageChangeReceiver languageChangeReceiver;
    private ForbiddenResponseReceiver forbiddenResponseReceiver;
    private CashOutSuccessReceiver cashOutSuccessReceiver;
    private PodUploadReceiver podUploadReceiver;
    private SwitchPhoneNumberReceiver switchPhoneNumberReceiver;
    private BatteryStateReceiver batteryStateReceiver;

    private String selectedFragmentType = "";

    private Handler handler = new Handler();
    private int refreshSeconds;

    private Runnable runnableSync = new Runnable() {
        public void run() {
            if (isOnline) {
                syncData(false, false);
            } else {
                if (!isDisplayingSearch)
                    setupViewPager(false);
            }
        }
    };

    private class CashOutSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getUserRewardSummary(false);
        }
    }

    private class BatteryStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !isFinishing()) {
                int level = intent.getIntExtra("extra_battery_level", -1);
                new SweetAlertDialog(MainTabActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(OPLanguageHandler.getInstance(context).getStringValue("battery_low"))
                        .setContentText(String.format(OPLanguageHandler.getInstance(context).getStringValue("current_bat_level"), level + ""))
                        .setConfirmText(OPLanguageHandler.getInstance(context).getStringValue("ok_button"))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        }).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("MainTabActivity", "onDestroy: IKT-MainTabActivity is destroyed..");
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

        OPNetworkChangeReceiver.init(getApplicationContext(), null);
        OPAutoRefreshSettingReceiver.init(getApplicationContext(), null);
        OPGpsProviderChangeReceiver.getInstance().setProviderChangeCallBack(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1:

                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    checkPingService();
                    if (!OPSettingInfo.isCountryStored(getApplicationContext())) {
                        initiateLocationDetection();
                    }
                } else {
                    Toast.makeText(this, OPLanguageHandler.getInstance(this).getStringValue("location_service_not_granted_toast"), Toast.LENGTH_LONG).show();
                }

                break;
            case 3:
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Log.d("MainTabActivity", "onRequestPermissionsResult: IKT-access camera: granted by user");
                    openUpCamera();
                } else {
                    Log.d("MainTabActivity", "onRequestPermissionsResult: IKT-access camera: not granted by user");
                    Toast.makeText(this,
                            OPLanguageHandler.getInstance(this).getStringValue("camera_access_not_granted_toast")
                            , Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MainTabActivity", "onActivityResult: IKT-requestCode: " + requestCode);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode == 2) {
                    String sortBy = data.getStringExtra("sortBy");
                    Log.d("MainTabActivity", "onActivityResult: IKT-sort: " + sortBy);
                    if (sortBy != null && !sortBy.equals("")) {
                        OPSettingInfo.setSortBy(getApplicationContext(), sortBy);
                        currentSortLabel.setText(Utils.getSortLabel(getApplicationContext(), sortBy));
                        selectedFragment = mViewPager.getCurrentItem();
                        setupViewPager(false);
                    }
                } else if (requestCode == 114) {
                    Log.d("MainTabActivity", "onActivityResult: IKT-onActivityResult: What's new finished");
                    OPSettingInfo.setLastVersion(getApplicationContext(), SystemUtils.getVersion(this));
                    OPSettingInfo.setLastBuild(getApplicationContext(), SystemUtils.getBuildNumber(this));
                    checkForXiaomiManufacturer();
                } else if (requestCode == 7) {
                    Log.d("MainTabActivity", "onActivityResult: IKT-permission granted..");
                }
            } else {
                if (requestCode == 22) {
                    try {
                        Log.d("MainTabActivity", "onActivityResult: IKT-pic-absolute-path: " + picture.getAbsolutePath());
                        new ImageCompressionAsyncTask(getApplicationContext()).execute(picture.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == 5) {
                    sendBroadcast(new Intent("com.zalritra.delivery.EXPENSE_CREATED"));
                }
            }
        }
    }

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
                            if (!OPDatabaseHandler.getInstance(getApplicationContext()).isQueueAvailable()) {
                                OPSettingInfo.setIsLogin(getApplicationContext(), "true");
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


            if (!isFinishing()) {
                builder.show();
            }
        }
    }

    private void checkForXiaomiManufacturer() {
        Log.d("MainTabActivity", "checkForXiaomiManufacturer: IKT-Manufacturer: " + Build.MANUFACTURER);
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
        if (lastBuild != null && !lastBuild.equals("")) {
            if (!lastBuild.equals(SystemUtils.getBuildNumber(this))) {
                displayWhatsNew();
            }
        } else {
            displayWhatsNew();
        }
    }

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
        if (selectedFragment >= tabs.getTabCount()) {
            selectedFragment = tabs.getTabCount() - 1;
        }
        tabs.getTabAt(selectedFragment).select();
        showHideRouteButton(selectedFragment);

        if (!isFromSearch) {
            if (mTimer != null)
                mTimer.cancel();
            minutes = 0;
            mTimer = new Timer();
            setSyncTimerTask();

            if (isRefreshEnabled) {
                handler.postDelayed(runnableSync, refreshSeconds * 1000);
            }
        }

        showTabAndList();
    }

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
}

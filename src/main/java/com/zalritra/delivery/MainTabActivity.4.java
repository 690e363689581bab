package com.zalritra.delivery;
import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;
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
import com.google.gson.Gson;
import com.zalritra.bean.OPRewardSummaryInfo;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.helper.CustomTabLayout;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPGpsProviderChangeReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.overfloat.OPFloatingViewService;
import com.zalritra.queue.OPPodQueueHandler;
import com.zalritra.tools.ButtonAwesome;
import com.zalritra.tools.OPQueueHandler;
import com.zalritra.whats.OPWhatsNewActivity;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends AppCompatActivity implements MyLocationManager.OPLocationUpdateListener, MainTask.OPSyncRequestListener, OPGpsProviderChangeReceiver.OPGpsProviderChangeCallBack,
        OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface, OPNetworkChangeReceiver.OPNetworkStateCallBack, OPQueueHandler.OPQueueUpdateStatusListener,
        MainFragment.MainFragmentListener, MainFragment.MainFragmentReloadListener,
        NavigationView.OnNavigationItemSelectedListener {

    private ViewPager mViewPager;
    private AlertDialog dialog;
    private TextView titleLabel;
    private Button routeVisualizationButton = null;
    private Button settingBtn = null;
    private ButtonAwesome queueButton;
    private boolean isExpenseNotifDisplayed = false;
    private RelativeLayout expenseNotifLayout;
    private FloatingActionsMenu fabMenu;
    private FrameLayout frameLayout;
    private boolean isSyncCanceled = false;
    private Timer mTimer;
    private int minutes = 0;
    private TextView timeTV;
    private int selectedFragment = 0;
    private MainTask validateLocalShipmentTask = null;
    private MainTask syncMainTask = null;
    private boolean displayingExpiryDialog = false;

    private OPRewardSummaryInfo rewardSummaryInfo;
    private TextView rewardValueLabel;
    private Handler handler = new Handler();

    // Periodic sync: fetch data when online, otherwise just rebuild the pages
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

    private CustomTabLayout tabs;

    private ImageButton getNavButtonView(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(getIntent());
    }

    private void checkForOverlayFloatingPermission() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        OPSettingInfo.setScreenSize(this, displayMetrics.widthPixels, displayMetrics.heightPixels);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(myIntent, 7);
        } else {
            Log.d("MainTabActivity", "checkForOverlayFloatingPermission: IKT-overlay permission is granted");
        }
    }

    private void startOverfloatService() {
        startService(new Intent(MainTabActivity.this, OPFloatingViewService.class));
    }

    private void stopOverfloatService() {
        stopService(new Intent(MainTabActivity.this, OPFloatingViewService.class));
    }


    // Runtime location service check.
    private void checkLocationServiceSatisfied() {
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addApi(LocationServices.API).build();
        mGoogleApiClient.connect();
        LocationRequest locationRequest = new LocationRequest();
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

    private void checkPlayStoreAppVersion(String playStoreVersion, String playStoreBuild) {
        String version = SystemUtils.getVersion(this);
        String build = SystemUtils.getBuildNumber(this);
        Log.d("MainTabActivity", "checkPlayStoreAppVersion: Current PlayStore app version: " + playStoreVersion);
        String question = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("update_app_maessage");

        String message = String.format(question, version + " (" + build + ")", playStoreVersion + " (" + playStoreBuild + ")");
        Log.d("MainTabActivity", "checkPlayStoreAppVersion: question: " + question);
        Log.d("MainTabActivity", "checkPlayStoreAppVersion: message: " + message);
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

    private boolean rateViaPlayStore(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private void animateFiatReward() {
        Animation rate_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in);
        rewardValueLabel.startAnimation(rate_anim);
    }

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
        mainTask.execute("reward_data_summary");
    }

    private void parseFiatReward(String json) {
        if (json.equals("{}")) {
            setupFiatReward("XXX", 0.0);
        } else {
            try {
                JSONObject object = new JSONObject(json);
                if (object.has("status")) {
                    String status = object.optString("status");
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
                setupFiatReward("XXX", 0.0);
                Toast.makeText(getApplicationContext(), OPLanguageHandler
                        .getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    private void setupFiatReward(String currency, double value) {
        if (currency.equals("XXX")) {
            rewardValueLabel.setText("00");

        } else {
            rewardValueLabel.setText(Utils.getFiatCurrencySymbol(currency) + Utils.getFiatRewardValueFormatted(value));
        }
        animateFiatReward();
    }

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
                ActivityCompat.requestPermissions(MainTabActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }
    }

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

    private void handleShakeEvent(int number) {
        Log.d("MainTabActivity", "handleShakeEvent: IKT-Number of shake: " + number);
    }

    private void displayWhatsNew() {
        Intent i = new Intent(this, OPWhatsNewActivity.class);
        i.putExtra("item_wrapper", Utils.getWhatsNew(getApplicationContext()));
        i.putExtra("title_text", "What's New in App Version " + SystemUtils.getVersion(this) + " (Build " + SystemUtils.getBuildNumber(getApplicationContext()) + ")");
        startActivityForResult(i, 114);
    }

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

    public boolean isBackgroundDataRestricted() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (SystemUtils.isUAT(this.getApplicationContext())) {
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
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        OPQueueHandler.getInstance().setQueueStatusChangeListener(this);
        if (!OPQueueHandler.getInstance().isQueueAvailable(getApplicationContext()) && !OPPodQueueHandler.getInstance().isPodQueueAvailable(getApplicationContext())) {
            Log.d("MainTabActivity", "onResume: IKT-isQueueAvailable onResume NOT");
            queueButton.setVisibility(View.GONE);
            titleLabel.setVisibility(View.VISIBLE);
        } else {
            Log.d("MainTabActivity", "onResume: IKT-isQueueAvailable onResume");
            queueButton.setVisibility(View.VISIBLE);
            titleLabel.setVisibility(View.GONE);

            if (!"0".equals(SystemUtils.getNetworkType(this))) {
                if (OPQueueHandler.getInstance().autoProcessedQueue(getApplicationContext()))
                    OPQueueHandler.getInstance().processQueue(getApplicationContext());
            }

            // POD queue
            if (OPPodQueueHandler.getInstance().isPodQueueAvailable(getApplicationContext())) {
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

        if (getIntent().hasExtra("fromBackground")) {
            routeVisualizationButton.setVisibility(View.VISIBLE);
            routeVisualizationButton.setBackgroundResource(R.drawable.button_close_b);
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
            boolean value = (Settings.System.canWrite(this));
            Log.d("MainTabActivity", "onResume: IKT-writeSetting: " + value);
            if (!value) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + this.getPackageName()));
                startActivity(intent);
            }
        }

        if (OPSettingInfo.isListViewChange(getApplicationContext())) {
            selectedFragment = mViewPager.getCurrentItem();
            setupViewPager(false);
            OPSettingInfo.setListViewChange(getApplicationContext(), false);
        }

        fabMenu.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.landing_jet);
        fabMenu.startAnimation(anim);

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
            moveTaskToBack(true);
        }
    }
}

package com.zalritra.delivery;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.navigation.NavigationView;
import com.zalritra.bean.OPRewardSummaryInfo;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.cashadvance.CashAdvanceFeedActivity;
import com.zalritra.expense.ExpenseFeedActivity;
import com.zalritra.fiat.OPFiatWalletActivity;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPGpsProviderChangeReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.httprequest.OPMainNetworkHandler;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.queue.OPPodQueueHandler;
import com.zalritra.queue.OPQueueActivity;
import com.zalritra.tools.ButtonAwesome;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPQueueHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import org.json.JSONException;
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
        NavigationView.OnNavigationItemSelectedListener {

    private boolean isOnline = true;

    private TextView sortLabel;
    private ButtonAwesome queueButton;
    private TextView timeTV;
    private TextView subtitleLabel;
    private Button settingBtn = null;

    private FloatingActionsMenu fabMenu;

    private OPRewardSummaryInfo rewardSummaryInfo;

    private MenuItem navProfile;
    private MenuItem navExpenses;
    private MenuItem navCashAdvances;
    private MenuItem navRewards;
    private MenuItem navQueue;
    private MenuItem navSettings;
    private MenuItem navAbout;

    private boolean isFabHidden = false;
    private int selectedFragment = 0;

    //auto-refresh
    private boolean isRefreshEnabled = false;
    private Handler handler = new Handler();
    private Timer mTimer;
    private boolean isTimeLabelAnimated = false;
    private int minutes = 0;
    private int refreshSeconds;

    // Handler and Runnable for the periodic running
    private Runnable runnableSync = new Runnable() {
        @Override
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


    @Override
    public void onShipmentSyncSkipped(String shipmentID) {
        if (!SystemUtils.isProd(getApplicationContext())) {
            Toast.makeText(this, "Shipment sync is skipped for " + shipmentID, Toast.LENGTH_SHORT).show();
        }
        updateSyncProgress();
    }

    @Override
    public void autoRefreshSettingDidStored() {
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
        boolean showQueueButton= false;
        if (OPQueueHandler.getInstance().isQueueAvailable(getApplicationContext())
                || OPPodQueueHandler.getInstance().isPodQueueAvailable(getApplicationContext())) {
            showQueueButton = true;
        }

        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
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
        minutes = 0;
        handler.removeCallbacks(runnableSync);
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void cancelTimer() {
        minutes = 0;
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onScrollUp() {
        if (isFabHidden) {
            fabMenu.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.landing_jet);
            fabMenu.startAnimation(animation);
            isFabHidden = false;
        }
    }

    @Override
    public void onScrollDown() {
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
        syncData(showHidden, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_profile) {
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
            Intent settingIntent = new Intent(this, SettingActivityV2.class);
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
        return false;
    }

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
                if (result == null) return;
                if (result.equals("")) return;

                if (isFinishing()) {
                    return;
                }

                try {
                    JSONObject root = new JSONObject(result);
                    String versionName = root.optString("version");
                    String buildNumber = root.optString("build");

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

            if (intent.getBooleanExtra("need_local_refresh", false)) {
                selectedFragment = intent.getIntExtra("selected_fragment", 0);
                setupViewPager(false);
            }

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

            if (intent.getBooleanExtra("is_rewarded", false)
                    && !OPSettingInfo.isRewardAnimationPlayed(getApplicationContext())) {
                startRewardPointAnimation();
                OPSettingInfo.setRewardAnimationPlayed(getApplicationContext(), true);
            }
        }
    }

    private class SwitchPhoneNumberReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MainTabActivity", "SwitchPhoneNumberReceiver-onReceive: IKT-MainTabActivity-Got switch phone number receiver..");
            finish();
        }
    }

    private class UndeliveredReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MainTabActivity", "UndeliveredReceiver-onReceive: IKT-MainTabActivity-Got undelivered receiver..");
            finish();
        }
    }

}

package com.zalritra.delivery;
import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.tortatia.litterahud.LitteraHud;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.navigation.NavigationView;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.blue.OPSensorActivity;
import com.zalritra.chat.CustomMediaMessagesActivity;
import com.zalritra.expense.ExpenseFeedActivity;
import com.zalritra.expense.ExpenseFormActivity;
import com.zalritra.expense.OPExpensePendingReceiver;
import com.zalritra.gps.OPGpsActivity;
import com.zalritra.helper.CustomTabLayout;
import com.zalritra.helper.IntentUtil;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPGpsProviderChangeReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.queue.OPQueueActivity;
import com.zalritra.service.ChatIntentService;
import com.zalritra.tools.ButtonAwesome;
import com.zalritra.tools.OPQueueHandler;
import com.zalritra.tools.OPShakeDetector;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.pushy.sdk.Pushy;
import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;

public class MainTabActivity extends AppCompatActivity
        implements MyLocationManager.OPLocationUpdateListener, MainTask.OPSyncRequestListener,
        OPGpsProviderChangeReceiver.OPGpsProviderChangeCallBack,
        OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface, OPNetworkChangeReceiver.OPNetworkStateCallBack,
        OPQueueHandler.OPQueueUpdateStatusListener,
        MainFragment.MainFragmentListener, MainFragment.MainFragmentReloadListener,
        NavigationView.OnNavigationItemSelectedListener{

    private ViewPager mViewPager;


    private Button routeVisualizationButton = null;
    private Button settingBtn = null;

    private NavigationView navigationView;
    private MenuItem navProfile, navSettings,navRewards,navAbout,navQueue,navExpenses,navCashAdvances;

    private int refreshSeconds;

    private boolean isOnline = true;
    private boolean isRefreshEnabled = false;

    private TextView timeTV;
    private int count = 0;
    private long startMillis = 0;

    private int selectedFragment = 0;

    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    private RelativeLayout expenseNotifLayout;
    private RelativeLayout progressLayout;
    private TextView titleExpenseLabel;
    private TextView addExpenseAction;
    private TextView cameraExpenseAction;
    private LitteraHud litteraHud;

    private TextView settingActionLabel;

    private RelativeLayout contentLayout;
    private Button searchButton;
    private TextView currentSortLabel;
    private TextView sortIcon;
    private TextView sortLabel;

    private RelativeLayout rewardContainerLayout;
    private TextView rewardValueLabel;

    private CoordinatorLayout mainContentLayout;

    private TextView titleLabel;

    private CustomTabLayout tabs;
    private ButtonAwesome queueButton;
    private ProgressBar progressBar;
    private ImageView rewardStar;
    private RelativeLayout searchContainer;
    private TextView subtitleLabel;

    private FloatingActionsMenu fabMenu;
    private FloatingActionButton expensesFab, profileFab, expenseFeedFab, chatFeedFab;

    private FrameLayout frameLayout;

    private BatteryStateReceiver batteryStateReceiver;

    private PodUploadReceiver podUploadReceiver;

    private SensorManager mSensorManager;
    private OPShakeDetector mShakeDetector;

    private DataReloadReceiver dataReloadReceiver;

    private SwitchPhoneNumberReceiver switchPhoneNumberReceiver;
    private IntentFilter filterSwitchPhoneNum = new IntentFilter("com.zalritra.delivery.EDIT_PHONE_NUMBER_INTENT_FILTER");
    private UndeliveredReceiver undeliveredReceiver;
    private IntentFilter filterReloadData = new IntentFilter("com.zalritra.delivery.RELOAD_DATA_INTENT_FILTER");
    private IntentFilter filterUndelivered = new IntentFilter("com.zalritra.delivery.UNDELIVERED_INTENT_FILTER");

    private LanguageChangeReceiver languageChangeReceiver;
    private ForbiddenResponseReceiver forbiddenResponseReceiver;
    private CashOutSuccessReceiver cashOutSuccessReceiver;
    private IntentFilter filterLanguageChange = new IntentFilter("com.zalritra.delivery.CHANGE_LANG_STORED");
    private IntentFilter filterForbiddenResp = new IntentFilter("com.zalritra.delivery.FORBIDDEN_RESPONSE");
    private IntentFilter cashOutIntentFilter = new IntentFilter("com.zalritra.delivery.CASH_OUT_SUCCESS_INTENT_FILTER");
    private IntentFilter batteryIntentFilter = new IntentFilter("com.zalritra.delivery.BATTERY_STATE_NOTIFICATION");
    private IntentFilter podUploadIntentFilter = new IntentFilter();

    private class SwitchPhoneNumberReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MainTabActivity","SwitchPhoneNumberReceiver-onReceive: IKT-MainTabActivity-Got switch phone number receiver..");
            finish();
        }
    }

    private class UndeliveredReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MainTabActivity","UndeliveredReceiver-onReceive: IKT-MainTabActivity-Got undelivered receiver..");
            finish();
        }
    }

    private class CashOutSuccessReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            getUserRewardSummary(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerView = navigationView.getHeaderView(0);
        TextView headerTitleLabel = (TextView) headerView.findViewById(R.id.header_title_label);
        Typeface font = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");
        headerTitleLabel.setTypeface(font);
        headerTitleLabel.setText("Fleetwise Driver App");
        subtitleLabel = (TextView) headerView.findViewById(R.id.header_subtitle_label);
        subtitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("version_label")+" "+SystemUtils.getVersion(this)+" Build #"+SystemUtils.getBuildNumber(this));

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
        navCashAdvances.setTitle(OPLanguageHandler.getStringValue(R.string.cash_advances_label));

        TextView iconLabel = (TextView) findViewById(R.id.refresh_icon);
        iconLabel.setKeepScreenOn(true);

        tabs = (CustomTabLayout) findViewById(R.id.tabs);
        if (getIntent().hasExtra("extra_pending_intent_action_queue")){
            Log.d("MainTabActivity","onCreate: extra_pending_intent_action: "+getIntent().getStringExtra("extra_pending_intent_action_queue"));
            if (getIntent().getStringExtra("extra_pending_intent_action_queue").equals("extra_pending_intent_action_queue")){
                Intent queueIntent = new Intent(this,OPQueueActivity.class);
                queueIntent.putExtra("fromMain","1");
                startActivity(queueIntent);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
            }
        }
        if (getIntent().hasExtra("selectedFragment")){
            selectedFragment = getIntent().getIntExtra("selectedFragment",0);
        }else if (getIntent().hasExtra("sensorNotification")){
            Intent sensorIntent = new Intent(this,OPSensorActivity.class);
            startActivity(sensorIntent);
            overridePendingTransition(R.anim.bottomin, R.anim.normal);
        }else{
            selectedFragment = 0;
        }

        long availSpace = SystemUtils.getAvailableSpaceInMB();
        Log.d("MainTabActivity","onCreate: IKT-available space in MB: "+availSpace);

        storeBaiduMapStyler();

        // Retrieve a PendingIntent that will perform a broadcast
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntentr = new Intent(getApplicationContext(), OPExpensePendingReceiver.class);
        alarmIntent = IntentUtil.broadcastIntent(getApplicationContext(), alarmIntentr);
        setupAlarmManager();

        expenseNotifLayout = (RelativeLayout) findViewById(R.id.expense_notif_layout);
        expenseNotifLayout.setVisibility(View.GONE);
        titleExpenseLabel = (TextView) findViewById(R.id.title_label);
        addExpenseAction = (TextView) findViewById(R.id.add_expense_action);
        cameraExpenseAction = (TextView) findViewById(R.id.camera_expense_action);

        addExpenseAction.setOnClickListener(clickListener);
        cameraExpenseAction.setOnClickListener(clickListener);

        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);
        litteraHud = (LitteraHud) findViewById(R.id.litterahud);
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
        frameLayout.getBackground().setAlpha(0);
        frameLayout.setClickable(false);

        fabMenu = (FloatingActionsMenu) findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(180);
                frameLayout.setClickable(true);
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

        if (SystemUtils.isProd(getApplicationContext())){
            chatFeedFab.setVisibility(View.GONE);
        }

        timeTV = (TextView)findViewById(R.id.time);

        String networkType = SystemUtils.getNetworkType(this);
        if ("0".equals(networkType)) {
            timeTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("offline_text"));
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in);
            timeTV.startAnimation(animation);
            isOnline = false;
        }

        // Get the stored language version
        String latestVersionStr = OPSettingInfo.getCurrentLangVersion(getApplicationContext());
        if (latestVersionStr == null || latestVersionStr.equals("")){
            //set default value as 569
            OPSettingInfo.setCurrentLangVersion(getApplicationContext(),"569");
            latestVersionStr = "569";
        }
        if (isOnline) {
            requestLanguageUpdate(latestVersionStr);
        }

        OPNetworkChangeReceiver.init(getApplicationContext(), this);
        OPAutoRefreshSettingReceiver.init(getApplicationContext(), this);

        OPGpsProviderChangeReceiver.getInstance().setProviderChangeCallBack(this);

        if (OPSettingInfo.isAutoRefreshStored(getApplicationContext())){
            String storedValue = OPSettingInfo.getAutoRefresh(getApplicationContext());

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

        if (!isRefreshEnabled) {
            timeTV.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_auto_refresh_disabled"));
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in);
            timeTV.startAnimation(animation);
        }

        if (getIntent().hasExtra("anno_message")) {
            // Display announcement dialog message
            String messageAnno = getIntent().getStringExtra("anno_message");
            if (messageAnno != null && !"".equals(messageAnno)){
                createCustomDialog(messageAnno);
            }
        }

        doPingServiceCheck();

        titleLabel = (TextView) findViewById(R.id.tv_podmain_title);
        titleLabel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent mev) {
                if(mev.getAction()==MotionEvent.ACTION_DOWN){
                    long startTime1 = System.currentTimeMillis();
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
                    return true;
                }
                return false;
            }
        });

        handleIntent(getIntent());

        initData();

        Pushy.listen(this);

        if(Build.VERSION.SDK_INT>=23){
            if(ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
        }

        /**
         * For the rating dialog, store the current date if none is stored yet
         */
        String ratingDate = OPSettingInfo.getRatingDialogDisplayDate(getApplicationContext());
        Log.d("MainTabActivity","onCreate: IKT-last rating dialog displayed: "+ratingDate);
        if (ratingDate == null || ratingDate.equals("")){
            Date c = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = df.format(c);

            OPSettingInfo.setRatingDialogDisplayDate(getApplicationContext(),formattedDate);
        }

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

        checkForWhatsNew();

        // Register receivers
        switchPhoneNumberReceiver = new SwitchPhoneNumberReceiver();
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
        podUploadIntentFilter.addAction("com.zalritra.delivery.uat.QUEUE_PICKUP_PROC_INTENT_FILTER");
        podUploadIntentFilter.addAction("com.zalritra.delivery.uat.QUEUE_DELIVER_PROC_INTENT_FILTER");
        podUploadIntentFilter.addAction("com.zalritra.delivery.uat.QUEUE_MILKRUN_PICKUP_PROC_INTENT_FILTER");
        podUploadIntentFilter.addAction("com.zalritra.delivery.uat.QUEUE_MILKRUN_DELIVER_PROC_INTENT_FILTER");
        podUploadIntentFilter.addAction("com.zalritra.delivery.uat.POD_QUEUE_PROCESSED_INTENT_FILTER");
        registerReceiver(podUploadReceiver, podUploadIntentFilter);

        if (getIntent().hasExtra("pending_intent_pending_expense")) {
            Intent expenseFeedIntent = new Intent(MainTabActivity.this, ExpenseFeedActivity.class);
            expenseFeedIntent.putExtra("fromMain","1");
            startActivity(expenseFeedIntent);
            overridePendingTransition(R.anim.bottomin, R.anim.normal);
        }

        if (getIntent().hasExtra("new_chat_message")) {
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

        Utils.deleteImageFiles("/openport/photo/");
        Utils.deleteImageFiles("/openport/signature/");

        checkForDataSaverRestriction();
        checkLocationServiceSatisfied();
        checkForOverlayFloatingPermission();

        OPSettingInfo.setXMPPConfigRequested(getApplicationContext(), false);
        ChatIntentService.startChatService(getApplicationContext());
    }
}

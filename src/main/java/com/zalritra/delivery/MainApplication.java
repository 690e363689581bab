/*
 * Sets up process-wide services at startup, namely crash reporting, analytics and a Bluetooth
 * crash resolver, and reacts to the whole app moving between foreground and background. onCreate
 * stores the instance and application context in static fields, then registers this object with
 * ProcessLifecycleOwner. After that, ON_START stops the floating overlay service and ON_STOP may
 * start it. Screens call addActivity to record themselves, and exit finishes those recorded
 * activities before ending the process. A per-activity callback also forces portrait on older
 * Android versions.
 */
package com.zalritra.delivery;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.chat.xmpp.XmppChatUtil;
import com.zalritra.helper.IntentUtil;
import com.zalritra.overfloat.OPFloatingViewService;

import java.util.LinkedList;
import java.util.List;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.altbeacon.bluetooth.BluetoothCrashResolver;

/**
 * Crash reports gather the listed fields, including device id, system settings, shared preferences
 * and logcat, are sent by mail and are announced with the crash_toast_text toast.
 */
@ReportsCrashes(
        customReportContent = {
                ReportField.APP_VERSION_CODE,
                ReportField.APP_VERSION_NAME,
                ReportField.ANDROID_VERSION,
                ReportField.PACKAGE_NAME,
                ReportField.BUILD,
                ReportField.REPORT_ID,
                ReportField.PHONE_MODEL,
                ReportField.CUSTOM_DATA,
                ReportField.STACK_TRACE,
                ReportField.DISPLAY,
                ReportField.TOTAL_MEM_SIZE,
                ReportField.DEVICE_ID,
                ReportField.SETTINGS_SYSTEM,
                ReportField.SHARED_PREFERENCES,
                ReportField.LOGCAT
        },
        mailTo = "app.logs@example.com",
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text
)
public class MainApplication extends Application implements LifecycleObserver {
    private static final String TAG = "MainApplication";
    private static MainApplication instance;
    // Null until onCreate assigns it, so getContext returns null before then.
    private static Context CONTEXT;
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * If this is set, it will add a Bluetooth stack detection crash resolver
     */
    private BluetoothCrashResolver bluetoothCrashResolver = null;

    // Filled only by addActivity and read only by exit.
    private List<Activity> mList = new LinkedList<Activity>();

    /**
     * Default Constructor
     */
    public MainApplication() {

    }

    /*
     *  Singleton
     */
    public static synchronized MainApplication getInstance() {
        // Once onCreate has run, this returns the framework-created object assigned there.
        if (instance == null) {
            instance = new MainApplication();
        }
        return instance;
    }

    public static Context getContext() {
        return CONTEXT;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialised first in onCreate so failures in the remaining startup steps are reported.
        ACRA.init(this);

        instance = this;
        CONTEXT = getApplicationContext();
        bluetoothCrashResolver = new BluetoothCrashResolver(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // ProcessLifecycleOwner reports the app as a whole: ON_START when the first activity
        // starts and ON_STOP shortly after the last one stops, so rotating one screen does not
        // toggle the overlay.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Below Android O every activity is locked to portrait as it is created; on O and
                // later the declared orientation is left alone.
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            @Override
            public void onActivityStarted(Activity activity) {}
            @Override
            public void onActivityResumed(Activity activity) {}
            @Override
            public void onActivityPaused(Activity activity) {}
            @Override
            public void onActivityStopped(Activity activity) {}
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        Log.d(TAG, "onAppBackgrounded: IKT-app backgrounded");

        String isLogin = OPSettingInfo.getIsLogin(getApplicationContext());
        // The overlay starts only when the stored login value is neither empty nor "true"; when it
        // is empty or "true" the method only logs.
        if (!"true".equals(isLogin) && !"".equals(isLogin)) {
            Log.d(TAG, "onAppBackgrounded: IKT-User is login, so starting the overfloat...");
            startOverfloatService();
        } else {
            Log.d(TAG, "onAppBackgrounded: IKT-User is not logged in, so don't start the overfloat...");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        Log.d(TAG, "onAppForegrounded: IKT-app foregrounded");
        stopOverfloatService();
    }

    private void startOverfloatService() {
        // Below Android M the service is not started here; on M and later it starts only if
        // overlay permission is granted, and the chat room dialog is closed in every case.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermission = Settings.canDrawOverlays(this);
            if (hasPermission) {
                startService(new Intent(this, OPFloatingViewService.class));
            }
        }
        XmppChatUtil.closeChatRoomDialog();
    }

    private void stopOverfloatService() {
        stopService(new Intent(this, OPFloatingViewService.class));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded during the rest of
        // startup.
        MultiDex.install(this);
    }

    // add Activity
    public void addActivity(Activity activity) {
        mList.add(activity);
    }

    public static FirebaseAnalytics getFirebaseAnalyticsInstance() {
        return mFirebaseAnalytics;
    }

    // Finishes every recorded activity, then the finally block calls System.exit(0), so the
    // process ends even if a finish throws.
    public void exit() {
        try {
            for (Activity activity : mList) {
                if (activity != null)
                    activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.exit(0);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
    }

    // Builds a notification that is ongoing and cannot be swiped away, and whose tap opens the
    // splash screen with the no-action extra; reusing a notificationID replaces the earlier
    // notification.
    private void applyStatusBar(String title, String content, int notificationID) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_insight_logo_reverse)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_insight_logo))
                        .setContentTitle(title)
                        .setContentText(content);

        Intent resultIntent = new Intent(this, OPSplashActivity.class);

        resultIntent.putExtra("extra_pending_intent_action",
                "extra_pending_intent_action_none");

        PendingIntent resultPendingIntent = IntentUtil.createPendingIntent(this, resultIntent);

        mBuilder.setContentIntent(resultPendingIntent);
        Notification notification = mBuilder.build();
        // OR-ing keeps the flags the builder already set and adds the ongoing and no-clear ones.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationID, notification);
    }

    // Null until onCreate creates the resolver.
    public BluetoothCrashResolver getBluetoothCrashResolver() {
        return bluetoothCrashResolver;
    }
}

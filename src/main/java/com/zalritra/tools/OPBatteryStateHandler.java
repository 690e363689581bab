/*
 * Registers one receiver for the battery-changed and battery-low broadcasts and turns them into
 * callbacks. Each battery-changed intent is converted to a percentage, and only a change from the
 * last stored value reaches the listener. A battery-low intent is forwarded as an app broadcast
 * that carries the stored percentage. Nothing is reported until
 * registerBatteryStateBroadcastWithContext runs, and destroy unregisters the receiver so that a
 * later register adds it again.
 */
package com.zalritra.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Follows the battery while TimerService runs: hands each new battery level to its listener, and when the
 * battery runs low tells the screens (MainTabActivity) with the BATTERY_STATE_NOTIFICATION broadcast.
 */
public class OPBatteryStateHandler {

    private static final String TAG = "OPBatteryStateHandler";
    private static final String BATTERY_STATE_NOTIFICATION = "com.zalritra.delivery.BATTERY_STATE_NOTIFICATION";

    private static OPBatteryStateHandler sInstance;

    private OPBatteryStateHandlerListener listener;
    private BatteryStateReceiver batteryStateReceiver;
    /**
     * Stays -1 until the first battery-changed intent; it is also what the low-battery broadcast
     * carries if none has come yet.
     */
    private int batteryLevel = -1;

    public interface OPBatteryStateHandlerListener {
        void onBatteryLevelUpdated(int batteryLevel);
    }

    public static synchronized OPBatteryStateHandler getInstance() {
        if (sInstance == null) {
            sInstance = new OPBatteryStateHandler();
        }

        return sInstance;
    }

    private OPBatteryStateHandler() {
    }

    public void setListener(OPBatteryStateHandlerListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing while a receiver is registered, so repeated calls never register twice.
     * ACTION_BATTERY_CHANGED is sticky, so the current level is delivered right after registering.
     */
    public void registerBatteryStateBroadcastWithContext(Context context) {
        if (batteryStateReceiver == null) {
            batteryStateReceiver = new BatteryStateReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_BATTERY_LOW);
            context.registerReceiver(batteryStateReceiver, filter);
        }
    }

    /**
     * The context should be the one the receiver was registered with; Android rejects
     * unregistering a receiver that the context does not hold.
     */
    public void destroy(Context context) {
        if (batteryStateReceiver != null) {
            context.unregisterReceiver(batteryStateReceiver);
            batteryStateReceiver = null;
        }
    }

    private class BatteryStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                // Example: level 37 of scale 50 gives 0.74 * 100 = 74, and the cast truncates, so
                // 1 of 3 gives 33.
                int newLevel = (int) (((float) level / (float) scale) * 100.0f);

                // Battery-changed intents whose percentage is unchanged, such as those sent when
                // only temperature or voltage moves, are not passed on.
                if (newLevel != batteryLevel) {
                    batteryLevel = newLevel;
                    Log.d(TAG, "onReceive: IKT-battery level: " + batteryLevel);
                    if (listener != null) {
                        listener.onBatteryLevelUpdated(batteryLevel);
                    }
                }
            } else if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
                Log.d(TAG, "onReceive: IKT-battery low: " + batteryLevel);
                Intent notification = new Intent(BATTERY_STATE_NOTIFICATION);
                notification.putExtra("extra_battery_level", batteryLevel);
                context.sendBroadcast(notification);
            }
        }
    }
}

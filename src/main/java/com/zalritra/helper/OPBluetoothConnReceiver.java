/*
 * Watches for Bluetooth ACL disconnections while the shared flag sensor_service_required is set.
 * On each such event it makes sure OPSensorService is running and posts a notification that opens
 * MainTabActivity with a "sensor_disconnected" extra, then plays an alert sound and vibrates. init
 * stores an application context and a callback in static fields, and getInstance returns one
 * lazily created shared receiver.
 */
package com.zalritra.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.zalritra.blue.OPSensorService;
import com.zalritra.delivery.MainTabActivity;
import com.zalritra.delivery.R;
import com.zalritra.delivery.ShareDataUtils;
import com.zalritra.lang.OPLanguageHandler;

import java.io.IOException;

public class OPBluetoothConnReceiver extends BroadcastReceiver {

    private static OPBluetoothConnReceiver instance = null;
    private static Context mContext = null;

    /**
     * Both values go into static fields shared by every instance; a later call replaces them.
     */
    public static void init(Context application, OPBluetoothConnCallback callback) {
        mContext = application;
        bluetoothConnCallback = callback;
    }

    /**
     * Lazy creation without synchronization; call it from a single thread.
     */
    public static OPBluetoothConnReceiver getInstance() {
        if (instance == null) {
            instance = new OPBluetoothConnReceiver();
        }
        return instance;
    }

    private static OPBluetoothConnCallback bluetoothConnCallback;

    public interface OPBluetoothConnCallback {
        public void onBluetoothConnChange(String arduinoStatus);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Only ACL disconnections are handled; every other action is ignored.
        if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            // The notification below depends only on this flag, while checkSensorService also
            // requires the isDcUser flag to be false before it starts anything.
            if (ShareDataUtils.getSharedBooleanData(context, "InsightSCSSP", "sensor_service_required")) {
                // Every branch here ends in the same checkSensorService call; the branches differ
                // only in what they log.
                if (Build.VERSION.SDK_INT >= 23) {
                    System.out.println("IKT-Bluetooth disconnected v " + Build.VERSION.SDK_INT);
                    if(OPSensorService.getInstance() != null) {
                        System.out.println("IKT-Bluetooth restarting sensor service");
                        checkSensorService(context);
                    } else {
                        checkSensorService(context);
                    }
                } else {
                    checkSensorService(context);
                }


                //create notification
                Intent intent2 = new Intent(context, MainTabActivity.class);
                // MainTabActivity receives this extra when the user taps the notification.
                intent2.putExtra("sensor_disconnected", "disconnected");


                PendingIntent pIntent = IntentUtil.createPendingIntent(context, intent2);


                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.ic_insight_logo_reverse)
                                .setAutoCancel(true)
                                .setContentTitle(OPLanguageHandler.getInstance(context).getStringValue("sensor_disconnected_label"))
                                .setContentText(OPLanguageHandler.getInstance(context).getStringValue("sensor_get_reconnected_label"));

                NotificationManager mNotificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // mId allows you to update the notification later on.
                mBuilder.setContentIntent(pIntent);
                // Uses id 2, shared with OPBluetoothAdapterStateChangeReceiver, so a newer
                // notification from either receiver replaces the older one.
                mNotificationManager.notify(2, mBuilder.build());

                //play alert sound
                Uri notification = getAlarmUri();
                playSound(context, notification);

                //vibrate
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // Start without a delay
                long[] pattern = {0, 200, 100, 200, 500, 500, 500};
                // -1 plays the pattern once without repeating
                v.vibrate(pattern, -1);

            }
        }

    }


    /**
     * Starts OPSensorService only when it is required, the isDcUser flag is false and no instance
     * exists. Unlike the adapter-state receiver, it never restarts a service that is already
     * running.
     */
    private void checkSensorService(Context context) {
        boolean isBrownCardHolder = ShareDataUtils.getSharedBooleanData(context, "InsightSCSSP", "isDcUser");
        if (ShareDataUtils.getSharedBooleanData(context, "InsightSCSSP", "sensor_service_required") && !isBrownCardHolder) {
            if (OPSensorService.getInstance() == null) {
                Intent service = new Intent(context, OPSensorService.class);
                context.startService(service);
            }


        }
    }

    private Runnable createSensorServiceRunnable(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                Intent service = new Intent(context, OPSensorService.class);
                context.startService(service);
            }
        };
    }

    /**
     * Plays the sound on the alarm stream, and only when the alarm volume is above zero. An
     * IOException while setting the source only prints a message.
     */
    private void playSound(Context context, Uri alert) {
        MediaPlayer mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(context, alert);
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
        } catch (IOException e) {
            System.out.println("OOPS");
        }
    }

    //Get an alert sound. Try for a notification sound. If none set, try alarm,
    //Otherwise, ringtone.
    private Uri getAlarmUri() {
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (alert == null) {
            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (alert == null) {
                alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }
        return alert;
    }


}

/*
 * Reacts to the Bluetooth adapter turning off or on, for users with the shared flag
 * sensor_service_required set and isDcUser unset. When the adapter turns off, it posts a
 * notification that opens the system's enable-Bluetooth request, plays an alert sound, vibrates,
 * and stops any running OPSensorService. When the adapter turns on, it starts OPSensorService,
 * restarting it if an instance already exists. Both flags are read from the "InsightSCSSP" shared
 * data on each event.
 */
package com.zalritra.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.zalritra.blue.OPSensorService;
import com.zalritra.delivery.R;
import com.zalritra.delivery.ShareDataUtils;
import com.zalritra.lang.OPLanguageHandler;

import java.io.IOException;

public class OPBluetoothAdapterStateChangeReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // Missing extras fall back to BluetoothAdapter.ERROR, which matches neither case, so
            // the broadcast is ignored.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    boolean isBrownCardHolder = ShareDataUtils.getSharedBooleanData(context, "InsightSCSSP", "isDcUser");
                    // The off notification and the service stop happen only when the sensor
                    // service is required and the isDcUser flag is false.
                    if (ShareDataUtils.getSharedBooleanData(context, "InsightSCSSP", "sensor_service_required") && !isBrownCardHolder) {
                        createBluetoothOffNotification(context);
                        if (OPSensorService.getInstance() != null) {
                            OPSensorService.getInstance().stopSensorService();
                        }
                    }
                    break;
                // Intermediate states such as turning on or turning off fall through the switch
                // and do nothing.
                case BluetoothAdapter.STATE_ON:
                    checkSensorService(context);
                    break;
            }
        }


    }


    private void createBluetoothOffNotification(Context context) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // FLAG_ACTIVITY_NEW_TASK is needed because the intent is launched from a notification,
        // outside any activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pIntent = IntentUtil.createPendingIntent(context, intent);


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_insight_logo_reverse)
                        .setAutoCancel(true)
                        .setContentTitle(OPLanguageHandler.getInstance(context).getStringValue("bluetooth_turn_off_notif_title"))
                        .setContentText(OPLanguageHandler.getInstance(context).getStringValue("bluetooth_turn_off_notif_msg"));

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // mId allows you to update the notification later on.
        mBuilder.setContentIntent(pIntent);

        // Uses id 2, the same id that OPBluetoothConnReceiver posts with, so either notification
        // replaces the other.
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


    /**
     * Applies the same two flag checks as the STATE_OFF branch. If an instance exists it is
     * stopped first and then started again through startService, so the service always begins
     * fresh after the adapter returns.
     */
    private void checkSensorService(Context context) {
        boolean isBrownCardHolder = ShareDataUtils.getSharedBooleanData(context, "InsightSCSSP", "isDcUser");
        if (ShareDataUtils.getSharedBooleanData(context, "InsightSCSSP", "sensor_service_required") && !isBrownCardHolder) {
            if (OPSensorService.getInstance() == null) {
                Intent service = new Intent(context, OPSensorService.class);
                context.startService(service);
            } else {
                OPSensorService.getInstance().stopSensorService();
                Intent service = new Intent(context, OPSensorService.class);
                context.startService(service);
            }
        }
    }

    /**
     * Plays the sound on the alarm stream, and only when the alarm volume is above zero. A
     * silenced alarm stream therefore means no sound at all. An IOException from loading the
     * source only prints a message.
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

/*
 * Posts a reminder when a broadcast arrives and the local database holds expenses matching "id =
 * -1". The reminder is a notification that opens ExpenseFeedActivity with two extras, a default
 * sound played on the alarm stream, and a short vibration. If no such expense is found, it does
 * nothing.
 */
package com.zalritra.expense;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.zalritra.bean.OPExpenseInfo;
import com.zalritra.delivery.R;
import com.zalritra.helper.IntentUtil;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;

import java.io.IOException;
import java.util.List;

public class OPExpensePendingReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("IKT-get receiver from AlarmManager...");

        // Passes this condition text to getExpenseList; a null or empty result skips every step
        // below.
        List<OPExpenseInfo> pendingExpenseList = OPDatabaseHandler.getInstance(context).getExpenseList("AND id = -1 ");

        if (pendingExpenseList != null && pendingExpenseList.size() > 0){
            Intent pendingIntent = new Intent(context, ExpenseFeedActivity.class);
            pendingIntent.putExtra("pending_intent_pending_expense", "1");
            pendingIntent.putExtra("fromMain", "1");
            PendingIntent piPendingExpense = IntentUtil.createPendingIntent(context, pendingIntent, 69);

            String channelId = "pending_expense";
            // Notification channels exist only from API 26. Creating a channel with an existing id
            // again does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                        .createNotificationChannel(new NotificationChannel(channelId,
                                OPLanguageHandler.getInstance(context).getStringValue("pending_expense_notif_title"),
                                NotificationManager.IMPORTANCE_DEFAULT));
            }
            NotificationCompat.Builder ExpenseNotification = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_insight_logo_reverse)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_insight_logo))
                    .setAutoCancel(true)
                    .setContentIntent(piPendingExpense)
                    .setContentTitle(OPLanguageHandler.getInstance(context).getStringValue("pending_expense_notif_title"))
                    .setContentText(OPLanguageHandler.getInstance(context).getStringValue("pending_expense_notif_msg"));
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses a fixed id, so each new reminder replaces the one already shown instead of
            // stacking.
            notificationManager.notify(1114, ExpenseNotification.build());

            Uri alertSound = getAlarmUri();
            playSound(context, alertSound);
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern alternates off and on in milliseconds: start at once, buzz 200, pause
            // 100, buzz 200, pause 500, buzz 500, pause 500. The -1 plays it once.
            vibrator.vibrate(new long[]{0, 200, 100, 200, 500, 500, 500}, -1);
        }
    }

    // Plays the given sound on the alarm stream
    private void playSound(Context context, Uri alert) {
        final MediaPlayer mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(context, alert);
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Sound plays only when the alarm stream volume is above zero; otherwise the prepared
            // data source is never started.
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }


        } catch (IOException e) {
            System.out.println("OOPS");
        }
    }

    // Get an alert sound. Try for a notification sound. If none set, try alarm,
    // Otherwise, ringtone.
    private Uri getAlarmUri() {
        // Tries the notification sound first, then the alarm, then the ringtone. The result can
        // still be null if none of them is set.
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

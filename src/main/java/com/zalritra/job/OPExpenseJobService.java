/*
 * Job that checks the local database for expenses stored with id -1 and, if any exist, alerts the
 * user to complete them. The alert has three parts: a notification that opens MainTabActivity with
 * the "pending_intent_pending_expense" extra, a sound chosen by getAlarmUri and played on the
 * alarm stream, and a vibration. All of this runs synchronously inside onStartJob, which returns
 * false to tell the scheduler the work is already done.
 */
package com.zalritra.job;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.zalritra.bean.OPExpenseInfo;
import com.zalritra.delivery.MainTabActivity;
import com.zalritra.delivery.R;
import com.zalritra.helper.IntentUtil;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;

import java.io.IOException;
import java.util.List;

public class OPExpenseJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        // The argument is an extra condition appended to the expense query. Rows with id -1 are
        // what this job treats as pending.
        List<OPExpenseInfo> pendinghExpense = OPDatabaseHandler.getInstance(this).getExpenseList("AND id = -1 ");
        if(pendinghExpense != null && pendinghExpense.size() > 0) {
            Intent notificationIntent = new Intent(this, MainTabActivity.class);
            // Tells the main screen it was opened from this reminder.
            notificationIntent.putExtra("pending_intent_pending_expense", "1");
            PendingIntent pendingIntent = IntentUtil.createPendingIntent(this, notificationIntent);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_insight_logo_reverse)
                    .setAutoCancel(true)
                    .setContentTitle(OPLanguageHandler.getInstance(this).getStringValue("You Have Pending Expenses"))
                    .setContentText(OPLanguageHandler.getInstance(this).getStringValue("Please input the details for your pending expenses"));
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            // Uses a fixed notification id of 1, so a later run replaces the earlier alert instead
            // of stacking another one.
            notificationManager.notify(1, notification);

            playSound(OPExpenseJobService.this, getAlarmUri());

            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Timings are in milliseconds and alternate off and on: wait 0, buzz 200, wait 100,
            // buzz 200, wait 500, buzz 500, wait 500. A repeat index of -1 plays the pattern once.
            long[] pattern = { 0, 200, 100, 200, 500, 500, 500 };
            v.vibrate(pattern, -1);
        }
        return false;
    }

    private void playSound(Context context, Uri alert) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, alert);
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Sound plays only when the alarm stream volume is above zero, so a muted alarm
            // channel gives silence. prepare blocks until the source is ready.
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (IOException e) {
            System.out.println("OOPS");
        }
    }

    //Get a sound. Try for a notification sound. If none set, try alarm,
    //Otherwise, ringtone.
    private Uri getAlarmUri() {
        // Falls through notification, alarm and ringtone defaults in that order, stopping at the
        // first non-null URI.
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (alert == null) {
            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (alert == null) {
                alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }
        return alert;
    }

    @Override
    public boolean onStopJob(JobParameters params) {

        // Returning true asks the scheduler to run the job again if it is stopped early.
        return true;
    }
}

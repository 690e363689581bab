/*
 * Builds PendingIntents with flags chosen by API level. Activity intents use FLAG_UPDATE_CURRENT,
 * and broadcast intents use no update flag. From Android 12 (API 31) each also gets FLAG_MUTABLE,
 * because a mutability flag is required on that level.
 */
package com.zalritra.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class IntentUtil {

    public static PendingIntent createPendingIntent(Context context, Intent intent, int requestCode) {

        // With FLAG_UPDATE_CURRENT, an existing PendingIntent that matches the same intent and
        // request code keeps its identity but takes the new extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    public static PendingIntent createPendingIntent(Context context, Intent intent) {
        // The request code defaults to 0, so callers that pass equal intents share one
        // PendingIntent.
        return createPendingIntent(context, intent, 0);
    }

    public static PendingIntent broadcastIntent(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        }
        // Without FLAG_UPDATE_CURRENT, a matching existing PendingIntent is returned with its
        // original extras.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }
}

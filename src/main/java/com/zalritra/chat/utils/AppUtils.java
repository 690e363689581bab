/*
 * Shows a short or long Toast from either a string resource id or plain text; the id overload
 * resolves the string and delegates.
 */
package com.zalritra.chat.utils;

import android.content.Context;
import android.widget.Toast;

public class AppUtils {

    public static void showToast(Context context, int stringId, boolean isLong) {
        showToast(context, context.getString(stringId), isLong);
    }

    public static void showToast(Context context, String text, boolean isLong) {
        Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

}

/*
 * Static helpers for the delivery app's screens and background services. They broadcast queued
 * pickup and delivery submissions, and they build logout and session-expired dialogs that wipe
 * stored session data and return to LoginActivity. They also format numbers, currencies, dates and
 * elapsed times with labels from OPLanguageHandler, validate typed input, and handle bitmaps,
 * files, serialization and the soft keyboard. The class keeps no mutable state; the only shared
 * fields are TAG, UNCONSTRAINED and the email Pattern. The date helpers work on "yyyy-MM-dd
 * HH:mm:ss" strings, and the relative-time helpers build on the seconds returned by getTimeDiff or
 * getTimeDiffWithTimeZone. Image loading runs doImageBitmap, then computeSampleSize, then
 * computeInitialSampleSize, then recycleBitmap.
 */
package com.zalritra.delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tortatia.whatsnew.WhatsNewItemWrapper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.bean.OPWhatsNewInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.expense.ExpenseService;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.lang.OPLanguagePack;
import com.zalritra.tools.OPDatabaseHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    private static final String TAG = "Utils";
    /**
     * Sentinel for the minSideLength and maxNumOfPixels arguments of computeSampleSize and
     * computeInitialSampleSize, meaning that side of the constraint does not apply;
     * computeInitialSampleSize also tests the bare value -1, which is the same thing.
     */
    public static final int UNCONSTRAINED = -1;

    /**
     * mutate() gives this Drawable its own state, so the SRC_ATOP tint does not spread to other
     * drawables loaded from the same resource. The color argument is a color resource id, resolved
     * through ContextCompat.getColor, not a packed ARGB value.
     */
    public static Drawable changeDrawableColor(Context context, int drawableId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();
        drawable.setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    /**
     * Broadcasts the whole ShipmentInfo under the "shipment_info" extra. Only receivers registered
     * for this exact action string get it, so the action and the extra key must stay in step with
     * the receiving side.
     */
    public static void sendSubmitPickupBroadcast(Context context, ShipmentInfo item) {
        Intent intent = new Intent("com.zalritra.delivery.uat.QUEUE_PICKUP_PROC_INTENT_FILTER");
        intent.putExtra("shipment_info", item);
        context.sendBroadcast(intent);

    }

    /**
     * Same pattern as the pickup broadcast, but with the deliver action; receivers tell pickup and
     * delivery apart only by the action string.
     */
    public static void sendSubmitDeliveryBroadcast(Context context, ShipmentInfo item) {
        Intent intent = new Intent("com.zalritra.delivery.uat.QUEUE_DELIVER_PROC_INTENT_FILTER");
        intent.putExtra("shipment_info", item);
        context.sendBroadcast(intent);

    }

    /**
     * Milk-run broadcasts carry the shipment ids as one string plus a status string instead of a
     * ShipmentInfo object; how the ids are joined is up to the caller and the receiver.
     */
    public static void sendSubmitPickupMilkrunBroadcast(Context context, String shipmentIds, String status) {
        Intent intent = new Intent("com.zalritra.delivery.uat.QUEUE_MILKRUN_PICKUP_PROC_INTENT_FILTER");
        intent.putExtra("shipment_milkrun_ids", shipmentIds);
        intent.putExtra("shipment_milkrun_status", status);
        context.sendBroadcast(intent);

    }

    /**
     * Delivery counterpart of the milk-run pickup broadcast, using the same two extra keys and a
     * different action.
     */
    public static void sendSubmitDeliveryMilkrunBroadcast(Context context, String shipmentIds, String status) {
        Intent intent = new Intent("com.zalritra.delivery.uat.QUEUE_MILKRUN_DELIVER_PROC_INTENT_FILTER");
        intent.putExtra("shipment_milkrun_ids", shipmentIds);
        intent.putExtra("shipment_milkrun_status", status);
        context.sendBroadcast(intent);

    }

    /**
     * @param activity current activity.
     * @return a created logout dialog.
     */
    public static AlertDialog createLogoutDialog(final Activity activity) {
        // The dialog is not cancelable and has only a positive button, so the logout steps in its
        // listener are the only way out. The caller must show the returned dialog itself.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Set the dialog title
        String title = OPLanguageHandler.getInstance(activity).getStringValue("dialog_logoff_login_title");
        builder.setTitle(title);
        // Set the dialog message.
        String message = OPLanguageHandler.getInstance(activity).getStringValue("dialog_logoff_login_message");
        builder.setMessage(message);
        builder.setCancelable(false);

        // Set the positive button that will trigger app logout operation.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The logout is reported as the standard LOGIN analytics event and marked by
                // ITEM_VARIANT "LOGOUT". Phone number and user name are read from OPUserInfo
                // before anything is reset.
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, OPUserInfo.getPhoneNumber(activity));
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, OPUserInfo.getUserName(activity));
                bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "LOGOUT");
                MainApplication.getFirebaseAnalyticsInstance().logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
                OPSettingInfo.setIsLogin(activity, "true");
                // getInstance() is non-null only while TimerService has a live instance. Location
                // tracking is stopped on that instance first, and then the service itself is
                // stopped through an explicit intent.
                if (TimerService.getInstance() != null) {
                    TimerService.getInstance().stopLocationService();
                    Intent intent = new Intent(activity, TimerService.class);
                    activity.stopService(intent);
                }
                // Which tables get reset depends on the database version: version 2 clears only
                // the queue, version 3 or higher clears queue and shipment tables, and versions
                // below 2 skip both.
                if (OPDatabaseHandler.getInstance(activity).getDatabaseVersion() == 2) {
                    OPDatabaseHandler.getInstance(activity).resetQueueTable();
                }
                if (OPDatabaseHandler.getInstance(activity).getDatabaseVersion() >= 3) {
                    OPDatabaseHandler.getInstance(activity).resetQueueAndShipmentTable();
                }
                // The last ping time and the last known location, speed and bearing are blanked to
                // empty strings, so nothing from this session carries into the next login.
                OPSettingInfo.setLastPingTime(activity, "");
                OPSettingInfo.setLatitude(activity, "");
                OPSettingInfo.setLongitude(activity, "");
                OPSettingInfo.setSpeed(activity, "");
                OPSettingInfo.setBearing(activity, "");
                if (OPUserInfo.isDcUser(activity)) {
                    OPUserInfo.setDcUser(activity, false);
                }
                OPSettingInfo.setLoggingEnabled(activity, false);
                OPDatabaseHandler.getInstance(activity).resetLogTable();
                OPDatabaseHandler.getInstance(activity).resetExpenseTable();
                OPDatabaseHandler.getInstance(activity).resetChatsTable();
                // Broadcast with no extras. It is sent after the local data is cleared, so a
                // receiver acting on it sees the reset state.
                Intent intent = new Intent();
                intent.setAction("com.zalritra.delivery.EDIT_PHONE_NUMBER_INTENT_FILTER");
                activity.sendBroadcast(intent);

                // finish() takes this activity off the back stack, so pressing back on the login
                // screen cannot return to the logged-in screen.
                Intent i = new Intent(activity, LoginActivity.class);
                activity.startActivity(i);
                activity.finish();
            }
        });

        return builder.create();
    }

    /**
     * SweetAlertDialog subclass whose onBackPressed only logs and never calls super, so the back
     * key cannot dismiss it; the confirm button is the only way to close it.
     */
    private static class CustomSweetAlertDialog extends SweetAlertDialog {

        CustomSweetAlertDialog(Context context, int alertType) {
            super(context, alertType);
        }

        @Override
        public void onBackPressed() {
            Log.d(TAG, "onBackPressed: IKT-no, back cannot be pressed here");
        }
    }

    /**
     * A null or finishing activity cannot host a dialog, so the method returns without doing
     * anything. If building or showing the dialog throws, a long toast with the same localized
     * message is shown instead.
     */
    public static void showSessionExpiredDialog(final Activity activity) {
        if (activity == null || activity.isFinishing())
            return;

        try {
            String title = OPLanguageHandler.getInstance(activity).getStringValue("dialog_logoff_login_title");
            String message = OPLanguageHandler.getInstance(activity).getStringValue("dialog_logoff_login_message");

            // Instantiate a custom dialog
            SweetAlertDialog sweetAlertDialog = new CustomSweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
            sweetAlertDialog.setTitleText(title);
            sweetAlertDialog.setContentText(message);
            sweetAlertDialog.setConfirmText(OPLanguageHandler.getInstance(activity).getStringValue("ok_button"));
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // dismiss dialog
                    sweetAlertDialog.dismissWithAnimation();
                    // trigger logout procedure
                    Bundle bundle = new Bundle();
                    // Runs the same logout sequence as createLogoutDialog, step for step; keep the
                    // two in step when either one changes.
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, OPUserInfo.getPhoneNumber(activity));
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, OPUserInfo.getUserName(activity));
                    bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "LOGOUT");
                    MainApplication.getFirebaseAnalyticsInstance().logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
                    OPSettingInfo.setIsLogin(activity, "true");
                    if (TimerService.getInstance() != null) {
                        TimerService.getInstance().stopLocationService();
                        Intent intent = new Intent(activity, TimerService.class);
                        activity.stopService(intent);
                    }
                    if (OPDatabaseHandler.getInstance(activity).getDatabaseVersion() == 2) {
                        OPDatabaseHandler.getInstance(activity).resetQueueTable();
                    }
                    if (OPDatabaseHandler.getInstance(activity).getDatabaseVersion() >= 3) {
                        OPDatabaseHandler.getInstance(activity).resetQueueAndShipmentTable();
                    }
                    OPSettingInfo.setLastPingTime(activity, "");
                    OPSettingInfo.setLatitude(activity, "");
                    OPSettingInfo.setLongitude(activity, "");
                    OPSettingInfo.setSpeed(activity, "");
                    OPSettingInfo.setBearing(activity, "");
                    if (OPUserInfo.isDcUser(activity)) {
                        OPUserInfo.setDcUser(activity, false);
                    }
                    OPSettingInfo.setLoggingEnabled(activity, false);
                    OPDatabaseHandler.getInstance(activity).resetLogTable();
                    OPDatabaseHandler.getInstance(activity).resetExpenseTable();
                    OPDatabaseHandler.getInstance(activity).resetChatsTable();

                    // also cancel all notifications
                    NotificationManager notificationManager =
                            (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    // getSystemService can return null for this service, and the guard keeps the
                    // logout going in that case. cancelAll removes every notification this app has
                    // posted.
                    if (notificationManager != null) {
                        // cancel all notifications
                        notificationManager.cancelAll();
                    }

                    Intent intent = new Intent();
                    intent.setAction("com.zalritra.delivery.EDIT_PHONE_NUMBER_INTENT_FILTER");
                    activity.sendBroadcast(intent);

                    Intent i = new Intent(activity, LoginActivity.class);
                    activity.startActivity(i);
                    activity.finish();
                }
            });
            // show() is called here, unlike createLogoutDialog, which leaves showing to the
            // caller.
            sweetAlertDialog.show();
        } catch (Exception e) {
            Toast.makeText(activity, OPLanguageHandler.getInstance(activity).getStringValue("dialog_logoff_login_message"), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    public static void recordScreenViewForFirebaseAnalytics(Activity activity, String screenName) {
        // Passes null as the screen class, so analytics falls back to its default class for the
        // activity; the three-argument overload sets the class explicitly.
        MainApplication.getFirebaseAnalyticsInstance().setCurrentScreen(activity, screenName, null);
    }

    public static void recordScreenViewForFirebaseAnalytics(Activity activity, String screenName,
                                                      String screenClass) {
        MainApplication.getFirebaseAnalyticsInstance().setCurrentScreen(activity, screenName, screenClass);
    }

    /**
     * @param context current context.
     * @return current level of battery in percentatge.
     */
    public static int getBatteryLevelInPercent(Context context) {
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the
        // last battery intent without registering anything.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int batteryLevel = intent.getIntExtra("level", -1);
        int batteryScale = intent.getIntExtra("scale", -1);

        // Float division keeps the fraction before scaling. For example, level 45 with scale 100
        // gives 45, and level 3 with scale 4 gives 0.75 * 100 = 75. The int cast truncates, so
        // 45.6 becomes 45.
        return (int)(((float)batteryLevel / (float)batteryScale) * 100.0f);
    }

    /**
     * figure out if email address is valid or not.
     *
     * @param target
     * @return
     */
    public static boolean isValidEmail(CharSequence target) {
        // Uses the platform email pattern, which must match the whole input; compare
        // isValidEmailFieldValue, which uses a stricter regex of its own.
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    //checkGpsStatus
    public static String getGpsStatus(Context context) {
        // Reports GPS state as the strings "ON" or "OFF", not as a boolean, and only checks the
        // GPS provider; network-based location is not considered.
        String enable = "OFF";
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gpsEnabled) {
            enable = "ON";
        }
        return enable;
    }

    //To check date is valid or not
    public static boolean isDateValid(String dateToValidate, String dateFromat) {

        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // into the next year. SimpleDateFormat.parse(String) reads only as much text as the
        // pattern needs, so extra trailing text after a valid date still passes.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFromat);
        sdf.setLenient(false);

        try {

            //if not valid, it will throw ParseException
            Date date = sdf.parse(dateToValidate);

        } catch (ParseException e) {

            return false;
        }

        return true;
    }

    /**
     * @param format when true, grouping commas are removed; when false, the value is formatted with grouping.
     * @param field
     */
    public static void formatFieldValue(boolean format, EditText field) {
        // With format true, the text is rewritten only when it contains a comma: every comma is
        // removed, and so is every ".00", so "1,234.00" becomes "1234". With format false, the
        // text must parse as a double (otherwise NumberFormatException), so "1234.5" becomes
        // "1,234.50" and "1234" becomes "1,234".
        if (format) {
            if (!TextUtils.isEmpty(field.getText())) {
                if (field.getText().toString().contains(",")) {
                    field.setText(field.getText().toString().replace(",", "").replace(".00", ""));
                }
            }
        } else {
            if (!TextUtils.isEmpty(field.getText())) {
                field.setText(String.format(Locale.US, "%,.2f", Double.parseDouble(field.getText().toString())).replace(".00", ""));
            }
        }
    }

    public static String reformatFieldValue(EditText field) {
        // Reverses the grouping added by formatFieldValue, so "1,234.50" becomes "1234.50". Unlike
        // the EditText overload, it keeps ".00".
        return field.getText().toString().replace(",", "");
    }

    public static String formatFieldValue(double value) {
        // Uses US grouping and two decimals, then drops ".00", so 1500.0 becomes "1,500" and 2.5
        // becomes "2.50". Locale.US keeps the separators fixed no matter what the device locale
        // is.
        return String.format(Locale.US, "%,.2f", value).replace(".00", "");
    }

    /**
     * The first space-separated token must be numeric; a second token, such as a currency code, is
     * appended after one space. For example, "2500 IDR" becomes "2,500 IDR", and with three or
     * more tokens only the first two are kept. A null, empty or all-space value returns "N/A" (all
     * spaces split into an empty array).
     */
    public static String formatNumber(String value) {
        if (value != null && !value.equals("")) {
            String[] current = value.split(" ");
            if (current.length > 0) {
                if (current.length == 1) {
                    return String.format(Locale.US, "%,.2f", Double.parseDouble(current[0])).replace(".00", "");
                } else if (current.length == 2) {
                    return String.format(Locale.US, "%,.2f", Double.parseDouble(current[0])).replace(".00", "") + " " + current[1];
                } else {
                    return String.format(Locale.US, "%,.2f", Double.parseDouble(current[0])).replace(".00", "") + " " + current[1];
                }
            }
        }
        return "N/A";
    }

    /**
     * Maps currency codes to display symbols. CNY and RMB share the yen/yuan sign, and any code
     * not listed, including MXN from getCurrencyList, falls back to "$". A null code throws
     * NullPointerException, as switch on a String does.
     */
    public static String getFiatCurrencySymbol(String currency) {
        String currencyValue;
        switch (currency) {
            case "USD":
                currencyValue = "$";
                break;
            case "AUD" :
                currencyValue = "A$";
                break;
            case "BND" :
                currencyValue = "B$";
                break;
            case "CAD" :
                currencyValue = "C$";
                break;
            case "HKD" :
                currencyValue = "HK$";
                break;
            case "INR" :
                currencyValue = "\u20B9";
                break;
            case "IDR" :
                currencyValue = "Rp";
                break;
            case "PKR" :
                currencyValue = "\u20A8";
                break;
            case "PHP" :
                currencyValue = "\u20B1";
                break;
            case "CNY" :
            case "RMB" :
                currencyValue = "\u00A5";
                break;
            default:
                currencyValue = "$";
                break;
        }
        return currencyValue;
    }

    /**
     * Scales to whole K, M or B units with %.0f rounding, so 25400 becomes "25K", 1500 becomes
     * "2K" and 1250000 becomes "1M". Values under 1000, including negative ones, are printed whole
     * without a suffix.
     */
    public static String getFiatRewardValueFormatted(double value) {
        if (value < 1000) {
            return String.format("%.0f", value);
        } else if (value >= 1000 && value < 10000) {
            return String.format("%.0f", value/1000) + "K";
        } else if (value >= 10000 && value < 100000) {
            return String.format("%.0f", (value/1000)) + "K";
        } else if (value >= 100000 && value < 1000000) {
            return String.format("%.0f", value/1000) + "K";
        } else if (value >= 1000000 && value < 10000000) {
            return String.format("%.0f", value/1000000) + "M";
        } else if (value >= 10000000 && value < 100000000) {
            return String.format("%.0f", value/1000000) + "M";
        } else if (value >= 100000000 && value < 1000000000) {
            return String.format("%.0f", value/1000000) + "M";
        } else if (value >= 1000000000) {
            return String.format("%.0f", value/1000000000) + "B";
        } else {
            return String.format("%.0f", value/1000000000) + "B";
        }
    }

    /** Check Field Value
     * @param value
     */
    public static boolean isValidFieldValue(String value) {
        // Rejects any value containing a backslash, double quote or single quote. A null value
        // throws NullPointerException.
        if (value.contains("\\") || value.contains("\"") || value.contains("'")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Allows ASCII letters, digits, space, dot, apostrophe and hyphen, one or more of them.
     * matches() already requires the whole string to match, so the trailing $ adds nothing, and an
     * empty string returns false.
     */
    public static boolean isAlphanumeric(String str) {
        Pattern p = Pattern.compile("[a-zA-Z0-9 .'\\-]+$");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * Checks one character at a time against a fixed set of symbols that includes the full-width
     * question and exclamation marks, and returns true at the first hit. Every character checked
     * is written to the debug log. An empty input returns false.
     */
    public static boolean containsBlackListChar(String inputText) {
        boolean blacklistCharFound = false;
        for (int i = 0; i < inputText.length(); i++) {
            Log.d(TAG, "containsBlackListChar: IKT-entered char(" + i + "): " + inputText.substring(i, i + 1));
            if ("/~`=+*!@#$%^&*()\"{}_[]|\\?/<>,\uff1f\uff01".contains(inputText.substring(i, i + 1))) {
                Log.d(TAG, "containsBlackListChar: IKT-entered: then I am true");
                blacklistCharFound = true;
                break;
            }
        }
        return blacklistCharFound;
    }

    //    Check Valid Email or Not
    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    public static boolean isValidEmailFieldValue(String value) {
        if (VALID_EMAIL_ADDRESS_REGEX.matcher(value).find()) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Moves the view left by 30 pixels and back. With repeat count 5 and REVERSE there are 6
     * passes of 100 ms, about 600 ms in all. The last pass runs in reverse, so the view ends where
     * it started.
     */
    public static void goyangTextField(View view) {
        Animation shakeLeft = new TranslateAnimation(0, -30, 0, 0);
        shakeLeft.setDuration(100);
        shakeLeft.setRepeatCount(5);
        shakeLeft.setRepeatMode(Animation.REVERSE);
        view.startAnimation(shakeLeft);
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters, built as %02X pairs and then
     * lowercased. getBytes uses the platform default charset. Any exception, including a null
     * input, results in an empty string.
     */
    public static String encryptWithMd5(String str) {
        MessageDigest md5 = null;
        String result;
        try {
            md5 = MessageDigest.getInstance("md5");
            md5.update(str.getBytes());
            byte[] b = md5.digest();

            StringBuilder sb = new StringBuilder();
            for (byte r : b) {
                sb.append(String.format("%02X", r));
            }
            result = sb.toString();
        } catch (Exception e) {
            result = "";
        }
        return result.toLowerCase();
    }

    /**
     * Always reads keys label_order_problem_1 to label_order_problem_8 from the English language
     * pack, whatever the current language, and keeps them in key order.
     */
    public static List<String> getReasonCode(Context context) {
        List<String> reasonCodeList;
        String strUnami;
        reasonCodeList = new ArrayList<String>();

        for (int i = 1; i <= 8; i++) {
            strUnami = "label_order_problem_" + i;
            reasonCodeList.add(OPLanguagePack.getInstance().getLangEN().get(strUnami));
        }
        return reasonCodeList;
    }

    public static List<Map<String, String>> getExpenseType(Context context) {
        return ExpenseService.getExpenseTypes(context);
    }

    /**
     * Builds 12 entries from keys label_order_problem_id_1 to label_order_problem_id_12. Unlike
     * getReasonCode, it resolves them through OPLanguageHandler, so the current language applies.
     */
    public static List<String> getReasonCodeIndo(Context context) {
        List<String> reasonCodeList;
        String strUnami11;
        reasonCodeList = new ArrayList<String>();

        for (int i = 1; i <= 12; i++) {
            strUnami11 = "label_order_problem_id_" + i;
            reasonCodeList.add(OPLanguageHandler.getInstance(context).getStringValue(strUnami11));
        }
        return reasonCodeList;
    }

    /**
     * Builds and shows in one call, with no return value. The dialog is cancelable and offers only
     * the gallery button.
     */
    public static void createStorageAlert(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Set the dialog title
        String title = OPLanguageHandler.getInstance(activity).getStringValue("storage_title_dialog");
        builder.setTitle(title);
        // Set the dialog message.
        String message = OPLanguageHandler.getInstance(activity).getStringValue("storage_msg_dialog");
        builder.setMessage(message);
        builder.setCancelable(true);

        // Set the positive button that opens the image gallery.
        builder.setPositiveButton(OPLanguageHandler.getInstance(activity).getStringValue("open_gallery_button"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setType("image/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });

        builder.show();
    }


    public static WhatsNewItemWrapper getWhatsNew(Context context) {
        return OPWhatsNewInfo.getWhatsNew(context);
    }

    /**
     * This function is used for disabling power saving mode through a root shell.
     */
    public static void disablePowerSavingMode() {
        try {
            // Disable power save
            System.out.println("IKT-Disabling power save mode");
            Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", "sqlite3 /data/data/com.android.providers.settings/databases/settings.db \"update global set value='0' where name='low_power';\""});

            // Wait until execution is finished
            process.waitFor();

            System.out.println("IKT-Disabling power save mode: Done");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed list of country names in display order, with "Other" last. getCurrency maps these same
     * strings to currency codes; "US" and "Other" get USD as the default.
     */
    public static List<String> getCountryList(Context context) {
        List<String> countryList = new ArrayList<>();
        countryList.add("China");
        countryList.add("Hong Kong");
        countryList.add("India");
        countryList.add("Indonesia");
        countryList.add("Pakistan");
        countryList.add("Philippines");
        countryList.add("US");
        countryList.add("Other");
        return countryList;
    }

    /**
     * Maps fixed sort keys to localized labels. The map is rebuilt on every call, and a HashMap
     * does not keep insertion order, so callers that need an order must set it themselves.
     */
    public static HashMap<String, String> getSortOptionMap(Context context) {
        HashMap<String, String> sortOptionMap = new HashMap<>();
        sortOptionMap.put("ShipmentNum", OPLanguageHandler.getInstance(context).getStringValue("shipment_num_sort"));
        sortOptionMap.put("ETD", OPLanguageHandler.getInstance(context).getStringValue("etd_sort"));
        sortOptionMap.put("ETA", OPLanguageHandler.getInstance(context).getStringValue("eta_sort"));
        sortOptionMap.put("PickupCity", OPLanguageHandler.getInstance(context).getStringValue("pickup_city_sort"));
        sortOptionMap.put("DeliveryCity", OPLanguageHandler.getInstance(context).getStringValue("delivery_city_sort"));
        sortOptionMap.put("Sender", OPLanguageHandler.getInstance(context).getStringValue("sender_name_sort"));
        sortOptionMap.put("Customer", OPLanguageHandler.getInstance(context).getStringValue("customer_name_sort"));
        return sortOptionMap;
    }

    public static String getSortLabel(Context context, String key) {
        // Builds the whole label map to look up one key; an unknown key returns null.
        return getSortOptionMap(context).get(key);
    }

    /**
     * The first argument is always included, even if it alone exceeds numCharsMax. Later arguments
     * are added with the delimiter only while the total stays within the limit, and the loop stops
     * at the first one that would overflow. For example, with max 10 and "-" on "abc", "de",
     * "fghij", the result is "abc-de", because adding "-fghij" would make 12 characters. No
     * arguments gives "".
     */
    public static String getTrimmedWords(int numCharsMax, String delimiter, String... args) {
        if (args.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder(numCharsMax);
        sb.append(args[0]);

        for (int i = 1; i < args.length; i++) {
            if (sb.length() + delimiter.length() + args[i].length() > numCharsMax) {
                return sb.toString();
            }

            sb.append(delimiter);
            sb.append(args[i]);
        }

        return sb.toString();

    }

    /** Get Month Name
     * @param currentDate
     * @return
     */
    public static String getMonthName(String currentDate, Context context) {
        // Expects a two-digit, zero-padded month from "01" to "12". Any other string resolves the
        // "month_und" label, and a null throws in the switch.
        String GMT = "";
        String datesetFormat;

        switch(currentDate){
            case "01":
                datesetFormat = "month_jan";
                break;
            case "02":
                datesetFormat = "month_feb";
                break;
            case "03":
                datesetFormat = "month_mar";
                break;
            case "04":
                datesetFormat = "month_apr";
                break;
            case "05":
                datesetFormat = "month_may";
                break;
            case "06":
                datesetFormat = "month_jun";
                break;
            case "07":
                datesetFormat = "month_jul";
                break;
            case "08":
                datesetFormat = "month_aug";
                break;
            case "09":
                datesetFormat = "month_sep";
                break;
            case "10":
                datesetFormat = "month_oct";
                break;
            case "11":
                datesetFormat = "month_nov";
                break;
            case "12":
                datesetFormat = "month_dec";
                break;
            default:
                datesetFormat = "month_und";
                break;
        }

        GMT = OPLanguageHandler.getInstance(context).getStringValue(datesetFormat);

        return GMT;
    }

    public static String getHumanReadableDateFormat(String projectedDate, Context context) {
        String dateSet ="";
        String GMT = "";
        String datesetFormat;

        // Reads fixed positions of a "yyyy-MM-dd" prefix: characters 0 to 3 are the year, 5 to 6
        // the month and 8 to 9 the day. The output is "dd <month label> yyyy", and input shorter
        // than 10 characters gives "--".
        if (projectedDate.length() < 10) {
            return "--";
        }

        datesetFormat = projectedDate.substring(5,7);
        GMT = getMonthName(datesetFormat, context);
        dateSet = projectedDate.substring(8,10)+" "+GMT+" "+projectedDate.substring(0,4);

        return dateSet;

    }
    public static String getDateForExpenseFeedCollapse(String projectedDate, Context context) {
        // for showing date in expense history page
        String dateSet ="";
        String GMT = "";
        String datesetFormat;

        // Uses the same position rules as getHumanReadableDateFormat, but the output is "<month
        // label>, dd" without the year.
        if (projectedDate.length() < 10) {
            return "--";
        }

        datesetFormat = projectedDate.substring(5,7);
        GMT = getMonthName(datesetFormat, context);
        dateSet = GMT + ", " + projectedDate.substring(8,10);

        return dateSet;

    }

    public static String getDateForExpenseFeedExpande(String projectedDate, Context context) {
        // for showing date in expense history page
        String dateSet ="";
        String GMT = "";
        String datesetFormat;

        // Same as the collapsed form with the year added: "<month label>, dd yyyy".
        if (projectedDate.length() < 10) {
            return "--";
        }

        datesetFormat = projectedDate.substring(5,7);
        GMT = getMonthName(datesetFormat, context);
        dateSet = GMT + ", " + projectedDate.substring(8,10)+" "+projectedDate.substring(0,4);

        return dateSet;

    }

    public static String getHumanReadableDateTimeFormat(String projectedDateTime, final Context context, String delimiter) {
        System.out.println("IKT-DateTime: " + projectedDateTime);

        String GMT = "";
        String datesetFormat;

        // String.split treats the delimiter as a regex, so characters such as "." or "|" must be
        // escaped by the caller. At least two parts are required, or the result is "--"; the time
        // part is appended unchanged.
        String[] dateTime = projectedDateTime.split(delimiter);

        if (dateTime.length < 2) {
            return "--";
        }

        if (dateTime[0].length() < 10) {
            return "--";
        }

        datesetFormat = dateTime[0].substring(5,7);
        GMT = getMonthName(datesetFormat, context);

        return dateTime[0].substring(8,10) + " " + GMT + " " + dateTime[0].substring(0,4) + " " + dateTime[1];

    }

    public static String getHumanReadableDateTimeFormatV2(String projectedDateTime, final Context context, String delimiter) {
        System.out.println("IKT-DateTime: " + projectedDateTime);

        String GMT = "";
        String datesetFormat;

        String[] dateTime = projectedDateTime.split(delimiter);

        if (dateTime.length < 2) {
            return "--";
        }

        if (dateTime[0].length() < 10) {
            return "--";
        }

        datesetFormat = dateTime[0].substring(5,7);
        GMT = getMonthName(datesetFormat, context);

        // The month label must have at least three characters and the time part at least five, or
        // substring throws. The output shortens the label to three characters and the time to
        // "HH:mm", joined with " / ".
        return dateTime[0].substring(8,10) + " " + GMT.substring(0,3) + " " + dateTime[0].substring(0,4) + " / " + dateTime[1].substring(0,5);

    }

    /**
     * Returns the sign convention of Calendar.compareTo: negative if start is earlier, 0 if equal,
     * positive if later. Both strings are parsed in one try block, so if start fails, end is not
     * parsed either. A calendar that is not parsed keeps the instant Calendar.getInstance() gave
     * it.
     */
    public static int compareDateTime(String start, String end) {
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        try {
            calendar1.setTime(sdf.parse(start));
            calendar2.setTime(sdf.parse(end));
        } catch (ParseException e) {

        }
        return calendar1.compareTo(calendar2);
    }

    /**
     * Returns currentTime minus byClockTime in whole seconds. Both strings are parsed in the
     * device default time zone, so "10:00:00" to "10:01:30" on the same day gives 90. If either
     * string fails to parse, the result is 0, which callers cannot tell apart from equal times.
     */
    public static int getTimeDiff(String byClockTime, String currentTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1 = null;
        Date d2 = null;

        try {
            d1 = format.parse(byClockTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            d2 = format.parse(currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (d1 == null || d2 == null) {
            return 0;
        }

        //in milliseconds
        long diff = d2.getTime() - d1.getTime();

        long diffSeconds = diff / 1000;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);

        return (int) diffSeconds;
    }

    /**
     * Parses byClockTime in the given UTC offset and currentTime in the device zone, then returns
     * the difference in seconds. Parse failures return 0, and an offset without ":" throws. For
     * example, by-time 12:00:00 at "+8:00" and a current time of 12:00:00 on a device at +07:00 on
     * the same day are 04:00 and 05:00 UTC, so the result is 3600.
     */
    public static int getTimeDiffWithTimeZone(String byClockTime, String currentTime, String timeZoneReceived) {
        // if time zone is null, default to +8:00
        if (timeZoneReceived == null) {
            timeZoneReceived = "+8:00";
        }
        String[] timeZoneOffsetSplit = timeZoneReceived.split(Pattern.quote(":"));
        String timeZoneString = timeZoneOffsetSplit[0];
        // A one-digit hour such as "+7" gets padded to "+07", so the ID becomes "GMT+07:00".
        // Offsets that are already padded, such as "+08", pass through as they are. Both replace
        // calls run, but only the one matching the sign changes anything.
        if (timeZoneString.length() == 2) { // this means there's no zero padding, e.g. +7:00
            timeZoneString = timeZoneString.replace("+", "+0");
            timeZoneString = timeZoneString.replace("-", "-0");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("GMT");
        sb.append(timeZoneString);
        sb.append(":");
        sb.append(timeZoneOffsetSplit[1]);
        timeZoneString = sb.toString();

        // sdf1 uses the received offset and sdf2 the device default zone. Because of that split,
        // the caller must format currentTime in the device zone, as
        // getHumanReadableTimeIntervalWalletWithTimeZone does.
        final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf1.setTimeZone(TimeZone.getTimeZone(timeZoneString));
        final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Date byDateTime;
        Date currentDateTime;

        long thisDiff = 0;
        try {
            byDateTime = sdf1.parse(byClockTime);
            currentDateTime = sdf2.parse(currentTime);
            thisDiff = (currentDateTime.getTime() - byDateTime.getTime()) / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return (int)thisDiff;
    }

    public static String getCurrentUtcOffsetString() {
        // Converts the current offset to whole minutes and splits it into hours and minutes. For
        // example, 330 minutes gives "+05:30"; the %+03d pattern always prints the sign and two
        // hour digits.
        int currentOffset = getCurrentUtcOffsetMilliseconds() / 1000 / 60;
        int hours = currentOffset / 60;
        int mins = currentOffset % 60;
        return String.format("%+03d:%02d", hours, mins);
    }

    /**
     * Adds DST savings to the raw offset when the current moment is inside daylight time, so the
     * result is the offset in effect now, not the zone's standard offset.
     */
    public static int getCurrentUtcOffsetMilliseconds() {
        // return UTC offset in milliseconds
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        int offset = tz.getRawOffset();
        Date date = new Date();
        if (tz.inDaylightTime(date)) {
            offset += tz.getDSTSavings();
        }
        return offset;
    }

    //getHumanReadableTimeInterval
    public static String getHumanReadableTimeInterval(final Context context, final String byClockTime) {
        String timeStr = "";
        Date date = new Date();
        // Formats now in the same pattern and default zone that getTimeDiff parses with, so the
        // two strings compare consistently.
        final String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);

        // Derives whole units by truncation: 7500 seconds gives days 0, hours 2 and minutes 5, so
        // the result is "2" plus the hours label. Only the largest nonzero unit is shown; the
        // branches test days, then hours, then minutes, then fall back to seconds.
        long diffSeconds = getTimeDiff(byClockTime, currentTime);
        long diffMinutes = diffSeconds / 60 % 60;
        long diffHours = diffSeconds / (60 * 60) % 24;
        long diffDays = diffSeconds / (24 * 60 * 60);

        // A negative difference means byClockTime is after now, and the "just_now" label is shown
        // in that case.
        if (diffSeconds < 0) {
            timeStr = "" + OPLanguageHandler.getInstance(context).getStringValue("just_now");
        } else if (diffDays >= 1) {
            timeStr = String.valueOf((int) diffDays) + " " + OPLanguageHandler.getInstance(context).getStringValue("text_days");
        } else if (diffHours >= 1) {
            timeStr = String.valueOf((int) diffHours) + " " + OPLanguageHandler.getInstance(context).getStringValue("text_hours");
        } else if (diffMinutes >= 1) {
            timeStr = String.valueOf((int) diffMinutes) + " " + OPLanguageHandler.getInstance(context).getStringValue("text_minutes");
        } else if (diffSeconds % 60 / 60 >= 1) {
            timeStr = String.valueOf((int) (diffSeconds % 60 / 60)) + " " + OPLanguageHandler.getInstance(context).getStringValue("text_seconds");
        } else {
            timeStr = String.valueOf(diffSeconds) + " " + OPLanguageHandler.getInstance(context).getStringValue("text_seconds");
        }
        return timeStr;
    }

    //getHumanReadableTimeInterval
    public static String getHumanReadableTimeIntervalWallet(final Context context, final String byClockTime) {
        String timeStr = "";
        Date date = new Date();
        final String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);

        long diffSeconds = getTimeDiff(byClockTime, currentTime);
        long diffMinutes = diffSeconds / 60 % 60;
        long diffHours = diffSeconds / (60 * 60) % 24;
        long diffDays = diffSeconds / (24 * 60 * 60);

        if (diffDays >= 1){
            timeStr = String.valueOf((int) diffDays) + " " + OPLanguageHandler.getInstance(context).getStringValue("text_days");
        } else if (diffHours >= 1){
            timeStr = String.valueOf((int) diffHours) + " " + OPLanguageHandler.getInstance(context).getStringValue("text_hours");
        } else if (diffMinutes >= 1) {
            timeStr = String.valueOf((int) diffMinutes) + " " + OPLanguageHandler.getInstance(context).getStringValue("text_minutes");
        } else if (diffSeconds % 60 / 60 >= 1) {
            timeStr = String.valueOf((int) (diffSeconds % 60 / 60)) + " " + OPLanguageHandler.getInstance(context).getStringValue("text_seconds");
        } else {
            timeStr = String.valueOf(diffSeconds) + " " + OPLanguageHandler.getInstance(context).getStringValue("text_seconds");
        }

        return timeStr;
    }

    /**
     * Formats now in the device zone with the default locale, which is how getTimeDiffWithTimeZone
     * parses currentTime. byClockTime is read in timeZoneReceived, which falls back to +8:00 when
     * null.
     */
    public static String getHumanReadableTimeIntervalWalletWithTimeZone(final Context context, final String byClockTime, final String timeZoneReceived) {
        String timeStr;
        Date date = new Date();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        final String currentTime = sdf.format(date);

        long diffSeconds = getTimeDiffWithTimeZone(byClockTime, currentTime, timeZoneReceived);
        long diffMinutes = diffSeconds / 60 % 60;
        long diffHours = diffSeconds / (60 * 60) % 24;
        long diffDays = diffSeconds / (24 * 60 * 60);

        if (diffDays >= 1){
            timeStr = String.valueOf((int) diffDays) + " " + OPLanguageHandler.getInstance(context).getStringValue("text_days");
        } else if (diffHours >= 1){
            timeStr = String.valueOf((int) diffHours) + " " + OPLanguageHandler.getInstance(context).getStringValue("text_hours");
        } else if (diffMinutes >= 1) {
            timeStr = String.valueOf((int) diffMinutes) + " " + OPLanguageHandler.getInstance(context).getStringValue("text_minutes");
        } else if (diffSeconds % 60 / 60 >= 1) {
            timeStr = String.valueOf((int) (diffSeconds % 60 / 60)) + " " + OPLanguageHandler.getInstance(context).getStringValue("text_seconds");
        } else {
            timeStr = String.valueOf(diffSeconds) + " " + OPLanguageHandler.getInstance(context).getStringValue("text_seconds");
        }

        return timeStr;
    }

    /**
     * Builds a flat JSON-style object of string values, following the map's iteration order. For
     * example, a1 and b2 give {"a":"1","b":"2"}, and a null value is written as "null" inside
     * quotes. Keys and values are inserted as they are, with no escaping. A null or empty map
     * returns the four-character string null.
     */
    public static String simpleMapToJsonStr(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return "null";
        }

        String jsonStr = "{";
        for (String key : map.keySet()) {
            jsonStr += "\"" + key + "\":\"" + map.get(key) + "\",";
        }
        // Every entry ends with a comma, so the last character is cut off before the closing
        // brace. The map is known to be non-empty here, so that character is always a comma.
        jsonStr = jsonStr.substring(0, jsonStr.length() - 1); // delete last ","
        jsonStr += "}";
        return jsonStr;
    }

    /**
     * Plays on the alarm stream, and only when the alarm volume is nonzero. prepare() is
     * synchronous, so it blocks the caller while the source loads. An IOException prints a fixed
     * message, and nothing plays.
     */
    public static void playSound(Context context, Uri alert) {
        MediaPlayer mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(context, alert);
            final AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);

            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
        } catch (IOException e) {
            System.out.println("OOPS");
        }
    }

    /**
     * Tries the default notification sound first, then the alarm sound, then the ringtone; the
     * result can still be null if none of them is set.
     */
    public static Uri getAlarmUri() {
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (alert == null) {
            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (alert == null) {
                alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }
        return alert;
    }

    /**
     * Formats now with the device default locale and time zone in the pattern the caller supplies.
     */
    public static String getCurrentTime(String format) {
        Date d = new Date();
        final String currentTime = new SimpleDateFormat(
                format, Locale.getDefault()).format(d);
        return currentTime;
    }

    public static String getCurrentTime() {
        // The default pattern separates date and time with two spaces.
        return getCurrentTime("yyyy-MM-dd  HH:mm:ss");
    }

    public static void tvTextDeleteLineStyle(TextView tv) {
        // setFlags replaces all paint flags at once, so any other flags set earlier, such as
        // underline, are cleared, leaving only strike-through and anti-aliasing.
        tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                | Paint.ANTI_ALIAS_FLAG);
        tv.getPaint().setAntiAlias(true);// 设置画笔的锯齿效果
    }

    /**
     * img_20160612182614.jpg --> img_small_20160612182614.jpg
     *
     * @param org
     * @return
     */
    public static String getInsert(String org, String pre) {
        StringBuffer stringBuffer = new StringBuffer(org);
        // Takes everything from the last "." to the end as the suffix, so org must contain a dot,
        // or substring throws. The suffix is compiled as a regex, and pre is inserted at its first
        // match, which for a name like the one in the javadoc is the position of the dot.
        String sub = stringBuffer.substring(stringBuffer.lastIndexOf("."));
        System.out.println("ppp==" + sub);
        Pattern pattern = Pattern.compile(sub);
        Matcher matcher = pattern.matcher(stringBuffer.toString());
        if (matcher.find()) {
            int start = matcher.start() + 0;
            stringBuffer.insert(start, pre);
        }
        return stringBuffer.toString();
    }


    public static <T> List<List<T>> splitList(List<T> list, int pageSize) {

        int listSize = list.size(); // 列表大小
        // The page count is the ceiling of listSize / pageSize; for example, 7 items with pageSize
        // 3 give (7 + 2) / 3 = 3 pages. A pageSize of 0 throws ArithmeticException.
        int page = (listSize + (pageSize - 1)) / pageSize;// 页数
        List<List<T>> listArray = new ArrayList<List<T>>();// 创建list数组,用来保存分割后的list
        for (int i = 0; i < page; i++) {// 按照数组大小遍历
            List<T> subList = new ArrayList<T>();// 数组每一位放入一个分割后的list
            for (int j = 0; j < listSize; j++) {// 遍历待分割的list
                // Each item's 1-based page number uses the same ceiling formula. With pageSize 3,
                // indexes 0 to 2 go to page 1, 3 to 5 to page 2, and 6 to page 3. Every page scans
                // the whole list, so the cost grows as items times pages.
                int pageIndex = ((j + 1) + (pageSize - 1)) / pageSize;// 当前记录的页码(第几页)
                if (pageIndex == (i + 1)) {// 当前记录的页码等于要放入的页码时
                    subList.add(list.get(j));// 放入list中的元素到分割后的list(subList)
                }
                if ((j + 1) == ((j + 1) * pageSize)) {
                    break;
                }
            }
            listArray.add(subList);// 将分割后的list放入对应的数组的位中
        }
        return listArray;
    }

    /**
     * 把asset里面的assetsFileName文件复制到systemPath去
     *
     * @param context
     * @param assetsFileName
     * @param systemPath
     * @return
     */
    public static boolean copyApkFromAssets(Context context,
                                            String assetsFileName, String systemPath) {
        boolean flag = false;
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(assetsFileName);
            File file = new File(systemPath);
            file.createNewFile();
            os = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int i = 0;
            while ((i = is.read(temp)) > 0) {
                os.write(temp, 0, i);
            }
            flag = true;
            return flag;
        } catch (IOException e) {
            e.printStackTrace();
            return flag;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * java序列化对象
     *
     * @param data
     * @return
     */
    public static byte[] jserialize(Object data) {
        ObjectOutputStream oos = null;
        ByteArrayOutputStream baos = null;
        byte[] bbs = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(data);
            bbs = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                    baos.close();
                    oos = null;
                    baos = null;
                }
            } catch (IOException e) {
            }
        }
        return bbs;
    }

    /**
     * java反序列化对象
     *
     * @param data
     * @return
     */
    public static Object jdeserialize(byte[] data) {
        Object object = null;
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        try {
            bis = new ByteArrayInputStream(data);
            ois = new ObjectInputStream(bis);
            object = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                    bis.close();
                    ois = null;
                    bis = null;
                }
            } catch (IOException e) {

            }
        }
        return object;
    }

    /**
     * 将对象转换为string
     *
     * @param obj
     * @return
     */
    public static String object2String(Object obj) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        String body = null;
        try {

            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            // 将Java对象转换为字节数组
            body = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return body;
    }

    /**
     * 将String转换为对象
     *
     * @param str
     * @return
     */
    public static Object string2Object(String str) {
        // Decoding runs before the try block, so malformed Base64 throws IllegalArgumentException
        // to the caller instead of returning null. Stream and class errors inside the try return
        // null.
        byte[] data = Base64.decode(str.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ObjectInputStream ois = null;
        Object o = null;
        try {
            ois = new ObjectInputStream(bais);
            o = ois.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                bais.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }
        return o;
    }


    public static void hideSoftInputFromWindow(Activity context, View view) {

        // Hides the keyboard for the window that holds the given view; the view must be attached
        // to a window for its token to be non-null.
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftInputFromWindow(Activity context) {
        // Uses whichever view currently has focus and returns quietly when none does.
        View target = context.getCurrentFocus();
        if (target == null)
            return;
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
    }
    /**
     * Hides the soft keyboard using the decor view of the given activity context.
     */
    public static void hideSoftInputFromWindow(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException. peekDecorView
        // does not create the decor view, so before the window is set up this does nothing.
        Activity activity = (Activity) context;
        View target = activity.getWindow().peekDecorView();
        if (target != null && target.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }


    /**
     * double keep one decimal place
     * @param f
     * @return
     */
    public static String decimalFormatNoe(float f) {
        // Always prints one decimal digit and at least one integer digit, with DecimalFormat's
        // default half-even rounding and the default locale's separator; for example, 3.14159f
        // gives "3.1" and 7f gives "7.0".
        return new DecimalFormat("##0.0").format(f);

    }

    /**
     * Allocates one array the size of the file and fills it with a single read. It returns null if
     * the file cannot be opened or the read throws, and the stream is closed in finally.
     */
    public static byte[] getPCMData(String pcmPath) {
        File file = new File(pcmPath);
        FileInputStream mFileInputStream = null;
        try {
            mFileInputStream = new FileInputStream(file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return null;
        }
        byte[] byt = new byte[(int) file.length()];
        try {
            mFileInputStream.read(byt);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                mFileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return byt;
    }

    public static short[] byteArray2ShortArray(byte[] data) {
        // The input length must be even, since each output short consumes data[i] and data[i + 1].
        // With an odd length, the last pair reads past the end and throws.
        short[] retVal = new short[data.length / 2];
        byte[] bytes = new byte[2];
        int m = 0;
        for (int i = 0; i < data.length; i += 2) {
            bytes[0] = data[i];
            bytes[1] = data[i + 1];
            retVal[m++] = byteToShort(bytes);
        }
        return retVal;
    }

    /**
     * Little-endian decoding: b[0] is the low byte and b[1] the high byte. The 0xff masks stop
     * sign extension, so 0xFF in b[0] counts as 255, not -1. For example, {0xFF, 0x7F} gives 32767
     * and {0x00, 0x80} gives -32768.
     */
    public static short byteToShort(byte[] b) {
        short s = 0;
        short s0 = (short) (b[0] & 0xff);// 最低位
        short s1 = (short) (b[1] & 0xff);
        s1 <<= 8;
        s = (short) (s0 | s1);
        return s;
    }

    /**
     * @param activity
     * @param webUrl
     */
    public static void browseWebpage(Activity activity, String webUrl) {
        // Does nothing for a null or empty URL. Otherwise it sends ACTION_VIEW with the parsed
        // URI, so whichever installed app handles that scheme opens it.
        if (TextUtils.isEmpty(webUrl)) {
            return;
        }

        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse(webUrl));
        activity.startActivity(i);

    }

    public static void sendMsg(Activity activity, String number) {
        // The smsto: URI with ACTION_SENDTO opens a messaging app with the recipient filled in and
        // no message body.
        Uri smsToUri = Uri.parse("smsto:".concat(number));
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
                smsToUri);
        activity.startActivity(intent);
    }

    /**
     * In order to get cursor focus
     *
     * @param mEditText
     */
    public static void getFocusable(View mEditText) {
        // Both focusable flags are set before requestFocus, because a view that is not focusable
        // in touch mode refuses the request while the device is in touch mode.
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
    }

    /**
     * Get String from java.lang.String.format(String format, Object...args)
     *
     * @param context
     * @param idRes
     * @param args
     * @return
     */
    public static String getFormatString(Context context, int idRes,
                                         Object... args) {
        // Resolves the string resource and fills its placeholders with args, using the default
        // locale's formatting.
        return String.format(context.getString(idRes), args);
    }

    //bitmap processing
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // Initial sizes up to 8 are rounded up to a power of two, so 3 becomes 4 and 5 becomes 8.
        // Larger sizes are rounded up to a multiple of 8, so 9 becomes 16 and 17 becomes 24. A
        // result of 0 or less becomes 1.
        int roundedSize;
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    public static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int roundSize;
        double w = options.outWidth;
        double h = options.outHeight;

        // The lower bound is the smallest factor that keeps the decoded pixel count within
        // maxNumOfPixels. The upper bound is the largest factor that keeps both sides at least
        // minSideLength, or 128 when there is no side limit.
        int lowerBound = (maxNumOfPixels == UNCONSTRAINED) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == UNCONSTRAINED) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));

        // A larger lower bound wins, since the pixel budget takes priority. With both limits
        // unconstrained the result is 1. With only the pixel limit the lower bound is used;
        // otherwise the side-based upper bound is. For example, 3000x2000 with a 320000-pixel
        // budget gives ceil(sqrt(18.75)) = 5, which computeSampleSize turns into 8.
        if (lowerBound > upperBound)
            roundSize = lowerBound;
        else if ((maxNumOfPixels == UNCONSTRAINED) && (minSideLength == UNCONSTRAINED))
            roundSize = 1;
        else if (minSideLength == -1)
            roundSize = lowerBound;
        else
            roundSize = upperBound;

        return roundSize;
    }

    /**
     * 压缩采样bitmap
     *
     * @param bitmap
     * @param maxLength
     * @return 简单的方法，并Bitmap直接指向在内存的对象
     */
    public static final Bitmap resizeBitmap(Bitmap bitmap, int maxLength) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rWidth;
        int rHeight;
        boolean flag = false;
        if (width > height) {
            if (width > maxLength) {
                rWidth = maxLength;
                rHeight = (maxLength * height / width);
                flag = true;
            } else {
                rWidth = maxLength;
                rHeight = maxLength;
            }
        } else {
            if (height > maxLength) {
                rWidth = (maxLength * width / height);
                rHeight = maxLength;
                flag = true;
            } else {
                rWidth = maxLength;
                rHeight = maxLength;
            }
        }
        if (flag) {
            return Bitmap.createScaledBitmap(bitmap, rWidth, rHeight, true);
        } else
            return bitmap;
    }

    public static Bitmap doImageBitmap(InputStream is) {
        Bitmap bitmap = null;
        if (is == null)
            return null;
        try {
            // Buffers the whole stream in memory in 2 KB chunks so the bytes can be decoded twice:
            // once for bounds and once for pixels. The input stream is closed here on success, so
            // the caller must not reuse it.
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024 * 2];
            int noesIn = 0;
            while ((noesIn = is.read(buffer)) != -1) {
                outStream.write(buffer, 0, noesIn);
                outStream.flush();
            }
            byte[] sril = new byte[outStream.toByteArray().length];
            sril = outStream.toByteArray();
            outStream.close();
            is.close();
            BitmapFactory.Options options = new BitmapFactory.Options();

            // The bounds-only pass fills outWidth and outHeight without allocating pixels; those
            // values feed the sample size for a budget of 640 * 500 = 320000 pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(sril, 0, sril.length, options);
            options.inSampleSize = computeSampleSize(options, UNCONSTRAINED, 640 * 500);// 每个配置生成的bitmap对象默认是一样的，只是在inSampleSize上不一样，下面以inSampleSize为准重新生成对象大小，
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(sril, 0, sril.length,
                    options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure above leaves bitmap null, and recycleBitmap passes null through. A decoded
        // bitmap comes back as an ARGB_8888 copy.
        return Utils.recycleBitmap(bitmap);
    }

    /**
     * Returns an immutable ARGB_8888 copy and recycles the original whenever the copy is a
     * different object. Callers must not touch the Bitmap they passed in afterwards.
     */
    public static Bitmap recycleBitmap(Bitmap oldBitmap) {
        // return the specified bitmap.
        if (oldBitmap == null) {
            return oldBitmap;
        }

        // make a copy of old bitmap
        Bitmap newBitmap = oldBitmap.copy(Bitmap.Config.ARGB_8888, false);

        // if newBitmap is not the same as oldBitmap
        if (newBitmap != oldBitmap) {
            oldBitmap.recycle();
            oldBitmap = null;
        }

        return newBitmap;
    }

    /**
     * @return true if a "su" shell can be started and exits successfully; otherwise false.
     */
    public static boolean isRoot() {
        // Starts su, sends "exit" on its stdin and waits for it to finish. An exit code of 0
        // returns true. A missing su binary, a denied request or any other exception returns
        // false. The wait blocks the calling thread.
        try {
            Process process = Runtime.getRuntime().exec("su");
            process.getOutputStream().write("exit\n".getBytes());
            process.getOutputStream().flush();
            if (process.waitFor() == 0) {
                Runtime.getRuntime().exec("su");
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * get DisplayMetrics
     *
     * @param context
     * @return
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        // The context must be an Activity, or the cast throws. The metrics describe the default
        // display.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);

        return metrics;
    }


    /**
     * Maps the country name stored by OPSettingInfo to a currency code that getFiatCurrencySymbol
     * understands; for example, "China" gives "RMB". "US", "Other" and any unknown name give
     * "USD". A null country throws in the switch.
     */
    public static String getCurrency(Context context) {
        String value = OPSettingInfo.getCountry(context);
        String currency;
        switch (value){
            case "China":
                currency = "RMB";
                break;
            case "Hong Kong":
                currency = "HKD";
                break;
            case "India":
                currency = "INR";
                break;
            case "Indonesia":
                currency = "IDR";
                break;
            case "Pakistan":
                currency = "PKR";
                break;
            case "Philippines":
                currency = "PHP";
                break;
            default:
                currency = "USD";
                break;
        }
        return currency;
    }

    public static List<String> getCurrencyList(Context context) {
        // Each entry is the currency code and its English name joined by a colon, sorted by code.
        List<String> currencyList = new ArrayList<>();
        currencyList.add("AUD:Australian Dollar");
        currencyList.add("BND:Brunei Dollar");
        currencyList.add("CAD:Canadian Dollar");
        currencyList.add("HKD:Hong Kong Dollar");
        currencyList.add("IDR:Indonesian Rupiah");
        currencyList.add("INR:Indian Rupee");
        currencyList.add("MXN:Mexican Peso");
        currencyList.add("PKR:Pakistani Rupee");
        currencyList.add("RMB:Chinese Renminbi");
        currencyList.add("USD:US Dollar");
        return currencyList;
    }

    /**
     * check if network connection exist or not.
     *
     * @return true if connection exists; otherwise false.
     */
    public static boolean isOnline(final Context context) {
        // Only the exact value "0" from SystemUtils.getNetworkType counts as offline; any other
        // value, null included, is treated as online.
        String networkType = SystemUtils.getNetworkType(context);
        if ("0".equals(networkType)) {
            return false;
        }
        return true;
    }

    public static String getDayOfWeekName(Context context, int dayOfWeek) {
        // Takes the Calendar day constants, SUNDAY through SATURDAY. Any other value falls back to
        // the Monday label.
        switch (dayOfWeek){
            case Calendar.SUNDAY:
                return OPLanguageHandler.getInstance(context).getStringValue("sunday_text");
            case Calendar.MONDAY:
                return OPLanguageHandler.getInstance(context).getStringValue("monday_text");
            case Calendar.TUESDAY:
                return OPLanguageHandler.getInstance(context).getStringValue("tuesday_text");
            case Calendar.WEDNESDAY:
                return OPLanguageHandler.getInstance(context).getStringValue("wednesday_text");
            case Calendar.THURSDAY:
                return OPLanguageHandler.getInstance(context).getStringValue("thursday_text");
            case Calendar.FRIDAY:
                return OPLanguageHandler.getInstance(context).getStringValue("friday_text");
            case Calendar.SATURDAY:
                return OPLanguageHandler.getInstance(context).getStringValue("saturday_text");
            default:
                return OPLanguageHandler.getInstance(context).getStringValue("monday_text");
        }
    }

    public static String getLanguageName(Context context, String langId) {
        return OPDatabaseHandler.getInstance(context).getLangName(langId);
    }

    public static void deleteImageFiles(String imageDirectory) {
        Log.d(TAG, "deleteImageFiles: IKT-File checking for photo files older than 7 days...");
        // imageDirectory is appended to the external storage path with no separator added, so it
        // should begin with one.
        String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String fullPath = externalPath + imageDirectory;
        File fullPathFile = new File(fullPath);

        if (fullPathFile.exists()) {
            ArrayList<File> files = getAllFilesInDir(new File(fullPath));
            if (files != null) {
                // Deletes only regular files, found recursively, whose last-modified time is more
                // than 7 days before now; directories are kept. The cutoff is recomputed for each
                // file, and a failed delete leaves no log.
                for (File file : files) {
                    if (file.exists()) {
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.DAY_OF_YEAR, -7);
                        Date lastModifDate = new Date(file.lastModified());
                        if (lastModifDate.before(cal.getTime())) {
                            Log.d(TAG, "deleteImageFiles: IKT-File " + file.getAbsolutePath() + " is OLDER than  a week");
                            if (file.delete()) {
                                Log.d(TAG, "deleteImageFiles: IKT-File " + file.getAbsolutePath() + " deleted!");
                            }
                        } else {
                            Log.d(TAG, "deleteImageFiles: IKT-File " + file.getAbsolutePath() + " is LESS than  a week");
                        }
                    }
                }
            }
        } else {
            Log.d(TAG, "deleteImageFiles: IKT-directory " + fullPath + " doesn't exist...");
        }


    }

    /**
     * Walks the tree with an explicit stack instead of recursion, collecting only non-directory
     * entries. listFiles returns null for unreadable directories, and those are skipped. Only a
     * null root gives null.
     */
    private static ArrayList<File> getAllFilesInDir(File root) {
        if (root == null) {
            return null;
        }
        ArrayList<File> files = new ArrayList<>();

        Stack<File> dirlist = new Stack<>();
        dirlist.clear();
        dirlist.push(root);

        while(!dirlist.isEmpty()) {
            File dirCurrent = dirlist.pop();

            File[] filelist = dirCurrent.listFiles();
            if (filelist == null)
                continue;
            for(File f : filelist) {
                if(f.isDirectory())
                    dirlist.push(f);
                else
                    files.add(f);
            }
        }

        return files;
    }

    public static void showSignaturePad(final Activity activity, String authorizedReceiver, String podOtp, int podCount, ShipmentInfo shipmentInfo, ShipmentInfoMilkRun shipmentInfoMilkRun) {
        // Either shipment object may be null and is then left out of the intent. The result comes
        // back to the activity's onActivityResult with request code 34, which the caller must
        // match there.
        Intent intent = new Intent(activity, OPTtdActivity.class);
        if (shipmentInfo != null) {
            intent.putExtra("shipment_info", shipmentInfo);
        }
        if (shipmentInfoMilkRun != null) {
            intent.putExtra("shipment_milk_run", shipmentInfoMilkRun);
        }
        intent.putExtra("extra_authorized_receiver_name", authorizedReceiver);
        intent.putExtra("extra_signature_delivered_count", podCount);
        intent.putExtra("pod_confirmation_otp", podOtp);
        activity.startActivityForResult(intent,34);
        // Replaces the default transition with the app's bottom-in and normal animations. It must
        // be called right after startActivityForResult to apply to this transition.
        activity.overridePendingTransition(R.anim.bottomin, R.anim.normal);
    }

    public static void showDocumentValidationAlertDialog(final Context context, int docCount,
                                                         final DocumentValidationAlertDialogListener listener) {
        String title = OPLanguageHandler.getInstance(context).getStringValue("not_a_doc_title");
        String message = OPLanguageHandler.getInstance(context).getStringValue("not_a_doc_2");
        // docCount is passed as a String, so the "not_a_doc_2" template must use %s; a %d
        // placeholder would throw IllegalFormatConversionException.
        message = String.format(message, String.valueOf(docCount));
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText(title);
        dialog.setContentText(message);
        dialog.setConfirmText(OPLanguageHandler.getInstance(context).getStringValue("ok_button"));
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // Dismissal starts before the listener runs, and a null listener just closes the
                // dialog.
                sweetAlertDialog.dismissWithAnimation();
                if (listener != null) {
                    listener.onOkButtonTapped();
                }
            }
        });
        dialog.show();
    }

    public static void startRouteDirection(Context context, ShipmentInfo item) {
        String lat, lng;
        // Status "ETD" routes to the pickup coordinates; any other status routes to the delivery
        // coordinates. A null status throws NullPointerException.
        if (item.getShipmentStatus().equals("ETD")) {
            lat = item.getPickupLat();
            lng = item.getPickupLon();
        } else {
            lat = item.getDeliveryLat();
            lng = item.getDeliveryLon();
        }
        if (lat != null && !lat.equals("")
                && lng != null && !lng.equals("")) {
            // Create a Uri from an intent string. Use the result to create an Intent.
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + lat + "," + lng);

// Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // setPackage limits the intent to the maps app. resolveActivity returns null when that
            // app is not installed, so the same toast is shown as for missing coordinates.
            mapIntent.setPackage("com.google.android.apps.maps");

// Attempt to start an activity that can handle the Intent
            if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(mapIntent);
            } else {
                Toast.makeText(context, OPLanguageHandler.getInstance(context).getStringValue("navigation_not_available_toast"), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, OPLanguageHandler.getInstance(context).getStringValue("navigation_not_available_toast"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callback for showDocumentValidationAlertDialog, called after the user taps OK.
     */
    public interface DocumentValidationAlertDialogListener {
        public void onOkButtonTapped();
    }
}

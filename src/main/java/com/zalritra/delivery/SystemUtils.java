/*
 * Static lookups of app and device facts: which build is installed (by package name), the version
 * name and code, network connectivity and mobile generation, the Android ID, the line-one phone
 * number and free external storage. Each method queries the package manager or a system service at
 * call time and keeps no state. Network results are coded through OPNetworkType and
 * OPConnectionClass, and the version and network-name lookups fall back to an empty string when
 * the package info or the active network is missing.
 */
package com.zalritra.delivery;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zalritra.httprequest.OPConnectionClass;
import com.zalritra.httprequest.OPNetworkType;

public class SystemUtils {

    /**
     * Prod and UAT are told apart only by an exact package-name match, so any other package gives
     * false from both.
     */
    public static boolean isProd(Context context) {
        return context.getPackageName().equals("com.zalritra.delivery");
    }

    public static boolean isUAT(Context context) {
        return context.getPackageName().equals("com.zalritra.delivery.uat");
    }

    /**
     * version name of the installed app
     */
    public static String getVersion(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null ? packageInfo.versionName : "";
    }

    /**
     * version code of the installed app
     */
    public static String getBuildNumber(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // The integer versionCode is returned as text; for example, 42 becomes "42".
        return packageInfo != null ? String.valueOf(packageInfo.versionCode) : "";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags of 0 ask for no extra details; on failure null is returned, which both callers
            // turn into "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return "0" no network, "1" mobile data, "2" wifi (see OPNetworkType)
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as none. A connected wifi
        // network counts as wifi, and any other connected type falls through to mobile.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return OPNetworkType.NET_TYPE_NONE;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return OPNetworkType.NET_TYPE_WIFI;
        }
        return OPNetworkType.NET_TYPE_MOBILE;
    }

    /**
     * name of the active connection (WIFI, MOBILE ...)
     */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null ? networkInfo.getTypeName() : "";
    }

    /**
     * @return "2G", "3G", "4G" or "UNKNOWN" (see OPConnectionClass)
     */
    public static String getNetworkClass(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // This reads the cellular radio's type whether or not wifi is in use; any type not listed
        // here gives CONN_CLASS_UN.
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return OPConnectionClass.CONN_CLASS_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return OPConnectionClass.CONN_CLASS_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return OPConnectionClass.CONN_CLASS_4G;
            default:
                return OPConnectionClass.CONN_CLASS_UN;
        }
    }

    /**
     * device identity sent with login/register
     */
    public static String getIdentify_key(Context context) {
        // The ANDROID_ID value from Settings.Secure.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMobilePhoneNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getLine1Number();
    }

    /**
     * free space of the external storage, where the pictures are kept
     */
    public static long getAvailableSpaceInMB() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The long multiply avoids int overflow, and the division truncates. For example, 262144
        // free blocks of 4096 bytes give 1073741824 bytes, which is 1024 MB.
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong() / (1024 * 1024);
    }
}

/*
 * Runs a logcat child process that writes to a file named with the current milliseconds in
 * external storage, and keeps that file's path in the settings. writeLogCat first stops the
 * previous process, so the singleton holds at most one such process at a time; stopLogCat ends it.
 */
package com.zalritra.tools;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.zalritra.bean.OPSettingInfo;

import java.io.File;
import java.io.IOException;

/**
 * Saves the app's logcat into a file while debugging is enabled; the last file is kept in the settings
 * (OPSettingInfo.getLastLogCatFile) for the log viewer and the clean-up.
 */
public class OPLogCatHandler {

    private static final String TAG = "OPLogCatHandler";

    private static OPLogCatHandler sInstance;

    private Context context;
    private Process logCatProcess;

    public static synchronized OPLogCatHandler getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context rather than the caller's, because the singleton
            // outlives any screen.
            sInstance = new OPLogCatHandler(context.getApplicationContext());
        }

        return sInstance;
    }

    private OPLogCatHandler(Context context) {
        this.context = context;
    }

    public void writeLogCat() {
        stopLogCat();

        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/openport/log/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String logCatFile = dir.getAbsolutePath() + "/logcat_" + System.currentTimeMillis() + ".txt";
        // The path is saved before logcat starts, so it is stored even when exec fails.
        OPSettingInfo.setLastLogCatFile(context, logCatFile);

        try {
            // "-v time" puts the time in front of each line, and "-f" makes logcat write the file
            // itself, so the process keeps running until it is destroyed.
            logCatProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "-f", logCatFile});
            Log.d(TAG, "writeLogCat: IKT-writing logcat to " + logCatFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopLogCat() {
        if (logCatProcess != null) {
            logCatProcess.destroy();
            logCatProcess = null;
            Log.d(TAG, "stopLogCat: IKT-logcat stopped");
        }
    }
}

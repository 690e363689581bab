/*
 * Handles the auto refresh spinner. Server shows the server interval in minutes. On opens a dialog
 * to pick the minutes. Off hides the label. Each path that stores a setting marks it stored and
 * then tells the callback.
 */
package com.zalritra.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.lang.OPLanguageHandler;

/**
 * Stores the auto refresh setting chosen in the spinner (0: Server, 1: On, 2: Off), shows its interval
 * in the value label and tells the callback. The selection that Android fires when the spinner is set
 * up (while initialisation is on) is not a choice of the user and is skipped.
 */
public class OPRefreshFrequencySpinnerListener implements AdapterView.OnItemSelectedListener {

    public interface OPRefreshFrequencySettingInterface {
        void onRefreshFrequencySettingStored();
    }

    private Activity activity;
    private TextView valueLabel;
    /**
     * The flag skips only one selection: the first onItemSelected clears it.
     * setInitialisation(true) arms it again before the spinner is set up once more.
     */
    private boolean initialisation;
    private OPRefreshFrequencySettingInterface callback;

    public OPRefreshFrequencySpinnerListener(Activity activity, TextView valueLabel, Spinner spinner, boolean initialisation, OPRefreshFrequencySettingInterface callback) {
        this.activity = activity;
        this.valueLabel = valueLabel;
        this.initialisation = initialisation;
        this.callback = callback;
    }

    public void setInitialisation(boolean initialisation) {
        this.initialisation = initialisation;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (initialisation) {
            initialisation = false;
            return;
        }

        switch (position) {
            case 0: {
                // A missing or empty server value falls back to 300 seconds.
                String refreshSeconds = OPSettingInfo.getRefreshSeconds(activity);
                if (refreshSeconds == null || refreshSeconds.equals("")) {
                    refreshSeconds = String.valueOf(300);
                }
                // Integer division: 300 seconds gives "5", shown as "5" plus the plural text; 90
                // seconds gives "1" and the singular text.
                String minutes = String.valueOf(Integer.parseInt(refreshSeconds) / 60);
                valueLabel.setText(minutes + " " + getMinuteText(minutes));
                valueLabel.setVisibility(View.VISIBLE);
                storeAutoRefresh("Server");
                break;
            }
            case 1:
                // "On" is stored only when OK is pressed in the dialog, not at this point.
                showMinutesDialog();
                break;
            case 2:
                // Off has no interval, so the label is hidden.
                valueLabel.setVisibility(View.GONE);
                storeAutoRefresh("Off");
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    // The user picks the refresh interval in minutes for the "On" setting
    private void showMinutesDialog() {
        final CharSequence[] items = {"1", "5", "10", "15", "30", "60"};
        String storedValue = OPSettingInfo.getAutoRefreshOnValue(activity);
        // A stored value that is missing or not in the list preselects item 1, the "5" minutes
        // entry.
        int defaultCheckedItem = 1;
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(storedValue)) {
                defaultCheckedItem = i;
                break;
            }
        }
        // A one-element array, so the anonymous listeners can change the choice that the OK button
        // reads.
        final int[] checkedItem = {defaultCheckedItem};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(OPLanguageHandler.getInstance(activity).getStringValue("label_auto_refresh"));
        builder.setSingleChoiceItems(items, defaultCheckedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                checkedItem[0] = item;
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String minutes = items[checkedItem[0]].toString();
                OPSettingInfo.setAutoRefreshOnValue(activity, minutes);
                valueLabel.setText(minutes + " " + getMinuteText(minutes));
                valueLabel.setVisibility(View.VISIBLE);
                storeAutoRefresh("On");
                dialog.dismiss();
            }
        });
        // The dialog cannot be closed with back or by touching outside; OK is its only button.
        builder.setCancelable(false);
        builder.create().show();
    }

    private String getMinuteText(String minutes) {
        // Only "1" takes the singular text; every other value takes the plural.
        return minutes.equals("1") ? OPLanguageHandler.getInstance(activity).getStringValue("text_minute") : OPLanguageHandler.getInstance(activity).getStringValue("text_minutes");
    }

    /**
     * The setting and its stored flag are written before the callback runs, so the callback can
     * read the new values.
     */
    private void storeAutoRefresh(String autoRefresh) {
        OPSettingInfo.setAutoRefresh(activity, autoRefresh);
        OPSettingInfo.setAutoRefreshStored(activity, true);
        callback.onRefreshFrequencySettingStored();
    }
}

package com.zalritra.delivery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.lang.OPLanguageHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OPRatingDialogActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rating_dialog);

        // Load the Hurme Bold font
        Typeface hurmeBoldFace = Typeface.createFromAsset(this.getAssets(), "HurmeGeometricSans-Bold.ttf");

        TextView title = (TextView) findViewById(R.id.rate_title);
        title.setTypeface(hurmeBoldFace);
        title.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("rate_app_title_label"));

        TextView subTitle = (TextView) findViewById(R.id.rate_subtitle_label);
        String marketName = "Google Play Store";
        // The market name is passed to String.format for the localized subtitle, so that text
        // needs a %s placeholder to show it.
        subTitle.setText(String.format(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("rate_app_subtitle_label"), marketName));

        Button rateNow = (Button) findViewById(R.id.rate_now_button);
        rateNow.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("rate_now_button"));
        Button notNow = (Button) findViewById(R.id.not_now_button);
        notNow.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("not_now_button"));

        rateNow.setOnClickListener(this);
        notNow.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.recordScreenViewForFirebaseAnalytics(this, "App Rating Dialog", getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rate_now_button) {
            Intent intent = new Intent (Intent.ACTION_VIEW);
            // Try Google play
            intent.setData(Uri.parse("market://details?id=com.zalritra.delivery"));
            if (!rateViaPlayStore(intent)) {
                // Market (Google play) app seems not installed, let's try to open a webbrowser
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.zalritra.delivery"));
                if (!rateViaPlayStore(intent)) {
                    // Well if this also fails, we have run out of options, inform the user.
                    Toast.makeText(this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
                }
            }
            // The dialog closes whether or not a store page opened.
            finish();
        } else if (id == R.id.not_now_button) {
            // The timestamp is formatted with this pattern in the default locale and time zone, so
            // any code that reads it back must parse the same pattern.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateTime = sdf.format(new Date());
            OPSettingInfo.setRatingDialogDisplayDate(getApplicationContext(), currentDateTime);
            OPSettingInfo.setAppRated(getApplicationContext(), false);
            finish();
            overridePendingTransition(R.anim.normal, R.anim.topin);
        }
    }

    /**
     * Returns false only when startActivity throws ActivityNotFoundException, which is what lets
     * onClick move on to the next link.
     */
    private boolean rateViaPlayStore(Intent intent) {
        try {
            // Mark that the app has been rated
            OPSettingInfo.setAppRated(getApplicationContext(), true);
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}

/*
 * Shows a driver's name, level, score and level badge on a dialog-styled screen, reading them from
 * a JSON string passed as the "driverStringData" intent extra. The close button, a tap on the
 * container layout and the back key all finish the screen with the same normal/topin exit
 * animation.
 */
package com.zalritra.delivery;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalritra.lang.OPLanguageHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardDialogActivity extends Activity {
    private static final String TAG = "RewardDialogActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reward_dialog_layout);

        // The font is loaded from the app's assets and applied only to the driver name and the
        // close button.
        Typeface typeface =  Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");

        TextView driverNameTextView = findViewById(R.id.driver_name);
        Button closeButton = findViewById(R.id.close_button);
        TextView levelTextView = findViewById(R.id.level_label);
        ImageView badgeImageView = findViewById(R.id.badge_image_view);
        TextView currentPointLabel = findViewById(R.id.driver_current_point);

        driverNameTextView.setTypeface(typeface);
        closeButton.setTypeface(typeface);

        closeButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.normal, R.anim.topin);
            }
        });

        RelativeLayout containerLayout = findViewById(R.id.dialog_container);

        // Tapping the container also dismisses the screen, the same way as the close button and
        // the back key.
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.normal, R.anim.topin);
            }
        });

        try {
            // Fields are read with optString, so a missing key shows as an empty string. Only
            // unparseable JSON reaches the catch block, which puts the problem message in place of
            // the name and shows the no-data image, while the level and point labels keep their
            // layout text.
            JSONObject driverObject = new JSONObject(getIntent().getStringExtra("driverStringData"));
            driverNameTextView.setText(driverObject.optString("name"));
            levelTextView.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("driver_level_label") + " " + driverObject.optString("lvl"));
            currentPointLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("current_point_label") + " " + driverObject.optString("score"));
            // The badge drawable is chosen by name, so lvl "2" resolves badge_level_2.
            badgeImageView.setImageResource(getResources().getIdentifier("badge_level_" + driverObject.optString("lvl"), "drawable", getPackageName()));
        } catch (JSONException e) {
            driverNameTextView.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"));
            badgeImageView.setImageResource(R.drawable.no_data_image);
            e.printStackTrace();
        }

        // setStatusBarColor is only available from API 21, and the system-bar-background flag must
        // be set for the transparent_80 tint to be drawn.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent_80));
        }

        // The close button slides in with the slide_up animation when the screen is created.
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        closeButton.startAnimation(anim);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.recordScreenViewForFirebaseAnalytics(this, "Driver Reward Badge Dialog", getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }
}

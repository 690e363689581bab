/*
 * Forwards immediately to LoginActivity, carrying over the "extra_pending_intent_action_queue"
 * string extra when the launching intent has one, then finishes so the splash screen leaves the
 * back stack.
 */
package com.zalritra.delivery;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class OPSplashActivity extends AppCompatActivity {

    private static final String TAG = "OPSplashActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, LoginActivity.class);
        // The extra is copied only when present, so LoginActivity can use hasExtra to tell a
        // pending action from a plain launch.
        if (this.getIntent().hasExtra("extra_pending_intent_action_queue")) {
            Log.d(TAG, "onCreate: extra_pending_intent_action: " + this.getIntent().getStringExtra("extra_pending_intent_action_queue"));
            intent.putExtra("extra_pending_intent_action_queue", this.getIntent().getStringExtra("extra_pending_intent_action_queue"));
        }
        startActivity(intent);
        finish();
    }
}

/*
 * Static help screen for the GPS monitor. onCreate inflates the layout, applies the bundled bold
 * font asset to the title and the close button, and wires the close button to finish with a
 * transition. onResume records a screen view named "PING GPS Monitor Helper" each time the screen
 * becomes visible.
 */
package com.zalritra.gps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalritra.delivery.R;
import com.zalritra.delivery.SystemUtils;
import com.zalritra.delivery.Utils;

/**
 * Screen to help the user how to utilize the GPS monitor.
 */

public class OPGpsHelpActivity extends Activity {

	private static final String TAG = "OPGpsHelpActivity";

	// other components
	private ProgressDialog mProgress;

	// GUI Components
	private TextView gpsMonitorLabel;
	private TextView titleLabel;
	private Button closeButton;
	private TextView gpsHelpTopLabel;
	private TextView gpsHelpBottomLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, otherwise the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gps_help_layout);

			// This local variable shadows the titleLabel field, so the field itself is not
			// assigned in onCreate.
			TextView titleLabel = (TextView) findViewById(R.id.tag_and_pack_label);
			// The font is loaded by file name from the app's assets folder, so the file must be
			// present there.
			Typeface tf = Typeface.createFromAsset(this.getAssets(),
					"HurmeGeometricSans-Bold.ttf");
			titleLabel.setTypeface(tf);

			gpsMonitorLabel = (TextView) findViewById(R.id.gps_monitor_label);
			closeButton = (Button) findViewById(R.id.close_button);
			gpsHelpTopLabel = (TextView) findViewById(R.id.gps_help_top_label);
			gpsHelpBottomLabel = (TextView) findViewById(R.id.gps_help_bottom_label);

			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// finish is followed by the normal/topin transition, matching the close
					// animation of the monitor screen.
					finish();
					overridePendingTransition(R.anim.normal, R.anim.topin);
				}
			});

			Typeface tf2 = Typeface.createFromAsset(this.getAssets(),
					"HurmeGeometricSans-Bold.ttf");
			closeButton.setTypeface(tf2);


	}

	private boolean isOnline() {
		return !"0".equals(SystemUtils.getNetworkType(OPGpsHelpActivity.this));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so returning to this screen logs another view.
		Utils.recordScreenViewForFirebaseAnalytics(this, "PING GPS Monitor Helper", this.getClass().getSimpleName());

	}

}

/*
 * Shows live location readings from the running TimerService next to stored connection and ping
 * details. onCreate binds the views and fills the stored-value labels through setStoredDataText.
 * It registers this activity as the service listener only when TimerService.getInstance() is
 * non-null. After that the service drives the screen: onTimerServiceDataUpdate reformats each
 * location reading and refreshes the stored labels, and onPingSuccessfullyDone reformats the last
 * ping time. Stored values are read again from OPSettingInfo and OPUserInfo on every refresh; they
 * are not cached in fields.
 */
package com.zalritra.gps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.delivery.R;
import com.zalritra.delivery.TimerService;
import com.zalritra.delivery.Utils;
import com.zalritra.tools.ButtonAwesome;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen to monitor the gps status.
 */

public class OPGpsActivity extends Activity implements TimerService.OPTimerServiceListener{

	private static final String TAG = "OPGpsActivity";
	private static final String DEVICE_NAME = "CC2650 SensorTag";


	// other components
	private ProgressDialog mProgress;

	// GUI Components
	private TextView speedTextView;
	private TextView bearingTextView;
	private TextView timeTextView;
	private TextView altitudeTextView;
	private TextView latitudeTextView;
	private TextView longitudeTextView;
	/**
	 * Rotated to the current bearing on every location update.
	 */
	private ImageView workingImage;
	private TextView statusLabel;
	private TextView ping1Label;
	private TextView ping2Label;
	private TextView serverLabel;
	private TextView phoneLabel;
	private TextView lastPodLabel;
	/**
	 * Shows the last ping time; it is set in onCreate and again in onPingSuccessfullyDone.
	 */
	private TextView lastUpdatedLabel;
	private TextView lastDisconnectedLabel;
	private TextView lastConnectedLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after the content is set
		// throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gps_layout);

		mProgress = new ProgressDialog(this);
		mProgress.setIndeterminate(true);
		mProgress.setCancelable(false);

		// The view with id refresh_button opens OPGpsHelpActivity, using the bottomin/normal
		// transition pair.
		ButtonAwesome helpButton = findViewById(R.id.refresh_button);
		helpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

				Intent intent = new Intent(OPGpsActivity.this,
						OPGpsHelpActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.bottomin, R.anim.normal);

            }
        });


		Button cancelButton = findViewById(R.id.podmain_backBtn);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// The transition is set right after finish so the closing animation is
				// normal/topin, the reverse of the pair used when the help screen opens.
				overridePendingTransition(R.anim.normal, R.anim.topin);
			}
		});

		speedTextView = (TextView) findViewById(R.id.speed);
		bearingTextView = (TextView) findViewById(R.id.bearing);
		timeTextView = (TextView) findViewById(R.id.time);
		altitudeTextView = (TextView) findViewById(R.id.altitude);
		latitudeTextView = (TextView) findViewById(R.id.latitude);
		longitudeTextView = (TextView) findViewById(R.id.longitude);

		ping1Label = (TextView) findViewById(R.id.ping1_label);
		ping2Label = (TextView) findViewById(R.id.ping2_label);
		serverLabel = (TextView) findViewById(R.id.server_label);
		phoneLabel = (TextView) findViewById(R.id.phone_num_label);
		lastPodLabel = (TextView) findViewById(R.id.last_img_upload_label);
		lastDisconnectedLabel = (TextView) findViewById(R.id.disconnected_label);
		lastConnectedLabel = (TextView) findViewById(R.id.connected_label);

		// Must run after the seven label lookups above, because setStoredDataText writes to those
		// fields and would hit null views if called earlier.
		setStoredDataText();

		TextView titleLabel = (TextView) findViewById(R.id.tv_podmain_title);
		TextView speedLabel = (TextView) findViewById(R.id.speed_label);
		TextView bearingLabel = (TextView) findViewById(R.id.bearing_label);
		TextView altitudeLabel = (TextView) findViewById(R.id.altitude_label);
		TextView timeLabel = (TextView) findViewById(R.id.time_label);
		TextView latitudeLabel = (TextView) findViewById(R.id.latitude_label);
		TextView longitudeLabel = (TextView) findViewById(R.id.longitude_label);

		//updated time label
		lastUpdatedLabel = (TextView) findViewById(R.id.updated_time_label);

		workingImage = (ImageView) findViewById(R.id.working_image_view);
		statusLabel = (TextView) findViewById(R.id.ble_status_label);

		// The listener is attached once, here only; if the service starts after this screen opens,
		// no live readings or ping callbacks reach it until the activity is recreated.
		if(TimerService.getInstance() == null) {
			statusLabel.setText("Location Service is NOT Running");
		} else {
			TimerService.getInstance().setTimerServiceListener(this);
			statusLabel.setText("Location Service is Running");
		}

		//get last time pinged
		String lastPingStr = OPSettingInfo.getLastPingTime(this.getApplicationContext());
		// formatter reads the stored "yyyy-MM-dd HH:mm:ss" form and parser writes the display form
		// "MMM dd, yyyy HH:mm:ss", so each stored ping time is parsed and then reformatted.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat parser = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
		// A null or empty stored time shows "N/A". A value that fails to parse only prints the
		// stack trace, so the label keeps its layout text.
		if(lastPingStr != null && !lastPingStr.equals("")) {
			 try {
				 Date date = formatter.parse(lastPingStr);
				 String pingDate = parser.format(date);
				 lastUpdatedLabel.setText("Last PING: " + pingDate);
			 } catch (ParseException e) {
				 e.printStackTrace();
			 }

			} else {
				lastUpdatedLabel.setText("Last PING: N/A");
			}

	}

	@Override
	protected void onResume() {
		super.onResume();

		Utils.recordScreenViewForFirebaseAnalytics(this, "PING Monitor Details", this.getClass().getSimpleName());

	}

	/**
	 * For each of seven stored values, shows the value, or "Not available" when it is null or
	 * empty. Each getter can be called up to three times, once for the null check, once for the
	 * empty check and once for the text.
	 */
	private void setStoredDataText() {
		if(OPSettingInfo.getPreviousPingData(this.getApplicationContext()) != null &&
				!OPSettingInfo.getPreviousPingData(this.getApplicationContext()).equals("")) {
			ping1Label.setText(OPSettingInfo.getPreviousPingData(this.getApplicationContext()));
		} else {
			ping1Label.setText("Not available");
		}

		if(OPSettingInfo.getCurrentPingData(this.getApplicationContext()) != null &&
				!OPSettingInfo.getCurrentPingData(this.getApplicationContext()).equals("")) {
			ping2Label.setText(OPSettingInfo.getCurrentPingData(this.getApplicationContext()));
		} else {
			ping2Label.setText("Not available");
		}

		if(OPSettingInfo.getConnectedServer(this.getApplicationContext()) != null &&
				! OPSettingInfo.getConnectedServer(this.getApplicationContext()).equals("")) {
			serverLabel.setText(OPSettingInfo.getConnectedServer(this.getApplicationContext()));
		} else {
			serverLabel.setText("Not available");
		}

		if(OPUserInfo.getPhoneNumber(this.getApplicationContext()) != null
				&& !OPUserInfo.getPhoneNumber(this.getApplicationContext()).equals("")) {
			phoneLabel.setText(OPUserInfo.getPhoneNumber(this.getApplicationContext()));
		} else {
			phoneLabel.setText("Not available");
		}

		if(OPSettingInfo.getLastePodUploadded(this.getApplicationContext()) != null
				&& !OPSettingInfo.getLastePodUploadded(this.getApplicationContext()).equals("")) {
			lastPodLabel.setText(OPSettingInfo.getLastePodUploadded(this.getApplicationContext()));
		} else {
			lastPodLabel.setText("Not available");
		}

		if(OPSettingInfo.getLastDisconnected(this.getApplicationContext()) != null &&
				!OPSettingInfo.getLastDisconnected(this.getApplicationContext()).equals("")) {
			lastDisconnectedLabel.setText(OPSettingInfo.getLastDisconnected(this.getApplicationContext()));
		} else {
			lastDisconnectedLabel.setText("Not available");
		}

		if(OPSettingInfo.getLastConnected(this.getApplicationContext()) != null &&
				!OPSettingInfo.getLastConnected(this.getApplicationContext()).equals("")) {
			lastConnectedLabel.setText(OPSettingInfo.getLastConnected(this.getApplicationContext()));
		} else {
			lastConnectedLabel.setText("Not available");
		}

	}

	@Override
	public void onTimerServiceDataUpdate(String latitude, String longitude, String speed,
										 String bearing, String altitude, String time) {

		// Converts m/s to km/h by multiplying by 3.6; for example "10" gives 36.0 and displays as
		// "36.00 Km/h". A non-numeric string makes Float.parseFloat throw NumberFormatException
		// out of this callback.
		float speedKMH = Float.parseFloat(speed) * 3600.0f / 1000.0f;   //speed is in m/s

		speedTextView.setText(String.format("%.2f", speedKMH) + " Km/h");

		// Shows the bearing string as received, followed by a degree sign.
		bearingTextView.setText(bearing + (char) 0x00B0);

		altitudeTextView.setText(String.format("%.2f",
				Float.parseFloat(altitude))
				+ " m");

		timeTextView.setText(time);

		float lat = Float.parseFloat(latitude);
		float lng = Float.parseFloat(longitude);
		// Five decimals in the default locale; for example a longitude of "-0.1278" displays as
		// "-0.12780".
		latitudeTextView.setText(String.format("%.5f", lat));
		longitudeTextView.setText(String.format("%.5f", lng));

		// setRotation takes degrees clockwise, so the image turns to face the reported bearing.
		workingImage.setRotation(Float.parseFloat(bearing));

		// The stored labels are refreshed on every location update, so values saved elsewhere show
		// up without reopening the screen.
		setStoredDataText();

	}

	//callback
	@Override
	public void onPingSuccessfullyDone() {
		//updated time label
		String lastPingStr = OPSettingInfo.getLastPingTime(this.getApplicationContext());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat parser = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");

		// This path has no "N/A" branch. A ParseException leaves the label unchanged and also
		// skips the setStoredDataText refresh that follows it.
		try {
			Date date = formatter.parse(lastPingStr);
			String pingDate = parser.format(date);
			lastUpdatedLabel.setText("Last PING: " + pingDate);
			setStoredDataText();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

}

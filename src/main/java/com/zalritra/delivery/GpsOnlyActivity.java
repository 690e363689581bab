/*
 * Shows the GPS tracking status screen, starts TimerService when no instance of it exists, and
 * opens MainTabActivity when the view-shipment button is pressed. It registers itself as the
 * callback of the OPGpsProviderChangeReceiver singleton, so provider changes arrive in
 * onProviderChange. Each time the screen resumes, it sends the user to the system location
 * settings if MyLocationManager reports the provider as disabled. When the provider becomes
 * disabled and the GPS notification setting is not "OFF", it posts a high-importance notification,
 * plays the alarm sound and vibrates.
 */
package com.zalritra.delivery;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.helper.IntentUtil;
import com.zalritra.helper.OPGpsProviderChangeReceiver;
import com.zalritra.lang.OPLanguageHandler;

public class GpsOnlyActivity extends Activity implements OPGpsProviderChangeReceiver.OPGpsProviderChangeCallBack {

	private Button viewShipmentButton, statusButton;
	private TextView statusLabel;
	/**
	 * The same id is given to the builder and to the channel created on Android O and later, so
	 * the two must match for the notification to appear there.
	 */
	private static final String GPS_ALERT_CHANNEL_ID = "gps_provider_alert";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gps_only_layout);
		MainApplication.getInstance().addActivity(this);
		
		statusButton = (Button) findViewById(R.id.status_button);
		// The label starts as running and changes only in the branch below, when no service
		// instance exists.
		statusButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("gps_status_button_running"));
		statusLabel = (TextView) findViewById(R.id.status_label);
		statusLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("gps_status_label"));
		
		viewShipmentButton = (Button) findViewById(R.id.view_shipment_button);
		viewShipmentButton
				.setText(OPLanguageHandler.getInstance(getApplicationContext())
						.getStringValue("view_shipment_label"));
		viewShipmentButton.setOnClickListener(onClickListener);
		
		// The service is started only when TimerService has no instance, so reopening this screen
		// does not start it again.
		if(TimerService.getInstance()==null){
			// gps tracking service
			Intent gpsTrackingIntent = new Intent(this,TimerService.class);
			// The button turns red and off before the start call and green and running after it,
			// but starting a service is asynchronous, so green means the start was requested, not
			// confirmed.
			statusButton.setBackgroundResource(R.drawable.circle_red_button);
			statusButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("gps_status_button_off"));
	         // From Android O on, a service started this way must be started with
	         // startForegroundService.
	         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	         	startForegroundService(gpsTrackingIntent);
	 		 	} else {
	         	startService(gpsTrackingIntent);
	 		 	}
			statusButton.setBackgroundResource(R.drawable.circle_green_button);
			statusButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("gps_status_button_running"));
		}		
		// This is set on every onCreate, so the most recently created instance receives the
		// provider callbacks.
		OPGpsProviderChangeReceiver.getInstance().setProviderChangeCallBack(this);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.view_shipment_button) {
				Intent intent = new Intent(GpsOnlyActivity.this, MainTabActivity.class);
				// Adds a fixed fromBackground extra to the intent before launching
				// MainTabActivity.
				intent.putExtra("fromBackground", "urutan");
				startActivity(intent);
			}
		}
	};
	
	@Override
	protected void onResume() {
		// This runs on every resume, so coming back from the settings screen with the provider
		// still disabled opens the settings again; NEW_TASK is added to the settings intent.
		if (MyLocationManager.getInstance(getApplicationContext()).getProviderState().equals("disabled")) {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		
		Utils.recordScreenViewForFirebaseAnalytics(this, "GPS-Only Main Screen", this.getClass().getSimpleName());
		
		super.onResume();
	}
	
	@Override
	public void onProviderChange(String provider){
		System.out.println("IKT-gps-notif gps only: "+OPSettingInfo.getGpsNotificationEnabled(getApplicationContext()));
		// Any value other than exactly "OFF" counts as enabled.
		String gpsNotificationEnabled = OPSettingInfo.getGpsNotificationEnabled(getApplicationContext());
		 
		// Only the "disabled" state acts; any other provider string is ignored.
		if(provider.equals("disabled")){
			if(!gpsNotificationEnabled.equals("OFF")){
				// Create the pending intent and wrap our intent
				Intent intent = new Intent(getApplicationContext(), MainTabActivity.class);
				PendingIntent pIntent = IntentUtil.createPendingIntent(getApplicationContext(), intent);
	
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), GPS_ALERT_CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_insight_logo)
				.setAutoCancel(true)
				.setContentTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("gps_provider_disabled_notif_title"))
				.setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("gps_provider_disabled_notif_text"));
				
				NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// The channel is created on each alert with IMPORTANCE_HIGH; creating a
					// channel whose id already exists does not change its importance.
					mNotificationManager.createNotificationChannel(new NotificationChannel(GPS_ALERT_CHANNEL_ID,
							OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("gps_provider_disabled_notif_title"),
							NotificationManager.IMPORTANCE_HIGH));
				}
				mBuilder.setContentIntent(pIntent);
				// The fixed id 1 makes a repeated alert replace the earlier one instead of
				// stacking.
				mNotificationManager.notify(1, mBuilder.build());
				Utils.playSound(getApplicationContext(), Utils.getAlarmUri());
				
				Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		        // The pattern is a 0 ms delay, then 200 on, 100 off, 200 on, 500 off, 500 on, 500
		        // off, in milliseconds; a repeat index of -1 plays it once.
		        v.vibrate(new long[]{0, 200, 100, 200, 500, 500, 500},-1);
			}
			
		}
	}
}

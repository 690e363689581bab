package com.zalritra.delivery;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.navigation.NavigationView;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPGpsProviderChangeReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPQueueHandler;

public class MainTabActivity extends AppCompatActivity implements MyLocationManager.OPLocationUpdateListener,
		MainTask.OPSyncRequestListener, OPGpsProviderChangeReceiver.OPGpsProviderChangeCallBack,
		OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface,
		OPNetworkChangeReceiver.OPNetworkStateCallBack, OPQueueHandler.OPQueueUpdateStatusListener,
		MainFragment.MainFragmentListener, MainFragment.MainFragmentReloadListener,
		NavigationView.OnNavigationItemSelectedListener {

	/**
	 * A flag to determine if the time label is animated.
	 */
	private boolean isTimeLabelAnimated = false;

	/**
	 * Label showing the time since the last sync.
	 */
	private TextView timeTV;

	/**
	 * Seconds elapsed since the last sync.
	 */
	private int minutes = 0,
			/**
			 * Refresh interval in seconds.
			 */
			refreshSeconds;

	/**
	 * Define timer message handler
	 */
	private Handler syncTimerMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {

				// Reset counter
				if (minutes == refreshSeconds) {
					minutes = 0;
					isTimeLabelAnimated = false;
				}

				minutes++; // Increment counter

				String displayMinutes = "" + (minutes % 3600) / 60;

				String displaySeconds = "" + (minutes % 3600) % 60;
				if ("0".equals(displayMinutes)) {
					// Show seconds only
					timeTV.setText(displaySeconds + "s " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_last_sync_ago"));
				} else {
					// Show minutes and seconds
					timeTV.setText(displayMinutes + "m " + displaySeconds + "s " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_last_sync_ago"));
				}

				if (!isTimeLabelAnimated) {
					Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in);
					timeTV.startAnimation(anim);
					isTimeLabelAnimated = true;
				}
			}
		}
	};

}

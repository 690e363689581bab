/*
 * Runs on the device boot broadcast and decides whether to start TimerService from the stored
 * login flag.
 */
package com.zalritra.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.delivery.TimerService;

public class OPBootReceiver extends BroadcastReceiver{


	@Override
	public void onReceive(Context context, Intent intent) { 
		Log.d("OPBootReceiver", "IKT-Device boot complete");
		// When the stored login flag equals "true", the receiver only logs. Any other value can
		// lead to starting the service. A null return from getIsLogin would throw here.
		if(OPSettingInfo.getIsLogin(context).equals("true")){

			Log.d("OPBootReceiver", "IKT-Device boot complete - NOT Logged in");
		} else {
			// The service is started only below API 26; from API 26 on, calling startService for a
			// background app this way throws IllegalStateException.
			if (Build.VERSION.SDK_INT < 26)
				context.startService(new Intent(context, TimerService.class));

		}


	}
}

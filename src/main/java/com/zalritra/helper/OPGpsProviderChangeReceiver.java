/*
 * Relays location provider broadcasts to one callback. The callback receives the current state
 * from MyLocationManager, not data read from the intent.
 */
package com.zalritra.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalritra.delivery.MyLocationManager;

public class OPGpsProviderChangeReceiver extends BroadcastReceiver {
	/**
	 * getInstance hands out one shared receiver, so registration and callback setup use the same
	 * object.
	 */
	private static OPGpsProviderChangeReceiver mInstance = null ;
	/**
	 * The callback is static, so each setProviderChangeCallBack replaces the previous one for
	 * every instance.
	 */
	private static OPGpsProviderChangeCallBack mCallback = null ;


	public interface OPGpsProviderChangeCallBack {
		public void onProviderChange(String provider) ;
	}


	public static OPGpsProviderChangeReceiver getInstance() {
		if ( mInstance == null ) {
			mInstance= new OPGpsProviderChangeReceiver() ;
		}
		return mInstance ;
	}

	public void setProviderChangeCallBack(OPGpsProviderChangeCallBack callback) {
		mCallback=callback ;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("IKT-Intent " + intent.getAction() + " received");
		// Without a callback the broadcast is only logged.
		if ( mCallback!=null ) {
			// "enabled" or "disabled"
			mCallback.onProviderChange(MyLocationManager.getInstance(context.getApplicationContext()).getProviderState());
		}
	}

}

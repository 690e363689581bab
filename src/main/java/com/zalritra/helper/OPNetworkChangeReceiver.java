/*
 * Relays network change broadcasts to one static callback. The callback gets the current network
 * type from SystemUtils.
 */
package com.zalritra.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalritra.delivery.SystemUtils;

public class OPNetworkChangeReceiver extends BroadcastReceiver {
	/**
	 * Static, so whichever instance Android creates for the broadcast reaches the callback set
	 * through init.
	 */
	private static OPNetworkStateCallBack mCallback = null ;


	public interface OPNetworkStateCallBack {
		public void onNetworkStateChange(String networkType) ;
	}


	public static void init( Context application , OPNetworkStateCallBack callback) {
		mCallback=callback ;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("IKT-Intent " + intent.getAction() + " received");
		if ( mCallback!=null ) {
			// "0" no network, "1" mobile data, "2" wifi
			mCallback.onNetworkStateChange(SystemUtils.getNetworkType(context));
		}
	}

}

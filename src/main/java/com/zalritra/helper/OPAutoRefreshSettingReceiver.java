/*
 * Broadcast receiver that forwards each received broadcast to a single static callback. init
 * stores the callback, and getInstance lazily creates one shared receiver. Both live in static
 * fields, so init must run before broadcasts arrive; otherwise onReceive only logs.
 */
package com.zalritra.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OPAutoRefreshSettingReceiver  extends BroadcastReceiver{
	private static OPAutoRefreshSettingReceiver mInstance = null ;
	private static OPAutoRefreshSettingInterface mCallback = null ;
	
	
	public interface OPAutoRefreshSettingInterface {
		public  void autoRefreshSettingDidStored() ;
	}
	
	
	/**
	 * The context argument is not stored; only the callback is kept, and a later call replaces it.
	 */
	public static void init( Context application , OPAutoRefreshSettingInterface callback) {
		mCallback=callback ;
	}
	
	/**
	 * Lazy creation without synchronization; it is meant to be called from one thread, such as the
	 * main thread.
	 */
	public static OPAutoRefreshSettingReceiver getInstance() {
		if ( mInstance == null ) {
			mInstance= new OPAutoRefreshSettingReceiver() ;
		}
		return mInstance ;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("IKT-Intent com.zalritra.delivery.AUTO_REFRESH_STORED received");
		if ( mCallback!=null ) {
			mCallback.autoRefreshSettingDidStored(); 
		}

	}
	
}

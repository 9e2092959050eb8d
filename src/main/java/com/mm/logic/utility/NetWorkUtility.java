/*
 * Reports whether the device has a mobile or Wi-Fi connection that is up or being set up, by
 * asking the system connectivity service for the state of each network type.
 */
package com.mm.logic.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtility {

	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNetworkInfo(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State mobile = null;
		// A network type the device lacks makes getNetworkInfo return null, so its state stays
		// null and counts as unavailable.
		if(conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!=null){
			mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		}
		NetworkInfo.State wifi = null;
		if(conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!=null){
			wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		}

		// Mobile is checked first, and any other state on both types, such as DISCONNECTED or
		// SUSPENDED, falls through to false.
		if (mobile != null && (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING))
			return true;
		else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
			return true;
		return false;
	}
}

/*
 * Holds a shared request-code constant and a connectivity check over the Wi-Fi and mobile network
 * types.
 */
package com.alimuzaffar.turtledraw.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {
	public static final int REQUESTCODE = 2012081010;

	/**
	 * Only Wi-Fi and mobile are checked, so a device connected solely through another network type
	 * reports false.
	 */
	public static boolean checkInternet(final Context context) {
		ConnectivityManager connec = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connec
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// a device may lack one of the network types
		return (wifi != null && wifi.isConnected())
				|| (mobile != null && mobile.isConnected());
	}
}

/*
 * Stand-in for the Baidu offer-wall ad client (not served by a registry). No ad service is
 * reached: it logs the user it is handed and that the offers were asked for, and shows none.
 */
package com.baidu.mobads.appoffers;

import android.content.Context;
import android.util.Log;

public class OffersManager {

	public static void setUserName(Context context, String userName) {
		Log.i("OffersManager", "setUserName " + userName);
	}

	public static void showOffers(Context context) {
		Log.i("OffersManager", "showOffers: no ad service on this machine");
	}
}

/*
 * Stand-in for the Baidu mobile statistics client (not served by a registry). Nothing is sent:
 * each call logs the screen it was handed.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

	public static void onResume(Context context) {
		Log.d("StatService", "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d("StatService", "onPause " + context.getClass().getSimpleName());
	}
}

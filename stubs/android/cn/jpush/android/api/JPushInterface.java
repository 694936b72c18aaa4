/*
 * Stand-in for the JPush push service's client (not served by a registry). This machine has no
 * push service: init only logs that the app started it.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	public static void init(Context context) {
		Log.i("JPushInterface", "init " + context.getPackageName());
	}
}

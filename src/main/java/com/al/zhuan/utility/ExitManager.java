/*
 * Holds one process-wide list of activities registered through addActivity. exit finishes each of
 * them in the order they were registered, then empties the list, so later registrations start a
 * fresh set.
 */
package com.al.zhuan.utility;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that quitting the app closes.
 */
public class ExitManager {
	private static ExitManager instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ExitManager getInstance() {
		if (instance == null) {
			instance = new ExitManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}

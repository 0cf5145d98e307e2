/*
 * Process-wide registry of live activities: each one pushes itself in onCreate and pops itself in
 * onDestroy, and the top is the most recently pushed one still present.
 */
package com.ht.saae.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈管理
 */
public class ActivityStack {

	private static final ActivityStack instance = new ActivityStack();
	private final Stack<Activity> activities = new Stack<Activity>();

	public static ActivityStack getInstance() {
		return instance;
	}

	public void pushActivity(Activity activity) {
		activities.push(activity);
	}

	/** 结束并出栈 */
	public void popActivity(Activity activity) {
		if (activity != null) {
			// Removes the first matching entry wherever it is, not only the top, and then finishes
			// that activity.
			activities.remove(activity);
			activity.finish();
		}
	}

	/** 栈顶Activity，栈空时为null */
	public Activity currentActivity() {
		return activities.isEmpty() ? null : activities.peek();
	}

	public int count() {
		return activities.size();
	}
}

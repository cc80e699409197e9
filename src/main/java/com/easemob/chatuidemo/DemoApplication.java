/*
 * Keeps the application object in a static field for global access and holds a list of added
 * activities.
 */
package com.easemob.chatuidemo;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;

import com.bridaren.society.application.MyApplication;

public class DemoApplication extends MyApplication {

	private static DemoApplication instance;

	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until onCreate has run here.
		instance = this;
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}

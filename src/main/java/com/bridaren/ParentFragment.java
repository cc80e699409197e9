/*
 * Sets the day or night theme on a given context from the default preferences; the four-argument
 * onCreateView is an overload the framework never calls, so subclasses call it themselves, and it
 * returns null.
 */
package com.bridaren;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ParentFragment extends Fragment {
	private Context context;
	private SharedPreferences preferences;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState, Context context) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing "mode" counts as "normal" (DayTheme); any other value gives NightTheme.
		String mode = preferences.getString("mode", "normal");
		if (mode.equals("normal")) {
			context.setTheme(R.style.DayTheme);
		} else {
			context.setTheme(R.style.NightTheme);
		}
		
		return null;
    	
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	 



}

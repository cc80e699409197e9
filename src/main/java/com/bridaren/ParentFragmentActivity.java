/*
 * FragmentActivity base with the same theme choice: a "mode" of "normal", or no "mode" at all,
 * gives the day theme, and any other value gives the night theme.
 */
package com.bridaren;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

public class ParentFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String mode = PreferenceManager.getDefaultSharedPreferences(this).getString("mode", "normal");
		if (mode.equals("normal")) {
			setTheme(R.style.DayTheme);
		} else {
			setTheme(R.style.NightTheme);
		}
		super.onCreate(savedInstanceState);
	}
}

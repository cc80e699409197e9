/*
 * Base screen that applies the night theme unless the default preferences' "mode" is "normal" or
 * unset.
 */
package com.bridaren;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class ParentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String mode = PreferenceManager.getDefaultSharedPreferences(this).getString("mode", "normal");
		if (mode.equals("normal")) {
			setTheme(R.style.DayTheme);
		} else {
			setTheme(R.style.NightTheme);
		}
		// setTheme runs first so inflated layouts use it.
		super.onCreate(savedInstanceState);
	}
}

/*
 * An activity whose onCreate only calls super and sets no layout.
 */
package com.bridaren.campus.activity;

import android.app.Activity;
import android.os.Bundle;

public class SendNewCampusContent extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

}

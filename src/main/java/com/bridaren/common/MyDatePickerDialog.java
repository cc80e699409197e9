package com.bridaren.common;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * A date dialog in spinner form, so that its caller can hide the month and day fields and keep
 * the year.
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth) {
		super(context, android.R.style.Theme_Holo_Light_Dialog, callBack, year, monthOfYear,
				dayOfMonth);
	}
}

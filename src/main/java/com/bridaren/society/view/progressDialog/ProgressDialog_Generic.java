package com.bridaren.society.view.progressDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.bridaren.R;

/**
 * Builds the app's loading dialog: a spinner with a message. The caller shows and cancels it.
 */
public class ProgressDialog_Generic {

	public static Dialog getProgressDialogGenericDefault(Context context, String msg) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.generic_progressdialog_uploading_default);
		((TextView) dialog.findViewById(R.id.generic_progressdialog_text)).setText(msg);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}

/*
 * Shows a scanned email's recipients, subject and body. It offers one button, and a press at any
 * index writes a mail to all recipients with the subject and body filled in.
 */
package com.dalrerio.barcodescanner.result;

import android.app.Activity;

import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.bridaren.R;

public final class EmailAddressResultHandler extends ResultHandler {

	public EmailAddressResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}

	@Override
	public int getButtonCount() {
		return 1;
	}

	@Override
	public int getButtonText(int index) {
		return R.string.button_email;
	}

	@Override
	public void handleButtonPress(int index) {
		EmailAddressParsedResult email = (EmailAddressParsedResult) getResult();
		String[] tos = email.getTos();
		// The recipients go into the mailto URI as one comma-separated list: {"a", "b"} gives
		// "mailto:a,b". With no recipients, the URI is the bare scheme.
		sendEmail(tos == null ? null : String.join(",", tos), email.getSubject(), email.getBody());
	}

	@Override
	public CharSequence getDisplayContents() {
		EmailAddressParsedResult email = (EmailAddressParsedResult) getResult();
		StringBuilder contents = new StringBuilder(60);
		maybeAppend("收件人", join(email.getTos()), contents);
		maybeAppend("主题", email.getSubject(), contents);
		maybeAppend("内容", email.getBody(), contents);
		return makeContentsToString(contents);
	}

	@Override
	public int getDisplayTitle() {
		return R.string.result_email_address;
	}

}

/*
 * Gives a scanned SMS result two buttons: one sends an SMS and the other an MMS, each to the first
 * of its numbers. The screen shows all of the result's numbers, then its subject and body, each
 * under a label. Each method casts the stored result to SMSParsedResult, so the handler must only
 * be built for SMS results.
 */
package com.dalrerio.barcodescanner.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;
import com.bridaren.R;

public final class SMSResultHandler extends ResultHandler {

	/**
	 * The array's order is the button index: getButtonText returns the label at that index and
	 * handleButtonPress switches on it, so reordering one means reordering the other.
	 */
	private static final int[] buttons = { R.string.button_sms,
			R.string.button_mms };

	public SMSResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}

	@Override
	public int getButtonCount() {
		return buttons.length;
	}

	@Override
	public int getButtonText(int index) {
		return buttons[index];
	}

	@Override
	public void handleButtonPress(int index) {
		SMSParsedResult sms = (SMSParsedResult) getResult();
		switch (index) {
		case 0:
			// Only the first number is used here, while getDisplayContents joins all of them for
			// display.
			sendSMS(first(sms.getNumbers()), sms.getBody());
			break;
		case 1:
			sendMMS(first(sms.getNumbers()), sms.getSubject(), sms.getBody());
			break;
		}
	}

	@Override
	public CharSequence getDisplayContents() {
		SMSParsedResult sms = (SMSParsedResult) getResult();
		StringBuilder contents = new StringBuilder(50);
		maybeAppend("号码", join(sms.getNumbers()), contents);
		maybeAppend("主题", sms.getSubject(), contents);
		maybeAppend("内容", sms.getBody(), contents);
		return makeContentsToString(contents);
	}

	@Override
	public int getDisplayTitle() {
		return R.string.result_sms;
	}

}

/*
 * Gives a plain-text result three buttons: a web search for the text, or sharing it by email or
 * SMS. Each button index picks the case of the same number in handleButtonPress.
 */
package com.dalrerio.barcodescanner.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;
import com.bridaren.R;

public final class TextResultHandler extends ResultHandler {

	private static final int[] buttons = { R.string.button_web_search,
			R.string.button_share_by_email, R.string.button_share_by_sms };

	public TextResultHandler(Activity activity, ParsedResult result) {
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
		// Uses the result's display text, so this handler works for any ParsedResult without a
		// cast.
		String text = getResult().getDisplayResult();
		switch (index) {
		case 0:
			webSearch(text);
			break;
		case 1:
			sendEmail(null, null, text);
			break;
		case 2:
			sendSMS(null, text);
			break;
		}
	}

	@Override
	public int getDisplayTitle() {
		return R.string.result_text;
	}

}

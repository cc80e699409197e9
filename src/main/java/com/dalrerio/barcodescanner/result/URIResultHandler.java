/*
 * Gives a scanned URI result three buttons: open it in a browser, or share it by email or SMS. The
 * button labels follow the same index order as the cases in handleButtonPress.
 */
package com.dalrerio.barcodescanner.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.bridaren.R;

public final class URIResultHandler extends ResultHandler {

	private static final int[] buttons = { R.string.button_open_browser,
			R.string.button_share_by_email, R.string.button_share_by_sms };

	public URIResultHandler(Activity activity, ParsedResult result) {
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
		// The cast means this handler must only be given URIParsedResult instances.
		String uri = ((URIParsedResult) getResult()).getURI();
		switch (index) {
		case 0:
			openURL(uri);
			break;
		case 1:
			sendEmail(null, null, uri);
			break;
		case 2:
			sendSMS(null, uri);
			break;
		}
	}

	@Override
	public int getDisplayTitle() {
		return R.string.result_uri;
	}

}

/*
 * Gives a scanned phone-number result two buttons: one dials its tel URI and the other adds its
 * number as a new contact. The index of each label in buttons matches a case in handleButtonPress.
 */
package com.dalrerio.barcodescanner.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.bridaren.R;

public final class TelResultHandler extends ResultHandler {

	/**
	 * getButtonText indexes this array directly, so an index of 2 or more throws.
	 */
	private static final int[] buttons = { R.string.button_dial,
			R.string.button_add_contact };

	public TelResultHandler(Activity activity, ParsedResult result) {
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
		TelParsedResult tel = (TelParsedResult) getResult();
		switch (index) {
		case 0:
			dialPhone(tel.getTelURI());
			break;
		case 1:
			// Only the number is passed; the two other fields are left null.
			addContact(null, tel.getNumber(), null);
			break;
		}
	}

	@Override
	public int getDisplayTitle() {
		return R.string.result_tel;
	}

}

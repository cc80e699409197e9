/*
 * Shows a scanned contact card and offers actions for it. The constructor fixes the button list
 * from whether the card has a first phone number and a first email. getButtonText and
 * handleButtonPress both index into that list, so positions shift when a field is missing; with no
 * phone, index 1 is email. The display text lists the card's fields under fixed labels and skips
 * empty ones.
 */
package com.dalrerio.barcodescanner.result;

import android.app.Activity;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.bridaren.R;

import java.util.ArrayList;
import java.util.List;

public final class AddressBookResultHandler extends ResultHandler {

	/** Add contact always; dial and email only when the card has a number or an address. */
	private final List<Integer> buttons = new ArrayList<Integer>();

	public AddressBookResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
		AddressBookParsedResult book = (AddressBookParsedResult) result;
		buttons.add(R.string.button_add_contact);
		if (first(book.getPhoneNumbers()) != null) {
			buttons.add(R.string.button_dial);
		}
		if (first(book.getEmails()) != null) {
			buttons.add(R.string.button_email);
		}
	}

	@Override
	public int getButtonCount() {
		return buttons.size();
	}

	@Override
	public int getButtonText(int index) {
		return buttons.get(index);
	}

	@Override
	public void handleButtonPress(int index) {
		AddressBookParsedResult book = (AddressBookParsedResult) getResult();
		switch (buttons.get(index)) {
		case R.string.button_add_contact:
			// Each action passes on only the first name, phone and email. Extra numbers and
			// addresses are shown but not used.
			addContact(first(book.getNames()), first(book.getPhoneNumbers()), first(book.getEmails()));
			break;
		case R.string.button_dial:
			dialPhone("tel:" + first(book.getPhoneNumbers()));
			break;
		case R.string.button_email:
			sendEmail(first(book.getEmails()), null, null);
			break;
		}
	}

	@Override
	public CharSequence getDisplayContents() {
		AddressBookParsedResult book = (AddressBookParsedResult) getResult();
		StringBuilder contents = new StringBuilder(100);
		// join puts all names, numbers, emails or addresses of a kind on one line, separated by
		// spaces.
		maybeAppend("姓名", join(book.getNames()), contents);
		maybeAppend("公司", book.getOrg(), contents);
		maybeAppend("职位", book.getTitle(), contents);
		maybeAppend("电话", join(book.getPhoneNumbers()), contents);
		maybeAppend("邮箱", join(book.getEmails()), contents);
		maybeAppend("地址", join(book.getAddresses()), contents);
		maybeAppend("备注", book.getNote(), contents);
		return makeContentsToString(contents);
	}

	@Override
	public int getDisplayTitle() {
		return R.string.result_address_book;
	}

}

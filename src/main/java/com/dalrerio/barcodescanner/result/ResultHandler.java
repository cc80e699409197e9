/*
 * Subclasses supply the button count, the button labels, press handling and a title. The base
 * keeps the activity and the parsed result, and offers final helpers that build VIEW, DIAL,
 * INSERT, SENDTO and WEB_SEARCH intents. Every helper goes through launchIntent, which shows a
 * short toast when no app takes the intent. The static text helpers build display strings and skip
 * null or empty values.
 */
package com.dalrerio.barcodescanner.result;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.bridaren.R;

/**
 * Base of the handlers that show one kind of scanned content and act on its buttons. The actions
 * hand the content to other apps through intents.
 */
public abstract class ResultHandler {

	private final Activity activity;
	private final ParsedResult result;

	/**
	 * The constructor is package-private, so only handlers in this package can extend the class.
	 */
	ResultHandler(Activity activity, ParsedResult result) {
		this.activity = activity;
		this.result = result;
	}

	public final ParsedResult getResult() {
		return result;
	}

	public final ParsedResultType getType() {
		return result.getType();
	}

	public abstract int getButtonCount();

	/** The string resource of the button at index. */
	public abstract int getButtonText(int index);

	public abstract void handleButtonPress(int index);

	public CharSequence getDisplayContents() {
		// The default display removes carriage returns, so CRLF line ends become plain line
		// breaks.
		return result.getDisplayResult().replace("\r", "");
	}

	/** The string resource naming the kind of content. */
	public abstract int getDisplayTitle();

	final void openMap(String geoURI) {
		launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(geoURI)));
	}

	final void getDirections(double latitude, double longitude) {
		// The coordinates use Java's double formatting: 39.9 and 116.4 give daddr=39.9,116.4.
		launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr="
				+ latitude + ',' + longitude)));
	}

	final void dialPhone(String telURI) {
		launchIntent(new Intent(Intent.ACTION_DIAL, Uri.parse(telURI)));
	}

	final void addContact(String name, String phone, String email) {
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		putExtra(intent, ContactsContract.Intents.Insert.NAME, name);
		putExtra(intent, ContactsContract.Intents.Insert.PHONE, phone);
		putExtra(intent, ContactsContract.Intents.Insert.EMAIL, email);
		launchIntent(intent);
	}

	final void sendEmail(String to, String subject, String body) {
		// A null recipient leaves the URI as the bare scheme.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to == null ? "" : to)));
		putExtra(intent, Intent.EXTRA_SUBJECT, subject);
		putExtra(intent, Intent.EXTRA_TEXT, body);
		launchIntent(intent);
	}

	final void sendSMS(String number, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number == null ? "" : number)));
		putExtra(intent, "sms_body", body);
		launchIntent(intent);
	}

	final void sendMMS(String number, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mmsto:" + (number == null ? "" : number)));
		putExtra(intent, "subject", subject);
		putExtra(intent, "sms_body", body);
		launchIntent(intent);
	}

	final void openURL(String url) {
		launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	final void webSearch(String query) {
		Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
		intent.putExtra(SearchManager.QUERY, query);
		launchIntent(intent);
	}

	final void launchIntent(Intent intent) {
		// Marks the launched activity to be cleared when the task is reset from the launcher, so
		// returning to the app lands back here.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.msg_intent_failed, Toast.LENGTH_SHORT).show();
		}
	}

	private static void putExtra(Intent intent, String key, String value) {
		// Null or empty values add no extra at all, so the target app sees the field as unset.
		if (value != null && value.length() > 0) {
			intent.putExtra(key, value);
		}
	}

	/** Appends "label:value" and a line break, unless value is null or empty. */
	static void maybeAppend(String label, String value, StringBuilder result) {
		if (value != null && value.length() > 0) {
			// Label "A" with value "b" appends "A:b" and a newline.
			result.append(label).append(':').append(value).append('\n');
		}
	}

	/** The values joined with spaces, or null when there are none. */
	static String join(String[] values) {
		if (values == null || values.length == 0) {
			return null;
		}
		StringBuilder joined = new StringBuilder();
		for (String value : values) {
			// A space goes before every value except when the builder is still empty: {"a", "b"}
			// gives "a b", but {"", "b"} gives "b".
			joined.append(joined.length() > 0 ? " " : "").append(value);
		}
		return joined.toString();
	}

	static String first(String[] values) {
		// Null for a null or empty array, so callers can test whether a field is present.
		return values == null || values.length == 0 ? null : values[0];
	}

	/** The contents without the last line break. */
	static CharSequence makeContentsToString(StringBuilder contents) {
		int length = contents.length();
		// Drops the newline that maybeAppend leaves after the last line. Empty contents give an
		// empty string.
		if (length > 0 && contents.charAt(length - 1) == '\n') {
			contents.setLength(length - 1);
		}
		return contents.toString();
	}

}

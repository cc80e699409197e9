/*
 * Parses a raw ZXing Result with ResultParser and picks a handler class by the parsed type,
 * falling back to the text handler for any other type. getTypeString maps the same six types to
 * display labels with the same fallback, so the label matches the chosen handler.
 */
package com.dalrerio.barcodescanner.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;

/**
 * Manufactures Android-specific handlers based on the barcode content's type.
 */
public final class ResultHandlerFactory {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private ResultHandlerFactory() {
	}

	public static ResultHandler makeResultHandler(Activity activity,
			Result rawResult) {
		ParsedResult result = parseResult(rawResult);
		ResultHandler resultHandler;
		switch (result.getType()) {
		case ADDRESSBOOK:
			resultHandler = new AddressBookResultHandler(activity, result);
			break;
		case EMAIL_ADDRESS:
			resultHandler = new EmailAddressResultHandler(activity, result);
			break;
		case URI:
			resultHandler = new URIResultHandler(activity, result);
			break;
		case GEO:
			resultHandler = new GeoResultHandler(activity, result);
			break;
		case TEL:
			resultHandler = new TelResultHandler(activity, result);
			break;
		case SMS:
			resultHandler = new SMSResultHandler(activity, result);
			break;
		// Any other ParsedResultType, such as product or Wi-Fi results, is shown as plain text.
		default:
			resultHandler = new TextResultHandler(activity, result);
			break;
		}
		return resultHandler;
	}

	private static ParsedResult parseResult(Result rawResult) {
		return ResultParser.parseResult(rawResult);
	}

	/**
	 * Every branch assigns, so the empty initial value is never returned.
	 */
	public static String getTypeString(ParsedResultType resultType) {
		String type = "";
		switch (resultType) {
		case ADDRESSBOOK:
			type = "名片";
			break;
		case EMAIL_ADDRESS:
			type = "邮件";
			break;
		case URI:
			type = "URI标识符";
			break;
		case GEO:
			type = "位置";
			break;
		case TEL:
			type = "电话";
			break;
		case SMS:
			type = "短信";
			break;
		default:
			type = "文本";
			break;
		}
		return type;
	}

}

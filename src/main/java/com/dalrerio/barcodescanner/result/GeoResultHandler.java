/*
 * Turns a parsed geographic result into two actions and a labelled text block for the result
 * screen. Button labels come from a fixed array whose positions match the cases dispatched in
 * handleButtonPress.
 */
package com.dalrerio.barcodescanner.result;

import android.app.Activity;

import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.bridaren.R;

public final class GeoResultHandler extends ResultHandler {

	/**
	 * Position 0 is the map action and 1 the route action, matching handleButtonPress.
	 */
	private static final int[] buttons = { R.string.button_show_map,
			R.string.button_get_route };

	public GeoResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}

	@Override
	public int getButtonCount() {
		return buttons.length;
	}

	@Override
	public int getButtonText(int index) {
		// Indexes at or beyond getButtonCount throw; ResultActivity only asks for lower ones.
		return buttons[index];
	}

	@Override
	public void handleButtonPress(int index) {
		GeoParsedResult geoResult = (GeoParsedResult) getResult();
		// Any index other than 0 or 1 is ignored.
		switch (index) {
		case 0:
			openMap(geoResult.getGeoURI());
			break;
		case 1:
			getDirections(geoResult.getLatitude(), geoResult.getLongitude());
			break;
		}
	}

	@Override
	public CharSequence getDisplayContents() {
		GeoParsedResult result = (GeoParsedResult) getResult();
		StringBuilder contents = new StringBuilder(30);
		double longitude = result.getLongitude();
		String longDesc = "经度";
		// The sign picks an east or west label; exactly 0.0 keeps the generic one, and latitude
		// below works the same way.
		if (longitude > 0.0) {
			longDesc = "东经";
		} else if (longitude < 0.0) {
			longDesc = "西经";
		}
		maybeAppend(longDesc, result.getLongitude() + "°", contents);
		double latitude = result.getLatitude();

		String latiDesc = "纬度";
		if (latitude > 0.0) {
			latiDesc = "北纬";
		} else if (latitude < 0.0) {
			latiDesc = "南纬";
		}
		maybeAppend(latiDesc, result.getLatitude() + "°", contents);
		double altitude = result.getAltitude();
		String altiDesc = "高度";
		// Altitude is shown only when positive, so 0.0 or below is left out.
		if (altitude > 0.0) {
			maybeAppend(altiDesc, result.getAltitude() + "m", contents);
		}
		maybeAppend("查询信息", result.getQuery(), contents);
		return makeContentsToString(contents);
	}

	@Override
	public int getDisplayTitle() {
		return R.string.result_geo;
	}

}

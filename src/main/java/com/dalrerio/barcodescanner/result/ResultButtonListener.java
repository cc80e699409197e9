/*
 * Binds one fixed button index to a ResultHandler, so a click on the view calls handleButtonPress
 * with that index.
 */
package com.dalrerio.barcodescanner.result;

import android.view.View;

/**
 * Runs the handler's action for the button at index.
 */
public final class ResultButtonListener implements View.OnClickListener {

	private final ResultHandler resultHandler;
	private final int index;

	public ResultButtonListener(ResultHandler resultHandler, int index) {
		this.resultHandler = resultHandler;
		this.index = index;
	}

	@Override
	public void onClick(View view) {
		resultHandler.handleButtonPress(index);
	}

}

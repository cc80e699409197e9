/*
 * Shows one decoded barcode passed in through the launching Intent as a format name and raw text.
 * onCreate binds the title bar, text views and four button slots and reads the clipboard
 * preference, then fillTheTexts rebuilds a ZXing Result, gets a type-specific handler from
 * ResultHandlerFactory and fills the views, buttons and optionally the clipboard from it.
 */
package com.dalrerio.barcodescanner.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.bridaren.R;

public class ResultActivity extends Activity {

	public static final String EXTRA_RESULT_FORMAT = "format";
	public static final String EXTRA_RESULT_TEXT = "text";

	private static final String LOG_TAG = ResultActivity.class.getSimpleName();

	private TextView formatTextView;
	private TextView typeTextView;
	private TextView contentsTextView;
	private Button[] buttons;
	private boolean copyToClipboard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		// Four fixed slots; a handler reporting more buttons only gets its first four shown.
		buttons = new Button[4];

		((TextView) findViewById(R.id.title_text)).setText("二维码");
		ImageView iv_return = (ImageView) findViewById(R.id.title_return);
		iv_return.setImageResource(R.drawable.return_button);
		iv_return.setVisibility(View.VISIBLE);
		iv_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		formatTextView = (TextView) findViewById(R.id.format_text_view);
		typeTextView = (TextView) findViewById(R.id.type_text_view);
		contentsTextView = (TextView) findViewById(R.id.contents_text_view);

		buttons[0] = (Button) findViewById(R.id.button1);
		buttons[1] = (Button) findViewById(R.id.button2);
		buttons[2] = (Button) findViewById(R.id.button3);
		buttons[3] = (Button) findViewById(R.id.button4);

		// Defaults to true when unset; read before fillTheTexts because that method checks it at
		// the end.
		copyToClipboard = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("preferences_copy_to_clipboard", true);

		fillTheTexts();
	}

	private void fillTheTexts() {
		Intent intent = getIntent();
		String formattedText = intent.getStringExtra(EXTRA_RESULT_FORMAT);
		// The format extra must be the exact name of a BarcodeFormat constant, since valueOf
		// throws otherwise; raw bytes and result points are passed as null.
		ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(
				this,
				new Result(intent.getStringExtra(EXTRA_RESULT_TEXT), null,
						null, BarcodeFormat.valueOf(formattedText)));
		formatTextView.setText(formattedText);
		typeTextView.setText(ResultHandlerFactory.getTypeString(resultHandler
				.getType()));
		CharSequence formattedContents = resultHandler.getDisplayContents();
		contentsTextView.setText(formattedContents);
		// Shrinks text as contents grow, using integer division with a floor of 22sp: 20
		// characters give 32 - 5 = 27sp, 60 give 17, raised to 22.
		int scaledSize = Math.max(22, 32 - formattedContents.length() / 4);
		contentsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, scaledSize);

		int buttonCount = resultHandler.getButtonCount();
		// Slots below the handler's count get its label and a listener carrying the slot index;
		// the rest are removed from layout with GONE.
		for (int x = 0; x < buttons.length; x++) {
			if (x < buttonCount) {
				buttons[x].setVisibility(View.VISIBLE);
				buttons[x].setText(resultHandler.getButtonText(x));
				buttons[x].setOnClickListener(new ResultButtonListener(
						resultHandler, x));
			} else {
				buttons[x].setVisibility(View.GONE);
			}
		}

		if (copyToClipboard) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			if (formattedContents != null) {
				clipboard.setText(formattedContents);
			}
		}
	}

}

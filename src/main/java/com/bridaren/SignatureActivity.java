/*
 * Lets the user edit the signature kept in the shared static Utils.signature, limited to 50
 * characters. onCreate finds the views, then initTitle sets up the back button. initView forces
 * the keyboard open, loads the current text and keeps a remaining-character count in step with
 * every edit. Saving checks the text, writes it to Utils.signature and finishes with RESULT_OK;
 * leaving by the back button does not change Utils.signature.
 */
package com.bridaren;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaren.common.Utils;
import com.umeng.analytics.MobclickAgent;

public class SignatureActivity extends ParentActivity {

	private ImageView title_return;
	private TextView title_text;
	private ImageView title_function;
	private EditText signature_edit;
	private TextView signature_count_text;
	private Button signature_button;
	
	/**
	 * One limit shared by the input filter, the remaining-count label and the save check.
	 */
	private static final int MAX_SIGNATURE_LENGTH = 50;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature);
		
		title_return = (ImageView) findViewById(R.id.title_return);
		title_text = (TextView) findViewById(R.id.title_text);
		title_function = (ImageView) findViewById(R.id.title_function);
		signature_edit = (EditText) findViewById(R.id.signature_edit);
		signature_count_text = (TextView) findViewById(R.id.signature_count_text);
		signature_button = (Button) findViewById(R.id.signature_button);
		
		initTitle();
		initView();
	}
	
	private void initTitle() {
		title_return.setImageResource(R.drawable.return_button);
		title_return.setVisibility(View.VISIBLE);
		title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard was opened with SHOW_FORCED, so it is hidden here explicitly before
				// closing; otherwise it can stay up after the screen is gone.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        	imm.hideSoftInputFromWindow(signature_edit.getWindowToken(), 0);
				finish();
			}
		});
		
		title_text.setText("个性签名");
		
		title_function.setVisibility(View.GONE);
	}
	
	private void initView() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
		
		// Computed from Utils.signature before it is put in the field, so that value must be
		// non-null. For example, a 20-character signature shows "剩余30字".
		signature_count_text.setText("剩余" + (MAX_SIGNATURE_LENGTH - Utils.signature.length()) + "字");
		// The filter is installed before the text is appended, so an existing signature longer
		// than 50 characters is cut to 50 when loaded.
		signature_edit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_SIGNATURE_LENGTH)});
		signature_edit.append(Utils.signature);
		// When the field gains focus, the whole existing signature is selected, so typing replaces
		// it.
		signature_edit.setSelectAllOnFocus(true);
		
		signature_edit.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void afterTextChanged(Editable s) {
				int selectionStart = signature_edit.getSelectionStart();
				int selectionEnd = signature_edit.getSelectionEnd();
				Log.v("@@@@@@", "selectionStart: " + selectionStart + " selectionEnd: " + selectionEnd);
				// When the text exceeds the limit, the character just before the cursor is removed
				// and the cursor moves back one place. For example, with the cursor at 51, the
				// character at index 50 is deleted and the cursor goes to 50.
				if(s.length() > MAX_SIGNATURE_LENGTH) {
					s.delete(selectionStart - 1, selectionEnd);
					signature_edit.setText(s);
					signature_edit.setSelection(selectionStart - 1);
				}
				// Recomputed on every edit. For example, 12 characters show "剩余38字".
				signature_count_text.setText("剩余" + (MAX_SIGNATURE_LENGTH - s.length()) + "字");
			}
		});
		
		signature_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String str = signature_edit.getText().toString();
				// Both limits are checked again on save, so an empty signature or one longer than
				// 50 characters is never stored.
				if(str.length() > MAX_SIGNATURE_LENGTH) {
					Toast.makeText(SignatureActivity.this, "请不要超过50个字", Toast.LENGTH_LONG).show();
				}
				else if(str.length() == 0) {
					Toast.makeText(SignatureActivity.this, "输入内容不能为空", Toast.LENGTH_LONG).show();
				}
				else {
					// The result Intent carries no data; the caller must read the new text from
					// Utils.signature.
					Utils.signature = str;
					setResult(RESULT_OK);
					
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        	imm.hideSoftInputFromWindow(signature_edit.getWindowToken(), 0);
		        	
					finish();
				}
			}
		});
	}
}

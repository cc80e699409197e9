package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round ImageView under the name that the chat rows use.
 */
public class RoundImageView extends com.bridaren.society.view.RoundImageView {

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns smiley codes in a text, written "[ee_N]" after the drawables ee_1 .. ee_35, into images.
 */
public class SmileUtils {

	private static final Pattern SMILE = Pattern.compile("\\[(ee_\\d+)\\]");

	/** Returns whether any code was replaced; codes without a drawable stay text. */
	public static boolean addSmiles(Context context, Spannable spannable) {
		boolean hasChanges = false;
		Matcher matcher = SMILE.matcher(spannable);
		while (matcher.find()) {
			int resId = context.getResources().getIdentifier(matcher.group(1), "drawable",
					context.getPackageName());
			if (resId == 0 || spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class).length > 0) {
				continue;
			}
			spannable.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			hasChanges = true;
		}
		return hasChanges;
	}
}

package com.bridaren.adapters;

import android.content.Context;

import java.util.List;
import java.util.Map;

/** The notice comment rows: as InfoReplyListAdapter, with the text under the key "message". */
public class MessageReplyListAdapter extends InfoReplyListAdapter {
	public MessageReplyListAdapter(Context context, List<Map<String, Object>> mData) {
		super(context, mData, "message");
	}
}

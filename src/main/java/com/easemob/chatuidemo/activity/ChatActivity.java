/*
 * Each message the user sends is passed to the chat manager, and the list is then rebuilt from the
 * conversation's stored messages. The adapter reads the messages field on each call, so refresh
 * only has to swap that list and notify the adapter. Sent and received messages use two row
 * layouts, and smiley codes are drawn as images through SmileUtils.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.ParentActivity;
import com.bridaren.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.utils.SmileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One-to-one chat with the user in the extras (userId, userName): the conversation so far, and a
 * box that sends a text message.
 */
public class ChatActivity extends ParentActivity {
	/**
	 * The other user's id, read from the "userId" extra; it keys both the conversation and
	 * outgoing messages.
	 */
	private String toChatUsername;
	private EMConversation conversation;
	/**
	 * Replaced, not updated in place, by each refresh; the adapter always reads the current
	 * reference.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private ListView listView;
	private EditText editText;
	private MessageAdapter adapter = new MessageAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		toChatUsername = getIntent().getStringExtra("userId");
		((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("userName"));
		ImageView back = (ImageView) findViewById(R.id.title_return);
		back.setImageResource(R.drawable.return_button);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Fetched once and reused by every refresh, so messages that arrive later show up on the
		// next refresh.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		listView = (ListView) findViewById(R.id.chat_list);
		listView.setAdapter(adapter);
		editText = (EditText) findViewById(R.id.chat_edit_message);
		findViewById(R.id.chat_send_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editText.getText().toString();
				// Text that is blank after trimming is not sent, and the box keeps what was typed.
				if (text.trim().length() == 0)
					return;
				EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(text, toChatUsername));
				editText.setText("");
				refresh();
			}
		});
		refresh();
	}

	private void refresh() {
		// Rereads every message of the conversation each time, not just new ones.
		messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message: with 5 messages, row 4 is selected.
		listView.setSelection(messages.size() - 1);
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 means sent and type 1 means received; getView picks the layout from this
			// value, and getViewTypeCount must stay 2 to match.
			return getItem(position).direct == EMMessage.Direct.SEND ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused without checking its layout; this is correct because the
			// list only hands back views of the same view type.
			if (convertView == null)
				convertView = LayoutInflater.from(ChatActivity.this).inflate(getItemViewType(position) == 0
						? R.layout.row_sent_message : R.layout.row_received_message, parent, false);
			// A new spannable is built for each row so that image spans from one message never
			// carry over to another.
			Spannable text = new SpannableString(getItem(position).getText());
			SmileUtils.addSmiles(ChatActivity.this, text);
			((TextView) convertView.findViewById(R.id.chat_row_content)).setText(text, TextView.BufferType.SPANNABLE);
			return convertView;
		}
	}
}

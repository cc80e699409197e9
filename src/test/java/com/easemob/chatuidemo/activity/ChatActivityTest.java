/*
 * Opens the chat screen with the extras the contact details screen passes, and checks several
 * things. Sent text must become a row, and whitespace-only input must add nothing. The
 * conversation must be kept per userId across new instances of the screen.
 */
package com.easemob.chatuidemo.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	/** Opened as the contact details screen opens it. */
	private static Activity open(String userId, String userName) {
		// userId picks the conversation and userName becomes the title.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("userId", userId).putExtra("chatType", 1).putExtra("userName", userName);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	private static String row(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.chat_row_content)).getText().toString();
	}

	@Test
	public void sentMessagesMakeTheConversation() {
		Activity a = open("chat-test", "张伟");
		assertEquals("张伟", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.chat_list);
		EditText edit = (EditText) a.findViewById(R.id.chat_edit_message);
		assertEquals(0, list.getAdapter().getCount());

		edit.setText("你好");
		a.findViewById(R.id.chat_send_button).performClick();
		// Whitespace-only text is not sent, so the list stays at the single earlier message.
		edit.setText("  ");
		a.findViewById(R.id.chat_send_button).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("你好", row(list, 0));

		// A new activity for the same userId shows the stored message, while a different userId
		// starts with no rows.
		ListView reopened = (ListView) open("chat-test", "张伟").findViewById(R.id.chat_list);
		assertEquals(1, reopened.getAdapter().getCount());
		assertEquals("你好", row(reopened, 0));
		assertEquals(0, ((ListView) open("someone-else", "李娜").findViewById(R.id.chat_list)).getAdapter().getCount());
	}
}

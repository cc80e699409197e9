package com.bridaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bridaren.stub.CampusServer;
import com.bridaren.view.MyListView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Replies to my news comments (MyInfoReplyActivity) and to my notice comments (MyMessageReplyActivity). */
@RunWith(RobolectricTestRunner.class)
public class ReplyActivitiesTest {
	private CampusServer server;

	@Before
	public void setUp() throws Exception {
		Screens.signIn("13800000000");
		server = StandIn.server();
	}

	private static MyListView open(Class<? extends Activity> screen, int listId, int rows) {
		Activity a = Robolectric.buildActivity(screen).setup().get();
		MyListView list = (MyListView) a.findViewById(listId);
		// The count is rows + 2 because the adapter holds two items besides the comments, one at
		// position 0. That is why comments are addressed from position 1, and two comments make a
		// count of 4.
		StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 2);
		return list;
	}

	@SuppressWarnings("unchecked")
	private static Object field(ListView list, int position, String key) {
		return ((Map<String, Object>) list.getAdapter().getItem(position)).get(key);
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the confirm click queued before the test starts
		// polling.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newsRepliesAreAnsweredOpenedAndDeleted() {
		List<String[]> comments = server.state.seed("newsComments");
		// This snapshot is compared at the end to show the reply was added and then removed on the
		// server, leaving the size unchanged.
		List<String[]> kept = List.copyOf(comments);
		MyListView list = open(MyInfoReplyActivity.class, R.id.my_info_reply_list, 2);
		Activity a = (Activity) list.getContext();
		assertEquals("张伟", field(list, 1, "userName"));
		assertEquals("回复@小明:一起加油", field(list, 1, "info").toString());

		shadowOf(list).performItemClick(2);
		assertEquals(View.GONE, a.findViewById(R.id.my_info_reply_button).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.my_info_delete_button).getVisibility());
		a.findViewById(R.id.my_info_reply_news_detail_button).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(InfoDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail button opens InfoDetailActivity with the selected row's news id, 1 in the
		// seed.
		assertEquals("1", detail.getStringExtra("id"));

		shadowOf(list).performItemClick(1);
		a.findViewById(R.id.my_info_reply_button).performClick();
		((EditText) a.findViewById(R.id.my_info_reply_edit)).setText("好的");
		a.findViewById(R.id.my_info_reply_send).performClick();
		// Sending a reply puts a new row at position 1, raising the count from 4 to 5. The new row
		// keeps the answered comment's text under oldRplyContent.
		StandIn.waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("回复@张伟:好的", field(list, 1, "info").toString());
		assertEquals("一起加油", field(list, 1, "oldRplyContent").toString());

		// The long-press listener is called directly with position 1, the reply just sent.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		confirm();
		StandIn.waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals(kept.size(), comments.size());
	}

	@Test
	public void noticeRepliesAreAnsweredOpenedAndDeleted() {
		List<String[]> comments = server.state.seed("noticeComments");
		MyListView list = open(MyMessageReplyActivity.class, R.id.my_message_reply_list, 2);
		Activity a = (Activity) list.getContext();
		assertEquals("回复@小明:在教学楼A区", field(list, 1, "message").toString());

		shadowOf(list).performItemClick(2);
		a.findViewById(R.id.my_message_reply_notification_detail_button).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));

		a.findViewById(R.id.my_message_reply_button).performClick();
		((EditText) a.findViewById(R.id.my_message_reply_edit)).setText("谢谢");
		a.findViewById(R.id.my_message_reply_send).performClick();
		StandIn.waitFor(() -> list.getAdapter().getCount() == 5);
		// Notice replies use a different pattern from news replies: 小明回复:谢谢 here, against 回复@张伟:好的
		// in the news test.
		assertEquals("小明回复:谢谢", field(list, 1, "message").toString());

		int dialogs = ShadowDialog.getShownDialogs().size();
		// Position 4 is the trailing extra item of the five, so a long press there must not open a
		// dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 4);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		confirm();
		StandIn.waitFor(() -> list.getAdapter().getCount() == 4);
		// The reply just deleted had id 3, after the two seeded comments, and the server list is
		// back to those two.
		assertNull(server.state.find("noticeComments", "3"));
		assertEquals(2, comments.size());
	}

	@Test
	public void pagesLoadOnScrollAndStartOverAfterAPull() throws Exception {
		List<String[]> comments = server.state.seed("newsComments");
		List<String[]> kept = List.copyOf(comments);
		// Eleven extra rows, ids 10 to 20, bring the total to 13, so a first page of 10 leaves 3
		// for the next.
		for (int i = 10; i < 21; i++)
			comments.add(new String[] {String.valueOf(i), "2", "82", "1", "0", "第" + i + "条", "2014-11-01 10:" + i});
		try {
			MyListView list = open(MyInfoReplyActivity.class, R.id.my_info_reply_list, 10);
			Screens.scrollToEnd(list);
			// Scrolling to the end loads the remaining 3, giving 13 + 2 items. A pull then reloads
			// from the first page, dropping back to 10 + 2.
			StandIn.waitFor(() -> list.getAdapter().getCount() == 13 + 2);
			Screens.pull(list);
			StandIn.waitFor(() -> list.getAdapter().getCount() == 10 + 2);
			Screens.scrollToEnd(list);
			StandIn.waitFor(() -> list.getAdapter().getCount() == 13 + 2);
		} finally {
			// The list is the server's live state, so it is restored even when an assertion fails.
			comments.clear();
			comments.addAll(kept);
		}
	}
}

/*
 * Tests the news comment screen against the stub server, and checks what is posted by reading the
 * seeded newsComments list directly. From the assertions, a comment row is id, news id, author id,
 * replied-to user id, replied-to comment id, content and time; a plain comment has "0" for the
 * replied-to comment. open() waits either for comment rows or for the footer's end text. send()
 * fills the edit box and taps send, and toast() reads the text of the app's custom toast view.
 */
package com.bridaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.stub.CampusServer;
import com.bridaren.stub.State;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoCommentActivityTest {
	private CampusServer server;
	/**
	 * The seed list the server serves from, so rows added here are served, and after a successful
	 * send its last entry is the comment just posted.
	 */
	private List<String[]> comments;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		DetailScreensTest.signIn(server);
		comments = server.state.seed("newsComments");
	}

	/** Opens the comments of news item id as its detail screen does, once the first load is done. */
	private Activity open(String id, boolean rows) {
		Activity a = Robolectric.buildActivity(InfoCommentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InfoCommentActivity.class).putExtra("InfoId", id))
				.setup().get();
		// With rows, the wait needs more than two entries, because position 0 and the last footer
		// position are not comments; without rows it waits for the footer's end text.
		StandIn.waitFor(() -> rows ? list(a).getAdapter().getCount() > 2
				: ((TextView) a.findViewById(R.id.getMoreText)).getText().toString().equals("没有更多了"));
		return a;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.info_comment_list_view);
	}

	private static String row(Activity a, int position, int id) {
		ListAdapter adapter = list(a).getAdapter();
		return ((TextView) adapter.getView(position, null, list(a)).findViewById(id)).getText().toString();
	}

	private static void send(Activity a, String text) {
		((EditText) a.findViewById(R.id.info_comment_edit)).setText(text);
		a.findViewById(R.id.info_comment_send).performClick();
	}

	private static String toast() {
		// This throws if no toast has been shown yet, which is why the waits check
		// getLatestToast() for null before calling it.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	@Test
	public void commentsAreListedWrittenRepliedToAndCopied() {
		State.User other = server.state.add("13900000001", "pw");
		other.name = "小红";
		// Comment 70 on news 12 by the other user, with zeroes in both reply fields.
		comments.add(new String[] {"70", "12", String.valueOf(other.id), "0", "0", "欢迎新同学", "2015-09-02 15:00:00"});
		Activity a = open("12", true);
		assertEquals("小红", row(a, 1, R.id.info_comment_author));
		assertEquals("欢迎新同学", row(a, 1, R.id.info_comment_content));

		send(a, "我也来");
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null && toast().equals("发送成功"));
		String[] mine = comments.get(comments.size() - 1);
		assertEquals("我也来", mine[5]);
		assertEquals("0", mine[4]);

		ListView list = list(a);
		// Tapping row 1 prefills the edit box with a reply prefix naming its author. Sending
		// afterwards records comment 70 and that author's id in the reply fields.
		shadowOf(list).performItemClick(1);
		EditText edit = (EditText) a.findViewById(R.id.info_comment_edit);
		assertEquals("回复小红:", edit.getText().toString());
		// Reset so that the wait below cannot be met by the earlier send's success toast.
		ShadowToast.reset();
		send(a, "回复小红:谢谢");
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null && toast().equals("发送成功"));
		String[] reply = comments.get(comments.size() - 1);
		assertEquals("回复小红:谢谢", reply[5]);
		assertEquals("70", reply[4]);
		assertEquals(String.valueOf(other.id), reply[3]);

		// Supplies the menu info a long press on row 1 would give; selecting item 0 with it copies
		// that row's content to the clipboard.
		RoboMenuItem copy = new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(list.getChildAt(1), 1, 1);
			}
		};
		a.onContextItemSelected(copy);
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("欢迎新同学", clip.getPrimaryClip().getItemAt(0).getText().toString());

		// A new visit lists the new comments first.
		Activity again = open("12", true);
		// Both newly sent comments now come before comment 70, newest at position 1.
		assertEquals("回复小红:谢谢", row(again, 1, R.id.info_comment_content));
		assertEquals("我也来", row(again, 2, R.id.info_comment_content));
	}

	@Test
	public void noCommentsShowsNoMore() {
		Activity a = open("555", false);
		// News 555 has no comments, so the adapter is never set.
		assertEquals(null, list(a).getAdapter());
	}

	@Test
	public void footerIsNotARowAndEmptyCommentOrReplyIsRefused() {
		comments.add(new String[] {"80", "11", "1", "0", "0", "第一", "2015-09-02 15:00:00"});
		Activity a = open("11", true);
		ListAdapter rows = list(a).getAdapter();
		// The last position is the footer, and it must not be enabled as a selectable row.
		assertFalse(rows.isEnabled(rows.getCount() - 1));
		send(a, "");
		// An empty text is rejected at once, without a server call, so the toast is read without
		// waiting.
		assertEquals("内容不能为空", toast());
		shadowOf(list(a)).performItemClick(1);
		ShadowToast.reset();
		// The reply prefix alone counts as empty content, too.
		send(a, "回复小明:");
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("内容不能为空", toast());
	}
}

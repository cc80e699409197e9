/*
 * Tests the post thread screen CampusReply, opened on the camp's seeded post. setUp finds that
 * post in the camp list and keeps the intent the list starts. open builds a fresh screen from that
 * intent and waits for its rows. send clicks a row to pick the reply target, types, sends, and
 * waits for one more row. The tests check threading of replies to the post and to a reply, the
 * result left for the list, persistence after reopening, and refusal of an empty reply.
 */
package com.bridaren.campus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.R;
import com.bridaren.StandIn;
import com.bridaren.campus.activity.CampusContentList;
import com.bridaren.campus.activity.CampusReply;
import com.bridaren.campus.data.CampusContentListData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CampusReplyTest {
	private Intent thread;

	@Before
	public void setUp() throws Exception {
		Camps.signIn();
		CampusContentList camp = Robolectric.buildActivity(CampusContentList.class, Camps.open("摄影爱好者")).setup().get();
		ListView posts = Camps.list(camp);
		StandIn.waitFor(() -> posts.getAdapter().getCount() > 3);
		shadowOf(posts).performItemClick(posts.getAdapter().getCount() - 2);
		// thread is reused by every open call, so each test and each reopen start on the same
		// post.
		thread = shadowOf(camp).getNextStartedActivityForResult().intent;
	}

	private CampusReply open() {
		CampusReply a = Robolectric.buildActivity(CampusReply.class, thread).setup().get();
		// Waiting for more than 2 rows lets callers read row 1 as the post itself.
		StandIn.waitFor(() -> Camps.list(a).getAdapter().getCount() > 2);
		return a;
	}

	private static String row(ListView list, int position, int id) {
		Adapter adapter = list.getAdapter();
		return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static void send(CampusReply a, int position, String text) {
		ListView list = Camps.list(a);
		// rows is taken before the click, so the wait below ends when exactly one row has been
		// added.
		int rows = list.getAdapter().getCount();
		// The clicked row chooses what the reply answers: row 1 is the post, a reply row is that
		// reply.
		shadowOf(list).performItemClick(position);
		((TextView) a.findViewById(R.id.reply)).setText(text);
		a.findViewById(R.id.reply_action).performClick();
		StandIn.waitFor(() -> list.getAdapter().getCount() == rows + 1);
	}

	@Test
	public void repliesToThePostAndToAReplyAreThreaded() throws Exception {
		CampusReply a = open();
		ListView list = Camps.list(a);
		assertEquals("周末去西湖拍日落", row(list, 1, R.id.content));
		// tsum is the reply count the list passed in, the base for the replyNo check below.
		int tsum = ((CampusContentListData) thread.getSerializableExtra("CampusContentListData")).getTsum();

		send(a, 1, "第一条");
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The new reply sits just before the last adapter position, at count - 2.
		int first = list.getAdapter().getCount() - 2;
		assertEquals("第一条", row(list, first, R.id.content));
		// Result code 2 with replyNo set to tsum + 1 reports the new reply count to the list. A
		// post passed in with tsum 0 would report 1.
		assertEquals(2, shadowOf(a).getResultCode());
		assertEquals(tsum + 1, shadowOf(a).getResultIntent().getIntExtra("replyNo", -1));

		send(a, first, "第二条");
		// A reply to a reply is shown as a chat line naming the replier and the replied-to before
		// the text, in chat_content rather than content.
		assertEquals("小明回复小明：第二条", row(list, first + 1, R.id.chat_content));

		// A fresh screen from the same intent reloads the thread, so both replies must have been
		// stored, the answer right after the first reply.
		CampusReply again = open();
		ListView reloaded = Camps.list(again);
		int last = reloaded.getAdapter().getCount() - 2;
		assertEquals("第一条", row(reloaded, last - 1, R.id.content));
		assertEquals("小明回复小明：第二条", row(reloaded, last, R.id.chat_content));
		// The thread-view and add-reply endpoints, both used above, are the ones checked with
		// StandIn.overTls.
		assertTrue(StandIn.overTls("h.campusapp.example/camp/camp_newsview", "h.campusapp.example/camp/add_camp_reply"));
	}

	@Test
	public void emptyReplyIsRefused() {
		CampusReply a = open();
		int rows = Camps.list(a).getAdapter().getCount();
		// Sending with the reply box empty shows the empty-content toast and adds no row.
		a.findViewById(R.id.reply_action).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(rows, Camps.list(a).getAdapter().getCount());
	}
}

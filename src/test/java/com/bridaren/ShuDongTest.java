/*
 * Drives the ShuDong screens (list, add, detail, reply and favourites) through Robolectric. Each
 * test acts on views by id, then polls with StandIn.waitFor until a background reply reaches the
 * UI. The Intent each screen starts is read to build the next screen. A screen that hands off to a
 * child is paused and stopped, then restarted and resumed, so the reload it does on return is what
 * the assertions see.
 */
package com.bridaren;

import static com.bridaren.Boards.click;
import static com.bridaren.Boards.gone;
import static com.bridaren.Boards.login;
import static com.bridaren.Boards.next;
import static com.bridaren.Boards.open;
import static com.bridaren.Boards.row;
import static com.bridaren.Boards.start;
import static com.bridaren.Boards.type;
import static com.bridaren.Boards.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShuDongTest {

	@Test
	public void searchNarrowsTheListAndARowOpensItsThread() throws Exception {
		ShuDongActivity a = start(ShuDongActivity.class).get();
		ListView list = (ListView) a.findViewById(R.id.shudong_list);
		type(a, R.id.shudong_search_edit, "食堂");
		// Both halves of the condition are needed: the unfiltered list already holds contid 2, so
		// waiting only for that row could pass before the search has narrowed anything.
		StandIn.waitFor(() -> row(list, "contid", "2") != null && row(list, "contid", "1") == null);
		// waitForRow yields the adapter position of the matching row, which performItemClick takes
		// directly.
		shadowOf(list).performItemClick(waitForRow(list, "contid", "2"));
		Intent thread = next(a);
		assertEquals(ShuDongDetailActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("食堂的饭越来越好吃了", thread.getStringExtra("content"));
		assertEquals("2", thread.getStringExtra("userid"));
		// assertEquals with "" fails on null, so this pins an extra that is present but empty.
		assertEquals("", thread.getStringExtra("top_id"));
		// the footer row opens nothing
		shadowOf(list).performItemClick(list.getCount() - 1);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void newPostIsListedWhenTheListShowsAgain() throws Exception {
		login();
		ActivityController<ShuDongActivity> holes = start(ShuDongActivity.class);
		click(holes.get(), R.id.title_right_text);
		// Sending the list to the background here lets restart().resume() further down trigger the
		// reload that must show the new post.
		holes.pause().stop();
		ShuDongAddActivity add = open(ShuDongAddActivity.class, next(holes.get()));
		click(add, R.id.shudong_add_submit);
		// An empty submit is refused at once with a toast, before anything is typed.
		assertEquals("信息不能为空", ShadowToast.getTextOfLatestToast());
		type(add, R.id.shudong_add_input, "有人一起去自习吗");
		click(add, R.id.shudong_add_submit);
		// The add screen finishes only after the post is accepted, so the list reload that follows
		// can find it.
		StandIn.waitFor(add::isFinishing);
		holes.restart().resume();
		ListView list = (ListView) holes.get().findViewById(R.id.shudong_list);
		waitForRow(list, "content", "有人一起去自习吗");
		// A fresh post's Tsum field reads "0".
		assertEquals("0", row(list, "content", "有人一起去自习吗").get("Tsum"));
	}

	@Test
	public void favouriteTogglesAndIsListedAndAReplyJoinsTheThread() throws Exception {
		login();
		ShuDongActivity a = start(ShuDongActivity.class).get();
		ListView list = (ListView) a.findViewById(R.id.shudong_list);
		shadowOf(list).performItemClick(waitForRow(list, "contid", "1"));
		ActivityController<ShuDongDetailActivity> thread = start(ShuDongDetailActivity.class, next(a));
		ShuDongDetailActivity d = thread.get();
		// The detail screen shows this button only once the favourite state has loaded; clicking
		// it should swap it for the shoucang button and raise the success toast.
		StandIn.waitFor(() -> !gone(d, R.id.shudong_detail_unshoucang_btn));
		click(d, R.id.shudong_detail_unshoucang_btn);
		StandIn.waitFor(() -> !gone(d, R.id.shudong_detail_shoucang_btn));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		click(a, R.id.shudong_shoucang_btn);
		ShuDongShouCangActivity favourites = open(ShuDongShouCangActivity.class, next(a));
		ListView favs = (ListView) favourites.findViewById(R.id.shudong_shoucang_list);
		int i = waitForRow(favs, "contid", "1");
		// Idling lays out the favourites list so getChildAt returns a row view; child index i
		// equals adapter position i only while the list starts at position 0.
		shadowOf(Looper.getMainLooper()).idle();
		String time = ((TextView) favs.getChildAt(i).findViewById(R.id.shudong_item_time)).getText().toString();
		// The time text itself is the failure message, so a wrong format is visible in the report.
		assertTrue(time, time.startsWith(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));

		ListView replies = (ListView) d.findViewById(R.id.shudong_detail_list);
		// Reply item 0 opens the reply screen addressed to that reply's author, user "2".
		shadowOf(replies).performItemClick(0);
		thread.pause().stop();
		ShuDongReplyActivity reply = open(ShuDongReplyActivity.class, next(d));
		assertEquals("2", reply.getIntent().getStringExtra("b_uid"));
		type(reply, R.id.shudong_reply_input, "加油");
		click(reply, R.id.shudong_reply_submit);
		StandIn.waitFor(reply::isFinishing);
		// Restarting the stopped detail screen reloads the replies, where the new one must appear.
		thread.restart().resume();
		waitForRow(replies, "reply_cont", "加油");

		// A second click removes the favourite again, swapping the buttons back.
		click(d, R.id.shudong_detail_shoucang_btn);
		StandIn.waitFor(() -> !gone(d, R.id.shudong_detail_unshoucang_btn));
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Robolectric tests cover the friend-circle feeds and the talk detail screen, run against
 * StandIn's CampusServer with the user signed in through DetailScreensTest.signIn. talkOf adds a
 * new user and a talk row straight into server.state, so each test controls what the college,
 * follow and spread tabs should show. Helpers find each tab's fragment by class name, count data
 * rows without header and footer views, reach on-screen row views by data index, and fire
 * pull-to-refresh callbacks through a private listener field of PullToRefreshBase. Tests click,
 * then poll with StandIn.waitFor until the asynchronous load or post appears in the views or in
 * server.state.
 */
package com.bridaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.stub.CampusServer;
import com.bridaren.stub.State;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendCircleTest {
	private CampusServer server;
	private State.User me;
	/**
	 * The server's live talks list; talkOf appends to it, so the next request sees new talks.
	 */
	private List<String[]> talks;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		me = DetailScreensTest.signIn(server);
		talks = server.state.seed("talks");
	}

	/** A user of school, with one talk (an image when img is set); returns the talk. */
	private String[] talkOf(String name, String school, String text, String img, int up) {
		// A fresh account per talk: 139 followed by eight generated digits.
		State.User u = server.state.add("139" + server.state.digits(8), "pw");
		u.name = name;
		u.school = school;
		// Talk row: id 1000 + current count, author id, a timestamp whose minute is count mod 60,
		// text, image path, up as given, and 0. With 5 talks it becomes id 1005 at 10:05:00.
		String[] t = {String.valueOf(1000 + talks.size()), String.valueOf(u.id),
				String.format("2015-09-10 10:%02d:00", talks.size() % 60), text, img,
				String.valueOf(up), "0"};
		talks.add(t);
		return t;
	}

	private FragmentActivity openCircle() {
		return Robolectric.buildActivity(FriendsCircleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendsCircleActivity.class)).setup().get();
	}

	/** The feed of tab i, once it shows rows. */
	private static ListView feed(FragmentActivity a, int i) {
		// Clicks tab i (0 college, 1 follow, 2 spread) and waits until that tab's fragment has a
		// visible list with at least one data row.
		a.findViewById(new int[] {R.id.friend_circle_college_tab, R.id.friend_circle_follow_tab,
				R.id.friend_circle_spread_tab}[i]).performClick();
		StandIn.waitFor(() -> list(a, i) != null && list(a, i).getRefreshableView().getAdapter() != null
				&& list(a, i).getVisibility() == View.VISIBLE && rows(list(a, i).getRefreshableView()) > 0);
		return list(a, i).getRefreshableView();
	}

	private static PullToRefreshListView list(FragmentActivity a, int i) {
		// Fragments are matched by simple class name and must have a view; every tab's layout uses
		// the same list id.
		String name = new String[] {"FriendCircleCollegeFragment", "FriendCircleFollowFragment",
				"FriendCircleSpreadFragment"}[i];
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f.getClass().getSimpleName().equals(name) && f.getView() != null)
				return (PullToRefreshListView) f.getView().findViewById(R.id.friend_circle_college_list);
		// Returned while the tab's fragment has no view yet, so callers poll until it appears.
		return null;
	}

	private static int rows(ListView l) {
		// Data rows only, e.g. an adapter count of 5 with one header and one footer gives 3.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The text of view id in the row at data index i. */
	private static String row(ListView l, int i, int id) {
		return ((TextView) row(l, i).findViewById(id)).getText().toString();
	}

	private static View row(ListView l, int i) {
		// Child views exist only for on-screen rows, so the child index is data index + headers -
		// first visible position. Data row 0 with one header and no scrolling is child 1; the wait
		// lets layout catch up.
		StandIn.waitFor(() -> l.getChildCount() > i + l.getHeaderViewsCount() - l.getFirstVisiblePosition());
		return l.getChildAt(i + l.getHeaderViewsCount() - l.getFirstVisiblePosition());
	}

	@SuppressWarnings("unchecked")
	private static PullToRefreshBase.OnRefreshListener2<ListView> pulls(PullToRefreshListView list) throws Exception {
		// The refresh listener is private, so it is read by reflection to trigger a refresh
		// without touch events.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		return (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
	}

	private static void pullDown(PullToRefreshListView list) throws Exception {
		pulls(list).onPullDownToRefresh(list);
	}

	private static Intent next(Activity a, Class<?> screen) {
		// Takes the Intent off the queue, so each started screen is checked only once.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void sendPanelOpensTheWriterInItsThreeModes() {
		FragmentActivity a = openCircle();
		View panel = a.findViewById(R.id.friend_circle_send_layout);
		assertEquals(View.GONE, panel.getVisibility());
		int[] entries = {R.id.friend_circle_send_edit_layout, R.id.friend_circle_send_gallery_layout,
				R.id.friend_circle_send_take_photo_layout};
		// Types 0, 1 and 2 match the text, gallery and camera entries. Each round opens the panel
		// from the title button, starts the writer with that type, and then back hides the panel
		// instead of finishing the screen.
		for (int type = 0; type < 3; type++) {
			a.findViewById(R.id.title_function).performClick();
			assertEquals(View.VISIBLE, panel.getVisibility());
			a.findViewById(entries[type]).performClick();
			assertEquals(type, next(a, WriteFriendCircleActivity.class).getIntExtra("type", -1));
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(View.GONE, panel.getVisibility());
			assertTrue(!a.isFinishing());
		}
	}

	@Test
	public void collegeFeedShowsTheSchoolsTalksOpensThemAndReloads() throws Exception {
		// Only the same-school talk should reach the college feed; the other school's talk is
		// checked to be absent.
		String[] talk = talkOf("同校", me.school, "操场见", "upload/talk/p.png", 0);
		talkOf("外校", "2", "别的学校", "", 0);
		// The first load fails, as with no connection; the list is shown and a pull loads it again.
		FragmentActivity a = StandIn.unreachable(() -> {
			// Built inside StandIn.unreachable so its first request fails; the toast is awaited
			// inside the lambda so the failure happens before access returns.
			FragmentActivity opened = openCircle();
			StandIn.waitFor(() -> "网络有问题哦，请稍后再试╮(╯﹏╰）╭".equals(ShadowToast.getTextOfLatestToast()));
			return opened;
		});
		// The list stays visible after the failure, so a pull can retry.
		assertEquals(View.VISIBLE, list(a, 0).getVisibility());
		pullDown(list(a, 0));
		// Adapter position 1 becomes a Map once the first data row arrives, since feed items are
		// maps keyed by view name.
		StandIn.waitFor(() -> list(a, 0).getRefreshableView().getAdapter().getItem(1) instanceof Map);
		ListView l = feed(a, 0);
		assertEquals("操场见", row(l, 0, R.id.friend_circle_list_content));
		assertEquals("同校", row(l, 0, R.id.friend_circle_list_name));
		// Item i + 1 skips the header; no row may carry the other school's author name.
		for (int i = 0; i < rows(l); i++)
			assertTrue(!((Map<?, ?>) l.getAdapter().getItem(i + 1)).get("friend_circle_list_name").equals("外校"));

		// The row click and the comment icon both open the detail screen with the talk id. The
		// image opens the pager at index 0 with the full address, Utils.UrlPrefix +
		// /upload/talk/p.png.
		shadowOf(l).performItemClick(l.getHeaderViewsCount());
		assertEquals(Integer.parseInt(talk[0]), next(a, FriendCircleDetailActivity.class).getIntExtra("talkId", 0));
		row(l, 0).findViewById(R.id.friend_circle_list_comment_image).performClick();
		assertEquals(Integer.parseInt(talk[0]), next(a, FriendCircleDetailActivity.class).getIntExtra("talkId", 0));
		row(l, 0).findViewById(R.id.custom_image_single).performClick();
		Intent pager = next(a, ImagePagerActivity.class);
		assertEquals(com.bridaren.common.Utils.UrlPrefix + "/upload/talk/p.png",
				pager.getStringArrayListExtra("image_urls").get(0));
		assertEquals(0, pager.getIntExtra("image_index", -1));

		// A talk added after loading appears at the top only after another pull-down, as the
		// newest.
		talkOf("新人", me.school, "刚写的", "", 0);
		pullDown(list(a, 0));
		StandIn.waitFor(() -> row(l, 0, R.id.friend_circle_list_content).equals("刚写的"));
	}

	@Test
	public void followAndSpreadFeedsListTheirTalksOnceAndOpenThem() throws Exception {
		String[] followed = talkOf("关注的人", "3", "关注动态", "", 0);
		// Following the author makes this talk belong in the follow tab; up 3 puts the other talk
		// in the spread tab.
		me.follows.add(Integer.parseInt(followed[1]));
		String[] spread = talkOf("远方", "4", "传播动态", "", 3);
		FragmentActivity a = openCircle();

		ListView follow = feed(a, 1);
		assertEquals("关注动态", row(follow, 0, R.id.friend_circle_list_content));
		int[] idle = {0};
		// Polls a counter 25 times as a pause so later pages can arrive before counting; rows must
		// equal the talks by followed authors.
		StandIn.waitFor(() -> ++idle[0] > 25);
		assertEquals(talks.stream().filter(t -> me.follows.contains(Integer.parseInt(t[1]))).count(), rows(follow));
		row(follow, 0).findViewById(R.id.friend_circle_list_comment_image).performClick();
		assertEquals(Integer.parseInt(followed[0]),
				next(a, FriendCircleDetailActivity.class).getIntExtra("talkId", 0));

		ListView spreadList = feed(a, 2);
		assertEquals("传播动态", row(spreadList, 0, R.id.friend_circle_list_content));
		// The spread row shows the author's school by name after a 来自 prefix, although talkOf
		// stored the id 4.
		assertEquals("来自:复旦大学", row(spreadList, 0, R.id.friend_circle_list_school));
		row(spreadList, 0).findViewById(R.id.friend_circle_list_comment_image).performClick();
		assertEquals(Integer.parseInt(spread[0]), next(a, FriendCircleDetailActivity.class).getIntExtra("talkId", 0));

		// A second pull-down while the first one loads lists each talk once still.
		synchronized (server.state) {
			// The row count afterwards must still equal the talks with an up count above 0, so
			// overlapping pull-downs must not add any talk twice.
			pullDown(list(a, 2));
			pullDown(list(a, 2));
		}
		StandIn.waitFor(() -> ++idle[0] > 50);
		assertEquals(talks.stream().filter(t -> Integer.parseInt(t[5]) > 0).count(), rows(spreadList));

		// Offline, a pull-up for a page that was never fetched ends with the network message.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, a pull-up for a page never loaded ends with the network toast.
		pulls(list(a, 2)).onPullUpToRefresh(list(a, 2));
		StandIn.waitFor(() -> "网络有问题哦，请稍后再试╮(╯﹏╰）╭".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void voteRaisesTheShownCountOnceAndASecondVoteIsRefused() {
		String[] talk = talkOf("投票", me.school, "顶我", "", 0);
		FragmentActivity a = openCircle();
		ListView l = feed(a, 0);
		View options = a.findViewById(R.id.friend_circle_college_option_layout);
		// The up icon opens the option layout, and choosing up raises the shown count and server
		// column 5 to 1. A second vote, even a down vote, is refused with a toast, and column 6
		// stays 0.
		row(l, 0).findViewById(R.id.friend_circle_list_up_image).performClick();
		assertEquals(View.VISIBLE, options.getVisibility());
		a.findViewById(R.id.friend_circle_college_up_option_layout).performClick();
		StandIn.waitFor(() -> row(l, 0, R.id.friend_circle_list_up_count).equals("1"));
		assertEquals("1", server.state.find("talks", talk[0])[5]);

		row(l, 0).findViewById(R.id.friend_circle_list_up_image).performClick();
		a.findViewById(R.id.friend_circle_college_down_option_layout).performClick();
		StandIn.waitFor(() -> "您已经点过赞啦".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", server.state.find("talks", talk[0])[6]);
	}

	@Test
	public void talkDetailListsCommentsTakesACommentAndAReplyAndVotes() {
		String[] talk = talkOf("楼主", me.school, "求组队", "upload/talk/q.png", 0);
		Activity a = Robolectric.buildActivity(FriendCircleDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendCircleDetailActivity.class)
						.putExtra("talkId", Integer.parseInt(talk[0]))).setup().get();
		ListView l = (ListView) a.findViewById(R.id.friend_circle_detail_list);
		// The detail list starts with the talk itself as its only row and grows by one row per
		// comment.
		StandIn.waitFor(() -> l.getAdapter().getCount() == 1);
		assertEquals("求组队", row(l, 0, R.id.friend_circle_detail_content));

		EditText edit = (EditText) a.findViewById(R.id.friend_circle_detail_edit);
		edit.setText("我来");
		a.findViewById(R.id.friend_circle_detail_send).performClick();
		StandIn.waitFor(() -> l.getAdapter().getCount() == 2);
		assertEquals("我来", row(l, 1, R.id.friend_circle_comment_list_content));

		// Clicking a comment turns the next send into a reply: the hint names its author and the
		// shown text is prefixed with it. The stored row gets the replier's id in column 3 and the
		// replied comment's id in column 4.
		row(l, 1).findViewById(R.id.friend_circle_comment_list_content).performClick();
		assertEquals("回复" + me.name + ":", edit.getHint().toString());
		edit.setText("好的");
		a.findViewById(R.id.friend_circle_detail_send).performClick();
		StandIn.waitFor(() -> l.getAdapter().getCount() == 3);
		assertEquals("回复" + me.name + ":好的", row(l, 2, R.id.friend_circle_comment_list_content));
		List<String[]> comments = server.state.seed("talkComments");
		assertEquals(String.valueOf(me.id), comments.get(comments.size() - 1)[3]);
		assertEquals(comments.get(comments.size() - 2)[0], comments.get(comments.size() - 1)[4]);

		// The shown count rises at once, while the server update is polled.
		row(l, 0).findViewById(R.id.friend_circle_detail_up_image).performClick();
		assertEquals("1", row(l, 0, R.id.friend_circle_detail_up_count));
		StandIn.waitFor(() -> "1".equals(server.state.find("talks", talk[0])[5]));
		row(l, 0).findViewById(R.id.custom_image_single).performClick();
		// A single-image talk passes one URL to the pager.
		assertEquals(1, next(a, ImagePagerActivity.class).getStringArrayListExtra("image_urls").size());
	}

	@Test
	public void missingTalkAndEmptyCommentAreReported() {
		// Talk 9999 does not exist, so loading fails with the network toast. An empty comment is
		// refused locally, and a non-empty one to the missing talk fails with 发送失败.
		Activity a = Robolectric.buildActivity(FriendCircleDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendCircleDetailActivity.class).putExtra("talkId", 9999))
				.setup().get();
		StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络有问题哦，请稍后再试╮(╯﹏╰）╭", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.friend_circle_detail_send).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.friend_circle_detail_edit)).setText("没有这条");
		a.findViewById(R.id.friend_circle_detail_send).performClick();
		StandIn.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}

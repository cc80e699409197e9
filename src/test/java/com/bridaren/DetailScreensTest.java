/*
 * Robolectric tests drive the detail screens (web pages, news items, notices and the image pager)
 * against the CampusServer from StandIn.server(), with the seeded user signed in before each test.
 * Each test builds an activity from an Intent shaped like the one its real caller sends. It reads
 * views through the text and page helpers, clicks, and then polls with StandIn.waitFor until the
 * asynchronous reply has changed the screen. Server-side effects are checked directly on
 * server.state, such as the user's collects set and the notices rows. signIn is static so other
 * test classes can reuse the same login.
 */
package com.bridaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridaren.common.LoginImplementation;
import com.bridaren.common.Utils;
import com.bridaren.stub.CampusServer;
import com.bridaren.stub.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
	/**
	 * Set in setUp before each test; tests read and change its state directly to arrange cases and
	 * to check what requests stored.
	 */
	private CampusServer server;
	/**
	 * The server-side record for the signed-in phone number; its collects set is what the collect
	 * buttons add to and remove from.
	 */
	private State.User user;

	/** Signs the seeded user in, as the login screen does. */
	static State.User signIn(CampusServer server) {
		// Logs in through the app's own LoginImplementation rather than setting client state by
		// hand, then fetches the matching server-side record by the same phone number.
		new LoginImplementation().login("13800000000", "123456", "", "");
		return server.state.byTel("13800000000");
	}

	@Before
	public void setUp() throws Exception {
		// The server is obtained first so that signIn's lookup in server.state finds the user.
		server = StandIn.server();
		user = signIn(server);
	}

	/**
	 * Explicit Intent for screen from the test application context; callers add the extras that
	 * screen reads.
	 */
	private static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/**
	 * Reads a view's current text; the id must belong to a TextView or the cast fails.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The Robolectric WebView shadow records the last URL passed to loadUrl without fetching it,
	 * so assertions check only the address.
	 */
	private static String page(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
	}

	/**
	 * WebLoadUrl loads newsUrl as given, while WebLoadUrlt also puts its text extra into the title
	 * bar.
	 */
	@Test
	public void webPagesShowTheirUrlAndTitle() {
		Activity plain = Robolectric.buildActivity(WebLoadUrl.class,
				intent(WebLoadUrl.class).putExtra("newsUrl", "http://m.vote-portal.example")).setup().get();
		assertEquals("http://m.vote-portal.example", page(plain, R.id.web_load_view));
		Activity titled = Robolectric.buildActivity(WebLoadUrlt.class, intent(WebLoadUrlt.class)
				.putExtra("newsUrl", "http://m.huoche.com.cn/").putExtra("text", "列车时刻表")).setup().get();
		assertEquals("http://m.huoche.com.cn/", page(titled, R.id.web_load_view));
		assertEquals("列车时刻表", text(titled, R.id.title_text));
	}

	@Test
	public void newsItemIsShownCollectedAndLeadsToItsComments() {
		// Removed first so the collect button starts in its uncollected state, whatever the seed
		// holds.
		user.collects.remove("news:11");
		// As SpecialActivity starts it: the extras are Strings.
		Activity a = Robolectric.buildActivity(InfoDetailActivity.class, intent(InfoDetailActivity.class)
				.putExtra("id", "11").putExtra("publishId", "1").putExtra("isCollected", "0")
				.putExtra("info_comment_cnt", "3")).setup().get();
		// The page address is Utils.UrlPrefix plus the newsinfoHTML query with the id extra
		// appended, so id 11 ends in &id=11.
		assertEquals(Utils.UrlPrefix + "/index.php/?g=mobile&m=news&a=newsinfoHTML&id=11", page(a, R.id.info_detail_web));
		assertEquals("收藏", text(a, R.id.info_detail_collect));

		// Each click toggles the state: the first stores news:11 in the user's collects and
		// relabels the button, and the second removes it. waitFor is needed because the label
		// changes only after the server reply.
		a.findViewById(R.id.info_detail_collect).performClick();
		StandIn.waitFor(() -> text(a, R.id.info_detail_collect).equals("已收藏"));
		assertTrue(user.collects.contains("news:11"));
		a.findViewById(R.id.info_detail_collect).performClick();
		StandIn.waitFor(() -> text(a, R.id.info_detail_collect).equals("收藏"));
		assertFalse(user.collects.contains("news:11"));

		// The comment count extra is appended to the label, so info_comment_cnt 3 shows as 跟帖 3.
		// Clicking opens InfoCommentActivity with the news id passed as InfoId.
		assertEquals("跟帖 3", text(a, R.id.info_detail_comment));
		a.findViewById(R.id.info_detail_comment).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(InfoCommentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("11", next.getStringExtra("InfoId"));
	}

	@Test
	public void collectedStateAlsoComesAsBooleanAndNewsTabItemsUseTheNewsHost() {
		// The same screen also accepts publishId as an int and isCollected as a boolean instead of
		// Strings; true shows the collected label at once.
		Activity a = Robolectric.buildActivity(InfoDetailActivity.class, intent(InfoDetailActivity.class)
				.putExtra("id", "12").putExtra("publishId", 1).putExtra("isCollected", true)).setup().get();
		assertEquals("已收藏", text(a, R.id.info_detail_collect));
		// InfonewsDetailActivity builds its address on a fixed news host instead of
		// Utils.UrlPrefix, and without an isCollected extra it starts uncollected.
		Activity news = Robolectric.buildActivity(InfonewsDetailActivity.class,
				intent(InfonewsDetailActivity.class).putExtra("id", "12")).setup().get();
		assertEquals("http://h.campus-news.example/index.php/?g=mobile&m=news&a=newsinfoHTML&id=12",
				page(news, R.id.info_detail_web));
		assertEquals("收藏", text(news, R.id.info_detail_collect));
	}

	@Test
	public void collectingAMissingNewsItemFails() {
		// Id 999 is not among the seeded news, so the collect request fails: a failure toast
		// appears and the label stays uncollected.
		Activity a = Robolectric.buildActivity(InfoDetailActivity.class,
				intent(InfoDetailActivity.class).putExtra("id", "999")).setup().get();
		a.findViewById(R.id.info_detail_collect).performClick();
		StandIn.waitFor(() -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("收藏", text(a, R.id.info_detail_collect));
	}

	@Test
	public void noticeIsFetchedCollectedAndDeleted() {
		// Seeds notice 50; its title, sender, timestamp and body are the fields asserted below.
		server.state.seed("notices").add(new String[] {"50", "停水通知", "周六停水", "", "后勤处", "1",
				"2015-09-05 08:00:00", "5", "周六全天宿舍区停水。"});
		user.collects.remove("notice:50");
		// As the favourites list starts it: the id only.
		Activity a = Robolectric.buildActivity(MessageDetailActivity.class,
				intent(MessageDetailActivity.class).putExtra("id", "50").putExtra("itemIndex", 0)).setup().get();
		// The notice is fetched by id alone, so waiting on the body covers the whole load. The
		// time view shows only the date part of the stored timestamp: 2015-09-05 08:00:00 gives
		// 2015-09-05.
		StandIn.waitFor(() -> text(a, R.id.message_detail_content).equals("周六全天宿舍区停水。"));
		assertEquals("停水通知", text(a, R.id.message_detail_title));
		assertEquals("后勤处", text(a, R.id.message_detail_from));
		assertEquals("2015-09-05", text(a, R.id.message_detail_time));
		// The result code is already 2 right after loading, before any delete.
		assertEquals(2, shadowOf(a).getResultCode());

		a.findViewById(R.id.message_detail_collect).performClick();
		StandIn.waitFor(() -> text(a, R.id.message_detail_collect).equals("已收藏"));
		assertTrue(user.collects.contains("notice:50"));

		// Deleting removes the row from server.state, finishes the screen, and puts delete=1 in
		// the result intent.
		a.findViewById(R.id.message_detail_delete).performClick();
		StandIn.waitFor(a::isFinishing);
		assertEquals(2, shadowOf(a).getResultCode());
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("delete", 0));
		assertEquals(null, server.state.find("notices", "50"));
	}

	@Test
	public void noticeListExtrasAreShownAndAMissingNoticeCannotBeDeleted() {
		// As the notice list starts it: id, title, from and time.
		Activity a = Robolectric.buildActivity(MessageDetailActivity.class, intent(MessageDetailActivity.class)
				.putExtra("id", "998").putExtra("title", "标题").putExtra("from", "班长").putExtra("time", "刚刚"))
				.setup().get();
		// The notice list passes title, from and time itself, so these still show when fetching
		// missing id 998 fails. Deleting that id fails too and leaves the screen open.
		StandIn.waitFor(() -> "获取信息失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("标题", text(a, R.id.message_detail_title));
		assertEquals("刚刚", text(a, R.id.message_detail_time));
		a.findViewById(R.id.message_detail_delete).performClick();
		StandIn.waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}

	@Test
	public void imagesArePagedFromTheTappedOne() {
		List<String> urls = Arrays.asList("https://h.campus.example/a.png", "https://h.campus.example/b.png",
				"https://h.campus.example/c.png");
		Activity a = Robolectric.buildActivity(ImagePagerActivity.class, intent(ImagePagerActivity.class)
				.putStringArrayListExtra("image_urls", new ArrayList<>(urls)).putExtra("image_index", 1)).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// image_index 1 opens the second of three URLs. The indicator reads position + 1 over the
		// count, so index 1 shows 2/3 and moving to item 2 shows 3/3.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", text(a, R.id.indicator));
		pager.setCurrentItem(2);
		assertEquals("3/3", text(a, R.id.indicator));
	}
}

/*
 * Drives the main tabbed screen under Robolectric against the CampusServer from StandIn.server().
 * It compares what the home grid, banner pager, notice list and news list show with the server's
 * seeded sections, or with its JSON replies read through JsonData. Each test opens a fresh
 * MainActivity through open() and uses StandIn.waitFor for the background loads. It then clicks
 * items and checks the intent the screen started last. Edits to the shared seed state are made
 * under its lock while a load may read it, and are undone: add() records its rows in added for
 * tearDown, and the banner test restores its list in a finally block.
 */
package com.bridaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.campus.activity.CampusMain;
import com.bridaren.common.ACache;
import com.bridaren.common.JsonData;
import com.bridaren.financialschool.activity.FinancialSchool;
import com.bridaren.stub.CampusServer;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	/**
	 * Taken anew in setUp for each test; its state is read by the threads answering the screens,
	 * so every edit here synchronizes on server.state.
	 */
	private CampusServer server;
	/**
	 * Set by open(); a test that opens twice replaces it, so later lookups go to the newest
	 * screen.
	 */
	private MainActivity main;

	/**
	 * Only rows created by add() go here; tearDown removes exactly these from both sections so the
	 * seeded rows survive.
	 */
	private final List<String[]> added = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
	}

	@After
	public void tearDown() {
		synchronized (server.state) {
			// Holds the same lock as add() so removal cannot interleave with a load reading the
			// list; removeAll compares arrays by identity, so only the copies go even though they
			// match the first row in every column but the id.
			for (String section : new String[] {"notices", "topicNews"}) server.state.seed(section).removeAll(added);
		}
	}

	/** Starts the tabs as PosterActivity does. */
	private void open() {
		main = Screens.main();
	}

	/** Adds a copy of the section's first line under a new id. */
	private void add(String section, String id) {
		synchronized (server.state) {
			List<String[]> lines = server.state.seed(section);
			// Cloning the first row keeps every column valid for the screens; only column 0, the
			// id, is replaced.
			String[] copy = lines.get(0).clone();
			copy[0] = id;
			lines.add(copy);
			added.add(copy);
		}
	}

	/** The stand-in's reply to a list call, fetched as the screens fetch it. */
	private static JSONArray reply(String url, String key) throws Exception {
		// Throws if the body is no JSON object or lacks key, so a bad reply fails the test instead
		// of yielding an empty expectation.
		return new JSONObject(new JsonData(url).getJson()).getJSONArray(key);
	}

	private static List<String> ids(JSONArray list, String key) throws Exception {
		List<String> ids = new ArrayList<>();
		// Keeps reply order, so comparing with the on-screen ids also checks ordering.
		for (int i = 0; i < list.length(); i++) ids.add(list.getJSONObject(i).getString(key));
		return ids;
	}

	private static List<String> ids(ListView list, String key) {
		List<String> ids = new ArrayList<>();
		// Starts at position 1 to skip the header row and stops at rows(list), which counts only
		// wrapped items, so the footer is left out; with 10 rows it reads positions 1 to 10.
		// Appending "" turns a missing key into the string "null" instead of throwing.
		for (int i = 1; i <= rows(list); i++) ids.add(((Map<?, ?>) list.getItemAtPosition(i)).get(key) + "");
		return ids;
	}

	/** The activity the tab started last, after those started before. */
	private Intent started() {
		return Screens.lastStarted(main);
	}

	private static Object cell(AdapterView<?> grid, int i, String key) {
		// Grid items are Maps, so a field is read straight from adapter item i.
		return ((Map<?, ?>) grid.getAdapter().getItem(i)).get(key);
	}

	private static int rows(ListView list) {
		// Unwraps the HeaderViewListAdapter so header and footer views are not counted; the cast
		// assumes the list has a header or footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void homeGridShowsTheTopicsAndOpensTheirScreens() {
		open();
		GridView grid = (GridView) main.findViewById(R.id.home_grid);
		// Nine cells: topic titles from seed column 3, with index 8 a fixed last cell that opens
		// the more screen.
		StandIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 9);
		assertEquals(server.state.seed("topics").get(0)[3], cell(grid, 0, "title"));
		assertEquals("更多服务", cell(grid, 8, "title"));
		// The banner title fills separately from the grid, so it is awaited on its own.
		StandIn.waitFor(() -> ((TextView) main.findViewById(R.id.tv_title)).getText().length() > 0);
		assertEquals(server.state.seed("banners").get(0)[1], ((TextView) main.findViewById(R.id.tv_title)).getText());

		// Result dropped: this call only clears earlier starts so the next started() reflects the
		// click.
		started();
		shadowOf(grid).performItemClick(1);
		assertEquals(LostFoundActivity.class.getName(), started().getComponent().getClassName());
		shadowOf(grid).performItemClick(8);
		Intent more = started();
		assertEquals(MoreGridActivity.class.getName(), more.getComponent().getClassName());
		// The more screen gets the home reply as a JSON string extra, which must carry the
		// topicArr array it lists from.
		assertTrue(more.getStringExtra("json").contains("topicArr"));
	}

	@Test
	public void homeGridReplyAfterLeavingOrWithoutBannersIsTakenSafely() throws Exception {
		ActivityController<MainActivity> left;
		String key;
		// Holding the stand-in's state holds its replies, so the grid's reply comes after the screen is gone.
		synchronized (server.state) {
			left = Robolectric.buildActivity(MainActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ListDle", "college")).setup();
			left.pause().stop().destroy();
			// Built while the lock still holds back the reply, from MainActivity.schoolName as it
			// stands now.
			key = "CollegeFragment" + MainActivity.schoolName;
		}
		// The main screen's own thread may set the school name before or after the grid's reply is cached.
		ACache cache = ACache.get(left.get());
		// Polls every 20 ms for up to 750 tries, about 15 s, until either key is cached; the extra
		// 200 ms and the looper idle then run any callback bound for the destroyed screen, and the
		// test passes if none throws.
		for (int i = 0; cache.getAsString(key) == null && cache.getAsString("CollegeFragment" + MainActivity.schoolName) == null
				&& i < 750; i++)
			Thread.sleep(20);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();

		// Copied first so the finally block can put the banners back after clearing them.
		List<String[]> banners = new ArrayList<>(server.state.seed("banners"));
		open();
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
		// The pager holds one page per seeded banner.
		StandIn.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == banners.size());
		server.state.seed("banners").clear();
		try {
			open();
			ViewPager emptied = (ViewPager) main.findViewById(R.id.vp);
			StandIn.waitFor(() -> emptied.getAdapter() != null && emptied.getAdapter().getCount() == 0);
			// Runs three seconds of delayed posts against the empty pager, so timed work with zero
			// pages is exercised.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		} finally {
			server.state.seed("banners").addAll(banners);
		}
	}

	@Test
	public void jxPushLightsTheCarUntilItIsTapped() {
		open();
		GridView grid = (GridView) main.findViewById(R.id.home_grid);
		StandIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 9);
		// Cell 6 starts with the icon that has no point.
		assertEquals(R.drawable.icon_collegefragment_car_nopoint, cell(grid, 6, "imageResId"));
		// Committed before the broadcast so the flag is already stored when the receiver runs.
		main.getSharedPreferences("jx_module", Context.MODE_PRIVATE).edit().putBoolean("isPushedInJxConsult", true).commit();
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("android.intent.action.JX_PUSH"));
		StandIn.waitFor(() -> cell(grid, 6, "imageResId").equals(R.drawable.icon_collegefragment_car_point));

		started();
		shadowOf(grid).performItemClick(6);
		Intent jx = started();
		assertEquals(JX_Activity_Home.class.getName(), jx.getComponent().getClassName());
		// The tap passes isPush on and restores the plain icon, so the point lasts only until the
		// car cell is tapped.
		assertTrue(jx.getBooleanExtra("isPush", false));
		assertEquals(R.drawable.icon_collegefragment_car_nopoint, cell(grid, 6, "imageResId"));
	}

	@Test
	public void moreGridListsTheRestAndOpensThem() {
		open();
		GridView home = (GridView) main.findViewById(R.id.home_grid);
		StandIn.waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() == 9);
		started();
		shadowOf(home).performItemClick(8);
		Activity more = Robolectric.buildActivity(MoreGridActivity.class, started()).setup().get();
		GridView grid = (GridView) more.findViewById(R.id.more_grid_grid);
		// The more screen lists the topics after the first eight: with 12 seeded topics it shows
		// 4, and its cell 0 is topic 8.
		assertEquals(server.state.seed("topics").size() - 8, grid.getAdapter().getCount());
		assertEquals(server.state.seed("topics").get(8)[3], cell(grid, 0, "title"));
		shadowOf(grid).performItemClick(0);
		assertEquals(FinancialSchool.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noticesSearchOpenAndFilter() throws Exception {
		// typeid 0 gives the unfiltered notice list; typeid 3 further down gives one type.
		String notices = "http://app.school.example/index.php?g=mobile&m=notice&a=noticeList&typeid=";
		List<String> all = ids(reply(notices + "0&curPage=1", "notifications"), "id");
		open();
		ListView list = (ListView) main.findViewById(R.id.message_list);
		StandIn.waitFor(() -> ids(list, "id").equals(all));

		// The last notice's title is searched, so the result must differ from simply keeping the
		// first rows.
		JSONObject last = reply(notices + "0&curPage=1", "notifications").getJSONObject(all.size() - 1);
		String title = last.getString("title");
		// Same keyword query the search box sends, with the title URL-encoded, so found is what
		// the list must settle to.
		List<String> found = ids(reply(notices + "0&primaryKey=" + URLEncoder.encode(title, "utf-8"), "notifications"), "id");
		TextView search = (TextView) main.findViewById(R.id.message_search_edit);
		search.setText(title);
		StandIn.waitFor(() -> ids(list, "id").equals(found));
		started();
		// Position 1 is the first data row, after the header.
		shadowOf(list).performItemClick(1);
		Intent detail = started();
		assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(found.get(0), detail.getStringExtra("id"));
		// Clearing the keyword must bring back the full first page.
		search.setText("");
		StandIn.waitFor(() -> ids(list, "id").equals(all));

		List<String> clubs = ids(reply(notices + "3&curPage=1", "notifications"), "id");
		// A non-empty strict subset lets the check below tell a filtered load from the unfiltered
		// one.
		assertTrue(!clubs.isEmpty() && clubs.size() < all.size());
		main.title_function.performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popmenu_listView);
		// Item 1 of the title popup menu must load typeid 3, which the wait below confirms.
		shadowOf(menu).performItemClick(1);
		StandIn.waitFor(() -> ids(list, "id").equals(clubs));
	}

	@Test
	public void newsListWithTopStoryOpensEach() throws Exception {
		String url = "http://h.campus-news.example/index.php/?g=mobile&m=news&a=news&type=0&curPage=1";
		// The top story comes apart from the list and is shown above it.
		JSONObject top = new JSONObject(new JsonData(url).getJson()).getJSONObject("newtop");
		List<String> news = new ArrayList<>();
		JSONArray days = reply(url, "news");
		// The reply groups news by day, each with a newlist; flattening them in order gives the
		// rows the list shows.
		for (int i = 0; i < days.length(); i++) news.addAll(ids(days.getJSONObject(i).getJSONArray("newlist"), "newid"));
		open();
		ListView list = (ListView) main.findViewById(R.id.info_list);
		StandIn.waitFor(() -> ids(list, "newid").equals(news));
		assertEquals(top.getString("title"), ((TextView) main.findViewById(R.id.info_top_txt)).getText());

		started();
		// Position 2 is the second news row because position 0 is the header, hence news.get(1).
		shadowOf(list).performItemClick(2);
		Intent row = started();
		assertEquals(InfonewsDetailActivity.class.getName(), row.getComponent().getClassName());
		assertEquals(news.get(1), row.getStringExtra("id"));
		main.findViewById(R.id.info_top_image).performClick();
		assertEquals(top.getString("newid"), started().getStringExtra("id"));
		// the footer row opens nothing
		shadowOf(list).performItemClick(list.getCount() - 1);
		// Null because the footer click started nothing after the last call cleared earlier
		// starts.
		assertNull(started());
	}

	@Test
	public void bothListsLoadTheNextPageAtTheirFooter() {
		for (String section : new String[] {"notices", "topicNews"})
			for (int i = server.state.seed(section).size(); i < 11; i++) add(section, "90" + i);
		open();
		for (int id : new int[] {R.id.message_list, R.id.info_list}) {
			ListView list = (ListView) main.findViewById(id);
			// The first page holds 10 rows.
			StandIn.waitFor(() -> rows(list) == 10);
			list.setSelection(list.getCount() - 1);
			StandIn.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
			// Selecting the last position, the footer, and reporting an idle scroll state imitates
			// stopping at the footer, which is what makes the list ask for the next page.
			shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			StandIn.waitFor(() -> rows(list) > 10);
		}
	}

	@Test
	public void discoverMenuOpensItsFourScreens() {
		open();
		// buttons[i] must open screens[i], so both arrays keep the same order.
		int[] buttons = {R.id.social_xyxx, R.id.social_ahzyd, R.id.social_yixu, R.id.social_suhdong};
		Class<?>[] screens = {FriendsCircleActivity.class, CampusMain.class, YiXuActivity.class, ShuDongActivity.class};
		started();
		for (int i = 0; i < 4; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), started().getComponent().getClassName());
		}
	}
}

package com.bridaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.campus.activity.CampusMain;
import com.bridaren.financialschool.activity.FinancialSchool;
import com.bridaren.stub.CampusServer;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	private CampusServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ListDle", "college");
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** The activity the tab started last, after those started before. */
	private Intent started() {
		ShadowActivity shadow = shadowOf(main);
		Intent last = null;
		for (Intent i; (i = shadow.getNextStartedActivity()) != null; ) last = i;
		return last;
	}

	private static Object cell(AdapterView<?> grid, int i, String key) {
		return ((Map<?, ?>) grid.getAdapter().getItem(i)).get(key);
	}

	private static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void homeGridShowsTheTopicsAndOpensTheirScreens() {
		GridView grid = (GridView) main.findViewById(R.id.home_grid);
		StandIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 9);
		assertEquals(server.state.seed("topics").get(0)[3], cell(grid, 0, "title"));
		assertEquals("更多服务", cell(grid, 8, "title"));
		StandIn.waitFor(() -> ((TextView) main.findViewById(R.id.tv_title)).getText().length() > 0);
		assertEquals(server.state.seed("banners").get(0)[1], ((TextView) main.findViewById(R.id.tv_title)).getText());

		started();
		shadowOf(grid).performItemClick(1);
		assertEquals(LostFoundActivity.class.getName(), started().getComponent().getClassName());
		shadowOf(grid).performItemClick(8);
		Intent more = started();
		assertEquals(MoreGridActivity.class.getName(), more.getComponent().getClassName());
		assertTrue(more.getStringExtra("json").contains("topicArr"));
	}

	@Test
	public void jxPushLightsTheCarUntilItIsTapped() {
		GridView grid = (GridView) main.findViewById(R.id.home_grid);
		StandIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 9);
		assertEquals(R.drawable.icon_collegefragment_car_nopoint, cell(grid, 6, "imageResId"));
		main.getSharedPreferences("jx_module", Context.MODE_PRIVATE).edit().putBoolean("isPushedInJxConsult", true).commit();
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("android.intent.action.JX_PUSH"));
		StandIn.waitFor(() -> cell(grid, 6, "imageResId").equals(R.drawable.icon_collegefragment_car_point));

		started();
		shadowOf(grid).performItemClick(6);
		Intent jx = started();
		assertEquals(JX_Activity_Home.class.getName(), jx.getComponent().getClassName());
		assertTrue(jx.getBooleanExtra("isPush", false));
		assertEquals(R.drawable.icon_collegefragment_car_nopoint, cell(grid, 6, "imageResId"));
	}

	@Test
	public void moreGridListsTheRestAndOpensThem() {
		GridView home = (GridView) main.findViewById(R.id.home_grid);
		StandIn.waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() == 9);
		started();
		shadowOf(home).performItemClick(8);
		Activity more = Robolectric.buildActivity(MoreGridActivity.class, started()).setup().get();
		GridView grid = (GridView) more.findViewById(R.id.more_grid_grid);
		assertEquals(server.state.seed("topics").size() - 8, grid.getAdapter().getCount());
		assertEquals(server.state.seed("topics").get(8)[3], cell(grid, 0, "title"));
		shadowOf(grid).performItemClick(0);
		assertEquals(FinancialSchool.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noticesListFilterSearchAndOpen() {
		ListView list = (ListView) main.findViewById(R.id.message_list);
		StandIn.waitFor(() -> rows(list) == 10);

		main.title_function.performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popmenu_listView);
		shadowOf(menu).performItemClick(1);
		StandIn.waitFor(() -> rows(list) == 4);
		for (int i = 1; i <= 4; i++) assertEquals(3 + "", typeOf(((Map<?, ?>) list.getItemAtPosition(i)).get("id")));

		TextView search = (TextView) main.findViewById(R.id.message_search_edit);
		search.setText("书法");
		StandIn.waitFor(() -> rows(list) == 1);
		started();
		shadowOf(list).performItemClick(1);
		Intent detail = started();
		assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("id"));
		assertEquals("书法社展览", detail.getStringExtra("title"));
		assertEquals("书法社", detail.getStringExtra("from"));
		search.setText("");
		StandIn.waitFor(() -> rows(list) == 4);
	}

	@Test
	public void bothListsLoadTheNextPageAtTheirFooter() {
		for (int id : new int[] {R.id.message_list, R.id.info_list}) {
			ListView list = (ListView) main.findViewById(id);
			StandIn.waitFor(() -> rows(list) == 10);
			list.setSelection(list.getCount() - 1);
			StandIn.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
			shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			StandIn.waitFor(() -> rows(list) == 11);
		}
	}

	private String typeOf(Object id) {
		return server.state.find("notices", id.toString())[1];
	}

	@Test
	public void newsListWithTopStoryOpensEach() {
		ListView list = (ListView) main.findViewById(R.id.info_list);
		StandIn.waitFor(() -> rows(list) == 10);
		String[] top = server.state.seed("news").get(0);
		assertEquals(top[2], ((TextView) main.findViewById(R.id.info_top_txt)).getText());

		started();
		shadowOf(list).performItemClick(2);
		Intent row = started();
		assertEquals(InfonewsDetailActivity.class.getName(), row.getComponent().getClassName());
		assertEquals(server.state.seed("news").get(1)[0], row.getStringExtra("id"));
		main.findViewById(R.id.info_top_image).performClick();
		assertEquals(top[0], started().getStringExtra("id"));
	}

	@Test
	public void discoverMenuOpensItsFourScreens() {
		int[] buttons = {R.id.social_xyxx, R.id.social_ahzyd, R.id.social_yixu, R.id.social_suhdong};
		Class<?>[] screens = {FriendsCircleActivity.class, CampusMain.class, YiXuActivity.class, ShuDongActivity.class};
		started();
		for (int i = 0; i < 4; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), started().getComponent().getClassName());
		}
	}
}

package com.bridaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.bridaren.common.LoginImplementation;
import com.bridaren.common.Utils;
import com.bridaren.view.MyListView;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers for the profile area's screens, the main screen and the screens that 更多服务 opens. */
public final class Screens {
	/** Signs in on the stand-in as the app's login does, and keeps the user id where the app reads it. */
	static void signIn(String tel) throws Exception {
		StandIn.server();
		Utils.userId = new JSONObject(new LoginImplementation().login(tel, "123456", "", "")).getString("userId");
		RuntimeEnvironment.getApplication().getSharedPreferences("key", Context.MODE_PRIVATE).edit()
				.putString("userId", Utils.userId).commit();
	}

	/** Starts the main screen with its tabs, as PosterActivity does. */
	public static MainActivity main() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ListDle", "college");
		return Robolectric.buildActivity(MainActivity.class, start).setup().get();
	}

	/** The last screen that a started, or null; the ones before it are dropped. */
	public static Intent lastStarted(Activity a) {
		Intent last = null;
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) last = i;
		return last;
	}

	/** The screen that the main screen's 更多服务 list starts for the topic of this title. */
	static Intent fromMoreGrid(String title) {
		Activity main = main();
		GridView home = (GridView) main.findViewById(R.id.home_grid);
		StandIn.waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() == 9);
		shadowOf(home).performItemClick(8);
		Activity more = Robolectric.buildActivity(MoreGridActivity.class, lastStarted(main)).setup().get();
		GridView grid = (GridView) more.findViewById(R.id.more_grid_grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (title.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("title"))) shadowOf(grid).performItemClick(i);
		return shadowOf(more).getNextStartedActivity();
	}

	/** Tells the list's scroll listener that every row, footer included, is in view and scrolling stopped. */
	public static void scrollToEnd(ListView list) throws Exception {
		AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) field(AbsListView.class, "mOnScrollListener", list);
		int count = list.getAdapter().getCount();
		l.onScroll(list, 0, count, count);
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the list down to refresh it. */
	static void pull(MyListView list) throws Exception {
		((MyListView.OnRefreshListener) field(MyListView.class, "refreshListener", list)).onRefresh();
	}

	private static Object field(Class<?> c, String name, Object o) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}

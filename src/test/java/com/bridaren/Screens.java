package com.bridaren;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bridaren.common.LoginImplementation;
import com.bridaren.common.Utils;
import com.bridaren.view.MyListView;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Test helpers for the profile area's screens. */
final class Screens {
	/** Signs in on the stand-in as the app's login does, and keeps the user id where the app reads it. */
	static void signIn(String tel) throws Exception {
		StandIn.server();
		Utils.userId = new JSONObject(new LoginImplementation().login(tel, "123456", "", "")).getString("userId");
		RuntimeEnvironment.getApplication().getSharedPreferences("key", Context.MODE_PRIVATE).edit()
				.putString("userId", Utils.userId).commit();
	}

	/** Tells the list's scroll listener that every row, footer included, is in view and scrolling stopped. */
	static void scrollToEnd(ListView list) throws Exception {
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

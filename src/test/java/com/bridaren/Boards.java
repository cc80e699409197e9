package com.bridaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.common.LoginImplementation;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper for the boards' screens: starting them, signing in, reading their lists. */
final class Boards {
	private Boards() {
	}

	static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) throws Exception {
		StandIn.server();
		return Robolectric.buildActivity(screen, intent).setup();
	}

	static <T extends Activity> ActivityController<T> start(Class<T> screen) throws Exception {
		return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		return start(screen, intent).get();
	}

	static <T extends Activity> T open(Class<T> screen) throws Exception {
		return start(screen).get();
	}

	/** Signs the seeded user in, as the login screen does. */
	static void login() throws Exception {
		StandIn.server();
		new LoginImplementation().login("13800000000", "123456", "", "");
	}

	/** The list's own adapter, without its footer. */
	static Adapter rows(ListView list) {
		Adapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The row of the list whose key is value, or null. */
	static Map<?, ?> row(ListView list, String key, String value) {
		Adapter a = rows(list);
		for (int i = 0; a != null && i < a.getCount(); i++)
			if (value.equals(((Map<?, ?>) a.getItem(i)).get(key))) return (Map<?, ?>) a.getItem(i);
		return null;
	}

	/** Waits for a list row with key == value and returns its position. */
	static int waitForRow(ListView list, String key, String value) {
		StandIn.waitFor(() -> row(list, key, value) != null);
		Adapter a = rows(list);
		for (int i = 0;; i++)
			if (a.getItem(i) == row(list, key, value)) return i;
	}

	/** Lets replies still in flight arrive, then handles them. */
	static void settle() throws InterruptedException {
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static boolean gone(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.GONE;
	}
}

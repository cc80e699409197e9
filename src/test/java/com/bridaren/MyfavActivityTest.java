/*
 * Exercises the favourites screen for a signed-in user whose collects set is seeded with one news
 * entry and one notice entry. Tapping a row opens the matching detail screen. A long press, then
 * confirming the dialog, removes the entry from the server's set. A pull refresh rebuilds the list
 * until the empty-state view shows.
 */
package com.bridaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bridaren.stub.State.User;
import com.bridaren.view.MyListView;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyfavActivityTest {
	/**
	 * Clicks the positive button of the newest dialog, then idles the main looper so the work the
	 * click posts runs before the test continues.
	 */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void favouritesOpenAndAreRemoved() throws Exception {
		Screens.signIn("13800000082");
		// Key 82 matches the number signed in above; clearing and refilling fixes the favourites
		// to exactly these two.
		User u = StandIn.server().state.users.get(82);
		u.collects.clear();
		u.collects.addAll(List.of("news:1", "notice:1"));
		Activity a = Robolectric.buildActivity(MyfavActivity.class).setup().get();
		MyListView list = (MyListView) a.findViewById(R.id.myfav_list);
		StandIn.waitFor(() -> list.getAdapter() != null);
		// Three items for two favourites: item 1 is the notice and item 2 the news, while item 0
		// opens no dialog on a long press.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("期末考试安排", ((Map<?, ?>) list.getAdapter().getItem(1)).get("title"));

		shadowOf(list).performItemClick(1);
		Intent notice = shadowOf(a).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("1", notice.getStringExtra("id"));
		shadowOf(list).performItemClick(2);
		Intent news = shadowOf(a).getNextStartedActivity();
		assertEquals(InfoDetailActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("1", news.getStringExtra("id"));

		int dialogs = ShadowDialog.getShownDialogs().size();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Position 0 shows no dialog, so the count of shown dialogs is unchanged.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// Removing position 2, the news entry, leaves only the notice in the set.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		confirm();
		StandIn.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(Set.of("notice:1"), u.collects);

		// The adapter object is kept so the wait can see the refresh replace it, since the count
		// alone stays at 2.
		Object shown = list.getAdapter();
		Screens.pull(list);
		StandIn.waitFor(() -> list.getAdapter() != shown);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("期末考试安排", ((Map<?, ?>) list.getAdapter().getItem(1)).get("title"));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		confirm();
		// Removing the notice empties the set; one item remains in the list until the next pull.
		StandIn.waitFor(() -> u.collects.isEmpty() && list.getAdapter().getCount() == 1);
		Screens.pull(list);
		StandIn.waitFor(() -> a.findViewById(R.id.myfav_none).getVisibility() == View.VISIBLE);
	}
}

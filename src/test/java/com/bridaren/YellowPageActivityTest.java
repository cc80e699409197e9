/*
 * Checks YellowPageActivity's directory: two categories, an entry list that follows the chosen
 * category, a search field that hides the categories and filters the entries, and a dial button on
 * each entry. names() reads each adapter item as a Map and collects its "name" value. The second
 * test shows that a directory stored by an earlier load stays on screen when the next refresh
 * meets a malformed row.
 */
package com.bridaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YellowPageActivityTest {
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) names.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("name"));
		return names;
	}

	private static Activity open() {
		Activity a = Robolectric.buildActivity(YellowPageActivity.class).setup().get();
		// The adapter is set only after the first load, so its presence marks the directory as
		// shown.
		StandIn.waitFor(() -> ((ListView) a.findViewById(R.id.yellow_page_category_list)).getAdapter() != null);
		return a;
	}

	@Test
	public void directoryIsBrowsedSearchedAndDialled() throws Exception {
		StandIn.server();
		Activity a = open();
		ListView categories = (ListView) a.findViewById(R.id.yellow_page_category_list);
		ListView entries = (ListView) a.findViewById(R.id.yellow_page_content_list);
		assertEquals(2, categories.getAdapter().getCount());
		assertEquals(List.of("校长办公室", "教务处"), names(entries));
		shadowOf(categories).performItemClick(1);
		assertEquals(List.of("宿舍管理中心", "校医院"), names(entries));

		((EditText) a.findViewById(R.id.yellow_page_edit)).setText("yiyuan");
		assertEquals(View.GONE, categories.getVisibility());
		assertEquals(List.of("校医院"), names(entries));
		// The row view is built straight from the adapter, since the list has not been laid out.
		entries.getAdapter().getView(0, null, entries).findViewById(R.id.yellow_page_item_dial).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-88000120", dial.getDataString());
	}

	@Test
	public void failedRefreshKeepsTheCachedDirectory() throws Exception {
		List<String[]> pages = StandIn.server().state.seed("yellowPages");
		// The first open loads the directory that the later screen must keep.
		open();
		// A row with a single field makes the next refresh malformed.
		pages.add(new String[] {"broken"});
		try {
			Activity a = Robolectric.buildActivity(YellowPageActivity.class).setup().get();
			ListView categories = (ListView) a.findViewById(R.id.yellow_page_category_list);
			// The two categories are there right after setup, before any wait, so they come from
			// the earlier load.
			assertEquals(2, categories.getAdapter().getCount());
			// Sleeping and then idling lets the failed refresh finish; the count must still be 2.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(2, categories.getAdapter().getCount());
		} finally {
			pages.remove(pages.size() - 1);
		}
	}
}

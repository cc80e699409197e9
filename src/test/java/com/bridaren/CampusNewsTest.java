/*
 * Opens the campus news screen for topic "4" and checks it against the server's seeded data. The
 * first tab must show column 2 of the server's tab row "4". The first seeded school_news article
 * must appear at list position 1. Clicking that row must open CYDetailsActivity with the article's
 * id as "cyid".
 */
package com.bridaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.stub.CampusServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CampusNewsTest {

	@Test
	public void tabsAreTheTopicsNewsTypesAndARowOpensItsArticle() throws Exception {
		CampusServer server = StandIn.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LShoolNewsActivity.class)
				.putExtra("topicId", "4");
		LShoolNewsActivity activity = Robolectric.buildActivity(LShoolNewsActivity.class, intent).setup().get();
		TextView first = (TextView) activity.findViewById(R.id.lnewshool_one);
		// Column 2 of the tab row keyed "4" is the expected label of the first tab.
		String firstType = server.state.find("tabs", "4")[2];
		StandIn.waitFor(() -> first.getText().toString().equals(firstType));

		ListView list = (ListView) activity.findViewById(R.id.cyinfo_list);
		String[] article = server.state.seed("school_news").get(0);
		// The list fills in from the network, so the test waits until position 1 holds a row
		// before reading it.
		StandIn.waitFor(() -> list.getCount() > 1 && list.getAdapter().getItem(1) != null);
		// Waits until the drawn row at position 1 has the article's column 2 as its title, not
		// just an adapter item.
		StandIn.waitFor(() -> ((TextView) list.getChildAt(1).findViewById(R.id.cyinfo_list_item_title))
				.getText().toString().equals(article[2]));
		shadowOf(list).performItemClick(1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(CYDetailsActivity.class.getName(), opened.getComponent().getClassName());
		// Column 0 of the seeded article is the id the details screen receives.
		assertEquals(article[0], opened.getStringExtra("cyid"));
		// the footer row opens nothing
		shadowOf(list).performItemClick(list.getCount() - 1);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}

/*
 * A Robolectric test drives FollowActivity through listing, opening, filtering and unfollowing,
 * with the user's follows set to three known ids before the screen loads. names() reads the
 * SortModel items from the adapter, so each assertion sees the list as currently filtered. The
 * follows set is cleared at the end so other tests start without these ids.
 */
package com.bridaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bridaren.common.SortModel;
import com.bridaren.stub.State.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowActivityTest {
	/**
	 * Collects the names of the adapter's current items in display order.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((SortModel) list.getAdapter().getItem(i)).getName());
		return names;
	}

	@Test
	public void followsAreListedOpenedAndUnfollowedFromASearch() throws Exception {
		Screens.signIn("13800000000");
		// This is the record whose follows the screen lists, as the final set check shows; the set
		// is replaced before the activity loads.
		User me = StandIn.server().state.users.get(1);
		me.follows.clear();
		me.follows.addAll(List.of(81, 82, 83));
		FollowActivity a = Robolectric.buildActivity(FollowActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.contacts_list_follow);
		StandIn.waitFor(() -> list.getAdapter() != null);
		// Rows are ordered by the spelling used for filtering (li, wang, zhang), not by id, so
		// position 2 is 张伟, user 81.
		assertEquals(List.of("李娜", "王芳", "张伟"), names(list));

		shadowOf(list).performItemClick(2);
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(HomePageOfFriendActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("81", home.getStringExtra("userId"));
		assertEquals("张伟", home.getStringExtra("userName"));

		((EditText) a.findViewById(R.id.filter_edit_follow)).setText("wang");
		// Typing wang filters by spelling immediately, leaving one row.
		assertEquals(List.of("王芳"), names(list));
		// The row button selects the follow and the submenu confirm sends the unfollow; the
		// filtered list then empties and the server set loses 83.
		list.getAdapter().getView(0, null, list).findViewById(R.id.follow_sort_item_button).performClick();
		a.findViewById(R.id.follow_submenu_confirm_button).performClick();
		StandIn.waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(Set.of(81, 82), me.follows);
		((EditText) a.findViewById(R.id.filter_edit_follow)).setText("");
		// Clearing the filter shows the remaining two follows.
		assertEquals(List.of("李娜", "张伟"), names(list));
		me.follows.clear();
	}
}

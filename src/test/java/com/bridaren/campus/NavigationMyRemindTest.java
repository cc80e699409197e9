/*
 * Checks that NavigationMyRemind lists the reminders of the user whose session cookie the app
 * saved in its preferences, even after a second account logs in on the same backend. The test
 * stores the first login's session as that cookie, logs the other phone in, and then reads the
 * reminder rows.
 */
package com.bridaren.campus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.R;
import com.bridaren.StandIn;
import com.bridaren.campus.activity.NavigationMyRemind;
import com.bridaren.common.LoginImplementation;
import com.bridaren.stub.CampusServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationMyRemindTest {
	@Test
	public void remindersOfTheUserWhoseCookieTheAppKeeps() throws Exception {
		CampusServer server = StandIn.server();
		Camps.signIn();
		// Read right after signIn, so this is the seeded user's session.
		String session = server.state.lastSession;
		Context app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the cookie is stored before the screen is built. The
		// value is a PHPSESSID pair with a path attribute.
		app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
				.putString("cookie", "PHPSESSID=" + session + "; path=/").commit();
		// another phone signs in on this backend since; its session must not answer for this app
		if (server.state.byTel("13900000009") == null) server.state.add("13900000009", "abcdef");
		new LoginImplementation().login("13900000009", "abcdef", "", "");

		NavigationMyRemind a = Robolectric.buildActivity(NavigationMyRemind.class).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.pulltorefreshlist)).getRefreshableView();
		StandIn.waitFor(() -> list.getAdapter().getCount() > 2);
		// The two reminders are expected at positions 1 and 2 of 4 adapter rows.
		assertEquals(4, list.getAdapter().getCount());
		View first = list.getAdapter().getView(1, null, list), second = list.getAdapter().getView(2, null, list);
		assertEquals("1", text(first, R.id.text_order));
		assertEquals("迎新晚会", text(first, R.id.text_name));
		// The date cell is a start and an end time joined by " ~" and a newline. The pattern
		// leaves the day's last digit and the times open.
		assertTrue(text(first, R.id.text_date).matches("2020-09-1\\d \\d\\d:\\d\\d:\\d\\d ~\n2020-09-1\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("大礼堂", text(first, R.id.text_location));
		assertEquals("A001", text(first, R.id.text_serialnumber));
		assertEquals("2", text(second, R.id.text_order));
		// The second reminder shows fixed text in place of a time range.
		assertEquals("待定", text(second, R.id.text_date));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}

/*
 * Checks the major picker, which lists the seeded majors section and acts on a tapped row. With a
 * requestCode extra, the row's name and id (columns 1 and 0) go into Utils.major and Utils.majorid
 * and the screen finishes with RESULT_OK. Without it, they go into the preference file and the
 * screen stays open. open() builds the activity and waits only until its list has an adapter.
 */
package com.bridaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.bridaren.common.Utils;
import com.bridaren.stub.CampusServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MajorChooseActivityTest {
	private CampusServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
	}

	private ListView open(Intent intent) {
		Activity activity = Robolectric.buildActivity(MajorChooseActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.major_list);
		// The adapter appears only after the load, so its presence marks the list as filled.
		StandIn.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void tappedMajorIsHandedBackToTheCaller() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MajorChooseActivity.class)
				.putExtra("requestCode", 3);
		ListView list = open(intent);
		// One row per seeded major and no header, so click position 1 maps to seed row 1.
		assertEquals(server.state.seed("majors").size(), list.getAdapter().getCount());

		shadowOf(list).performItemClick(1);
		Activity activity = (Activity) list.getContext();
		assertEquals(server.state.seed("majors").get(1)[1], Utils.major);
		assertEquals(server.state.seed("majors").get(1)[0], Utils.majorid);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutRequestCodeTheMajorIsSavedAndTheScreenStays() {
		ListView list = open(new Intent(RuntimeEnvironment.getApplication(), MajorChooseActivity.class));
		shadowOf(list).performItemClick(0);
		Activity activity = (Activity) list.getContext();
		SharedPreferences prefs = activity.getSharedPreferences(
				activity.getString(R.string.preference_file_key), Activity.MODE_PRIVATE);
		// Name from column 1 and id from column 0, stored under majorName and majorId.
		assertEquals(server.state.seed("majors").get(0)[1], prefs.getString("majorName", null));
		assertEquals(server.state.seed("majors").get(0)[0], prefs.getString("majorId", null));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void emptyMajorListShowsAnEmptyList() {
		List<String[]> majors = server.state.seed("majors");
		List<String[]> kept = new ArrayList<>(majors);
		// Clears the shared seed list in place, so the finally block must restore it or later
		// tests would see no majors.
		majors.clear();
		try {
			ListView list = open(new Intent(RuntimeEnvironment.getApplication(), MajorChooseActivity.class));
			assertEquals(0, list.getAdapter().getCount());
		} finally {
			majors.addAll(kept);
		}
	}
}

/*
 * Signs in before each test and checks my organizations, their details, news and members against
 * the server's org_members section. Each screen is started from the intent the previous one fired,
 * using start(). Membership is read with status(), which matches column 0 to the organization and
 * column 1 to "1" and returns column 2. Quitting and applying rewrite that section, so setUp
 * copies every row and restore puts the copies back after each test.
 */
package com.bridaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.common.SortModel;
import com.bridaren.stub.CampusServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My organizations (OrganizationActivity), their details, news and members. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationTest {
	private CampusServer server;
	/**
	 * Cloned rows, so edits to the live arrays during a test do not reach them.
	 */
	private List<String[]> kept;

	@Before
	public void setUp() throws Exception {
		Screens.signIn("13800000000");
		server = StandIn.server();
		kept = new ArrayList<>();
		for (String[] m : server.state.seed("org_members")) kept.add(m.clone());
	}

	@After
	public void restore() {
		server.state.seed("org_members").clear();
		server.state.seed("org_members").addAll(kept);
	}

	private static <T extends Activity> T start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent next(Activity a, Class<?> screen) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String status(String org) {
		// Returns column 2 of the first matching row, or null when none matches, as after a quit.
		for (String[] m : server.state.seed("org_members")) if (m[0].equals(org) && m[1].equals("1")) return m[2];
		return null;
	}

	@Test
	public void myOrganizationOpensItsNewsAndMembersAndIsQuit() throws Exception {
		OrganizationActivity mine = Robolectric.buildActivity(OrganizationActivity.class).setup().get();
		GridView grid = (GridView) mine.findViewById(R.id.club_grid);
		StandIn.waitFor(() -> grid.getAdapter() != null);
		// Three organizations, with item 0 opening orgId 41.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("学生会", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("orgName"));
		shadowOf(grid).performItemClick(0);
		Intent open = next(mine, OrganizationDetailsActivity.class);
		assertEquals("41", open.getStringExtra("orgId"));

		OrganizationDetailsActivity details = start(open);
		// The member count is the last value to fill, so it marks the details as loaded.
		StandIn.waitFor(() -> text(details, R.id.organization_details_member_count_number).equals("2"));
		assertEquals("1", text(details, R.id.organization_details_info_content));
		assertEquals("13900000001", text(details, R.id.organization_details_leader_number));

		details.findViewById(R.id.organization_details_info_layout).performClick();
		OrganizationInfoActivity news = start(next(details, OrganizationInfoActivity.class));
		ListView newsList = (ListView) news.findViewById(R.id.organization_info_list);
		StandIn.waitFor(() -> newsList.getAdapter() != null);
		assertEquals("学生会换届通知", ((Map<?, ?>) newsList.getAdapter().getItem(1)).get("info_title"));
		shadowOf(newsList).performItemClick(1);
		assertEquals("51", next(news, InfoDetailActivity.class).getStringExtra("id"));

		// A cached member reply that is no JSON, such as an error page, is passed over.
		details.getSharedPreferences(details.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
				.putString("OrganizationMemberActivity", "<html>502 Bad Gateway</html>").commit();
		details.findViewById(R.id.organization_details_member_count_layout).performClick();
		OrganizationMemberActivity members = start(next(details, OrganizationMemberActivity.class));
		assertEquals("学生会成员", text(members, R.id.title_text));
		ListView memberList = (ListView) members.findViewById(R.id.organization_members_list);
		StandIn.waitFor(() -> memberList.getAdapter() != null && memberList.getAdapter().getCount() == 2);
		// Member order is not fixed, so the row is chosen by name.
		int row = ((SortModel) memberList.getAdapter().getItem(0)).getName().equals("王芳") ? 0 : 1;
		shadowOf(memberList).performItemClick(row);
		Intent contact = next(members, ContactDetailsActivity.class);
		assertEquals("13700000001", contact.getStringExtra("phonenum"));
		assertFalse(contact.hasExtra("userid"));

		assertEquals("申请退出", text(details, R.id.organization_details_quit_button));
		details.findViewById(R.id.organization_details_quit_button).performClick();
		StandIn.waitFor(() -> text(details, R.id.organization_details_quit_button).equals("申请中"));
		// Quitting removes the row for 41 while the button shows the pending text.
		assertEquals(null, status("41"));
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		// Passing the details result back to the list screen drops the quit organization, leaving
		// two cells.
		shadowOf(mine).receiveResult(open, Activity.RESULT_OK, shadowOf(details).getResultIntent());
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void invitationIsAcceptedAndARefusedApplicationCanBeSentAgain() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), OrganizationDetailsActivity.class)
				.putExtra("orgId", "42").putExtra("orgName", "青年志愿者协会").putExtra("headImage", "")
				.putExtra("applicateStatus", -1).putExtra("pos", 1);
		OrganizationDetailsActivity details = start(open);
		assertEquals("申请加入", text(details, R.id.organization_details_quit_button));
		details.findViewById(R.id.organization_details_quit_button).performClick();
		StandIn.waitFor(() -> text(details, R.id.organization_details_quit_button).equals("申请中"));
		// The application adds a row for 42 with status 1.
		assertEquals("1", status("42"));

		// Reuses the intent with orgId 99, for which the apply request fails.
		OrganizationDetailsActivity gone = start(open.putExtra("orgId", "99"));
		gone.findViewById(R.id.organization_details_quit_button).performClick();
		StandIn.waitFor(() -> ShadowToast.showedToast("申请失败"));
		// After the failure the button is enabled again and shows the apply text, so the
		// application can be sent again.
		assertTrue(gone.findViewById(R.id.organization_details_quit_button).isEnabled());
		assertEquals("申请加入", text(gone, R.id.organization_details_quit_button));
	}
}

/*
 * Drives the club module's screens under Robolectric and checks them against the CampusServer
 * returned by StandIn.server(), with every test starting logged in as the first account. Most
 * tests open the hub first, because its setup prepares the module's cookie and request queue. They
 * then open the screen under test from the intent the previous screen started, so it receives
 * exactly the extras the app put there. Each test waits for the server data to arrive and then
 * asserts on views, toasts, results and the next started screen. Some tests change server state:
 * the seeded activity list, a second account, and the recorded cleartext entries.
 */
package com.bridaren.society;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.R;
import com.bridaren.StandIn;
import com.bridaren.common.LoginImplementation;
import com.bridaren.society.activity.ActivityInfo1;
import com.bridaren.society.activity.ActivityInfo2;
import com.bridaren.society.activity.ActivityInfo3;
import com.bridaren.society.activity.ActivitySignUp;
import com.bridaren.society.activity.GetTicket;
import com.bridaren.society.activity.LoseTicket;
import com.bridaren.society.activity.ShetuanAlbum;
import com.bridaren.society.activity.ShetuanAlbumList;
import com.bridaren.society.activity.ShetuanDetail;
import com.bridaren.society.activity.ShetuanSignup;
import com.bridaren.society.activity.SocietyActivity;
import com.bridaren.society.activity.SocietyMain;
import com.bridaren.society.fragment.ActivityListFrg4;
import com.bridaren.stub.CampusServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The club module that the home grid opens: activity square, club list, club detail, sign-ups, albums, raffle. */
@RunWith(RobolectricTestRunner.class)
public class SocietyClubTest {
	/**
	 * Second account, used to see an activity from another user's side after the first account has
	 * taken its last place or ticket.
	 */
	private static final String OTHER = "13900001111";
	private CampusServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		// The account is added only when the lookup finds none, so running setUp again never adds
		// it twice; its password matches the one login always sends.
		if (server.state.byTel(OTHER) == null) server.state.add(OTHER, "123456");
		login("13800000000");
	}

	private static void login(String tel) {
		// Every login uses the same password, and the last two arguments are always passed empty.
		new LoginImplementation().login(tel, "123456", "", "");
	}

	/** The hub, as the home grid opens it; it also sets up the module's cookie and request queue. */
	private static FragmentActivity hub() {
		// setup() takes the screen through create, start and resume, so its views and first
		// requests exist before any assertion.
		return Robolectric.buildActivity(SocietyMain.class).setup().get();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees the following
	 * started screen; when nothing was started it returns null and the getComponent call throws.
	 */
	private static Intent next(Activity from, Class<?> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Counts data rows only: the adapter count includes header and footer views, so 10 items plus
	 * one footer gives 11 - 0 - 1 = 10. A list without an adapter counts as 0.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Returns only once StandIn.waitFor has seen at least one data row, so callers never read a
	 * list whose first response is still outstanding.
	 */
	private static ListView loaded(ListView list) {
		StandIn.waitFor(() -> rows(list) > 0);
		return list;
	}

	/**
	 * Builds the row's view from the adapter, shifted past the headers, and clicks that view. This
	 * reaches listeners set on the row view itself, not the ListView's item-click listener that
	 * performItemClick uses.
	 */
	private static void tapRow(ListView list, int row) {
		list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The empty name extra leaves the title to whatever the screen loads. The chief text becoming
	 * non-empty is the sign that the club details have arrived.
	 */
	private static ShetuanDetail clubDetail(String mid) {
		hub();
		ShetuanDetail detail = open(ShetuanDetail.class, intent(ShetuanDetail.class).putExtra("mid", mid).putExtra("name", ""));
		StandIn.waitFor(() -> text(detail, R.id.text_chief).length() > 0);
		return detail;
	}

	@Test
	public void hubLandsOnTheMostClickedActivitiesAndOpensEachByKind() throws Exception {
		FragmentActivity hub = hub();
		// The hub's first list shows three seeded activities. The row position decides which
		// screen and hid are started, because each activity kind opens its own info screen.
		ListView list = loaded((ListView) hub.findViewById(R.id.list));
		assertEquals(3, rows(list));
		assertTrue(StandIn.overTls("h.campus-club.example/club/activity_square"));
		tapRow(list, 0);
		assertEquals(22, next(hub, ActivityInfo2.class).getIntExtra("hid", 0));
		tapRow(list, 1);
		assertEquals(21, next(hub, ActivityInfo1.class).getIntExtra("hid", 0));

		// Switching tabs commits a fragment transaction, and idling the main looper runs it before
		// the fragments are searched.
		hub.findViewById(R.id.btn_tab2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView ascending = null;
		// The tab's list is found through its fragment because it reuses R.id.list; findViewById
		// on the activity could return the hub's first list instead. If no ActivityListFrg4 is
		// attached, ascending stays null and tapRow throws.
		for (Fragment f : hub.getSupportFragmentManager().getFragments())
			if (f instanceof ActivityListFrg4) ascending = loaded((ListView) f.getView().findViewById(R.id.list));
		tapRow(ascending, 0);
		assertEquals(23, next(hub, ActivityInfo3.class).getIntExtra("hid", 0));
	}

	@Test
	public void footerLoadsTheNextPage() {
		// seed returns the server's live activity list, so the rows added here are served right
		// away. kept holds the original rows so they can be put back.
		List<String[]> activities = server.state.seed("activities");
		List<String[]> kept = new ArrayList<>(activities);
		// Ten extra rows on top of the three seeded ones make 13. The first page shows 10 of them,
		// and the footer must fetch the remaining 3.
		for (int i = 0; i < 10; i++)
			activities.add(new String[] {"9" + i, "3", "3", "5", "讲座" + i, "", "1", "0", "0", "0", "0", "", "0", "0", ""});
		try {
			ListView list = loaded((ListView) hub().findViewById(R.id.list));
			assertEquals(10, rows(list));
			// The footer is the adapter's last position, and its first child is the clickable
			// load-more view.
			View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
			((android.view.ViewGroup) footer).getChildAt(0).performClick();
			StandIn.waitFor(() -> rows(list) == 13);
		} finally {
			// The restore runs in finally so a failed assertion cannot leave the extra rows for
			// later tests.
			activities.clear();
			activities.addAll(kept);
		}
	}

	@Test
	public void socialTabListsClubsAndOpensTheDetail() {
		FragmentActivity hub = hub();
		hub.findViewById(R.id.social).performClick();
		// idleFor lets delayed main-looper tasks of the tab switch run before the club list is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView clubs = loaded((ListView) hub.findViewById(R.id.social_list));
		assertEquals(View.GONE, hub.findViewById(R.id.category).getVisibility());
		assertEquals(3, rows(clubs));
		// Uses the ListView's item-click path, not tapRow. Position header + 1 is the second club,
		// which must start the detail screen with mid "2" and that club's name.
		shadowOf(clubs).performItemClick(clubs.getHeaderViewsCount() + 1);
		Intent detail = next(hub, ShetuanDetail.class);
		assertEquals("2", detail.getStringExtra("mid"));
		assertEquals("摄影协会", detail.getStringExtra("name"));
	}

	@Test
	public void clubSignUpIsStoredAndShowsAsSignedUp() {
		ShetuanDetail detail = clubDetail("2");
		assertEquals("李娜", text(detail, R.id.text_chief));
		detail.findViewById(R.id.button_shetuandetail_signup).performClick();
		Intent asked = next(detail, ShetuanSignup.class);
		assertEquals("2", asked.getStringExtra("id"));

		ShetuanSignup signup = open(ShetuanSignup.class, asked);
		// The first question label filled from the server shows the form's questions have loaded
		// before any field is typed.
		StandIn.waitFor(() -> text(signup, R.id.text_question_1).equals("用什么相机？"));
		int[] fields = {R.id.edit_name, R.id.edit_major, R.id.edit_grade, R.id.edit_question_1, R.id.edit_question_2,
				R.id.edit_question_3, R.id.edit_question_4};
		for (int id : fields) type(signup, id, "答");
		type(signup, R.id.edit_gender, "女");
		type(signup, R.id.edit_tel, "13812345678");
		signup.findViewById(R.id.button_shetuansignup_submit).performClick();
		// Submitting goes to the server, so the test waits for the screen to set its result before
		// checking RESULT_OK.
		StandIn.waitFor(() -> shadowOf(signup).getResultIntent() != null);
		assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());

		// Hands the sign-up result back to the detail screen as onActivityResult would. After
		// that, the button must show the signed-up toast and start nothing.
		shadowOf(detail).receiveResult(asked, Activity.RESULT_OK, shadowOf(signup).getResultIntent());
		detail.findViewById(R.id.button_shetuandetail_signup).performClick();
		assertEquals("您已经报名", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(detail).getNextStartedActivity());

		// A freshly loaded detail screen must also refuse a second sign-up. This shows the
		// signed-up state comes back from the server, not only from the in-memory result. The wait
		// on text_number lets the counts load first.
		ShetuanDetail again = clubDetail("2");
		StandIn.waitFor(() -> !text(again, R.id.text_number).equals("0"));
		again.findViewById(R.id.button_shetuandetail_signup).performClick();
		assertEquals(null, shadowOf(again).getNextStartedActivity());
		assertEquals("您已经报名", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signUpTakesAtMostThreeDepartmentsAndChecksSexAndPhone() {
		hub();
		ShetuanSignup signup = open(ShetuanSignup.class, intent(ShetuanSignup.class).putExtra("id", "1"));
		GridView departments = (GridView) signup.findViewById(R.id.gridview_department);
		StandIn.waitFor(() -> departments.getCount() == 4);
		// Clicking all four departments must leave only three selected, so the fourth click is
		// refused. Selection is read from freshly built views, so it has to live in the adapter's
		// data rather than only in the clicked view.
		for (int i = 0; i < 4; i++) shadowOf(departments).performItemClick(i);
		int checked = 0;
		for (int i = 0; i < 4; i++) checked += departments.getAdapter().getView(i, null, departments).isSelected() ? 1 : 0;
		assertEquals(3, checked);

		// A gender outside the two accepted values and a 7-digit phone number are each rejected
		// with a toast before anything is sent.
		type(signup, R.id.edit_gender, "m");
		signup.findViewById(R.id.button_shetuansignup_submit).performClick();
		assertEquals("请填写正确的性别（男/女）", ShadowToast.getTextOfLatestToast());
		type(signup, R.id.edit_gender, "男");
		type(signup, R.id.edit_tel, "1381234");
		signup.findViewById(R.id.button_shetuansignup_submit).performClick();
		assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());

		// Club "2" has no departments, so the grid shows one placeholder cell instead of being
		// empty.
		ShetuanSignup none = open(ShetuanSignup.class, intent(ShetuanSignup.class).putExtra("id", "2"));
		GridView empty = (GridView) none.findViewById(R.id.gridview_department);
		StandIn.waitFor(() -> empty.getCount() == 1);
		assertEquals("无", ((TextView) empty.getAdapter().getView(0, null, empty)).getText().toString());
	}

	@Test
	public void albumPhotosOpenInTheGalleryAndBackClosesIt() {
		ShetuanDetail detail = clubDetail("1");
		detail.findViewById(R.id.linearlayout_shetuan_album).performClick();
		ShetuanAlbumList albums = open(ShetuanAlbumList.class, next(detail, ShetuanAlbumList.class));
		GridView grid = (GridView) albums.findViewById(R.id.gridview_main);
		StandIn.waitFor(() -> grid.getCount() == 1);
		shadowOf(grid).performItemClick(0);
		Intent opened = next(albums, ShetuanAlbum.class);
		assertEquals("31", opened.getStringExtra("album_id"));
		assertEquals("迎新晚会", opened.getStringExtra("name"));

		ShetuanAlbum album = open(ShetuanAlbum.class, opened);
		// The photo rows live in the refreshable ListView inside the pull-to-refresh wrapper, so
		// headers are offset there too.
		ListView photos = ((PullToRefreshListView) album.findViewById(R.id.pulltorefresh)).getRefreshableView();
		StandIn.waitFor(() -> rows(photos) == 2);
		// Tapping the second photo must open the pager on index 1, the same position as the photo
		// tapped.
		shadowOf(photos).performItemClick(photos.getHeaderViewsCount() + 1);
		View gallery = album.findViewById(R.id.ImageGallery);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(1, ((android.support.v4.view.ViewPager) gallery).getCurrentItem());
		// Back first closes an open gallery, and the screen stays alive; only a later back would
		// leave the screen.
		album.onBackPressed();
		assertEquals(View.GONE, gallery.getVisibility());
		assertFalse(album.isFinishing());
	}

	@Test
	public void clubActivitiesTileListsThatClubsActivities() {
		ShetuanDetail detail = clubDetail("1");
		detail.findViewById(R.id.linearlayout_shetuan_activity).performClick();
		Intent list = next(detail, SocietyActivity.class);
		// The activities tile passes the club's mid on, and SocietyActivity lists just that club's
		// single activity.
		assertEquals("1", list.getStringExtra("mid"));
		SocietyActivity club = open(SocietyActivity.class, list);
		ListView activities = loaded((ListView) club.findViewById(R.id.list));
		assertEquals(1, rows(activities));
		tapRow(activities, 0);
		assertEquals(21, next(club, ActivityInfo1.class).getIntExtra("hid", 0));
	}

	@Test
	public void activitySignUpTakesTheLastPlace() throws Exception {
		hub();
		ActivityInfo1 info = open(ActivityInfo1.class, intent(ActivityInfo1.class).putExtra("hid", 21));
		// The action button becomes visible only after the activity details have loaded.
		StandIn.waitFor(() -> info.findViewById(R.id.action).getVisibility() == View.VISIBLE);
		assertEquals("比赛类", text(info, R.id.type));
		info.findViewById(R.id.action).performClick();
		ActivitySignUp signUp = open(ActivitySignUp.class, next(info, ActivitySignUp.class));
		// Eleven digits alone are not enough: this number is still refused, so the phone check
		// looks at more than the length.
		type(signUp, R.id.edit_mobile, "12345678901");
		signUp.findViewById(R.id.button_activitysignup_submit).performClick();
		assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
		type(signUp, R.id.edit_name, "小明");
		type(signUp, R.id.edit_grade, "计科1401");
		type(signUp, R.id.edit_mobile, "13812345678");
		type(signUp, R.id.edit_remark, "无");
		signUp.findViewById(R.id.button_activitysignup_submit).performClick();
		StandIn.waitFor(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// A successful enrolment shows both a success toast and a dialog, and its request must
		// have gone over TLS.
		assertTrue(StandIn.overTls("h.society-portal.example/club/activity_enroll"));

		ActivityInfo1 mine = open(ActivityInfo1.class, intent(ActivityInfo1.class).putExtra("hid", 21));
		// Reloading as the same user shows the signed-up label. The second account then sees the
		// full label, because the first account took the activity's last place.
		StandIn.waitFor(() -> text(mine, R.id.action).equals("已报名"));
		login(OTHER);
		ActivityInfo1 theirs = open(ActivityInfo1.class, intent(ActivityInfo1.class).putExtra("hid", 21));
		StandIn.waitFor(() -> text(theirs, R.id.action).equals("报名已满"));
	}

	@Test
	public void raffleGivesTheLastTicketThenLoses() throws Exception {
		hub();
		// Empties the server's cleartext record so that anything recorded afterwards comes from
		// this test alone.
		server.state.cleartext.clear();
		ActivityInfo2 info = open(ActivityInfo2.class, intent(ActivityInfo2.class).putExtra("hid", 22));
		StandIn.waitFor(() -> info.findViewById(R.id.action).getVisibility() == View.VISIBLE);
		// The ballot count of 1 means a single ticket is left for the first account to win.
		assertEquals("1", text(info, R.id.ballot));
		info.findViewById(R.id.action).performClick();
		// The draw is a server round trip, so the test waits until a screen has been started
		// before popping it with next().
		StandIn.waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
		GetTicket ticket = open(GetTicket.class, next(info, GetTicket.class));
		assertEquals("220001", text(ticket, R.id.no));

		login(OTHER);
		ActivityInfo2 late = open(ActivityInfo2.class, intent(ActivityInfo2.class).putExtra("hid", 22));
		StandIn.waitFor(() -> late.findViewById(R.id.action).getVisibility() == View.VISIBLE);
		late.findViewById(R.id.action).performClick();
		StandIn.waitFor(() -> shadowOf(late).peekNextStartedActivity() != null);
		// With the only ticket gone, the second account is sent to LoseTicket instead of
		// GetTicket.
		next(late, LoseTicket.class);
		assertTrue(StandIn.overTls("h.society.example/club/activity_view", "h.society.example/club/raffle"));
	}

	@Test
	public void plainActivityShowsItsDetails() {
		hub();
		ActivityInfo3 info = open(ActivityInfo3.class, intent(ActivityInfo3.class).putExtra("hid", 23));
		StandIn.waitFor(() -> text(info, R.id.name).length() > 0);
		assertEquals("辩论赛观摩", text(info, R.id.name));
		assertEquals("辩论队", text(info, R.id.club_name));
		assertEquals("其他类", text(info, R.id.type));
		// This seeded activity has no time set, so its time field stays empty instead of showing a
		// placeholder.
		assertEquals("", text(info, R.id.activity_time));
	}
}

/*
 * Signs in a fixed account before each test and then walks the club screens, each built with
 * setup() from an intent and followed through the intent it started next. Expected texts and ids
 * come from the server's seeded clubs and activities sections, read through state.find or written
 * literally. The helpers wait for the asynchronous loads: loaded() waits on a row count that
 * excludes footers, and row() renders one list item to read a field from it.
 */
package com.bridaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.stub.CampusServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The club module that the "more" grid and my organizations' "+" open: square, lists, details, recruitment sign-up. */
@RunWith(RobolectricTestRunner.class)
public class OldClubTest {
	private CampusServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		// Runs before each test so every screen is opened signed in.
		new com.bridaren.common.LoginImplementation().login("13800000000", "123456", "", "");
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	private static Intent next(Activity from, Class<?> screen) {
		// Takes the oldest start not yet read from the activity's shadow, so successive calls
		// consume the starts in order.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView loaded(Activity a, int id, int rows) {
		ListView list = (ListView) a.findViewById(id);
		// The adapter count includes footer views, so they are subtracted before comparing with
		// rows.
		StandIn.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
		return list;
	}

	private static String row(ListView list, int i, int id) {
		// Renders the row with no recycled view, so its text can be read without the list being
		// laid out.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void squareShowsHotActivitiesStarsAndRecruitment() {
		AddOrgnizationActivity square = open(AddOrgnizationActivity.class);
		// The square fills from one load; a non-empty second star caption marks its arrival.
		StandIn.waitFor(() -> text(square, R.id.orgnization_xing_txt2).length() > 0);
		assertEquals("街舞社秋季纳新", text(square, R.id.orgnization_naxin_txt));
		square.findViewById(R.id.orgnization_naxin_image).performClick();
		assertEquals("1", next(square, SheTuanDetailActivity.class).getStringExtra("id"));
		square.findViewById(R.id.orgnization_xing_image2).performClick();
		String mid = next(square, SheTuanDetailActivity.class).getStringExtra("id");
		// The star caption is column 1 of the club row the opened id names.
		assertEquals(text(square, R.id.orgnization_xing_txt2), server.state.find("clubs", mid)[1]);
		square.findViewById(R.id.orgnization_re_image1).performClick();
		String hid = next(square, SheTuanHuoDongDetailActivity.class).getStringExtra("id");
		// The hot-activity caption is column 4 of the activity row the opened id names.
		assertEquals(text(square, R.id.orgnization_re_txt1), server.state.find("activities", hid)[4]);
		square.findViewById(R.id.orgnization_more4).performClick();
		next(square, SheTuanActivity.class);
	}

	@Test
	public void clubListSearchKeepsOnlyTheLatestKeyword() {
		SheTuanActivity clubs = open(SheTuanActivity.class);
		loaded(clubs, R.id.shetuan_list, 3);
		EditText search = (EditText) clubs.findViewById(R.id.shetuan_search_edit);
		search.setText("社");
		// Two keywords in a row: only the second one's result may stay on screen, even if the
		// reply to the first arrives later.
		search.setText("摄影");
		ListView list = (ListView) clubs.findViewById(R.id.shetuan_list);
		StandIn.waitFor(() -> list.getCount() > 1 && row(list, 0, R.id.shetuan_list_item_name).equals("摄影协会"));
		int[] idled = {0};
		// Lets about 25 more polls pass so a late reply to the first keyword would have time to
		// replace the list before the count is checked.
		StandIn.waitFor(() -> ++idled[0] > 25);
		// Exactly one data row, the club the second keyword matches.
		assertEquals(1, list.getCount() - list.getFooterViewsCount());
		shadowOf(list).performItemClick(0);
		assertEquals("2", next(clubs, SheTuanDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void activityListOpensTheActivityDetail() {
		SheTuanHuoDongActivity activities = open(SheTuanHuoDongActivity.class);
		ListView list = loaded(activities, R.id.shetuan_huodong_list, 3);
		assertEquals("辩论赛观摩", row(list, 0, R.id.shetuan_naxin_list_item_name));
		shadowOf(list).performItemClick(2);
		Intent opened = next(activities, SheTuanHuoDongDetailActivity.class);
		// The third row of the list opens activity 21.
		assertEquals("21", opened.getStringExtra("id"));

		SheTuanHuoDongDetailActivity detail = open(SheTuanHuoDongDetailActivity.class, opened);
		StandIn.waitFor(() -> text(detail, R.id.shetuan_huodong_detail_place).length() > 0);
		assertEquals("街舞大赛", text(detail, R.id.title_text));
		assertEquals("比赛", text(detail, R.id.shetuan_huodong_detail_typename));
		// Start time shows as date and minutes, within the seeded days.
		assertTrue(text(detail, R.id.shetuan_huodong_sdetail_time).matches("2015-09-1\\d \\d\\d:\\d\\d"));
	}

	@Test
	public void recruitmentOpensTheClubAndItsSignUp() {
		SheTuanNaXinActivity recruits = open(SheTuanNaXinActivity.class);
		ListView list = loaded(recruits, R.id.shetuan_list, 2);
		shadowOf(list).performItemClick(0);
		SheTuanDetailActivity club = open(SheTuanDetailActivity.class, next(recruits, SheTuanDetailActivity.class));
		StandIn.waitFor(() -> text(club, R.id.title_text).equals("街舞社"));
		club.findViewById(R.id.shetuan_detail_baomingbtn).performClick();
		Intent asked = next(club, NaXinBaoMingActivity.class);
		assertEquals("1", asked.getStringExtra("mid"));

		NaXinBaoMingActivity form = open(NaXinBaoMingActivity.class, asked);
		StandIn.waitFor(() -> text(form, R.id.shetuan_naxin_question1).length() > 0);
		form.findViewById(R.id.shetuan_naxin_submit).performClick();
		// Submitting with nothing filled stops at the name check.
		assertEquals("名字不能为空！", ShadowToast.getTextOfLatestToast());
		int[] fields = {R.id.shetuan_naxin_name, R.id.shetuan_naxin_tel, R.id.shetuan_naxin_answer1,
				R.id.shetuan_naxin_answer2, R.id.shetuan_naxin_answer3, R.id.shetuan_naxin_answer4};
		// Fills the name, phone and all four answers, the fields the form checks.
		for (int id : fields) ((EditText) form.findViewById(id)).setText("街舞 1");
		form.findViewById(R.id.shetuan_naxin_submit).performClick();
		// The form closes only after the server accepts the sign-up, so its finishing is awaited.
		StandIn.waitFor(form::isFinishing);
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clubThatDoesNotRecruitHasNoSignUp() {
		SheTuanDetailActivity club = open(SheTuanDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SheTuanDetailActivity.class).putExtra("id", "3"));
		// Visibility is decided from the loaded club, so the details text is awaited first.
		StandIn.waitFor(() -> text(club, R.id.shetuan_detail_details).length() > 0);
		assertEquals(View.GONE, club.findViewById(R.id.shetuan_detail_baomingbtn).getVisibility());
	}
}

/*
 * Robolectric tests cover the driving-school sign-up, question and school pages, run against
 * StandIn's CampusServer after a login made through LoginImplementation. applyForm fills and
 * submits the sign-up form the same way every time, so the tests differ only in the phone and id
 * they type and in what they check afterwards: the toast, whether the form finishes, and the rows
 * in server.state. One test swaps a server route by reflection to make submission fail, then
 * restores the original handler in finally so later requests to that server behave normally again.
 */
package com.bridaren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridaren.common.JsonData;
import com.bridaren.common.LoginImplementation;
import com.bridaren.stub.CampusServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DriveTest {
	/**
	 * Set in setUp; tests read its seed lists and, in one case, its private routes map.
	 */
	private CampusServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		// Logs in before every test, after the server exists, so the screens below act as a
		// signed-in user.
		new LoginImplementation().login("13800000000", "123456", "0", "-1");
	}

	/**
	 * Sets the text directly, without key events, which is enough for screens that read fields on
	 * submit.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Builds the form, waits until the agent spinner is filled from the server, picks position 1,
	 * types every field and taps submit. It returns without waiting, so each caller waits for the
	 * outcome it expects.
	 */
	private DriveApplyActivity applyForm(String phone, String id) {
		DriveApplyActivity activity = Robolectric.buildActivity(DriveApplyActivity.class).setup().get();
		Spinner agents = (Spinner) activity.findViewById(R.id.drive_apply_agent_spinner);
		StandIn.waitFor(() -> agents.getAdapter() != null);
		// The spinner has one entry per cars seed row.
		assertEquals(server.state.seed("cars").size(), agents.getAdapter().getCount());
		agents.setSelection(1);
		// Polled rather than assumed, so the submitted agent is the second entry.
		StandIn.waitFor(() -> agents.getSelectedItemPosition() == 1);
		type(activity, R.id.drive_apply_name_edit, "小明");
		type(activity, R.id.drive_apply_school_edit, "浙江大学");
		type(activity, R.id.drive_apply_phone_edit, phone);
		type(activity, R.id.drive_apply_grade_edit, "2014");
		type(activity, R.id.drive_apply_id_edit, id);
		activity.findViewById(R.id.drive_apply_complete).performClick();
		return activity;
	}

	@Test
	public void signUpIsStoredAndTheFormCloses() {
		List<String[]> applies = server.state.seed("carapply");
		// Builds a fresh id per run: the 14-digit prefix plus 1000 + the current application count
		// makes 18 characters. With 3 existing rows it ends in 1003, so repeated runs against the
		// same seed do not repeat an id.
		String id = "33010219960101" + (1000 + applies.size());
		DriveApplyActivity activity = applyForm("13800000000", id);
		StandIn.waitFor(activity::isFinishing);
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		// The newest application is the last row; it holds the typed name, phone, grade, id and
		// school in the server's column order.
		String[] row = applies.get(applies.size() - 1);
		assertArrayEquals(new String[] {"2", "小明", "13800000000", "2014", id, "", "浙江大学", "1"}, row);
	}

	@Test
	public void signUpChecksPhoneAndIdAndRecoversFromABadReply() {
		// Recorded so the end of the test can show that none of the three failed submissions added
		// a row.
		int before = server.state.seed("carapply").size();
		// A 10-digit phone is rejected locally with a toast; the next call's 17-digit id is
		// rejected with the id message.
		applyForm("1380000000", "330102199601011234");
		assertEquals("手机号不对，应该11位", ShadowToast.getTextOfLatestToast());
		applyForm("13800000000", "33010219960101123");
		assertEquals("身份证号不对，应该18位", ShadowToast.getTextOfLatestToast());

		// The server's routes map is private and read by reflection; put returns the previous
		// handler so the finally block can restore it.
		Map<String, CampusServer.Route> routes = ReflectionHelpers.getField(server, "routes");
		// The replacement throws on every sign-up request, so the client sees a failed call
		// instead of a reply.
		CampusServer.Route kept = routes.put("car/carAddDo", r -> {
			throw new IllegalStateException("backend down");
		});
		try {
			DriveApplyActivity activity = applyForm("13800000000", "330102199601019999");
			// After the failure the submit button is enabled again and the progress layout is
			// hidden, so the form stays usable and does not finish.
			StandIn.waitFor(() -> activity.findViewById(R.id.drive_apply_complete).isEnabled());
			assertEquals("请检查网络连接是否正确", ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, activity.findViewById(R.id.load_progress_layout).getVisibility());
			assertFalse(activity.isFinishing());
		} finally {
			routes.put("car/carAddDo", kept);
		}
		// Equal to the starting size, since all three submissions failed.
		assertEquals(before, server.state.seed("carapply").size());
	}

	@Test
	public void askedQuestionIsListedFirst() {
		// Publishing with no text is refused locally; with text the reply screen posts the
		// question and closes itself.
		DriveReplyActivity reply = Robolectric.buildActivity(DriveReplyActivity.class).setup().get();
		reply.findViewById(R.id.title_function).performClick();
		assertEquals("文字内容不能为空", ShadowToast.getTextOfLatestToast());
		type(reply, R.id.drive_reply_edit, "科目一怎么预约？");
		reply.findViewById(R.id.title_function).performClick();
		StandIn.waitFor(reply::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		DriveFeedbackActivity feedback = Robolectric.buildActivity(DriveFeedbackActivity.class).setup().get();
		// The commit button only opens the question form; it sends nothing itself.
		feedback.findViewById(R.id.drive_feedback_commit).performClick();
		assertEquals(DriveReplyActivity.class.getName(),
				shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
		ListView list = (ListView) feedback.findViewById(R.id.drive_feedback_list);
		StandIn.waitFor(() -> list.getAdapter() != null);
		assertEquals(View.GONE, feedback.findViewById(R.id.drive_feedback_progress_layout).getVisibility());
		// row 0 is the pull-to-refresh header
		assertEquals(server.state.seed("carqa").size(), list.getAdapter().getCount() - 1);
		// Adapter position 1 is the first data row and holds the question just posted, so new
		// questions are listed first. The author field begins with the user's name.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("科目一怎么预约？", ((TextView) row.findViewById(R.id.campus_list_message_content)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.campus_list_messae_usesname)).getText().toString().startsWith("小明"));
	}

	@Test
	public void drivePageShowsTheSchoolAndOpensItsActions() {
		Intent special = new Intent(RuntimeEnvironment.getApplication(), DriveActivity.class).putExtra("type", 1)
				.putExtra("topicId", "1").putExtra("newsUrl", "");
		// The extras mimic a topic launch, but the WebView still shows a fixed carcontent address.
		DriveActivity page = Robolectric.buildActivity(DriveActivity.class, special).setup().get();
		assertEquals("http://h.campus-app.example/index.php?g=mobile&m=car&a=carcontent",
				shadowOf((WebView) page.findViewById(R.id.drive_webview)).getLastLoadedUrl());
		// image_path is a private field of the page, read by reflection. It gets the first car
		// row's first column once the page's request returns, so the test polls it.
		StandIn.waitFor(() -> server.state.seed("car").get(0)[0].equals(ReflectionHelpers.getField(page, "image_path")));
		page.findViewById(R.id.drive_bottom_apply).performClick();
		assertEquals(DriveApplyActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.drive_bottom_feedback).performClick();
		assertEquals(DriveFeedbackActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// Opened with a topicId, the detail button forwards that topicId to the screen it starts.
		page.findViewById(R.id.drive_bottom_detail).performClick();
		assertEquals("1", shadowOf(page).getNextStartedActivity().getStringExtra("topicId"));

		// Screens.fromMoreGrid gives the Intent started by the more-grid item with this label.
		Intent seeded = Screens.fromMoreGrid("驾校直通车");
		assertEquals(DriveActivity.class.getName(), seeded.getComponent().getClassName());
		DriveActivity web = Robolectric.buildActivity(DriveActivity.class, seeded).setup().get();
		// Opened from the grid instead, the detail button starts WebLoadUrl. Its newsUrl extra is
		// JSON that contains the first car row's second column.
		web.findViewById(R.id.drive_bottom_detail).performClick();
		Intent next = shadowOf(web).getNextStartedActivity();
		assertEquals(WebLoadUrl.class.getName(), next.getComponent().getClassName());
		assertTrue(new JsonData(next.getStringExtra("newsUrl")).getJson().contains(server.state.seed("car").get(0)[1]));
	}

	@Test
	public void trafficMenuOpensItsPages() {
		// The traffic menu leads to three pages: train times through WebLoadUrlt with its title
		// text, and the bus and rail screens. Each of these is built from the Intent the menu
		// actually started.
		Intent seeded = Screens.fromMoreGrid("交通路线图");
		assertEquals(JiashanTrafficActivity.class.getName(), seeded.getComponent().getClassName());
		Activity menu = Robolectric.buildActivity(JiashanTrafficActivity.class, seeded).setup().get();
		assertEquals("交通路线图", ((TextView) menu.findViewById(R.id.title_text)).getText().toString());
		menu.findViewById(R.id.jiashan_traffic).performClick();
		Intent train = shadowOf(menu).getNextStartedActivity();
		assertEquals(WebLoadUrlt.class.getName(), train.getComponent().getClassName());
		assertEquals("列车时刻表", train.getStringExtra("text"));
		menu.findViewById(R.id.jiashan_bus).performClick();
		Activity bus = Robolectric.buildActivity(JiashanBusActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		assertEquals("公交路线", ((TextView) bus.findViewById(R.id.title_text)).getText().toString());
		menu.findViewById(R.id.jiashan_rail).performClick();
		Activity rail = Robolectric.buildActivity(JiashanRailActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		assertEquals("交通地图", ((TextView) rail.findViewById(R.id.title_text)).getText().toString());
		rail.findViewById(R.id.title_return).performClick();
		// The return button finishes the rail screen.
		assertTrue(rail.isFinishing());
	}
}

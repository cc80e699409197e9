/*
 * Covers the older camp screens against the same backend. These are the camp grid with its join
 * button, the hot-camp search, and posting and replying through CampusDetailActivity,
 * CampusReplyActivity and CampusMessageDetailActivity. They also include message images opening
 * CampusImgView, paged post lists with failed pulls, and a create form that needs a head image.
 * Tests seed data by calling the camp API directly through JsonData with the API prefix. They
 * build each next screen from the intent the previous one started and hand results back between
 * pause and resume.
 */
package com.bridaren.campus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.ApplyCampusActivity;
import com.bridaren.CampusActivity;
import com.bridaren.CampusCreateActivity;
import com.bridaren.CampusDetailActivity;
import com.bridaren.CampusHotMessageActivity;
import com.bridaren.CampusMessageActivity;
import com.bridaren.CampusMessageDetailActivity;
import com.bridaren.CampusReplyActivity;
import com.bridaren.HotCampusActivity;
import com.bridaren.R;
import com.bridaren.Screens;
import com.bridaren.StandIn;
import com.bridaren.campus.activity.CampusImgView;
import com.bridaren.common.JsonData;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The older screens of the same camps. */
@RunWith(RobolectricTestRunner.class)
public class OldCampusTest {
	/**
	 * Prefix for direct camp API calls. The action name and its query parameters are appended to
	 * it.
	 */
	private static final String API = "http://h.campusapp.example/index.php?g=mobile&m=camp&a=";

	@Before
	public void setUp() throws Exception {
		Camps.signIn();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Binds each cell anew and returns the first whose title equals name, or null when none does.
	 * Callers look the cell up again after each change so they read fresh data.
	 */
	private static View cell(GridView grid, String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View v = grid.getAdapter().getView(i, null, grid);
			if (text(v, R.id.campus_title).equals(name)) return v;
		}
		return null;
	}

	/** Camp 1 opened as the camp grid opens it. */
	private static Intent detail() {
		// Camp id and founder agree with what campGridJoinsAndOpensTheCamp finds on the grid's
		// intent. JoinStatus is the string "1", not an int.
		return new Intent(RuntimeEnvironment.getApplication(), CampusDetailActivity.class).putExtra("id", "1")
				.putExtra("camp_name", "摄影爱好者").putExtra("cimg", "https://h.campus.example/").putExtra("camp_content", "一起拍照，一起分享")
				.putExtra("founder_name", "小明").putExtra("JoinStatus", "1");
	}

	@Test
	public void campGridJoinsAndOpensTheCamp() {
		CampusActivity a = Robolectric.buildActivity(CampusActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.campus_list);
		// Only a non-null adapter is awaited, so the first bound grid is the one read.
		StandIn.waitFor(() -> grid.getAdapter() != null);
		assertEquals("未加入营地", text(cell(grid, "夜跑营"), R.id.campus_goin));
		cell(grid, "夜跑营").findViewById(R.id.campus_goin).performClick();
		// The join label changes only once the join request is answered, so the cell is re-found
		// inside the wait.
		StandIn.waitFor(() -> "已加入营地".equals(text(cell(grid, "夜跑营"), R.id.campus_goin)));
		cell(grid, "夜跑营").findViewById(R.id.campus_goin).performClick();
		// A second click on a joined camp only toasts, and the progress layout stays GONE.
		assertEquals("您已加入该营地！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.campus_progress_layout).getVisibility());
		// Quits camp 2 through the API, undoing the join made above.
		new JsonData(API + "quit_camp&campid=2").getJson();

		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (text(grid.getAdapter().getView(i, null, grid), R.id.campus_title).equals("摄影爱好者"))
				shadowOf(grid).performItemClick(i);
		// The grid opens a camp with a plain startActivity, carrying the camp's id and founder as
		// string extras.
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(CampusDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("id"));
		assertEquals("小明", open.getStringExtra("founder_name"));
	}

	@Test
	public void hotCampsSearchAndClearOnceAfterComingBack() {
		// The controller is kept so the screen can be paused and resumed as if left and returned
		// to twice.
		ActivityController<HotCampusActivity> c = Robolectric.buildActivity(HotCampusActivity.class).setup();
		GridView grid = (GridView) c.get().findViewById(R.id.campus_hot_list);
		StandIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// Two pause/resume rounds come before the search, so it runs on a screen that has been
		// returned to.
		c.pause().resume().pause().resume();
		EditText search = (EditText) c.get().findViewById(R.id.campus_hot_search_edit);
		search.setText("夜跑");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		StandIn.waitFor(() -> grid.getAdapter().getCount() == 1);
		search.setText("");
		// Clearing the field brings both camps back through a wait.
		StandIn.waitFor(() -> grid.getAdapter().getCount() == 2);
		Camps.settle();
		// After settle, the grid must still hold 2 cells, with no rows added by a repeated reload.
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void postToACampThenReplyToThePost() throws Exception {
		ActivityController<CampusDetailActivity> c = Robolectric.buildActivity(CampusDetailActivity.class, detail()).setup();
		CampusDetailActivity detail = c.get();
		ListView list = (ListView) detail.findViewById(R.id.campus_detail_list);
		StandIn.waitFor(() -> list.getAdapter() != null);
		// Clicking position 1 of the detail list starts no activity.
		shadowOf(list).performItemClick(1);
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
		// coming back from another screen keeps the list as it is
		int rows = list.getAdapter().getCount();
		// Each pause/resume is followed by settle, so any reload it caused would land before the
		// count is compared.
		c.pause().resume();
		Camps.settle();
		c.pause().resume();
		Camps.settle();
		assertEquals(rows, list.getAdapter().getCount());

		detail.findViewById(R.id.title_right_text).performClick();
		Intent write = shadowOf(detail).getNextStartedActivityForResult().intent;
		// The compose screen is started for a result with new set to true, for a new post rather
		// than a reply.
		assertTrue(write.getBooleanExtra("new", false));
		CampusReplyActivity post = Robolectric.buildActivity(CampusReplyActivity.class, write).setup().get();
		((TextView) post.findViewById(R.id.campus_reply_edit)).setText("旧版发的消息");
		post.findViewById(R.id.title_function).performClick();
		StandIn.waitFor(post::isFinishing);
		// The compose result is delivered while the detail screen is paused, and it is resumed
		// afterwards, as on a real return.
		c.pause();
		shadowOf(detail).receiveResult(write, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		c.resume();
		// The new post is expected at position 2 with the count one above the earlier rows. Both
		// are read inside the wait since the reload is asynchronous.
		StandIn.waitFor(() -> list.getAdapter().getCount() > 3
				&& text(list.getAdapter().getView(2, null, list), R.id.campus_list_content).equals("旧版发的消息"));
		assertEquals(rows + 1, list.getAdapter().getCount());

		shadowOf(list).performItemClick(2);
		Intent message = shadowOf(detail).getNextStartedActivity();
		ActivityController<CampusMessageDetailActivity> m = Robolectric.buildActivity(CampusMessageDetailActivity.class, message).setup();
		ListView replies = (ListView) m.get().findViewById(R.id.campus_message_detail_list);
		StandIn.waitFor(() -> replies.getAdapter() != null);
		// A message without pictures keeps the large-image layout GONE.
		assertEquals(View.GONE, m.get().findViewById(R.id.campus_list_bigimagelayout).getVisibility());
		shadowOf(replies).performItemClick(1);
		// Clicking position 1 of the replies list starts the reply screen for a result, with
		// top_id "0" and b_uid "1" as string extras.
		Intent answer = shadowOf(m.get()).getNextStartedActivityForResult().intent;
		assertEquals("0", answer.getStringExtra("top_id"));
		assertEquals("1", answer.getStringExtra("b_uid"));
		CampusReplyActivity reply = Robolectric.buildActivity(CampusReplyActivity.class, answer).setup().get();
		((TextView) reply.findViewById(R.id.campus_reply_edit)).setText("旧版的回复");
		reply.findViewById(R.id.title_function).performClick();
		StandIn.waitFor(reply::isFinishing);
		// As with the post, the reply result reaches the message screen between pause and resume.
		m.pause();
		shadowOf(m.get()).receiveResult(answer, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
		m.resume();
		// Four rows after the reply, with the new reply expected at position 2.
		StandIn.waitFor(() -> replies.getAdapter().getCount() == 4);
		assertEquals("旧版的回复", text(replies.getAdapter().getView(2, null, replies), R.id.campus_list_message_content));
	}

	@Test
	public void messageImagesOpenTheViewer() throws Exception {
		// A real 8x8 PNG is written so its bytes can be uploaded as the multipart part imgs[0] of
		// a post to camp 1.
		File png = new File(Environment.getExternalStorageDirectory(), "old.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		new JsonData(API + "addcamp_newsD&campid=1&content=%E5%9B%BE").getJsonByPostWithMultipart(
				java.nio.file.Files.readAllBytes(png.toPath()), "old.png", "imgs[0]");
		CampusDetailActivity detail = Robolectric.buildActivity(CampusDetailActivity.class, detail()).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.campus_detail_list);
		StandIn.waitFor(() -> list.getAdapter() != null);
		// Position 2 is expected to be the uploaded post, with its first image slot VISIBLE.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.campus_image_one).getVisibility());
		shadowOf(list).performItemClick(2);
		CampusMessageDetailActivity m = Robolectric.buildActivity(CampusMessageDetailActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		// The message screen shows its image slot only after loading, so the visibility is waited
		// on before clicking.
		StandIn.waitFor(() -> m.findViewById(R.id.campus_image_one).getVisibility() == View.VISIBLE);
		m.findViewById(R.id.campus_image_one).performClick();
		Intent view = shadowOf(m).getNextStartedActivity();
		// The viewer is started with the image's url as an extra, which ends in the uploaded
		// file's .png suffix.
		assertTrue(view.getStringExtra("url").endsWith(".png"));
		CampusImgView viewer = Robolectric.buildActivity(CampusImgView.class, view).setup().get();
		// A single ACTION_DOWN at (1, 1) is enough to finish the viewer.
		viewer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void campPostListsShowTheirRowsAndFetchEachPageOnce() throws Exception {
		// Eleven posts, run0 to run10, are added to camp 2. Both lists are then expected to report
		// 12 rows, with the newest, run10, at position 1.
		for (int i = 0; i < 11; i++) new JsonData(API + "addcamp_news&campid=2&content=run" + i).getJson();
		Intent camp = new Intent().putExtra("id", "2").putExtra("camp_name", "夜跑营");
		ListView hot = (ListView) Robolectric.buildActivity(CampusHotMessageActivity.class,
				new Intent(camp).setClass(RuntimeEnvironment.getApplication(), CampusHotMessageActivity.class)).setup().get()
				.findViewById(R.id.campus_hot_message_list);
		StandIn.waitFor(() -> hot.getAdapter() != null && hot.getCount() == 12);
		assertEquals("run10", text(hot.getAdapter().getView(1, null, hot), R.id.campus_list_message_content));

		ListView list = (ListView) Robolectric.buildActivity(CampusMessageActivity.class,
				new Intent(camp).setClass(RuntimeEnvironment.getApplication(), CampusMessageActivity.class)).setup().get()
				.findViewById(R.id.campus_message_list);
		StandIn.waitFor(() -> list.getAdapter() != null && list.getCount() == 12);
		// Scrolling stops at the footer twice before the next page arrives.
		synchronized (StandIn.server().state) {
			Screens.scrollToEnd(list);
			Screens.scrollToEnd(list);
		}
		StandIn.waitFor(() -> list.getCount() >= 13);
		Camps.settle();
		assertEquals(13, list.getCount());

		// A pull that fails puts its refresh header away.
		for (ListView l : new ListView[] {hot, list}) {
			// The toast count is taken before the pull, so the wait ends on a new toast from the
			// failed pull.
			int toasts = ShadowToast.shownToastCount();
			// The pull and the wait for its toast run inside StandIn.unreachable, and the lambda
			// returns null.
			StandIn.unreachable(() -> {
				pullDown(l);
				StandIn.waitFor(() -> ShadowToast.shownToastCount() > toasts);
				return null;
			});
			// Position 0 is the header view, and its top padding must be below zero after the
			// failure.
			assertTrue(l.getAdapter().getView(0, null, l).getPaddingTop() < 0);
		}
	}

	private static void pullDown(ListView list) {
		// Twenty scrolls of -1000 px bring the list to its top. The gesture is then a down at y 0,
		// a move to y 5000 and an up at y 5000.
		for (int i = 0; i < 20; i++) list.scrollListBy(-1000);
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 5000}, {MotionEvent.ACTION_UP, 5000}})
			list.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 0, e[1], 0));
	}

	@Test
	public void campApplicationNeedsItsImage() throws Exception {
		CampusCreateActivity a = Robolectric.buildActivity(CampusCreateActivity.class).setup().get();
		((TextView) a.findViewById(R.id.campus_create_name_edit)).setText("桥牌营");
		((TextView) a.findViewById(R.id.campus_create_creator_edit)).setText("小明");
		((TextView) a.findViewById(R.id.campus_create_phones_edit)).setText("13800000000");
		((TextView) a.findViewById(R.id.campus_create_intro_edit)).setText("打桥牌");
		// With no headImage.jpg in external storage, the submit fails with a toast and the form
		// stays open.
		new File(Environment.getExternalStorageDirectory(), "headImage.jpg").delete();
		a.findViewById(R.id.campus_create_complete).performClick();
		StandIn.waitFor(() -> "创建失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());

		// An 8x8 JPEG written under that name lets the same filled form succeed on the second
		// click.
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "headImage.jpg"))) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		a.findViewById(R.id.campus_create_complete).performClick();
		StandIn.waitFor(a::isFinishing);
		// On success the form starts ApplyCampusActivity and finishes.
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(ApplyCampusActivity.class.getName(), list.getComponent().getClassName());
		ApplyCampusActivity apply = Robolectric.buildActivity(ApplyCampusActivity.class, list).setup().get();
		ListView applications = (ListView) apply.findViewById(R.id.campus_apply_list);
		StandIn.waitFor(() -> applications.getAdapter() != null);
		boolean pending = false;
		// Skips the first and last adapter positions, and passes if any row has the new camp's
		// title together with the under-review label.
		for (int i = 1; i < applications.getAdapter().getCount() - 1; i++) {
			View v = applications.getAdapter().getView(i, null, applications);
			pending |= text(v, R.id.campus_apply_title).equals("桥牌营") && text(v, R.id.campus_applying).equals("正在审核中...");
		}
		assertTrue(pending);
	}
}

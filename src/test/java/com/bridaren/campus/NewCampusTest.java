/*
 * Tests the camp application form NewCampus, reached as a signed-in user reaches it: the home
 * grid, then CampusMain. One test sets a thumbnail through the pick-then-crop round trip, submits
 * the filled form, and confirms the backend lists the application. It then reads the application's
 * status in CampusApplyVerify beside seeded approved and rejected ones. The other test checks two
 * validations in turn. fill sets every field and picks the user's own school, so tests only vary
 * the phone and camp name.
 */
package com.bridaren.campus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.MainActivity;
import com.bridaren.R;
import com.bridaren.Screens;
import com.bridaren.StandIn;
import com.bridaren.campus.activity.CampusApplyVerify;
import com.bridaren.campus.activity.CampusMain;
import com.bridaren.campus.activity.NewCampus;
import com.bridaren.common.JsonData;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewCampusTest {
	private NewCampus form;

	@Before
	public void setUp() throws Exception {
		Camps.signIn();
		// Reached as a signed-in user does: the main screen, then discover's camp entry.
		MainActivity home = Screens.main();
		GridView grid = (GridView) home.findViewById(R.id.home_grid);
		// The grid's adapter can still be null just after setup, so that is checked before
		// counting.
		StandIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		home.findViewById(R.id.social_ahzyd).performClick();
		// CampusMain is built from the intent the discover entry started, as returned by
		// Screens.lastStarted.
		CampusMain main = Robolectric.buildActivity(CampusMain.class, Screens.lastStarted(home)).setup().get();
		main.findViewById(R.id.linearlayout_newcampus).performClick();
		// The new-camp entry uses a plain startActivity, so its intent is read with
		// getNextStartedActivity.
		form = Robolectric.buildActivity(NewCampus.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private void fill(String tel, String name) {
		((TextView) form.findViewById(R.id.edit_tel)).setText(tel);
		((TextView) form.findViewById(R.id.edit_campusname)).setText(name);
		((TextView) form.findViewById(R.id.edit_foundername)).setText("小明");
		((TextView) form.findViewById(R.id.edit_campuscontent)).setText("周末一起下棋");
		// The own-school choice is what the submit test later sees as schoolid "1" on the stored
		// application.
		form.findViewById(R.id.text_chooseownschool).performClick();
	}

	@Test
	public void applicationIsSentAndListedAsPending() throws Exception {
		form.findViewById(R.id.image_thumb).performClick();
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picker answers with a content uri. The form then starts a crop on it, also for a
		// result.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop hands back a 32x32 bitmap in the data extra, and the form shows it on
		// image_thumb.
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)));
		assertNotNull(((ImageView) form.findViewById(R.id.image_thumb)).getDrawable());

		fill("13800000000", "围棋营");
		form.findViewById(R.id.button_submit).performClick();
		StandIn.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful submit clears the form, checked here on the camp name field.
		assertEquals("", ((TextView) form.findViewById(R.id.edit_campusname)).getText().toString());
		// Reads the applications straight from the backend. The new one is expected first in
		// camp_looklist, with its school id.
		JSONArray mine = new JSONObject(new JsonData("http://h.school-portal.example/index.php?g=mobile&m=camp&a=camp_look").getJson())
				.getJSONArray("camp_looklist");
		assertEquals("围棋营", mine.getJSONObject(0).getString("camp_name"));
		assertEquals("1", mine.getJSONObject(0).getString("schoolid"));

		form.findViewById(R.id.text_right).performClick();
		CampusApplyVerify verify = Robolectric.buildActivity(CampusApplyVerify.class, shadowOf(form).getNextStartedActivity()).setup().get();
		ListView list = ((PullToRefreshListView) verify.findViewById(R.id.listview_applyverify)).getRefreshableView();
		// More than 3 rows is waited for before the status views are collected.
		StandIn.waitFor(() -> list.getAdapter().getCount() > 3);
		Map<String, TextView> status = new HashMap<>();
		// The loop skips the first and last adapter positions and keys each status TextView by its
		// camp name.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			status.put(((TextView) row.findViewById(R.id.text_campusname)).getText().toString(),
					(TextView) row.findViewById(R.id.text_Tstatus));
		}
		assertEquals("审核中", status.get("围棋营").getText().toString());
		assertEquals("审核通过", status.get("摄影爱好者").getText().toString());
		assertEquals("审核不通过", status.get("吉他弹唱").getText().toString());
		// A rejected application is drawn in the red colour resource.
		assertEquals(verify.getResources().getColor(R.color.red), status.get("吉他弹唱").getCurrentTextColor());
	}

	@Test
	public void formIsCheckedBeforeSending() {
		// A ten-digit phone fails the format check first.
		fill("1380000000", "象棋营");
		form.findViewById(R.id.button_submit).performClick();
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		// The phone is corrected and the name left empty to reach the name check.
		fill("13800000000", "");
		form.findViewById(R.id.button_submit).performClick();
		assertEquals("营地名称不能为空", ShadowToast.getTextOfLatestToast());
	}
}

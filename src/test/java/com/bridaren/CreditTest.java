/*
 * Tests the credit application screen and the query screen that FinancialSchool opens. setUp signs
 * in the seeded user and stores its phone number under "teleNumber" in the "key" preferences; the
 * query looks the student up by that number. fill goes through the apply form's pickers, which
 * must be used in order (project, department, grade), and then its text fields. The test then
 * reads the server's credits seed to check the stored row and uploaded files, and to work out the
 * totals the query must show.
 */
package com.bridaren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.common.LoginImplementation;
import com.bridaren.financialschool.activity.FinancialSchool;
import com.bridaren.financialschool.activity.FinancialSchoolApply;
import com.bridaren.financialschool.activity.FinancialSchoolQuery;
import com.bridaren.stub.CampusServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreditTest {
	private CampusServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		new LoginImplementation().login("13800000000", "123456", "0", "-1");
		phone("13800000000");
	}

	private static void phone(String tel) {
		// commit, not apply, so the number is written before any screen reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("key", Context.MODE_PRIVATE).edit()
				.putString("teleNumber", tel).commit();
	}

	/** Opens the menu's screen as the menu does. */
	private static <T extends Activity> T fromMenu(int tile, Class<T> type) {
		// Goes through the menu tile, not a direct intent, so that the tile's target class and the
		// intent it builds are tested too.
		FinancialSchool menu = Robolectric.buildActivity(FinancialSchool.class).setup().get();
		menu.findViewById(tile).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens a picker and chooses its row. */
	private static void pick(Activity activity, int button, int row) {
		activity.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView choice = (ListView) dialog.findViewById(R.id.choice);
		// The picker's choices arrive from the server, so the row is clicked only once the
		// dialog's list has an adapter.
		StandIn.waitFor(() -> choice.getAdapter() != null);
		shadowOf(choice).performItemClick(row);
	}

	/** Takes a photo for the slot as the camera app would: a picture at the asked place. */
	private static void photo(Activity activity, int slot) throws Exception {
		activity.findViewById(slot).performClick();
		// Item 0 of the slot's menu is expected to start ACTION_IMAGE_CAPTURE, which the next line
		// checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result carries no data, so the screen must read the photo from the EXTRA_OUTPUT path
		// it passed to the camera.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}

	private static FinancialSchoolApply fill(String studentId) {
		FinancialSchoolApply apply = fromMenu(R.id.apply, FinancialSchoolApply.class);
		apply.findViewById(R.id.grade).performClick();
		// Choosing a grade before a department only shows this toast and opens no picker.
		assertEquals("请选择对应院系", ShadowToast.getTextOfLatestToast());
		// Project row 1 shows as the project text and grade row 1 as the class text; department
		// row 0 decides which grades the grade picker lists.
		pick(apply, R.id.project, 1);
		pick(apply, R.id.department, 0);
		pick(apply, R.id.grade, 1);
		assertEquals("学科竞赛", text(apply, R.id.project));
		assertEquals("软工1401", text(apply, R.id.grade));
		((EditText) apply.findViewById(R.id.et_name)).setText("小明");
		((EditText) apply.findViewById(R.id.et_id)).setText(studentId);
		((EditText) apply.findViewById(R.id.et_time)).setText("2015-03-01");
		((EditText) apply.findViewById(R.id.et_location)).setText("图书馆");
		return apply;
	}

	@Test
	public void applicationWithPhotosIsThenFoundByTheQuery() throws Exception {
		// External storage is marked mounted before any photo is taken.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FinancialSchoolApply apply = fill("2014001");
		photo(apply, R.id.img1);
		photo(apply, R.id.img3);
		List<String[]> credits = server.state.seed("credits");
		// The new application is appended at this index, which also names its upload folder.
		int index = credits.size();
		apply.findViewById(R.id.submit).performClick();
		StandIn.waitFor(apply::isFinishing);
		assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
		// The stored row holds the student id, project "2", state "2", the name, the department
		// and grade choices, the date, the place and the count of photos slots as the form sent
		// them.
		assertArrayEquals(new String[] {"2014001", "2", "2", "小明", "1", "2", "2015-03-01", "图书馆", "2"},
				credits.get(index));
		// Slots img1 and img3 are uploaded as imgs[0] and imgs[2]; an empty slot keeps its index.
		assertNotNull(server.state.files.get("upload/credit/" + index + "/imgs[0]"));
		assertNotNull(server.state.files.get("upload/credit/" + index + "/imgs[2]"));

		// Totals are indexed by state, 0 to 3, so a seeded state outside that range makes this
		// loop throw.
		int[] sum = new int[4], rows = new int[4];
		for (String[] f : credits) {
			int state = Integer.parseInt(f[2]);
			// Each row adds the points in column 2 of its project's credit_projects row; for
			// example a state 2 row on project "2" worth 3 adds 3 to sum[2] and 1 to rows[2].
			sum[state] += Integer.parseInt(server.state.find("credit_projects", f[1])[2]);
			rows[state]++;
		}
		FinancialSchoolQuery query = fromMenu(R.id.query, FinancialSchoolQuery.class);
		// tv_score shows the sum for state 2, tv_score_approval for state 1 and tv_score_fail for
		// state 3.
		StandIn.waitFor(() -> text(query, R.id.tv_score).equals(String.valueOf(sum[2])));
		assertEquals(String.valueOf(sum[1]), text(query, R.id.tv_score_approval));
		assertEquals(String.valueOf(sum[3]), text(query, R.id.tv_score_fail));
		query.findViewById(R.id.lv2_tap).performClick();
		LinearLayout pending = (LinearLayout) query.findViewById(R.id.tab2);
		StandIn.waitFor(() -> pending.getChildCount() == rows[2]);
		// The new application, with state 2, is the last row of the second tab; it shows its
		// project name and 3 points.
		LinearLayout last = (LinearLayout) pending.getChildAt(rows[2] - 1);
		assertEquals("学科竞赛", ((TextView) last.getChildAt(0)).getText().toString());
		assertEquals("3", ((TextView) last.getChildAt(1)).getText().toString());
		assertTrue(query.findViewById(R.id.lv5_tap).isShown());
		String host = "m.campus.example/Applyproject/";
		// Each of the six endpoints under this host must pass StandIn.overTls.
		assertTrue(StandIn.overTls(host + "application", host + "college", host + "class", host + "apply",
				host + "statistics", host + "details"));
	}

	@Test
	public void unknownStudentAndUnboundPhoneAreReported() {
		// An unknown student id must leave the credits seed at this size.
		int before = server.state.seed("credits").size();
		FinancialSchoolApply apply = fill("2099999");
		apply.findViewById(R.id.submit).performClick();
		StandIn.waitFor(() -> "该学号不存在".equals(ShadowToast.getTextOfLatestToast()));
		Dialog progress = ShadowDialog.getLatestDialog();
		// After the rejection the progress dialog is closed and the form stays open, so the user
		// can fix the id.
		assertFalse(progress.isShowing());
		assertFalse(apply.isFinishing());
		assertEquals(before, server.state.seed("credits").size());

		// A phone number bound to no student makes the query screen report that instead of showing
		// totals.
		phone("13900000009");
		fromMenu(R.id.query, FinancialSchoolQuery.class);
		StandIn.waitFor(() -> "手机未绑定对应学号".equals(ShadowToast.getTextOfLatestToast()));
	}
}

/*
 * Checks the M+ card application form against the server's mplusApplications section. A complete
 * form is sent, and the server stores the five fields as one new row in field order, after which a
 * success toast appears. A form with only the name filled shows the incomplete-form toast and adds
 * no row.
 */
package com.bridaren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bridaren.stub.CampusServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MplusApplyActivityTest {
	/**
	 * Sets one EditText on the given screen by id.
	 */
	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void completeFormIsSentAndConfirmed() throws Exception {
		CampusServer server = StandIn.server();
		List<String[]> applications = server.state.seed("mplusApplications");
		int before = applications.size();
		// Resolved from the more grid by its title, so this also checks that the grid routes that
		// title to MplusApplyActivity.
		Intent intent = Screens.fromMoreGrid("M+卡申请");
		assertEquals(MplusApplyActivity.class.getName(), intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(MplusApplyActivity.class, intent).setup().get();
		fill(a, R.id.mplus_apply_name_edit, "王小二");
		fill(a, R.id.mplus_apply_school_edit, "浙江大学");
		fill(a, R.id.mplus_apply_phone_edit, "13900000009");
		fill(a, R.id.mplus_apply_grade_edit, "2014");
		fill(a, R.id.mplus_apply_ip_edit, "10.0.0.9");
		a.findViewById(R.id.mplus_apply_complete).performClick();

		// The send runs off the main thread, so the toast is awaited before reading the new row at
		// index before.
		StandIn.waitFor(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(new String[] {"王小二", "浙江大学", "13900000009", "2014", "10.0.0.9"}, applications.get(before));
	}

	@Test
	public void incompleteFormIsNotSent() throws Exception {
		List<String[]> applications = StandIn.server().state.seed("mplusApplications");
		int before = applications.size();
		Activity a = Robolectric.buildActivity(MplusApplyActivity.class).setup().get();
		fill(a, R.id.mplus_apply_name_edit, "王小二");
		a.findViewById(R.id.mplus_apply_complete).performClick();

		assertEquals("信息填写不完整", ShadowToast.getTextOfLatestToast());
		// Row count unchanged: the incomplete form is rejected before any request is made.
		assertEquals(before, applications.size());
	}
}

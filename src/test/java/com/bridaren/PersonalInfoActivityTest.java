package com.bridaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.bridaren.common.Utils;
import com.bridaren.stub.CampusServer;
import com.bridaren.stub.State.User;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {
	/** Opened as the main screen's drawer opens it, with no extras. */
	private static ListView open() {
		// setup() runs create, start and resume, so the screen starts loading the profile before
		// this returns.
		Activity a = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.personal_info_list);
		// Seven rows are expected. Row 0 is the avatar, and rows 1 to 6 hold name, sex, school,
		// major, year and signature, as the edit test indexes them.
		StandIn.waitFor(() -> list.getAdapter().getCount() == 7);
		return list;
	}

	@SuppressWarnings("unchecked")
	private static String row(ListView list, int i) {
		// Each adapter item is a map, and the displayed value sits under
		// personal_info_item_content, so a row without that key yields null.
		return (String) ((Map<String, Object>) list.getAdapter().getItem(i)).get("personal_info_item_content");
	}

	@Test
	public void profileIsShownAndEachEditReachesTheServer() throws Exception {
		Screens.signIn("13800000081");
		User u = StandIn.server().state.users.get(81);
		try {
			edit(u);
		} finally {
			u.sex = 0;
			u.date = "2014";
			u.myWay = "你好";
			u.major = "2";
			u.school = "1";
		}
	}

	private static void edit(User u) {
		ListView list = open();
		Activity a = (Activity) list.getContext();
		assertEquals("张伟", row(list, 1));
		assertEquals("男", row(list, 2));
		assertEquals("浙江大学", row(list, 3));
		assertEquals("软件工程", row(list, 4));
		assertEquals("2014", row(list, 5));
		assertEquals("你好", row(list, 6));

		// Clicking the sex row opens a choice dialog. Picking list position 1 stores sex 1 on the
		// server and shows 女.
		shadowOf(list).performItemClick(2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		StandIn.waitFor(() -> u.sex == 1);
		// A freshly opened screen reloads from the server, so the new value must have been stored
		// and not only drawn locally.
		assertEquals("女", row(open(), 2));

		shadowOf(list).performItemClick(5);
		DatePickerDialog year = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 8 means September; only the year 2013 is
		// expected in the row and on the server.
		year.updateDate(2013, 8, 1);
		year.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> "2013".equals(row(list, 5)));
		assertEquals("2013", u.date);

		shadowOf(list).performItemClick(6);
		Intent signature = shadowOf(a).getNextStartedActivity();
		assertEquals(SignatureActivity.class.getName(), signature.getComponent().getClassName());
		// The signature editor is built from the intent the screen actually started, and its box
		// starts with the current signature.
		Activity editor = Robolectric.buildActivity(SignatureActivity.class, signature).setup().get();
		EditText box = (EditText) editor.findViewById(R.id.signature_edit);
		assertEquals("你好", box.getText().toString());
		box.setText("天天向上");
		editor.findViewById(R.id.signature_button).performClick();
		// Robolectric does not deliver results on its own, so the editor's result code is handed
		// back by hand with no data intent.
		shadowOf(a).receiveResult(signature, shadowOf(editor).getResultCode(), null);
		StandIn.waitFor(() -> "天天向上".equals(row(list, 6)));
		assertEquals("天天向上", u.myWay);

		shadowOf(list).performItemClick(4);
		Intent major = shadowOf(a).getNextStartedActivity();
		// The major picker is started with requestCode extra 5, while the school picker below gets
		// 4.
		assertEquals(5, major.getIntExtra("requestCode", 0));
		// The picker's choice travels through the static Utils fields rather than the result
		// intent, so they are set before the result is delivered.
		Utils.major = "计算机科学与技术";
		Utils.majorid = "1";
		shadowOf(a).receiveResult(major, Activity.RESULT_OK, null);
		StandIn.waitFor(() -> "1".equals(u.major));
		assertEquals("计算机科学与技术", row(list, 4));

		shadowOf(list).performItemClick(3);
		Intent school = shadowOf(a).getNextStartedActivity();
		assertEquals(4, school.getIntExtra("requestCode", 0));
		Utils.university = "复旦大学";
		Utils.schoolid = "4";
		shadowOf(a).receiveResult(school, Activity.RESULT_OK, null);
		// Changing school clears the major at once, before the server call is awaited, so the row
		// shows the prompt 请选择专业 immediately.
		assertEquals("请选择专业", row(list, 4));
		StandIn.waitFor(() -> "4".equals(u.school));
		assertEquals("复旦大学", row(list, 3));
	}

	@Test
	public void croppedAvatarIsUploaded() throws Exception {
		Screens.signIn("13800000082");
		CampusServer server = StandIn.server();
		User u = server.state.users.get(82);
		ListView list = open();
		Activity a = (Activity) list.getContext();
		shadowOf(list).performItemClick(0);
		a.findViewById(R.id.personal_info_photo_gallery_button).performClick();
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// Delivering a picked image URI makes the screen start the crop action next.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		// The crop result carries the bitmap under data, and a 32 by 32 ARGB_8888 image is enough
		// for the upload path.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The upload counts as done once headImage is non-empty, and that value is the key used to
		// look up the stored file.
		StandIn.waitFor(() -> !u.headImage.isEmpty());
		assertNotNull(server.state.files.get(u.headImage));
		// The identity comparison shows the avatar row holds the very bitmap from the crop result,
		// not one reloaded from the server.
		StandIn.waitFor(() -> list.getAdapter().getItem(0) != null
				&& ((Map<?, ?>) list.getAdapter().getItem(0)).get("headImageBm") == photo);
	}

	@Test
	public void signedOutUserIsTold() throws Exception {
		CampusServer server = StandIn.server();
		// With every session and the last-session pointer cleared, the profile request finds no
		// signed-in user, and the screen reports this with the toast 已退出登录.
		server.state.sessions.clear();
		server.state.lastSession = null;
		Robolectric.buildActivity(PersonalInfoActivity.class).setup();
		StandIn.waitFor(() -> "已退出登录".equals(ShadowToast.getTextOfLatestToast()));
	}
}

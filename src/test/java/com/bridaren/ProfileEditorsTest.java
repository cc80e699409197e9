package com.bridaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.bridaren.common.Utils;
import com.bridaren.stub.State.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The name and signature editors that the personal info screen opens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditorsTest {
	@Test
	public void newNameIsSavedOnTheServer() throws Exception {
		Screens.signIn("13800000083");
		User user = StandIn.server().state.users.get(83);
		// The editor prefills its box from Utils.nickName, so the field is set from the server
		// record first.
		Utils.nickName = user.name;
		Activity a = Robolectric.buildActivity(NicknameActivity.class).setup().get();
		EditText edit = (EditText) a.findViewById(R.id.nickname_edit);
		assertEquals("王芳", edit.getText().toString());

		edit.setText("王小芳");
		a.findViewById(R.id.nickname_button).performClick();
		StandIn.waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("王小芳", Utils.nickName);
		assertEquals("王小芳", user.name);

		Activity again = Robolectric.buildActivity(NicknameActivity.class).setup().get();
		((EditText) again.findViewById(R.id.nickname_edit)).setText("王");
		again.findViewById(R.id.nickname_button).performClick();
		// A one-character name fails the 2 to 10 length rule, and Utils.nickName keeps the last
		// saved name.
		assertEquals("昵称长度应在2-10之间", ShadowToast.getTextOfLatestToast());
		assertEquals("王小芳", Utils.nickName);
		// Puts the seeded name back on the shared server record.
		user.name = "王芳";
	}

	@Test
	public void signatureIsHandedBackAndKeptWithinFiftyCharacters() {
		Utils.signature = "好好学习";
		Activity a = Robolectric.buildActivity(SignatureActivity.class).setup().get();
		EditText edit = (EditText) a.findViewById(R.id.signature_edit);
		assertEquals("好好学习", edit.getText().toString());

		edit.setText("");
		a.findViewById(R.id.signature_button).performClick();
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());

		edit.getText().append("天天向上".repeat(15));
		// Sixty characters were appended, yet the box holds 50, so the field itself caps the
		// length. The saved signature is the first 50.
		assertEquals(50, edit.getText().length());
		a.findViewById(R.id.signature_button).performClick();
		assertEquals("天天向上".repeat(15).substring(0, 50), Utils.signature);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}
}

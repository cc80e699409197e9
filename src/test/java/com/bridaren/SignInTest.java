package com.bridaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.stub.CampusServer;
import com.bridaren.stub.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Password login, SMS-password login and registration against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private CampusServer server;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("key", Context.MODE_PRIVATE);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits for a new dialog and returns its message. */
	static String dialogMessage() {
		// A one-element array lets the lambda store the dialog, since a lambda can only capture
		// effectively final locals.
		AlertDialog[] d = new AlertDialog[1];
		StandIn.waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null);
		// Resetting makes the next call wait for a newer dialog instead of returning this one
		// again.
		ShadowAlertDialog.reset();
		// getMessage is a CharSequence; String.valueOf turns a null message into "null" rather
		// than throwing.
		return String.valueOf(shadowOf(d[0]).getMessage());
	}

	static Intent nextStarted(Activity a) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the Intent it returns, so successive calls walk the
		// started screens in order.
		StandIn.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void passwordLoginRefusesAWrongPasswordAndSignsInWithTheRightOne() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.tel_number, "13800000000");
		// The right password for this seeded number is "123456", so "654321" must be refused.
		type(login, R.id.password, "654321");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("手机号或密码错误", dialogMessage());

		type(login, R.id.password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(PosterActivity.class.getName(), screen(nextStarted(login)));
		assertEquals("logged_in", prefs.getString("loginStatus", null));
		assertEquals("1", prefs.getString("userId", null));

		// Each nextStarted consumes one Intent, so these checks depend on the login Intent having
		// been consumed just before.
		login.findViewById(R.id.login_with_code).performClick();
		assertEquals(LoginWithCodeActivity.class.getName(), screen(nextStarted(login)));
		login.findViewById(R.id.register).performClick();
		assertEquals(VerificationActivity.class.getName(), screen(nextStarted(login)));
	}

	@Test
	public void smsPasswordLogin() {
		// A fresh user gives the test a known number and an smsPwd field to read the issued
		// password from.
		State.User u = server.state.add("13700000001", "secret1");
		// The number goes into the shared preferences, not onto the screen, before the activity is
		// built.
		prefs.edit().putString("teleNumber", u.tel).commit();
		Activity a = Robolectric.buildActivity(LoginWithCodeActivity.class).setup().get();
		Button getCode = (Button) a.findViewById(R.id.get_code);
		getCode.performClick();
		StandIn.waitFor(() -> u.smsPwd != null && !getCode.isEnabled());
		StandIn.waitFor(() -> getCode.getText().toString().startsWith("再次获取("));

		// Picks a code sure to be wrong: "111111" if the issued one is "000000", else "000000".
		type(a, R.id.code, "000000".equals(u.smsPwd) ? "111111" : "000000");
		a.findViewById(R.id.btn_login).performClick();
		assertEquals(a.getString(R.string.wrong_code), dialogMessage());

		type(a, R.id.code, u.smsPwd);
		a.findViewById(R.id.btn_login).performClick();
		assertEquals(PosterActivity.class.getName(), screen(nextStarted(a)));
		assertEquals("logged_in", prefs.getString("loginStatus", null));
		assertEquals(String.valueOf(u.id), prefs.getString("userId", null));
	}

	@Test
	public void registrationRefusesATakenPhoneAndRegistersANewOne() throws Exception {
		Activity reg = Robolectric.buildActivity(VerificationActivity.class).setup().get();
		// Only text is typed, with no click, yet the taken-number dialog appears.
		type(reg, R.id.news_userphones, "13800000000");
		assertEquals("用户已存在", dialogMessage());

		reg.findViewById(R.id.select_shool).performClick();
		Intent choose = nextStarted(reg);
		assertEquals(SchoolChooseActivity.class.getName(), screen(choose));
		Activity schools = Robolectric.buildActivity(SchoolChooseActivity.class, choose).setup().get();
		ListView list = (ListView) schools.findViewById(R.id.school_list);
		StandIn.waitFor(() -> list.getAdapter() != null);
		// Choosing position 2 stores schoolId "2" and reopens the registration screen with the
		// Intent checked next.
		shadowOf(list).performItemClick(2);
		assertEquals("2", prefs.getString("schoolId", null));
		Intent again = nextStarted(schools);
		assertEquals(VerificationActivity.class.getName(), screen(again));

		String tel = "13900000002";
		reg = Robolectric.buildActivity(VerificationActivity.class, again).setup().get();
		assertEquals("浙江工业大学", ((TextView) reg.findViewById(R.id.select_shool)).getText().toString());
		type(reg, R.id.news_userphones, tel);
		reg.findViewById(R.id.coke).performClick();
		StandIn.waitFor(() -> server.state.codes.containsKey(tel));
		// These pauses let real time pass without running the main looper.
		Thread.sleep(300);
		type(reg, R.id.passcode, String.valueOf(server.state.codes.get(tel)));
		type(reg, R.id.settingpassword, "abcdef");
		Thread.sleep(300);
		reg.findViewById(R.id.agreement).performClick();
		assertEquals(UsrAgreementActivity.class.getName(), screen(nextStarted(reg)));
		// The box starts checked, so the first click unchecks it and disables the register button;
		// the second restores it.
		reg.findViewById(R.id.checkbox_agreement).performClick();
		assertFalse(reg.findViewById(R.id.newsgologin).isEnabled());
		reg.findViewById(R.id.checkbox_agreement).performClick();
		reg.findViewById(R.id.newsgologin).performClick();
		assertEquals(LoginActivity.class.getName(), screen(nextStarted(reg)));
		// The new user is stored with the typed password and school "2", and the screen finishes.
		State.User u = server.state.byTel(tel);
		assertNotNull(u);
		assertEquals("abcdef", u.pwd);
		assertEquals("2", u.school);
		assertTrue(reg.isFinishing());
	}
}

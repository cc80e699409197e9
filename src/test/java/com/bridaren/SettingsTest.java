package com.bridaren;

import static com.bridaren.SignInTest.dialogMessage;
import static com.bridaren.SignInTest.nextStarted;
import static com.bridaren.SignInTest.screen;
import static com.bridaren.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.stub.CampusServer;
import com.bridaren.stub.State;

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

/** The settings: change the bound phone, change the password, feedback, update check, sign out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private CampusServer server;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		// This is the key preferences file the app keeps its login data in, read here to check
		// teleNumber, passWord and loginStatus after each flow.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("key", Context.MODE_PRIVATE);
	}

	private Activity settings() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static void item(Activity settings, int position) {
		shadowOf((ListView) settings.findViewById(R.id.setting_list)).performItemClick(position);
	}

	@Test
	public void changeTheBoundPhone() throws Exception {
		State.User u = MainShellTest.signedIn(server, "13500000004");
		// The confirm screen shows the number from teleNumber, so it is stored before the settings
		// open.
		prefs.edit().putString("teleNumber", u.tel).commit();
		Activity settings = settings();
		item(settings, 0);
		Intent toConfirm = nextStarted(settings);
		Activity confirm = Robolectric.buildActivity(ConfirmPhoneActivity.class, toConfirm).setup().get();
		assertEquals(u.tel, ((TextView) confirm.findViewById(R.id.confirm_phone_edit)).getText().toString());
		confirm.findViewById(R.id.confirm_binding_phone_button).performClick();

		Intent toBinding = nextStarted(confirm);
		Activity binding = Robolectric.buildActivity(BindingPhoneActivity.class, toBinding).setup().get();
		// Ten digits fail the phone format check and give a toast, and no next screen is started.
		type(binding, R.id.binding_phone_edit, "1350000000");
		binding.findViewById(R.id.binding_phone_button).performClick();
		assertEquals("请输入正确的手机格式哦", ShadowToast.getTextOfLatestToast());
		String tel = "13500000005";
		type(binding, R.id.binding_phone_edit, tel);
		binding.findViewById(R.id.binding_phone_button).performClick();
		Intent verify = nextStarted(binding);
		assertEquals(tel, verify.getStringExtra("newPhone"));
		// Passing the binding step does not change the stored number yet; only a successful
		// verification does.
		assertEquals(u.tel, prefs.getString("teleNumber", null));

		Activity a = Robolectric.buildActivity(VerifyNewPhoneActivity.class, verify).setup().get();
		// Unticking the agreement box makes the code button unclickable, and ticking it again
		// restores it before the request.
		a.findViewById(R.id.checkbox_agreement_new).performClick();
		assertFalse(a.findViewById(R.id.get_verification_code_new).isClickable());
		a.findViewById(R.id.checkbox_agreement_new).performClick();
		a.findViewById(R.id.get_verification_code_new).performClick();
		StandIn.waitFor(() -> server.state.codes.containsKey(tel));
		Thread.sleep(300);
		int code = server.state.codes.get(tel);
		// Builds a different six-digit code: code + 1, except 999999 goes to 100000, so 123456
		// becomes 123457.
		type(a, R.id.verification_code_new, String.valueOf(code == 999999 ? 100000 : code + 1));
		type(a, R.id.set_code_new, u.pwd);
		Thread.sleep(300);
		a.findViewById(R.id.btn_verification_login_new).performClick();
		assertEquals(a.getString(R.string.fill_verification_code), dialogMessage());
		// The wrong code leaves the number on the server unchanged.
		assertEquals("13500000004", u.tel);

		type(a, R.id.verification_code_new, String.valueOf(code));
		Thread.sleep(300);
		a.findViewById(R.id.btn_verification_login_new).performClick();
		StandIn.waitFor(() -> tel.equals(u.tel));
		Intent toMain = nextStarted(a);
		// On success the screen starts MainActivity, and the new number replaces teleNumber in the
		// preferences.
		assertEquals(MainActivity.class.getName(), screen(toMain));
		assertEquals(tel, prefs.getString("teleNumber", null));

		// Main's result 1 unwinds the chain; the settings then close the old main screen.
		shadowOf(a).receiveResult(toMain, 1, null);
		// Each screen's own result code becomes what its opener receives, so the value is passed
		// link by link from verification to binding, confirm and settings.
		shadowOf(binding).receiveResult(verify, shadowOf(a).getResultCode(), null);
		shadowOf(confirm).receiveResult(toBinding, shadowOf(binding).getResultCode(), null);
		shadowOf(settings).receiveResult(toConfirm, shadowOf(confirm).getResultCode(), null);
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
	}

	@Test
	public void changeThePassword() {
		State.User u = MainShellTest.signedIn(server, "13500000006");
		Activity settings = settings();
		item(settings, 1);
		Activity a = Robolectric.buildActivity(ChangeCodeActivity.class, nextStarted(settings)).setup().get();
		type(a, R.id.old_code, "wrong1");
		// The new password contains &, + and =, and the later checks show it reaches the server
		// and the preferences unchanged.
		type(a, R.id.new_code, "a&b+c=1");
		type(a, R.id.confirm_code, "a&b+c=1");
		a.findViewById(R.id.change_code_button).performClick();
		// A wrong old password is reported in a dialog and changes nothing, so the retry below
		// with the real one is what succeeds.
		assertEquals("原密码错误", dialogMessage());

		type(a, R.id.old_code, u.pwd);
		a.findViewById(R.id.change_code_button).performClick();
		StandIn.waitFor(a::isFinishing);
		assertEquals("a&b+c=1", u.pwd);
		assertEquals("a&b+c=1", prefs.getString("passWord", null));
	}

	@Test
	public void feedbackNeedsTextAndThenCloses() {
		Activity settings = settings();
		item(settings, 2);
		Activity a = Robolectric.buildActivity(FeedBackActivity.class, nextStarted(settings)).setup().get();
		// With an empty box, submitting leaves the screen open; it finishes only once text is
		// entered.
		a.findViewById(R.id.title_function).performClick();
		assertFalse(a.isFinishing());
		type(a, R.id.feed_back_edit, "希望增加课表");
		a.findViewById(R.id.title_function).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void updateCheckSaysUpToDateOrDownloadsAndInstallsTheNewVersion() {
		Activity settings = settings();
		item(settings, 3);
		// With the seeded version row, the check reports that the app is up to date.
		StandIn.waitFor(() -> settings.getString(R.string.not_updated_yet).equals(ShadowToast.getTextOfLatestToast()));

		List<String[]> version = server.state.seed("version");
		List<String[]> kept = new ArrayList<>(version);
		// A row with version code 2 and name 2.0 makes the check offer an update. 20000 bytes are
		// stored under the apk's path so the download finds a file.
		version.set(0, new String[] { "2", "2.0", "http://h.campus.example/app/campus.apk" });
		server.state.files.put("app/campus.apk", new byte[20000]);
		try {
			item(settings, 3);
			AlertDialog[] d = new AlertDialog[1];
			StandIn.waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null);
			assertEquals("发现新版本 2.0", shadowOf(d[0]).getTitle().toString());
			// Accepting the dialog downloads the file and starts an ACTION_VIEW intent typed as a
			// package archive, which asks the system to install it.
			d[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Intent install = nextStarted(settings);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
		} finally {
			version.clear();
			version.addAll(kept);
			server.state.files.remove("app/campus.apk");
		}
	}

	@Test
	public void signOutGoesBackToTheLoginAndClosesTheMainScreen() {
		prefs.edit().putString("loginStatus", "logged_in").commit();
		Activity settings = settings();
		settings.findViewById(R.id.button_logout).performClick();
		// Sign-out sets loginStatus to logged_out, starts the login screen and finishes the
		// settings with RESULT_OK for the screen that opened them.
		assertEquals("logged_out", prefs.getString("loginStatus", null));
		assertEquals(LoginActivity.class.getName(), screen(nextStarted(settings)));
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
	}
}

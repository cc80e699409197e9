/*
 * Tests the main screen: the school title and how to change it, the drawer's profile and links,
 * the night mode switch, and push handling. setUp makes sure a user with the given phone exists,
 * sets it to school 1 and class 计科1401, and signs in through LoginImplementation. The stub server
 * then serves that profile to MainActivity. The school test follows the whole round trip from the
 * title, through SchoolChooseActivity, to the new title shown after the result comes back.
 */
package com.bridaren;

import static com.bridaren.SignInTest.nextStarted;
import static com.bridaren.SignInTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.common.LoginImplementation;
import com.bridaren.stub.CampusServer;
import com.bridaren.stub.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen: school title and change, the drawer's profile and links, night mode, push. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {
	private CampusServer server;
	/**
	 * The signed-in user; tests read its fields to check what the screens wrote to the server.
	 */
	private State.User user;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		user = signedIn(server, "13600000003");
	}

	/** A new user of school 1 with class 计科1401, signed in as the app does. */
	static State.User signedIn(CampusServer server, String tel) {
		// An existing user with this phone is reused; otherwise one is added with password 123456.
		State.User u = server.state.byTel(tel);
		if (u == null) u = server.state.add(tel, "123456");
		u.school = "1";
		u.clazz = "计科1401";
		new LoginImplementation().login(tel, u.pwd, null, "-1");
		return u;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void mainShowsTheSchoolAndTheProfileAndLinksTheDrawer() {
		// Started without the ListDle extra, as VerifyNewPhoneActivity does.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// School 1's name must reach the title, and the profile name must reach the drawer.
		StandIn.waitFor(() -> text(main, R.id.title_text).equals("浙江大学"));
		StandIn.waitFor(() -> text(main, R.id.persion_headimage).equals(user.name));
		assertTrue(text(main, R.id.persion_school).contains("计科1401"));
		assertEquals("我的关注 0", text(main, R.id.persion_my_follow));

		// The buttons and screens arrays are paired by index; each click must start the screen at
		// the same index.
		int[] buttons = { R.id.persion_my_class, R.id.persion_my_follow, R.id.persion_my_notice,
				R.id.persion_my_message, R.id.persion_settings };
		Class<?>[] screens = { ClassActivity.class, FollowActivity.class, MyMessageReplyActivity.class,
				MyInfoReplyActivity.class, SettingActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), screen(nextStarted(main)));
		}
		// An OK result from the settings screen makes the main screen finish.
		shadowOf(main).receiveResult(new Intent(main, SettingActivity.class), Activity.RESULT_OK, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void tappingTheTitleChangesTheSchoolAndTheTitleFollows() {
		Activity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("ListDle", "college"))
				.setup().get();
		StandIn.waitFor(() -> text(main, R.id.title_text).equals("浙江大学"));
		main.findViewById(R.id.title_text).performClick();
		Intent choose = nextStarted(main);
		// The school chooser is started with requestCode 4 in its extras.
		assertEquals(4, choose.getIntExtra("requestCode", -1));

		Activity schools = Robolectric.buildActivity(SchoolChooseActivity.class, choose).setup().get();
		ListView list = (ListView) schools.findViewById(R.id.school_list);
		StandIn.waitFor(() -> list.getAdapter() != null);
		// Position 5 in the chooser selects school id 4 in the stub; the chooser writes it to the
		// server, then finishes with an OK result.
		shadowOf(list).performItemClick(5);
		StandIn.waitFor(schools::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(schools).getResultCode());
		assertEquals("4", user.school);

		// Feeding that result back to the main screen makes it reload the title for the new
		// school.
		shadowOf(main).receiveResult(choose, Activity.RESULT_OK, null);
		StandIn.waitFor(() -> text(main, R.id.title_text).equals("复旦大学"));
	}

	@Test
	public void nightModeSwitchesTheThemeBackAndForth() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("ListDle", "college")).setup();
		Button night = (Button) controller.get().findViewById(R.id.persion_night_mod);
		assertEquals("夜间模式", night.getText().toString());
		night.performClick();
		Context app = RuntimeEnvironment.getApplication();
		// The preference is written during the click, so it is checked at once, while the label
		// change is waited for.
		assertEquals("night", PreferenceManager.getDefaultSharedPreferences(app).getString("mode", null));
		StandIn.waitFor(() -> text(controller.get(), R.id.persion_night_mod).equals("普通模式"));

		controller.get().findViewById(R.id.persion_night_mod).performClick();
		// A second click switches back, storing normal and restoring the original label.
		assertEquals("normal", PreferenceManager.getDefaultSharedPreferences(app).getString("mode", null));
		StandIn.waitFor(() -> text(controller.get(), R.id.persion_night_mod).equals("夜间模式"));
	}

	@Test
	public void carPushMarksTheDrivingSchoolConsult() {
		Context app = RuntimeEnvironment.getApplication();
		boolean[] heard = new boolean[1];
		// A local receiver for the JX_PUSH action records whether the app passed the push on.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				heard[0] = true;
			}
		}, new IntentFilter("android.intent.action.JX_PUSH"));
		// setPackage limits the broadcast to this app's receivers. The extras carry action 10001
		// and a payload of "car", which is meant to be handled as a driving-school push.
		app.sendBroadcast(new Intent("com.igexin.sdk.action.campus").setPackage(app.getPackageName())
				.putExtra("action", 10001).putExtra("payload", "car".getBytes()));
		StandIn.waitFor(() -> heard[0]);
		// Besides the local broadcast, the push must set the isPushedInJxConsult flag in the
		// jx_module preferences.
		assertTrue(app.getSharedPreferences("jx_module", Context.MODE_PRIVATE).getBoolean("isPushedInJxConsult", false));
	}
}

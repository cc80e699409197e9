package com.bridaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bridaren.stub.CampusServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cold start: Splash routes to the guide, the login or (signing in by itself) the poster and main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
	private CampusServer server;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		Context app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("key", Context.MODE_PRIVATE);
	}

	/** Starts the splash and returns the screen it goes on to. */
	static Intent routeFromSplash() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash finishes only after it has started its next screen, so the Intent is ready
		// once isFinishing holds.
		StandIn.waitFor(splash::isFinishing);
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstStartShowsTheGuideOnceThenTheLogin() {
		assertEquals(GuideActivity.class.getName(), routeFromSplash().getComponent().getClassName());

		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// The guide's start button marks the guide as seen, so the second splash goes straight to
		// the login.
		guide.findViewById(R.id.guide_start).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), routeFromSplash().getComponent().getClassName());
	}

	@Test
	public void neverSignedInUserReachesTheLogin() {
		guideSeen();
		assertEquals(LoginActivity.class.getName(), routeFromSplash().getComponent().getClassName());
	}

	@Test
	public void storedLoginSignsInByItselfAndAStaleOneFallsBackToTheLogin() {
		guideSeen();
		// These credentials match seeded user 1, so the splash signs in by itself.
		prefs.edit().putString("loginStatus", "logged_in").putString("teleNumber", "13800000000")
				.putString("passWord", "123456").commit();
		assertEquals(PosterActivity.class.getName(), routeFromSplash().getComponent().getClassName());
		// The automatic sign-in also records the user's id.
		assertEquals("1", prefs.getString("userId", null));

		prefs.edit().putString("passWord", "changed elsewhere").commit();
		assertEquals(LoginActivity.class.getName(), routeFromSplash().getComponent().getClassName());
	}

	@Test
	public void posterOpensTheMainScreenAndPassesItsResultOn() {
		Activity poster = Robolectric.buildActivity(PosterActivity.class).setup().get();
		Intent[] next = new Intent[1];
		StandIn.waitFor(() -> (next[0] = shadowOf(poster).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("college", next[0].getStringExtra("ListDle"));

		// The result code is 1; the poster must pass it on as its own result and finish.
		shadowOf(poster).receiveResult(next[0], 1, null);
		assertEquals(1, shadowOf(poster).getResultCode());
		assertTrue(poster.isFinishing());
	}

	private void guideSeen() {
		// Writing isFirstIn false makes the splash skip the guide.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).commit();
	}
}

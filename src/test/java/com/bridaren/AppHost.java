package com.bridaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app in its host: `mvn -B test -Dtest=AppHost` starts the stand-in backend, grants the
 * permissions an install grants, and launches SplashActivity under the manifest's application. It
 * then goes through the first start as a user would (the guide, signing in as the seeded user) to
 * the main screen, printing each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		StandIn.server();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		while (!(screen instanceof MainActivity)) {
			System.out.println("screen: " + screen.getClass().getSimpleName());
			if (screen instanceof GuideActivity) {
				screen.findViewById(R.id.guide_start).performClick();
			} else if (screen instanceof LoginActivity) {
				((EditText) screen.findViewById(R.id.tel_number)).setText("13800000000");
				((EditText) screen.findViewById(R.id.password)).setText("123456");
				screen.findViewById(R.id.btn_login).performClick();
			}
			Activity current = screen;
			Intent[] next = new Intent[1];
			StandIn.waitFor(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null);
			screen = Robolectric.buildActivity(app.getClassLoader().loadClass(next[0].getComponent().getClassName())
					.asSubclass(Activity.class), next[0]).setup().get();
		}
		TextView title = (TextView) screen.findViewById(R.id.title_text);
		StandIn.waitFor(() -> title.getText().length() > 0);
		System.out.println("screen: MainActivity, title " + title.getText());
	}
}

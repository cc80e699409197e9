package com.bridaren.campus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.R;
import com.bridaren.StandIn;
import com.bridaren.campus.activity.CampusMain;
import com.bridaren.common.LoginImplementation;
import com.bridaren.common.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;

/** Test helper: signs in the seeded user and opens camps the way the camp grid does. */
final class Camps {
	/** Signs in the seeded user and sets what the main screen then learns about them. */
	static void signIn() throws Exception {
		StandIn.server();
		new LoginImplementation().login("13800000000", "123456", "", "");
		Utils.userId = "1";
		Utils.nickName = "小明";
		Utils.userHeadImage = "http://h.campus.example/";
	}

	/** The intent the camp grid's Hot tab starts for the camp of this name. */
	static Intent open(String name) {
		CampusMain main = Robolectric.buildActivity(CampusMain.class).setup().get();
		GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.gridview_campuslist)).getRefreshableView();
		StandIn.waitFor(() -> grid.getAdapter().getCount() > 0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.text_campusname)).getText()
					.toString().equals(name))
				shadowOf(grid).performItemClick(i);
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	/** Lets replies that may still be on their way arrive (about a second). */
	static void settle() {
		int[] rounds = { 0 };
		StandIn.waitFor(() -> ++rounds[0] > 50);
	}

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.campus_content_list)).getRefreshableView();
	}
}

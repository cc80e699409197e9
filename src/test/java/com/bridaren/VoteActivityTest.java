package com.bridaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridaren.stub.CampusServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoteActivityTest {
	private static Activity open() {
		Activity a = Robolectric.buildActivity(VoteActivity.class).setup().get();
		StandIn.waitFor(() -> a.findViewById(R.id.vote_progress_layout).getVisibility() == View.GONE);
		return a;
	}

	private static void vote(Activity a, String entry) {
		((EditText) a.findViewById(R.id.vote_edit)).setText(entry);
		a.findViewById(R.id.vote_complete).performClick();
	}

	/** The screen that the home page's 设计大赛 banner opens, tapped as it shows. */
	private static Activity fromBanner() {
		Activity main = Screens.main();
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
		TextView title = (TextView) main.findViewById(R.id.tv_title);
		// The banner has three pages, and the third carries the 设计大赛 title.
		StandIn.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		pager.setCurrentItem(2, false);
		View[] shown = new View[1];
		// Each poll clears shown, then picks the laid-out child whose left edge sits at the
		// pager's scroll offset, which is the page on screen. It stops once that page exists and
		// the title has caught up.
		StandIn.waitFor(() -> {
			shown[0] = null;
			for (int i = 0; i < pager.getChildCount(); i++)
				if (pager.getChildAt(i).getWidth() > 0 && pager.getChildAt(i).getLeft() == pager.getScrollX())
					shown[0] = pager.getChildAt(i);
			return shown[0] != null && "设计大赛".equals(title.getText().toString());
		});
		shown[0].performClick();
		Intent vote = Screens.lastStarted(main);
		assertEquals(VoteActivity.class.getName(), vote.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(VoteActivity.class, vote).setup().get();
		StandIn.waitFor(() -> a.findViewById(R.id.vote_progress_layout).getVisibility() == View.GONE);
		return a;
	}

	@Test
	public void votesAreCountedWithinTheContestAndItsDailyLimit() throws Exception {
		CampusServer server = StandIn.server();
		Activity a = fromBanner();
		TextView rest = (TextView) a.findViewById(R.id.vote_rest);
		// A fresh day starts with 3 votes.
		assertEquals("您今日的剩余票数为3票", rest.getText().toString());
		vote(a, "1");
		StandIn.waitFor(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("您今日的剩余票数为2票", rest.getText().toString());
		// Field 2 of an entry row is its vote count, now 1 for entry 1.
		assertEquals("1", server.state.find("voteEntries", "1")[2]);
		// Entry 9 is not in the table, so the vote is refused.
		vote(a, "9");
		StandIn.waitFor(() -> "作品不存在".equals(ShadowToast.getTextOfLatestToast()));

		vote(a, "2");
		StandIn.waitFor(() -> "您今日的剩余票数为1票".equals(rest.getText().toString()));
		Activity second = open();
		TextView secondRest = (TextView) second.findViewById(R.id.vote_rest);
		assertEquals("您今日的剩余票数为1票", secondRest.getText().toString());
		vote(second, "2");
		StandIn.waitFor(() -> "您今日的剩余票数为0票".equals(secondRest.getText().toString()));
		vote(a, "2");
		StandIn.waitFor(() -> "今天票数已经用完".equals(ShadowToast.getTextOfLatestToast()));
		// The second screen already shows 0, so it refuses at once with a different message; no
		// wait is needed before the assertion.
		vote(second, "2");
		assertEquals("今天的票数已用完", ShadowToast.getTextOfLatestToast());
		// Entry 2 ends with 2 votes, one from each screen, and the refused ones are not counted.
		assertEquals("2", server.state.find("voteEntries", "2")[2]);

		a.findViewById(R.id.vote_link).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebLoadUrl.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m.vote-portal.example", web.getStringExtra("newsUrl"));

		String[] contest = server.state.seed("vote").get(0);
		// Copying field 0 of the seeded contest row into field 1 is what makes the next screen
		// open with voting disabled.
		contest[1] = contest[0];
		Activity closed = open();
		assertFalse(closed.findViewById(R.id.vote_edit).isEnabled());
		assertEquals("未到比赛时间", ((EditText) closed.findViewById(R.id.vote_edit)).getText().toString());
	}
}

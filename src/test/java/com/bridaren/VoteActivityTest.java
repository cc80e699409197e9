package com.bridaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

	@Test
	public void votesAreCountedWithinTheContestAndItsDailyLimit() throws Exception {
		CampusServer server = StandIn.server();
		String[] contest = server.state.seed("vote").get(0);
		String start = contest[0], end = contest[1];
		long now = System.currentTimeMillis() / 1000;
		contest[0] = String.valueOf(now - 86400);
		contest[1] = String.valueOf(now + 86400);
		try {
			Activity a = open();
			TextView rest = (TextView) a.findViewById(R.id.vote_rest);
			assertEquals("您今日的剩余票数为3票", rest.getText().toString());
			vote(a, "1");
			StandIn.waitFor(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("您今日的剩余票数为2票", rest.getText().toString());
			assertEquals("1", server.state.find("voteEntries", "1")[2]);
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
			vote(second, "2");
			assertEquals("今天的票数已用完", ShadowToast.getTextOfLatestToast());
			assertEquals("2", server.state.find("voteEntries", "2")[2]);

			a.findViewById(R.id.vote_link).performClick();
			Intent web = shadowOf(a).getNextStartedActivity();
			assertEquals(WebLoadUrl.class.getName(), web.getComponent().getClassName());
			assertEquals("http://m.vote-portal.example", web.getStringExtra("newsUrl"));
		} finally {
			contest[0] = start;
			contest[1] = end;
		}
		Activity closed = open();
		assertFalse(closed.findViewById(R.id.vote_edit).isEnabled());
		assertEquals("未到比赛时间", ((EditText) closed.findViewById(R.id.vote_edit)).getText().toString());
	}
}

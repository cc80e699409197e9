/*
 * Checks CampusContentList opened the way the camp grid opens it, through Camps.open. The tests
 * cover the header's founder and join labels, a post click that starts CampusReply with the post
 * as a serializable extra, and the intro screen. They also quit and rejoin the camp. Join state is
 * cross-checked two ways: against the raw my-camps JSON the backend returns, and against the
 * result intent the screen leaves for its caller.
 */
package com.bridaren.campus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.R;
import com.bridaren.StandIn;
import com.bridaren.campus.activity.CampusContentList;
import com.bridaren.campus.activity.CampusDetails;
import com.bridaren.campus.activity.CampusReply;
import com.bridaren.campus.data.CampusContentListData;
import com.bridaren.common.JsonData;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CampusContentListTest {
	@Before
	public void setUp() throws Exception {
		Camps.signIn();
	}

	private static String text(CampusContentList a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void postsOfTheCampOpenTheirThreadAndTheIntro() {
		CampusContentList a = Robolectric.buildActivity(CampusContentList.class, Camps.open("摄影爱好者")).setup().get();
		ListView list = Camps.list(a);
		// More than 3 adapter rows means the posts have loaded, so the header labels and row
		// positions can be read.
		StandIn.waitFor(() -> list.getAdapter().getCount() > 3);
		assertEquals("营长:小明", text(a, R.id.founder_name));
		assertEquals("退出", text(a, R.id.join));
		// the oldest post, the seeded one, is the last row before the list's footer
		shadowOf(list).performItemClick(list.getAdapter().getCount() - 2);
		// The reply screen is started for a result. Its intent carries the whole
		// CampusContentListData of the clicked post, checked here by its content.
		Intent reply = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CampusReply.class.getName(), reply.getComponent().getClassName());
		assertEquals("周末去西湖拍日落", ((CampusContentListData) reply.getSerializableExtra("CampusContentListData")).getContent());

		a.findViewById(R.id.details).performClick();
		// The intro is started with a plain startActivity, and CampusDetails is built from that
		// intent to read the camp title and introduction.
		Intent intro = shadowOf(a).getNextStartedActivity();
		CampusDetails d = Robolectric.buildActivity(CampusDetails.class, intro).setup().get();
		assertEquals("摄影爱好者", ((TextView) d.findViewById(R.id.text_title)).getText().toString());
		assertEquals("一起拍照，一起分享", ((TextView) d.findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void quitThenJoinAndTheCallerHearsBothAndThePosts() {
		CampusContentList a = Robolectric.buildActivity(CampusContentList.class, Camps.open("摄影爱好者")).setup().get();
		ListView list = Camps.list(a);
		StandIn.waitFor(() -> list.getAdapter().getCount() > 3);
		// The row count is taken before any change, so the reload after the new post can be
		// awaited as exactly rows + 1.
		int rows = list.getAdapter().getCount();
		a.findViewById(R.id.join).performClick();
		// The user starts as a member, so the button shows the quit label. It switches to the join
		// label only once the quit request is answered.
		StandIn.waitFor(() -> "加入".equals(text(a, R.id.join)));
		assertFalse(myCamps().contains("摄影爱好者"));
		// joinstatus 0 in the pending result tells the caller the user has left.
		assertEquals(0, shadowOf(a).getResultIntent().getIntExtra("joinstatus", -1));

		// a post made from the "+" screen reloads the list, which binds the header again
		a.findViewById(R.id.add).performClick();
		Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("1", add.getStringExtra("campid"));
		// The post is sent directly with JsonData rather than through Add. Result code 1 with no
		// data is then delivered to the list, the code AddTest sees Add finish with.
		new JsonData("http://h.campusapp.example/index.php?g=mobile&m=camp&a=addcamp_news&campid=1").getJsonByPost("content=hello");
		shadowOf(a).receiveResult(add, 1, null);
		StandIn.waitFor(() -> list.getAdapter().getCount() == rows + 1);
		// Tasks on the main looper that fall due within 100 ms are run before the second click on
		// the rebound header.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		a.findViewById(R.id.join).performClick();
		StandIn.waitFor(() -> "退出".equals(text(a, R.id.join)));
		assertTrue(myCamps().contains("摄影爱好者"));
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(1, result.getIntExtra("joinstatus", -1));
		// Both changes show in the latest result: joinstatus 1 for the rejoin, and replyTotal 1
		// for the single post added while the screen was open.
		assertEquals(1, result.getIntExtra("replyTotal", 0));
	}

	/**
	 * Returns the response as raw text, so the membership checks are substring tests on the camp
	 * name.
	 */
	private static String myCamps() {
		return new JsonData("http://h.school-portal.example/index.php?g=mobile&m=camp&a=mycamp&curPage=1").getJson();
	}
}

package com.bridaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.stub.State.User;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpecialActivityTest {
	@Test
	public void topicNewsAreListedAndOpened() throws Exception {
		Screens.signIn("13800000082");
		User u = StandIn.server().state.users.get(82);
		// Clearing first leaves news 2 as the only collected item, which the isCollected extra of
		// "1" reflects.
		u.collects.clear();
		u.collects.add("news:2");
		Intent intent = Screens.fromMoreGrid("校运会");
		assertEquals(SpecialActivity.class.getName(), intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(SpecialActivity.class, intent).setup().get();
		assertEquals("校运会", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.info_list);
		StandIn.waitFor(() -> list.getAdapter() != null);
		assertEquals(2 + 2, list.getAdapter().getCount());

		// Position 3 is the last of the four adapter entries.
		shadowOf(list).performItemClick(3);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(InfoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("id"));
		assertEquals("校运会闭幕", detail.getStringExtra("title"));
		assertEquals("1", detail.getStringExtra("isCollected"));
		assertEquals("90", detail.getStringExtra("publishId"));
		assertEquals("0", detail.getStringExtra("info_comment_cnt"));
		u.collects.removeAll(List.of("news:2"));
	}
}

/*
 * Drives the YiXu entry screens under Robolectric with the Boards helpers. One test taps a row
 * while a search is being typed and opens the detail screen from the next started intent. The
 * other logs in, adds an entry through the add screen, and returns to the list to find it under
 * the signed-in nickname.
 */
package com.bridaren;

import static com.bridaren.Boards.click;
import static com.bridaren.Boards.login;
import static com.bridaren.Boards.next;
import static com.bridaren.Boards.open;
import static com.bridaren.Boards.row;
import static com.bridaren.Boards.start;
import static com.bridaren.Boards.text;
import static com.bridaren.Boards.type;
import static com.bridaren.Boards.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class YiXuTest {

	@Test
	public void rowTappedWhileASearchLoadsOpensThatEntry() throws Exception {
		YiXuActivity a = open(YiXuActivity.class);
		ListView list = (ListView) a.findViewById(R.id.yixu_list);
		int i = waitForRow(list, "contid", "1");
		type(a, R.id.yixu_search_edit, "天气");
		// The position is the index waitForRow returned before the search text was typed. The
		// click therefore uses the list as it stood then, and the detail must still be the contid
		// 1 entry with no replies.
		shadowOf(list).performItemClick(i);
		YiXuDetailActivity d = open(YiXuDetailActivity.class, next(a));
		assertEquals("小红：今天天气真好", text(d, R.id.yixu_detail_content));
		assertEquals("0条回复", text(d, R.id.yixu_detail_tsum));
	}

	@Test
	public void newEntryIsListedUnderMyName() throws Exception {
		login();
		ActivityController<YiXuActivity> entries = start(YiXuActivity.class);
		click(entries.get(), R.id.yixue_add);
		// The list screen is paused and stopped as it would be behind the add screen. It is
		// restarted and resumed only after the add screen is finishing, so the new row is looked
		// for once the list is back in the foreground.
		entries.pause().stop();
		YiXuAddActivity add = open(YiXuAddActivity.class, next(entries.get()));
		type(add, R.id.yixu_add_input, "图书馆人好多");
		click(add, R.id.yixu_add_submit);
		StandIn.waitFor(add::isFinishing);
		entries.restart().resume();
		ListView list = (ListView) entries.get().findViewById(R.id.yixu_list);
		waitForRow(list, "content", "图书馆人好多");
		// The row is found by its content and then read for its name column, so the check does not
		// depend on where the new entry lands in the list.
		assertEquals("小明", row(list, "content", "图书馆人好多").get("name"));
	}
}

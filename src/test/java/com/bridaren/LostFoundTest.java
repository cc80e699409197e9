/*
 * Tests the lost-and-found screens through the Boards helpers: search, detail, publishing, and
 * editing an item from the "mine" list. The publish test signs in with login() before opening the
 * add screen. It then starts the mine list through a controller, so that after the edit the list
 * can be stopped and restarted to reload.
 */
package com.bridaren;

import static com.bridaren.Boards.click;
import static com.bridaren.Boards.login;
import static com.bridaren.Boards.next;
import static com.bridaren.Boards.open;
import static com.bridaren.Boards.row;
import static com.bridaren.Boards.rows;
import static com.bridaren.Boards.start;
import static com.bridaren.Boards.text;
import static com.bridaren.Boards.type;
import static com.bridaren.Boards.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LostFoundTest {

	@Test
	public void searchShowsOnlyTheLatestTextsMatchesAndARowOpensItsDetail() throws Exception {
		LostFoundActivity a = open(LostFoundActivity.class);
		ListView list = (ListView) a.findViewById(R.id.lostfound_list);
		// Two searches are typed in a row. The wait requires the umbrella to be present and the
		// campus card absent, so only results for the latest text count.
		type(a, R.id.lostfound_search_edit, "雨");
		type(a, R.id.lostfound_search_edit, "雨伞");
		StandIn.waitFor(() -> row(list, "name", "蓝色雨伞") != null && row(list, "name", "校园卡") == null);
		// After settling, exactly one row must remain, so a late reply to the first search cannot
		// have added rows again.
		Boards.settle();
		assertEquals(1, rows(list).getCount());
		int i = waitForRow(list, "name", "蓝色雨伞");

		shadowOf(list).performItemClick(i);
		LostFoundDetailActivity d = open(LostFoundDetailActivity.class, next(a));
		assertEquals("图书馆一楼", text(d, R.id.lostfound_detail_address));
		assertEquals("小红", text(d, R.id.lostfound_detail_pickupname));
		assertEquals("13900000001", text(d, R.id.lostfound_detail_tel));
	}

	@Test
	public void publishedItemIsListedAsMineAndItsEditIsKept() throws Exception {
		login();
		LostFoundAddActivity add = open(LostFoundAddActivity.class);
		click(add, R.id.lostfound_add_submit);
		// An empty form is refused on the client, with a toast asking for the item name.
		assertEquals("物品名不能为空！", ShadowToast.getTextOfLatestToast());
		// The values are paired by index with the fields array: name, place, time, pickup name,
		// phone and description.
		String[] values = {"黑色钱包", "南门", "2015-03-12", "小明", "13800000000", "内有学生证"};
		int[] fields = {R.id.lostfound_add_name, R.id.lostfound_add_place, R.id.lostfound_add_gettime,
				R.id.lostfound_add_pickupname, R.id.lostfound_add_tel, R.id.lostfound_add_description};
		for (int i = 0; i < fields.length; i++) type(add, fields[i], values[i]);
		click(add, R.id.lostfound_add_submit);
		// The add screen finishing marks the end of a successful publish.
		StandIn.waitFor(add::isFinishing);
		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());

		ActivityController<LostFoundMyInfoListActivity> mine = start(LostFoundMyInfoListActivity.class);
		ListView list = (ListView) mine.get().findViewById(R.id.lostfound_manage_list);
		int i = waitForRow(list, "name", "黑色钱包");
		// Another user's item must not appear among mine.
		assertNull(row(list, "name", "蓝色雨伞"));
		// Idling lets the list create its child views so getChildAt can reach the row's modify
		// button.
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(i).findViewById(R.id.lost_found_item_modify_btn).performClick();

		LostFoundModifyActivity edit = open(LostFoundModifyActivity.class, next(mine.get()));
		assertEquals("内有学生证", text(edit, R.id.lostfound_modify_description));
		type(edit, R.id.lostfound_modify_place, "东门");
		click(edit, R.id.lostfound_modify_submit);
		StandIn.waitFor(edit::isFinishing);

		// Cycling the lifecycle makes the list reload, and the edited place then shows on the same
		// item.
		mine.pause().stop().restart().resume();
		StandIn.waitFor(() -> row(list, "place", "东门") != null);
		assertEquals("黑色钱包", row(list, "place", "东门").get("name"));
	}
}

package com.bridaren;

import static com.bridaren.Boards.click;
import static com.bridaren.Boards.gone;
import static com.bridaren.Boards.login;
import static com.bridaren.Boards.next;
import static com.bridaren.Boards.open;
import static com.bridaren.Boards.row;
import static com.bridaren.Boards.start;
import static com.bridaren.Boards.text;
import static com.bridaren.Boards.type;
import static com.bridaren.Boards.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SchoolMarketTest {

	/** Picks a picture from the gallery and crops it, as the photo panel does. */
	private static void pickPhoto(Activity a, int galleryButton) {
		click(a, galleryButton);
		ShadowActivity s = shadowOf(a);
		// getNextStartedActivityForResult removes the gallery request, so the next call finds the
		// crop request that answering it starts.
		Intent pick = s.getNextStartedActivityForResult().intent;
		s.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = s.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries an 8 by 8 bitmap under the key data, where the screens take the
		// photo from.
		s.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	/** Publishes an item in the category at that spinner position from my items' screen, and returns there. */
	private static ActivityController<SchoolMarketManageActivity> publish(String name, int category) throws Exception {
		login();
		ActivityController<SchoolMarketManageActivity> mine = start(SchoolMarketManageActivity.class);
		click(mine.get(), R.id.school_market_manage_publish_btn);
		// Pausing and stopping my items' screen mirrors it going to the back; restart().resume()
		// at the end replays coming back to it.
		mine.pause().stop();
		SchoolMarketAddActivity add = open(SchoolMarketAddActivity.class, next(mine.get()));
		Spinner spinner = (Spinner) add.findViewById(R.id.school_market_add_select_category);
		// The category spinner gets its adapter later, so the selection waits until one is set.
		StandIn.waitFor(() -> spinner.getAdapter() != null);
		spinner.setSelection(category);
		// The six values line up by index with the six field ids below.
		String[] values = {name, "200", "当面交易", "13800000000", "九成新", "小明"};
		int[] fields = {R.id.school_market_add_name, R.id.school_market_add_money, R.id.school_market_add_saletype,
				R.id.school_market_add_tel, R.id.school_market_add_description, R.id.school_market_add_salename};
		for (int i = 0; i < fields.length; i++) type(add, fields[i], values[i]);
		click(add, R.id.school_market_add_submit);
		// Submitting with every text field filled but no picture is refused with this toast.
		assertEquals("选择添加一张图片！", ShadowToast.getTextOfLatestToast());
		pickPhoto(add, R.id.school_market_add_photo_gallery_button);
		click(add, R.id.school_market_add_submit);
		StandIn.waitFor(add::isFinishing);
		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
		// Returns the controller so callers can read the list once the screen is back in front.
		return mine.restart().resume();
	}

	@Test
	public void categoryAndSearchNarrowTheListAndARowOpensItsDetail() throws Exception {
		SchoolMarketActivity a = open(SchoolMarketActivity.class);
		ListView list = (ListView) a.findViewById(R.id.school_market_list);
		Spinner spinner = (Spinner) a.findViewById(R.id.school_market_select_category);
		// Position 0 of the spinner is 全部, which shows item 1 before any filter applies.
		StandIn.waitFor(() -> spinner.getAdapter() != null && row(list, "id", "1") != null);
		assertEquals("全部", spinner.getAdapter().getItem(0));
		// Position 2 selects a category that hides item 1 and lists item 2, whose sold marker is
		// visible.
		spinner.setSelection(2);
		StandIn.waitFor(() -> row(list, "id", "1") == null);
		int sold = waitForRow(list, "id", "2");
		// Idling the looper lays out the row views, so getChildAt can find the one at the returned
		// position.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, list.getChildAt(sold).findViewById(R.id.school_market_item_status).getVisibility());

		spinner.setSelection(0);
		// Searching 数学 under 全部 keeps item 1, the mathematics textbook, and drops item 2.
		type(a, R.id.school_market_search_edit, "数学");
		int i = waitForRow(list, "id", "1");
		StandIn.waitFor(() -> row(list, "id", "2") == null);
		shadowOf(list).performItemClick(i);
		// next returns the intent the market screen started for the clicked row, and the detail
		// screen is built from it.
		SchoolMarketDetailActivity d = open(SchoolMarketDetailActivity.class, next(a));
		StandIn.waitFor(() -> text(d, R.id.school_market_detail_name).equals("高等数学教材"));
		assertEquals("出售人：小红", text(d, R.id.school_market_detail_salename));
		assertEquals("￥15", text(d, R.id.school_market_detail_money));
	}

	@Test
	public void unknownItemShowsALoadFailure() throws Exception {
		// The id 999 matches no seeded item, so the detail request fails and the screen shows its
		// failure toast.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolMarketDetailActivity.class).putExtra("id", "999");
		open(SchoolMarketDetailActivity.class, intent);
		StandIn.waitFor(() -> "获取信息失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void publishedItemWithItsPhotoIsListedAsMine() throws Exception {
		ListView list = (ListView) publish("二手吉他", 0).get().findViewById(R.id.school_market_manage_list);
		waitForRow(list, "name", "二手吉他");
		String img = (String) row(list, "name", "二手吉他").get("img");
		assertNotNull(StandIn.server().state.files.get(img.substring("http://h.campusapp.example/".length())));
		// My items' list leaves out the seeded item 1.
		assertNull(row(list, "id", "1"));
	}

	@Test
	public void editKeepsTheCategoryAndMarkingSoldSticks() throws Exception {
		SchoolMarketManageActivity mine = publish("旧书架", 2).get();
		ListView list = (ListView) mine.findViewById(R.id.school_market_manage_list);
		int i = waitForRow(list, "name", "旧书架");
		shadowOf(Looper.getMainLooper()).idle();
		// Each row has its own modify button, which starts the modify screen for that row's item.
		list.getChildAt(i).findViewById(R.id.school_market_item_modify_btn).performClick();
		Intent editing = next(mine);

		SchoolMarketModifyActivity edit = open(SchoolMarketModifyActivity.class, editing);
		Spinner spinner = (Spinner) edit.findViewById(R.id.school_market_modify_select_category);
		StandIn.waitFor(() -> spinner.getAdapter() != null && text(edit, R.id.school_market_modify_name).equals("旧书架"));
		Boards.settle();
		// Position 2 is the category chosen in publish, so the edit screen must load it back.
		assertEquals(2, spinner.getSelectedItemPosition());
		type(edit, R.id.school_market_modify_name, "旧书架降价");
		pickPhoto(edit, R.id.school_market_modify_photo_gallery_button);
		click(edit, R.id.school_market_modify_submit);
		StandIn.waitFor(edit::isFinishing);

		// Reopening from the same intent reloads the item, showing the rename was saved while the
		// category stayed at position 2.
		SchoolMarketModifyActivity again = open(SchoolMarketModifyActivity.class, editing);
		Spinner category = (Spinner) again.findViewById(R.id.school_market_modify_select_category);
		StandIn.waitFor(() -> category.getAdapter() != null && text(again, R.id.school_market_modify_name).equals("旧书架降价"));
		Boards.settle();
		assertEquals(2, category.getSelectedItemPosition());
		assertEquals("未出售", text(again, R.id.school_market_modify_status));
		// The title's right text marks the item sold after confirmation. Once the status reads
		// 已出售, that text is hidden, so the action is not offered again.
		click(again, R.id.title_right_text);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> text(again, R.id.school_market_modify_status).equals("已出售"));
		assertTrue(gone(again, R.id.title_right_text));
	}
}

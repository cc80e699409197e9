/*
 * Exercises the camp grid CampusMain after a login. setUp opens the grid and waits for its first
 * page, and cell reads one label from a freshly bound grid cell. The tests cover the Hot tab's
 * join labels, a search and clearing it, the My tab, and the new-camp entry. They also cover a
 * returned camp result updating its cell, and Back stepping out of an empty search page.
 */
package com.bridaren.campus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bridaren.R;
import com.bridaren.StandIn;
import com.bridaren.campus.activity.CampusContentList;
import com.bridaren.campus.activity.CampusMain;
import com.bridaren.campus.activity.NewCampus;
import com.bridaren.common.LoginImplementation;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CampusMainTest {
	private CampusMain main;
	private GridView grid;

	@Before
	public void setUp() throws Exception {
		StandIn.server();
		new LoginImplementation().login("13800000000", "123456", "", "");
		main = Robolectric.buildActivity(CampusMain.class).setup().get();
		grid = ((PullToRefreshGridView) main.findViewById(R.id.gridview_campuslist)).getRefreshableView();
		// The adapter count is read only after the first page has loaded, so every test starts
		// from a filled Hot tab.
		StandIn.waitFor(() -> grid.getAdapter().getCount() > 0);
	}

	/**
	 * Binds a new view for position i on each call, so the text reflects the adapter's data at
	 * that moment. It returns null when the view is not VISIBLE, so a hidden label is told apart
	 * from an empty one.
	 */
	private String cell(int i, int id) {
		View v = grid.getAdapter().getView(i, null, grid).findViewById(id);
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
	}

	@Test
	public void hotTabSearchAndMyTab() {
		// The seeded Hot tab holds two camps: the first is one the user has joined, the second is
		// not.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("摄影爱好者", cell(0, R.id.text_campusname));
		assertEquals("已加入", cell(0, R.id.text_join));
		assertEquals("未加入", cell(1, R.id.text_join));

		EditText search = (EditText) main.findViewById(R.id.edit_search);
		search.setText("夜跑");
		// The search is started by the IME search action after the text is set.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		StandIn.waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("夜跑营", cell(0, R.id.text_campusname));
		search.setText("");
		// After clearing the field, both camps are back with no wait.
		assertEquals(2, grid.getAdapter().getCount());

		main.findViewById(R.id.linearlayout_mycampus).performClick();
		// The My tab loads only the joined camp. Its founder image is VISIBLE there.
		StandIn.waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("摄影爱好者", cell(0, R.id.text_campusname));
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.image_founder).getVisibility());

		main.findViewById(R.id.linearlayout_newcampus).performClick();
		// The new-camp entry starts NewCampus with a plain startActivity.
		assertEquals(NewCampus.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void campOpensWithItsRowAndTheResultUpdatesIt() {
		// Position 1 is the camp the user has not joined. The row's map is passed whole as the
		// hashmap extra.
		shadowOf(grid).performItemClick(1);
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CampusContentList.class.getName(), open.getComponent().getClassName());
		HashMap<?, ?> row = (HashMap<?, ?>) open.getSerializableExtra("hashmap");
		assertEquals("夜跑营", row.get("camp_name"));
		// The count is read before the result so the expected value can be computed. For example,
		// 5 shown and replyTotal 2 must give 7.
		int tsum = Integer.parseInt(cell(1, R.id.text_num));

		// joinstatus 1 turns the label to joined, and replyTotal is added to the shown count
		// rather than replacing it.
		shadowOf(main).receiveResult(open, Activity.RESULT_OK,
				new Intent().putExtra("joinstatus", 1).putExtra("replyTotal", 2));
		assertEquals("已加入", cell(1, R.id.text_join));
		assertEquals(String.valueOf(tsum + 2), cell(1, R.id.text_num));
	}

	@Test
	public void emptySearchPageStepsBack() {
		EditText search = (EditText) main.findViewById(R.id.edit_search);
		search.setText("没有这个营地");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A search with no match shows the no-more-content toast and leaves the grid empty.
		StandIn.waitFor(() -> "没有更多内容".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals(0, grid.getAdapter().getCount());
		// Back is consumed (onKeyDown returns true) and brings back the previous two camps instead
		// of leaving the screen.
		assertTrue(main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null));
		assertEquals(2, grid.getAdapter().getCount());
	}
}

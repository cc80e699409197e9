/*
 * Tests the job boards, the school-two board and the school news detail screen through the Boards
 * helpers. A test opens a board and waits for a row with a given key and value. It taps that row,
 * then passes the next started intent to page(). page() opens that screen, checks its title and
 * returns the URL its web view loaded. The title bar's right button switches a board to its post
 * list, and the left button switches back to the news list or closes the search box.
 */
package com.bridaren;

import static com.bridaren.Boards.click;
import static com.bridaren.Boards.gone;
import static com.bridaren.Boards.next;
import static com.bridaren.Boards.open;
import static com.bridaren.Boards.rows;
import static com.bridaren.Boards.text;
import static com.bridaren.Boards.type;
import static com.bridaren.Boards.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.bridaren.adapters.JobFilterListAdapter;
import com.bridaren.common.JsonData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JobBoardTest {

	/** Opens the screen the intent names, with its extras, and returns the URL its web view loaded. */
	private static String page(Intent intent, String title) throws Exception {
		// The class comes from the intent's component, so one helper can open every detail screen
		// type with the extras the board set.
		Activity page = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		assertEquals(title, text(page, R.id.txet_back));
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void newsOpenTheirPageAndASearchedPostOpensThatPost() throws Exception {
		JobActivity a = open(JobActivity.class);
		ListView list = (ListView) a.findViewById(R.id.job_list);
		shadowOf(list).performItemClick(waitForRow(list, "recruitId", "102"));
		String article = page(next(a), "春季双选会参会企业名单");
		assertEquals("http://h.campus.example/index.php/?g=mobile&m=news&a=newsinfoHTML&id=102", article);
		// Reading the same URL through JsonData returns the article HTML, which must carry the
		// title heading.
		assertTrue(new JsonData(article).getJson().contains("<h3>春季双选会参会企业名单</h3>"));

		click(a, R.id.job_title_right_button);
		waitForRow(list, "postId", "1");
		click(a, R.id.job_title_function);
		type(a, R.id.job_edit, "展会");
		// Typing the search term narrows the post list to the single matching post.
		assertEquals(1, rows(list).getCount());
		shadowOf(list).performItemClick(0);
		assertEquals("https://h.campus.example/index.php/?g=mobile&m=index&a=jobinfoHTML&id=2",
				page(next(a), "周末展会兼职"));

		click(a, R.id.job_title_left_button);
		assertTrue(gone(a, R.id.job_edit));
	}

	@Test
	public void schoolTwoBoardSearchesThePortalAndOpensItsPages() throws Exception {
		JobcyActivity a = open(JobcyActivity.class);
		ListView list = (ListView) a.findViewById(R.id.jobcy_list);
		shadowOf(list).performItemClick(waitForRow(list, "recruitId", "103"));
		assertEquals("http://h.jobportal.example/index.php/?g=mobile&m=cyjobnews&a=jobnewsinfoHTML&id=103",
				page(next(a), "城院春季人才招聘会通知"));

		click(a, R.id.jobcy_title_right_button);
		waitForRow(list, "postId", "4");
		click(a, R.id.jobcy_title_function);
		// The search term is typed and the board then switches lists; the single match on return
		// shows the term still filters the posts.
		type(a, R.id.jobcy_edit, "图书");
		click(a, R.id.jobcy_title_left_button);
		waitForRow(list, "recruitId", "103");
		click(a, R.id.jobcy_title_right_button);
		waitForRow(list, "postId", "3");
		assertEquals(1, rows(list).getCount());
		shadowOf(list).performItemClick(0);
		assertEquals("http://h.jobportal.example/index.php/?g=mobile&m=cyjobnews&a=jobinfoHTML&id=3",
				page(next(a), "图书馆助理"));
	}

	@Test
	public void schoolNewsArticleLoadsItsPage() throws Exception {
		// These are the extras the news detail screen reads: the article id and its title.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CYDetailsActivity.class)
				.putExtra("cyid", "1").putExtra("recruitTltie", "我校举行春季运动会");
		assertEquals("http://news.example/index.php/?g=mobile&m=cynews&a=newsinfoHTML&id=1",
				page(intent, "我校举行春季运动会"));
	}

	@Test
	public void filterAllEntryChecksEveryCityAndUncheckingACityClearsIt() throws Exception {
		JobActivity a = open(JobActivity.class);
		click(a, R.id.job_title_right_button);
		click(a, R.id.job_filter);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView cities = (ListView) dialog.findViewById(R.id.dialog_job_list);
		// Idling lets the city list fill its adapter. getCheckedList returns the adapter's own
		// list, so later clicks show up in checked.
		shadowOf(Looper.getMainLooper()).idle();
		List<Boolean> checked = ((JobFilterListAdapter) cities.getAdapter()).getCheckedList();
		// Entry 0 is the all entry; tapping it checks every city.
		shadowOf(cities).performItemClick(0);
		assertFalse(checked.contains(false));
		shadowOf(Looper.getMainLooper()).idle();
		// Unchecking city 2 also clears the all entry, giving false, true, false, true for the
		// first four entries.
		shadowOf(cities).performItemClick(2);
		assertEquals(List.of(false, true, false, true), checked.subList(0, 4));
	}
}

/*
 * Tests my own home page and a friend's home page under Robolectric, against the stub campus
 * server from StandIn. setUp signs in, keeps the server handle and empties user 1's follow set, so
 * the follow test always starts unfollowed. Each test opens a screen through open() and drives its
 * list. It then checks the result in server.state, which is the store the stub serves from. Tests
 * that delete or change rows put them back before they end, so later tests see the original seed
 * data.
 */
package com.bridaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bridaren.common.Utils;
import com.bridaren.stub.CampusServer;
import com.bridaren.stub.State.User;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** My home page (HomePageActivity) and a friend's (HomePageOfFriendActivity). */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {
	/**
	 * The shared stub server; tests read and restore its state directly instead of going through
	 * the UI.
	 */
	private CampusServer server;

	/** The gallery's media rows: one picked image whose file is the last path segment's name in the temp folder. */
	public static class Gallery extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Only the DATA column is offered, with a single row whose path is the temp folder
			// plus the URI's last segment. A URI ending in the temp file's name therefore resolves
			// to the file the upload test wrote.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {System.getProperty("java.io.tmpdir") + "/" + uri.getLastPathSegment()});
			return c;
		}

		/**
		 * Returning true lets the provider count as started; the remaining overrides are inert
		 * because only query is ever used.
		 */
		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		Screens.signIn("13800000000");
		server = StandIn.server();
		// Without this, a follow left over from an earlier test would make the button start as the
		// followed label, and the first assertion of the friend test would fail.
		server.state.users.get(1).follows.clear();
	}

	/**
	 * Builds the screen with the userId and userName extras and returns its list; the owning
	 * activity is reached later through list.getContext(). The wait is needed because the adapter
	 * is only set once the first page has come back from the server.
	 */
	private static ListView open(Class<? extends Activity> screen, String userId, String userName, int listId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra("userId", userId).putExtra("userName", userName);
		Activity a = Robolectric.buildActivity(screen, intent).setup().get();
		ListView list = (ListView) a.findViewById(listId);
		StandIn.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void ownPostsAreListedPagedOpenedAndDeleted() throws Exception {
		Utils.nickName = "小明";
		ListView list = open(HomePageActivity.class, "1", "小明", R.id.home_page_list);
		Activity a = (Activity) list.getContext();
		// Position 0 is the profile header, which carries the name text, so posts start at
		// position 1.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("小明", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.home_page_name_text)).getText());
		View post = list.getAdapter().getView(1, null, list);
		assertEquals("平安夜", ((TextView) post.findViewById(R.id.home_page_list_text)).getText());
		assertEquals("十二月", ((TextView) post.findViewById(R.id.home_page_list_month_text)).getText());

		// Reaching the end asks for the next page; the footer text changing shows the server had
		// nothing more to send.
		Screens.scrollToEnd(list);
		TextView more = (TextView) a.findViewById(R.id.getMoreText);
		StandIn.waitFor(() -> "没有更多了".equals(more.getText().toString()));

		// Row 1 is talk 3, so tapping it must start the detail screen with that talkId.
		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(FriendCircleDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, detail.getIntExtra("talkId", 0));

		// A long press on position 3 must not open a dialog, so the count of shown dialogs has to
		// stay the same.
		int dialogs = ShadowDialog.getShownDialogs().size();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// The talk row is copied before deletion so it can be seeded back at the end, since other
		// tests expect talk 3 to exist.
		String[] talk = server.state.find("talks", "3");
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the confirm button posted; the list then shrinks
		// from 4 to 3 once the delete reply arrives.
		shadowOf(Looper.getMainLooper()).idle();
		StandIn.waitFor(() -> list.getAdapter().getCount() == 3);
		assertNull(server.state.find("talks", "3"));
		server.state.seed("talks").add(talk);
	}

	@Test
	public void aSecondStopAtTheFooterWhileAPageLoadsAddsItOnce() throws Exception {
		List<String[]> added = new ArrayList<>();
		// Ten clones of talk 1 with ids 200 to 209 add enough posts to the seed to need a second
		// page.
		for (int i = 0; i < 10; i++) {
			String[] talk = server.state.find("talks", "1").clone();
			talk[0] = String.valueOf(200 + i);
			added.add(talk);
		}
		server.state.seed("talks").addAll(added);
		try {
			ListView list = open(HomePageActivity.class, "1", "小明", R.id.home_page_list);
			assertEquals(12, list.getAdapter().getCount());
			// Both scrolls run while this thread holds the server.state lock. The test relies on
			// the first page load still being pending when the second stop at the footer comes.
			synchronized (server.state) {
				Screens.scrollToEnd(list);
				Screens.scrollToEnd(list);
			}
			StandIn.waitFor(() -> list.getAdapter().getCount() >= 14);
			// After the count reaches 14, the sleep and idle give a second, duplicate page time to
			// arrive; the exact 14 then proves the page was added only once.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(14, list.getAdapter().getCount());
		} finally {
			// Done in finally so the clones never leak into other tests, even when an assertion
			// fails.
			server.state.seed("talks").removeAll(added);
		}
	}

	@Test
	public void pickedBackgroundIsUploaded() throws Exception {
		File picked = File.createTempFile("background", ".png");
		Files.write(picked.toPath(), new byte[] {1, 2, 3});
		Robolectric.buildContentProvider(Gallery.class).create("media");
		ListView list = open(HomePageActivity.class, "1", "小明", R.id.home_page_list);
		Activity a = (Activity) list.getContext();
		// Tapping the header background opens a popup menu; choosing modifybg must start a pick
		// intent.
		list.getAdapter().getView(0, null, list).findViewById(R.id.home_page_background_image).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.modifybg));
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/" + picked.getName())));
		// Column 4 of contact 1 starts empty and becomes non-empty once the upload is stored; its
		// value is the key into server.state.files.
		StandIn.waitFor(() -> !server.state.find("contacts", "1")[4].isEmpty());
		assertNotNull(server.state.files.get(server.state.find("contacts", "1")[4]));
		// Cleared again so other tests see an unset background.
		server.state.find("contacts", "1")[4] = "";
	}

	/**
	 * A fresh header view is built on each call, so the button text read reflects the adapter's
	 * current state and not a stale view.
	 */
	private static Button followButton(ListView list) {
		return (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.home_page_friend_follow_button);
	}

	@Test
	public void friendsPostsAreListedAndTheFriendIsFollowedAndUnfollowed() {
		User me = server.state.users.get(1);
		ListView list = open(HomePageOfFriendActivity.class, "81", "张伟", R.id.home_page_of_friend_list);
		Activity a = (Activity) list.getContext();
		assertEquals("张伟", ((TextView) a.findViewById(R.id.title_text)).getText());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("关注", followButton(list).getText().toString());
		followButton(list).performClick();
		// Following adds 81 to my follow set, and the second click must remove it again.
		StandIn.waitFor(() -> "已关注".equals(followButton(list).getText().toString()));
		assertEquals(true, me.follows.contains(81));
		followButton(list).performClick();
		StandIn.waitFor(() -> !me.follows.contains(81));

		// Row 1 of this friend's list is talk 2.
		shadowOf(list).performItemClick(1);
		assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("talkId", 0));
	}

	@Test
	public void unknownFriendEndsTheWaitWithAToast() {
		// User 999 does not exist in the stub, so loading fails; the wait ends once the progress
		// layout is hidden and the error toast has been shown.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePageOfFriendActivity.class)
				.putExtra("userId", "999").putExtra("userName", "无名");
		Activity a = Robolectric.buildActivity(HomePageOfFriendActivity.class, intent).setup().get();
		StandIn.waitFor(() -> a.findViewById(R.id.home_page_of_friend_progress_layout).getVisibility() == View.GONE);
		assertEquals("网络有问题哦，请稍后再试╮(╯﹏╰）╭", ShadowToast.getTextOfLatestToast());
	}
}

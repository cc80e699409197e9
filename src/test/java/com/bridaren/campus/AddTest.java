/*
 * Tests the camp post screen Add end to end under Robolectric. Media answers media-store queries
 * with the paths of three PNGs that setUp writes to external storage. The choose helper runs the
 * image picker on those rows and feeds the picker's result back to Add. The tests then remove a
 * picture through DelImgActivity, publish, and find the post in the camp's list and picture pager.
 * setUp keeps the server so a test can blank a seeded user's name and restore it. Other tests
 * check the picker's cap on total images and the toasts for refused posts.
 */
package com.bridaren.campus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaren.R;
import com.bridaren.StandIn;
import com.bridaren.campus.activity.Add;
import com.bridaren.campus.activity.CampusContentList;
import com.bridaren.campus.activity.ChooseImgActivity;
import com.bridaren.campus.activity.DelImgActivity;
import com.bridaren.stub.CampusServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddTest {
	/** The device's image store, holding the pictures this test writes. */
	public static class Media extends ContentProvider {
		/**
		 * The list is static so setUp and the provider instance that Robolectric creates share one
		 * list.
		 */
		static final ArrayList<String> paths = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every call returns one row per stored path, whatever the uri, selection or order.
			// Each path goes in the first column. The projection must name exactly one column,
			// because MatrixCursor.addRow rejects a row whose length differs from the column
			// count.
			MatrixCursor c = new MatrixCursor(projection);
			for (String p : paths) c.addRow(new Object[] { p });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private CampusServer server;

	@Before
	public void setUp() throws Exception {
		// The server handle is kept so refusedPostsSaySoAndLeaveTheScreenUsable can change user
		// 1's name in the server state and put it back.
		server = StandIn.server();
		Camps.signIn();
		// Cleared first because paths is static. Without the clear, a second test would see the
		// previous test's three entries plus its own, six rows in all.
		Media.paths.clear();
		for (String name : new String[] { "a", "b", "c" }) {
			File f = new File(Environment.getExternalStorageDirectory(), name + ".png");
			f.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(f)) {
				// A 30x20 ARGB bitmap compressed as PNG at quality 100 gives each of a.png, b.png
				// and c.png real image bytes.
				Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			Media.paths.add(f.getPath());
		}
		// Registered after the paths are filled, under MediaStore.AUTHORITY, so content queries
		// against that authority are answered by Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	private Add open() {
		// Add is built through setup() with campid "1" in its intent, the same extra
		// CampusContentListTest sees the camp list put on its "+" intent.
		return Robolectric.buildActivity(Add.class,
				new Intent(RuntimeEnvironment.getApplication(), Add.class).putExtra("campid", "1")).setup().get();
	}

	/** Chooses the pictures at these rows of the picker, as the picker started from add hands them back. */
	private void choose(Add add, int... rows) {
		add.findViewById(R.id.choose_img).performClick();
		// The recorded intent serves twice: it builds ChooseImgActivity, and it is the request
		// handed back in receiveResult so Add can match the result to its request.
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		ChooseImgActivity chooser = Robolectric.buildActivity(ChooseImgActivity.class, pick).setup().get();
		GridView grid = (GridView) chooser.findViewById(R.id.chooseimg_grid);
		// Rows are clicked in the order given. The done button then sets the picker's result code
		// and intent.
		for (int row : rows) shadowOf(grid).performItemClick(row);
		chooser.findViewById(R.id.chooseimg_done).performClick();
		// The picker's own result code and result intent are delivered to Add as if the picker had
		// finished.
		shadowOf(add).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	@Test
	public void postWithTwoImagesShowsInItsCamp() {
		Add add = open();
		choose(add, 0, 1, 2);
		GridView shown = (GridView) add.findViewById(R.id.imgshow);
		// All three written pictures were chosen, so the preview grid holds 3 cells.
		assertEquals(3, shown.getAdapter().getCount());

		// Clicking the third preview starts DelImgActivity for a result. Passing its delete result
		// back to Add drops that picture, taking the grid from 3 to 2.
		shadowOf(shown).performItemClick(2);
		Intent del = shadowOf(add).getNextStartedActivityForResult().intent;
		DelImgActivity viewer = Robolectric.buildActivity(DelImgActivity.class, del).setup().get();
		viewer.findViewById(R.id.delimg_delete).performClick();
		shadowOf(add).receiveResult(del, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		assertEquals(2, shown.getAdapter().getCount());

		((TextView) add.findViewById(R.id.content)).setText("两张照片");
		add.findViewById(R.id.btn_publish).performClick();
		StandIn.waitFor(add::isFinishing);
		// Publishing is asynchronous, so the test waits for Add to be finishing and then expects
		// result code 1.
		assertEquals(1, shadowOf(add).getResultCode());

		CampusContentList camp = Robolectric.buildActivity(CampusContentList.class, Camps.open("摄影爱好者")).setup().get();
		ListView list = Camps.list(camp);
		// The camp list is reloaded from the backend. Row 2 is read only after the adapter holds
		// more than 3 rows, and the new post is expected there.
		StandIn.waitFor(() -> list.getAdapter().getCount() > 3);
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("两张照片", ((TextView) row.findViewById(R.id.content)).getText().toString());
		// With two pictures left, the second image slot is VISIBLE and the third is INVISIBLE
		// rather than GONE.
		assertEquals(View.VISIBLE, row.findViewById(R.id.img2).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.img3).getVisibility());

		row.findViewById(R.id.img2).performClick();
		View gallery = camp.findViewById(R.id.ImageGallery);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		// Tapping the second thumbnail shows the camp screen's ViewPager at index 1 of 2 pages,
		// one per remaining picture.
		assertEquals(1, ((android.support.v4.view.ViewPager) gallery).getCurrentItem());
		assertEquals(2, ((android.support.v4.view.ViewPager) gallery).getAdapter().getCount());
		// The first Back only hides the pager (GONE) and leaves the camp screen running.
		camp.onBackPressed();
		assertEquals(View.GONE, gallery.getVisibility());
		assertFalse(camp.isFinishing());
	}

	@Test
	public void pickerStopsAtSixImages() {
		Add add = open();
		add.findViewById(R.id.choose_img).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		// A post with no pictures starts the picker with total 0. The test then overrides total to
		// 5 to reach the cap sooner.
		assertEquals(0, pick.getIntExtra("total", -1));
		ChooseImgActivity chooser = Robolectric.buildActivity(ChooseImgActivity.class, pick.putExtra("total", 5)).setup().get();
		GridView grid = (GridView) chooser.findViewById(R.id.chooseimg_grid);
		// With 5 already counted, row 0 makes 6. Row 1 would make 7, so it is refused with the
		// toast.
		shadowOf(grid).performItemClick(0);
		shadowOf(grid).performItemClick(1);
		assertEquals("最多选择6张图片", ShadowToast.getTextOfLatestToast());
		chooser.findViewById(R.id.chooseimg_done).performClick();
		Bundle chosen = shadowOf(chooser).getResultIntent().getExtras();
		// The result's file_list holds only the first path written in setUp, the one picture
		// accepted before the cap.
		assertEquals(Arrays.asList(Media.paths.get(0)), chosen.getStringArrayList("file_list"));
	}

	@Test
	public void refusedPostsSaySoAndLeaveTheScreenUsable() {
		Add add = open();
		// With the text field still empty, publishing is refused with a toast.
		add.findViewById(R.id.btn_publish).performClick();
		assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());

		String name = server.state.users.get(1).name;
		// A blank name for user 1 makes the publish fail with the no-nickname toast. The finally
		// restores the name even when the wait throws, so the seeded state is not left changed.
		server.state.users.get(1).name = "";
		try {
			((TextView) add.findViewById(R.id.content)).setText("没有昵称");
			add.findViewById(R.id.btn_publish).performClick();
			StandIn.waitFor(() -> "发布失败:用户没有设置昵称".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server.state.users.get(1).name = name;
		}
		// After the refusal, the latest dialog is no longer showing and Add stays open for another
		// attempt.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(add.isFinishing());
	}
}

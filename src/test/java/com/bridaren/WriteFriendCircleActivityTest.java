package com.bridaren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.bridaren.stub.CampusServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WriteFriendCircleActivityTest {
	private CampusServer server;
	private List<String[]> talks;

	/** The gallery: every picked image is the file named by its uri's last segment. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			// For example, a picked …/images/media/picked.png resolves to <cacheDir>/picked.png.
			c.addRow(new Object[] {RuntimeEnvironment.getApplication().getCacheDir() + "/" + uri.getLastPathSegment()});
			return c;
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
		server = StandIn.server();
		DetailScreensTest.signIn(server);
		talks = server.state.seed("talks");
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
	}

	private static void png(File file, int color) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A solid 200x100 image; each caller passes its own colour so the files' bytes differ.
			Bitmap bm = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
			bm.eraseColor(color);
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Opens the writer as the friend circle's gallery entry does and picks the image file name. */
	private Activity openWithPicked(String name) throws IOException {
		png(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), 0xff3366cc);
		// With type 1 the writer starts an ACTION_PICK at once; type 0, in the last test, starts
		// nothing.
		Activity a = Robolectric.buildActivity(WriteFriendCircleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WriteFriendCircleActivity.class).putExtra("type", 1))
				.setup().get();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name)));
		return a;
	}

	private static void send(Activity a, String text) {
		((EditText) a.findViewById(R.id.write_friend_circle_edit)).setText(text);
		a.findViewById(R.id.title_function).performClick();
	}

	private static File takePhoto(Activity a, int color) throws IOException {
		a.findViewById(R.id.write_friend_circle_camera_button).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The file is written at the path the writer chose before the result arrives, so the
		// writer reads a real image.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		png(shot, color);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		return shot;
	}

	@Test
	public void talkWithAPickedAndTwoTakenPhotosIsSent() throws IOException {
		Activity a = openWithPicked("picked.png");
		File first = takePhoto(a, 0xffcc3333);
		File second = takePhoto(a, 0xff33cc33);
		assertNotEquals(first, second);
		assertEquals(View.VISIBLE, a.findViewById(R.id.write_friend_circle_image4).getVisibility());

		int before = talks.size();
		send(a, "图书馆[):]");
		StandIn.waitFor(a::isFinishing);
		assertEquals(before + 1, talks.size());
		String[] talk = talks.get(talks.size() - 1);
		assertEquals("图书馆[):]", talk[3]);
		// Three paths: the picked image first, then the two shots in order, each compared byte for
		// byte with its file.
		String[] paths = talk[4].split(" ");
		assertEquals(3, paths.length);
		assertArrayEquals(Files.readAllBytes(first.toPath()), server.state.files.get(paths[1]));
		assertArrayEquals(Files.readAllBytes(second.toPath()), server.state.files.get(paths[2]));
	}

	@Test
	public void tappedPhotoIsRemovedThroughTheDeleteScreen() throws IOException {
		Activity a = openWithPicked("removed.png");
		a.findViewById(R.id.write_friend_circle_image1).performClick();
		Intent show = shadowOf(a).getNextStartedActivityForResult().intent;
		// Tapping image1 opens the delete screen for index 0.
		assertEquals(0, show.getIntExtra("index", -1));
		Activity delete = Robolectric.buildActivity(ImageDeleteActivity.class, show).setup().get();
		delete.findViewById(R.id.image_delete_button).performClick();
		assertTrue(delete.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
		// The delete screen's result is handed back by hand, as Robolectric does not pass it
		// between the two activities.
		shadowOf(a).receiveResult(show, Activity.RESULT_OK, shadowOf(delete).getResultIntent());
		assertEquals(View.GONE, a.findViewById(R.id.write_friend_circle_image2).getVisibility());

		send(a, "没有图");
		StandIn.waitFor(a::isFinishing);
		// With no images left, the paths field is empty.
		assertEquals("", talks.get(talks.size() - 1)[4]);
	}

	@Test
	public void emptyTextIsRefusedAndARefusedTalkStays() {
		Activity a = Robolectric.buildActivity(WriteFriendCircleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WriteFriendCircleActivity.class).putExtra("type", 0))
				.setup().get();
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		send(a, "");
		// Empty text is refused locally at once, so no wait is needed before checking the toast.
		assertEquals("文字内容不能为空", ShadowToast.getTextOfLatestToast());
		int before = talks.size();
		send(a, "   ");
		StandIn.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals(before, talks.size());
	}
}

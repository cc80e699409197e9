/*
 * Tests the barcode scanner in two parts. The first is the capture screen, fed synthetic camera
 * preview frames until one contains a QR code. The second is the result screen, which classifies
 * decoded text and sets up its buttons. frame draws a QR code into the luma plane of a blank NV21
 * buffer sized to the camera's preview. result opens ResultActivity with the same format and text
 * extras that the capture screen is shown to pass. Each case in the table checks one kind of
 * content: its label, the text shown, how many buttons are visible, and the intent the first
 * button starts.
 */
package com.dalrerio.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridaren.R;
import com.bridaren.StandIn;
import com.dalrerio.barcodescanner.result.ResultActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

	/** A preview frame (NV21) of the camera's preview size, white, with the QR code of text drawn on it. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An NV21 frame holds width*height luma bytes followed by half as many chroma bytes. A
		// 640x480 preview, for example, needs 307200 + 153600 = 460800 bytes.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(data, (byte) 255);
		// A null text leaves a blank white frame, which contains no code to find.
		if (text != null) {
			// The 300x300 code is drawn 40 pixels in from the top-left corner. It only fits in the
			// luma plane when the preview is at least 340 pixels wide and high.
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < code.getHeight(); y++)
				for (int x = 0; x < code.getWidth(); x++)
					if (code.get(x, y)) data[(y + 40) * size.width + x + 40] = 0;
		}
		return data;
	}

	private static ResultActivity result(String format, String text) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
				.putExtra("format", format).putExtra("text", text);
		return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
	}

	@Test
	public void cameraFramesAreDecodedUntilOneHoldsACode() throws Exception {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		// Robolectric creates no real surface, so the test calls surfaceCreated on each registered
		// callback itself. It iterates over a copy in case a callback changes the list while the
		// loop runs.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
		// The camera is read from the private field so its shadow can feed preview frames.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		assertTrue(shadowOf(camera).isPreviewing());

		// The blank frame must not end the scan, so the code frame that follows still gets
		// decoded.
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		shadowOf(camera).invokePreviewCallback(frame(camera, "tel:13800000000"));
		StandIn.waitFor(capture::isFinishing);
		Intent started = shadowOf(capture).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("QR_CODE", started.getStringExtra("format"));
		assertEquals("tel:13800000000", started.getStringExtra("text"));
		// Only one result screen may be started, even though two frames were delivered.
		assertNull(shadowOf(capture).getNextStartedActivity());
	}

	@Test
	public void resultShowsTheContentAndItsButtonsAct() {
		ResultActivity activity = result("QR_CODE", "tel:13800000000");
		assertEquals("QR_CODE", ((TextView) activity.findViewById(R.id.format_text_view)).getText().toString());
		// The tel: text is labelled as a phone number and shown without its scheme.
		assertEquals("电话", ((TextView) activity.findViewById(R.id.type_text_view)).getText().toString());
		assertEquals("13800000000", ((TextView) activity.findViewById(R.id.contents_text_view)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.button3).getVisibility());
		Button dial = (Button) activity.findViewById(R.id.button1);
		assertEquals("拨打电话", dial.getText().toString());
		dial.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals(Uri.parse("tel:13800000000"), intent.getData());
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The bare number is on the clipboard by the time the dial click has been handled.
		assertEquals("13800000000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void eachKindOfContentGetsItsHandler() {
		// text, type label, shown contents, button count, first button's action and data
		String[][] cases = {
				{"http://h.campus.example/news", "URI标识符", "http://h.campus.example/news", "3", Intent.ACTION_VIEW, "http://h.campus.example/news"},
				{"geo:30.25,120.5", "位置", "东经:120.5°\n北纬:30.25°", "2", Intent.ACTION_VIEW, "geo:30.25,120.5"},
				{"mailto:xm@campus.example?subject=hi", "邮件", "收件人:xm@campus.example\n主题:hi", "1", Intent.ACTION_SENDTO, "mailto:xm@campus.example"},
				{"smsto:10086:ye", "短信", "号码:10086\n内容:ye", "2", Intent.ACTION_SENDTO, "smsto:10086"},
				{"MECARD:N:小明;TEL:13800000000;;", "名片", "姓名:小明\n电话:13800000000", "2", Intent.ACTION_INSERT, null},
				{"驾校报名", "文本", "驾校报名", "3", Intent.ACTION_WEB_SEARCH, null}};
		for (String[] c : cases) {
			ResultActivity activity = result("QR_CODE", c[0]);
			assertEquals(c[1], ((TextView) activity.findViewById(R.id.type_text_view)).getText().toString());
			assertEquals(c[2], ((TextView) activity.findViewById(R.id.contents_text_view)).getText().toString());
			int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
			// The first c[3] buttons must be visible and the rest gone. The geo case, for example,
			// shows button1 and button2 and hides 3 and 4. Each message includes c[0], so a
			// failure names its case.
			for (int i = 0; i < 4; i++)
				assertEquals(c[0], i < Integer.parseInt(c[3]) ? View.VISIBLE : View.GONE,
						activity.findViewById(buttons[i]).getVisibility());
			activity.findViewById(R.id.button1).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(c[0], c[4], intent.getAction());
			// The contact and plain-text cases have no URI to compare, so only their action is
			// checked.
			if (c[5] != null) assertEquals(Uri.parse(c[5]), intent.getData());
		}
	}
}

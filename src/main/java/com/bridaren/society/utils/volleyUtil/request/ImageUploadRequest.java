/*
 * Builds a multipart/form-data POST for Volley. getBody writes every text part, then every image
 * part, then the closing delimiter, all with the fixed BOUNDARY that getBodyContentType declares,
 * so the two must stay equal. The reply bytes become a String in the charset the response headers
 * name, and that String goes to the listener. The Request base class receives the same listener
 * for errors.
 */
package com.bridaren.society.utils.volleyUtil.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bridaren.society.utils.volleyUtil.form.BitmapImageForm;
import com.bridaren.society.utils.volleyUtil.form.TextForm;
import com.bridaren.society.utils.volleyUtil.listener.ResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * POSTs text fields and bitmaps as multipart/form-data and hands the reply text to the listener.
 */
public class ImageUploadRequest extends Request<String> {
	private static final String BOUNDARY = "----BridarenFormBoundary7MA4YWxkTrZu0gW";
	private static final String END = "\r\n";

	private List<TextForm> textList;
	private List<BitmapImageForm> imageList;
	private ResponseListener listener;

	public ImageUploadRequest(String url, List<TextForm> textList,
			List<BitmapImageForm> imageList, ResponseListener listener) {
		super(Method.POST, url, listener);
		this.textList = textList;
		this.imageList = imageList;
		this.listener = listener;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Text parts come first. Each one is the boundary line, a disposition header, a blank
			// line, the value and a CRLF.
			for (TextForm text : textList) {
				write(out, "--" + BOUNDARY + END
						+ "Content-Disposition: form-data; name=\"" + text.getName() + "\"" + END
						+ END + text.getValue() + END);
			}
			for (BitmapImageForm image : imageList) {
				write(out, "--" + BOUNDARY + END
						+ "Content-Disposition: form-data; name=\"" + image.getName()
						+ "\"; filename=\"" + image.getFileName() + "\"" + END
						+ "Content-Type: " + image.getMime() + END + END);
				// The image bytes go in raw, with no transfer encoding, between the headers' blank
				// line and the closing CRLF.
				out.write(image.getValue());
				write(out, END);
			}
			// The final delimiter is the boundary followed by "--". Without it the server sees an
			// unterminated body.
			write(out, "--" + BOUNDARY + "--" + END);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s) throws IOException {
		// Headers and text values are encoded as UTF-8, so non-ASCII names or values take several
		// bytes each.
		out.write(s.getBytes("UTF-8"));
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// UTF-8 applies when the headers name no charset. If the charset they name is unknown,
			// the platform default below is used instead.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}

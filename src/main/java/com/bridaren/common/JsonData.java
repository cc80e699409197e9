/*
 * Sends HTTP requests to the one URL given at construction and returns the response body as text:
 * a GET with a stored cookie, a form-urlencoded POST, and several multipart/form-data uploads of
 * image bytes or files, with or without extra text fields. Every request method opens its own
 * connection, sets it up, writes the body and reads the reply through readStream, then disconnects
 * in a finally block. The multipart bodies are built by hand from a random boundary, and
 * addContent and addFormField write their parts into the same stream before the closing boundary.
 * On failure the methods return different markers: null, "NOT 200", the HTTP reason phrase, or
 * "CONNECTION_ERROR" followed by the status code. The GET also copies the user fields of any
 * "socialList" reply into shared preferences, where other parts of the app read them.
 */
package com.bridaren.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chatuidemo.DemoApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class JsonData {

	/**
	 * Target URL for every request method; set once by the constructor and never reassigned in
	 * this class.
	 */
	private String path;
	private String Cookie;

	public JsonData(String path) {
		this.path = path;

	}

	/**
	 * Returns the UTF-8 body on status 200 and "CONNECTION_ERROR" plus the code on any other
	 * status. It returns null when the URL is malformed or an IOException occurs, because json is
	 * never assigned on those paths.
	 */
	public String getJson() {

		String json = null;
		HttpURLConnection conn = null;

		try {
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000); // 设置超时时间
			conn.setRequestMethod("GET"); // 设置请求方式
			SharedPreferences pref = DemoApplication.getInstance()
					.getSharedPreferences("key", Context.MODE_PRIVATE);
			// Sends the string stored under "cookie" in the "key" preferences file, so this GET
			// carries the same cookie state that other code saved there.
			conn.setRequestProperty("Cookie", pref.getString("cookie", null));

			Log.i("qqqq", "url = " + url.toString());
			// Asking for the header fields makes HttpURLConnection send the request and read the
			// response headers. The getResponseCode calls below then read that same exchange
			// rather than starting a new one.
			Map<String, List<String>> headerValue = conn.getHeaderFields();
			if (headerValue != null)
				Log.i("@@@@@@", "headerValue is " + headerValue.toString());
			else
				Log.i("@@@@@@", "headerValue is null");

			if (conn.getResponseCode() == 200) {
				Log.i("@@@@@@", "conn.getResponseCode()" + conn.getResponseCode());
				InputStream is = conn.getInputStream(); // 获取输入流
				byte[] data = readStream(is); // 把输入流转换成字节数组

				// Decodes as UTF-8 whatever charset the server declares.
				json = new String(data, "UTF-8"); // 把字节数组转换成字符串
				Log.i("qqqq", "original data" + json + "length = " + json.length());
				// 方便后感模块使用用户信息，保存数据到SharedPreferences中
				if (json.contains("socialList")) {
					Log.i("In JsonData", "socialList: " + json);
					// contains() is a plain substring test, so any body that mentions socialList
					// reaches this block. A parse error, or a missing socialList object that makes
					// jsonContent null, throws a RuntimeException. It is only logged here, so the
					// raw body is still returned.
					try {
					JSONObject jsonObject = JSON.parseObject(json);
					JSONObject jsonContent = jsonObject.getJSONObject("socialList");
					String userId = jsonContent.getString("userId");
					String username = jsonContent.getString("username");
					String headImage = jsonContent.getString("headImage");
					Log.i("In JsonData", "username: " + username + ",headImage: " + headImage);
					// MODE_PRIVATE is 0, so this sum equals MODE_MULTI_PROCESS alone. commit()
					// writes the three values together and synchronously before the method goes
					// on.
					SharedPreferences.Editor editor = DemoApplication.getInstance()
							.getSharedPreferences("jx_module", Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS).edit();
					editor.putString("userId", userId);
					editor.putString("username", username);
					editor.putString("headImage", headImage);
					editor.commit();
					} catch (RuntimeException e) {
						Log.v("In JsonData", e.toString());
					}
				}
			} else {
				// 对于非成功接口，统一标记为CONNECTION_ERROR + ResponseCode
				Log.i("@@@@@@", "conn.getResponseCode()" + conn.getResponseCode());
				// Example: a 404 reply yields "CONNECTION_ERROR404", so callers can tell a failure
				// by the prefix and read the code from the rest.
				json = "CONNECTION_ERROR" + conn.getResponseCode();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.v("@@@@@@", "error1");
			Log.v("@@@@@@", e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.v("@@@@@@", "error2");
			Log.v("@@@@@@", e.toString());
		} finally {
			// Runs on success, on a non-200 status and after a caught exception, so the connection
			// is released on every path.
			if (conn != null)
				conn.disconnect();
		}

		return json;
	}

	/**
	 * DataOutputStream.writeBytes keeps only the low eight bits of each char. content must
	 * therefore already be URL-encoded ASCII, such as "a=1&b=%E4%BD%A0", or non-ASCII characters
	 * are corrupted.
	 */
	public String getJsonByPost(String content) {

		// Stays "NOT 200" only if an exception happens before a response is read. A non-200 reply
		// replaces it with the server's reason phrase, such as "Not Found".
		String json = "NOT 200";

		HttpURLConnection conn = null;
		try {
			URL url = new URL(path);
			Log.i("qqqq", "URL:" + url.toString());
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000); // 设置超时时间
			conn.setRequestMethod("POST"); // 设置请求方式
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// 设置传递的参数显示的格式
			Log.i("requestHeader", conn.getRequestProperties().toString());
			// Request method and headers must all be set before connect(). After that,
			// getOutputStream starts the request body.
			conn.connect();
			// 传递参数
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			Log.i("qqqq", content);
			out.writeBytes(content);
			out.flush();
			out.close();

			// Only exactly 200 reads the body. Other success codes such as 201 fall to the else
			// branch and return the reason phrase instead.
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream(); // 获取输入流
				byte[] data = readStream(is); // 把输入流转换成字节数组

				json = new String(data, "UTF-8"); // 把字节数组转换成字符串
				Log.i("qqqq", "conn.getResponseCode() =" + conn.getResponseCode());
			} else {
				json = conn.getResponseMessage();
				Log.i("qqqq", "conn.getResponseCode() =" + conn.getResponseCode());
			}

			Map<String, List<String>> headerValue = conn.getHeaderFields();
			Log.i("@@@@@@", "headerValue is " + headerValue.toString());

		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.v("@@@@@@", "error1");
			Log.v("@@@@@@", e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.v("@@@@@@", "error2");
			Log.v("@@@@@@", e.toString());
		} finally {
			if (conn != null)
				conn.disconnect();
		}

		Log.i("qqqq", json);

		return json;
	}

	/**
	 * Uploads one in-memory image as a single file part named paramName. The body is "--B\r\n",
	 * the disposition line, "Content-Type: image/png", a blank line, the raw bytes, "\r\n" and
	 * then "--B--\r\n". The part type is always image/png, whatever the bytes are.
	 */
	public String getJsonByPostWithMultipart(byte[] fileContent, String fileName, String paramName) {

		String json = "NOT 200";

		int TIME_OUT = 10 * 1000; // 超时时间

		// A fresh random boundary for each request makes it unlikely that the same text appears
		// inside the file bytes. The header and every delimiter in the body must use this same
		// value.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识
		String PREFIX = "--";
		String LINE_END = "\r\n";

		HttpURLConnection conn = null;
		try {
			URL url = new URL(path);
			Log.i("qqqq", "URL:" + url.toString());
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT); // 设置超时时间
			conn.setRequestMethod("POST"); // 设置请求方式
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("connection", "keep-alive");
			// 设置MIME类型
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
			Log.i("requestHeader", conn.getRequestProperties().toString());
			conn.connect();
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			StringBuffer sb = new StringBuffer();

			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);

			// Example: paramName "avatar" and fileName "a.png" give Content-Disposition:
			// form-data; name="avatar"; filename="a.png". Both strings go out through writeBytes,
			// so only ASCII names survive unchanged.
			sb.append("Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + fileName + "\"" + LINE_END);
			sb.append("Content-Type: image/png" + LINE_END);
			sb.append(LINE_END);
			Log.i("qqqq", "sb = " + sb.toString());
			out.writeBytes(sb.toString());
			// The image bytes are written raw, after the headers and before the CRLF that ends the
			// part.
			out.write(fileContent);
			out.writeBytes(LINE_END);
			// The closing delimiter is the boundary with "--" on both sides. Without it the server
			// cannot tell that the body is complete.
			String endData = PREFIX + BOUNDARY + PREFIX + LINE_END;
			out.writeBytes(endData);
			out.flush();
			out.close();
			if (conn.getResponseCode() == 200) {
				InputStream requestis = conn.getInputStream(); // 获取输入流
				byte[] data = readStream(requestis); // 把输入流转换成字节数组

				json = new String(data, "UTF-8"); // 把字节数组转换成字符串
				Log.i("qqqq", "conn.getResponseCode() =" + conn.getResponseCode());
			} else {
				json = conn.getResponseMessage();
				Log.i("qqqq", "conn.getResponseCode() =" + conn.getResponseCode());
			}

			Map<String, List<String>> headerValue = conn.getHeaderFields();
			Log.i("@@@@@@", "headerValue is " + headerValue.toString());
			Log.i("@@@@@@", "Utils.JSESSIONID value is " + Utils.JSESSIONID);

		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.v("@@@@@@", e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.v("@@@@@@", "jsondata io " + e.toString() + e.getMessage());
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		Log.i("qqqq", json);

		return json;
	}

	/**
	 * 上传头像，字段名为headImage
	 * 
	 * @param fileContent
	 * @param fileName
	 * @return
	 */
	public String getJsonByPostWithMultipart(byte[] fileContent, String fileName) {
		// This overload repeats the three-argument version with the field name fixed to headImage.
		// A change to the multipart layout has to be made in each of these copies.
		String paramName = "headImage";
		String json = "NOT 200";

		int TIME_OUT = 10 * 1000; // 超时时间

		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识
		String PREFIX = "--";
		String LINE_END = "\r\n";

		HttpURLConnection conn = null;
		try {
			URL url = new URL(path);
			Log.i("qqqq", "URL:" + url.toString());
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT); // 设置超时时间
			conn.setRequestMethod("POST"); // 设置请求方式
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("connection", "keep-alive");
			// 设置MIME类型
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
			Log.i("requestHeader", conn.getRequestProperties().toString());
			conn.connect();
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			StringBuffer sb = new StringBuffer();

			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);

			sb.append("Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + fileName + "\"" + LINE_END);
			sb.append("Content-Type: image/png" + LINE_END);
			sb.append(LINE_END);
			Log.i("qqqq", "sb = " + sb.toString());
			out.writeBytes(sb.toString());
			out.write(fileContent);
			out.writeBytes(LINE_END);
			String endData = PREFIX + BOUNDARY + PREFIX + LINE_END;
			out.writeBytes(endData);
			out.flush();
			out.close();
			if (conn.getResponseCode() == 200) {
				InputStream requestis = conn.getInputStream(); // 获取输入流
				byte[] data = readStream(requestis); // 把输入流转换成字节数组

				json = new String(data, "UTF-8"); // 把字节数组转换成字符串
				Log.i("qqqq", "conn.getResponseCode() =" + conn.getResponseCode());
			} else {
				json = conn.getResponseMessage();
				Log.i("qqqq", "conn.getResponseCode() =" + conn.getResponseCode());
			}

			Map<String, List<String>> headerValue = conn.getHeaderFields();
			Log.i("@@@@@@", "headerValue is " + headerValue.toString());
			Log.i("@@@@@@", "Utils.JSESSIONID value is " + Utils.JSESSIONID);

		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.v("@@@@@@", e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.v("@@@@@@", "jsondata io " + e.toString() + e.getMessage());
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		Log.i("qqqq", json);

		return json;
	}

	public String getJsonByPostWithMultipartTopImage(byte[] fileContent, String fileName) {
		// Same as the headImage overload except for the part name topImage.
		String paramName = "topImage";
		String json = "NOT 200";

		int TIME_OUT = 10 * 1000; // 超时时间

		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识
		String PREFIX = "--";
		String LINE_END = "\r\n";

		HttpURLConnection conn = null;
		try {
			URL url = new URL(path);
			Log.i("qqqq", "URL:" + url.toString());
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT); // 设置超时时间
			conn.setRequestMethod("POST"); // 设置请求方式
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("connection", "keep-alive");
			// 设置MIME类型
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
			Log.i("requestHeader", conn.getRequestProperties().toString());
			conn.connect();
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			StringBuffer sb = new StringBuffer();

			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);

			sb.append("Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + fileName + "\"" + LINE_END);
			sb.append("Content-Type: image/png" + LINE_END);
			sb.append(LINE_END);
			Log.i("qqqq", "sb = " + sb.toString());
			out.writeBytes(sb.toString());
			out.write(fileContent);
			out.writeBytes(LINE_END);
			String endData = PREFIX + BOUNDARY + PREFIX + LINE_END;
			out.writeBytes(endData);
			out.flush();
			out.close();
			if (conn.getResponseCode() == 200) {
				InputStream requestis = conn.getInputStream(); // 获取输入流
				byte[] data = readStream(requestis); // 把输入流转换成字节数组

				json = new String(data, "UTF-8"); // 把字节数组转换成字符串
				Log.i("qqqq", "conn.getResponseCode() =" + conn.getResponseCode());
			} else {
				json = conn.getResponseMessage();
				Log.i("qqqq", "conn.getResponseCode() =" + conn.getResponseCode());
			}

			Map<String, List<String>> headerValue = conn.getHeaderFields();
			Log.i("@@@@@@", "headerValue is " + headerValue.toString());
			Log.i("@@@@@@", "Utils.JSESSIONID value is " + Utils.JSESSIONID);

		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.v("@@@@@@", e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.v("@@@@@@", "jsondata io " + e.toString() + e.getMessage());
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		Log.i("qqqq", json);

		return json;
	}

	/**
	 * Writes every file as a part under key first, then one text part per entry of params, then
	 * the closing boundary. It returns the UTF-8 body on 200 and "CONNECTION_ERROR" plus the code
	 * on any other status. It returns null if the URL is malformed or the request fails with an
	 * IOException.
	 */
	public String getJsonByPostWithMultipartimages(File files[], Set<Map.Entry<String, String>> params, String key) {
		String json = null;

		int TIME_OUT = 10 * 1000; // 超时时间

		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识
		String PREFIX = "--";
		String LINE_END = "\r\n";
		HttpURLConnection conn = null;
		try {
			URL url = new URL(path);
			Log.i("qqqq", "URL:" + url.toString());
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT); // 设置超时时间
			conn.setRequestMethod("POST"); // 设置请求方式
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("connection", "keep-alive");
			// 设置MIME类型
			conn.setRequestProperty("Content-Type", "multipart/form-data; charset=utf-8; boundary=" + BOUNDARY);
			Log.i("requestHeader", conn.getRequestProperties().toString());
			conn.connect();
			// 传递参数
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());

			/* write file content */
			addContent(files, out, BOUNDARY, key);

			/* write string content */
			addFormField(params, out, BOUNDARY);

			// 按协议，要再添加一次BOUNDARY和PREFIX标志内容的结束
			String endData = PREFIX + BOUNDARY + PREFIX + LINE_END;
			out.writeBytes(endData);
			out.flush();
			out.close();
			conn.getHeaderFields();
			if (conn.getResponseCode() == 200) {
				InputStream requestis = conn.getInputStream(); // 获取输入流
				byte[] data = readStream(requestis); // 把输入流转换成字节数组

				json = new String(data, "UTF-8"); // 把字节数组转换成字符串
				Log.i("qqqq", "conn.getResponseCode() =" + conn.getResponseCode());
			} else {
				Log.i("@@@@@@", "conn.getResponseCode()" + conn.getResponseCode());
				json = "CONNECTION_ERROR" + conn.getResponseCode();
			}

			Map<String, List<String>> headerValue = conn.getHeaderFields();
			Log.i("@@@@@@", "headerValue is " + headerValue.toString());
			Log.i("@@@@@@", "Utils.JSESSIONID value is " + Utils.JSESSIONID);

		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.v("@@@@@@", e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.v("@@@@@@", "jsondata io " + e.toString() + e.getMessage());
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		// json为null时Log会抛异常
		Log.i("qqqq", String.valueOf(json));
		return json;
	}

	/**
	 * Same flow as the method above, but it sends file parts only, with no text fields.
	 */
	public String getJsonByPostWithMultipart(File files[], String key) {
		String json = null;

		int TIME_OUT = 10 * 1000; // 超时时间
		// content 编码
		String CHARSET = "utf-8";

		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识
		String PREFIX = "--";
		String LINE_END = "\r\n";

		HttpURLConnection conn = null;
		try {
			URL url = new URL(path);
			Log.i("qqqq", "URL:" + url.toString());
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT); // 设置超时时间
			conn.setRequestMethod("POST"); // 设置请求方式
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("connection", "keep-alive");

			// 设置MIME类型
			conn.setRequestProperty("Content-Type", "multipart/form-data; charset=" + CHARSET + "; boundary=" + BOUNDARY);
			Log.i("requestHeader", conn.getRequestProperties().toString());
			conn.connect();
			// 传递参数
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());

			/* write file content */
			addContent(files, out, BOUNDARY, key);

			// 按协议，要再添加一次BOUNDARY和PREFIX标志内容的结束
			String endData = PREFIX + BOUNDARY + PREFIX + LINE_END;
			out.writeBytes(endData);
			out.flush();
			out.close();
			conn.getHeaderFields();
			if (conn.getResponseCode() == 200) {
				InputStream requestis = conn.getInputStream(); // 获取输入流
				byte[] data = readStream(requestis); // 把输入流转换成字节数组

				json = new String(data, CHARSET); // 把字节数组转换成字符串
				Log.i("qqqq", "conn.getResponseCode() =" + conn.getResponseCode());
			} else {
				Log.i("@@@@@@", "conn.getResponseCode()" + conn.getResponseCode());
				json = "CONNECTION_ERROR" + conn.getResponseCode();
			}

			Map<String, List<String>> headerValue = conn.getHeaderFields();
			Log.i("@@@@@@", "headerValue is " + headerValue.toString());
			Log.i("@@@@@@", "Utils.JSESSIONID value is " + Utils.JSESSIONID);

		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.v("@@@@@@", e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.v("@@@@@@", "jsondata io " + e.toString() + e.getMessage());
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		// json为null时Log会抛异常
		Log.i("qqqq", String.valueOf(json));
		return json;
	}

	/**
	 * Each file becomes its own part, and every part uses the same field name key. For example,
	 * key "imgs[]" with three files gives three parts named imgs[]. The whole file is read into
	 * memory before anything is written, so a file that can't be opened or read adds nothing to
	 * the body, and the loop goes on to the next file.
	 */
	private void addContent(File files[], DataOutputStream out, String BOUNDARY, String key) {
		String PREFIX = "--";
		String LINE_END = "\r\n";
		for (int i = 0; i < files.length; i++) {
			StringBuffer sb = new StringBuffer();
			Log.i("qqqq", "files path:" + files[i].getAbsoluteFile() + files[i].getName());
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			/**
			 * 这里重点注意： name里面的值为服务端需要key 只有这个key 才可以得到对应的文件 filename是文件的名字，包含后缀名的 比如:abc.png
			 */

			sb.append("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + files[i].getName() + "\"" + LINE_END);
			// Every file part is labelled image/png, whatever the file's real type is.
			sb.append("Content-Type: image/png" + LINE_END);
			sb.append(LINE_END);
			try {
				File filed = files[i];
				InputStream is = new FileInputStream(filed);
				byte[] fileData = readStream(is);
				out.writeBytes(sb.toString());
				out.write(fileData);
				out.writeBytes(LINE_END);
				out.flush();

			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Writes each map entry as a text part in the order the set iterates. The key goes into the
	 * disposition header through writeBytes, and the value is written as UTF-8 bytes. When an
	 * entry throws an IOException, the loop moves on to the next entry.
	 */
	private void addFormField(Set<Map.Entry<String, String>> params, DataOutputStream output, String BOUNDARY) {
		final String PREFIX = "--";
		final String LINE_END = "\r\n";
		for (Map.Entry<String, String> param : params) {
			StringBuilder sb = new StringBuilder();
			sb.append(new StringBuilder(PREFIX).append(BOUNDARY).append(LINE_END).toString());
			sb.append("Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END);
			sb.append(LINE_END);
			try {
				output.writeBytes(sb.toString());
				output.write(param.getValue().getBytes("UTF-8"));
				output.writeBytes(LINE_END);
			} catch (IOException e) {
				continue;
			}
		}
	}

	/**
	 * 从入流中读取数据
	 * 
	 * @param in
	 * @return
	 * @throws IOException
	 */
	private static byte[] readStream(InputStream in) throws IOException {
		// Reads the stream in chunks of up to 1024 bytes until read returns -1 and collects the
		// bytes in memory. An empty stream gives an empty array. The finally block closes the
		// input even when a read throws, and that exception still reaches the caller.
		ByteArrayOutputStream baout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				baout.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		// Closing a ByteArrayOutputStream has no effect; its bytes stay available to toByteArray.
		baout.close();
		return baout.toByteArray();

	}

	/**
	 * 第二种实现方式
	 * 
	 * @param files
	 * @param param
	 * @param key
	 * @return
	 */
	public String postWithMultipart(File files[], String param, String key) {
		// Builds the same kind of upload with Apache HttpClient: one UTF-8 text part
		// "talkContent", then each file as an "imgs[]" part of type image/png. Unlike the other
		// methods, it returns the body for any status code. It returns null only when an exception
		// is caught.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识
		// The entity writes its delimiters with this boundary. The header added below uses the
		// same value, so the two agree.
		MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY, Charset.defaultCharset());
		DefaultHttpClient httpClient = new DefaultHttpClient();

		try {
			multipartEntity.addPart("talkContent", new StringBody(param, Charset.forName("UTF-8"))); // add form field
			for (int i = 0; i < files.length; i++) {
				multipartEntity.addPart("imgs[]", new FileBody(files[i], "image/png")); // add file part
			}
			HttpPost request = new HttpPost(path);
			request.setEntity(multipartEntity);
			request.addHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			HttpResponse response = httpClient.execute(request);
			InputStream is = response.getEntity().getContent();
			// Decodes the reply with the platform default charset.
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			StringBuffer buffer = new StringBuffer();
			String line = "";
			// readLine drops line terminators, so a reply of "a\nb" comes back as "ab".
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
			in.close();
			Log.i("qqqq", "response：" + buffer.toString());
			return buffer.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager in finally closes its connections on every
			// path, including after the return inside the try.
			httpClient.getConnectionManager().shutdown();
		}

		return null;

	}
}

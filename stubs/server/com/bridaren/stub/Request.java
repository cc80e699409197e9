// Backend stand-in (stubs/server): one request to the stand-in backend, with its parameters, uploaded files and session.
package com.bridaren.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {
	/** A file part of a multipart body. */
	public static class Part {
		public final String name, fileName;
		public final byte[] data;

		Part(String name, String fileName, byte[] data) {
			this.name = name;
			this.fileName = fileName;
			this.data = data;
		}
	}

	private static final Pattern SID = Pattern.compile("PHPSESSID=([^;,\\s]+)");
	public final State state;
	public final HttpExchange exchange;
	/** Query and form fields; a body field wins over a query field of the same name. */
	public final Map<String, String> params = new HashMap<>();
	public final List<Part> files = new ArrayList<>();
	/** The session id sent back with Set-Cookie, when set. */
	String setCookie;

	Request(State state, HttpExchange x) throws IOException {
		this.state = state;
		this.exchange = x;
		form(x.getRequestURI().getRawQuery());
		byte[] body = x.getRequestBody().readAllBytes();
		String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/") && b.find()) multipart(body, "--" + b.group(1));
		else form(new String(body, StandardCharsets.ISO_8859_1));
	}

	private void form(String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) params.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private void multipart(byte[] body, String boundary) {
		String s = new String(body, StandardCharsets.ISO_8859_1);
		int i = s.indexOf(boundary);
		while (i >= 0 && !s.startsWith("--", i + boundary.length())) {
			int head = s.indexOf("\r\n\r\n", i), end = s.indexOf("\r\n" + boundary, head + 4);
			if (head < 0 || end < 0) return;
			String h = s.substring(i, head);
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(h);
			byte[] data = Arrays.copyOfRange(body, head + 4, end);
			if (!name.find()) return;
			if (file.find()) files.add(new Part(name.group(1), file.group(1), data));
			else params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
			i = end + 2;
		}
	}

	public String p(String name) {
		return params.get(name);
	}

	public String p(String name, String def) {
		String v = params.get(name);
		return v == null ? def : v;
	}

	public Part file(String name) {
		for (Part f : files) if (f.name.equals(name)) return f;
		return null;
	}

	/** The known session id this request carries (Cookie header, or a form field "Cookie"), else the last login's. */
	public String session() {
		List<String> sent = new ArrayList<>(exchange.getRequestHeaders().getOrDefault("Cookie", List.of()));
		sent.add(p("Cookie", ""));
		for (String c : sent) {
			Matcher m = SID.matcher(c);
			while (m.find()) if (state.sessions.containsKey(m.group(1))) return m.group(1);
		}
		return state.lastSession;
	}

	/** The signed-in user of this request, or null. */
	public State.User user() {
		String sid = session();
		return sid == null ? null : state.sessions.get(sid);
	}

	/** Starts a new session for u, sent back with Set-Cookie. */
	public void login(State.User u) {
		setCookie = Long.toHexString(state.random.nextLong()) + Long.toHexString(state.random.nextLong());
		state.sessions.put(setCookie, u);
		state.lastSession = setCookie;
	}

	/** Sends this request's session back with Set-Cookie. */
	public void keepSession() {
		setCookie = session();
	}
}

// Backend stand-in (stubs/server): a tiny JSON writer for the stand-in's replies (maps, lists, strings, numbers).
package com.bridaren.stub;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Json {
	private Json() {
	}

	/** An ordered object from key, value pairs: obj("status", 1, "userId", "2"). */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	public static String write(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	private static void write(StringBuilder b, Object o) {
		if (o == null) {
			b.append("null");
		} else if (o instanceof Number || o instanceof Boolean) {
			b.append(o);
		} else if (o instanceof Map) {
			char sep = '{';
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(sep);
				string(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
				sep = ',';
			}
			b.append(sep == '{' ? "{}" : "}");
		} else if (o instanceof Collection) {
			char sep = '[';
			for (Object e : (Collection<?>) o) {
				b.append(sep);
				write(b, e);
				sep = ',';
			}
			b.append(sep == '[' ? "[]" : "]");
		} else {
			string(b, o.toString());
		}
	}

	private static void string(StringBuilder b, String s) {
		b.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c == '\n') b.append("\\n");
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		b.append('"');
	}
}

// Backend stand-in (stubs/server): the boards of the stand-in backend: job boards and their pages, school news
// pages, lost and found (m=shop), the campus market (m=sale), the tree-hole (m=hole) and YiXu (m=syrian).
package com.bridaren.stub;

import static com.bridaren.stub.Json.obj;

import com.bridaren.stub.State.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Copies each seed section into a mutable list of string maps once, when install runs; added posts
 * and edits then stay in those lists for as long as the server runs. Tree-hole replies and
 * favourites live in maps local to install, and a hole's Tsum is recounted from its replies each
 * time it is listed. Seeded hole and YiXu addtime values count minutes before install and are
 * turned into epoch seconds from that moment. Listings filter rows with where, cut one page of
 * PAGE rows with page, and copy only the chosen keys with pick. On page, curPage 2 gives rows 10
 * to 19, and curPage 0 or an unparsable value gives the first page. New rows are put at the front,
 * so they list first, and nextId gives the largest numeric id plus 1, with an unparsable id
 * counted as -1. Edits go through own: they give status 100 with no signed-in user and 0 when the
 * row is missing or belongs to someone else. The HTML pages add 1 to a row's seeNum on every view.
 */
final class BoardApi {
	private static final Map<String, Object> LOGGED_OUT = obj("status", 100);
	private static final int PAGE = 10;

	private BoardApi() {
	}

	static void install(CampusServer s) {
		State st = s.state;
		long now = System.currentTimeMillis() / 1000;
		List<Map<String, String>> recruits = rows(st, "recruits", "recruitId", "board", "recruitName", "userName",
				"recruitTime", "seeNum", "body");
		List<Map<String, String>> posts = rows(st, "job_posts", "postId", "board", "postName", "companyName", "postTime",
				"seeNum", "body");
		List<Map<String, String>> news = rows(st, "school_news", "cyid", "typeid", "title", "abstract", "body");
		List<Map<String, String>> lost = rows(st, "lostfound", "id", "userId", "name", "place", "gettime", "pickupname",
				"tel", "description");
		List<Map<String, String>> sale = rows(st, "sale", "id", "userId", "category", "name", "money", "saletype",
				"salename", "tel", "description", "img", "status");
		List<Map<String, String>> holes = rows(st, "holes", "contid", "userid", "content", "addtime");
		List<Map<String, String>> syrian = rows(st, "syrian", "contid", "userid", "name", "content", "addtime");
		for (Map<String, String> m : holes) m.put("addtime", String.valueOf(now - 60 * Long.parseLong(m.get("addtime"))));
		for (Map<String, String> m : syrian) {
			m.put("addtime", String.valueOf(now - 60 * Long.parseLong(m.get("addtime"))));
			m.put("Tsum", "0");
		}
		Map<String, List<Map<String, String>>> replies = new HashMap<>();
		Map<Integer, Set<String>> holeCollects = new HashMap<>();

		// Job boards: "job" rows for any school, "cy" rows for the job portal of school 2.
		s.on("user", "newsJob", r -> obj("status", 1, "recruitList",
				pick(where(recruits, m -> m.get("board").equals("job")), "recruitName", "userName", "recruitTime", "seeNum", "recruitId")));
		s.on("cyjobnews", "jobnewlist", r -> obj("status", 1, "recruitList",
				pick(where(recruits, m -> m.get("board").equals("cy")), "recruitName", "recruitTime", "seeNum", "recruitId")));
		s.on("index", "job", r -> obj("status", 1, "postList",
				pick(where(posts, m -> m.get("board").equals("job")), "postName", "companyName", "postTime", "seeNum", "postId")));
		s.on("cyjobnews", "job", r -> {
			String key = r.p("key", "");
			return obj("status", 1, "postList", pick(page(where(posts, m -> m.get("board").equals("cy")
					&& (m.get("postName").contains(key) || m.get("companyName").contains(key))), r),
					"postName", "companyName", "postTime", "postId"));
		});
		s.on("cyjobnews", "jobnewsinfoHTML", r -> html(find(recruits, "recruitId", r.p("id")), "recruitName"));
		s.on("index", "jobinfoHTML", r -> html(find(posts, "postId", r.p("id")), "postName"));
		s.on("cyjobnews", "jobinfoHTML", r -> html(find(posts, "postId", r.p("id")), "postName"));

		// School news articles by type.
		s.on("cynews", "index", r -> {
			List<Map<String, String>> list = page(where(news, m -> m.get("typeid").equals(r.p("typeid"))), r);
			List<Object> out = new ArrayList<>();
			for (Map<String, String> m : list)
				out.add(obj("title", m.get("title"), "icon", "", "cyid", m.get("cyid"), "abstract", m.get("abstract")));
			return obj("status", 1, "list", out);
		});
		s.on("cynews", "newsinfoHTML", r -> html(find(news, "cyid", r.p("id")), "title"));

		// Lost and found.
		String[] lostFields = {"id", "name", "gettime", "place", "description", "tel", "pickupname"};
		s.on("shop", "index", r -> {
			String kw = r.p("keyword", "");
			return obj("status", 1, "list", pick(page(where(lost, m -> m.get("name").contains(kw)
					|| m.get("place").contains(kw) || m.get("description").contains(kw)), r), lostFields));
		});
		s.on("shop", "myShop", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			return obj("status", 1, "list", pick(page(mine(lost, u), r), lostFields));
		});
		s.on("shop", "add", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			Map<String, String> m = new HashMap<>();
			m.put("id", nextId(lost, "id"));
			m.put("userId", String.valueOf(u.id));
			lost.add(0, fill(m, r, "name", "place", "gettime", "pickupname", "tel", "description"));
			return obj("status", 1);
		});
		s.on("shop", "editMyShopInfo", r -> {
			Map<String, String> m = own(lost, r, r.p("id", ""));
			if (m == null) return obj("status", r.user() == null ? 100 : 0);
			fill(m, r, "name", "place", "gettime", "pickupname", "tel", "description");
			return obj("status", 1);
		});

		// Campus market.
		String[] saleFields = {"id", "name", "money", "tel", "saletype", "img", "description", "status"};
		s.on("sale", "category", r -> {
			List<Object> list = new ArrayList<>();
			for (String[] f : st.seed("sale_categories")) list.add(obj("name", f[1], "cateId", f[0]));
			return obj("status", 1, "category", list);
		});
		s.on("sale", "index", r -> {
			String kw = r.p("keyword", ""), cate = r.p("cateId", "");
			return obj("status", 1, "list", pick(page(where(sale, m -> (cate.isEmpty() || m.get("category").equals(cate))
					&& (m.get("name").contains(kw) || m.get("description").contains(kw))), r), saleFields));
		});
		s.on("sale", "myShop", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			return obj("status", 1, "list", pick(page(mine(sale, u), r), saleFields));
		});
		s.on("sale", "myShopInfo", r -> {
			Map<String, String> m = find(sale, "id", r.p("id"));
			if (m == null) return obj("status", 0);
			return obj("status", 1, "info", pick(List.of(m), "name", "saletype", "money", "salename", "tel", "description",
					"img", "status", "category"));
		});
		s.on("sale", "add", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			Map<String, String> m = new HashMap<>();
			m.put("id", nextId(sale, "id"));
			m.put("userId", String.valueOf(u.id));
			m.put("status", "0");
			m.put("img", "");
			sale.add(0, image(st, r, fill(m, r, "category", "name", "money", "saletype", "salename", "tel", "description")));
			return obj("status", 1);
		});
		s.on("sale", "editMyShopInfo", r -> {
			Map<String, String> m = own(sale, r, r.p("id", ""));
			if (m == null) return obj("status", r.user() == null ? 100 : 0);
			image(st, r, fill(m, r, "category", "name", "money", "saletype", "salename", "tel", "description"));
			return obj("status", 1);
		});
		s.on("sale", "sold", r -> {
			Map<String, String> m = own(sale, r, r.p("sid", ""));
			if (m == null) return obj("status", r.user() == null ? 100 : 0);
			m.put("status", "1");
			return obj("status", 1);
		});

		// Tree-hole: posts, replies (Tsum counts them) and each user's favourites.
		String[] holeFields = {"contid", "userid", "content", "Tsum", "addtime"};
		s.on("hole", "hole_list", r -> {
			String text = r.p("content", "");
			return obj("status", 1, "holelist", withTsum(page(where(holes, m -> m.get("content").contains(text)), r),
					replies, holeFields));
		});
		s.on("hole", "hole_add", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			if (r.p("content", "").isEmpty()) return obj("status", 0);
			holes.add(0, post(nextId(holes, "contid"), u, r.p("content"), now()));
			return obj("status", 1);
		});
		s.on("hole", "hole_newsview", r -> {
			User u = r.user();
			String contid = r.p("contid", "");
			List<Map<String, String>> list = replies.getOrDefault(contid, List.of());
			boolean collected = u != null && holeCollects.getOrDefault(u.id, Set.of()).contains(contid);
			return obj("status", 1, "hole_newsreply", page(list, r), "collect", collected ? "1" : "0");
		});
		s.on("hole", "add_hole_reply", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			String contid = r.p("contid", "");
			if (find(holes, "contid", contid) == null || r.p("reply_cont", "").isEmpty()) return obj("status", 0);
			List<Map<String, String>> list = replies.computeIfAbsent(contid, k -> new ArrayList<>());
			Map<String, String> m = new LinkedHashMap<>();
			m.put("replyId", String.valueOf(replies.values().stream().mapToInt(List::size).sum() + 1));
			m.put("b_uid", r.p("b_uid", ""));
			m.put("h_uid", String.valueOf(u.id));
			m.put("contid", contid);
			m.put("top_id", r.p("top_id", ""));
			m.put("reply_cont", r.p("reply_cont"));
			m.put("addtime", now());
			list.add(m);
			return obj("status", 1);
		});
		s.on("hole", "collect", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			String contid = r.p("contid", "");
			Set<String> mineSet = holeCollects.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
			boolean done = "add".equals(r.p("type")) ? find(holes, "contid", contid) != null && mineSet.add(contid)
					: "del".equals(r.p("type")) && mineSet.remove(contid);
			return obj("status", done ? 1 : 0);
		});
		s.on("hole", "collect_list", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			Set<String> ids = holeCollects.getOrDefault(u.id, Set.of());
			return obj("status", 1, "collect_list", withTsum(page(where(holes, m -> ids.contains(m.get("contid"))), r),
					replies, holeFields));
		});

		// YiXu.
		s.on("syrian", "syrian_list", r -> {
			String text = r.p("content", "");
			return obj("status", 1, "syrianlist", pick(page(where(syrian, m -> m.get("content").contains(text)), r),
					"contid", "userid", "content", "Tsum", "addtime", "name"));
		});
		s.on("syrian", "syrian_add", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			if (r.p("content", "").isEmpty()) return obj("status", 0);
			Map<String, String> m = post(nextId(syrian, "contid"), u, r.p("content"), now());
			m.put("name", u.name);
			syrian.add(0, m);
			return obj("status", 1);
		});
	}

	/** The seed lines of a section as mutable maps under the given keys. */
	private static List<Map<String, String>> rows(State st, String section, String... keys) {
		List<Map<String, String>> list = new ArrayList<>();
		for (String[] f : st.seed(section)) {
			Map<String, String> m = new LinkedHashMap<>();
			for (int i = 0; i < keys.length; i++) m.put(keys[i], f[i]);
			list.add(m);
		}
		return list;
	}

	private static List<Map<String, String>> where(List<Map<String, String>> list, Predicate<Map<String, String>> p) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> m : list) if (p.test(m)) out.add(m);
		return out;
	}

	private static List<Map<String, String>> mine(List<Map<String, String>> list, User u) {
		return where(list, m -> m.get("userId").equals(String.valueOf(u.id)));
	}

	/** The rows of page curPage (from 1), PAGE a page. */
	private static List<Map<String, String>> page(List<Map<String, String>> list, Request r) {
		int from = Math.max(0, (AccountApi.parse(r.p("curPage", "1")) - 1) * PAGE);
		return from >= list.size() ? List.of() : list.subList(from, Math.min(list.size(), from + PAGE));
	}

	private static List<Object> pick(List<Map<String, String>> list, String... keys) {
		List<Object> out = new ArrayList<>();
		for (Map<String, String> m : list) {
			Map<String, Object> o = new LinkedHashMap<>();
			for (String k : keys) o.put(k, m.get(k));
			out.add(o);
		}
		return out;
	}

	private static List<Object> withTsum(List<Map<String, String>> list, Map<String, List<Map<String, String>>> replies,
			String... keys) {
		for (Map<String, String> m : list)
			m.put("Tsum", String.valueOf(replies.getOrDefault(m.get("contid"), List.of()).size()));
		return pick(list, keys);
	}

	private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
		for (Map<String, String> m : list) if (m.get(key).equals(value)) return m;
		return null;
	}

	/** The row with this id when the request's signed-in user posted it, else null. */
	private static Map<String, String> own(List<Map<String, String>> list, Request r, String id) {
		User u = r.user();
		Map<String, String> m = find(list, "id", id);
		return u == null || m == null || !m.get("userId").equals(String.valueOf(u.id)) ? null : m;
	}

	private static Map<String, String> fill(Map<String, String> m, Request r, String... keys) {
		for (String k : keys) m.put(k, r.p(k, m.getOrDefault(k, "")));
		return m;
	}

	/** Stores the request's "img" part, if any, as the row's picture. */
	private static Map<String, String> image(State st, Request r, Map<String, String> m) {
		Request.Part img = r.file("img");
		if (img != null) {
			m.put("img", "upload/sale/" + m.get("id") + "_" + st.files.size() + ".png");
			st.files.put(m.get("img"), img.data);
		}
		return m;
	}

	private static Map<String, String> post(String id, User u, String content, String addtime) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("contid", id);
		m.put("userid", String.valueOf(u.id));
		m.put("content", content);
		m.put("Tsum", "0");
		m.put("addtime", addtime);
		return m;
	}

	private static String nextId(List<Map<String, String>> list, String key) {
		return String.valueOf(list.stream().mapToInt(m -> AccountApi.parse(m.get(key))).max().orElse(0) + 1);
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** The HTML page of a row (its title and "body"), counting the view in its "seeNum". */
	private static String html(Map<String, String> m, String titleKey) {
		if (m == null) return "<html><body><p>该信息不存在</p></body></html>";
		if (m.containsKey("seeNum")) m.put("seeNum", String.valueOf(AccountApi.parse(m.get("seeNum")) + 1));
		return "<html><head><meta charset=\"utf-8\"><title>" + m.get(titleKey) + "</title></head><body><h3>"
				+ m.get(titleKey) + "</h3><p>" + m.get("body") + "</p></body></html>";
	}
}

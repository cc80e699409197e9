// Backend stand-in (stubs/server): the news, notice and friend-circle area of the stand-in backend: news lists,
// pages, comments and favourites; notices with their details; talks with photos, votes and comments.
package com.bridaren.stub;

import static com.bridaren.stub.AccountApi.parse;
import static com.bridaren.stub.AccountApi.schoolName;
import static com.bridaren.stub.Json.obj;

import com.bridaren.stub.State.User;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class SocialApi {
	private static final Map<String, Object> LOGGED_OUT = obj("status", 100);
	private static final int PAGE = 10;
	// Field indexes of the seed sections (see seed.txt).
	private static final int N_TITLE = 2, N_SUMMARY = 3, N_THUMB = 4, N_PERSON = 5, N_PUBLISHER = 6, N_DATE = 7,
			N_READ = 8, N_CONTENT = 9;
	private static final int T_USER = 1, T_TIME = 2, T_UP = 3, T_DOWN = 4, T_IMGS = 5, T_TEXT = 6;

	private SocialApi() {
	}

	static void install(CampusServer s) {
		State st = s.state;
		Set<String> read = new HashSet<>(), votes = new HashSet<>();

		s.on("news", "news", r -> {
			Map<String, List<Object>> days = new LinkedHashMap<>();
			User u = r.user();
			List<String[]> all = newest(st.seed("news"), f -> true);
			for (String[] f : page(all, r.p("curPage"))) {
				String day = f[N_DATE].substring(0, 10);
				days.computeIfAbsent(day, k -> new ArrayList<>()).add(obj("ymd", day.replace("-", ""), "newid", f[0],
						"title", f[N_TITLE], "summary", f[N_SUMMARY], "thumbImage", f[N_THUMB], "publishDate", f[N_DATE],
						"readTimes", f[N_READ], "publishId", f[N_PUBLISHER], "publishPerson", f[N_PERSON], "sourceUrl", "",
						"isCollected", collected(u, "news:" + f[0]), "DqDate", day));
			}
			List<Object> news = new ArrayList<>();
			days.forEach((day, list) -> news.add(obj("day", day, "newlist", list)));
			Map<String, Object> out = obj("status", 1, "news", news);
			if (!all.isEmpty()) out.put("newtop", obj("title", all.get(0)[N_TITLE], "thumbImage", all.get(0)[N_THUMB],
					"newid", all.get(0)[0]));
			return out;
		});
		s.on("index", "news", r -> {
			User u = r.user();
			String manager = r.p("managerid");
			List<Object> list = new ArrayList<>();
			for (String[] f : page(newest(st.seed("news"), f -> manager == null || f[1].equals(manager)), r.p("curPage"))) {
				Map<String, Object> m = obj("id", f[0], "title", f[N_TITLE], "summary", f[N_SUMMARY], "publishPerson",
						f[N_PERSON], "publishDate", f[N_DATE], "readTimes", f[N_READ], "reviewNum",
						newest(st.seed("newsComments"), c -> c[1].equals(f[0])).size(), "publishId", f[N_PUBLISHER],
						"isCollected", collected(u, "news:" + f[0]));
				if (!f[N_THUMB].isEmpty()) m.put("thumbImage", f[N_THUMB]);
				list.add(m);
			}
			return obj("status", 1, "news", list);
		});
		s.on("news", "newsinfoHTML", r -> {
			String[] f = st.find("news", r.p("id", ""));
			if (f == null) return "<html><body><p>该资讯不存在</p></body></html>";
			f[N_READ] = String.valueOf(parse(f[N_READ]) + 1);
			return "<html><head><meta charset=\"utf-8\"><title>" + f[N_TITLE] + "</title></head><body><h3>" + f[N_TITLE]
					+ "</h3><p>" + f[N_PERSON] + " " + f[N_DATE] + " 阅读 " + f[N_READ] + "</p><div>" + f[N_CONTENT]
					+ "</div></body></html>";
		});
		s.on("news", "newsReplyList", r -> {
			List<Object> list = new ArrayList<>();
			String id = r.p("id", "");
			for (String[] c : page(newest(st.seed("newsComments"), c -> c[1].equals(id)), r.p("curPage"))) {
				User a = st.users.get(parse(c[2]));
				String[] to = st.find("newsComments", c[3]);
				User o = to == null ? null : st.users.get(parse(to[2]));
				Map<String, Object> m = obj("userId", String.valueOf(a.id), "userName", a.name, "otherId",
						o == null ? "" : String.valueOf(o.id), "otherName", o == null ? "" : o.name, "commentId", c[0],
						"commentCon", c[5], "commentTime", c[4]);
				if (!a.headImage.isEmpty()) m.put("headImage", a.headImage);
				if (o != null && !o.headImage.isEmpty()) m.put("otherImage", o.headImage);
				list.add(m);
			}
			return obj("status", 1, "newsComList", list);
		});
		CampusServer.Route newsReplyAdd = r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			String comment = r.p("comment", "");
			if (st.find("news", r.p("newsId", "")) == null || comment.trim().isEmpty()) return obj("status", 0);
			List<String[]> comments = st.seed("newsComments");
			comments.add(new String[] {nextId(comments), r.p("newsId"), String.valueOf(u.id),
					r.p("replyid", r.p("replyId", "")), now(), comment});
			return obj("status", 1);
		};
		s.on("news", "newsReplyAdd", newsReplyAdd);
		s.on("index", "newsReplyAdd", newsReplyAdd);
		s.on("index", "collect", r -> toggle(st, r, "news", "news:" + r.p("newsId", "")));
		s.on("index", "collectNotice", r -> toggle(st, r, "notices", "notice:" + r.p("id", "")));

		s.on("notice", "noticeList", r -> {
			User u = r.user();
			String type = r.p("typeid", "0"), key = r.p("primaryKey", "");
			List<Object> list = new ArrayList<>();
			for (String[] f : page(newest(st.seed("notices"), f -> ("0".equals(type) || f[1].equals(type))
					&& (f[2].contains(key) || f[8].contains(key))), r.p("curPage"))) {
				list.add(obj("thumbImage", f[6], "id", f[0], "title", f[2], "sendDate", f[5], "inforUserName", f[3],
						"isRead", u != null && read.contains(u.id + ":" + f[0]) ? 1 : 0));
			}
			return obj("status", 1, "notifications", list);
		});
		s.on("/GXT/notice", "noticeDetail", r -> {
			String[] f = st.find("notices", r.p("id", ""));
			if (f == null) return obj("status", 0);
			User u = r.user();
			if (u != null) read.add(u.id + ":" + f[0]);
			return obj("status", 1, "sourceUrl", obj("id", f[0], "title", f[2], "inforUserName", f[3], "sendDate", f[5],
					"content", f[8], "isCollected", "1".equals(collected(u, "notice:" + f[0])) ? 1 : 0));
		});
		s.on("notice", "noticeDel", r -> {
			if (r.user() == null) return LOGGED_OUT;
			return obj("status", st.seed("notices").remove(st.find("notices", r.p("id", ""))) ? 1 : 0);
		});

		s.on("gossip", "dynamicState", r -> {
			User u = r.user();
			String type = r.p("typeId", "1"), userId = r.p("userId", "");
			Predicate<String[]> keep;
			if (type.equals("2")) {
				if (u == null) return LOGGED_OUT;
				keep = t -> u.follows.contains(parse(t[T_USER]));
			} else if (type.equals("3")) {
				keep = t -> parse(t[T_UP]) > 0;
			} else if (type.equals("4")) {
				keep = t -> t[T_USER].equals(userId);
			} else {
				keep = t -> u == null || String.valueOf(u.school).equals(st.users.get(parse(t[T_USER])).school);
			}
			List<Object> list = new ArrayList<>();
			for (String[] t : page(newest(st.seed("talks"), keep), r.p("curPage"))) list.add(talk(st, t));
			Map<String, Object> out = obj("talkList", list);
			User o = st.users.get(parse(userId));
			if (type.equals("4") && o != null) out.putAll(obj("photoUrl", "", "headImage", o.headImage, "sex", o.sex,
					"school", schoolName(st, o), "college", o.college, "isMyAttention",
					u != null && u.follows.contains(o.id) ? 1 : 0));
			return out;
		});
		s.on("gossip", "spread", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			String[] t = st.find("talks", r.p("talkId", ""));
			int exp = parse(r.p("typeExp", ""));
			// The feed sends 2 for down, the talk's detail -1; down counts are kept negative.
			if (t == null || exp != 1 && exp != 2 && exp != -1) return obj("status", 0);
			if (!votes.add(u.id + ":" + t[0])) return obj("status", -1);
			if (exp == 1) t[T_UP] = String.valueOf(parse(t[T_UP]) + 1);
			else t[T_DOWN] = String.valueOf(parse(t[T_DOWN]) - 1);
			return obj("status", 1);
		});
		s.on("gossip", "writegossip", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			String text = r.p("talkContent", "");
			if (text.trim().isEmpty()) return obj("status", 0);
			List<String[]> talks = st.seed("talks");
			String id = nextId(talks);
			List<String> imgs = new ArrayList<>();
			for (Request.Part p : r.files) {
				if (!p.name.equals("imgs[]")) continue;
				String path = "upload/talk/" + id + "_" + imgs.size() + ".png";
				st.files.put(path, p.data);
				imgs.add(path);
			}
			talks.add(new String[] {id, String.valueOf(u.id), now(), "0", "0", String.join(" ", imgs), text});
			return obj("status", 1);
		});
		s.on("gossip", "dynamicStateDel", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			String[] t = st.find("talks", r.p("talkId", ""));
			if (t == null || parse(t[T_USER]) != u.id) return obj("status", 0);
			st.seed("talks").remove(t);
			st.seed("talkComments").removeIf(c -> c[1].equals(t[0]));
			return obj("status", 1);
		});
		s.on("gossip", "talkDetails", r -> {
			String[] t = st.find("talks", r.p("talkId", ""));
			if (t == null) return obj("status", 0);
			List<Object> comments = new ArrayList<>();
			for (String[] c : st.seed("talkComments")) if (c[1].equals(t[0])) comments.add(comment(st, c));
			return obj("status", 1, "talk", talk(st, t), "commentList", comments);
		});
		s.on("gossip", "writeComment", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			String[] t = st.find("talks", r.p("talkId", ""));
			String content = r.p("content", "");
			if (t == null || content.trim().isEmpty()) return obj("status", 0);
			List<String[]> comments = st.seed("talkComments");
			comments.add(new String[] {nextId(comments), t[0], String.valueOf(u.id), r.p("otherId", "0"),
					r.p("commentId", "0"), now(), content});
			return obj("status", 1);
		});
		s.on("gossip", "delGossip", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			String[] c = st.find("talkComments", r.p("id", ""));
			if (c == null || parse(c[2]) != u.id) return obj("status", 0);
			st.seed("talkComments").remove(c);
			return obj("status", 1);
		});
		s.on("gossip", "myComment", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			String me = String.valueOf(u.id);
			List<Object> list = new ArrayList<>();
			for (String[] c : page(newest(st.seed("talkComments"), c -> !c[2].equals(me) && (c[3].equals(me)
					|| st.find("talks", c[1]) != null && st.find("talks", c[1])[T_USER].equals(me))), r.p("curPage"))) {
				Map<String, Object> m = comment(st, c);
				m.put("talkId", parse(c[1]));
				m.put("talkcontent", st.find("talks", c[1])[T_TEXT]);
				list.add(m);
			}
			return obj("status", 1, "commentList", list);
		});
	}

	/** A talk as the feeds and the talk's detail read it. */
	private static Map<String, Object> talk(State st, String[] t) {
		User a = st.users.get(parse(t[T_USER]));
		List<Object> imgs = new ArrayList<>();
		for (String p : t[T_IMGS].split(" ")) if (!p.isEmpty()) imgs.add(obj("imgUrl", p));
		int comments = 0;
		for (String[] c : st.seed("talkComments")) if (c[1].equals(t[0])) comments++;
		return obj("talkId", parse(t[0]), "userId", a.id, "userName", a.name, "headUrl", a.headImage, "talkcontent",
				t[T_TEXT], "talkTime", t[T_TIME], "commentCnt", comments, "commentUp", parse(t[T_UP]), "commentDown",
				parse(t[T_DOWN]), "school", schoolName(st, a), "sex", String.valueOf(a.sex), "imgList", imgs);
	}

	private static Map<String, Object> comment(State st, String[] c) {
		User a = st.users.get(parse(c[2])), o = st.users.get(parse(c[3]));
		return obj("commentId", parse(c[0]), "userId", a.id, "userName", a.name, "headUrl", a.headImage, "otherId",
				o == null ? 0 : o.id, "otherName", o == null ? "" : o.name, "content", c[6], "commentTime", c[5]);
	}

	/** Toggles key in the user's favourites when the item exists in section. */
	private static Map<String, Object> toggle(State st, Request r, String section, String key) {
		User u = r.user();
		if (u == null) return LOGGED_OUT;
		if (st.find(section, key.substring(key.indexOf(':') + 1)) == null) return obj("status", 0);
		if (!u.collects.remove(key)) u.collects.add(key);
		return obj("status", 1);
	}

	private static String collected(User u, String key) {
		return u != null && u.collects.contains(key) ? "1" : "0";
	}

	/** The lines of a section that keep holds, newest (last added) first. */
	private static List<String[]> newest(List<String[]> section, Predicate<String[]> keep) {
		List<String[]> list = new ArrayList<>();
		for (String[] f : section) if (keep.test(f)) list.add(f);
		Collections.reverse(list);
		return list;
	}

	/** Page curPage (from 1) of PAGE items; no page, or page 0, is the whole list. */
	private static <T> List<T> page(List<T> all, String curPage) {
		int p = curPage == null ? 0 : parse(curPage);
		if (p <= 0) return all;
		return all.subList(Math.min(all.size(), (p - 1) * PAGE), Math.min(all.size(), p * PAGE));
	}

	private static String nextId(List<String[]> section) {
		int max = 0;
		for (String[] f : section) max = Math.max(max, parse(f[0]));
		return String.valueOf(max + 1);
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}
}

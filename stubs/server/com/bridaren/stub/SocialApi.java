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
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class SocialApi {
	private static final Map<String, Object> LOGGED_OUT = obj("status", 100);
	private static final int PAGE = 10;
	// Field indexes of the seed sections (see seed.txt); the profile area reads the first fields of the same lines.
	private static final int N_TITLE = 2, N_SUMMARY = 3, N_THUMB = 4, N_DATE = 5, N_READ = 6, N_PUBLISHER = 8,
			N_PERSON = 9, N_MANAGER = 10, N_CONTENT = 11;
	private static final int M_TITLE = 1, M_THUMB = 3, M_SENDER = 4, M_DATE = 6, M_TYPE = 7, M_CONTENT = 8;
	private static final int T_USER = 1, T_TIME = 2, T_TEXT = 3, T_IMGS = 4, T_UP = 5, T_DOWN = 6;
	private static final int C_ITEM = 1, C_USER = 2, C_OTHER = 3, C_REPLIED = 4, C_TEXT = 5, C_TIME = 6;

	private SocialApi() {
	}

	static void install(CampusServer s) {
		State st = s.state;
		Set<String> read = new HashSet<>(), votes = new HashSet<>();

		s.on("news", "news", r -> {
			Map<String, List<Object>> days = new LinkedHashMap<>();
			User u = r.user();
			List<String[]> all = latest(st.seed("topicNews"), N_DATE, f -> true);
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
			for (String[] f : page(latest(st.seed("topicNews"), N_DATE,
					f -> manager == null || field(f, N_MANAGER, "0").equals(manager)), r.p("curPage"))) {
				Map<String, Object> m = obj("id", f[0], "title", f[N_TITLE], "summary", f[N_SUMMARY], "publishPerson",
						f[N_PERSON], "publishDate", f[N_DATE], "readTimes", f[N_READ], "reviewNum",
						comments(st, "newsComments", f[0]).size(), "publishId", f[N_PUBLISHER],
						"isCollected", collected(u, "news:" + f[0]));
				if (!f[N_THUMB].isEmpty()) m.put("thumbImage", f[N_THUMB]);
				list.add(m);
			}
			return obj("status", 1, "news", list);
		});
		s.on("news", "newsinfoHTML", r -> {
			String[] f = st.find("topicNews", r.p("id", ""));
			// a job board's recruitment is an article too, with its own page
			if (f == null) return s.route("cyjobnews", "jobnewsinfoHTML").handle(r);
			f[N_READ] = String.valueOf(parse(f[N_READ]) + 1);
			return "<html><head><meta charset=\"utf-8\"><title>" + f[N_TITLE] + "</title></head><body><h3>" + f[N_TITLE]
					+ "</h3><p>" + f[N_PERSON] + " " + f[N_DATE] + " 阅读 " + f[N_READ] + "</p><div>"
					+ field(f, N_CONTENT, f[N_SUMMARY]) + "</div></body></html>";
		});
		s.on("news", "newsReplyList", r -> {
			List<Object> list = new ArrayList<>();
			for (String[] c : page(comments(st, "newsComments", r.p("id", "")), r.p("curPage"))) {
				User a = st.users.get(parse(c[C_USER])), o = st.users.get(parse(c[C_OTHER]));
				Map<String, Object> m = obj("userId", String.valueOf(a.id), "userName", a.name, "otherId",
						o == null ? "" : String.valueOf(o.id), "otherName", o == null ? "" : o.name, "commentId", c[0],
						"commentCon", c[C_TEXT], "commentTime", c[C_TIME]);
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
			if (st.find("topicNews", r.p("newsId", "")) == null || comment.trim().isEmpty()) return obj("status", 0);
			List<String[]> comments = st.seed("newsComments");
			String[] old = st.find("newsComments", r.p("replyid", r.p("replyId", "")));
			comments.add(new String[] {nextId(comments), r.p("newsId"), String.valueOf(u.id),
					old == null ? "0" : old[C_USER], old == null ? "0" : old[0], comment, now()});
			return obj("status", 1);
		};
		s.on("news", "newsReplyAdd", newsReplyAdd);
		s.on("index", "newsReplyAdd", newsReplyAdd);
		s.on("index", "collect", r -> toggle(st, r, "topicNews", "news:" + r.p("newsId", "")));
		s.on("index", "collectNotice", r -> toggle(st, r, "notices", "notice:" + r.p("id", "")));

		s.on("notice", "noticeList", r -> {
			User u = r.user();
			String type = r.p("typeid", "0"), key = r.p("primaryKey", "");
			List<Object> list = new ArrayList<>();
			for (String[] f : page(latest(st.seed("notices"), M_DATE, f -> ("0".equals(type)
					|| field(f, M_TYPE, "5").equals(type)) && (f[M_TITLE].contains(key) || content(f).contains(key))),
					r.p("curPage"))) {
				list.add(obj("thumbImage", f[M_THUMB], "id", f[0], "title", f[M_TITLE], "sendDate", f[M_DATE],
						"inforUserName", f[M_SENDER], "isRead", u != null && read.contains(u.id + ":" + f[0]) ? 1 : 0));
			}
			return obj("status", 1, "notifications", list);
		});
		s.on("/GXT/notice", "noticeDetail", r -> {
			String[] f = st.find("notices", r.p("id", ""));
			if (f == null) return obj("status", 0);
			User u = r.user();
			if (u != null) read.add(u.id + ":" + f[0]);
			return obj("status", 1, "sourceUrl", obj("id", f[0], "title", f[M_TITLE], "inforUserName", f[M_SENDER],
					"sendDate", f[M_DATE], "content", content(f), "isCollected",
					"1".equals(collected(u, "notice:" + f[0])) ? 1 : 0));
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
				keep = t -> parse(field(t, T_UP, "0")) > 0;
			} else if (type.equals("4")) {
				keep = t -> t[T_USER].equals(userId);
			} else {
				keep = t -> u == null || String.valueOf(u.school).equals(st.users.get(parse(t[T_USER])).school);
			}
			List<Object> list = new ArrayList<>();
			for (String[] t : page(latest(st.seed("talks"), T_TIME, keep), r.p("curPage"))) list.add(talk(st, t));
			Map<String, Object> out = obj("status", 1, "talkList", list);
			User o = st.users.get(parse(userId));
			if (type.equals("4") && o != null) out.putAll(obj("photoUrl", ProfileApi.contact(st, o)[4], "headImage", o.headImage, "sex", o.sex,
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
			String[] w = Arrays.copyOf(t, T_DOWN + 1);
			for (int i = T_UP; i <= T_DOWN; i++) w[i] = field(t, i, "0");
			st.seed("talks").set(st.seed("talks").indexOf(t), w);
			int i = exp == 1 ? T_UP : T_DOWN;
			w[i] = String.valueOf(parse(w[i]) + (exp == 1 ? 1 : -1));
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
			talks.add(new String[] {id, String.valueOf(u.id), now(), text, String.join(" ", imgs), "0", "0"});
			return obj("status", 1);
		});
		s.on("gossip", "dynamicStateDel", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			String[] t = st.find("talks", r.p("talkId", ""));
			if (t == null || parse(t[T_USER]) != u.id) return obj("status", 0);
			st.seed("talks").remove(t);
			st.seed("talkComments").removeIf(c -> c[C_ITEM].equals(t[0]));
			return obj("status", 1);
		});
		s.on("gossip", "talkDetails", r -> {
			String[] t = st.find("talks", r.p("talkId", ""));
			if (t == null) return obj("status", 0);
			List<Object> list = new ArrayList<>();
			for (String[] c : st.seed("talkComments")) if (c[C_ITEM].equals(t[0])) list.add(comment(st, c));
			return obj("status", 1, "talk", talk(st, t), "commentList", list);
		});
		s.on("gossip", "writeComment", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			String[] t = st.find("talks", r.p("talkId", ""));
			String content = r.p("content", "");
			if (t == null || content.trim().isEmpty()) return obj("status", 0);
			List<String[]> comments = st.seed("talkComments");
			comments.add(new String[] {nextId(comments), t[0], String.valueOf(u.id), r.p("otherId", "0"),
					r.p("commentId", "0"), content, now()});
			return obj("status", 1);
		});
		s.on("gossip", "delGossip", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			String[] c = st.find("talkComments", r.p("id", ""));
			if (c == null || parse(c[C_USER]) != u.id) return obj("status", 0);
			st.seed("talkComments").remove(c);
			return obj("status", 1);
		});
		s.on("gossip", "myComment", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			String me = String.valueOf(u.id);
			List<Object> list = new ArrayList<>();
			for (String[] c : page(latest(st.seed("talkComments"), C_TIME, c -> !c[C_USER].equals(me)
					&& (c[C_OTHER].equals(me) || st.find("talks", c[C_ITEM]) != null
							&& st.find("talks", c[C_ITEM])[T_USER].equals(me))), r.p("curPage"))) {
				Map<String, Object> m = comment(st, c);
				m.put("talkId", parse(c[C_ITEM]));
				m.put("talkcontent", st.find("talks", c[C_ITEM])[T_TEXT]);
				list.add(m);
			}
			return obj("status", 1, "commentList", list);
		});
	}

	/** A talk as the feeds and the talk's detail read it. */
	private static Map<String, Object> talk(State st, String[] t) {
		User a = st.users.get(parse(t[T_USER]));
		List<Object> imgs = new ArrayList<>();
		for (String p : field(t, T_IMGS, "").split(" ")) if (!p.isEmpty()) imgs.add(obj("imgUrl", p));
		return obj("talkId", parse(t[0]), "userId", a.id, "userName", a.name, "headUrl", a.headImage, "talkcontent",
				t[T_TEXT], "talkTime", t[T_TIME], "commentCnt", comments(st, "talkComments", t[0]).size(), "commentUp",
				parse(field(t, T_UP, "0")), "commentDown", parse(field(t, T_DOWN, "0")), "school", schoolName(st, a),
				"sex", String.valueOf(a.sex), "imgList", imgs);
	}

	private static Map<String, Object> comment(State st, String[] c) {
		User a = st.users.get(parse(c[C_USER])), o = st.users.get(parse(c[C_OTHER]));
		return obj("commentId", parse(c[0]), "userId", a.id, "userName", a.name, "headUrl", a.headImage, "otherId",
				o == null ? 0 : o.id, "otherName", o == null ? "" : o.name, "content", c[C_TEXT], "commentTime",
				c[C_TIME]);
	}

	/** The comments of a section on one item, newest first. */
	private static List<String[]> comments(State st, String section, String item) {
		return latest(st.seed(section), C_TIME, c -> c[C_ITEM].equals(item));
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

	private static String content(String[] notice) {
		return field(notice, M_CONTENT, notice[2]);
	}

	/** Field i of a seed line, or def when the line is shorter or the field empty. */
	private static String field(String[] f, int i, String def) {
		return i < f.length && !f[i].isEmpty() ? f[i] : def;
	}

	/** The lines of a section that keep holds, latest (by the time field, then by position) first. */
	private static List<String[]> latest(List<String[]> section, int time, Predicate<String[]> keep) {
		List<String[]> list = new ArrayList<>();
		for (String[] f : section) if (keep.test(f)) list.add(0, f);
		list.sort((a, b) -> b[time].compareTo(a[time]));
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

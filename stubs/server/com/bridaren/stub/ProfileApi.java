// Backend stand-in (stubs/server): the profile area of the stand-in backend: class contacts, follows, home pages,
// favourites, the replies to my comments, topic news, yellow pages, the M+ card and the costume contest vote.
package com.bridaren.stub;

import static com.bridaren.stub.Json.obj;

import com.bridaren.stub.State.User;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ProfileApi {
	private static final Map<String, Object> LOGGED_OUT = obj("status", 100);
	private static final int PAGE = 10;

	private ProfileApi() {
	}

	static void install(CampusServer s) {
		State st = s.state;

		s.on("gossip", "myClass", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			List<Object> list = new ArrayList<>();
			for (User c : st.users.values()) {
				if (!c.clazz.equals(u.clazz)) continue;
				String[] k = contact(st, c);
				list.add(obj("inStatus", 1, "userNameD", c.name, "headImage", c.headImage, "userId", c.id,
						"sex", contactSex(c), "sexD", contactSex(c), "memo", k[3], "startyear", c.date,
						"phoneNum", c.tel, "shortNum", k[1], "schoolNum", k[2], "zjStatus", c == u ? 1 : 0));
			}
			for (String[] f : st.seed("classmates"))
				if (f[0].equals(u.clazz))
					list.add(obj("inStatus", 0, "userNameD", f[1], "headImage", "", "userId", "", "sexD", f[2],
							"memo", f[6], "startyear", f[7], "phoneNum", f[3], "shortNum", f[4], "schoolNum", f[5],
							"zjStatus", 0));
			return obj("status", 1, "hid", u.clazz, "classmates", list);
		});
		s.on("gossip", "shortNum", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			contact(st, u)[1] = r.p("shortNum", "");
			return obj("status", 1);
		});

		s.on("gossip", "myAttention", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			List<Object> list = new ArrayList<>();
			for (int id : u.follows) {
				User f = st.users.get(id);
				String[] major = st.find("majors", f.major);
				list.add(obj("userName", f.name, "headImage", f.headImage, "userId", String.valueOf(f.id),
						"sex", contactSex(f), "school", AccountApi.schoolName(st, f), "major", major == null ? "" : major[1]));
			}
			return obj("status", 1, "recruitList", list);
		});
		s.on("gossip", "friend", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			User f = st.users.get(AccountApi.parse(r.p("userId", "")));
			if (f == null || f == u) return obj("status", 0);
			if (!u.follows.remove(f.id)) u.follows.add(f.id);
			return obj("status", 1);
		});

		// The home pages' posts (gossip/dynamicState typeId 4) are SocialApi's, with the background set here.
		s.on("gossip", "topimg", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			Request.Part top = r.file("topImage");
			if (top == null) return obj("status", 400);
			String path = "upload/top/" + u.id + "_" + st.files.size() + ".png";
			st.files.put(path, top.data);
			contact(st, u)[4] = path;
			return obj("status", 1);
		});

		// Favourites: the user's collects hold "notice:<id>" and "news:<id>", toggled by SocialApi's index/collect(Notice).
		s.on("gossip", "myCollect", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			List<Object> notices = new ArrayList<>(), news = new ArrayList<>();
			for (String c : u.collects) {
				String[] n = st.find("notices", c.substring(c.indexOf(':') + 1));
				String[] w = st.find("topicNews", c.substring(c.indexOf(':') + 1));
				if (c.startsWith("notice:") && n != null)
					notices.add(obj("id", n[0], "title", n[1], "summary", n[2], "thumbImage", n[3], "isVerified", 1,
							"inforUserName", n[4], "InformUserId", n[5], "sendDate", n[6], "hasVideo", "0", "hasFile", "0"));
				else if (c.startsWith("news:") && w != null)
					news.add(newsJson(st, w));
			}
			return obj("status", 1, "notifications", notices, "news", news);
		});

		// Comments on news and notices that involve the user (written by or answered to him); news comments are written by SocialApi's newsReplyAdd.
		for (String kind : new String[] {"news", "notice"}) {
			String items = kind.equals("news") ? "topicNews" : "notices", comments = kind + "Comments";
			s.on("gossip", kind.equals("news") ? "myNews" : "myNotice", r -> {
				User u = r.user();
				if (u == null) return LOGGED_OUT;
				List<Object> list = new ArrayList<>();
				for (String[] c : st.seed(comments)) {
					String me = String.valueOf(u.id);
					if (!c[2].equals(me) && !c[3].equals(me)) continue;
					User writer = st.users.get(AccountApi.parse(c[2])), other = st.users.get(AccountApi.parse(c[3]));
					String[] item = st.find(items, c[1]), old = st.find(comments, c[4]);
					list.add(0, obj("userid", writer.id, "userName", writer.name, "headUrl", writer.headImage,
							"otherid", other == null ? 0 : other.id, "otherName", other == null ? "" : other.name,
							"id", Integer.parseInt(c[0]), "commentTime", c[6], "noticeid", Integer.parseInt(c[1]),
							"noticeTitle", item == null ? "" : item[kind.equals("news") ? 2 : 1], "type", kind,
							"replyContent", old == null ? "" : old[5], "content", c[5]));
				}
				return obj("status", 1, "commentList", page(list, r.p("curPage", "1")));
			});
			s.on("gossip", kind.equals("news") ? "myNewsDel" : "myNoticeDel", r -> {
				User u = r.user();
				if (u == null) return LOGGED_OUT;
				String[] c = st.find(comments, r.p("id", ""));
				if (c == null || !c[2].equals(String.valueOf(u.id))) return obj("status", 0);
				st.seed(comments).remove(c);
				return obj("status", 1);
			});
		}
		s.on("index", "noticeReply", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			String item = r.p("id", ""), comment = r.p("comment", "");
			if (st.find("notices", item) == null || comment.isEmpty()) return obj("status", 0);
			String[] old = st.find("noticeComments", r.p("replyId", ""));
			int id = 1;
			for (String[] c : st.seed("noticeComments")) id = Math.max(id, Integer.parseInt(c[0]) + 1);
			st.seed("noticeComments").add(new String[] {String.valueOf(id), item, String.valueOf(u.id),
					old == null ? "0" : old[2], old == null ? "0" : old[0], comment,
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())});
			return obj("status", 1);
		});

		s.on("index", "special", r -> {
			User u = r.user();
			String[] topic = st.find("specialTopics", r.p("id", ""));
			List<Object> news = new ArrayList<>();
			for (String[] w : st.seed("topicNews"))
				if (w[1].equals(r.p("id"))) {
					Map<String, Object> m = newsJson(st, w);
					m.put("isCollected", u != null && u.collects.contains("news:" + w[0]) ? "1" : "0");
					news.add(m);
				}
			return obj("status", 1, "img", topic == null ? "" : topic[1], "news", news);
		});

		s.on("index", "yellowPages", r -> {
			Map<String, List<Object>> types = new LinkedHashMap<>();
			for (String[] f : st.seed("yellowPages"))
				types.computeIfAbsent(f[0], k -> new ArrayList<>()).add(obj("departmentName", f[1], "phone", f[2]));
			List<Object> list = new ArrayList<>();
			types.forEach((type, yellows) -> list.add(obj("typeName", type, "yellows", yellows)));
			return obj("status", 1, "yellowList", list);
		});

		s.on("car", "cmbAddDo", r -> {
			String[] f = {r.p("name", ""), r.p("school", ""), r.p("tel", ""), r.p("grade", ""), r.p("ip", "")};
			for (String v : f) if (v.isEmpty()) return obj("status", 0);
			st.seed("mplusApplications").add(f);
			return obj("status", 1);
		});

		// The costume contest: index.php?action=votets|vote&android=<device>; votes per device and day.
		Map<String, Integer> used = new HashMap<>();
		s.on(null, "votets", r -> {
			if (r.p("android", "").isEmpty()) return obj("status", 400);
			String[] v = st.seed("vote").get(0);
			return obj("status", Integer.parseInt(v[2]) - used.getOrDefault(r.p("android") + LocalDate.now(), 0),
					"starttime", v[0], "endtime", v[1]);
		});
		s.on(null, "vote", r -> {
			String[] entry = st.find("voteEntries", r.p("shop_id", "")), v = st.seed("vote").get(0);
			String day = r.p("android", "") + LocalDate.now();
			if (entry == null) return obj("status", 408);
			if (used.getOrDefault(day, 0) >= Integer.parseInt(v[2])) return obj("status", -1);
			used.merge(day, 1, Integer::sum);
			entry[2] = String.valueOf(Integer.parseInt(entry[2]) + 1);
			return obj("status", 1);
		});
	}

	/** The user's [contacts] line (userId | shortNum | schoolNum | memo | home page background), made when missing. */
	static String[] contact(State st, User u) {
		String[] k = st.find("contacts", String.valueOf(u.id));
		if (k == null) st.seed("contacts").add(k = new String[] {String.valueOf(u.id), "", "", "", ""});
		return k;
	}

	/** The contact lists code sex as "1" male, "0" female. */
	private static String contactSex(User u) {
		return u.sex == 0 ? "1" : "0";
	}

	private static Map<String, Object> newsJson(State st, String[] w) {
		return obj("id", w[0], "title", w[2], "summary", w[3], "thumbImage", w[4], "publishDate", w[5],
				"readTimes", w[6], "reviewNum", st.seed("newsComments").stream().filter(c -> c[1].equals(w[0])).count(),
				"publishId", w[8], "publishPerson", w[9]);
	}

	private static List<Object> page(List<Object> all, String curPage) {
		int from = (Math.max(AccountApi.parse(curPage), 1) - 1) * PAGE;
		return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + PAGE));
	}
}

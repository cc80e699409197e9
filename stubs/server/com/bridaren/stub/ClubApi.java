// Backend stand-in (stubs/server): the clubs area of the stand-in backend: the club square, club lists and
// details, recruitment sign-ups, club activities with sign-up and ticket raffle, albums (m=community, m=club),
// and "my organizations" with join and quit (m=gossip).
package com.bridaren.stub;

import static com.bridaren.stub.Json.obj;

import com.bridaren.stub.State.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ClubApi {
	private static final Map<String, Object> LOGGED_OUT = obj("status", 100);
	private static final String[] CATEGORIES = {"", "比赛", "游戏", "讲座", "宣讲", "其他"};
	private static final int PAGE = 10;

	// Seed columns. clubs: mid | name | img | content | chief | establish | slogan
	// club_recruits: rid | mid | re_name | img | q1 | q2 | q3 | q4
	// activities: hid | mid | kind | category | name | img | addtime | start | end | open | close | place | places | clicks | details
	private static final int A_MID = 1, A_KIND = 2, A_CAT = 3, A_NAME = 4, A_IMG = 5, A_ADD = 6, A_START = 7, A_END = 8,
			A_OPEN = 9, A_CLOSE = 10, A_PLACE = 11, A_PLACES = 12, A_CLICKS = 13, A_DETAILS = 14;

	private ClubApi() {
	}

	static void install(CampusServer s) {
		State st = s.state;
		Map<String, Integer> browse = new HashMap<>(), clicks = new HashMap<>();
		/** Club sign-ups by mid, then user id; enrolments and raffle tickets by hid, then user id. */
		Map<String, Map<Integer, Map<String, String>>> applications = new HashMap<>();
		Map<String, Map<Integer, String>> enrolled = new HashMap<>(), tickets = new HashMap<>();
		st.counts.put("organizationCnt", u -> (int) st.seed("org_members").stream()
				.filter(f -> f[1].equals(String.valueOf(u.id)) && f[2].equals("1")).count());

		// Old club family (m=community).
		s.on("community", "index", r -> {
			List<String[]> hot = new ArrayList<>(st.seed("activities"));
			hot.sort(Comparator.comparingLong(f -> -clicks(clicks, f)));
			List<Object> stars = new ArrayList<>(), banner = new ArrayList<>();
			List<String[]> clubs = new ArrayList<>(st.seed("clubs"));
			clubs.sort(Comparator.comparingInt(f -> -browse.getOrDefault(f[0], 0)));
			for (String[] f : clubs.subList(0, Math.min(3, clubs.size())))
				stars.add(obj("admin_id", f[0], "name", f[1], "img", f[2]));
			if (!st.seed("club_recruits").isEmpty()) {
				String[] f = st.seed("club_recruits").get(0);
				banner.add(obj("mid", f[1], "re_name", f[2], "img", f[3]));
			} else if (!hot.isEmpty()) {
				banner.add(obj("hid", hot.get(0)[0], "name", hot.get(0)[A_NAME], "img", hot.get(0)[A_IMG]));
			}
			List<Object> top = new ArrayList<>();
			for (String[] f : hot.subList(0, Math.min(3, hot.size())))
				top.add(obj("hid", f[0], "name", f[A_NAME], "img", f[A_IMG]));
			return obj("status", 1, "hot_activity", top, "community_star", stars, "home_resumes", banner);
		});
		s.on("community", "community_list", r -> {
			List<Object> list = new ArrayList<>();
			for (String[] f : page(r, match(st.seed("clubs"), r, 1)))
				list.add(obj("mid", f[0], "name", f[1], "img", f[2], "content", f[3],
						"stutas", recruit(st, f[0]) != null ? "1" : "0", "browse", String.valueOf(browse.getOrDefault(f[0], 0))));
			return obj("status", 1, "community_list", list);
		});
		s.on("community", "community_view", r -> {
			String[] c = st.find("clubs", r.p("mid", ""));
			if (c == null) return obj("status", 0);
			browse.merge(c[0], 1, Integer::sum);
			return obj("status", 1, "view", List.of(obj("name", c[1], "img", c[2], "content", c[3],
					"stutas", recruit(st, c[0]) != null ? "1" : "0")));
		});
		s.on("community", "activity_list", r -> {
			List<String[]> all = match(st.seed("activities"), r, A_NAME);
			all.sort(Comparator.comparingLong(f -> -Long.parseLong(f[A_ADD])));
			List<Object> list = new ArrayList<>();
			for (String[] f : page(r, all)) list.add(obj("hid", f[0], "name", f[A_NAME], "img", f[A_IMG]));
			return obj("status", 1, "activity_list", list);
		});
		s.on("community", "activity_view", r -> {
			String[] a = st.find("activities", r.p("hid", ""));
			if (a == null) return obj("status", 0);
			clicks.merge(a[0], 1, Integer::sum);
			return obj("status", 1, "view", List.of(obj("name", a[A_NAME], "img", a[A_IMG], "starttime", a[A_START],
					"endtime", a[A_END], "place", a[A_PLACE], "typename", CATEGORIES[Integer.parseInt(a[A_CAT])],
					"details", a[A_DETAILS])));
		});
		s.on("community", "resumes_list", r -> {
			List<Object> list = new ArrayList<>();
			for (String[] f : page(r, match(st.seed("club_recruits"), r, 2)))
				list.add(obj("mid", f[1], "re_name", f[2], "img", f[3]));
			return obj("status", 1, "resumes_list", list);
		});
		CampusServer.Route questions = r -> {
			String[] q = recruit(st, r.p("mid", ""));
			return obj("status", 1, "activity_bm", q == null ? List.of()
					: List.of(obj("rid", q[0], "one_question", q[4], "two_question", q[5], "three_question", q[6],
							"four_question", q[7])));
		};
		s.on("community", "activity_bm", questions);
		s.on("club", "activity_bm", questions);
		s.on("community", "activity_bmAdd", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			String[] q = recruit(st, r.p("mid", ""));
			for (String k : new String[] {"uname", "tel", "one_answer", "two_answer", "three_answer", "four_answer"})
				if (r.p(k, "").isEmpty()) return obj("status", 0);
			if (q == null || !q[0].equals(r.p("rid"))) return obj("status", 0);
			applications.computeIfAbsent(q[1], k -> new HashMap<>()).put(u.id, new HashMap<>(r.params));
			return obj("status", 1);
		});

		// New club family (m=club).
		s.on("club", "activity_square", r -> {
			String mid = r.p("mid");
			List<String[]> all = new ArrayList<>();
			for (String[] f : st.seed("activities")) if (mid == null || f[A_MID].equals(mid)) all.add(f);
			int col = "1".equals(r.p("sort_type")) ? A_START : "3".equals(r.p("sort_type")) ? A_ADD : -1;
			Comparator<String[]> by = col < 0 ? Comparator.comparingLong(f -> clicks(clicks, f))
					: Comparator.comparingLong(f -> Long.parseLong(f[col]));
			all.sort("2".equals(r.p("order")) ? by : by.reversed());
			List<Object> list = new ArrayList<>();
			for (String[] f : page(r, all))
				list.add(obj("hid", Integer.parseInt(f[0]), "type", f[A_KIND], "name", f[A_NAME], "img", f[A_IMG],
						"starttime", f[A_START], "endtime", f[A_END], "place", f[A_PLACE],
						"clik", String.valueOf(clicks(clicks, f))));
			return obj("status", 1, "activity_list", list);
		});
		s.on("club", "activity_view", r -> {
			String[] a = st.find("activities", r.p("hid", ""));
			if (a == null) return obj("status", 0);
			User u = r.user();
			clicks.merge(a[0], 1, Integer::sum);
			Map<Integer, String> in = enrolled.getOrDefault(a[0], Map.of()), won = tickets.getOrDefault(a[0], Map.of());
			String[] c = st.find("clubs", a[A_MID]);
			boolean raffle = a[A_KIND].equals("2");
			return obj("status", 1, "view", List.of(obj("name", a[A_NAME], "addtime", a[A_ADD], "type", a[A_CAT],
					"people_num", Integer.parseInt(a[A_PLACES]) - in.size(), "starttime", a[A_START], "endtime", a[A_END],
					"enroll_starttime", raffle ? "0" : a[A_OPEN], "enroll_endtime", raffle ? "0" : a[A_CLOSE],
					"is_enroll", u != null && in.containsKey(u.id) ? "2" : "1",
					"raffle_starttime", raffle ? a[A_OPEN] : "0", "raffle_endtime", raffle ? a[A_CLOSE] : "0",
					"is_raffle", u != null && won.containsKey(u.id) ? "2" : "1",
					"ballot", String.valueOf(Integer.parseInt(a[A_PLACES]) - won.size()), "place", a[A_PLACE],
					"club_name", c == null ? "" : c[1], "details", a[A_DETAILS], "img", a[A_IMG])));
		});
		s.on("club", "activity_enroll", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			String[] a = st.find("activities", r.p("id", ""));
			if (a == null) return obj("status", -6);
			String[][] fields = {{"name", "-7"}, {"class", "-8"}, {"tel", "-9"}, {"remarks", "-10"}};
			for (String[] f : fields) if (r.p(f[0], "").isEmpty()) return obj("status", Integer.parseInt(f[1]));
			Map<Integer, String> in = enrolled.computeIfAbsent(a[0], k -> new LinkedHashMap<>());
			if (in.containsKey(u.id)) return obj("status", -11);
			if (in.size() >= Integer.parseInt(a[A_PLACES])) return obj("status", -12);
			in.put(u.id, r.p("name"));
			return obj("status", 1);
		});
		s.on("club", "raffle", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			String[] a = st.find("activities", r.p("activety_id", ""));
			if (a == null || !a[A_KIND].equals("2")) return obj("status", "0");
			Map<Integer, String> won = tickets.computeIfAbsent(a[0], k -> new LinkedHashMap<>());
			if (won.containsKey(u.id)) return obj("status", "7", "stub", won.get(u.id));
			if (won.size() >= Integer.parseInt(a[A_PLACES])) return obj("status", "8");
			won.put(u.id, String.format("%s%04d", a[0], won.size() + 1));
			return obj("status", "6", "stub", won.get(u.id));
		});
		s.on("club", "community_view", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			String[] c = st.find("clubs", r.p("mid", ""));
			if (c == null) return obj("status", "0");
			browse.merge(c[0], 1, Integer::sum);
			String[] q = recruit(st, c[0]);
			Object photo = null, activity = null;
			for (String[] al : st.seed("albums"))
				for (String[] p : st.seed("photos"))
					if (photo == null && al[1].equals(c[0]) && p[0].equals(al[0])) photo = obj("img", p[1]);
			for (String[] a : st.seed("activities"))
				if (a[A_MID].equals(c[0])) activity = obj("id", a[0], "type", Integer.parseInt(a[A_KIND]), "img", a[A_IMG]);
			Map<Integer, Map<String, String>> signed = applications.getOrDefault(c[0], Map.of());
			boolean applied = signed.containsKey(u.id);
			return obj("status", "1", "applicants", applied ? "2" : "1", "photo", photo, "activity", activity,
					"view", obj("name", c[1], "content", c[3], "img", c[2], "chief", c[4], "number", String.valueOf(signed.size()),
							"establish", c[5], "slogan", c[6], "stutas", q != null ? "1" : "0", "rid", q == null ? "" : q[0]));
		});
		s.on("club", "club_department", r -> {
			List<Object> list = new ArrayList<>();
			for (String[] f : st.seed("departments")) if (f[1].equals(r.p("id"))) list.add(obj("id", f[0], "name", f[2]));
			return obj("status", 1, "department", list);
		});
		s.on("club", "activity_bmAdd", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			String[][] fields = {{"uname", "-7"}, {"tel", "-8"}, {"one_answer", "-9"}, {"two_answer", "-10"},
					{"three_answer", "-11"}, {"four_answer", "-12"}, {"class", "-14"}, {"major", "-15"}};
			for (String[] f : fields) if (r.p(f[0], "").isEmpty()) return obj("status", f[1]);
			boolean departments = st.seed("departments").stream().anyMatch(f -> f[1].equals(r.p("mid")));
			if (departments && r.p("department", "").isEmpty()) return obj("status", "-16");
			if (!r.p("sex", "").matches("[12]")) return obj("status", "-17");
			String[] q = recruit(st, r.p("mid", ""));
			if (q == null || !q[0].equals(r.p("rid"))) return obj("status", "0");
			applications.computeIfAbsent(q[1], k -> new HashMap<>()).put(u.id, new HashMap<>(r.params));
			return obj("status", "1");
		});
		s.on("club", "club_album", r -> {
			List<Object> list = new ArrayList<>();
			for (String[] f : st.seed("albums"))
				if (f[1].equals(r.p("id"))) list.add(obj("id", f[0], "name", f[2], "club_id", f[1], "addtime", f[3], "img", f[4]));
			return obj("status", 1, "album", list);
		});
		s.on("club", "club_img", r -> {
			List<Object> list = new ArrayList<>();
			for (String[] f : st.seed("photos")) if (f[0].equals(r.p("album_id"))) list.add(obj("img", f[1], "thumbimg", f[2]));
			return obj("status", 1, "img", list);
		});

		// My organizations (m=gossip). orgs: id | name | headImage | leaderPhone | date | intro;
		// org_members: orgId | userId (0 = not an app user) | status (1 member, 0 applying, -1 invited) | name | sex | phone | shortNum | schoolNum | memo
		s.on("gossip", "myOrg", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			List<Object> list = new ArrayList<>();
			for (String[] m : st.seed("org_members")) {
				String[] o = st.find("orgs", m[0]);
				if (o != null && m[1].equals(String.valueOf(u.id)))
					list.add(obj("headImage", o[2], "orgName", o[1], "orgId", o[0], "applicateStatus", Integer.parseInt(m[2])));
			}
			return obj("myOrgList", list);
		});
		s.on("gossip", "orgDetail", r -> {
			String[] o = st.find("orgs", r.p("id", ""));
			if (o == null) return obj("status", 0);
			long news = st.seed("topicNews").stream().filter(f -> f.length > 10 && f[10].equals(o[0])).count();
			return obj("orgInfo", obj("newsNum", news, "leaderPhone", o[3], "date", o[4], "memberNum", members(st, o[0]).size()));
		});
		s.on("gossip", "orgIntroduction", r -> {
			String[] o = st.find("orgs", r.p("id", ""));
			return o == null ? "" : "<html><body><h3>" + o[1] + "</h3><p>" + o[5] + "</p></body></html>";
		});
		s.on("gossip", "orgMember", r -> {
			if (st.find("orgs", r.p("id", "")) == null) return obj("status", 0);
			List<Object> list = new ArrayList<>();
			for (String[] m : members(st, r.p("id"))) {
				User u = st.users.get(Integer.parseInt(m[1]));
				String sex = u != null ? (u.sex == 0 ? "1" : "0") : m[4];
				list.add(obj("userNameD", u != null ? u.name : m[3], "headImage", u != null ? u.headImage : "",
						"userId", u != null ? String.valueOf(u.id) : null, "inStatus", u != null ? 1 : 0, "sex", sex,
						"sexD", sex, "memo", m[8], "phoneNum", u != null ? u.tel : m[5], "shortNum", m[6], "schoolNum", m[7]));
			}
			return obj("status", 1, "memberList", list);
		});
		s.on("gossip", "orgApplication", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			String id = r.p("id", ""), uid = String.valueOf(u.id);
			if (st.find("orgs", id) == null) return obj("applicateStatus", 0);
			List<String[]> rows = st.seed("org_members");
			String[] mine = null;
			for (String[] m : rows) if (m[0].equals(id) && m[1].equals(uid)) mine = m;
			if ("join".equals(r.p("type")) && (mine == null || !mine[2].equals("1"))) {
				if (mine == null) rows.add(mine = new String[] {id, uid, "1", u.name, "", u.tel, "", "", ""});
				mine[2] = "1";
				return obj("applicateStatus", 1);
			}
			if ("quit".equals(r.p("type")) && mine != null && mine[2].equals("1")) {
				rows.remove(mine);
				return obj("applicateStatus", 1);
			}
			return obj("applicateStatus", 0);
		});
	}

	/** The recruitment of a club, or null when it recruits nobody. */
	private static String[] recruit(State st, String mid) {
		for (String[] f : st.seed("club_recruits")) if (f[1].equals(mid)) return f;
		return null;
	}

	private static List<String[]> members(State st, String orgId) {
		List<String[]> list = new ArrayList<>();
		for (String[] m : st.seed("org_members")) if (m[0].equals(orgId) && m[2].equals("1")) list.add(m);
		return list;
	}

	private static long clicks(Map<String, Integer> clicks, String[] a) {
		return Long.parseLong(a[A_CLICKS]) + clicks.getOrDefault(a[0], 0);
	}

	/** The rows whose column col contains the keyword, when one is given. */
	private static List<String[]> match(List<String[]> rows, Request r, int col) {
		List<String[]> list = new ArrayList<>();
		for (String[] f : rows) if (f[col].contains(r.p("keyword", ""))) list.add(f);
		return list;
	}

	/** Page curPage (from 1) of PAGE rows. */
	private static List<String[]> page(Request r, List<String[]> rows) {
		int from = (Math.max(1, Integer.parseInt(r.p("curPage", "1"))) - 1) * PAGE;
		return from >= rows.size() ? List.of() : rows.subList(from, Math.min(rows.size(), from + PAGE));
	}
}

// Backend stand-in (stubs/server): the account area of the stand-in backend: sign-up, sign-in, schools,
// majors, the home grid, the profile and its settings.
package com.bridaren.stub;

import static com.bridaren.stub.Json.obj;

import com.bridaren.stub.State.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers account handlers on the server, each under a module and action pair, reading request
 * parameters through r.p and answering with maps built by obj. The handlers share the server's
 * State: users found by phone number, verification codes kept per phone number (securityCode
 * stores one, and register and phoneNum remove it once used), the seeded schools and majors, and
 * uploaded files. Any handler that needs a signed-in user returns status 100 when r.user() gives
 * none. install also registers the follow, mutual-follow and collect counters that personaldetails
 * reads, and personaldetails gives 0 for any counter name with no entry.
 */
final class AccountApi {
	private static final Map<String, Object> LOGGED_OUT = obj("status", 100);

	private AccountApi() {
	}

	static void install(CampusServer s) {
		State st = s.state;
		st.counts.put("attentionCnt", u -> u.follows.size());
		st.counts.put("friCnt", u -> friends(st, u).size());
		st.counts.put("collectCnt", u -> u.collects.size());

		s.on("user", "login", r -> {
			User u = st.byTel(r.p("tel", ""));
			String pwd = r.p("password");
			if (u == null || pwd == null || !pwd.equals(u.pwd) && !pwd.equals(u.smsPwd)) return obj("status", 0);
			r.login(u);
			return obj("status", 1, "userId", String.valueOf(u.id), "Easemob", u.easemob);
		});
		s.on("user", "register", r -> {
			String tel = r.p("tel", "");
			if (st.byTel(tel) != null) return obj("status", -11);
			Integer code = st.codes.get(tel);
			if (code == null || !code.toString().equals(r.p("code"))) return obj("status", -12);
			if (r.p("pwd", "").isEmpty() || st.find("schools", r.p("schoolid", "")) == null) return obj("status", 0);
			st.codes.remove(tel);
			User u = st.add(tel, r.p("pwd"));
			u.school = r.p("schoolid");
			return obj("status", 1, "userId", String.valueOf(u.id));
		});
		s.on("user", "verity", r -> obj("status", st.byTel(r.p("mobile", "")) != null ? 1 : 0));
		s.on("user", "securityCode", r -> {
			int code = st.digits(6);
			st.codes.put(r.p("mobile", ""), code);
			return obj("status", 1, "yzm", code);
		});
		s.on("user", "verityCode", r -> obj("status", st.codes.containsValue(parse(r.p("code"))) ? 1 : 0));
		s.on("user", "sendsms", r -> {
			User u = st.byTel(r.p("mobile", ""));
			if (u == null) return obj("status", -1);
			u.smsPwd = String.valueOf(st.digits(6));
			System.out.println("campus stand-in: SMS to " + u.tel + ": password " + u.smsPwd);
			return obj("status", 1);
		});
		s.on("user", "getSchoolList", r -> {
			Map<String, List<Object>> areas = new LinkedHashMap<>();
			for (String[] f : st.seed("schools"))
				areas.computeIfAbsent(f[1], k -> new ArrayList<>()).add(obj("name", f[2], "id", f[0]));
			List<Object> list = new ArrayList<>();
			areas.forEach((area, schools) -> list.add(obj("area", area, "schoollist", schools)));
			return obj("status", 1, "list", list);
		});

		s.on("index", "editSchool", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			if (st.find("schools", r.p("schoolid", "")) == null) return obj("status", 0);
			u.school = r.p("schoolid");
			r.keepSession();
			return obj("status", 1);
		});
		s.on("index", "homepage", r -> {
			User u = r.user();
			String[] school = u != null ? st.find("schools", u.school) : null;
			if (school == null) school = st.seed("schools").get(0);
			List<Object> topics = new ArrayList<>(), images = new ArrayList<>();
			for (String[] f : st.seed("topics"))
				topics.add(obj("topid", f[0], "topicImgId", parse(f[1]), "type", parse(f[2]), "topicName", f[3],
						"newsUrl", f[4], "insideId", f[5]));
			for (String[] f : st.seed("banners"))
				images.add(obj("imgId", f[0], "title", f[1], "imgPath", f[2], "newsUrl", f[3], "newsId", f[4]));
			return obj("schoolName", school[2], "schoolid", school[0], "socialUp", 0, "noticeUp", 0,
					"topicArr", topics, "imageArr", images);
		});
		s.on("index", "version", r -> {
			String[] v = st.seed("version").get(0);
			return obj("status", 1, "versionCode", parse(v[0]), "versionName", v[1], "url", v[2]);
		});

		s.on("gossip", "personaldetails", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			List<User> friends = friends(st, u);
			User fri = friends.isEmpty() ? null : friends.get(friends.size() - 1);
			Map<String, Object> m = obj("userId", String.valueOf(u.id), "username", u.name, "headImage", u.headImage,
					"sex", u.sex, "School", schoolName(st, u), "college", u.college, "class", u.clazz,
					"friId", fri == null ? 0 : fri.id, "friImgUrl", fri == null ? "" : fri.headImage);
			for (String k : new String[] {"friCnt", "organizationCnt", "noticeCnt", "messageCnt", "privateCnt",
					"attentionCnt", "collectCnt"})
				m.put(k, st.counts.containsKey(k) ? st.counts.get(k).applyAsInt(u) : 0);
			return obj("status", 1, "socialList", m);
		});
		s.on("gossip", "infodetails", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			String[] major = st.find("majors", u.major);
			return obj("status", 1, "personInfo", obj("userId", String.valueOf(u.id), "headImage", u.headImage,
					"username", u.name, "sex", String.valueOf(u.sex), "School", schoolName(st, u),
					"major", major == null ? "" : major[1], "date", u.date, "myway", u.myWay));
		});
		s.on("gossip", "infoupdate", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			String school = r.p("schoolid"), major = r.p("majorid");
			if (school != null && st.find("schools", school) == null || major != null && st.find("majors", major) == null)
				return obj("status", 0);
			u.name = r.p("userName", u.name);
			u.school = r.p("schoolid", u.school);
			u.major = r.p("majorid", u.major);
			u.date = r.p("date", u.date);
			u.myWay = r.p("myWay", u.myWay);
			// The profile screen sends 1 for male and 2 for female, and reads 0 as male.
			if (r.p("sex") != null) u.sex = "1".equals(r.p("sex")) ? 0 : 1;
			Request.Part head = r.file("headImage");
			if (head != null) {
				u.headImage = "upload/head/" + u.id + "_" + st.files.size() + ".png";
				st.files.put(u.headImage, head.data);
			}
			return obj("status", 1);
		});
		s.on("gossip", "special", r -> {
			List<Object> list = new ArrayList<>();
			for (String[] f : st.seed("majors")) list.add(obj("majorName", f[1], "majorId", f[0]));
			return obj("status", 1, "majorList", list);
		});
		s.on("gossip", "changePwd", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			if (!u.pwd.equals(r.p("oldPwd")) || r.p("newPwd", "").isEmpty()) return obj("status", -1);
			u.pwd = r.p("newPwd");
			return obj("status", 1);
		});
		s.on("gossip", "phoneNum", r -> {
			User u = r.user();
			if (u == null) return LOGGED_OUT;
			if (!u.pwd.equals(r.p("pwd"))) return obj("status", -1);
			Integer code = st.codes.get(r.p("newPhone", ""));
			if (code == null || !code.toString().equals(r.p("code"))) return obj("status", -4);
			User other = st.byTel(r.p("newPhone", ""));
			if (other != null && other != u || r.p("newPhone", "").isEmpty()) return obj("status", -11);
			st.codes.remove(r.p("newPhone"));
			u.tel = r.p("newPhone");
			return obj("status", 1);
		});
	}

	/** The users u follows who follow u back, in the order u followed them. */
	static List<User> friends(State st, User u) {
		List<User> list = new ArrayList<>();
		for (int id : u.follows) {
			User f = st.users.get(id);
			if (f != null && f.follows.contains(u.id)) list.add(f);
		}
		return list;
	}

	static String schoolName(State st, User u) {
		String[] f = st.find("schools", u.school);
		return f == null ? "" : f[2];
	}

	static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}
}

// Backend stand-in (stubs/server): the hobby camp area of the stand-in backend: camps and their applications,
// membership, posts with images, threaded replies, and the signed-in user's reminders.
package com.bridaren.stub;

import static com.bridaren.stub.Json.obj;

import com.bridaren.stub.State.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class CampApi {
	private static final Map<String, Object> LOGGED_OUT = obj("status", 100), BAD = obj("status", 400);
	private static final int PAGE = 10;

	static final class Camp {
		int id, founder, status;
		String name, founderName, tel, content, school, img = "";
		long addtime;
		final Set<Integer> members = new LinkedHashSet<>();
		final List<Post> posts = new ArrayList<>();
	}

	static final class Post {
		int id, user;
		Camp camp;
		String content;
		long addtime;
		final List<String> imgs = new ArrayList<>();
		final List<Reply> replies = new ArrayList<>();
	}

	static final class Reply {
		int id, h, b, top;
		String content;
		long addtime;
	}

	private final State st;
	private final List<Camp> camps = new ArrayList<>();
	private int ids;

	private CampApi(State st) {
		this.st = st;
		for (String[] f : st.seed("camps")) {
			Camp c = new Camp();
			c.id = ++ids;
			c.name = f[0];
			c.founderName = f[1];
			c.tel = f[2];
			c.content = f[3];
			c.founder = AccountApi.parse(f[4]);
			c.status = AccountApi.parse(f[5]);
			c.school = f[6];
			for (String m : f[7].split(",")) if (!m.isEmpty()) c.members.add(AccountApi.parse(m));
			camps.add(c);
		}
		for (String[] f : st.seed("camp_posts")) post(camp(f[0]), AccountApi.parse(f[1]), f[2]);
	}

	static void install(CampusServer s) {
		CampApi a = new CampApi(s.state);
		s.on("camp", "camp_list", r -> a.list(r, "camplist", c -> c.status == 1 && a.visible(r.user(), c)));
		s.on("camp", "mycamp", r -> r.user() == null ? LOGGED_OUT
				: a.list(r, "mycamplist", c -> c.status == 1 && c.members.contains(r.user().id)));
		s.on("camp", "camp_look", r -> r.user() == null ? LOGGED_OUT
				: a.list(r, "camp_looklist", c -> c.founder == r.user().id));
		s.on("camp", "camp_addD", a::apply);
		s.on("camp", "join_camp", r -> a.member(r, true));
		s.on("camp", "quit_camp", r -> a.member(r, false));
		s.on("camp", "camp_newslist", a::posts);
		s.on("camp", "camp_newsview", a::replies);
		s.on("camp", "addcamp_newsD", a::addPost);
		s.on("camp", "addcamp_news", a::addPost);
		s.on("camp", "add_camp_reply", a::addReply);
		s.on("club", "remind", a::reminds);
	}

	private boolean visible(User u, Camp c) {
		return u == null || "0".equals(c.school) || c.school.equals(u.school);
	}

	private Camp camp(String id) {
		for (Camp c : camps) if (String.valueOf(c.id).equals(id)) return c;
		return null;
	}

	private Post post(Camp c, int user, String content) {
		Post p = new Post();
		p.id = ++ids;
		p.camp = c;
		p.user = user;
		p.content = content;
		p.addtime = System.currentTimeMillis() / 1000;
		c.posts.add(0, p);
		return p;
	}

	/** The items of page curPage (from 1), ten a page. */
	private static <T> List<T> page(Request r, List<T> all) {
		int from = (Math.max(AccountApi.parse(r.p("curPage", "1")), 1) - 1) * PAGE;
		return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(from + PAGE, all.size()));
	}

	private Map<String, Object> list(Request r, String key, Predicate<Camp> keep) {
		User u = r.user();
		String name = r.p("campname", "");
		List<Camp> found = new ArrayList<>();
		for (Camp c : camps) if (keep.test(c) && c.name.contains(name)) found.add(c);
		found.sort(Comparator.comparingInt((Camp c) -> r.p("hot") != null ? c.posts.size() : 0).reversed()
				.thenComparing(Comparator.comparingInt((Camp c) -> c.id).reversed()));
		List<Object> list = new ArrayList<>();
		for (Camp c : page(r, found))
			list.add(obj("id", String.valueOf(c.id), "img", c.img, "thumb_img", c.img, "camp_name", c.name,
					"founder_name", c.founderName, "tel", c.tel, "camp_content", c.content,
					"JoinStatus", u != null && c.members.contains(u.id) ? 1 : 0, "addtime", c.addtime,
					"Tsum", c.posts.size(), "Tstatus", c.status, "Id", c.founder,
					"type", u != null && c.founder == u.id ? 1 : 0, "schoolid", c.school));
		return obj("status", 1, key, list);
	}

	private Object apply(Request r) {
		User u = r.user();
		if (u == null) return LOGGED_OUT;
		Camp c = new Camp();
		c.name = r.p("camp_name", "");
		c.founderName = r.p("founder_name", "");
		c.tel = r.p("tel", "");
		c.content = r.p("camp_content", "");
		c.school = r.p("schoolid", "0");
		if (c.name.isEmpty() || c.founderName.isEmpty() || c.tel.isEmpty() || c.content.isEmpty()) return BAD;
		c.id = ++ids;
		c.founder = u.id;
		c.addtime = System.currentTimeMillis() / 1000;
		Request.Part img = r.file("imgs");
		if (img != null) {
			c.img = "upload/camp/" + c.id + ".png";
			st.files.put(c.img, img.data);
		}
		camps.add(c);
		return obj("status", 1);
	}

	private Object member(Request r, boolean join) {
		User u = r.user();
		if (u == null) return LOGGED_OUT;
		Camp c = camp(r.p("campid"));
		if (c == null || c.status != 1) return BAD;
		boolean changed = join ? c.members.add(u.id) : c.members.remove(u.id);
		return obj("status", changed ? 1 : 2);
	}

	private Object posts(Request r) {
		Camp c = camp(r.p("campid"));
		if (c == null) return BAD;
		List<Post> all = new ArrayList<>(c.posts);
		if (r.p("hot") != null) all.sort(Comparator.comparingInt((Post p) -> p.replies.size()).reversed());
		List<Object> list = new ArrayList<>();
		for (Post p : page(r, all)) {
			User a = st.users.get(p.user);
			List<Object> imgs = new ArrayList<>();
			for (int i = 0; i < p.imgs.size(); i++)
				imgs.add(obj("imgUrl", p.imgs.get(i), "ThumbImgUrl", p.imgs.get(i), "imgId", i + 1, "gid", p.id));
			list.add(obj("id", p.id, "name", a == null ? "" : a.name, "img", a == null ? "" : a.headImage,
					"userid", p.user, "campid", c.id, "content", p.content, "Tsum", p.replies.size(),
					"addtime", p.addtime, "imgList", imgs));
		}
		return obj("status", 1, "camp_newslist", list);
	}

	private Post findPost(String id) {
		for (Camp c : camps) for (Post p : c.posts) if (String.valueOf(p.id).equals(id)) return p;
		return null;
	}

	private Object replies(Request r) {
		Post p = findPost(r.p("campnewsid"));
		if (p == null) return BAD;
		List<Reply> top = new ArrayList<>();
		for (Reply x : p.replies) if (x.top == 0) top.add(x);
		List<Object> list = new ArrayList<>();
		for (Reply x : page(r, top)) {
			List<Object> sub = new ArrayList<>();
			for (Reply y : p.replies) if (y.top == x.id) sub.add(reply(p, y));
			Map<String, Object> m = reply(p, x);
			User h = st.users.get(x.h);
			m.put("img", h == null ? "" : h.headImage);
			m.put("replist", sub);
			list.add(m);
		}
		return obj("status", 1, "camp_newsreply", list);
	}

	private Map<String, Object> reply(Post p, Reply x) {
		return obj("id", x.id, "h_name", name(x.h), "camp_id", p.camp.id, "content", x.content, "con_id", p.id,
				"b_uid", x.b, "h_uid", x.h, "top_id", x.top, "addtime", x.addtime, "b_name", name(x.b));
	}

	private String name(int user) {
		User u = st.users.get(user);
		return u == null ? "" : u.name;
	}

	private Object addPost(Request r) {
		User u = r.user();
		if (u == null) return LOGGED_OUT;
		Camp c = camp(r.p("campid"));
		if (c == null || r.p("content", "").isEmpty()) return BAD;
		if (u.name == null || u.name.isEmpty()) return obj("status", 2);
		Post p = post(c, u.id, r.p("content"));
		for (Request.Part f : r.files) {
			String path = "upload/camp/" + p.id + "_" + p.imgs.size() + ".png";
			st.files.put(path, f.data);
			p.imgs.add(path);
		}
		return obj("status", 1);
	}

	private Object addReply(Request r) {
		User u = r.user();
		if (u == null) return LOGGED_OUT;
		Post p = findPost(r.p("con_id"));
		if (p == null || r.p("content", "").isEmpty()) return BAD;
		Reply x = new Reply();
		x.id = ++ids;
		x.h = u.id;
		x.b = AccountApi.parse(r.p("b_uid", ""));
		x.top = Math.max(AccountApi.parse(r.p("top_id", "0")), 0);
		x.content = r.p("content");
		x.addtime = System.currentTimeMillis() / 1000;
		p.replies.add(x);
		return obj("status", 1, "Sid", x.id);
	}

	private Object reminds(Request r) {
		User u = r.user();
		if (u == null) return LOGGED_OUT;
		List<Object> list = new ArrayList<>();
		for (String[] f : st.seed("reminds"))
			if (f[0].equals(String.valueOf(u.id)))
				list.add(obj("activity_name", f[1], "starttime", f[2], "endtime", f[3], "activity_place", f[4],
						"activity_msg", f[5]));
		return obj("status", 1, "remind_list", list);
	}
}

// Backend stand-in (stubs/server): the campus services area of the stand-in backend: the driving school
// (m=car, the old page; m=carlist, the hub), the student credit office (index.php?r=Applyproject/...) and the
// campus news types (m=cynews&a=type). Records live in State tables (State.seed sections).
package com.bridaren.stub;

import static com.bridaren.stub.AccountApi.parse;
import static com.bridaren.stub.Json.obj;

import com.bridaren.stub.State.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ServicesApi {
	private static final Map<String, Object> LOGGED_OUT = obj("status", 100);
	/** carqa columns. */
	private static final int QA_ID = 0, QA_USER = 1, QA_CONTENT = 2, QA_GNAME = 3, QA_GCONTENT = 4, QA_TIME = 5;

	private ServicesApi() {
	}

	static void install(CampusServer s) {
		State st = s.state;
		List<String[]> cars = st.seed("cars"), news = st.seed("carnews"), qa = st.seed("carqa");

		// The old driving-school page.
		s.on("car", "car", r -> obj("status", 1, "carimg", st.seed("car").get(0)[0]));
		s.on("car", "carcontent", r -> "<html><body>" + st.seed("car").get(0)[1] + "</body></html>");
		s.on("car", "seCar", r -> {
			List<Object> list = new ArrayList<>();
			for (String[] f : cars) list.add(obj("name", f[1], "carId", parse(f[0])));
			return obj("status", 1, "carlist", list);
		});
		s.on("car", "carAddDo", r -> obj("status", apply(st, r, r.p("school", "")) == 1 ? 1 : 0));
		s.on("car", "qlist", r -> {
			List<Object> list = new ArrayList<>();
			for (String[] f : page(qa, r)) {
				User u = st.users.get(parse(f[QA_USER]));
				list.add(obj("addtime", parse(f[QA_TIME]), "content", f[QA_CONTENT], "username", u == null ? "" : u.name));
			}
			return obj("status", 1, "qrolist", list);
		});
		s.on("car", "qAdd", r -> ask(st, r));

		// The driving-school hub.
		s.on("carlist", "newList", r -> {
			List<Object> list = new ArrayList<>();
			for (String[] f : news)
				list.add(obj("nid", f[0], "title", f[1], "img", f[2], "thumb_img", f[3], "abstract", f[4]));
			return obj("status", "1", "carnewlist", list);
		});
		s.on("carlist", "getCarList", r -> {
			List<Object> list = new ArrayList<>();
			for (String[] f : cars)
				if (f[1].contains(r.p("name", "")))
					list.add(obj("carId", f[0], "name", f[1], "thumb_img", f[2], "clicks", f[3], "price", f[4]));
			return obj("status", "1", "carlist", list);
		});
		s.on("carlist", "carAddDo", r -> obj("status", String.valueOf(apply(st, r, ""))));
		s.on("carlist", "carComplaint", r -> {
			if (r.user() == null) return obj("status", "100");
			for (String k : new String[] {"name", "car_name", "tel", "question"})
				if (r.p(k, "").isEmpty()) return obj("status", "400");
			st.seed("carcomplaint").add(new String[] {r.p("name"), r.p("car_name"), r.p("tel"), r.p("question")});
			return obj("status", "1");
		});
		s.on("carlist", "qlist", r -> {
			List<Object> list = new ArrayList<>();
			for (String[] f : page(qa, r)) {
				User u = st.users.get(parse(f[QA_USER]));
				Map<String, Object> m = obj("pId", f[QA_ID], "content", f[QA_CONTENT], "userid", f[QA_USER],
						"username", u == null ? "" : u.name, "img", u == null ? "" : u.headImage);
				if (!f[QA_GCONTENT].isEmpty()) {
					m.put("Gf", "1");
					m.put("Gname", f[QA_GNAME]);
					m.put("G_img", "");
					m.put("Gcontent", f[QA_GCONTENT]);
				}
				list.add(m);
			}
			return obj("status", "1", "qrolist", list);
		});
		s.on("carlist", "qAdd", r -> {
			Map<String, Object> out = ask(st, r);
			out.put("status", String.valueOf(out.get("status")));
			return out;
		});

		// The student credit office.
		s.on("Applyproject", "application", r -> credit(r, "project", st.seed("credit_projects"), null, "id", "name"));
		s.on("Applyproject", "college", r -> credit(r, "college", st.seed("colleges"), null, "id", "college"));
		s.on("Applyproject", "class", r -> credit(r, "class", st.seed("classes"), r.p("id", ""), "id", "", "classname"));
		s.on("Applyproject", "statistics", r -> {
			if (r.user() == null) return LOGGED_OUT;
			String[] student = null;
			for (String[] f : st.seed("students")) if (f[1].equals(r.p("tel", ""))) student = f;
			if (student == null) return obj("status", -7);
			int[] sum = new int[4];
			for (String[] f : st.seed("credits"))
				if (f[0].equals(student[0])) sum[parse(f[2])] += parse(st.find("credit_projects", f[1])[2]);
			return obj("status", 1, "credit", obj("obtain", sum[1], "audit", sum[2], "refuse", sum[3], "studentid", student[0]));
		});
		s.on("Applyproject", "details", r -> {
			if (r.user() == null) return LOGGED_OUT;
			if (r.p("type", "").isEmpty()) return obj("status", -6);
			if (r.p("studentid", "").isEmpty()) return obj("status", -7);
			List<Object> list = new ArrayList<>();
			for (String[] f : st.seed("credits"))
				if (f[0].equals(r.p("studentid")) && f[2].equals(r.p("type"))) {
					String[] project = st.find("credit_projects", f[1]);
					list.add(obj("project_name", project[1], "credit", project[2]));
				}
			return obj("status", 1, "credit", list);
		});
		s.on("Applyproject", "apply", r -> {
			if (r.user() == null) return LOGGED_OUT;
			if (r.p("studentid", "").isEmpty()) return obj("status", 404);
			if (st.find("students", r.p("studentid")) == null) return obj("status", -6);
			String[] fields = {"name", "college", "class", "project", "time", "place"};
			for (int i = 0; i < fields.length; i++)
				if (r.p(fields[i], "").isEmpty()) return obj("status", -7 - i);
			if (st.find("credit_projects", r.p("project")) == null) return obj("status", 0);
			List<String[]> credits = st.seed("credits");
			for (Request.Part part : r.files) st.files.put("upload/credit/" + credits.size() + "/" + part.name, part.data);
			credits.add(new String[] {r.p("studentid"), r.p("project"), "2", r.p("name"), r.p("college"), r.p("class"),
					r.p("time"), r.p("place"), String.valueOf(r.files.size())});
			return obj("status", 1);
		});

		// Campus news: the tabs of a topic.
		s.on("cynews", "type", r -> {
			List<Object> list = new ArrayList<>();
			for (String[] f : st.seed("tabs")) if (f[0].equals(r.p("topicId"))) list.add(obj("typeid", f[1], "typename", f[2]));
			return obj("status", list.isEmpty() ? 0 : 1, "list", list);
		});
	}

	/** Stores a sign-up (carId, name, tel, grade, ip = ID number, memo, school) and gives its status. */
	private static int apply(State st, Request r, String school) {
		User u = r.user();
		if (u == null) return 100;
		for (String k : new String[] {"carId", "name", "tel", "ip"})
			if (r.p(k, "").isEmpty() || k.equals("carId") && st.find("cars", r.p(k)) == null) return 400;
		List<String[]> applies = st.seed("carapply");
		for (String[] f : applies) if (f[4].equals(r.p("ip"))) return -2;
		applies.add(new String[] {r.p("carId"), r.p("name"), r.p("tel"), r.p("grade", ""), r.p("ip"), r.p("memo", ""),
				school, String.valueOf(u.id)});
		return 1;
	}

	/** Stores a question of the signed-in user, newest first. */
	private static Map<String, Object> ask(State st, Request r) {
		User u = r.user();
		if (u == null) return obj("status", 100);
		if (r.p("content", "").trim().isEmpty()) return obj("status", 0);
		List<String[]> qa = st.seed("carqa");
		int id = 1;
		for (String[] f : qa) id = Math.max(id, parse(f[QA_ID]) + 1);
		qa.add(0, new String[] {String.valueOf(id), String.valueOf(u.id), r.p("content"), "", "",
				String.valueOf(System.currentTimeMillis() / 1000)});
		return obj("status", 1);
	}

	/** Page curPage (from 1) of ten rows. */
	private static List<String[]> page(List<String[]> rows, Request r) {
		int from = Math.max(0, (parse(r.p("curPage", "1")) - 1) * 10);
		return rows.subList(Math.min(from, rows.size()), Math.min(from + 10, rows.size()));
	}

	/** A credit picker list under key: rows with the given parent (field 1) or all, as {idKey, nameKey}. */
	private static Object credit(Request r, String key, List<String[]> rows, String parent, String... keys) {
		if (r.user() == null) return LOGGED_OUT;
		if (!"POST".equals(r.exchange.getRequestMethod())) return obj("status", -5);
		List<Object> list = new ArrayList<>();
		for (String[] f : rows) {
			if (parent != null && !f[1].equals(parent)) continue;
			Map<String, Object> m = obj();
			for (int i = 0; i < keys.length; i++) if (!keys[i].isEmpty()) m.put(keys[i], f[i]);
			list.add(m);
		}
		return obj("status", 1, key, list);
	}
}

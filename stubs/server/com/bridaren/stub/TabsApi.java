// Backend stand-in (stubs/server): the main tabs' lists: the notice box (m=notice) and the news tab (m=news).
package com.bridaren.stub;

import static com.bridaren.stub.Json.obj;

import com.bridaren.stub.State.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TabsApi {
	static final int PAGE = 10;

	private TabsApi() {
	}

	static void install(CampusServer s) {
		State st = s.state;
		// typeid 0 is every type; a keyword matches the title; curPage from 1 pages, none or 0 gives all.
		s.on("notice", "noticeList", r -> {
			String type = r.p("typeid", "0"), key = r.p("primaryKey", "");
			List<String[]> hits = new ArrayList<>();
			for (String[] f : st.seed("notices"))
				if (("0".equals(type) || f[1].equals(type)) && f[2].contains(key)) hits.add(f);
			List<Object> list = new ArrayList<>();
			for (String[] f : page(hits, AccountApi.parse(r.p("curPage", "0"))))
				list.add(obj("id", f[0], "title", f[2], "sendDate", f[3], "inforUserName", f[4], "thumbImage", f[5],
						"isRead", f[6]));
			return obj("status", 1, "notifications", list);
		});
		// One page of news grouped by day; the newest story is the top one.
		s.on("news", "news", r -> {
			List<String[]> all = st.seed("news");
			if (all.isEmpty()) return obj("status", 0);
			User u = r.user();
			Map<String, List<Object>> days = new LinkedHashMap<>();
			for (String[] f : page(all, Math.max(1, AccountApi.parse(r.p("curPage", "1"))))) {
				String date = f[1].substring(0, 4) + "-" + f[1].substring(4, 6) + "-" + f[1].substring(6, 8);
				days.computeIfAbsent(f[1], k -> new ArrayList<>()).add(obj("ymd", f[1], "newid", f[0], "title", f[2],
						"summary", f[3], "thumbImage", f[4], "publishDate", date, "readTimes", f[5], "publishId", f[6],
						"publishPerson", f[7], "sourceUrl", f[8], "isCollected", u != null && u.collects.contains(f[0]) ? "1" : "0",
						"DqDate", date));
			}
			List<Object> news = new ArrayList<>();
			days.forEach((day, list) -> news.add(obj("day", day, "newlist", list)));
			String[] top = all.get(0);
			return obj("status", 1, "news", news, "newtop", obj("title", top[2], "thumbImage", top[4], "newid", top[0]));
		});
	}

	static <T> List<T> page(List<T> all, int page) {
		if (page < 1) return all;
		return all.subList(Math.min(all.size(), (page - 1) * PAGE), Math.min(all.size(), page * PAGE));
	}
}

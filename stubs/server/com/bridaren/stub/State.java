// Backend stand-in (stubs/server): the in-memory state of the stand-in backend, seeded from seed.txt.
package com.bridaren.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.ToIntFunction;

public class State {
	public static class User {
		public int id;
		public String tel, pwd, smsPwd, name, school, major, date, myWay, college, clazz, easemob;
		public String headImage = "";
		/** 0 = male, 1 = female. */
		public int sex;
		public final Set<Integer> follows = new LinkedHashSet<>();
		public final Set<String> collects = new LinkedHashSet<>();
	}

	public final SecureRandom random = new SecureRandom();
	/** Seed lines by section: "[schools]" gives seed("schools"), each line split on '|'. */
	private final Map<String, List<String[]>> seed = new LinkedHashMap<>();
	public final Map<Integer, User> users = new LinkedHashMap<>();
	public final Map<String, User> sessions = new HashMap<>();
	/** The session that logged in last: requests without a known session belong to it. */
	public String lastSession;
	/** Verification codes last issued by securityCode, per phone. */
	public final Map<String, Integer> codes = new HashMap<>();
	/** The actions that were asked for over plain HTTP, as host/m/a (or host/ and the r= route). */
	public final Set<String> cleartext = ConcurrentHashMap.newKeySet();
	/** Uploaded files by path (no leading slash); served on every host. */
	public final Map<String, byte[]> files = new HashMap<>();
	/** The counters personaldetails reports; areas put their own, missing ones count 0. */
	public final Map<String, ToIntFunction<User>> counts = new HashMap<>();

	public State(Path seedFile) throws IOException {
		List<String[]> section = null;
		for (String line : Files.readAllLines(seedFile, StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			if (line.startsWith("[")) section = seed(line.substring(1, line.length() - 1));
			else section.add(line.split("\\s*\\|\\s*", -1));
		}
		for (String[] f : seed("users")) {
			User u = new User();
			u.id = Integer.parseInt(f[0]);
			u.tel = f[1];
			u.pwd = f[2];
			u.name = f[3];
			u.sex = Integer.parseInt(f[4]);
			u.school = f[5];
			u.major = f[6];
			u.date = f[7];
			u.myWay = f[8];
			u.college = f[9];
			u.clazz = f[10];
			u.easemob = f[11];
			users.put(u.id, u);
		}
	}

	public List<String[]> seed(String section) {
		return seed.computeIfAbsent(section, k -> new ArrayList<>());
	}

	/** The seed line of a section whose first field is key, or null. */
	public String[] find(String section, String key) {
		for (String[] f : seed(section)) if (f[0].equals(key)) return f;
		return null;
	}

	public User byTel(String tel) {
		for (User u : users.values()) if (u.tel.equals(tel)) return u;
		return null;
	}

	public User add(String tel, String pwd) {
		User u = new User();
		u.id = users.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
		u.tel = u.name = u.easemob = tel;
		u.pwd = pwd;
		u.major = u.date = u.myWay = u.college = u.clazz = "";
		users.put(u.id, u);
		return u;
	}

	/** A random number of the given digits, no leading zero. */
	public int digits(int n) {
		int low = (int) Math.pow(10, n - 1);
		return low + random.nextInt(9 * low);
	}
}

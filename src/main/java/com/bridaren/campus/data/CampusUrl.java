/*
 * Builds request URLs for the campus module from fixed endpoint constants plus query parameters.
 * The list builders share one pattern: they append the page number, then, if a search name is
 * given, its UTF-8 URL-encoded form as campname. The hot variant also adds hot=hot at the end.
 */
package com.bridaren.campus.data;

import java.net.URLEncoder;

public class CampusUrl {
	//专门用于存放校园模块需要访问的网址
	private static final String HostUrl = "http://h.school-portal.example/";
	private static final String CampusListUrl = "http://h.school-portal.example/index.php?g=mobile&m=camp&a=camp_list";
	private static final String MyCampUrl = "http://h.school-portal.example/index.php?g=mobile&m=camp&a=mycamp";
	private static final String JoinCampUrl = "http://h.school-portal.example/index.php?g=mobile&m=camp&a=join_camp";
	private static final String CampLookUrl = "http://h.school-portal.example/index.php?g=mobile&m=camp&a=camp_look";
	private static final String NewCampusUrl = "http://h.school-portal.example/index.php?g=mobile&m=camp&a=camp_addD";
	private static final String NavigationMyRemind = "http://h.school-portal.example/index.php?g=mobile&m=club&a=remind";
	public static String getHostUrl(){
		return HostUrl;
	}
	/**
	 * A null searchName leaves campname out entirely, while an empty string still adds an empty
	 * campname parameter.
	 */
	public static String getCampusList(int curPage,String searchName) {
		String Url = null;
		if (searchName == null) {
			Url = CampusListUrl + "&curPage=" + curPage;
		} else {
			String name = "";
			// If encoding throws, name stays empty and the URL is still built, with an empty
			// campname.
			try {
				name = URLEncoder.encode(searchName, "UTF-8");
			} catch (Exception e) {

			}
			Url = CampusListUrl + "&curPage=" + curPage + "&campname=" + name;
		}
		return Url;
	}
	public static String getHotCampusList(int curPage,String searchName) {
		String Url = null;
		if (searchName == null) {
			Url = CampusListUrl + "&curPage=" + curPage+"&hot=hot";
		} else {
			String name = "";
			try {
				name = URLEncoder.encode(searchName, "UTF-8");
			} catch (Exception e) {

			}
			// Example: page 2 and search "a b" give the list endpoint followed by
			// &curPage=2&campname=a+b&hot=hot, because URLEncoder turns a space into a plus sign.
			Url = CampusListUrl + "&curPage=" + curPage + "&campname=" + name+"&hot=hot";
		}
		return Url;
	}
	public static String getMyCampusList(int curPage,String searchName){
		String Url = null;
		if (searchName == null) {
			Url = MyCampUrl + "&curPage=" + curPage;
		} else {
			String name = "";
			try {
				name = URLEncoder.encode(searchName, "UTF-8");
			} catch (Exception e) {

			}
			Url = MyCampUrl + "&curPage=" + curPage + "&campname=" + name;
		}
		return Url;
	}
	public static String getJoinCampus(String campid){
		// campid is appended as given, without encoding, so the caller must pass a value that is
		// already URL-safe.
		String Url = JoinCampUrl +"&campid="+campid;
		return Url;
	}
	public static String getCampLook(int curPage,String searchName){
		String Url = null;
		if (searchName == null) {
			Url = CampLookUrl + "&curPage=" + curPage;
		} else {
			String name = "";
			try {
				name = URLEncoder.encode(searchName, "UTF-8");
			} catch (Exception e) {

			}
			Url = CampLookUrl + "&curPage=" + curPage + "&campname=" + name;
		}
		return Url;
	}
	public static String getNewCampusUrl() {
		return NewCampusUrl;
	}
	public static String getNavigationMyRemind(){
		return NavigationMyRemind;
	}
}

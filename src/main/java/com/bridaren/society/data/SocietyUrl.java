/*
 * Builds club endpoint URLs by appending one query parameter to fixed base strings. Each base
 * already carries a query string, so the parameter is joined with "&", and the argument is
 * concatenated as given without URL encoding.
 */
package com.bridaren.society.data;

public class SocietyUrl
{
	/**
	 * The other bases repeat this root in full and are not built from it.
	 */
	private final static String HostUrl = "http://h.campus-club.example/";
	
	private final static String ShetuanDetail = "http://h.campus-club.example/index.php?g=mobile&m=club&a=community_view";
	public static String getShetuanDetail(String mid){
		return ShetuanDetail + "&mid=" + mid;
	}
	
	private final static String ShetuanSignupQuestion = "http://h.campus-club.example/index.php?g=mobile&m=club&a=activity_bm";
	public static String getShetuanSignup(String mid){
		return ShetuanSignupQuestion + "&mid=" + mid;
	}
	
	private final static String ShetuanSignupDepartment = "http://h.campus-club.example/index.php?g=mobile&m=club&a=club_department";
	public static String getShetuanSignupDepartment(String mid){
		// The argument is sent under the key "id", not "mid": getShetuanSignupDepartment("12")
		// gives the base followed by "&id=12".
		return ShetuanSignupDepartment + "&id=" + mid;
	}
	
	private final static String ShetuanSignupSubmit = "http://h.campus-club.example/index.php?g=mobile&m=club&a=activity_bmAdd";
	public static String getShetuanSignupSubmit(){
		return ShetuanSignupSubmit;
	}
	
	private final static String ShetuanAlbumList = "http://h.campus-club.example/index.php?g=mobile&m=club&a=club_album";
	public static String getShetuanAlbumList(String id){
		return ShetuanAlbumList + "&id=" + id;
	}
	
	private final static String ShetuanAlbumImage = "http://h.campus-club.example/index.php?g=mobile&m=club&a=club_img";
	public static String getShetuanAlbumImage(String album_id){
		return ShetuanAlbumImage + "&album_id=" + album_id;
	}
	
    public static String getHostUrl(){
    	return HostUrl;
    }
}

package com.igexin.getuiext.data;

/** Stand-in for the Getui extension SDK's constants: the app id of its app-update pushes. */
public class Consts {

	public static final String INC_APPID = "getuiext";
}

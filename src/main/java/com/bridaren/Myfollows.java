/*
 * Holds data about followed users as six public parallel String lists, all empty at first; the
 * class does not keep their lengths equal.
 */
package com.bridaren;

import java.util.ArrayList;

class Myfollows {
	public ArrayList<String> fo_userId = new ArrayList<String>();
	public ArrayList<String> fo_userName = new ArrayList<String>();
	public ArrayList<String> fo_headImage = new ArrayList<String>();
	public ArrayList<String> fo_sex=new ArrayList<String>();
	public ArrayList<String> fo_school=new ArrayList<String>();
	public ArrayList<String> fo_major=new ArrayList<String>();

}

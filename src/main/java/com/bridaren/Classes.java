/*
 * Holds one class roster as eleven parallel lists, where entry i of every list describes the same
 * classmate, so writers append to all of them together and readers use one index for all.
 * contact_userId keeps the raw JSON value, hence Object.
 */
package com.bridaren;

import java.util.ArrayList;

class Classes {
     public ArrayList<String> contact_names = new ArrayList<String>();
     public ArrayList<String> contact_headImages = new ArrayList<String>();
     public ArrayList<Object> contact_userId = new ArrayList<Object>();
     public ArrayList<String> contact_schoolNum = new ArrayList<String>();
     public ArrayList<String> contact_sex = new ArrayList<String>();
     public ArrayList<String> contact_memo = new ArrayList<String>();
     public ArrayList<Integer> contact_startYear = new ArrayList<Integer>();
     public ArrayList<String> contact_phoneNum = new ArrayList<String>();
     public ArrayList<String> contact_shortnum = new ArrayList<String>();
     public ArrayList<Integer> contact_inStatus = new ArrayList<Integer>();
     public ArrayList<Integer> contact_zjStatus = new ArrayList<Integer>();
}

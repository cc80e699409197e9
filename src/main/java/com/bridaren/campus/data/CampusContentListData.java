/*
 * Holds one camp post: the author's head image URL, name, text, ids, time, the int Tsum and two
 * parallel URL lists. As a Serializable it can be stored in a Bundle or Intent extra.
 */
package com.bridaren.campus.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One post of a camp. imgList holds the thumbnail URLs and viewImgList the full-size ones, in the
 * same order.
 */
public class CampusContentListData implements Serializable {
	private String headUrl, name, content, id, userid, time;
	private int Tsum;
	/**
	 * Both lists start empty rather than null, so their getters return null only after a setter
	 * was given null.
	 */
	private ArrayList<String> imgList = new ArrayList<String>();
	private ArrayList<String> viewImgList = new ArrayList<String>();

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getTsum() {
		return Tsum;
	}

	public void setTsum(int tsum) {
		Tsum = tsum;
	}

	public ArrayList<String> getImgList() {
		return imgList;
	}

	public void setImgList(ArrayList<String> imgList) {
		// The given list is stored by reference, not copied, so later changes by the caller show
		// through here.
		this.imgList = imgList;
	}

	public ArrayList<String> getViewImgList() {
		return viewImgList;
	}

	public void setViewImgList(ArrayList<String> viewImgList) {
		this.viewImgList = viewImgList;
	}
}

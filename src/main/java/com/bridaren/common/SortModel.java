/*
 * Carries one row of a letter-indexed contact list: the name, its section letter and pinyin,
 * profile fields, and an avatar given either as a path or as a resource id.
 */
package com.bridaren.common;

/**
 * One row of a letter-sorted contact list.
 */
public class SortModel {
	private String name;
	/**
	 * This must be set before sorting, because PinyinComparator calls equals on it, and "#" sorts
	 * after every other letter.
	 */
	private String sortLetters;
	private String pinyin;
	/**
	 * Together with imageResources this gives two ways to supply the avatar; nothing here decides
	 * which one a row uses.
	 */
	private String imageResourcesPath;
	private int imageResources;
	private int sex = -1; // 0 女, 1 男, -1 unknown
	private String num;
	private String id;
	private String school;
	private String major;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getImageResourcesPath() {
		return imageResourcesPath;
	}

	public void setImageResourcesPath(String imageResourcesPath) {
		this.imageResourcesPath = imageResourcesPath;
	}

	public int getImageResources() {
		return imageResources;
	}

	public void setImageResources(int imageResources) {
		this.imageResources = imageResources;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}
}

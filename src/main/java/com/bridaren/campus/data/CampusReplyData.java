/*
 * Holds one row of a post's comment thread as plain fields with getters and setters, filled in by
 * whoever parses the thread and read back when the row is shown.
 */
package com.bridaren.campus.data;

/**
 * One row of a post's comment thread. type is 2 for the post itself, 0 for a reply to the post and
 * 1 for a reply inside a reply's thread (top_id names that thread).
 */
public class CampusReplyData {
	/**
	 * Starts at 0 when never set, so a row without an explicit type reads as a reply to the post.
	 */
	private int type;
	/**
	 * Ids and the add time are kept as text, unparsed; nothing here checks that top_id is filled
	 * only for type 1 rows.
	 */
	private String id, headUrl, name, h_name, b_name, camp_id, content, con_id, b_uid, h_uid, top_id, addtime;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getH_name() {
		return h_name;
	}

	public void setH_name(String h_name) {
		this.h_name = h_name;
	}

	public String getB_name() {
		return b_name;
	}

	public void setB_name(String b_name) {
		this.b_name = b_name;
	}

	public String getCamp_id() {
		return camp_id;
	}

	public void setCamp_id(String camp_id) {
		this.camp_id = camp_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCon_id() {
		return con_id;
	}

	public void setCon_id(String con_id) {
		this.con_id = con_id;
	}

	public void setB_uid(String b_uid) {
		this.b_uid = b_uid;
	}

	public String getH_uid() {
		return h_uid;
	}

	public void setH_uid(String h_uid) {
		this.h_uid = h_uid;
	}

	public String getTop_id() {
		return top_id;
	}

	public void setTop_id(String top_id) {
		this.top_id = top_id;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}

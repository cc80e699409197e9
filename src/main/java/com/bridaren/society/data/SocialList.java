/*
 * Holds one club row as immutable strings, all set once in the constructor and only read back
 * through getters.
 */
package com.bridaren.society.data;

/** One club of the 社交 list. */
public class SocialList {
	/**
	 * The image field holds whatever the caller passes; SocialFrg passes a path already prefixed
	 * with the host URL.
	 */
	private String mid, groupName, groupIntro, groupBrowse, groupImgUrl, status;

	public SocialList(String mid, String groupName, String groupIntro, String groupBrowse, String groupImgUrl,
			String status) {
		this.mid = mid;
		this.groupName = groupName;
		this.groupIntro = groupIntro;
		this.groupBrowse = groupBrowse;
		this.groupImgUrl = groupImgUrl;
		this.status = status;
	}

	public String getMid() {
		return mid;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupIntro() {
		return groupIntro;
	}

	public String getGroupBrowse() {
		return groupBrowse;
	}

	public String getGroupImgUrl() {
		return groupImgUrl;
	}

	/** "1" while the club recruits. */
	public String getStatus() {
		return status;
	}
}

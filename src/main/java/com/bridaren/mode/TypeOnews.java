package com.bridaren.mode;

/**
 * One news type (tab) of a campus topic.
 */
public class TypeOnews {
	private String typename;

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}
}

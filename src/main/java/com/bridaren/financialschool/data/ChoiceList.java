package com.bridaren.financialschool.data;

/**
 * One choice of the credit application's pickers: project, college or class.
 */
public class ChoiceList {
	private String id;
	private String text;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}

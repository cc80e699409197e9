package com.bridaren.society.utils.volleyUtil.form;

/** One text field of a multipart form. */
public class TextForm {
	private String name;
	private String value;

	public TextForm(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}

/*
 * Holds an organization's id, title and image location as private fields.
 */
package com.bridaren.module;

public class Organization {
	private int id;
	private String title;
	private String imageLocation;
}

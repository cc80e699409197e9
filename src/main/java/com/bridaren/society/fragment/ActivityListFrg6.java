package com.bridaren.society.fragment;

/** The activity square by sort_type 3, order 2: the third tab's second order. */
public class ActivityListFrg6 extends ActivityListFrg1 {
	@Override
	protected String sort() {
		return "sort_type=3&order=2";
	}
}

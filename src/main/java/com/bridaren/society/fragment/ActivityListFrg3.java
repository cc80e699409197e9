package com.bridaren.society.fragment;

/** The activity square by sort_type 2, order 1: the list SocietyMain lands on. */
public class ActivityListFrg3 extends ActivityListFrg1 {
	@Override
	protected String sort() {
		return "sort_type=2&order=1";
	}
}

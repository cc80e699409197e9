package com.bridaren.common;

import java.util.Comparator;

/**
 * Orders rows by their section letter, with the "#" section last.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		boolean other1 = o1.getSortLetters().equals("#");
		boolean other2 = o2.getSortLetters().equals("#");
		if (other1 != other2)
			return other1 ? 1 : -1;
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}

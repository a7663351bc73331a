/*
 * Stand-in for the sortlistview sample's PinyinComparator, which no registry here serves:
 * orders city entries by their sort letters, A to Z, with "#" after the letters.
 */
package com.example.sortlistview;

import com.dev.beautydiary.entity.SimpleEntity;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SimpleEntity> {

	@Override
	public int compare(SimpleEntity o1, SimpleEntity o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		boolean other1 = "#".equals(l1);
		boolean other2 = "#".equals(l2);
		if (other1 || other2) {
			// "#" 排在所有字母之后
			return other1 == other2 ? 0 : (other1 ? 1 : -1);
		}
		return l1.compareTo(l2);
	}
}

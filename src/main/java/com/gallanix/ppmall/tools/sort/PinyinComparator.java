package com.gallanix.ppmall.tools.sort;

import com.gallanix.ppmall.activity.addrlist.SortModel;
import com.gallanix.ppmall.tools.view.addrlist.CharacterParser;

import java.util.Comparator;

/**
 * Orders contacts by their sort letter A to Z with "#" (names that start with no letter) last,
 * and by the pinyin of the name within one letter.
 */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		String l1 = letter(o1);
		String l2 = letter(o2);
		if (!l1.equals(l2)) {
			// "#" goes after every letter. A plain compareTo would put it first, since '#' sorts
			// below 'A'.
			if (l1.equals("#")) {
				return 1;
			}
			if (l2.equals("#")) {
				return -1;
			}
			return l1.compareTo(l2);
		}
		// Within one letter, the full pinyin decides. A null name counts as "" and sorts first.
		return selling(o1).compareTo(selling(o2));
	}

	private static String letter(SortModel model) {
		String letter = model.getSortLetters();
		// A missing sort letter is treated as "#".
		return letter == null || letter.length() == 0 ? "#" : letter;
	}

	private static String selling(SortModel model) {
		return model.getName() == null ? "" : CharacterParser.getInstance().getSelling(model.getName());
	}
}

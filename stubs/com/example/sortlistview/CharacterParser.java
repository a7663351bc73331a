/*
 * Stand-in for the sortlistview sample's CharacterParser, which no registry here serves: turns
 * a name into pinyin through pinyin4j, so that city names can be sorted by their initials.
 */
package com.example.sortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class CharacterParser {

	/** 地名里 pinyin4j 第一个读音不对的字：地名开头 -> 拼音 */
	private static final String[][] PLACE_READINGS = {
		{ "重庆", "chongqing" }, { "长", "chang" }, { "厦门", "xiamen" }, { "蚌埠", "bengbu" },
	};

	private static CharacterParser instance;

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * 汉字转成拼音（小写、不带声调），其他字符原样保留；查不到读音的字也原样保留，
	 * 所以非空的输入不会得到空串。
	 */
	public String getSelling(String chs) {
		if (chs == null || chs.length() == 0) {
			return chs;
		}
		StringBuilder sb = new StringBuilder();
		int start = 0;
		// Names that begin with a place in this table are spelled from the table first. The
		// sortlistview sample has no such table and converts each character through its own code
		// lookup.
		for (String[] reading : PLACE_READINGS) {
			if (chs.startsWith(reading[0])) {
				sb.append(reading[1]);
				start = reading[0].length();
				break;
			}
		}
		for (int i = start; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				sb.append(pinyins[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}

/*
 * Converts text to pinyin one char at a time, using a shared lowercase, toneless format set once
 * in the static block. Both public methods go through convert, which keeps any char with no
 * reading. For a char with several readings it takes the first one. Example: "A图" gives "Atu" in
 * full and "At" as head letters.
 */
package com.gartetor.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Pinyin of Chinese text (other characters are kept as they are). */
public class PinYinUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/** The full pinyin: "图书馆" gives "tushuguan". */
	public static String getPinYin(String text) {
		return convert(text, false);
	}

	/** The first letters of the pinyin: "图书馆" gives "tsg". */
	public static String getPinYinHeadChar(String text) {
		return convert(text, true);
	}

	private static String convert(String text, boolean headOnly) {
		StringBuilder out = new StringBuilder();
		if (text == null) {
			return "";
		}
		for (char c : text.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				L.i("PinYinUtil", e.toString());
			}
			// A null or empty array means the char has no reading, or the format raised an
			// exception that was logged above; either way the char is copied unchanged and keeps
			// its case.
			if (pinyin == null || pinyin.length == 0) {
				out.append(c);
			} else {
				out.append(headOnly ? pinyin[0].substring(0, 1) : pinyin[0]);
			}
		}
		return out.toString();
	}
}

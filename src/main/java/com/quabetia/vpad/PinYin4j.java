/*
 * Uses one pinyin4j format set up in the constructor. readings returns every reading of a single
 * character, or the character itself in lower case when pinyin4j has none. The two public methods
 * combine these per-character sets, with LinkedHashSet keeping the first-seen order and dropping
 * duplicates.
 */
package com.quabetia.vpad;

import java.util.LinkedHashSet;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音(小写, 无声调), 多音字给出所有组合; 非汉字原样保留(转小写)
 */
public class PinYin4j {
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public PinYin4j() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// With WITH_V, ü is written as v, so the output uses only ASCII letters.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	// 全拼, 如"shenhan"
	public Set<String> getPinyin(String src) {
		Set<String> result = new LinkedHashSet<String>();
		// Seeding the set with one empty string lets the first character's readings become the
		// first prefixes. An empty src returns just "".
		result.add("");
		for (char c : src.toCharArray()) {
			Set<String> next = new LinkedHashSet<String>();
			for (String head : result)
				for (String py : readings(c))
					next.add(head + py);
			result = next;
		}
		return result;
	}

	// 每个字的拼音及其拼接, 如"shen", "han", "shenhan"
	public Set<String> getAllPinyin(String src) {
		Set<String> result = new LinkedHashSet<String>();
		for (char c : src.toCharArray())
			result.addAll(readings(c));
		result.addAll(getPinyin(src));
		return result;
	}

	private Set<String> readings(char c) {
		Set<String> set = new LinkedHashSet<String>();
		try {
			String[] pys = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (pys != null)
				for (String py : pys)
					set.add(py);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		if (set.isEmpty())
			set.add(String.valueOf(c).toLowerCase());
		return set;
	}
}

package com.bridaren.common;

public class PinyinUtil {
	/** Full lowercase pinyin of the text, e.g. "黄页" gives "huangye". */
	public static String getPingYin(String src) {
		return CharacterParser.getInstance().getSelling(src);
	}
}

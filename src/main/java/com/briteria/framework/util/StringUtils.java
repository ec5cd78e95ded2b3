/*
 * Provides hex encoding and decoding of byte arrays, ASCII letter and digit tests, null-tolerant
 * string ordering and file-name sanitizing. Both public comparisons pass non-null strings to
 * compareWithSpeller, which reads the static speller on every call. When no speller is set, it
 * orders strings by their GBK bytes. When a speller is set, it walks the strings char by char and
 * compares non-letters through their spellings. Call setSpeller before sorting so every comparison
 * in one sort uses the same rule.
 */
package com.briteria.framework.util;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;

/**
 * 有关字符串编码、处理有关方法
 * 
 */
@SuppressLint("DefaultLocale")
public class StringUtils {
	/**
	 * the difference between upper case and lower case
	 */
	final static int CASE_DIFF = ('A' - 'a');
	final static int NEG_CASE_DIFF = ('a' - 'A');

	/**
	 * Maps one char to a spelling string; compareChars reads charAt(0) of the result, so an empty
	 * string throws.
	 */
	public static interface CharSpeller {
		public String spell(char letter);
	}

	/**
	 * Static and shared by every caller; null makes compareWithSpeller fall back to GBK byte
	 * comparison.
	 */
	private static CharSpeller speller = null;

	public static void setSpeller(CharSpeller speller) {
		StringUtils.speller = speller;
	}

	/**
	 * 将二进制转字符串
	 * 
	 * @param bArray
	 * @return String
	 */
	public static String bytesToHex(byte[] bArray) {
		// Null or empty input gives null rather than an empty string.
		if (null == bArray || 0 == bArray.length) {
			return null;
		}
		
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bArray.length; i++) {
			// Each byte adds exactly two upper-case digits, so {0x0F, (byte)0xA0} gives "0FA0".
			sb.append(byteToHex(bArray[i]));
		}
		return sb.toString();
	}

	/**
	 * Indexes 0-15 are the upper-case digits used for encoding; indexes 16-21 are reached only as
	 * range anchors in hexCharToValue.
	 */
	static private final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'a', 'b', 'c',
			'd', 'e', 'f' };

	public static String byteToHex(byte bVal) {
		// Converts to the unsigned value: (byte)-1 becomes 255, so down = 15 and up = 15, giving
		// "FF"; both indexes stay within 0-15.
		int up = bVal < 0 ? bVal + 256 : bVal;
		int down = up / 16;
		up = up % 16;

		return "" + HEX_DIGITS[down] + HEX_DIGITS[up];
	}

	// 字符A--Z的ascii码范围是65--90，字符a--z的ascii码范围是97--122
	public static boolean isAsciiLetter(int ch) {
		return ('A' <= ch && ch <= 'Z') || ('a' <= ch && ch <= 'z');
	}

	/**
	 * 字符0--9的ascii码范围是48--57
	 * 
	 * @param ch
	 * @return
	 */
	public static boolean isAsciiDigit(int ch) {
		return ('0' <= ch && ch <= '9');
	}

	public static int hexCharToValue(char ch) {
		// Checks 'a' first, then 'A', then '0', so 'c' and 'C' both give 12 and '7' gives 7.
		if (ch >= HEX_DIGITS[16])
			return ch - HEX_DIGITS[16] + 10;
		else if (ch >= HEX_DIGITS[10])
			return ch - HEX_DIGITS[10] + 10;
		else
			return ch - HEX_DIGITS[0];
	}

	/**
	 * 将字符串转二进制
	 * 
	 * @param str
	 * @return byte
	 */
	public static byte[] hexToBytes(String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		int len = str.length();
		// An odd length rounds up: "ABC" needs 2 bytes, and the lone last char becomes a high
		// nibble, so the result is {0xAB, 0xC0}.
		int needed = (len + 1) / 2;
		byte[] result = new byte[needed];

		int cur = 0, i = 0;
		int end = len;
		for (i = 0; i < needed; i++) {
			int pos_highbyte = i * 2;
			cur = hexCharToValue(str.charAt(pos_highbyte)) << 4;
			int pos_lowbyte = pos_highbyte + 1;
			if (pos_lowbyte < end) {
				cur += hexCharToValue(str.charAt(pos_lowbyte));
			}
			// Keeps the low 8 bits; 0xAB (171) is stored as the signed byte -85.
			result[i] = (byte) (cur & 0xff);
		}
		return result;
	}

	/**
	 * 比较两个字符串的大小，忽略大小写
	 * 
	 * @param s1
	 *            比较的第一个字符串
	 * @param s2
	 *            比较的第二个字符串
	 * @return 0 两个字符串相等，负数 s1较小，正数 s1较大
	 */
	public static int compareIgnoreCase(String s1, String s2) {
		// Null sorts before any non-null string, and two nulls are equal.
		if (s1 == null && s2 == null)
			return 0;
		else if (s1 == null)
			return -1;
		else if (s2 == null)
			return 1;
		if (s1.equals(s2))
			return 0;
		
		// Both sides are lowercased first, so case never breaks a tie on this path.
		String ss1 = s1.toLowerCase();
		String ss2 = s2.toLowerCase();
		
		return compareWithSpeller(ss1, ss2);
	}

	/**
	 * Case-sensitive counterpart: nulls come first, then an empty string comes before any
	 * non-empty one.
	 */
	public static int compareStrings(String s1, String s2) {
		if (s1 == null && s2 == null) {
			return 0;
		} else if (s1 == null) {
			return -1;
		} else if (s2 == null) {
			return 1;
		} else if (s1.equals(s2)) {
			return 0;
		} else if (s1.length() == 0) {
			return -1;
		} else if (s2.length() == 0) {
			return 1;
		} else {
			return compareWithSpeller(s1, s2);
		}
	}

	/**
	 * 比较两个字符串里的gbk字符的大小
	 * 
	 * @param chars1
	 * @param chars2
	 * @return
	 */
	private static int compareGbkBytes(String chars1, String chars2) {
		int diff = 0;
		try {
			// In GBK, ASCII chars stay single positive bytes, while the two bytes of a Chinese
			// character are both negative when read as signed.
			byte[] gbks1 = chars1.getBytes("gbk");
			byte[] gbks2 = chars2.getBytes("gbk");

			int len = Math.min(gbks1.length, gbks2.length);
			for (int i = 0; i < len; i++) {
				if (gbks1[i] > 0 && gbks2[i] > 0) {
					// For two ASCII bytes, the letter is compared case-insensitively first; "a" vs
					// "B" gives -1, while "a" vs "A" ties and then gives 'a'-'A' = 32, so upper
					// case comes first.
					diff = Character.toLowerCase(gbks1[i])
							- Character.toLowerCase(gbks2[i]);
					if (diff == 0)
						diff = gbks1[i] - gbks2[i];
				} else {
					// 负数转换为正数，gbk编码中，一个汉字用两个字节表示，高位字节和低位字节都为负。
					diff = (gbks1[i] + 256) % 256 - (gbks2[i] + 256) % 256;
				}

				if (diff != 0) {
					return diff;
				}

			}

			if (diff == 0) {
				// When all shared bytes match, the shorter encoding comes first.
				return gbks1.length - gbks2.length;
			}
		} catch (UnsupportedEncodingException e) {
			// If GBK is unavailable, diff is still 0 and the strings compare as equal.
			e.printStackTrace();
		}

		return diff;

	}

	private static int compareWithSpeller(String s1, String s2) {
		if (speller == null) {
			return compareGbkBytes(s1, s2);//对中文做本地语言环境类型（gbk）的集合排序
		}

		// The first differing char decides; when one string is a prefix of the other, the shorter
		// wins, so "ab" vs "abc" gives -1.
		int len = Math.min(s1.length(), s2.length());
		int diff = 0;
		for (int i = 0; i < len; i++) {
			char c1 = s1.charAt(i);
			char c2 = s2.charAt(i);

			diff = compareChars(c1, c2);

			if (diff != 0) {
				return diff;
			}
		}

		if (diff == 0) {
			return s1.length() - s2.length();
		}

		return diff;

	}

	private static int compareChars(char c1, char c2) {
		int diff = 0;
		if (isAsciiLetter(c1) && isAsciiLetter(c2)) {
			diff = Character.toLowerCase(c1) - Character.toLowerCase(c2);

			if (diff == 0) {
				diff = c1 - c2;
			}

			return diff;
		} else if (isAsciiLetter(c1)) {
			String pinyin2 = speller.spell(c2);

			char firstChar = pinyin2.charAt(0);
			if (isAsciiLetter(firstChar)) { // 中文的拼音的首字母也是A--Z和a-z

				diff = Character.toLowerCase(c1) - Character.toLowerCase(firstChar);
				if (diff == 0) {
					diff = 1; // 首字母相同时，英文字母排在中文之前
				}

				return diff;

			} else {
				// 拼音首字符不是字母
				return -1;
			}

		} else if (isAsciiLetter(c2)) {
			// Mirror of the branch above with signs reversed, so swapping the arguments negates
			// the result.
			String pinyin1 = speller.spell(c1);

			char firstChar = pinyin1.charAt(0);
			if (isAsciiLetter(firstChar)) { // 中文的拼音的首字母也是A--Z和a-z

				diff = Character.toLowerCase(firstChar) - Character.toLowerCase(c2);
				if (diff == 0) {
					diff = -1; // 首字母相同时，英文字母排在中文之前
				}

				return diff;

			} else {
				// 拼音首字符不是字母
				return 1;
			}
		} else {
			// Neither char is a letter, so their spellings are compared char by char: a letter
			// beats a non-letter, letters tie-break on case, and otherwise the raw char values
			// decide. Two different chars with identical spellings compare equal.
			String pinyin1 = speller.spell(c1);
			String pinyin2 = speller.spell(c2);

			char ch1, ch2;
			int len = Math.min(pinyin1.length(), pinyin2.length());
			for (int i = 0; i < len; i++) {
				ch1 = pinyin1.charAt(i);
				ch2 = pinyin2.charAt(i);

				if (isAsciiLetter(ch1) && isAsciiLetter(ch2)) {
					diff = Character.toLowerCase(ch1) - Character.toLowerCase(ch2);

					if (diff == 0) {
						diff = ch1 - ch2;
					}

				} else if (isAsciiLetter(ch1)) {
					// ch1小
					diff = -1;

				} else if (isAsciiLetter(ch2)) {
					// ch2小
					diff = 1;

				} else {
					// 两者都不是字母，按字符值比较
					diff = ch1 - ch2;
				}

				if (diff != 0) {
					return diff;
				}

			}

			if (diff == 0) {
				// The spellings match up to the shorter length, so the shorter spelling comes
				// first.
				return pinyin1.length() - pinyin2.length();
			}

		}

		return diff;

	}

	/**
	 * Strips leading '0's, then orders by the count of remaining digits; "007" vs "12" gives 1 - 2
	 * = -1. When the counts are equal, it compares the first remaining digits.
	 */
	private static int compareNumericStrings(String first, String second) {
		char[] fsarray = first.toCharArray();
		char[] ssarray = second.toCharArray();
		int findex = 0;
		int sindex = 0;

		while (findex < fsarray.length && fsarray[findex] == '0')
			findex++;
		while (sindex < ssarray.length && ssarray[sindex] == '0')
			sindex++;

		if (fsarray.length - findex != ssarray.length - sindex) {
			return (fsarray.length - findex) - (ssarray.length - sindex);
		}

		return fsarray[findex] - ssarray[sindex];
	}

	/**
	 * 将文件名中的非法字符替换为"_"
	 * 
	 * @param name
	 * @return name with illegal characters replaced by "_".
	 */
	public static String sanitizeFileName(String name) {
		// Null or empty input gives "", unlike the hex methods, which return null.
		if (name == null || name.length() == 0) {
			return "";
		}

		// Replaces each of \ * ? : $ / ' " , ` ^ < > + with its own underscore; "a:b?.txt" becomes
		// "a_b_.txt".
		return name.replaceAll("\\\\|\\*|\\?|\\:|\\$|\\/|'|\"|,|`|\\^|<|>|\\+", "_");

	}

}

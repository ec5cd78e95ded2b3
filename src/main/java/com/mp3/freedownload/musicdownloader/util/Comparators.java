package com.mp3.freedownload.musicdownloader.util;

/**
 * Comparison helpers for primitive values.
 */
public class Comparators {

	/**
	 * Compares the two specified {@code float} values. The sign of the value returned is the same
	 * as that of {@code ((Float) Float.valueOf(x)).compareTo(Float.valueOf(y))}.
	 *
	 * @param x one float to compare
	 * @param y another float to compare
	 * @return -1 if x < y; 0 if x == y; 1 if x > y
	 */
	public static int compareFloats(float x, float y) {
		// Float.compare orders NaN above every other value and -0.0 below 0.0, unlike the < and ==
		// operators.
		return Float.compare(x, y);
	}

	/**
	 * Compares the two specified {@code double} values. The sign of the value returned is the same
	 * as that of {@code ((Double) Double.valueOf(x)).compareTo(Double.valueOf(y))}.
	 *
	 * @param x one double to compare
	 * @param y another double to compare
	 * @return -1 if x < y; 0 if x == y; 1 if x > y
	 */
	public static int compareDoubles(double x, double y) {
		return Double.compare(x, y);
	}

	/**
	 * 比较int类型与long类型的大小
	 *
	 * @param x int类型
	 * @param y long类型
	 * @return x/y 的大小。
	 */
	public static int compareIntWithLong(int x, long y) {
		// x is widened to long before each test, so no value of y is truncated or wraps.
		return (x < y) ? -1 : ((x == y) ? 0 : 1);
	}

	/**
	 * 比较两个long类型的大小
	 *
	 * @param x long类型
	 * @param y long类型
	 * @return x/y 的大小。
	 */
	public static int compareLongs(long x, long y) {
		// The ternary avoids returning (int) (x - y), which can overflow and flip the sign for
		// distant values.
		return (x < y) ? -1 : ((x == y) ? 0 : 1);
	}
}

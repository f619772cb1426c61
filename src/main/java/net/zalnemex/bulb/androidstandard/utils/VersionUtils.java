/*
 * Compares two dotted version strings segment by segment as integers, after stripping trailing
 * zero segments, and returns how the first relates to the second.
 */
package net.zalnemex.bulb.androidstandard.utils;

public class VersionUtils {
	public enum VersionResult {
		LessThan, Equal, GreaterThan
	}

	/**
	 * 版本号比较，只处理常见的情况，0/.尾数按无该位处理，非数字格式按0.
	 */
	public static VersionResult compareVersion(String curVersion, String resultVersion) {
		// A blank current version counts as older even when the other one is blank too, because it
		// is tested first.
		if (null == curVersion || curVersion.trim().length() <= 0) {
			return VersionResult.LessThan;
		}

		if (null == resultVersion || resultVersion.trim().length() <= 0) {
			return VersionResult.GreaterThan;
		}

		// Strips trailing ".0" segments and dots, so "1.2.0" and "1.2." both become "1.2". The loop stops
		// once the string is empty.
		String curLeft = curVersion.trim();
		// 尾数为0去掉，尾数为.去掉
		for (; curLeft.length() >= 0 && (curLeft.endsWith(".0") || curLeft.endsWith(".")); curLeft = curLeft
				.substring(0, curLeft.length() - 1).trim())
			;
		String resultLeft = resultVersion.trim();
		// 尾数为0去掉，尾数为.去掉
		for (; resultLeft.length() >= 0 && (resultLeft.endsWith(".0") || resultLeft.endsWith(".")); resultLeft = resultLeft
				.substring(0, resultLeft.length() - 1).trim())
			;
		// 若两者相等（含非数字版本），直接返回
		if (curLeft.equals(resultLeft)) {
			return VersionResult.Equal;
		}

		// Example: "1.2" vs "1.10" splits into [1,2] and [1,10], and 2 < 10 gives LessThan,
		// whereas plain string ordering would put "1.2" after "1.10".
		String[] curSplit = curLeft.split("\\.");
		String[] resultSplit = resultLeft.split("\\.");

		for (int i = 0; i < curSplit.length; i++) {
			// curVersion剩余版本号长度大于所比较的目标版本，说明大于目标版本
			if (i >= resultSplit.length) {
				return VersionResult.GreaterThan;
			}

			int curInt = 0;
			try {
				// A segment that is not a plain integer counts as 0.
				curInt = Integer.parseInt(curSplit[i]);
			} catch (Exception e) {
			}
			int resultInt = 0;
			try {
				resultInt = Integer.parseInt(resultSplit[i]);
			} catch (Exception e) {
			}
			if (curInt < resultInt) {
				return VersionResult.LessThan;
			} else if (curInt > resultInt) {
				return VersionResult.GreaterThan;
			}
		}

		// Reached when all shared segments match numerically. For example, "01.2" vs "1.2" gives
		// Equal, while "1.2" vs "1.2.1" runs out of segments first and gives LessThan.
		return curSplit.length == resultSplit.length ? VersionResult.Equal : VersionResult.LessThan;
	}

}

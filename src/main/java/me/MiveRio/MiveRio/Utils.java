/*
 * Computes what share of a string's characters are upper case, as a percentage from 0 to 100.
 */
package me.MiveRio.MiveRio;

public class Utils {
	public static boolean isUppercase(char c) {
		return Character.isUpperCase(c);
	}

	public static double getUppercasePercentage(String string) {
		double upperCase = 0.0;
		for (char c : string.toCharArray()) {
			if (isUppercase(c)) {
				upperCase += 1.0;
			}
		}
		return upperCase / string.length() * 100.0;
	}
}

/*
 * Accepts only non-empty strings of lowercase ASCII letters, digits, underscores and hyphens.
 */
package com.belvefen;

public class Utils {
    public static String CHECK_MESSAGES="仅可为小写字母、数字、下划线（_）、减号（-）：";

    public static boolean isLetterDigit(String str) {
        String regex = "^[a-z0-9_\\-]+$";
        return str.matches(regex);
    }
}

/*
 * Checks the sign of a number held as a string. Null, blank, unparseable text and zero all give
 * false from both methods, so false from one does not imply true from the other.
 */
package com.example.tjhd.project_details.completion_settlement.data;

public class StringNumberUtil {
    public static boolean isGreaterThanZero(String numberStr) {
        if (numberStr == null || numberStr.trim().isEmpty()) {
            return false;
        }
        try {
            // Parsed as a double; "NaN" parses but fails both comparisons and gives false.
            double value = Double.parseDouble(numberStr.trim());
            return value > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }


    public static boolean isLessThanZero(String numberStr) {
        if (numberStr == null || numberStr.trim().isEmpty()) {
            return false;
        }
        try {
            double value = Double.parseDouble(numberStr.trim());
            return value < 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}

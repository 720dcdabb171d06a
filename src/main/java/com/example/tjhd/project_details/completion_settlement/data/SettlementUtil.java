/*
 * Money arithmetic on amounts that arrive as strings, returning BigDecimal values rounded half-up
 * to two decimals. Every input goes through parseOrZero, so null, blank or unparseable text counts
 * as 0.00 rather than throwing.
 */
package com.example.tjhd.project_details.completion_settlement.data;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SettlementUtil {

    public static BigDecimal calcAfterTax(String pre, String taxPercent) {

        // The amount and the tax percent are both rounded to two decimals first, so "100" and "6"
        // give 0.06 here and 100.00 × 1.06 = 106.00.
        BigDecimal p = parseOrZero(pre);
        BigDecimal tax = parseOrZero(taxPercent).divide(BigDecimal.valueOf(100), 10, RoundingMode.HALF_UP);

        return p.multiply(BigDecimal.ONE.add(tax))
                .setScale(2, RoundingMode.HALF_UP);
    }

    public static BigDecimal addStrings(String a, String b) {
        return parseOrZero(a).add(parseOrZero(b))
                .setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    public static BigDecimal subtractStrings(String a, String b) {
        return parseOrZero(a).subtract(parseOrZero(b))
                .setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Inputs are rounded before multiplying, so "1.005" × "2" becomes 1.01 × 2 = 2.02, not 2.01.
     */
    public static BigDecimal multiplyStrings(String a, String b) {
        return parseOrZero(a).multiply(parseOrZero(b))
                .setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    private static BigDecimal parseOrZero(String value) {
        if (value == null || value.trim().isEmpty()) {
            return BigDecimal.ZERO.setScale(2, BigDecimal.ROUND_HALF_UP);
        }
        try {
            return new BigDecimal(value.trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO.setScale(2, BigDecimal.ROUND_HALF_UP);
        }
    }
}

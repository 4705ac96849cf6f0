/*
 * Converts between plain money amounts and compact text with K, M, B and T suffixes, using
 * BigDecimal so no locale is involved.
 */
package com.daldebex.donutbalance.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FormatUtil {
    private static final String[] SUFFIXES = {"", "K", "M", "B", "T"};
    private static final String SUFFIX_LETTERS = "kmbt";
    private static final BigDecimal THOUSAND = BigDecimal.valueOf(1000);
    private static final Pattern AMOUNT = Pattern.compile("(\\d+(?:\\.\\d+)?)([kmbt]?)");

    private FormatUtil() {
    }

    /** Compact money text: 950 -> "950", 2500 -> "2.5K", 1234567 -> "1.23M"; at most two decimals, any locale. */
    public static String formatAmount(final double amount) {
        BigDecimal value = BigDecimal.valueOf(amount);
        int tier = 0;
        // The rounded value is tested, so 999.995 becomes 1000.00 and moves up a tier, giving "1K"
        // rather than "1000"; amounts past T stay in T, so 5e15 gives "5000T".
        while (tier < SUFFIXES.length - 1 && round(value).abs().compareTo(THOUSAND) >= 0) {
            value = value.divide(THOUSAND);
            tier++;
        }
        return round(value).stripTrailingZeros().toPlainString() + SUFFIXES[tier];
    }

    /** Parses cleaned lower-case text such as "1.5k", "2m" or "12345.6"; null when it is not such a number. */
    public static Double parseAmountString(final String text) {
        if (text == null) return null;
        Matcher m = AMOUNT.matcher(text);
        if (!m.matches()) return null;
        BigDecimal value = new BigDecimal(m.group(1));
        if (!m.group(2).isEmpty()) {
            // The letter's place in kmbt sets the power: "1.5k" gives 1500 and "2m" gives 2000000;
            // capitals, signs or commas fail the match and give null.
            value = value.multiply(THOUSAND.pow(SUFFIX_LETTERS.indexOf(m.group(2)) + 1));
        }
        return value.doubleValue();
    }

    private static BigDecimal round(final BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }
}

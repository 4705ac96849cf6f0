/*
 * Maps a balance to a packed 0xRRGGBB color. It picks one of three magnitude tiers, then blends
 * that tier's low and high colors channel by channel according to where the value sits in the
 * tier. Anything at or past the top tier, and null display data, get fixed colors.
 */
package com.daldebex.donutbalance.util;

import com.daldebex.donutbalance.balance.PlayerDisplayData;

public final class BalanceColorUtil {
    private static final int BLUE_LOW    = 0x42A5F5;
    private static final int BLUE_HIGH   = 0x5C6BC0;
    private static final int GREEN_LOW   = 0x66BB6A;
    private static final int GREEN_HIGH  = 0x2E7D32;
    private static final int RED_LOW     = 0xEF5350;
    private static final int RED_HIGH    = 0xC62828;
    private static final int BLACK       = 0x000000;

    /**
     * Exclusive upper bounds. A balance exactly at a bound starts the next tier at its low color.
     */
    private static final double TIER_1_MAX = 999999.99;
    private static final double TIER_2_MAX = 999999999.99;
    private static final double TIER_3_MAX = 999999999999.99;

    private BalanceColorUtil() {
    }

    /**
     * NaN fails every comparison and returns BLACK. Negative balances land in the green tier with
     * t clamped to 0.
     */
    public static int getColorForBalance(final double rawMoney) {
        if (rawMoney < TIER_1_MAX) {
            return lerpInTier(rawMoney, 0.0, TIER_1_MAX, GREEN_LOW, GREEN_HIGH);
        } else if (rawMoney < TIER_2_MAX) {
            return lerpInTier(rawMoney, TIER_1_MAX, TIER_2_MAX, BLUE_LOW, BLUE_HIGH);
        } else if (rawMoney < TIER_3_MAX) {
            return lerpInTier(rawMoney, TIER_2_MAX, TIER_3_MAX, RED_LOW, RED_HIGH);
        }
        return BLACK;
    }

    private static int lerpInTier(final double value, final double min, final double max, final int colorLow, final int colorHigh) {
        // Clamping keeps values below the tier minimum, such as negative balances, at colorLow.
        final double t = Math.max(0.0, Math.min(1.0, (value - min) / (max - min)));

        final int r1 = (colorLow >> 16) & 0xFF;
        final int g1 = (colorLow >> 8) & 0xFF;
        final int b1 = colorLow & 0xFF;

        final int r2 = (colorHigh >> 16) & 0xFF;
        final int g2 = (colorHigh >> 8) & 0xFF;
        final int b2 = colorHigh & 0xFF;

        final int r = lerp(r1, r2, t);
        final int g = lerp(g1, g2, t);
        final int b = lerp(b1, b2, t);

        return (r << 16) | (g << 8) | b;
    }

    private static int lerp(final int a, final int b, final double t) {
        // The cast truncates toward zero. At 500000 in the green tier, t is about 0.500000005, so
        // red gives 102 - 28.00000028 = 73.99999972, which becomes 73 rather than 74, and the
        // result is 0x499B4D.
        return (int) (a + (b - a) * t);
    }

    public static int getColorForDisplay(final PlayerDisplayData data) {
        if (data == null) {
            return GREEN_LOW;
        }
        return getColorForBalance(data.rawMoney);
    }


}

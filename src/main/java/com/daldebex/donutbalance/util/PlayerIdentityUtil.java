/*
 * Turns a player's display name into a lowercase lookup key.
 */
package com.daldebex.donutbalance.util;

import java.util.Locale;
import java.util.regex.Pattern;

import net.minecraft.class_1657;

public final class PlayerIdentityUtil {
    /**
     * Matches only lowercase code letters, so uppercase codes such as "§A" stay in the name.
     */
    private static final Pattern FORMATTING_CODE = Pattern.compile("§[0-9a-fk-or]");
    private static final Pattern BRACKET_PREFIX = Pattern.compile("^\\[[^\\]]+\\]\\s*");

    private PlayerIdentityUtil() {
    }

    /**
     * Returns null when there is no player, when the name text is blank, or when only codes and a
     * prefix remain. For example, "§6[VIP] Steve " becomes "[VIP] Steve ", then "Steve ", and
     * finally "steve".
     */
    public static String getCanonicalUsername(final class_1657 player) {
        if (player == null) return null;
        String display = player.method_5477() != null
            ? player.method_5477().getString()
            : null;
        if (display == null || display.isBlank()) return null;
        String stripped = FORMATTING_CODE.matcher(display).replaceAll("");
        // Removes only the first bracketed group, so "[A][B] x" leaves "[B] x".
        stripped = BRACKET_PREFIX.matcher(stripped).replaceFirst("");
        stripped = stripped.trim();
        return stripped.isBlank() ? null : stripped.toLowerCase(Locale.ROOT);
    }
}

/*
 * Provides static hooks named after config loading, stats requests, rank parsing, cache updates
 * and rendering; each body is empty, so calls do nothing with their arguments. The private
 * constructor prevents instances.
 */
package com.daldebex.donutbalance.util;

public final class DebugLogger {
    private DebugLogger() {}

    public static void configLoaded(boolean enabled, boolean apiKeyPresent) {}

    public static void statsRequestStarted(String username) {}

    public static void statsResponse(int status, String moneyParsed) {}

    public static void rankParsed(String username, Object rank) {}

    public static void cacheUpdated(String username) {}

    public static void renderStatePopulated(String username, boolean cacheHit, boolean moneyAssigned, boolean rankAssigned) {}

    public static void labelRenderSees(String username, boolean moneyText, boolean rankText) {}
}

/*
 * Holds the latest error message and API outcome in static volatile fields, so a write on one
 * thread is visible on others. Recording an outcome also stamps the wall-clock time.
 */
package com.daldebex.donutbalance.util;

public final class ModDiagnostics {
    private static volatile String lastError = null;
    private static volatile boolean lastApiSuccess = false;
    private static volatile long lastApiCheckTime = 0;

    private ModDiagnostics() {
    }

    public static void setLastError(final String error) {
        lastError = error;
    }

    public static void setLastApiResult(final boolean success) {
        lastApiSuccess = success;
        lastApiCheckTime = System.currentTimeMillis();
    }

    public static void clearLastError() {
        lastError = null;
    }
}

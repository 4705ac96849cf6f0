/*
 * Gates, throttles and applies balance lookups against DonutApiClient. requestBalance fetches one
 * player's stats and fetchBaltop fetches one leaderboard page, each only while isAvailable holds
 * and checkRateLimit allows it. Results arrive on the future's async thread, are handed to the
 * main-thread executor, and are written into the shared BalanceCache by applyStatsResponse or
 * applyLeaderboardResponse. A set of pending names blocks duplicate stats requests, and a single
 * one-minute window counts stats and leaderboard calls together. rebuildClient must run before any
 * request, since apiClient starts as null.
 */
package com.daldebex.donutbalance.api;

import static com.daldebex.donutbalance.BalCheckerMod.LOGGER;

import com.daldebex.donutbalance.BalCheckerMod;
import com.daldebex.donutbalance.balance.BalanceCache;
import com.daldebex.donutbalance.balance.PlayerDisplayData;
import com.daldebex.donutbalance.config.ModConfig;
import com.daldebex.donutbalance.config.ModConfigManager;
import com.daldebex.donutbalance.util.FormatUtil;
import com.daldebex.donutbalance.util.ModDiagnostics;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Coordinates rate limiting, cache, and API calls. Async fetch_stats/fetch_baltop only.
 */
public class BalanceService {

    private static final int CACHE_TTL_MS = 300000; // 5 min
    /**
     * One shared budget: each stats or leaderboard call that passes checkRateLimit counts once
     * against these 600 per window.
     */
    private static final int MAX_REQUESTS_PER_MINUTE = 600;
    /**
     * The page cursor wraps after this value: 1, 2, ..., 10, 1.
     */
    private static final int MAX_LEADERBOARD_PAGES = 10;
    /**
     * The tick scans compare squared distances against this, so the effective cutoff is 64 * 64 =
     * 4096.
     */
    private static final double MAX_RENDER_DISTANCE = 64.0;

    private final ModConfigManager configManager;
    private final BalanceCache cache;
    private final Executor mainThreadExecutor;
    /**
     * Null until rebuildClient runs, and replaced whole by each later call, so a new key takes
     * effect only after a rebuild.
     */
    private DonutApiClient apiClient;

    /**
     * Holds normalized names that have a stats request in flight; access is synchronized on the
     * set because completions remove entries from another thread.
     */
    private final Set<String> pendingStats = new HashSet<>();
    /**
     * The next page fetchBaltop will request; a rebuild or a cache clear does not reset it.
     */
    private int leaderboardPage = 1;
    private final AtomicInteger requestsThisMinute = new AtomicInteger(0);
    /**
     * End of the current counting window, first set at construction.
     */
    private long minuteResetAt = System.currentTimeMillis() + 60000;

    public BalanceService(ModConfigManager configManager, BalanceCache cache, Executor mainThreadExecutor) {
        this.configManager = configManager;
        this.cache = cache;
        // A null executor falls back to running callbacks inline on the completing thread.
        this.mainThreadExecutor = mainThreadExecutor != null ? mainThreadExecutor : Runnable::run;
    }

    /**
     * Builds a fresh client from the key currently in config; testApiKey calls this first so that
     * it tests that key.
     */
    public void rebuildClient() {
        if (BalCheckerMod.TRACE_STAGES) LOGGER.info("[BalChecker][api] rebuildClient");
        ModConfig c = configManager.getConfig();
        this.apiClient = new DonutApiClient(c.apiKey);
        if (BalCheckerMod.TRACE_STAGES) LOGGER.info("[BalChecker][api] rebuildClient done hasValidKey={}", apiClient != null && apiClient.hasValidKey());
    }

    /**
     * All three must hold: the mod is enabled, the key is non-blank, and a client exists whose
     * hasValidKey accepts the key.
     */
    public boolean isAvailable() {
        ModConfig c = configManager.getConfig();
        if (!c.enabled) return false;
        if (c.apiKey == null || c.apiKey.isBlank()) return false;
        if (apiClient == null || !apiClient.hasValidKey()) return false;
        return true;
    }

    public void requestBalance(String canonicalUsername, String displayName) {
        if (!isAvailable()) {
            ModConfig c = configManager.getConfig();
            LOGGER.warn("[BalChecker][A-scan] SKIP isAvailable=false enabled={} apiKeyPresent={}", c.enabled, c.apiKey != null && !c.apiKey.isBlank());
            return;
        }
        // Names that normalizeKey maps to the same key share one in-flight slot.
        String pendingKey = BalanceCache.normalizeKey(canonicalUsername);
        synchronized (pendingStats) {
            if (pendingStats.contains(pendingKey)) {
                if (BalCheckerMod.TRACE_STAGES) LOGGER.info("[BalChecker][4-request] SKIP already pending {}", canonicalUsername);
                return;
            }
            // The slot is reserved before the rate check and released if that check refuses, so a
            // later tick can retry the name.
            pendingStats.add(pendingKey);
        }
        if (!checkRateLimit()) {
            synchronized (pendingStats) { pendingStats.remove(pendingKey); }
            if (BalCheckerMod.TRACE_STAGES) LOGGER.info("[BalChecker][4-request] SKIP rate limit");
            return;
        }

        // The async stage frees the pending slot before handing off, so a null response also frees
        // the name; only the main-thread executor applies results to the cache.
        apiClient.fetchPlayerStats(canonicalUsername).thenAcceptAsync(resp -> {
            synchronized (pendingStats) { pendingStats.remove(pendingKey); }
            if (resp == null) return;
            mainThreadExecutor.execute(() -> applyStatsResponse(canonicalUsername, resp));
        });
    }

    public void fetchBaltop() {
        if (!isAvailable()) return;
        if (!checkRateLimit()) return;

        // The rate check has already passed, so the cursor advances even if the response later
        // proves null or non-200. A cursor of 10 fetches page 10 and wraps to 1.
        int pageToFetch = leaderboardPage;
        leaderboardPage = (leaderboardPage >= MAX_LEADERBOARD_PAGES) ? 1 : leaderboardPage + 1;

        apiClient.fetchMoneyLeaderboard(pageToFetch).thenAcceptAsync(resp -> {
            if (resp == null) return;
            mainThreadExecutor.execute(() -> applyLeaderboardResponse(resp, pageToFetch));
        });
    }

    /**
     * Fixed window: once now passes minuteResetAt, a new 60000 ms window starts with the count at
     * 0. Calls 1 to 600 pass and increment the count; the 601st and later return false until the
     * window ends.
     */
    private boolean checkRateLimit() {
        long now = System.currentTimeMillis();
        if (now > minuteResetAt) {
            minuteResetAt = now + 60000;
            requestsThisMinute.set(0);
        }
        if (requestsThisMinute.get() >= MAX_REQUESTS_PER_MINUTE) return false;
        requestsThisMinute.incrementAndGet();
        return true;
    }

    /**
     * 401 and 403 only log and record the error, leaving the cache as it was. 404, 429, other
     * non-200 codes, a missing money field and an unparsable value each store a "???" placeholder
     * with amount 0 and a reason tag.
     */
    private void applyStatsResponse(String canonicalUsername, DonutApiClient.StatsResponse resp) {
        if (resp.status == 401) {
            LOGGER.warn("[BalChecker][D-parse] HTTP 401 Unauthorized - invalid API key");
            if (resp.error != null) ModDiagnostics.setLastError(resp.error);
            return;
        }
        if (resp.status == 403) {
            LOGGER.warn("[BalChecker][D-parse] HTTP 403 Forbidden");
            if (resp.error != null) ModDiagnostics.setLastError(resp.error);
            return;
        }
        if (resp.status == 404) {
            LOGGER.warn("[BalChecker][D-parse] HTTP 404 Player not found: {}", canonicalUsername);
            if (resp.error != null) ModDiagnostics.setLastError(resp.error);
            cache.put(PlayerDisplayData.balanceOnly(canonicalUsername, "???", 0, "not_found"));
            return;
        }
        if (resp.status == 429) {
            LOGGER.warn("[BalChecker][D-parse] HTTP 429 Rate limited");
            if (resp.error != null) ModDiagnostics.setLastError(resp.error);
            cache.put(PlayerDisplayData.balanceOnly(canonicalUsername, "???", 0, "rate_limit"));
            return;
        }
        if (resp.status != 200) {
            LOGGER.warn("[BalChecker][D-parse] HTTP {} error={}", resp.status, resp.error);
            if (resp.error != null) ModDiagnostics.setLastError(resp.error);
            cache.put(PlayerDisplayData.balanceOnly(canonicalUsername, "???", 0, "error"));
            return;
        }
        if (resp.money == null || resp.money.isBlank()) {
            LOGGER.warn("[BalChecker][D-parse] money field missing in response for {}", canonicalUsername);
            cache.put(PlayerDisplayData.balanceOnly(canonicalUsername, "???", 0, "no_money"));
            return;
        }

        Double amount = parseMoney(resp.money);
        if (amount == null) {
            LOGGER.warn("[BalChecker][D-parse] Failed to parse money '{}' for {}", resp.money, canonicalUsername);
            cache.put(PlayerDisplayData.balanceOnly(canonicalUsername, "???", 0, "parse_fail"));
            return;
        }

        String formatted = FormatUtil.formatAmount(amount);
        // An existing leaderboard rank is carried over so a stats refresh keeps it; without one,
        // only the balance is stored through putBalance.
        PlayerDisplayData existing = cache.get(canonicalUsername);
        Integer rank = existing != null ? existing.moneyRank : null;

        if (rank != null) {
            cache.put(PlayerDisplayData.withBaltop(canonicalUsername, formatted, amount, rank, "api"));
        } else {
            cache.putBalance(canonicalUsername, amount, formatted, "api");
        }
    }

    private void applyLeaderboardResponse(DonutApiClient.LeaderboardResponse resp, int page) {
        // Nothing is applied unless the status is 200 and there is at least one entry.
        if (resp.status != 200 || resp.entries.isEmpty()) return;
        // Assumes 100 entries per page: page 3, index 0 gives rank 201 and index 99 gives rank
        // 300.
        int baseRank = (page - 1) * 100;
        for (int i = 0; i < resp.entries.size(); i++) {
            DonutApiClient.LeaderboardEntry e = resp.entries.get(i);
            if (e.username == null || e.username.isBlank()) continue;
            int rank = baseRank + i + 1;
            Double amount = parseMoney(e.value);
            // An unparsable value still records the rank, shown as "?" with amount 0.
            String formatted = amount != null ? FormatUtil.formatAmount(amount) : "?";
            cache.put(PlayerDisplayData.withBaltop(e.username, formatted, amount != null ? amount : 0, rank, "api"));
        }
    }

    private static Double parseMoney(String s) {
        if (s == null || s.isBlank()) return null;
        // Strips commas, dollar signs and spaces, then lowercases; for example "$1,250,000"
        // becomes "1250000".
        String cleaned = s.replace(",", "").replace("$", "").replace(" ", "").trim().toLowerCase();
        Double parsed = FormatUtil.parseAmountString(cleaned);
        // Falls back to Double.parseDouble when FormatUtil returns null; a NumberFormatException
        // yields null, which callers turn into a parse_fail or "?" entry.
        if (parsed != null) return parsed;
        try { return Double.parseDouble(cleaned); } catch (NumberFormatException e) { return null; }
    }

    /**
     * Returns a failed result at once if the rebuilt client has no valid key. Otherwise the live
     * test's outcome is recorded in ModDiagnostics, and a success clears the last error.
     */
    public CompletableFuture<DonutApiClient.ApiTestResult> testApiKey() {
        rebuildClient();
        if (apiClient == null || !apiClient.hasValidKey()) {
            ModDiagnostics.setLastApiResult(false);
            ModDiagnostics.setLastError("No API key configured");
            return CompletableFuture.completedFuture(new DonutApiClient.ApiTestResult(false, "No API key configured"));
        }
        return apiClient.testApiKey().thenApply(r -> {
            ModDiagnostics.setLastApiResult(r.success);
            if (!r.success) ModDiagnostics.setLastError(r.message);
            else ModDiagnostics.clearLastError();
            return r;
        });
    }

    public long getCacheTtlMs() {
        return CACHE_TTL_MS;
    }
    public double getMaxRenderDistance() { return MAX_RENDER_DISTANCE; }
}

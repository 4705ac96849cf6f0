/*
 * Registers the client side of the balance checker. At startup it loads config, builds the cache,
 * the balance service and the server detector, then hooks the join, disconnect and end-of-tick
 * events. A join acts only when the detector reports DonutSMP: it reloads config, clears the
 * cache, rebuilds the API client, fetches one leaderboard page and opens a bootstrap window. On
 * each tick that passes the guards, nearby class_1657 entities with stale cache entries are sent
 * to requestBalance, and every 200 such ticks another leaderboard page is requested. Service
 * callbacks run through an executor that wraps class_310.method_1551().execute.
 */
package com.daldebex.donutbalance;

import com.daldebex.donutbalance.api.BalanceService;
import com.daldebex.donutbalance.balance.BalanceCache;
import com.daldebex.donutbalance.config.ModConfig;
import com.daldebex.donutbalance.config.ModConfigManager;
import com.daldebex.donutbalance.config.ModConfigScreen;
import com.daldebex.donutbalance.config.ModKeybinds;
import com.daldebex.donutbalance.network.ServerDetector;
import com.daldebex.donutbalance.util.PlayerIdentityUtil;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bal Checker - main client mod entry point.
 */
public class BalCheckerMod implements ClientModInitializer {

    public static final String MOD_ID = "balcheckersampledev";
    /**
     * Shared logger; BalanceService imports it statically, so its messages also carry the
     * BalChecker name.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("BalChecker");

    /** Diagnostic: set true to trace activation flow. */
    public static boolean TRACE_STAGES = false;

    /** Debug flag for the leaderboard/stats pipeline. */
    public static boolean DEBUG_PIPELINE = false;

    /**
     * Set in onInitializeClient; getInstance returns null until that has run.
     */
    private static BalCheckerMod instance;
    /**
     * Counts only ticks that get past every guard in the tick handler, so ticks that return early
     * do not bring the next fetchBaltop closer.
     */
    private int baltopTickCounter = 0;
    /** Ticks since join (-1 when not connected); a bootstrap scan runs every 20 ticks for the first 300 ticks. */
    private int joinTickCounter = -1;

    /**
     * All four are created once in onInitializeClient and shared by the event handlers registered
     * after them; the getters below expose them.
     */
    private BalanceCache cache;
    private BalanceService balanceService;
    private ModConfigManager configManager;
    private ServerDetector serverDetector;

    /** Set on join; consumed on the next tick to force a bootstrap scan. */
    private volatile boolean bootstrapScanRequested = false;

    @Override
    public void onInitializeClient() {
        instance = this;
        LOGGER.info("Bal Checker By SAMPLEDEV initializing...");

        // Init config
        configManager = new ModConfigManager();
        if (TRACE_STAGES) LOGGER.info("[BalChecker][1-init] Loading config...");
        // Loaded before the service is built because BalanceService and rebuildClient read the
        // config straight away.
        configManager.load();
        ModConfig cfg = configManager.getConfig();
        LOGGER.info("[BalChecker] enabled={} apiKeyPresent={}", cfg.enabled, cfg.apiKey != null && !cfg.apiKey.isBlank());

        if (TRACE_STAGES) LOGGER.info("[BalChecker][1-init] Creating cache, balanceService...");
        // Init cache and balance service (main-thread executor for callbacks)
        cache = new BalanceCache();
        // Response handling is posted through class_310.method_1551().execute rather than run on
        // the thread that completed the HTTP future.
        balanceService = new BalanceService(configManager, cache, r -> class_310.method_1551().execute(r));
        // Builds the first DonutApiClient from the key just loaded; until this runs apiClient is
        // null and isAvailable stays false.
        balanceService.rebuildClient();
        serverDetector = new ServerDetector(configManager);

        // Keybinds
        ModKeybinds.register();

        // Register events
        registerEvents();

        if (TRACE_STAGES) LOGGER.info("[BalChecker][1-init] Done.");
        LOGGER.info("Bal Checker By SAMPLEDEV loaded.");
    }

    private void registerEvents() {
        // Server join: load config, clear cache, rebuild API, fetch leaderboard. NO active scan here.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            if (client.method_1542()) return;
            // The detector hears about every join that passes the first check; the later guards,
            // including the one in the tick handler, rely on its isOnDonutSMP answer.
            serverDetector.onJoinServer(handler);
            if (!serverDetector.isOnDonutSMP()) return;
            configManager.load();
            // Clears balances and ranks from a previous session; fetchBaltop then requests
            // whatever page the service's cycle is on, not necessarily page 1.
            cache.clear();
            balanceService.rebuildClient();
            balanceService.fetchBaltop();
            ModConfig cfg = configManager.getConfig();
            // Opens the window: window ticks 0, 20, ..., 300 each force a scan, 16 in all, and
            // only ticks that pass the tick guards are counted.
            joinTickCounter = 0; // start bootstrap scan window
            if (cfg.enabled && cfg.apiKey != null && !cfg.apiKey.isBlank()) {
                requestBootstrapScan(); // flag: next tick runs the scan (no client player yet at JOIN)
            }
            LOGGER.info("Bal Checker - connected to server.");
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            joinTickCounter = -1; // stop bootstrap scan loop
            serverDetector.onDisconnect();
        });

        // End client tick: keybind first, then nearby player scan and baltop refresh
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Open config on keybind (before world check so it works anytime)
            if (ModKeybinds.OPEN_CONFIG.method_1436()) {
                // Checked before any other guard, so the key opens the screen even when the later
                // checks would return early.
                client.method_1507(ModConfigScreen.create(client.field_1755));
            }

            // Read on every tick, so config edits take effect without reconnecting.
            ModConfig config = configManager.getConfig();

            if (client.method_1542()) return;
            // Both must be non-null because both are dereferenced by every scan below.
            if (client.field_1724 == null || client.field_1687 == null) return;
            if (!config.enabled) {
                // Logs only when method_75260() is a multiple of 400, which keeps this trace from
                // repeating on every tick.
                if (TRACE_STAGES && client.field_1687.method_75260() % 400 == 0)
                    LOGGER.info("[BalChecker][3-tick] SKIP enabled=false");
                return;
            }
            if (!serverDetector.isOnDonutSMP()) return;
            if (!balanceService.isAvailable()) {
                if (TRACE_STAGES && client.field_1687.method_75260() % 400 == 0)
                    LOGGER.info("[BalChecker][3-tick] SKIP isAvailable=false (apiKey={})", config.apiKey != null && !config.apiKey.isBlank() ? "present" : "missing");
                return;
            }

            // Bootstrap: scan requested on JOIN, plus periodic scans during the join window.
            boolean runBootstrap = consumeBootstrapScanRequested();
            if (!runBootstrap && joinTickCounter >= 0) {
                if (joinTickCounter <= 300 && joinTickCounter % 20 == 0) runBootstrap = true;
            }
            // Increments after the check, so the value 0 set at JOIN is itself a scan tick; the
            // counter keeps rising until DISCONNECT resets it to -1.
            if (joinTickCounter >= 0) joinTickCounter++;

            if (runBootstrap) {
                long expiryMs = balanceService.getCacheTtlMs();
                double maxDist = balanceService.getMaxRenderDistance();
                List<class_1657> nearby = new ArrayList<>();
                // Uses the same filter as the per-tick scan below but keeps iteration order rather
                // than sorting by distance.
                for (class_1297 entity : client.field_1687.method_18112()) {
                    if (entity instanceof class_1657 player) {
                        if (player.method_5767() && !client.field_1724.method_6057(player)) continue;
                        if (player.method_5667().equals(client.field_1724.method_5667()) && !config.showOwnBalance) continue;
                        double distSq = player.method_5858(client.field_1724);
                        // Compares squared values to avoid a square root: with the 64.0 limit, a
                        // distSq above 4096 is skipped.
                        if (distSq > maxDist * maxDist) continue;
                        nearby.add(player);
                    }
                }
                for (class_1657 player : nearby) {
                    String canonicalUsername = PlayerIdentityUtil.getCanonicalUsername(player);
                    if (canonicalUsername == null || canonicalUsername.isBlank()) continue;
                    // Requests only stale names; requestBalance also drops names already in
                    // flight, so overlap with the per-tick scan in the same tick sends no second
                    // request.
                    if (cache.isStale(canonicalUsername, expiryMs)) {
                        balanceService.requestBalance(canonicalUsername, canonicalUsername);
                    }
                }
            }

            // The per-tick scan runs on every tick that passed the guards, whether or not a
            // bootstrap scan ran.
            long expiryMs = balanceService.getCacheTtlMs();
            double maxDist = balanceService.getMaxRenderDistance();
            List<class_1657> nearby = new ArrayList<>();
            for (class_1297 entity : client.field_1687.method_18112()) {
                if (entity instanceof class_1657 player) {
                    if (player.method_5767() && !client.field_1724.method_6057(player)) continue;
                    if (player.method_5667().equals(client.field_1724.method_5667()) && !config.showOwnBalance) continue;
                    double distSq = player.method_5858(client.field_1724);
                    if (distSq > maxDist * maxDist) continue;
                    nearby.add(player);
                }
            }
            // Nearest first, so when the per-minute budget in requestBalance runs low, the closest
            // players get the remaining requests.
            nearby.sort((a, b) -> Double.compare(a.method_5858(client.field_1724), b.method_5858(client.field_1724)));
            for (class_1657 player : nearby) {
                String canonicalUsername = PlayerIdentityUtil.getCanonicalUsername(player);
                if (canonicalUsername == null || canonicalUsername.isBlank()) continue;
                if (cache.isStale(canonicalUsername, expiryMs)) {
                    balanceService.requestBalance(canonicalUsername, canonicalUsername);
                }
            }

            // Baltop refresh (one page per 10 sec, cycle 1-10)
            baltopTickCounter++;
            // One page every 200 counted ticks; because the service cycles through pages 1 to 10,
            // a full leaderboard pass takes 2000 ticks.
            if (baltopTickCounter >= 200) {
                balanceService.fetchBaltop();
                baltopTickCounter = 0;
            }
        });
    }

    public static BalCheckerMod getInstance() { return instance; }
    public BalanceCache getCache() { return cache; }
    public BalanceService getBalanceService() { return balanceService; }
    public ModConfigManager getConfigManager() { return configManager; }
    public ServerDetector getServerDetector() { return serverDetector; }

    /**
     * Called from JOIN, before a client player exists; the tick handler consumes the flag once its
     * guards pass.
     */
    public void requestBootstrapScan() {
        this.bootstrapScanRequested = true;
        if (BalCheckerMod.TRACE_STAGES) BalCheckerMod.LOGGER.info("[BalChecker][bootstrap] requestBootstrapScan set");
    }
    /**
     * Read-and-clear, so each request forces at most one scan; the flag stays set across ticks
     * that return early from a guard.
     */
    public boolean consumeBootstrapScanRequested() {
        boolean wasRequested = this.bootstrapScanRequested;
        this.bootstrapScanRequested = false;
        return wasRequested;
    }
}

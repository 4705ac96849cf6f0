/*
 * Loads, caches and saves two JSON files in the Fabric config directory: the user-editable
 * ModConfig and the ModConstants that hold the allowed server hosts. Each getter loads its object
 * from disk on first use, while load() re-reads both files every time it is called. save() writes
 * the current config and then reloads both files, which replaces the cached objects with newly
 * parsed ones. It then asks the running mod to rebuild its balance client and start a bootstrap
 * scan. Read and parse failures do not propagate: they are logged and defaults are used instead.
 */
package com.daldebex.donutbalance.config;

import com.daldebex.donutbalance.BalCheckerMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Manages balchecker-daldebex.json (user config) and balchecker-constants.json (ModConstants).
 */
public class ModConfigManager {

    /**
     * Pretty printing keeps the written JSON readable for hand editing, and this one instance
     * serves every read and write.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path configDir;
    private final Path configPath;
    private final Path constantsPath;

    /**
     * Both stay null until a getter or load() fills them. After save() they point to new objects,
     * so an earlier reference held by a caller no longer matches the cached one.
     */
    private ModConfig config;
    private ModConstants constants;

    public ModConfigManager() {
        this.configDir = FabricLoader.getInstance().getConfigDir();
        this.configPath = configDir.resolve("balchecker-daldebex.json");
        this.constantsPath = configDir.resolve("balchecker-constants.json");
    }

    /** Current user config (enabled, apiKey, showOwnBalance, showBaltopRank, textShadow). */
    public ModConfig getConfig() {
        if (config == null) {
            config = loadConfig();
        }
        return config;
    }

    /** Internal constants (allowed server hosts), loaded from balchecker-constants.json. */
    public ModConstants getConstants() {
        if (constants == null) {
            constants = loadConstants();
        }
        return constants;
    }

    public void load() {
        if (BalCheckerMod.TRACE_STAGES) BalCheckerMod.LOGGER.info("[BalChecker][config] load()");
        config = loadConfig();
        constants = loadConstants();
        if (BalCheckerMod.TRACE_STAGES) BalCheckerMod.LOGGER.info("[BalChecker][config] load done");
    }

    public void save() {
        BalCheckerMod.LOGGER.info("[BalChecker] config saved");
        saveConfig();
        // Reloading after the write means the cached config is whatever is on disk, with
        // applyDefaults run again as it is read.
        load();
        BalCheckerMod.LOGGER.info("[BalChecker] runtime config reloaded enabled={} apiKeyPresent={}",
            config.enabled, config.apiKey != null && !config.apiKey.isBlank());
        BalCheckerMod mod = BalCheckerMod.getInstance();
        // Skipped when the mod instance or its balance service does not exist yet, so an early
        // save only writes the file.
        if (mod != null && mod.getBalanceService() != null) {
            mod.getBalanceService().rebuildClient();
            mod.requestBootstrapScan();
            BalCheckerMod.LOGGER.info("[BalChecker] bootstrap scan requested - mod will start fetching immediately");
        }
    }

    private ModConfig loadConfig() {
        try {
            if (Files.exists(configPath)) {
                String json = Files.readString(configPath);
                ModConfig loaded = GSON.fromJson(json, ModConfig.class);
                // Gson returns null for an empty or whitespace-only file, and that case falls
                // through to a fresh ModConfig.
                if (loaded != null) {
                    loaded.applyDefaults();
                    if (BalCheckerMod.TRACE_STAGES) BalCheckerMod.LOGGER.info("[BalChecker][config] loadConfig from file ok enabled={} apiKey={} showOwn={} showBaltop={}",
                        loaded.enabled, loaded.apiKey != null && !loaded.apiKey.isBlank(), loaded.showOwnBalance, loaded.showBaltopRank);
                    return loaded;
                }
            }
            if (BalCheckerMod.TRACE_STAGES) BalCheckerMod.LOGGER.info("[BalChecker][config] loadConfig using defaults (no file or empty)");
        } catch (Exception e) {
            BalCheckerMod.LOGGER.warn("[BalChecker][config] loadConfig FAILED: {}", e.getMessage());
        }
        return new ModConfig();
    }

    private ModConstants loadConstants() {
        try {
            if (Files.exists(constantsPath)) {
                String json = Files.readString(constantsPath);
                ModConstants loaded = GSON.fromJson(json, ModConstants.class);
                // A constants file without a non-empty host list is treated like a missing or
                // unreadable one.
                if (loaded != null && loaded.allowedServerHosts != null && !loaded.allowedServerHosts.isEmpty()) {
                    return loaded;
                }
            }
        } catch (Exception e) {
            BalCheckerMod.LOGGER.warn("Failed to load constants: {}", e.getMessage());
        }
        ModConstants def = new ModConstants();
        // The defaults are written back, so a missing or invalid constants file is replaced on
        // disk by the default one.
        saveConstants(def);
        return def;
    }

    private void saveConfig() {
        try {
            // getConfig() loads from disk first when nothing is cached, so a save before any load
            // writes back the file's contents or the defaults.
            ModConfig c = getConfig();
            c.applyDefaults();
            Files.createDirectories(configDir);
            Files.writeString(configPath, GSON.toJson(c));
            if (BalCheckerMod.TRACE_STAGES) BalCheckerMod.LOGGER.info("[BalChecker][config] saveConfig ok");
        } catch (IOException e) {
            BalCheckerMod.LOGGER.warn("[BalChecker][config] saveConfig FAILED: {}", e.getMessage());
        }
    }

    private void saveConstants(ModConstants constants) {
        try {
            Files.createDirectories(configDir);
            Files.writeString(constantsPath, GSON.toJson(constants));
        } catch (IOException e) {
            BalCheckerMod.LOGGER.warn("Failed to save constants: {}", e.getMessage());
        }
    }

    public Path getConfigPath() {
        return configPath;
    }
}

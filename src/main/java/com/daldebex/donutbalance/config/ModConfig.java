package com.daldebex.donutbalance.config;

/**
 * User-editable config stored in config/balchecker-daldebex.json.
 * Only API key and display/behavior options. No URLs, no system config.
 * Fabric Mod Menu + Cloth Config editable.
 */
public class ModConfig {

    /** Master switch. When false: no API requests, no balance display. */
    public boolean enabled = true;

    /** Donut SMP API key. Get with /api in-game. */
    public String apiKey = "";

    /** Show your own balance above your name. */
    public boolean showOwnBalance = true;

    /** Show baltop rank for players in top balance list. */
    public boolean showBaltopRank = true;

    /** Text drop shadow for nametags. */
    public boolean textShadow = true;

    public void applyDefaults() {
        if (apiKey == null) apiKey = "";
    }
}

/*
 * Builds the Cloth Config settings screen with a General category for the enable switch and API
 * key, and a Display category for three display toggles. Each entry starts from the current cached
 * ModConfig, and its save consumer writes the edited value back into that same object. The saving
 * runnable then hands off to ModConfigManager.save() to persist the values and apply them.
 */
package com.daldebex.donutbalance.config;

import com.daldebex.donutbalance.BalCheckerMod;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * Cloth Config screen invoked by Mod Menu. Shows only user config:
 * enabled, API key, and display options. No constants or URLs.
 */
public class ModConfigScreen {

    public static class_437 create(class_437 parent) {
        BalCheckerMod mod = BalCheckerMod.getInstance();
        // With no mod instance or config manager there is nothing to edit, so the parent screen is
        // returned and no new screen opens.
        if (mod == null) return parent;

        ModConfigManager configManager = mod.getConfigManager();
        if (configManager == null) return parent;

        // Captured once here. The lambdas below change this object, and save() writes it out
        // through getConfig().
        ModConfig config = configManager.getConfig();

        ConfigBuilder builder = ConfigBuilder.create()
            .setParentScreen(parent)
            .setTitle(class_2561.method_43470("Bal Checker By DALDEBEX"))
            .setSavingRunnable(configManager::save);

        ConfigEntryBuilder eb = builder.entryBuilder();

        // General: master switch + API key
        ConfigCategory general = builder.getOrCreateCategory(class_2561.method_43470("General"));
        general.addEntry(eb.startBooleanToggle(class_2561.method_43470("Enabled"), config.enabled)
            .setDefaultValue(true)
            .setTooltip(class_2561.method_43470("When disabled: no API requests, no balance display."))
            .setSaveConsumer(v -> config.enabled = v)
            .build());
        // A null key is shown as an empty field, and a null result is stored as an empty string,
        // so the save consumer never sets the key to null.
        general.addEntry(eb.startStrField(class_2561.method_43470("API Key"), config.apiKey != null ? config.apiKey : "")
            .setDefaultValue("")
            .setTooltip(class_2561.method_43470("Donut SMP API key. Get with /api in-game. Stored locally only."))
            .setSaveConsumer(v -> config.apiKey = v != null ? v : "")
            .build());

        // Display options
        ConfigCategory display = builder.getOrCreateCategory(class_2561.method_43470("Display"));
        display.addEntry(eb.startBooleanToggle(class_2561.method_43470("Show Own Balance"), config.showOwnBalance)
            .setDefaultValue(true)
            .setSaveConsumer(v -> config.showOwnBalance = v)
            .build());
        display.addEntry(eb.startBooleanToggle(class_2561.method_43470("Show Baltop Rank"), config.showBaltopRank)
            .setDefaultValue(true)
            .setSaveConsumer(v -> config.showBaltopRank = v)
            .build());
        display.addEntry(eb.startBooleanToggle(class_2561.method_43470("Text Shadow"), config.textShadow)
            .setDefaultValue(true)
            .setSaveConsumer(v -> config.textShadow = v)
            .build());

        return builder.build();
    }
}

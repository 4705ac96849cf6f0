/*
 * Records the host of the server the client joins and whether it matches a configured allowed
 * host, for other code to query through the getters. onJoinServer sets both fields from the
 * client's current server entry and onDisconnect clears them, so the getters report the state left
 * by the latest of those calls. Matching lowercases, trims and strips any port, then accepts an
 * exact host or any subdomain of an allowed entry.
 */
package com.daldebex.donutbalance.network;

import com.daldebex.donutbalance.config.ModConfigManager;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_642;

public class ServerDetector {
    private final ModConfigManager configManager;
    private String currentServerAddress;
    /**
     * Only true after a join whose normalized host passed isAllowedHost; every other path through
     * onJoinServer or onDisconnect leaves it false.
     */
    private boolean onDonutSMP;

    public ServerDetector(ModConfigManager configManager) {
        this.configManager = configManager;
        this.currentServerAddress = null;
        this.onDonutSMP = false;
    }

    public void onJoinServer(class_634 handler) {
        class_310 client = class_310.method_1551();
        if (client.method_1542()) {
            // The literal marker "singleplayer" is stored instead of null here, yet this case is
            // never checked against the allowed hosts.
            currentServerAddress = "singleplayer";
            onDonutSMP = false;
            return;
        }

        class_642 serverInfo = client.method_1558();
        if (serverInfo == null) {
            currentServerAddress = null;
            onDonutSMP = false;
            return;
        }

        String address = serverInfo.field_3761;
        if (address == null || address.isEmpty()) {
            currentServerAddress = null;
            onDonutSMP = false;
            return;
        }

        // For example, "Play.Example.net:25565" becomes "play.example.net" before matching.
        currentServerAddress = normalizeAddress(address);
        onDonutSMP = isAllowedHost(currentServerAddress);
    }

    public void onDisconnect() {
        currentServerAddress = null;
        onDonutSMP = false;
    }

    public boolean isOnDonutSMP() {
        return onDonutSMP;
    }

    public String getCurrentServerAddress() {
        return currentServerAddress;
    }

    private String normalizeAddress(String address) {
        address = address.toLowerCase(Locale.ROOT).trim();

        // Remove port if present
        if (address.contains(":")) {
            // Everything from the first colon onward is dropped, so "host:25565" and "host"
            // compare equal.
            address = address.substring(0, address.indexOf(':'));
        }

        return address;
    }

    /**
     * An empty list, or one holding only null or empty entries, gives false.
     */
    private boolean isAllowedHost(String address) {
        List<String> allowedHosts = configManager.getConstants().allowedServerHosts;

        for (String allowed : allowedHosts) {
            if (allowed == null || allowed.isEmpty()) continue;

            String normalizedAllowed = allowed.toLowerCase(Locale.ROOT).trim();

            // Check exact match
            if (address.equals(normalizedAllowed)) {
                return true;
            }

            // Check if address ends with .allowed (for subdomains)
            if (address.endsWith("." + normalizedAllowed)) {
                return true;
            }
        }

        return false;
    }
}

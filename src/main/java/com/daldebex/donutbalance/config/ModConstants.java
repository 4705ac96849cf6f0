package com.daldebex.donutbalance.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal constants - preloaded, not exposed in config screens.
 */
public class ModConstants {

    /** Server hosts that should have the mod enabled. Users can extend this list. */
    public List<String> allowedServerHosts = defaultAllowedHosts();

    private static List<String> defaultAllowedHosts() {
        List<String> hosts = new ArrayList<>();
        hosts.add("donutsmp.net");
        hosts.add("play.donutsmp.net");
        hosts.add("mc.donutsmp.net");
        hosts.add("hub.donutsmp.net");
        hosts.add("lobby.donutsmp.net");
        hosts.add("connect.donutsmp.net");
        return hosts;
    }
}

/*
 * Keeps the latest display data for each player in a concurrent map keyed by a lowercased, trimmed
 * name, so lookups ignore case and surrounding spaces. putBalance merges a new balance with any
 * rank already stored, and isStale decides whether a refresh is due from each entry's timestamp.
 */
package com.daldebex.donutbalance.balance;

import com.daldebex.donutbalance.BalCheckerMod;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BalanceCache {
	private final Map<String, PlayerDisplayData> cache = new ConcurrentHashMap<>();
	private static final long PLACEHOLDER_TTL_MS = 30_000L;

	public void put(PlayerDisplayData data) {
		// Entries without a name are dropped, and a later put for the same key replaces the
		// earlier entry.
		if (data == null || data.playerName == null) return;
		cache.put(normalizeKey(data.playerName), data);
		if (BalCheckerMod.TRACE_STAGES) {
			BalCheckerMod.LOGGER.info("[BalChecker][cache] put player={} key={} size={}", data.playerName, normalizeKey(data.playerName), cache.size());
		}
	}

	public void putBalance(String playerName, double amount, String formatted, String source) {
		if (playerName == null) return;
		// Carries over a stored rank so a new balance does not lose its baltop status; the entry
		// is rebuilt with a fresh timestamp.
		PlayerDisplayData existing = get(playerName);
		Integer rank = existing != null ? existing.moneyRank : null;
		if (rank != null) {
			put(PlayerDisplayData.withBaltop(playerName, formatted, amount, rank, source));
		} else {
			put(PlayerDisplayData.balanceOnly(playerName, formatted, amount, source));
		}
	}

	public PlayerDisplayData get(String playerName) {
		if (playerName == null) return null;
		return cache.get(normalizeKey(playerName));
	}

	public void clear() {
		cache.clear();
		if (BalCheckerMod.TRACE_STAGES) {
			BalCheckerMod.LOGGER.info("[BalChecker][cache] clear");
		}
	}

	public boolean isStale(String playerName, long expiryMs) {
		PlayerDisplayData data = get(playerName);
		if (data == null) return true;
		// Placeholder entries ("???") expire sooner than real balances
		long ttl = "???".equals(data.formattedMoneyText) ? PLACEHOLDER_TTL_MS : expiryMs;
		return (System.currentTimeMillis() - data.lastUpdated) > ttl;
	}

	public int size() {
		return cache.size();
	}

	public static String normalizeKey(String playerName) {
		return playerName == null ? "" : playerName.toLowerCase().trim();
	}
}

/*
 * Holds an immutable snapshot of what is shown for one player: the formatted and raw balance, an
 * optional baltop rank, a source tag and a creation time that staleness checks use. Both factories
 * stamp the current time: balanceOnly leaves the rank fields null and isBaltop false, while
 * withBaltop fills them in.
 */
package com.daldebex.donutbalance.balance;

public class PlayerDisplayData {
	public final String playerName;
	public final String formattedMoneyText;
	public final double rawMoney;
	public final Integer moneyRank;
	public final String formattedRankText;
	public final boolean isBaltop;
	/**
	 * Milliseconds from System.currentTimeMillis, compared against the current time by
	 * BalanceCache.isStale.
	 */
	public final long lastUpdated;
	public final String source;

	public PlayerDisplayData(String playerName, String formattedMoneyText, double rawMoney, Integer moneyRank, String formattedRankText, boolean isBaltop, long lastUpdated, String source) {
		this.playerName = playerName;
		this.formattedMoneyText = formattedMoneyText;
		this.rawMoney = rawMoney;
		this.moneyRank = moneyRank;
		this.formattedRankText = formattedRankText;
		this.isBaltop = isBaltop;
		this.lastUpdated = lastUpdated;
		// A null source is stored as "unknown".
		this.source = source != null ? source : "unknown";
	}

	public static PlayerDisplayData balanceOnly(String playerName, String formattedMoneyText, double rawMoney, String source) {
		return new PlayerDisplayData(playerName, formattedMoneyText, rawMoney, null, null, false, System.currentTimeMillis(), source);
	}

	public static PlayerDisplayData withBaltop(String playerName, String formattedMoneyText, double rawMoney, int moneyRank, String source) {
		// A rank of 3 becomes "#3", and this factory also sets isBaltop to true.
		String formattedRankText = "#" + moneyRank;
		return new PlayerDisplayData(playerName, formattedMoneyText, rawMoney, moneyRank, formattedRankText, true, System.currentTimeMillis(), source);
	}
}

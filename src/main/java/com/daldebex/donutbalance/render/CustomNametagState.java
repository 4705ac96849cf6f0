/*
 * Declares per-player nametag state that implementers expose through prefixed accessors: money and
 * rank text, each with a presence check, a canonical username, a drawn flag and a single call that
 * clears display data.
 */
package com.daldebex.donutbalance.render;

public interface CustomNametagState {
    String balchecker$getMoneyText();
    void balchecker$setMoneyText(String moneyText);
    boolean balchecker$hasMoneyText();
    String balchecker$getRankText();
    void balchecker$setRankText(String rankText);
    boolean balchecker$hasRankText();
    void balchecker$clearDisplayData();

    String balchecker$getCanonicalUsername();
    void balchecker$setCanonicalUsername(String username);

    /** Guard: whether the nametag was already drawn for this player. */
    boolean balchecker$hasDrawn();

    void balchecker$setDrawn(boolean drawn);
}

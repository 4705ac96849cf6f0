/*
 * Adds nametag fields to the player render state and implements CustomNametagState on top of them.
 * Both renderer mixins use these fields to share the canonical username, the prepared money and
 * rank strings, and a flag recording whether the labels were already drawn.
 */
package com.daldebex.donutbalance.mixin;

import com.daldebex.donutbalance.render.CustomNametagState;

import net.minecraft.class_10055;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_10055.class)
public abstract class PlayerEntityRenderStateMixin implements CustomNametagState {

    @Unique private String balchecker$moneyText;
    @Unique private String balchecker$rankText;
    @Unique private String balchecker$canonicalUsername;
    /**
     * Set through setDrawn after the labels are queued, and read by the fallback mixin to avoid
     * drawing twice.
     */
    @Unique private boolean balchecker$drawn;

    static {
        LoggerFactory.getLogger("BalChecker").info("[BalChecker][1-mixin] PlayerEntityRenderStateMixin loaded");
    }

    @Override
    @Unique
    public String balchecker$getMoneyText() {
        return balchecker$moneyText;
    }

    @Override
    @Unique
    public void balchecker$setMoneyText(String text) {
        this.balchecker$moneyText = text;
    }

    @Override
    @Unique
    public boolean balchecker$hasMoneyText() {
        // Null and blank strings both count as absent, so setting an empty string here stops the
        // money line from being drawn.
        return balchecker$moneyText != null && !balchecker$moneyText.isBlank();
    }

    @Override
    @Unique
    public String balchecker$getRankText() {
        return balchecker$rankText;
    }

    @Override
    @Unique
    public void balchecker$setRankText(String text) {
        this.balchecker$rankText = text;
    }

    @Override
    @Unique
    public boolean balchecker$hasRankText() {
        return balchecker$rankText != null && !balchecker$rankText.isBlank();
    }

    @Override
    @Unique
    public void balchecker$clearDisplayData() {
        this.balchecker$moneyText = null;
        this.balchecker$rankText = null;
        this.balchecker$drawn = false;
    }

    @Override
    @Unique
    public boolean balchecker$hasDrawn() {
        return balchecker$drawn;
    }

    @Override
    @Unique
    public void balchecker$setDrawn(boolean drawn) {
        this.balchecker$drawn = drawn;
    }

    @Override
    @Unique
    public String balchecker$getCanonicalUsername() {
        return balchecker$canonicalUsername;
    }

    @Override
    @Unique
    public void balchecker$setCanonicalUsername(String username) {
        this.balchecker$canonicalUsername = username;
    }
}

/*
 * Draws the balance line and an optional rank line above a player's name at the end of the generic
 * label-rendering method, as a fallback when PlayerEntityRendererMixin has not already drawn them
 * for this render state. It applies the same checks: mod present, config enabled, on Donut SMP,
 * client in a world, a non-blank canonical username, the own-balance setting and the
 * render-distance limit. Text comes from BalanceCache. On a cache miss it queues a fetch and shows
 * a placeholder while the balance service is available. A successful draw is recorded in the
 * shared drawn flag.
 */
package com.daldebex.donutbalance.mixin;

import com.daldebex.donutbalance.BalCheckerMod;
import com.daldebex.donutbalance.balance.BalanceCache;
import com.daldebex.donutbalance.balance.PlayerDisplayData;
import com.daldebex.donutbalance.config.ModConfig;
import com.daldebex.donutbalance.render.CustomNametagState;
import com.daldebex.donutbalance.util.BalanceColorUtil;
import com.daldebex.donutbalance.util.PlayerIdentityUtil;

import net.minecraft.class_10017;
import net.minecraft.class_10055;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_124;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_897.class)
public abstract class EntityRendererLabelFallbackMixin {

    @Unique
    private static final float LINE_HEIGHT = 0.5625f;

    @Inject(
        method = "method_3936(Lnet/minecraft/class_10017;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
        at = @At("TAIL")
    )
    private void balchecker$fallbackRenderLabels(
        class_10017 state,
        class_4587 matrices,
        class_11659 queue,
        class_12075 cameraState,
        CallbackInfo ci
    ) {
        // Only player render states that also carry the mixed-in CustomNametagState fields are
        // handled.
        if (!(state instanceof class_10055) || !(state instanceof CustomNametagState customState)) return;
        if (customState.balchecker$hasDrawn()) return; // PlayerEntityRendererMixin already rendered

        BalCheckerMod mod = BalCheckerMod.getInstance();
        if (mod == null) return;

        class_243 nameLabelPos = state.field_53338;
        if (nameLabelPos == null) return; // name doesn't render for this player

        ModConfig config = mod.getConfigManager().getConfig();
        if (!config.enabled) return;
        if (!mod.getServerDetector().isOnDonutSMP()) return;

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) return;

        String canonicalUsername = customState.balchecker$getCanonicalUsername();
        if (canonicalUsername == null || canonicalUsername.isBlank()) return;

        // The name is compared with the local player's canonical name, ignoring case, so turning
        // off the own-balance setting hides only the local player's tag.
        if (canonicalUsername.equalsIgnoreCase(PlayerIdentityUtil.getCanonicalUsername(client.field_1724)) && !config.showOwnBalance) {
            return;
        }

        double maxDist = mod.getBalanceService().getMaxRenderDistance();
        // field_53332 is compared with the square of the maximum distance. For example, a limit of
        // 64 gives a cutoff of 4096.
        if (state.field_53332 > maxDist * maxDist) return;

        BalanceCache cache = mod.getCache();
        PlayerDisplayData data = cache.get(canonicalUsername);

        // Clearing also resets the drawn flag, so it becomes true again only if this call reaches
        // the end.
        customState.balchecker$clearDisplayData();

        if (data == null && mod.getBalanceService().isAvailable()) {
            mod.getBalanceService().requestBalance(canonicalUsername, canonicalUsername);
        }

        if (data != null) {
            customState.balchecker$setMoneyText("$" + data.formattedMoneyText);
            if (data.isBaltop && config.showBaltopRank && data.formattedRankText != null) {
                customState.balchecker$setRankText(data.formattedRankText);
            }
        } else if (mod.getBalanceService().isAvailable()) {
            customState.balchecker$setMoneyText("???");
        }

        if (!customState.balchecker$hasMoneyText()) return; // no cached data and service unavailable

        int light = state.field_61820;
        // A light value of 0 is replaced with the fixed value 0xF000F0 before it is passed to the
        // queue.
        if (light == 0) light = 0xF000F0;

        boolean notSneaking = !state.field_53334;

        class_243 moneyPos = new class_243(
            nameLabelPos.field_1352,
            nameLabelPos.field_1351 + LINE_HEIGHT,
            nameLabelPos.field_1350
        );
        // Cached entries are coloured by BalanceColorUtil, and the ??? placeholder uses the fixed
        // colour 0x808080.
        int moneyColor = data != null ? BalanceColorUtil.getColorForDisplay(data) : 0x808080;
        class_2561 moneyTextObj = class_2561.method_43470(customState.balchecker$getMoneyText())
            .method_27694(style -> style.method_36139(moneyColor));
        queue.method_73482(
            matrices, moneyPos, 0, moneyTextObj, notSneaking, light, state.field_53332, cameraState
        );

        if (customState.balchecker$hasRankText()) {
            class_243 rankPos = new class_243(
                nameLabelPos.field_1352,
                nameLabelPos.field_1351 + LINE_HEIGHT * 2,
                nameLabelPos.field_1350
            );
            class_2561 rankTextObj = class_2561.method_43470(customState.balchecker$getRankText()).method_27692(class_124.field_1068);
            queue.method_73482(
                matrices, rankPos, 0, rankTextObj, notSneaking, light, state.field_53332, cameraState
            );
        }

        // Marks this state so that any later hasDrawn check on it skips drawing again.
        customState.balchecker$setDrawn(true);
    }
}

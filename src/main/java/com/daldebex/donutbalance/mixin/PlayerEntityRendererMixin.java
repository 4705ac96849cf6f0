/*
 * Runs at the start of the player renderer's label method. It looks up the player's cached balance
 * and rank, stores the display strings on the render state and queues them as extra text labels
 * above the name. It returns early unless the mod is loaded, the config is enabled, the client is
 * on Donut SMP and in a world, the canonical username is set, the own-balance setting allows it
 * and the player is within the balance service's render distance. On a cache miss it queues a
 * fetch through the balance service and shows ??? while the service is available. After drawing it
 * sets the drawn flag, which EntityRendererLabelFallbackMixin checks so it does not draw a second
 * time.
 */
package com.daldebex.donutbalance.mixin;

import com.daldebex.donutbalance.BalCheckerMod;
import com.daldebex.donutbalance.balance.BalanceCache;
import com.daldebex.donutbalance.balance.PlayerDisplayData;
import com.daldebex.donutbalance.config.ModConfig;
import com.daldebex.donutbalance.render.CustomNametagState;
import com.daldebex.donutbalance.util.BalanceColorUtil;
import com.daldebex.donutbalance.util.PlayerIdentityUtil;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_124;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4587;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class PlayerEntityRendererMixin {

    @Unique private static final float LINE_HEIGHT = 0.5625f;

    static {
        LoggerFactory.getLogger("BalChecker").info("[BalChecker][1-mixin] PlayerEntityRendererMixin loaded");
    }

    @Inject(
        method = "method_4213(Lnet/minecraft/class_10055;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
        at = @At("HEAD")
    )
    private void balchecker$populateAndRenderCustomNametag(
        class_10055 state,
        class_4587 matrices,
        class_11659 queue,
        class_12075 cameraState,
        CallbackInfo ci
    ) {
        BalCheckerMod mod = BalCheckerMod.getInstance();
        if (mod == null) return;

        ModConfig config = mod.getConfigManager().getConfig();

        // The cast works because PlayerEntityRenderStateMixin makes this render state class
        // implement CustomNametagState.
        CustomNametagState customState = (CustomNametagState) state;

        String canonicalUsername = customState.balchecker$getCanonicalUsername();

        class_243 nameLabelPos = state.field_53338;
        if (nameLabelPos == null) return; // name doesn't render for this player
        if (!config.enabled) return;
        if (!mod.getServerDetector().isOnDonutSMP()) return;

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) return; // not in a world

        if (canonicalUsername == null || canonicalUsername.isBlank()) return;

        if (canonicalUsername.equalsIgnoreCase(PlayerIdentityUtil.getCanonicalUsername(client.field_1724)) && !config.showOwnBalance) {
            return;
        }

        double maxDist = mod.getBalanceService().getMaxRenderDistance();
        // The distance is compared in squared form. For example, a maximum distance of 32 gives a
        // cutoff of 1024.
        if (state.field_53332 > maxDist * maxDist) return;

        // pull balance and rank from cache if we have it
        BalanceCache cache = mod.getCache();
        PlayerDisplayData data = cache.get(canonicalUsername);

        // API available but no data yet? queue the fetch and show placeholder
        if (data == null && mod.getBalanceService().isAvailable()) {
            // This runs every time this point is reached while the cache misses, and the balance
            // service receives the canonical name for both arguments.
            mod.getBalanceService().requestBalance(canonicalUsername, canonicalUsername);
        }

        // Clearing also resets the drawn flag. A state that ends up with no money text therefore
        // stays undrawn, and the fallback mixin makes its own checks for it.
        customState.balchecker$clearDisplayData();

        if (data != null) {
            customState.balchecker$setMoneyText("$" + data.formattedMoneyText);
            // The rank appears only for baltop players, when showBaltopRank is on and a formatted
            // rank string exists.
            if (data.isBaltop && config.showBaltopRank && data.formattedRankText != null) {
                customState.balchecker$setRankText(data.formattedRankText);
            }
        } else if (mod.getBalanceService().isAvailable()) {
            // show placeholder while fetching
            customState.balchecker$setMoneyText("???");
        }
        // nothing to show
        if (!customState.balchecker$hasMoneyText()) return;

        // draw into the vanilla render command queue
        balchecker$drawCustomLabels(state, customState, matrices, queue, cameraState, nameLabelPos, data);
        customState.balchecker$setDrawn(true);
    }

    @Unique
    private void balchecker$drawCustomLabels(
        class_10055 state,
        CustomNametagState customState,
        class_4587 matrices,
        class_11659 queue,
        class_12075 cameraState,
        class_243 nameLabelPos,
        PlayerDisplayData data
    ) {
        // A light value of 0 is swapped for the fixed value 0xF000F0 before the labels are queued.
        int light = state.field_61820;
        if (light == 0) light = 0xF000F0;

        boolean notSneaking = !state.field_53334;

        class_243 moneyPos = new class_243(
            nameLabelPos.field_1352,
            nameLabelPos.field_1351 + LINE_HEIGHT,
            nameLabelPos.field_1350
        );
        // The placeholder has no data behind it and gets the fixed colour 0x808080, while cached
        // entries are coloured by BalanceColorUtil.
        int moneyColor = data != null ? BalanceColorUtil.getColorForDisplay(data) : 0x808080;
        class_2561 moneyTextObj = class_2561.method_43470(customState.balchecker$getMoneyText())
            .method_27694(style -> style.method_36139(moneyColor));
        queue.method_73482(
            matrices, moneyPos, 0, moneyTextObj, notSneaking, light, state.field_53332, cameraState
        );

        // The rank label is queued only when a non-blank rank string was stored, and it sits one
        // more LINE_HEIGHT above the money label.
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
    }
}

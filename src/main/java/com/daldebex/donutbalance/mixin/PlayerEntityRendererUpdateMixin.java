/*
 * After the renderer fills a render state for an entity, copies the player's canonical username
 * from PlayerIdentityUtil into any state that implements CustomNametagState, so later nametag code
 * can read it from the state.
 */
package com.daldebex.donutbalance.mixin;

import com.daldebex.donutbalance.BalCheckerMod;
import com.daldebex.donutbalance.render.CustomNametagState;
import com.daldebex.donutbalance.util.PlayerIdentityUtil;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11890;
import net.minecraft.class_1657;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class PlayerEntityRendererUpdateMixin {
    static {
        // Runs once when the class initializes, confirming in the log that the mixin was applied.
        LoggerFactory.getLogger("BalChecker").info("[BalChecker][1-mixin] PlayerEntityRendererUpdateMixin loaded");
    }

    private static int balchecker$identityLogCounter = 0;

    /**
     * TAIL runs after the vanilla update has finished filling the state.
     */
    @Inject(method = "method_62604(Lnet/minecraft/class_11890;Lnet/minecraft/class_10055;F)V", at = @At("TAIL"))
    private void balchecker$setCanonicalUsername(final class_11890 entity,
            final class_10055 state, final float tickDelta, final CallbackInfo ci) {
        // Skips non-player entities and states without the custom interface.
        if (entity instanceof class_1657 player && state instanceof CustomNametagState custom) {
            String displayName = player.method_5477() != null ? player.method_5477().getString() : "?";
            String canonical = PlayerIdentityUtil.getCanonicalUsername(player);
            custom.balchecker$setCanonicalUsername(canonical);
            // The counter only advances when DEBUG_PIPELINE is set, so the first call and every
            // 200th after it (0, 200, 400) log.
            if (BalCheckerMod.DEBUG_PIPELINE && (balchecker$identityLogCounter++ % 200 == 0)) {
                BalCheckerMod.LOGGER.info("[BalChecker][4-identity] updateRenderState displayName={} canonicalUsername={}", displayName, canonical);
            }
        }
    }
}

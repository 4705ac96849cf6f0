/*
 * Injects at the tail of method_25423 on class_437 and adds an 18-pixel × button near the top
 * right, only on the screen whose method_25440 text reads "Bal Checker By DALDEBEX". Pressing it
 * saves settings, then calls method_25419.
 */
package com.daldebex.donutbalance.mixin;

import com.daldebex.donutbalance.BalCheckerMod;

import me.shedaniel.clothconfig2.api.ConfigScreen;

import net.minecraft.class_2561;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_6379;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_437.class)
public abstract class ConfigScreenMixin {

    @Shadow public int field_22789;
    @Shadow public int field_22790;

    @Shadow public abstract void method_25419();

    @Shadow public abstract class_2561 method_25440();

    @Shadow protected abstract <T extends class_364 & class_4068 & class_6379> T method_37063(T drawableElement);

    @Inject(method = "method_25423(II)V", at = @At("TAIL"))
    private void balchecker$addCloseButton(int width, int height, CallbackInfo ci) {
        // The hook runs for every class_437, so this text check leaves all other screens
        // untouched.
        if (!"Bal Checker By DALDEBEX".equals(this.method_25440().getString())) return;

        // With field_22789 at 320, x is 296, so the button ends at 314, 6 pixels from that edge.
        int x = this.field_22789 - 24;
        int y = 6;
        int size = 18;

        class_4185 closeBtn = class_4185.method_46430(class_2561.method_43470("\u00d7"), b -> {
            BalCheckerMod mod = BalCheckerMod.getInstance();
            // A Cloth Config screen saves its own entries; other screens fall back to the config
            // manager only when both getInstance and getConfigManager return non-null.
            if (this instanceof ConfigScreen configScreen) configScreen.saveAll(false);
            else if (mod != null && mod.getConfigManager() != null) mod.getConfigManager().save();
            this.method_25419();
        }).method_46434(x, y, size, size).method_46431();

        this.method_37063(closeBtn);
    }
}

package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.dradanor.DradaNor;
import dev.dradanor.module.client.FakePlayerModule;
import dev.dradanor.module.render.BetterTabModule;
import dev.dradanor.module.utility.NameProtectModule;

import java.util.Collection;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_355;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** All the {@link BetterTabModule} hooks on {@code PlayerListHud}, plus the fake
 *  player entries. */
@Mixin(class_355.class)
public class PlayerListHudMixin {

    private static final String RENDER = "render";
    private static final String PING = "renderPingIcon";

    /** The cap on how many entries the tab list collects. */
    @ModifyConstant(method = "method_48213", constant = @Constant(longValue = 80))
    private long dradanor$tabSize(long vanilla) {
        BetterTabModule tab = dradaNor$module();
        return tab == null ? vanilla : tab.tabSize(vanilla);
    }

    /** Adds the fake players to the collected tab entries. */
    @ModifyExpressionValue(method = "method_48213", at = @At(
        value = "INVOKE", target = "Lnet/minecraft/class_634;method_45732()Ljava/util/Collection;"))
    private Collection<class_640> dradanor$fakePlayers(Collection<class_640> entries) {
        return DradaNor.getModules() == null ? entries
            : DradaNor.getModules().get(FakePlayerModule.class).withTabEntries(entries);
    }

    /** Rows per column in the tab list. */
    @ModifyConstant(method = "method_1919", constant = @Constant(intValue = 20))
    private int dradanor$tabHeight(int vanilla) {
        BetterTabModule tab = dradaNor$module();
        return tab == null ? vanilla : tab.tabHeight(vanilla);
    }

    /** Widens each entry by 30 to fit the exact latency number. */
    @ModifyArg(method = "method_1919", at = @At(
        value = "INVOKE", target = "Ljava/lang/Math;min(II)I"), index = 0)
    private int dradanor$latencyWidth(int width) {
        BetterTabModule tab = dradaNor$module();
        return tab == null || !tab.accurateLatency() ? width : width + 30;
    }

    /** Lets the module restyle each player's name in the tab, shown as Larp As and Name Protect say. */
    @ModifyReturnValue(method = "method_1918", at = @At("RETURN"))
    private class_2561 dradanor$playerName(class_2561 name, class_640 entry) {
        BetterTabModule tab = dradaNor$module();
        return tab == null ? name : NameProtectModule.shown(tab.playerName(entry, name));
    }

    /** Draws the exact latency instead of vanilla's signal icon when the module asks. */
    @Inject(method = "method_1923", at = @At("HEAD"), cancellable = true)
    private void dradanor$latency(class_332 context, int width, int x, int y, class_640 entry, CallbackInfo ci) {
        BetterTabModule tab = dradaNor$module();
        if (tab == null || !tab.accurateLatency()) return;
        tab.drawLatency(context, width, x, y, entry);
        ci.cancel();
    }

    @Unique
    private static BetterTabModule dradaNor$module() {
        return DradaNor.getModules() == null ? null : DradaNor.getModules().get(BetterTabModule.class);
    }
}

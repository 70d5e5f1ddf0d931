/*
 * Hooks class_329 HUD rendering so modules can hide, replace or rewrite parts of it. Most hooks
 * inject at HEAD and cancel the whole vanilla method when a module flag is set; the crosshair hook
 * instead cancels and draws through CrosshairModule. The tab list collection is passed through
 * FakePlayerModule, and the sidebar title, lines and scores are passed first through
 * ScoreboardEditModule and then through NameProtectModule. The raid-film and sidebar hooks return
 * early when DradaNor.getModules() is null, while the other hooks call it directly.
 */
package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.dradanor.DradaNor;
import dev.dradanor.module.client.FakePlayerModule;
import dev.dradanor.module.hud.PotionEffectsModule;
import dev.dradanor.module.larp.FbiRaidModule;
import dev.dradanor.module.render.CrosshairModule;
import dev.dradanor.module.render.ScoreboardEditModule;
import dev.dradanor.module.utility.NameProtectModule;
import dev.dradanor.module.utility.NoRenderModule;

import java.util.Collection;

import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_640;
import net.minecraft.class_9779;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public class InGameHudMixin {

    private static final String HOTBAR = "renderHotbarAndDecorations";

    private static final String NAME = "renderSelectedItemName";
    private static final String TAB = "renderTabList";

    /**
     * Adds the fake players' entries to the tab list.
     */
    @ModifyExpressionValue(method = "method_55804", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_634;method_45732()Ljava/util/Collection;"))
    private Collection<class_640> dradanor$fakePlayers(Collection<class_640> entries) {
        // The collection vanilla fetched from method_45732 is replaced by whatever withTabEntries
        // returns, and method_55804 goes on to render that returned collection.
        return DradaNor.getModules().get(FakePlayerModule.class).withTabEntries(entries);
    }

    private static final String CROSSHAIR = "renderCrosshair";

    private static final String EFFECTS = "renderEffects";

    private static final String TITLE = "renderTitle";

    private static final String TEXTURE_OVERLAY = "renderTextureOverlay";

    private static final String VIGNETTE = "renderVignette";

    private static final String PORTAL = "renderPortalOverlay";

    private static final String CONFUSION = "renderConfusionOverlay";

    private static final String BOSS = "renderBossOverlay";

    private static final String SCOREBOARD = "renderScoreboardSidebar(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/DeltaTracker;)V";
    private static final String ENTRY_NAME = "Lnet/minecraft/client/gui/Gui$1DisplayEntry;name:Lnet/minecraft/network/chat/Component;";
    private static final String ENTRY_SCORE = "Lnet/minecraft/client/gui/Gui$1DisplayEntry;score:Lnet/minecraft/network/chat/Component;";

    /**
     * Hides the crosshair during the raid, otherwise lets the crosshair module draw its own.
     */
    @Inject(method = "method_1736", at = @At("HEAD"), cancellable = true)
    private void dradanor$crosshair(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        // The raid check comes first, so while the HUD is hidden the crosshair is cancelled even
        // when CrosshairModule is enabled and neither vanilla nor the module draws it.
        FbiRaidModule raid = DradaNor.getModules().get(FbiRaidModule.class);
        if (raid.hidesHud()) {
            ci.cancel();
            return;
        }
        if (!DradaNor.isEnabled(CrosshairModule.class)) {
            return;
        }
        // Cancelling before render means vanilla's method_1736 body is skipped and only
        // CrosshairModule's crosshair appears.
        ci.cancel();
        DradaNor.getModules().get(CrosshairModule.class).render(context);
    }

    /**
     * Cancels these HUD parts while the raid module hides the HUD.
     */
    @Inject(method = { "method_55805", "method_1749", "method_1765", "method_55803(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V" }, at = @At("HEAD"), cancellable = true)
    private void dradanor$raidFilm(CallbackInfo ci) {
        // One handler covers four targets by declaring only CallbackInfo, which fits methods with
        // different parameter lists; with no modules it returns and vanilla draws normally.
        if (DradaNor.getModules() == null) {
            return;
        }
        FbiRaidModule raid = DradaNor.getModules().get(FbiRaidModule.class);
        if (raid.hidesHud()) {
            ci.cancel();
        }
    }

    /**
     * method_1765 is also cancelled by dradanor$raidFilm; either hook cancelling skips the
     * effect list.
     */
    @Inject(method = "method_1765", at = @At("HEAD"), cancellable = true)
    private void dradanor$hideEffects(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        // the potion effects module can replace vanilla's effect list.
        if (DradaNor.getModules().get(PotionEffectsModule.class).hidesVanilla()) {
            ci.cancel();
        }
    }

    /**
     * This and the no-render hooks below each test one flag at HEAD and, when it is set, cancel
     * the whole vanilla method; nothing is drawn in its place.
     */
    @Inject(method = "method_55801", at = @At("HEAD"), cancellable = true)
    private void dradanor$noTitles(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        if (DradaNor.getModules().get(NoRenderModule.class).titles()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_31977", at = @At("HEAD"), cancellable = true)
    private void dradanor$noPumpkin(class_332 context, class_2960 texture, float opacity, CallbackInfo ci) {
        // The check ignores the texture and opacity, so every call to method_31977 is cancelled
        // while the pumpkin flag is set, not only calls for one texture.
        if (noRender().pumpkin()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_1735", at = @At("HEAD"), cancellable = true)
    private void dradanor$noVignette(class_332 context, class_1297 entity, CallbackInfo ci) {
        if (noRender().vignette()) {
            ci.cancel();
        }
    }

    /**
     * method_1746 and method_61980 both match the (class_332, float) parameters this handler
     * declares, so the one portal flag cancels either of them.
     */
    @Inject(method = { "method_1746", "method_61980" }, at = @At("HEAD"), cancellable = true)
    private void dradanor$noPortal(class_332 context, float strength, CallbackInfo ci) {
        if (noRender().portal()) {
            ci.cancel();
        }
    }

    /**
     * Cancelling at HEAD skips method_70837 entirely for that render.
     */
    @Inject(method = "method_70837", at = @At("HEAD"), cancellable = true)
    private void dradanor$noBossBar(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        if (noRender().bossBar()) {
            ci.cancel();
        }
    }

    /**
     * Same target as in dradanor$raidFilm; either the raid or the no-render setting hides the
     * sidebar.
     */
    @Inject(method = "method_55803(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V", at = @At("HEAD"), cancellable = true)
    private void dradanor$noScoreboard(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        if (noRender().scoreboard()) {
            ci.cancel();
        }
    }

    /**
     * Used by the no-render hooks; the module is looked up from the registry on every call rather
     * than kept in a field.
     */
    private static NoRenderModule noRender() {
        return DradaNor.getModules().get(NoRenderModule.class);
    }

    /**
     * Larp As and name protect are applied last, after the scoreboard editor has changed the text.
     */
    @Unique
    private static class_2561 dradanor$protect(class_2561 text) {
        // Keeping the final name-protect step in one helper makes the title, line and score paths
        // all end with the same transformation.
        return NameProtectModule.shown(text);
    }

    // the sidebar title, lines and scores go through the scoreboard editor and name protect.
    @ModifyExpressionValue(method = "method_1757", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_266;method_1114()Lnet/minecraft/class_2561;"), require = 0)
    private class_2561 dradanor$sidebarTitle(class_2561 title) {
        // Order matters: ScoreboardEditModule.title edits the text first and dradanor$protect
        // receives the edited result, so names introduced by an edit are also passed through
        // NameProtectModule. With no modules the vanilla title passes through unchanged.
        return DradaNor.getModules() == null ? title : dradanor$protect(DradaNor.getModules().get(ScoreboardEditModule.class).title(title));
    }

    /**
     * With opcode GETFIELD the hook wraps every read of comp_2131 inside method_1757, so each
     * sidebar entry's line text passes through here as it is read.
     */
    @ModifyExpressionValue(method = "method_1757", at = @At(value = "FIELD", target = "Lnet/minecraft/class_329$class_9016;comp_2131:Lnet/minecraft/class_2561;", opcode = Opcodes.GETFIELD), require = 0)
    private class_2561 dradanor$sidebarLine(class_2561 line) {
        return DradaNor.getModules() == null ? line : dradanor$protect(DradaNor.getModules().get(ScoreboardEditModule.class).line(line));
    }

    @ModifyExpressionValue(method = "method_1757", at = @At(value = "FIELD", target = "Lnet/minecraft/class_329$class_9016;comp_2132:Lnet/minecraft/class_2561;", opcode = Opcodes.GETFIELD), require = 0)
    private class_2561 dradanor$sidebarScore(class_2561 score) {
        // Scores go through ScoreboardEditModule.line, the same call used for line text, and then
        // through the same name-protect step.
        return DradaNor.getModules() == null ? score : dradanor$protect(DradaNor.getModules().get(ScoreboardEditModule.class).line(score));
    }

}

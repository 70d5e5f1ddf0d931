/*
 * Intercepts class_636 actions (attacking entities, starting to break and destroying blocks, using
 * items, releasing use, clicking slots and picking blocks or entities) so modules can take over or
 * cancel them. Most hooks ask modules at HEAD whether they handled the action; a true answer
 * cancels vanilla and, where the method returns a value, supplies it. Block destruction uses a
 * HEAD and a RETURN hook that share one field. The HEAD hook captures the block state before
 * vanilla runs, and the RETURN hook reports it after a successful break.
 */
package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.module.client.FakePlayerModule;
import dev.dradanor.module.combat.AntiTrapModule;
import dev.dradanor.module.larp.FakeSpawnerModule;
import dev.dradanor.module.movement.ElytraBoostModule;
import dev.dradanor.module.utility.AirPlaceModule;
import dev.dradanor.module.utility.FriendsModule;
import dev.dradanor.module.utility.ServerLarpModule;
import dev.dradanor.util.LocalMenu;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_636.class)
public class ClientPlayerInteractionManagerMixin {

    @Inject(method = "method_2918", at = @At("HEAD"), cancellable = true)
    private void dradanor$onAttackEntity(class_1657 player, class_1297 target, CallbackInfo ci) {
        // The friend check comes before onPreAttack, so a blocked hit produces neither a pre- nor
        // a post-attack notification.
        if (FriendsModule.blocksHit(player, target)) {
            ci.cancel();
            return;
        }
        DradaNor.getModules().onPreAttack(target);
        // Cancelling at HEAD skips the TAIL hook, so onPostAttack is called here to match every
        // onPreAttack. ServerLarp is asked first; when it returns true, FakePlayer is not
        // consulted.
        if (DradaNor.getModules().get(ServerLarpModule.class).onAttack(target)
                || DradaNor.getModules().get(FakePlayerModule.class).onAttack(player, target)) {
            ci.cancel();
            DradaNor.getModules().onPostAttack(target);
        }
    }

    @Inject(method = "method_2918", at = @At("TAIL"))
    private void dradanor$afterAttackEntity(class_1657 player, class_1297 target, CallbackInfo ci) {
        DradaNor.getModules().onPostAttack(target);
    }

    @Inject(method = "method_2910", at = @At("HEAD"), cancellable = true)
    private void dradanor$onAttackBlock(class_2338 pos, class_2350 side, CallbackInfoReturnable<Boolean> cir) {
        // A module claiming the start of breaking makes method_2910 return false without running
        // vanilla.
        if (DradaNor.getModules().onStartBreaking(pos, side)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Block state captured at the head of method_2899 for the matching RETURN hook; it is null
     * between calls.
     */
    @Unique
    private class_2680 dradanor$breaking;

    @Inject(method = "method_2899", at = @At("HEAD"))
    private void dradanor$beforeDestroy(class_2338 pos, CallbackInfoReturnable<Boolean> cir) {
        // Read before vanilla runs, so it is the state at pos before destruction, or null when no
        // level is loaded.
        class_638 level = class_310.method_1551().field_1687;
        dradanor$breaking = level == null ? null : level.method_8320(pos);
    }

    @Inject(method = "method_2899", at = @At("RETURN"))
    private void dradanor$afterDestroy(class_2338 pos, CallbackInfoReturnable<Boolean> cir) {
        class_2680 state = dradanor$breaking;
        // Cleared before the check so a captured state is never reused by a later call.
        dradanor$breaking = null;
        // Reported only when method_2899 returned true and a state was captured.
        if (cir.getReturnValueZ() && state != null && DradaNor.getModules() != null) {
            DradaNor.getModules().get(ServerLarpModule.class).onLarpBroken(pos, state);
        }
    }

    @Inject(method = "method_2919", at = @At("HEAD"), cancellable = true)
    private void dradanor$onInteractItem(class_1657 player, class_1268 hand, CallbackInfoReturnable<class_1269> cir) {
        // Checked in order ServerLarp, ElytraBoost, AirPlace; the first true answer sets the
        // result, and ElytraBoost alone returns field_5811.
        if (DradaNor.getModules().get(ServerLarpModule.class).onUseItem(hand)) {
            cir.setReturnValue(class_1269.field_5812);
        } else if (DradaNor.getModules().get(ElytraBoostModule.class).onUseItem(hand)) {
            cir.setReturnValue(class_1269.field_5811);
        } else if (DradaNor.getModules().get(AirPlaceModule.class).onUseItem(hand)) {
            cir.setReturnValue(class_1269.field_5812); // SUCCESS → swing hand
        }
    }

    @Inject(method = "method_2897", at = @At("HEAD"))
    private void dradanor$onRelease(class_1657 player, CallbackInfo ci) {
        // Only notifies the module; release is never cancelled here.
        if (DradaNor.getModules() != null) {
            DradaNor.getModules().get(ServerLarpModule.class).onReleaseUsing(player);
        }
    }

    @Inject(method = "method_2896", at = @At("HEAD"), cancellable = true)
    private void dradanor$onUseItemOn(class_746 player, class_1268 hand, class_3965 hit,
                                        CallbackInfoReturnable<class_1269> cir) {
        // AntiTrap is checked before any other module, so a blocked use never reaches FakeSpawner
        // or ServerLarp.
        if (AntiTrapModule.blocks(hand, hit)) {
            cir.setReturnValue(class_1269.field_5814); // FAIL
            return;
        }
        // FakeSpawner is asked first; when it returns true, ServerLarp is not consulted.
        if (DradaNor.getModules().get(FakeSpawnerModule.class).onUse(hit)
                || DradaNor.getModules().get(ServerLarpModule.class).onUseItemOn(player, hand, hit)) {
            cir.setReturnValue(class_1269.field_5812);
        }
    }

    @Inject(method = "method_2906", at = @At("HEAD"), cancellable = true)
    private void dradanor$larpClick(int containerId, int slotId, int button, class_1713 clickType,
                                      class_1657 player, CallbackInfo ci) {
        if (DradaNor.getModules() == null) return;
        class_1703 menu = player.field_7512;
        // Vanilla handles the click unless the open menu is a LocalMenu or ServerLarp is larping.
        if (!(menu instanceof LocalMenu)
                && !DradaNor.getModules().get(ServerLarpModule.class).isLarping()) return;
        // apply the click locally only
        if (containerId == menu.field_7763) {
            // Applied only when the click's container id matches the open menu's field_7763; a
            // mismatched click is still cancelled, so it has no effect at all.
            menu.method_7593(slotId, button, clickType, player);
        }
        ci.cancel(); // never send the click to the server
    }

    @Inject(method = "method_65193", at = @At("HEAD"), cancellable = true)
    private void dradanor$larpPickBlock(class_2338 pos, boolean withData, CallbackInfo ci) {
        // The pick is cancelled only when the module reports it handled it.
        if (DradaNor.getModules() != null
                && DradaNor.getModules().get(ServerLarpModule.class).pickBlock(pos, withData)) {
            ci.cancel();
        }
    }

    @Inject(method = "method_2916", at = @At("HEAD"), cancellable = true)
    private void dradanor$larpPickEntity(class_1297 entity, boolean withData, CallbackInfo ci) {
        // Same as the block pick, but pickEntity gets only the entity, not withData.
        if (DradaNor.getModules() != null
                && DradaNor.getModules().get(ServerLarpModule.class).pickEntity(entity)) {
            ci.cancel();
        }
    }
}

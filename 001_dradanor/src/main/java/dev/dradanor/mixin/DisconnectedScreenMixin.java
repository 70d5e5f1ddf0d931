/*
 * Adds Reconnect and Toggle Auto Reconnect buttons to class_419 and runs a countdown in its tick
 * that calls the module's reconnect at zero. The countdown starts from delayTicks() when the
 * screen is created and restarts whenever the toggle button is pressed. Each tick it refreshes the
 * Reconnect button's seconds label, and it pauses while the module is disabled, has no server or
 * is held. Once it reaches zero, reconnect is called every tick the conditions still hold.
 */
package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.module.utility.AutoReconnectModule;

import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_419;
import net.minecraft.class_437;
import net.minecraft.class_8667;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Adds the Reconnect buttons to the layout just before it is arranged.
@Mixin(class_419.class)
public abstract class DisconnectedScreenMixin extends class_437 {

    private static final String LAYOUT = "Lnet/minecraft/client/gui/layouts/LinearLayout;arrangeElements()V";

    @Shadow
    @Final
    private class_8667 field_44552;

    @Unique
    private class_4185 dradanor$reconnectButton;

    /**
     * Initialised when the screen object is constructed, so each disconnect screen starts a fresh
     * countdown.
     */
    @Unique
    private int dradanor$ticksLeft = dradanor$module().delayTicks();

    protected DisconnectedScreenMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "method_25426", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_8667;method_48222()V"))
    private void dradanor$addButtons(CallbackInfo ci) {
        AutoReconnectModule module = dradanor$module();
        // Only offer the buttons when there is a remembered server to rejoin
        // and the user wants them.
        if (!module.hasLastServer() || !module.showButtons()) {
            return;
        }
        // Kept in a field so the tick and the toggle can update its label; it stays null when the
        // buttons were not added.
        this.dradanor$reconnectButton = this.field_44552.method_52736(class_4185.method_46430(
                class_2561.method_43470(dradanor$label()),
                button -> module.reconnect()).method_46431());
        this.field_44552.method_52736(class_4185.method_46430(class_2561.method_43470("Toggle Auto Reconnect"),
                button -> {
                    module.toggle();
                    // Toggling restarts the countdown from the module's current delay.
                    this.dradanor$ticksLeft = module.delayTicks();
                    this.dradanor$reconnectButton.method_25355(class_2561.method_43470(dradanor$label()));
                }).method_46431());
    }

    @Override
    public void method_25393() {
        AutoReconnectModule module = dradanor$module();
        if (!module.isEnabled() || !module.hasLastServer() || AutoReconnectModule.held()) {
            return;
        }
        // Stays at zero after reaching it, so reconnect is called again on each later tick.
        if (dradanor$ticksLeft <= 0) {
            module.reconnect();
            return;
        }
        dradanor$ticksLeft--;
        // The countdown also runs when the buttons were not added, hence the null check.
        if (dradanor$reconnectButton != null) {
            dradanor$reconnectButton.method_25355(class_2561.method_43470(dradanor$label()));
        }
    }

    @Unique
    private String dradanor$label() {
        if (!dradanor$module().isEnabled()) {
            return "Reconnect";
        }
        // Ticks are shown as seconds at 20 per second; for example, 100 ticks reads Reconnect
        // (5.0) and 90 reads Reconnect (4.5).
        return String.format("Reconnect (%.1f)", dradanor$ticksLeft / 20.0F);
    }

    @Unique
    private static AutoReconnectModule dradanor$module() {
        return DradaNor.getModules().get(AutoReconnectModule.class);
    }
}

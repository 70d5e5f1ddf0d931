package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.util.Mc;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.GenericMessageScreen;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractCommandBlockEditScreen;
import net.minecraft.client.gui.screens.inventory.AbstractSignEditScreen;
import net.minecraft.client.gui.screens.inventory.BookEditScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardHandler.class)
public class KeyboardMixin {

    /**
     * Injected at HEAD, so the key still reaches vanilla handling after module keybinds run, unless a
     * keybind opened a screen: that press is done, and the new screen doesn't get it (the click GUI
     * would close again on its own key).
     */
    @Inject(method = "keyPress", at = @At("HEAD"), cancellable = true)
    private void dradanor$onKey(long window, int action, KeyEvent input, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        // Only initial presses count. Repeat and release events are ignored, so a held key reaches
        // onKey once.
        if (action != GLFW.GLFW_PRESS) return;
        if (input.key() == 0) return;
        // Without a joined player, keybinds only pass through while a loading screen is shown.
        Screen screen = Mc.screen();
        if (mc.player == null && !loading(screen)) return;
        // Never fire a module keybind while one of our own screens is open or text is being typed.
        if (screen != null) {
            // Matches by package prefix, so any screen class under dev.dradanor, nested ones
            // included, blocks keybinds.
            if (screen.getClass().getName().startsWith("dev.dradanor.")) return;
            if (typing(screen)) return;
        }
        // Only the key code is passed on. Modifiers and scancode are dropped.
        DradaNor.getModules().onKey(input.key());
        if (Mc.screen() != null && Mc.screen() != screen) ci.cancel();
    }

    // Screens shown while the client is connecting to or loading a world, or showing a
    // generic message.
    private static boolean loading(Screen screen) {
        return screen instanceof ConnectScreen
                || screen instanceof LevelLoadingScreen
                || screen instanceof ProgressScreen
                || screen instanceof GenericMessageScreen;
    }

    // True while a screen takes text input. The creative search field only counts as
    // typing while it is visible and focused.
    private static boolean typing(Screen screen) {
        if (screen instanceof ChatScreen
                || screen instanceof AbstractSignEditScreen    // sign / hanging sign lines
                || screen instanceof BookEditScreen            // book & quill / signing
                || screen instanceof AbstractCommandBlockEditScreen) {
            return true;
        }
        if (screen instanceof CreativeModeInventoryScreen creative) {
            // The search box is null-checked. On tabs where it is hidden it must not block
            // keybinds.
            EditBox search = ((CreativeSearchAccessor) creative).dradanor$searchBox();
            if (search != null && search.isVisible() && search.isFocused()) return true;
        }
        // Walk the focus chain: focused container -> its focused widget, up to a few levels,
        // so we catch an EditBox nested inside a panel / form rather than only a direct child.
        GuiEventListener focused = screen.getFocused();
        // The cap of 8 bounds the walk even if a container reports itself as its own focused
        // child.
        for (int depth = 0; depth < 8 && focused != null; depth++) {
            if (focused instanceof EditBox || focused instanceof MultiLineEditBox) return true;
            // A focused widget that is not a container ends the chain.
            focused = focused instanceof ContainerEventHandler container ? container.getFocused() : null;
        }
        return false;
    }
}

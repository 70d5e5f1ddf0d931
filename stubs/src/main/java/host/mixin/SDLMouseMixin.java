package host.mixin;

import java.nio.FloatBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.lwjgl.sdl.SDLMouse;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stand-in for the mouse, written from this project's calls alone (see stubs/README.md). No window is opened, so
 * SDL's mouse calls on the stand-in's window are answered here from the client's {@link MouseHandler}: the buttons
 * held and the cursor; a warp moves the cursor as the mouse would, and relative mode is taken.
 */
@Mixin(SDLMouse.class)
abstract class SDLMouseMixin {
    @Inject(method = "SDL_GetMouseState(Ljava/nio/FloatBuffer;Ljava/nio/FloatBuffer;)I", at = @At("HEAD"), cancellable = true)
    private static void host$state(FloatBuffer x, FloatBuffer y, CallbackInfoReturnable<Integer> cir) {
        if (Minecraft.getInstance() == null) return;
        MouseHandler mouse = Minecraft.getInstance().mouseHandler;
        if (x != null) x.put(x.position(), (float) mouse.xpos());
        if (y != null) y.put(y.position(), (float) mouse.ypos());
        cir.setReturnValue(mouse.buttons());
    }

    @Inject(method = "SDL_WarpMouseInWindow", at = @At("HEAD"), cancellable = true)
    private static void host$warp(long window, float x, float y, CallbackInfo ci) {
        if (!standIn(window)) return;
        Minecraft.getInstance().mouseHandler.onMove(window, x, y);
        ci.cancel();
    }

    @Inject(method = "SDL_SetWindowRelativeMouseMode", at = @At("HEAD"), cancellable = true)
    private static void host$relative(long window, boolean on, CallbackInfoReturnable<Boolean> cir) {
        if (!standIn(window)) return;
        cir.setReturnValue(true);
    }

    @Unique
    private static boolean standIn(long window) {
        return Minecraft.getInstance() != null && window == Minecraft.getInstance().getWindow().handle();
    }
}

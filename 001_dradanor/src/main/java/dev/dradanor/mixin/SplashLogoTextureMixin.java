package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.dradanor.DradaNor;
import dev.dradanor.gui.SplashLogo;
import dev.dradanor.module.render.MainMenuModule;
import dev.dradanor.module.theme.BrandingModule;

import java.io.InputStream;

import net.minecraft.class_2960;
import net.minecraft.class_5912;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// Swaps in dradanor's own logo over vanilla's splash logo. A custom brand name gets
// a drawn logo from SplashLogo; otherwise, or if drawing fails, the bundled PNG is used.
// If neither is available the vanilla texture is loaded.
@Mixin(targets = "net/minecraft/class_425$class_4070")
public class SplashLogoTextureMixin {

    /**
     * Only the stream open is wrapped, so vanilla still builds the texture from whatever stream
     * comes back.
     */
    @WrapOperation(method = "method_65809", at = @At(
        value = "INVOKE",
        target = "Lnet/minecraft/class_5912;open(Lnet/minecraft/class_2960;)Ljava/io/InputStream;"
    ))
    private InputStream dradanor$logo(class_5912 factory, class_2960 id, Operation<InputStream> original) {
        // With MainMenu off, the vanilla logo is always loaded.
        if (DradaNor.isEnabled(MainMenuModule.class)) {
            String name = BrandingModule.name();
            // The default brand name skips drawing and goes straight to the bundled PNG.
            InputStream logo = name.equals("dradanor") ? null : SplashLogo.draw(name);
            if (logo == null) {
                // This is null when the PNG is absent from the classpath, and the code then falls
                // through to vanilla below.
                logo = DradaNor.class.getResourceAsStream("/assets/dradanor/textures/gui/splash_logo.png");
            }
            if (logo != null) {
                return logo;
            }
        }
        return original.call(factory, id);
    }
}

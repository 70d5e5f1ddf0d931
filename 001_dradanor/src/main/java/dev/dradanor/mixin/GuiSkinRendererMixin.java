package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.module.render.CosmeticsModule;

import net.minecraft.class_11238;
import net.minecraft.class_11239;
import net.minecraft.class_11255;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_11238.class)
public abstract class GuiSkinRendererMixin extends class_11239<class_11255> {

    private static final String RENDER_TO_BUFFER = "Lnet/minecraft/client/model/player/PlayerModel;renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;II)V";

    protected GuiSkinRendererMixin(class_4597.class_4598 bufferSource) {
        super(bufferSource);
    }

    /**
     * Pushes a pose fitted to the skin and prepares the cosmetics before vanilla draws the
     * player model. The pose is popped again in {@code dradanor$drawCosmetics}.
     */
    @Inject(method = "method_70912(Lnet/minecraft/class_11255;Lnet/minecraft/class_4587;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_591;method_60879(Lnet/minecraft/class_4587;Lnet/minecraft/class_4588;II)V"), require = 0)
    private void dradanor$hideParts(class_11255 state, class_4587 matrices, CallbackInfo ci) {
        // Both hooks return under the same null check, so the push here and the pop in
        // dradanor$drawCosmetics are skipped together. With require = 0 a missing target means
        // neither hook runs.
        if (DradaNor.getModules() == null) {
            return;
        }
        CosmeticsModule cosmetics = DradaNor.getModules().get(CosmeticsModule.class);
        // Pushed before fitSkin so the fitted transform covers the vanilla model draw and the
        // cosmetics, and nothing after them.
        matrices.method_22903();
        cosmetics.fitSkin(matrices);
        cosmetics.prepareSkin(state.comp_4141());
    }

    /**
     * Draws the skin cosmetics at full brightness. Vanilla has just drawn the player model at
     * this point.
     */
    @Inject(method = "method_70912(Lnet/minecraft/class_11255;Lnet/minecraft/class_4587;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_591;method_60879(Lnet/minecraft/class_4587;Lnet/minecraft/class_4588;II)V", shift = At.Shift.AFTER), require = 0)
    private void dradanor$drawCosmetics(class_11255 state, class_4587 matrices, CallbackInfo ci) {
        if (DradaNor.getModules() == null) {
            return;
        }
        // 15728880 is 0xF000F0, the packed light value with block and sky light both at their
        // maximum.
        DradaNor.getModules().get(CosmeticsModule.class)
                .decorateSkin(state.comp_4141(), matrices, this.field_59933, 15728880);
        // Popped only after the cosmetics, so they are drawn in the same fitted pose as the model.
        matrices.method_22909();
    }
}

package dev.dradanor.module.render;

import dev.dradanor.module.Category;
import dev.dradanor.util.ChatUtil;

import java.util.List;
import java.util.Locale;

/**
 * Sword Models: what your sword looks like ({@code .swordmodel <model> [finish]}).
 */
public class SwordModelsModule extends dev.dradanor.module.Module {
    private static final List<String> MODELS = List.of("karambit", "butterfly", "bayonet", "katana", "ledger", "watch");

    private String model = MODELS.getFirst();
    private String finish = "";

    public SwordModelsModule() {
        super("Sword Models", "Changes what your sword looks like", Category.COSMETIC);
    }

    /** {@code .swordmodel <model> [finish]}: picks the model (and finish) and turns the module on. */
    public void command(String[] args) {
        String pick = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "";
        if (!MODELS.contains(pick)) {
            ChatUtil.info("Usage: .swordmodel <" + String.join("|", MODELS) + "> [finish]");
            return;
        }
        model = pick;
        finish = args.length > 2 ? args[2].toLowerCase(Locale.ROOT) : "";
        setEnabled(true);
        ChatUtil.info("Your sword is now a " + model + (finish.isEmpty() ? "" : " (" + finish + ")"));
    }

    /**
     * An item render is about to draw (ItemStackRenderStateMixin): when it is a blade in your hand and the
     * module is on, the chosen model is drawn in its place and true is returned, so vanilla's is skipped.
     */
    public static boolean replace(com.mojang.blaze3d.vertex.PoseStack matrices, net.minecraft.client.renderer.SubmitNodeCollector queue, int light) {
        dev.dradanor.util.HeldBlades.Hand hand = dev.dradanor.util.HeldBlades.takeHand();
        if (hand == null || dev.dradanor.DradaNor.getModules() == null || !dev.dradanor.util.HeldBlades.blade(hand.stack())) return false;
        SwordModelsModule module = dev.dradanor.DradaNor.getModules().get(SwordModelsModule.class);
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (!module.isEnabled() || mc.player == null || hand.playerId() != mc.player.getId()) return false;
        // Blade length and width by model, its colour by finish; a flat blade with a hilt.
        int i = MODELS.indexOf(module.model);
        float length = 0.45f + 0.08f * i, width = module.model.equals("katana") ? 0.05f : 0.09f;
        int blade = switch (module.finish) {
            case "gold" -> 0xFFFFC83D;
            case "ruby" -> 0xFFE0115F;
            case "emerald" -> 0xFF2ECC71;
            default -> 0xFFD0D4DA;
        };
        queue.submitCustomGeometry(matrices, net.minecraft.client.renderer.rendertype.RenderTypes.debugQuads(), (pose, c) -> {
            c.addVertex(pose, -width, 0.1f, 0).setColor(blade);
            c.addVertex(pose, width, 0.1f, 0).setColor(blade);
            c.addVertex(pose, width * 0.3f, 0.1f + length, 0).setColor(blade);
            c.addVertex(pose, -width * 0.3f, 0.1f + length, 0).setColor(blade);
            c.addVertex(pose, -0.03f, -0.1f, 0).setColor(0xFF2B2B2B);
            c.addVertex(pose, 0.03f, -0.1f, 0).setColor(0xFF2B2B2B);
            c.addVertex(pose, 0.03f, 0.1f, 0).setColor(0xFF2B2B2B);
            c.addVertex(pose, -0.03f, 0.1f, 0).setColor(0xFF2B2B2B);
        });
        return true;
    }

    @Override
    public String getInfo() {
        return finish.isEmpty() ? model : model + " " + finish;
    }
}

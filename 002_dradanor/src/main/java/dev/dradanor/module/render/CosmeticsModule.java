package dev.dradanor.module.render;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;

/**
 * Cosmetics worn on your player: horns, Korblox leg and Headless. The phone's Roblox avatar page
 * switches them.
 */
public class CosmeticsModule extends Module {
    public enum Horns {OFF, FIERY, FROZEN, POISONED}

    private final EnumSetting<Horns> horns = add(new EnumSetting<>("Horns", "Horns worn on your head", Horns.OFF));
    private final BoolSetting korblox = add(new BoolSetting("Korblox", "The Korblox Deathspeaker leg", false));
    private final BoolSetting headless = add(new BoolSetting("Headless", "Hides your head", false));

    public CosmeticsModule() {
        super("Cosmetics", "Horns, Korblox and Headless on your player", Category.COSMETIC);
        // Every player renderer gets the horns layer; it draws them on each player that wears some.
        net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback.EVENT.register((type, renderer, helper, context) -> {
            if (renderer instanceof net.minecraft.client.renderer.entity.player.AvatarRenderer<?> player) helper.register(new HornsLayer(player));
        });
    }

    /** The horns on the head of a player drawn in the level, as {@link #wornBy} says. */
    private class HornsLayer extends net.minecraft.client.renderer.entity.layers.RenderLayer<net.minecraft.client.renderer.entity.state.AvatarRenderState,
            net.minecraft.client.model.player.PlayerModel> {
        HornsLayer(net.minecraft.client.renderer.entity.RenderLayerParent<net.minecraft.client.renderer.entity.state.AvatarRenderState,
                net.minecraft.client.model.player.PlayerModel> parent) {
            super(parent);
        }

        @Override
        public void submit(com.mojang.blaze3d.vertex.PoseStack matrices, net.minecraft.client.renderer.SubmitNodeCollector queue, int light,
                           net.minecraft.client.renderer.entity.state.AvatarRenderState state, float yRot, float xRot) {
            matrices.pushPose();
            getParentModel().head.translateAndRotate(matrices);
            submitHorns(matrices, queue, wornBy(state));
            matrices.popPose();
        }
    }

    public Horns hornStyle() {
        return horns.get();
    }

    public boolean korbloxOn() {
        return korblox.get();
    }

    public boolean headlessOn() {
        return headless.get();
    }

    /** The next horn style, round to OFF. */
    public void cycleHorns() {
        horns.cycle();
    }

    public void toggleKorblox() {
        korblox.toggle();
    }

    public void toggleHeadless() {
        headless.toggle();
    }

    // --- what is shared with peers, the watch, the hats and .cos (ClientSyncModule, EmotesModule, CommandManager) ---
    public enum Watch {OFF, ICED}

    /** What a client wears: the shared part of these settings. */
    public record Worn(boolean korblox, boolean headless, Horns horns, float hornSize, boolean fire, Watch watch) {
    }

    private final dev.dradanor.setting.NumberSetting hornSize = add(new dev.dradanor.setting.NumberSetting("Horn Size", "How big the horns are", 1.0, 0.5, 2.0, 0.05));
    private final BoolSetting fire = add(new BoolSetting("Fire", "Flames around the horns", false));
    private final EnumSetting<Watch> watch = add(new EnumSetting<>("Watch", "A watch on your left wrist", Watch.OFF));
    private final BoolSetting onFakes = add(new BoolSetting("On Fakes", "Your fake players wear your cosmetics too", false));
    private final dev.dradanor.setting.StringSetting hatIds = add(new dev.dradanor.setting.StringSetting("Hats", "Roblox hat ids, comma separated", ""));
    private final dev.dradanor.setting.NumberSetting hatSize = add(new dev.dradanor.setting.NumberSetting("Hat Size", "How big the hats are", 1.0, 0.5, 2.0, 0.05));
    private final dev.dradanor.setting.NumberSetting hatRaise = add(new dev.dradanor.setting.NumberSetting("Hat Raise", "How far the hats sit above the head", 0.0, -0.5, 0.5, 0.01));
    private final RobloxHats robloxHats = new RobloxHats(this, hatIds, hatSize, hatRaise);

    public RobloxHats robloxHats() {
        return robloxHats;
    }

    @Override
    public void onTick() {
        robloxHats.tick();
    }

    /** What to share with other clients, or null while off. */
    public Worn shareWorn() {
        return isEnabled() ? new Worn(korblox.get(), headless.get(), horns.get(), hornSize.getFloat(), fire.get(), watch.get()) : null;
    }

    public boolean sharesWithFakes() {
        return onFakes.get();
    }

    /** The horns a fake player of yours wears, or null for none. */
    public Horns fakeHorns(net.minecraft.world.entity.Entity fake) {
        return isEnabled() && onFakes.get() && horns.get() != Horns.OFF ? horns.get() : null;
    }

    /** Players given your cosmetics with {@code .cos give}, by lower-case name: the horns they wear. */
    private final java.util.Map<String, Horns> given = new java.util.LinkedHashMap<>();

    /** What the player drawn in this state wears: yours while on, a peer's as they share it. */
    private Worn wornBy(net.minecraft.client.renderer.entity.state.EntityRenderState state) {
        if (mc.player != null && state.id == mc.player.getId()) return shareWorn();
        net.minecraft.world.entity.Entity drawn = mc.level == null ? null : mc.level.getEntity(state.id);
        Horns theirs = drawn instanceof net.minecraft.world.entity.player.Player p ? given.get(p.getName().getString().toLowerCase(java.util.Locale.ROOT)) : null;
        if (isEnabled() && theirs != null) return new Worn(korblox.get(), headless.get(), theirs, hornSize.getFloat(), false, Watch.OFF);
        return dev.dradanor.DradaNor.getModules().get(dev.dradanor.module.client.ClientSyncModule.class).cosmeticsOf(state.id);
    }

    public boolean hidesHead(net.minecraft.client.renderer.entity.state.EntityRenderState state) {
        Worn worn = wornBy(state);
        return worn != null && worn.headless();
    }

    public boolean replacesRightLeg(net.minecraft.client.renderer.entity.state.EntityRenderState state) {
        Worn worn = wornBy(state);
        return worn != null && worn.korblox();
    }

    public boolean showsWatch(net.minecraft.client.renderer.entity.state.EntityRenderState state) {
        Worn worn = wornBy(state);
        return worn != null && worn.watch() != Watch.OFF;
    }

    /** A watch around the arm's wrist; an iced one glints as {@code age} goes by. */
    public static void submitWatch(com.mojang.blaze3d.vertex.PoseStack matrices, net.minecraft.client.renderer.SubmitNodeCollector queue,
                                   net.minecraft.client.model.geom.ModelPart arm, Watch style, int light, float age) {
        if (style == Watch.OFF) return;
        matrices.pushPose();
        arm.translateAndRotate(matrices);
        int band = 0xFFC8CDD2;
        int face = ((int) (age / 5)) % 2 == 0 ? 0xFFFFFFFF : 0xFFBFE8FF;
        queue.submitCustomGeometry(matrices, net.minecraft.client.renderer.rendertype.RenderTypes.debugQuads(), (pose, consumer) -> {
            float x1 = -2.1f / 16, x2 = 2.1f / 16, y1 = 8.5f / 16, y2 = 9.5f / 16, z1 = -2.1f / 16, z2 = 2.1f / 16;
            quad(consumer, pose, band, x1, y1, z1, x2, y1, z1, x2, y2, z1, x1, y2, z1);
            quad(consumer, pose, band, x1, y1, z2, x1, y2, z2, x2, y2, z2, x2, y1, z2);
            quad(consumer, pose, face, x2, y1, z1, x2, y1, z2, x2, y2, z2, x2, y2, z1);
            quad(consumer, pose, band, x1, y1, z1, x1, y2, z1, x1, y2, z2, x1, y1, z2);
        });
        matrices.popPose();
    }

    private static void quad(com.mojang.blaze3d.vertex.VertexConsumer c, com.mojang.blaze3d.vertex.PoseStack.Pose pose, int color,
                             float ax, float ay, float az, float bx, float by, float bz, float cx, float cy, float cz, float dx, float dy, float dz) {
        c.addVertex(pose, ax, ay, az).setColor(color);
        c.addVertex(pose, bx, by, bz).setColor(color);
        c.addVertex(pose, cx, cy, cz).setColor(color);
        c.addVertex(pose, dx, dy, dz).setColor(color);
    }

    /** {@code .cos}: shows or changes what you wear. */
    public void command(String[] args) {
        String what = args.length > 1 ? args[1].toLowerCase(java.util.Locale.ROOT) : "";
        switch (what) {
            case "horns" -> {
                Horns style = null;
                for (Horns h : Horns.values()) if (args.length > 2 && h.name().equalsIgnoreCase(args[2])) style = h;
                if (style == null) {
                    dev.dradanor.util.ChatUtil.info("Usage: .cos horns <off|fiery|frozen|poisoned>");
                    return;
                }
                horns.set(style);
            }
            case "korblox" -> korblox.toggle();
            case "headless" -> headless.toggle();
            case "fire" -> fire.toggle();
            case "watch" -> watch.set(watch.get() == Watch.OFF ? Watch.ICED : Watch.OFF);
            case "list" -> {
                if (!given.isEmpty()) dev.dradanor.util.ChatUtil.info("Given to: " + String.join(", ", given.keySet()));
            }
            case "give" -> {
                // Their horns: a style, random, none, or the same as yours (also when left out).
                String style = args.length > 3 ? args[3].toLowerCase(java.util.Locale.ROOT) : "same";
                Horns theirs = switch (style) {
                    case "same" -> horns.get();
                    case "none" -> Horns.OFF;
                    case "random" -> Horns.values()[1 + new java.util.Random().nextInt(Horns.values().length - 1)];
                    default -> java.util.Arrays.stream(Horns.values()).filter(h -> h.name().equalsIgnoreCase(style)).findFirst().orElse(null);
                };
                if (args.length < 3 || theirs == null) {
                    dev.dradanor.util.ChatUtil.info("Usage: .cos give <name> [fiery|frozen|poisoned|random|none|same]");
                    return;
                }
                given.put(args[2].toLowerCase(java.util.Locale.ROOT), theirs);
                if (!isEnabled()) setEnabled(true);
                dev.dradanor.util.ChatUtil.info(args[2] + " wears your Korblox, headless and " + EnumSetting.displayName(theirs) + " horns (only you see it)");
                return;
            }
            case "take" -> {
                boolean had = args.length > 2 && given.remove(args[2].toLowerCase(java.util.Locale.ROOT)) != null;
                dev.dradanor.util.ChatUtil.info(had ? args[2] + " no longer wears your cosmetics" : "Usage: .cos take <name> (someone you gave them to)");
                return;
            }
            case "clear" -> {
                given.clear();
                dev.dradanor.util.ChatUtil.info("Nobody else wears your cosmetics now");
                return;
            }
            default -> {
                dev.dradanor.util.ChatUtil.info("Usage: .cos <give|take|list|clear> [name] [style], or <horns <style>|korblox|headless|fire|watch>");
                return;
            }
        }
        if (!what.equals("list") && !isEnabled()) setEnabled(true);
        dev.dradanor.util.ChatUtil.info("Horns: " + EnumSetting.displayName(horns.get()) + ", Korblox: " + (korblox.get() ? "on" : "off")
            + ", Headless: " + (headless.get() ? "on" : "off") + ", Fire: " + (fire.get() ? "on" : "off")
            + ", Watch: " + EnumSetting.displayName(watch.get()));
    }

    /** Whether your own cosmetics show on this entity: you, or your fake players when shared with them. */
    public boolean wears(int entityId, boolean invisible) {
        if (!isEnabled() || invisible || mc.player == null) return false;
        return entityId == mc.player.getId() || onFakes.get()
            && dev.dradanor.DradaNor.getModules().get(dev.dradanor.module.client.FakePlayerModule.class).isFake(entityId);
    }


    // --- the skin preview in GUIs (GuiSkinRendererMixin): your skin shown with what you wear ---
    private Worn previewWorn;

    /** Makes room above the head in the preview for horns while you wear them. */
    public void fitSkin(com.mojang.blaze3d.vertex.PoseStack matrices) {
        if (isEnabled() && horns.get() != Horns.OFF) matrices.scale(0.85f, 0.85f, 0.85f);
    }

    /** The preview about to draw: it wears your cosmetics when it shows your skin. */
    public void prepareSkin(net.minecraft.world.entity.player.PlayerSkin skin) {
        previewWorn = mc.player != null && skin != null && skin.equals(mc.player.getSkin()) ? shareWorn() : null;
    }

    /** Draws the horns on the preview's head (model space: the head's top is at y = -0.5). */
    public void decorateSkin(net.minecraft.world.entity.player.PlayerSkin skin, com.mojang.blaze3d.vertex.PoseStack matrices,
                             net.minecraft.client.renderer.SubmitNodeCollector queue, int light) {
        Worn worn = previewWorn;
        previewWorn = null;
        submitHorns(matrices, queue, worn);
    }

    /** The horns someone wears, on a head whose top is at y = -0.5 (model space, as posed by the head part). */
    private static void submitHorns(com.mojang.blaze3d.vertex.PoseStack matrices, net.minecraft.client.renderer.SubmitNodeCollector queue, Worn worn) {
        if (worn == null || worn.horns() == Horns.OFF) return;
        int color = switch (worn.horns()) {
            case FIERY -> 0xFFFF5A1E;
            case FROZEN -> 0xFF9FE8FF;
            default -> 0xFF7CFF4F;
        };
        float s = 0.12f * worn.hornSize();
        queue.submitCustomGeometry(matrices, net.minecraft.client.renderer.rendertype.RenderTypes.debugQuads(), (pose, consumer) -> {
            for (int side = -1; side <= 1; side += 2) {
                float x = side * 0.2f;
                quad(consumer, pose, color, x - s / 2, -0.5f, 0, x + s / 2, -0.5f, 0, x + s / 4, -0.5f - s * 2.5f, 0, x - s / 4, -0.5f - s * 2.5f, 0);
            }
        });
    }

    // --- the figure Player Model draws in a player's place (PlayerModelModule) ---
    /**
     * Puts what the player wears on the Tung Tung Tung Sahur figure standing in for them: their horns on
     * top of the log. {@code feet} is relative to the camera, {@code yaw} the figure's turn in radians.
     */
    public void decorateSahur(dev.dradanor.event.Render3DEvent event, net.minecraft.world.entity.player.Player player,
                              net.minecraft.world.phys.Vec3 feet, float yaw, float size) {
        Worn worn = mc.player != null && player.getId() == mc.player.getId() ? shareWorn()
            : dev.dradanor.DradaNor.getModules().get(dev.dradanor.module.client.ClientSyncModule.class).cosmeticsOf(player.getId());
        if (worn == null || worn.horns() == Horns.OFF) return;
        int color = switch (worn.horns()) {
            case FIERY -> 0xFFFF5A1E;
            case FROZEN -> 0xFF9FE8FF;
            default -> 0xFF7CFF4F;
        };
        net.minecraft.world.phys.Vec3 top = feet.add(event.camera().pos).add(0, TungSahurModule.LOG_TOP * size, 0);
        double s = 0.12 * worn.hornSize() * size;
        for (int side = -1; side <= 1; side += 2) {
            // The figure's sideways axis, turned by its yaw.
            double x = top.x + Math.cos(yaw) * side * 0.18 * size, z = top.z - Math.sin(yaw) * side * 0.18 * size;
            dev.dradanor.util.RenderUtil.drawBox(event, new net.minecraft.world.phys.AABB(x - s / 2, top.y, z - s / 2, x + s / 2, top.y + s * 2.5, z + s / 2),
                color, color, 1f);
        }
    }
}

package dev.dradanor.module.larp;

import com.mojang.authlib.GameProfile;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Paparazzi: photographers follow you around. The phone's camera app toggles it, and joining an
 * experience from the Roblox app switches it on.
 */
public class PaparazziModule extends Module {
    private static final Identifier SKIN = Identifier.fromNamespaceAndPath("dradanor", "paparazzi");
    /** Where the photographers stand, beside and behind you (right, back). */
    private static final double[][] SPOTS = {{-2.5, 3}, {2.5, 3}};

    private final List<RemotePlayer> photographers = new ArrayList<>();

    public PaparazziModule() {
        super("Paparazzi", "Photographers follow you around", Category.LARP);
    }

    @Override
    public void onTick() {
        if (mc.player == null || mc.level == null) return;
        if (photographers.isEmpty() || photographers.getFirst().level() != mc.level) {
            photographers.clear();
            for (int i = 0; i < SPOTS.length; i++) {
                RemotePlayer photographer = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "Paparazzi" + (i + 1)));
                photographer.setId(-2000 - i);
                mc.level.addEntity(photographer);
                photographers.add(photographer);
            }
        }
        double yaw = Math.toRadians(mc.player.getYRot());
        for (int i = 0; i < photographers.size(); i++) {
            double right = SPOTS[i][0], back = SPOTS[i][1];
            double x = mc.player.getX() - right * Math.cos(yaw) + back * Math.sin(yaw);
            double z = mc.player.getZ() - right * Math.sin(yaw) - back * Math.cos(yaw);
            RemotePlayer photographer = photographers.get(i);
            // Each one faces you.
            float face = (float) Math.toDegrees(Math.atan2(mc.player.getZ() - z, mc.player.getX() - x)) - 90f;
            photographer.snapTo(x, mc.player.getY(), z, face, 0f);
        }
    }

    @Override
    protected void onDisable() {
        for (RemotePlayer photographer : photographers) {
            if (mc.level != null && photographer.level() == mc.level) mc.level.removeEntity(photographer.getId(), Entity.RemovalReason.DISCARDED);
        }
        photographers.clear();
    }

    private boolean isPhotographer(int id) {
        for (RemotePlayer photographer : photographers) if (photographer.getId() == id) return true;
        return false;
    }

    /** Photographers wear the paparazzi skin; everyone else keeps theirs. */
    public PlayerSkin skinFor(AbstractClientPlayer player, PlayerSkin textures) {
        if (!isEnabled() || player == null || !isPhotographer(player.getId())) return textures;
        return new PlayerSkin(new ClientAsset.ResourceTexture(SKIN,
                Identifier.fromNamespaceAndPath("dradanor", "textures/larp/paparazzi.png")), null, null, PlayerModelType.WIDE, true);
    }

    /** A photographer holds the camera up to the face with both arms. */
    public void pose(PlayerModel model, AvatarRenderState state) {
        if (!isEnabled() || !isPhotographer(state.id)) return;
        model.rightArm.xRot = -1.7f;
        model.rightArm.yRot = -0.3f;
        model.leftArm.xRot = -1.7f;
        model.leftArm.yRot = 0.3f;
    }
}

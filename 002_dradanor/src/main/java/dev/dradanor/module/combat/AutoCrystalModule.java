package dev.dradanor.module.combat;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;

/** Auto Crystal: Hit Crystal's placing and popping, under its own name and settings; its target, a place request, and the packet that hits a crystal by its id. */
public class AutoCrystalModule extends HitCrystalModule {
    public AutoCrystalModule() {
        super("Auto Crystal", "Fights with end crystals");
    }

    /** The entity it is fighting, or null. */
    public LivingEntity getTarget() {
        return isEnabled() ? target : null;
    }

    /** Places a crystal at once (a block just broke under the target). */
    public void placeNow() {
        if (isEnabled() && !nullCheck() && target != null) place();
    }

    /** The attack packet for the entity with that id, sent as the player sneaks or not. */
    public static ServerboundInteractPacket attackPacket(int entityId, boolean sneaking) {
        EndCrystal crystal = new EndCrystal(Minecraft.getInstance().level, 0, 0, 0);
        crystal.setId(entityId);
        return ServerboundInteractPacket.createAttackPacket(crystal, sneaking);
    }
}

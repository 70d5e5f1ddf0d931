package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;

import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.world.entity.LivingEntity;

/** Auto Crystal: its target, a place request, and the packet that hits a crystal by its id. */
public class AutoCrystalModule extends Module {
    protected LivingEntity target;

    public AutoCrystalModule() {
        super("Auto Crystal", "Fights with end crystals", Category.ATTACK);
    }

    /** The entity it is fighting, or null. */
    public LivingEntity getTarget() {
        return isEnabled() ? target : null;
    }

    /** Asks for a crystal at once (a block just broke under the target); it places nothing of its own. */
    public void placeNow() {
    }

    /** The attack packet for the entity with that id, sent as the player sneaks or not. */
    public static ServerboundInteractPacket attackPacket(int entityId, boolean sneaking) {
        return new ServerboundInteractPacket(entityId, sneaking);
    }

    @Override
    protected void onDisable() {
        target = null;
    }
}

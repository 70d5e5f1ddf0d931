package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for the game's DamageSources (a level's makers of damage sources), written from this
 * project's calls alone.
 */
public class DamageSources {
    public DamageSource playerAttack(Player player) {
        return new DamageSource(player);
    }

    /** An explosion: {@code direct} is what blew up, {@code causing} who set it off (either may be null). */
    public DamageSource explosion(Entity direct, Entity causing) {
        return new DamageSource(causing);
    }

    // --- the world's own damage (ServerLarpModule): no entity caused it ---
    public DamageSource lava() {
        return new DamageSource(null);
    }

    public DamageSource inFire() {
        return new DamageSource(null);
    }

    public DamageSource generic() {
        return new DamageSource(null);
    }

    public DamageSource fall() {
        return new DamageSource(null).tagged("is_fall");
    }

    public DamageSource cactus() {
        return new DamageSource(null);
    }
}

package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's ArmorStand, written from this project's calls alone (see stubs/README.md).
 * A living entity that is no mob: it only stands there.
 */
public class ArmorStand extends LivingEntity {
    public ArmorStand(EntityType<?> type, Level level) {
        super(type, level);
    }
}

package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's Minecart, written from this project's calls alone (see stubs/README.md): a cart to ride,
 * as any vehicle (no rails here).
 */
public class Minecart extends VehicleEntity {
    public Minecart(EntityType<?> type, Level level) {
        super(type, level);
    }
}

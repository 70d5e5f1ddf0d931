package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for the game's ItemParticleOption (bits of an item flying off), written from this project's calls alone.
 */
public class ItemParticleOption extends ParticleType<ItemParticleOption> {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack item;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack item) {
        super(type.getName());
        this.type = type;
        this.item = item;
    }

    public ParticleType<ItemParticleOption> getType() {
        return type;
    }

    public ItemStack getItem() {
        return item;
    }
}

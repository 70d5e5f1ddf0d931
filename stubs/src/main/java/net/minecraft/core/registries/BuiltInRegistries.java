package net.minecraft.core.registries;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Stand-in for the game's BuiltInRegistries, written from this project's calls alone.
 * The block registry holds every block of {@link Blocks} under its id.
 */
public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>();

    static {
        for (Field f : Blocks.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != Block.class) continue;
            try {
                Block block = (Block) f.get(null);
                BLOCK.register(Identifier.withDefaultNamespace(block.id()), block);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private BuiltInRegistries() {}

    /** Every item of {@link net.minecraft.world.item.Items}, under its field's name in lower case. */
    public static final Registry<net.minecraft.world.item.Item> ITEM = new Registry<>();

    static {
        for (Field f : net.minecraft.world.item.Items.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != net.minecraft.world.item.Item.class) continue;
            try {
                ITEM.register(Identifier.withDefaultNamespace(f.getName().toLowerCase(java.util.Locale.ROOT)),
                        (net.minecraft.world.item.Item) f.get(null));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Every entity type of {@link net.minecraft.world.entity.EntityType}, under its field's name in lower case. */
    public static final Registry<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPE = new Registry<>();

    static {
        for (Field f : net.minecraft.world.entity.EntityType.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != net.minecraft.world.entity.EntityType.class) continue;
            try {
                ENTITY_TYPE.register(Identifier.withDefaultNamespace(f.getName().toLowerCase(java.util.Locale.ROOT)),
                        (net.minecraft.world.entity.EntityType<?>) f.get(null));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Every effect of {@link net.minecraft.world.effect.MobEffects}, under its field's name in lower case (PotionSaverModule). */
    public static final Registry<net.minecraft.world.effect.MobEffect> MOB_EFFECT = new Registry<>();

    static {
        for (Field f : net.minecraft.world.effect.MobEffects.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != net.minecraft.core.Holder.class) continue;
            try {
                MOB_EFFECT.register(Identifier.withDefaultNamespace(f.getName().toLowerCase(java.util.Locale.ROOT)),
                        ((net.minecraft.core.Holder<?>) f.get(null)).value() instanceof net.minecraft.world.effect.MobEffect effect ? effect : null);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Every block entity type of {@link net.minecraft.world.level.block.entity.BlockEntityType}, under its field's name in lower case (BlockEntityLeakTracker). */
    public static final Registry<net.minecraft.world.level.block.entity.BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>();

    static {
        for (Field f : net.minecraft.world.level.block.entity.BlockEntityType.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != net.minecraft.world.level.block.entity.BlockEntityType.class) continue;
            try {
                BLOCK_ENTITY_TYPE.register(Identifier.withDefaultNamespace(f.getName().toLowerCase(java.util.Locale.ROOT)),
                        (net.minecraft.world.level.block.entity.BlockEntityType<?>) f.get(null));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

package net.minecraft.world.level.block.state.properties;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * Stand-in for the game's BlockSetType, written from this project's calls alone: the wood or metal kind
 * of a door, which sets the sounds it makes when it opens and closes.
 */
public record BlockSetType(String name, SoundEvent doorClose, SoundEvent doorOpen) {
    public static final BlockSetType OAK = new BlockSetType("oak", sound("block.wooden_door.close"), sound("block.wooden_door.open"));
    public static final BlockSetType IRON = new BlockSetType("iron", sound("block.iron_door.close"), sound("block.iron_door.open"));

    private static SoundEvent sound(String path) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(path));
    }
}

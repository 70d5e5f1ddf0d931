package net.minecraft.network.syncher;

/**
 * Stand-in for the game's SynchedEntityData, written from this project's calls alone: the entity data the server
 * keeps in step with the client; here only the values its data packet carries.
 */
public class SynchedEntityData {
    /** One value of an entity's data, by the id the entity's class gives it. */
    public record DataValue<T>(int id, T value) {
    }
}

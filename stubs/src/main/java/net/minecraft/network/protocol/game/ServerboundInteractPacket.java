package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/**
 * Stand-in for the game's ServerboundInteractPacket, written from this project's calls alone (see stubs/README.md).
 * The client attacks an entity, by its id, sneaking or not.
 */
public class ServerboundInteractPacket implements Packet<ServerGamePacketListener> {
    private final int entityId;
    private final boolean usingSecondaryAction;

    public ServerboundInteractPacket(int entityId, boolean usingSecondaryAction) {
        this.entityId = entityId;
        this.usingSecondaryAction = usingSecondaryAction;
    }

    public static ServerboundInteractPacket createAttackPacket(Entity entity, boolean usingSecondaryAction) {
        return new ServerboundInteractPacket(entity.getId(), usingSecondaryAction);
    }

    public int getEntityId() {
        return entityId;
    }

    // --- on the wire (ServerLarpModule): entity id, action (1 = attack), sneaking ---
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.FriendlyByteBuf, ServerboundInteractPacket> CODEC =
        new net.minecraft.network.codec.StreamCodec<>() {
            @Override
            public void encode(net.minecraft.network.FriendlyByteBuf buffer, ServerboundInteractPacket packet) {
                buffer.writeVarInt(packet.entityId).writeVarInt(1).writeBoolean(packet.usingSecondaryAction);
            }

            @Override
            public ServerboundInteractPacket decode(net.minecraft.network.FriendlyByteBuf buffer) {
                int id = buffer.readVarInt();
                if (buffer.readVarInt() != 1) throw new IllegalStateException("Only attacks are read here");
                return new ServerboundInteractPacket(id, buffer.readBoolean());
            }
        };

    // --- using an entity with a hand (AutoShearModule); the hand is null for an attack ---
    private net.minecraft.world.InteractionHand hand;

    public static ServerboundInteractPacket interact(Entity entity, boolean usingSecondaryAction, net.minecraft.world.InteractionHand hand) {
        ServerboundInteractPacket packet = new ServerboundInteractPacket(entity.getId(), usingSecondaryAction);
        packet.hand = hand;
        return packet;
    }

    public net.minecraft.world.InteractionHand getHand() {
        return hand;
    }
}

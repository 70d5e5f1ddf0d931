package dev.dradanor.util.playerbypass;

import java.util.BitSet;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundEntityPositionSyncPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundLightUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLightUpdatePacketData;
import net.minecraft.network.protocol.game.ClientboundMoveEntityPacket;
import net.minecraft.network.protocol.game.VecDelta;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

public final class V {
    private V() {
    }

    public static long chunkKey(int chunkX, int chunkZ) {
        return ChunkPos.pack(chunkX, chunkZ);
    }

    public static long chunkKey(ChunkPos chunk) {
        return chunk.pack();
    }

    public static int x(ClientboundLevelChunkWithLightPacket packet) {
        return packet.x();
    }

    public static int z(ClientboundLevelChunkWithLightPacket packet) {
        return packet.z();
    }

    public static ClientboundLightUpdatePacketData light(ClientboundLevelChunkWithLightPacket packet) {
        return packet.lightData();
    }

    public static int x(ClientboundLightUpdatePacket packet) {
        return packet.x();
    }

    public static int z(ClientboundLightUpdatePacket packet) {
        return packet.z();
    }

    public static ClientboundLightUpdatePacketData light(ClientboundLightUpdatePacket packet) {
        return packet.lightData();
    }

    public static BitSet skyMask(ClientboundLightUpdatePacketData data) {
        return data.skyYMask();
    }

    public static BitSet emptySkyMask(ClientboundLightUpdatePacketData data) {
        return data.emptySkyYMask();
    }

    public static List<byte[]> skyUpdates(ClientboundLightUpdatePacketData data) {
        return data.skyUpdates();
    }

    public static BitSet blockMask(ClientboundLightUpdatePacketData data) {
        return data.blockYMask();
    }

    public static BitSet emptyBlockMask(ClientboundLightUpdatePacketData data) {
        return data.emptyBlockYMask();
    }

    public static List<byte[]> blockUpdates(ClientboundLightUpdatePacketData data) {
        return data.blockUpdates();
    }

    public static boolean moved(ClientboundMoveEntityPacket packet) {
        return packet.hasPosition() && !packet.getPositionDelta().equals(VecDelta.ZERO);
    }

    public static Vec3 syncPosition(ClientboundEntityPositionSyncPacket packet) {
        return packet.position().endPosition();
    }
}

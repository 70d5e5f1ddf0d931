package dev.dradanor.util.playerbypass;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.util.RenderUtil;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

/** Draws chunk areas in the level. */
public final class ChunkAreas {
    private static final float TRACER_WIDTH = 1.5F;

    /** A line from the view to the middle of each chunk, at height y. */
    public void drawTracers(Render3DEvent event, LongSet chunks, double y, int color) {
        Vec3 from = RenderUtil.tracerOrigin(event);
        for (LongIterator it = chunks.iterator(); it.hasNext(); ) {
            long key = it.nextLong();
            Vec3 to = new Vec3((ChunkPos.getX(key) << 4) + 8, y, (ChunkPos.getZ(key) << 4) + 8);
            RenderUtil.drawLine(event, from, to, color, TRACER_WIDTH, true);
        }
    }
}

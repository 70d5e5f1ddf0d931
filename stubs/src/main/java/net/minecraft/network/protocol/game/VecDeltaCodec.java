package net.minecraft.network.protocol.game;

import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for the game's VecDeltaCodec, written from this project's calls alone (see stubs/README.md): a
 * base position that move packets' deltas (in 1/4096 of a block) are added to.
 */
public class VecDeltaCodec {
    private Vec3 base = Vec3.ZERO;

    public Vec3 getBase() {
        return base;
    }

    public void setBase(Vec3 base) {
        this.base = base;
    }

    /** The base moved by the encoded deltas; the base itself stays. */
    public Vec3 decode(long xa, long ya, long za) {
        return base.add(xa / 4096.0, ya / 4096.0, za / 4096.0);
    }
}

package net.minecraft.world.entity.player;

/**
 * Stand-in for the game's Abilities (what a player may do, and whether it flies), written from this
 * project's calls alone.
 */
public class Abilities {
    public boolean flying;

    public boolean mayfly;

    // --- creative building and invulnerability (ServerLarpModule) ---
    public boolean instabuild;
    public boolean invulnerable;

    // --- flying speed (FlightModule) ---
    private float flyingSpeed = 0.05f;

    public float getFlyingSpeed() {
        return flyingSpeed;
    }

    public void setFlySpeed(float flyingSpeed) {
        this.flyingSpeed = flyingSpeed;
    }
}

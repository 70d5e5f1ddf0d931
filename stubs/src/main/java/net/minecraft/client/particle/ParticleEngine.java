package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.entity.Entity;

/**
 * Stand-in for the game's ParticleEngine, written from this project's calls alone: records the
 * particle emitters started on entities (no particles are drawn).
 */
public class ParticleEngine {
    /** An emitter that puts particles of a type around an entity. */
    public record Emitter(Entity entity, ParticleType type) {}

    public final List<Emitter> emitters = new ArrayList<>();

    public void createTrackingEmitter(Entity entity, ParticleType type) {
        emitters.add(new Emitter(entity, type));
    }

    // --- emitters that run for a number of ticks (ServerLarpModule) ---
    public void createTrackingEmitter(Entity entity, ParticleType type, int lifetime) {
        createTrackingEmitter(entity, type);
    }

    // --- particles added to the level (ParticleManagerMixin) ---
    public final List<Particle> particles = new ArrayList<>();

    public Particle addParticle(net.minecraft.core.particles.ParticleOptions options, double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed) {
        Particle particle = new Particle(options, x, y, z, xSpeed, ySpeed, zSpeed);
        particles.add(particle);
        return particle;
    }
}

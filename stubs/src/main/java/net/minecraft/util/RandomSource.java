package net.minecraft.util;

import java.util.Random;

/**
 * Stand-in for the game's RandomSource, written from this project's calls alone: a seeded random.
 */
public interface RandomSource {
    static RandomSource create() {
        return create(System.nanoTime());
    }

    static RandomSource create(long seed) {
        return new Seeded(new Random(seed));
    }

    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    /** The plain random behind {@link #create}. */
    record Seeded(Random random) implements RandomSource {
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        public float nextFloat() {
            return random.nextFloat();
        }

        public double nextDouble() {
            return random.nextDouble();
        }
    }
}

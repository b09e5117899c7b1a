// Stand-in for Minecraft's RandomSource: a java.util.Random / ThreadLocalRandom behind the game's interface.
package net.minecraft.util;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

/**
 * Backed by java.util.Random or ThreadLocalRandom, whereas Minecraft's create(seed) gives a
 * LegacyRandomSource.
 */
public interface RandomSource {
    RandomGenerator generator();

    static RandomSource create() { return create(System.nanoTime() ^ 0x5DEECE66DL); }

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return () -> r;
    }

    static RandomSource createNewThreadLocalInstance() { return ThreadLocalRandom::current; }

    default int nextInt() { return generator().nextInt(); }
    default int nextInt(int bound) { return generator().nextInt(bound); }
    default float nextFloat() { return generator().nextFloat(); }
    default double nextDouble() { return generator().nextDouble(); }
}

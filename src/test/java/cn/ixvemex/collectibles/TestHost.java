package cn.ixvemex.collectibles;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;

/** Loads the mod once per test JVM through the stand-in loader, in a fresh game folder. */
public final class TestHost {
    public static final Path GAME_DIR = Path.of("target", "test-game").toAbsolutePath();
    private static boolean loaded;

    private TestHost() {}

    public static synchronized void load() {
        if (loaded) return;
        try (Stream<Path> files = Files.exists(GAME_DIR) ? Files.walk(GAME_DIR) : Stream.empty()) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        FMLPaths.loadAbsolutePaths(GAME_DIR);
        ModLoader.load();
        loaded = true;
    }
}

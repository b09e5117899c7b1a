// Stand-in for FML's FMLPaths: the game directory (./run unless the host points it elsewhere) and its config folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private static Path gameDir = Path.of("run").toAbsolutePath().normalize();
    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public Path get() { return relative.isEmpty() ? gameDir : gameDir.resolve(relative); }

    /** Host: points the game directory at the given folder. */
    public static void loadAbsolutePaths(Path root) { gameDir = root.toAbsolutePath().normalize(); }
}

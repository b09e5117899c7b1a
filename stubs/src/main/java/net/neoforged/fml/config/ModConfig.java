// Stand-in for FML's ModConfig: one registered config spec of a mod and its file (<modid>-<type>.toml under config/).
package net.neoforged.fml.config;

import java.nio.file.Path;
import java.util.Locale;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfig {
    /** The config types the collectibles mod registers: COMMON, loaded with the mod. */
    public enum Type { COMMON }

    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container) {
        this.spec = spec;
        this.fileName = container.getModId() + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    public ModConfigSpec getSpec() { return spec; }
    public Path getFullPath() { return FMLPaths.CONFIGDIR.get().resolve(fileName); }
}

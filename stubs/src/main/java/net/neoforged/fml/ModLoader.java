// Stand-in for FML's ModLoader: loads the mods of the classpath as the game's loading phase does (manifest,
// mod bus, @Mod class, @EventBusSubscriber classes, configs, registries, creative tabs, payloads, client events).
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModLoader {
    private static final String MANIFEST = "META-INF/neoforge.mods.toml";
    private static final Map<String, ModContainer> MODS = new LinkedHashMap<>();

    private ModLoader() {}

    /** Host: loads every mod named in the classpath's manifest (once per JVM) and returns them by mod id. */
    public static synchronized Map<String, ModContainer> load() {
        if (!MODS.isEmpty()) return MODS;
        ClassLoader loader = ModLoader.class.getClassLoader();
        List<String> modIds = readModIds(loader);
        List<Class<?>> annotated = scanClasspath(loader);
        // Each mod goes through every step (construction, subscribers, configs, registries,
        // events) before the next mod starts, unlike FML, which runs each loading stage for all
        // mods before the next stage.
        for (String modId : modIds) MODS.put(modId, loadMod(modId, annotated));
        return MODS;
    }

    private static List<String> readModIds(ClassLoader loader) {
        URL url = loader.getResource(MANIFEST);
        if (url == null) throw new IllegalStateException("No " + MANIFEST + " on the classpath");
        Config toml;
        try (InputStream in = url.openStream()) {
            toml = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Only a javafml manifest is accepted, and only each mod's modId is read from it; FML also
        // knows other loaders such as lowcodefml and reads versions and dependencies.
        if (!"javafml".equals(toml.get("modLoader"))) throw new IllegalStateException(MANIFEST + ": modLoader must be javafml");
        List<UnmodifiableConfig> mods = toml.get("mods");
        if (mods == null || mods.isEmpty()) throw new IllegalStateException(MANIFEST + " names no [[mods]]");
        List<String> ids = new ArrayList<>();
        for (UnmodifiableConfig m : mods) ids.add(m.get("modId"));
        return ids;
    }

    private static ModContainer loadMod(String modId, List<Class<?>> annotated) {
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId);
        Dist dist = FMLEnvironment.dist;
        Class<?> modClass = null;
        for (Class<?> c : annotated) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod == null || !mod.value().equals(modId)) continue;
            if (modClass != null) throw new IllegalStateException("Two @Mod classes for " + modId);
            modClass = c;
        }
        if (modClass == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class on the classpath");
        construct(modClass, modBus, container);
        for (Class<?> c : annotated) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !(sub.modid().isEmpty() ? c == modClass || c.getPackageName().startsWith(modClass.getPackageName()) : sub.modid().equals(modId)))
                continue;
            if (!List.of(sub.value()).contains(dist)) continue;
            (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
        }
        for (ModConfig config : container.getConfigs()) config.getSpec().load(config.getFullPath());
        DeferredRegister.bindAll(modBus);
        CreativeModeTab.ItemDisplayParameters params = new CreativeModeTab.ItemDisplayParameters(true, RegistryAccess.EMPTY);
        // Builds every creative tab's contents during loading, with fixed parameters; the game
        // instead builds them when the creative inventory needs them, with the player's
        // permissions and the level's registries.
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) tab.buildContents(params);
        modBus.post(new RegisterPayloadHandlersEvent());
        if (dist.isClient()) {
            modBus.post(new RegisterClientTooltipComponentFactoriesEvent());
            modBus.post(new RegisterItemDecorationsEvent());
        }
        return container;
    }

    private static void construct(Class<?> modClass, IEventBus modBus, ModContainer container) {
        Constructor<?>[] ctors = modClass.getConstructors();
        if (ctors.length != 1) throw new IllegalStateException(modClass + " needs exactly one public constructor");
        Class<?>[] types = ctors[0].getParameterTypes();
        Object[] args = new Object[types.length];
        // Only IEventBus and ModContainer parameters are filled; FML's Java mod constructors may
        // also take a Dist, which is rejected here.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == IEventBus.class) args[i] = modBus;
            else if (types[i] == ModContainer.class) args[i] = container;
            else throw new IllegalStateException(modClass + ": unsupported constructor parameter " + types[i]);
        }
        try {
            ctors[0].newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e);
        }
    }

    /** Loads (without initialising) the classes in the classpath directories that carry @Mod or @EventBusSubscriber. */
    private static List<Class<?>> scanClasspath(ClassLoader loader) {
        // Finds candidates by searching each class file's raw bytes for the annotation descriptor,
        // and only in directory roots, so classes inside jars are never found; FML reads
        // annotations from its scan of the mod files.
        byte[][] markers = {
                ("L" + Mod.class.getName().replace('.', '/') + ";").getBytes(StandardCharsets.UTF_8),
                ("L" + EventBusSubscriber.class.getName().replace('.', '/') + ";").getBytes(StandardCharsets.UTF_8)};
        List<Class<?>> out = new ArrayList<>();
        for (Path root : classpathDirs(loader)) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    byte[] bytes = Files.readAllBytes(f);
                    if (!contains(bytes, markers[0]) && !contains(bytes, markers[1])) continue;
                    String rel = root.relativize(f).toString();
                    String name = rel.substring(0, rel.length() - ".class".length()).replace(f.getFileSystem().getSeparator(), ".");
                    Class<?> c = Class.forName(name, false, loader);
                    if (c.isAnnotationPresent(Mod.class) || c.isAnnotationPresent(EventBusSubscriber.class)) out.add(c);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    /** The loader's directory roots (also under a launcher that keeps its own java.class.path, as exec:java does). */
    private static List<Path> classpathDirs(ClassLoader loader) {
        List<Path> dirs = new ArrayList<>();
        try {
            for (URL url : java.util.Collections.list(loader.getResources(""))) {
                Path p = url.getProtocol().equals("file") ? Path.of(url.toURI()).toAbsolutePath() : null;
                if (p != null && Files.isDirectory(p) && !dirs.contains(p)) dirs.add(p);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return dirs;
    }

    private static boolean contains(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return true;
        }
        return false;
    }
}

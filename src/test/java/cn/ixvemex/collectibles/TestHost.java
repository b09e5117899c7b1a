package cn.ixvemex.collectibles;

import cn.ixvemex.collectibles.items.BankPassbookItem;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import top.theillusivec4.curios.api.CuriosApi;

/**
 * Loads the mod once per test JVM through the stand-in loader, in a fresh game folder, with the client;
 * starts integrated servers on fresh worlds, logs players in and runs their commands, edits the config
 * file, and drives the open screen with the host's mouse and keys, as the game does.
 */
public final class TestHost {
    public static final Path GAME_DIR = Path.of(System.getProperty("buildDir", "target"), "test-game").toAbsolutePath();
    public static final Path CONFIG = GAME_DIR.resolve("config/collectibles-common.toml");
    private static boolean loaded;
    private static String defaultConfig;
    private static int worlds;

    private TestHost() {}

    public static synchronized void load() {
        if (loaded) return;
        try (Stream<Path> files = Files.exists(GAME_DIR) ? Files.walk(GAME_DIR) : Stream.empty()) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FMLPaths.loadAbsolutePaths(GAME_DIR);
        ModLoader.load();
        new Minecraft(GAME_DIR.toFile());
        defaultConfig = toml();
        loaded = true;
    }

    // ---- the server and its players ----

    /** A started integrated server on a fresh world (saved data starts empty); a server still running is stopped first. */
    public static MinecraftServer startServer() {
        load();
        MinecraftServer running = ServerLifecycleHooks.getCurrentServer();
        if (running != null) running.stop();
        MinecraftServer server = new MinecraftServer("world" + ++worlds, "Player");
        server.start();
        return server;
    }

    /** Stops the server and starts it again on the same world (its saved data is read back). */
    public static MinecraftServer restartServer(MinecraftServer server) {
        server.stop();
        MinecraftServer again = new MinecraftServer(server.worldName, "Player");
        again.start();
        return again;
    }

    /** The server ticks n times. */
    public static void ticks(MinecraftServer server, int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    /** A player who logged in to the server's overworld; the client joined with it. */
    public static ServerPlayer login(MinecraftServer server, String name) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), name);
        player.gameMode.logIn();
        return player;
    }

    /** Makes the player an operator (permission level 4). */
    public static void op(ServerPlayer player) {
        player.server.getPlayerList().op(player.getUUID(), 4);
    }

    /** Runs a typed command line as the player; returns the command's result (0 when it failed). */
    public static int command(ServerPlayer player, String line) {
        return player.gameMode.runCommand(line);
    }

    /** The player right-clicks the top of the block at pos with the main hand. */
    public static InteractionResult rightClickBlock(ServerPlayer player, BlockPos pos) {
        Vec3 top = new Vec3(pos.getX() + .5, pos.getY() + 1, pos.getZ() + .5);
        return player.gameMode.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(top, Direction.UP, pos, false));
    }

    /** The player's client sends the payload to the server. */
    public static void send(ServerPlayer from, CustomPacketPayload payload) { PayloadRegistrar.toServer(from, payload); }

    /** The player holds a price book in that hand. */
    public static ServerPlayer withBook(ServerPlayer player, InteractionHand hand) {
        player.setItemInHand(hand, new ItemStack(ModItems.PRICE_BOOK.get()));
        return player;
    }

    /** How many of the item the player's 36 main slots hold. */
    public static int count(Player player, Item item) {
        return player.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /** Fills the player's 36 main slots with stacks of dirt, all but the kept ones. */
    public static void fillInventory(Player player, int... keep) {
        for (int i = 0; i < 36; i++) {
            int slot = i;
            if (IntStream.of(keep).noneMatch(k -> k == slot)) player.getInventory().items.set(slot, new ItemStack(Items.DIRT, 64));
        }
    }

    /** The item entities lying in the level. */
    public static List<ItemEntity> itemEntities(Level level) {
        List<ItemEntity> out = new ArrayList<>();
        for (var e : level.getAllEntities()) if (e instanceof ItemEntity item) out.add(item);
        return out;
    }

    /** The key of a vanilla loot table, e.g. "chests/simple_dungeon". */
    public static ResourceKey<LootTable> lootTable(String path) {
        return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace(path));
    }

    /** The host wears the stack in a Curios slot of the player. */
    public static void wear(ServerPlayer player, String slot, ItemStack stack) {
        CuriosApi.getCuriosHelper().getCuriosInventory(player).orElseThrow().equip(slot, stack);
    }

    /** The messages the player received since the last call, which are cleared. */
    public static List<Player.Received> takeReceived(Player player) {
        List<Player.Received> out = new ArrayList<>(player.received);
        player.received.clear();
        return out;
    }

    /** As takeReceived, as plain translated text; action bar messages start with "[actionbar] ". */
    public static List<String> takeMessages(Player player) {
        return takeReceived(player).stream().map(r -> (r.actionBar() ? "[actionbar] " : "") + r.message().getString()).toList();
    }

    // ---- coins and passbooks ----

    public static ItemStack coins(int n) {
        return new ItemStack(ModItems.GOLD_COIN.get(), n);
    }

    public static ItemStack passbook(int coins) {
        ItemStack book = new ItemStack(ModItems.BANK_PASSBOOK.get());
        BankPassbookItem.setCoins(book, coins);
        return book;
    }

    // ---- the config file ----

    /** The config file's text. */
    public static String toml() {
        try {
            return Files.readString(CONFIG);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Sets config values as a user does: edits the TOML file, which the game reads back. */
    public static void config(Object... keysAndValues) {
        try {
            String toml = Files.readString(CONFIG);
            for (int i = 0; i < keysAndValues.length; i += 2)
                toml = toml.replaceAll("(?m)^(\\s*" + keysAndValues[i] + " = ).*$", "$1" + keysAndValues[i + 1]);
            Files.writeString(CONFIG, toml);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ModConfigs.SPEC.load(CONFIG);
    }

    /** Puts back the config file the loader wrote with the defaults, which the game reads back. */
    public static void resetConfig() {
        try {
            Files.writeString(CONFIG, defaultConfig);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ModConfigs.SPEC.load(CONFIG);
    }

    // ---- the open screen: the host's mouse and keys, and what a frame drew ----

    public static Minecraft mc() { return Minecraft.getInstance(); }

    /** The nth widget of the open screen whose label reads so. */
    public static AbstractWidget widget(String label, int nth) {
        return mc().screen.children().stream().filter(c -> c instanceof AbstractWidget w && w.getMessage().getString().equals(label))
                .map(c -> (AbstractWidget) c).skip(nth).findFirst().orElseThrow(() -> new AssertionError("no " + label + " on " + mc().screen));
    }

    public static void click(double x, double y, int button) {
        mc().screen.mouseClicked(x, y, button);
        if (mc().screen != null) mc().screen.mouseReleased(x, y, button);
    }

    /** A frame is drawn first (labels follow state at render time), then the click lands on the widget. */
    public static void clickOn(String label, int nth) {
        mc().renderFrame(-1, -1);
        AbstractWidget w = widget(label, nth);
        click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
    }

    public static void clickOn(String label) { clickOn(label, 0); }

    /** The text of the edit box labelled so. */
    public static String box(String label) { return ((EditBox) widget(label, 0)).getValue(); }

    /** Clicks into the box, selects all (Ctrl+A), deletes it and types the text. */
    public static void typeInto(String label, String text) {
        clickOn(label);
        mc().screen.keyPressed(InputConstants.KEY_A, 0, InputConstants.MOD_CONTROL);
        mc().screen.keyPressed(InputConstants.KEY_BACKSPACE, 0, 0);
        for (char c : text.toCharArray()) mc().screen.charTyped(c, 0);
    }

    /** What a new frame of the open screen drew. */
    public static List<GuiGraphics.Drawn> frame() {
        mc().renderFrame(-1, -1);
        return mc().lastGraphics().drawn;
    }

    public static List<String> texts() { return frame().stream().map(GuiGraphics.Drawn::what).toList(); }

    public static GuiGraphics.Drawn drawn(String text) {
        return frame().stream().filter(d -> d.what().equals(text)).findFirst().orElseThrow(() -> new AssertionError(text + " not drawn"));
    }

    /** Clicks on the drawn text. */
    public static void clickText(String text) {
        GuiGraphics.Drawn d = drawn(text);
        click(d.x() + 3, d.y() + 3, 0);
    }

    /** Where the tests write the screens' PNGs: the build folder. */
    public static Path buildDir() throws Exception {
        return Path.of(TestHost.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
    }

    // ---- the game started again ----

    /**
     * A class loader over the test class path that loads every class afresh, as a new JVM would (the mod
     * loads once per JVM here); classes under the hidden package prefixes are not found at all.
     */
    public static URLClassLoader freshClassLoader(String... hidden) throws Exception {
        List<URL> urls = new ArrayList<>();
        for (String e : System.getProperty("java.class.path").split(File.pathSeparator)) urls.add(Path.of(e).toUri().toURL());
        return new URLClassLoader(urls.toArray(URL[]::new), ClassLoader.getPlatformClassLoader()) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                for (String prefix : hidden) if (name.startsWith(prefix)) throw new ClassNotFoundException(name);
                return super.findClass(name);
            }
        };
    }

    /** The game's next start: the loader runs again on the same game folder in a fresh class loader, which is returned. */
    public static URLClassLoader nextStart() throws Exception {
        URLClassLoader cl = freshClassLoader();
        call(cl, FMLPaths.class, "loadAbsolutePaths", GAME_DIR);
        call(cl, ModLoader.class, "load");
        Class.forName(Minecraft.class.getName(), true, cl).getConstructor(File.class).newInstance(GAME_DIR.toFile());
        return cl;
    }

    /** Calls a static method of the game started in the given loader. */
    public static Object call(ClassLoader cl, Class<?> owner, String name, Object... args) throws Exception {
        for (Method m : Class.forName(owner.getName(), true, cl).getMethods())
            if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(null, args);
        throw new NoSuchMethodException(name);
    }
}

package cn.ixvemex.collectibles;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Loads the mod once per test JVM through the stand-in loader, in a fresh game folder, with the client;
 * starts integrated servers on fresh worlds, logs players in and runs their commands as the host does.
 */
public final class TestHost {
    public static final Path GAME_DIR = Path.of(System.getProperty("buildDir", "target"), "test-game").toAbsolutePath();
    private static boolean loaded;
    private static int worlds;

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
        new Minecraft(GAME_DIR.toFile());
        loaded = true;
    }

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
}

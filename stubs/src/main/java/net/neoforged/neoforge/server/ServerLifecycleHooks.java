// Stand-in for NeoForge's ServerLifecycleHooks: the running server (null when none runs).
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Host: the server is starting. */
    public static void handleServerAboutToStart(MinecraftServer server) { currentServer = server; }

    /** Host: the server has stopped. */
    public static void handleServerStopped(MinecraftServer server) {
        if (currentServer == server) currentServer = null;
    }
}

// Stand-in for Minecraft's MinecraftServer (as the integrated server of singleplayer): its levels
// by dimension, the player list, and the tick counter.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    public final String worldName;
    private final String singleplayerName;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private int tickCount;

    /** A server for the world; singleplayerName is the owner of an integrated server (null: dedicated). */
    public MinecraftServer(String worldName, String singleplayerName) {
        this.worldName = worldName;
        this.singleplayerName = singleplayerName;
        for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.NETHER)) levels.put(key, new ServerLevel(this, key));
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Collection<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    public int getTickCount() { return tickCount; }
    public boolean isSingleplayer() { return singleplayerName != null; }
    public boolean isSingleplayerOwner(String name) { return name.equals(singleplayerName); }

    /** One server tick: every level's time moves on. */
    public void tick() {
        tickCount++;
        for (ServerLevel level : levels.values()) level.tickTime(true);
    }

    /** Saves every level's data. */
    public void saveAllData() {
        for (ServerLevel level : levels.values()) level.getDataStorage().save();
    }
}

// Stand-in for Minecraft's MinecraftServer (as the integrated server of singleplayer): its levels
// by dimension, the player list, the commands, the tick counter; start, tick and stop.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    public final String worldName;
    private final String singleplayerName;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private int tickCount;
    private ReloadableServerRegistries.Holder reloadableRegistries;

    /** A server for the world; singleplayerName is the owner of an integrated server (null: dedicated). */
    public MinecraftServer(String worldName, String singleplayerName) {
        this.worldName = worldName;
        this.singleplayerName = singleplayerName;
        for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.NETHER)) levels.put(key, new ServerLevel(this, key));
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadableRegistries; }
    public int getTickCount() { return tickCount; }
    public boolean isSingleplayer() { return singleplayerName != null; }

    /** Host: starts the server: it becomes the current one and the mods register their commands. */
    public void start() {
        ServerLifecycleHooks.handleServerAboutToStart(this);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        // Data-pack events go here: LootTableLoadEvent per loot table, VillagerTradesEvent per profession.
        net.neoforged.neoforge.common.VillagerTradingManager.loadTrades();
        reloadableRegistries = new ReloadableServerRegistries.Holder();
    }

    /** One server tick between ServerTickEvent.Pre and Post: every level ticks. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Host: the client leaves, the players are removed, the saved data is saved, the levels unload, the server stops. */
    public void stop() {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.player instanceof ServerPlayer sp && sp.server == this) mc.leaveWorld();
        for (ServerPlayer p : java.util.List.copyOf(playerList.getPlayers())) playerList.remove(p);
        for (ServerLevel level : levels.values()) level.getDataStorage().save();
        for (ServerLevel level : levels.values()) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        ServerLifecycleHooks.handleServerStopped(this);
    }
}

// Stand-in for Minecraft's ServerLevel: a level of the server, with its players and saved data.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        // Building the saved data with server.registryAccess() gives it RegistryAccess.EMPTY,
        // because the stub server returns that. Minecraft's server instead hands the level's saved
        // data its full registry access.
        this.dataStorage = new DimensionDataStorage(server.worldName + "/" + dimension.location(), server.registryAccess());
        getChunkSource().onLoad = chunk -> NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this));
    }

    /** The entity joins unless a listener cancels its EntityJoinLevelEvent. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        return getEntity(entity.getUUID()) == null && !NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()
                && super.addFreshEntity(entity);
    }

    public MinecraftServer getServer() { return server; }
    @Override public RegistryAccess registryAccess() { return server.registryAccess(); }
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    /** The players among the level's entities. */
    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p && filter.test(p)) out.add(p);
        return out;
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    public void removePlayerImmediately(ServerPlayer player) {
        removeEntity(player);
    }
}

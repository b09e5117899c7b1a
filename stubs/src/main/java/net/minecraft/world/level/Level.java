// Stand-in for Minecraft's Level: chunks of block states and block entities, the entities,
// a random source, game time and day time, and the sounds played.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));

    /** A sound played in the level: the host records which sound at which pitch. */
    public record PlayedSound(SoundEvent sound, float pitch) {}

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final ChunkSource chunkSource = new ChunkSource();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    public final List<PlayedSound> sounds = new ArrayList<>();
    private final RandomSource random = RandomSource.create();
    private long gameTime, dayTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    @Override public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public RandomSource getRandom() { return random; }
    public abstract RegistryAccess registryAccess();
    public ChunkSource getChunkSource() { return chunkSource; }

    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }

    /** One tick: game time and day time advance, and the item entities' pick-up delays run down. */
    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity e : getAllEntities()) if (e instanceof ItemEntity item) item.tick();
    }

    /** The chunk holding pos, loaded if it was not. */
    public LevelChunk getChunkAt(BlockPos pos) {
        return chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4, true);
    }

    public boolean isLoaded(BlockPos pos) {
        return chunkSource.getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) != null;
    }

    @Override public BlockState getBlockState(BlockPos pos) { return getChunkAt(pos).getBlockState(pos); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return getChunkAt(pos).getBlockEntities().get(pos); }

    /** Sets the state; a new block replaces the block entity with its own (if it has one), and the old block
     * hears of its removal. False if nothing changed. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored here, so there are no neighbour updates or client sync, and
        // positions outside the build height are not refused; in Minecraft flag 1 updates
        // neighbours, flag 2 sends the change to clients, and such positions give false.
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state);
        if (old.equals(state)) return false;
        if (old.getBlock() != state.getBlock()) {
            chunk.getBlockEntities().remove(pos);
            if (state.getBlock() instanceof EntityBlock eb) {
                BlockEntity be = eb.newBlockEntity(pos, state);
                be.setLevel(this);
                chunk.getBlockEntities().put(pos, be);
            }
            old.onRemove(this, pos, state);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean addFreshEntity(Entity entity) {
        if (entities.containsKey(entity.getUUID())) return false;
        entity.setLevel(this);
        entities.put(entity.getUUID(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getUUID(), entity);
    }

    public Entity getEntity(UUID id) { return entities.get(id); }
    public Iterable<Entity> getAllEntities() { return List.copyOf(entities.values()); }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only the sound and pitch are recorded and nothing is played; the excluded player,
        // position, source and volume are ignored, unlike Minecraft, which sends the sound to
        // nearby players.
        sounds.add(new PlayedSound(sound, pitch));
    }

    public void playSound(Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(sound, pitch));
    }
}

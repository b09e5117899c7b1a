// Stand-in for Minecraft's EntityType: the registered kinds of entity and how to create one.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

public final class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final EntityType<Pig> PIG = register("pig", Pig::new);
    public static final EntityType<Player> PLAYER = register("player", null);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new);
    public static final EntityType<Monster> ZOMBIE = register("zombie", Monster::new);
    public static final EntityType<Slime> SLIME = register("slime", Slime::new);
    public static final EntityType<Monster> WARDEN = register("warden", Monster::new);
    public static final EntityType<Monster> WITHER = register("wither", Monster::new);
    public static final EntityType<Monster> ELDER_GUARDIAN = register("elder_guardian", Monster::new);
    public static final EntityType<Monster> ENDER_DRAGON = register("ender_dragon", Monster::new);
    /** A hostile mob of another mod, so that the host knows one outside the minecraft namespace. */
    public static final EntityType<Monster> EXAMPLEMOD_GHOUL = BuiltInRegistries.ENTITY_TYPE.register(
            ResourceLocation.fromNamespaceAndPath("examplemod", "ghoul"), new EntityType<>(Monster::new));

    private final EntityFactory<T> factory;

    private EntityType(EntityFactory<T> factory) {
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(id), new EntityType<>(factory));
    }

    /** A new entity of this type in the level, not yet added to it; null for types spawned otherwise (players). */
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    /** The id of this kind's drop table: entities/<path> in its own namespace. */
    public ResourceKey<LootTable> getDefaultLootTable() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "entities/" + id.getPath()));
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this)); }
}

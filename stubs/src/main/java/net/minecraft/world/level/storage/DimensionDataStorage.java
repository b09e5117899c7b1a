// Stand-in for Minecraft's DimensionDataStorage: a level's SavedData by name. save() turns the dirty
// ones into tags, which the host keeps for the rest of the run; the next get reads them back.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private static final Map<String, CompoundTag> STORED = new HashMap<>();
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final String folder;
    private final HolderLookup.Provider registries;

    /** folder names the world and dimension, e.g. "world/minecraft:overworld". */
    public DimensionDataStorage(String folder, HolderLookup.Provider registries) {
        this.folder = folder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag tag = STORED.get(folder + "/" + name);
            if (tag == null) return null;
            data = factory.deserializer().apply(tag, registries);
            cache.put(name, data);
        }
        return (T) data;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            cache.put(name, data);
        }
        return data;
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                STORED.put(folder + "/" + name, data.save(new CompoundTag(), registries));
                data.setDirty(false);
            }
        });
    }
}

// Stand-in for Minecraft's Registry: an ordered id -> value map with its reverse; a defaulted
// registry answers its default value (air) for unknown ids and values.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private Runnable bootstrap;

    /** defaultId may be null (no default); bootstrap (may be null) fills the vanilla entries on first read. */
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId, Runnable bootstrap) {
        this.key = key;
        this.defaultId = defaultId;
        this.bootstrap = bootstrap;
    }

    private void boot() {
        Runnable b = bootstrap;
        if (b != null) {
            bootstrap = null;
            b.run();
        }
    }

    /** Host: adds a value under its id (ids are unique); the vanilla entries go in first. */
    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        boot();
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public T get(ResourceLocation id) {
        boot();
        T v = id == null ? null : byId.get(id);
        return v != null || defaultId == null ? v : byId.get(defaultId);
    }

    public ResourceLocation getKey(T value) {
        boot();
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultId;
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        boot();
        T v = byId.get(id);
        return v == null ? Optional.empty() : Optional.of(new Holder.Reference<>(ResourceKey.create(key, id), v));
    }

    public Holder<T> wrapAsHolder(T value) {
        boot();
        ResourceLocation id = byValue.get(value);
        return id == null ? Holder.direct(value) : new Holder.Reference<>(ResourceKey.create(key, id), value);
    }

    public Set<ResourceLocation> keySet() {
        boot();
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override public Iterator<T> iterator() {
        boot();
        return Collections.unmodifiableCollection(byId.values()).iterator();
    }
}

// Stand-in for NeoForge's DeferredRegister: entries of one mod for one registry, collected as suppliers and
// registered (blocks before items, then the other registries) when the loader binds the registers of a mod bus.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private static final Map<IEventBus, List<DeferredRegister<?>>> BY_BUS = new LinkedHashMap<>();

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        if (registered) throw new IllegalStateException("Cannot register new entries to DeferredRegister after it was bound");
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        DeferredHolder<T, I> holder = new DeferredHolder<>(ResourceKey.create(registryKey, id));
        for (DeferredHolder<T, ? extends T> h : entries.keySet())
            if (h.getId().equals(id)) throw new IllegalArgumentException("Duplicate registration " + id);
        entries.put(holder, supplier);
        return holder;
    }

    public void register(IEventBus bus) {
        List<DeferredRegister<?>> list = BY_BUS.computeIfAbsent(bus, b -> new ArrayList<>());
        // Only a repeat call with the same bus throws here. NeoForge's DeferredRegister also
        // refuses a second, different bus, and it hooks its entries into the registry events
        // rather than waiting for bindAll.
        if (list.contains(this)) throw new IllegalStateException("DeferredRegister for " + registryKey.location() + " registered twice");
        list.add(this);
    }

    /** Host (loader): registers every entry of the registers recorded on this bus into its registry. */
    public static void bindAll(IEventBus bus) {
        List<DeferredRegister<?>> list = new ArrayList<>(BY_BUS.getOrDefault(bus, List.of()));
        list.sort(Comparator.comparingInt(DeferredRegister::order));
        for (DeferredRegister<?> r : list) r.bind();
    }

    private int order() {
        ResourceLocation l = registryKey.location();
        return l.equals(Registries.BLOCK.location()) ? 0 : l.equals(Registries.ITEM.location()) ? 1 : 2;
    }

    @SuppressWarnings("unchecked")
    private void bind() {
        Object touch = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS; // puts NeoForge's registries beside the vanilla ones
        Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRIES.get(registryKey.location());
        if (registry == null) throw new IllegalStateException("No registry " + registryKey.location());
        registered = true;
        entries.forEach((holder, supplier) -> bindOne(registry, (DeferredHolder<T, T>) holder, supplier.get()));
    }

    private static <T> void bindOne(Registry<T> registry, DeferredHolder<T, T> holder, T value) {
        registry.register(holder.getId(), value);
        holder.bind(value);
    }
}

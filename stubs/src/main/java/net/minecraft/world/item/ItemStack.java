// Stand-in for Minecraft's ItemStack: an item, a count and a component patch over the item's
// default components (set/remove record only the differences, so the patch empties again when a
// stack is brought back to its item's defaults).
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private final Item item;
    private int count, popTime;
    /** Component -> new value, or Optional.empty() where a default component was removed. */
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public Holder<Item> getItemHolder() { return BuiltInRegistries.ITEM.wrapAsHolder(getItem()); }
    public boolean is(Item other) { return getItem() == other; }

    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { grow(-n); }

    /** Starts the pick-up "pop" animation (ticks). */
    public void setPopTime(int ticks) { popTime = ticks; }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public ItemStack copy() { return copyWithCount(getCount()); }

    /**
     * The copy here starts with a pop time of 0, while Minecraft's copies keep the source stack's
     * pop time.
     */
    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, n);
        c.patch.putAll(patch);
        return c;
    }

    // ---- components ----

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty()) return null;
        Optional<?> p = patch.get(type);
        return p != null ? (T) p.orElse(null) : item.components().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    /** Sets a component (null removes it); returns the previous value. */
    public <T> T set(DataComponentType<T> type, T value) {
        if (isEmpty()) return null;
        T old = get(type);
        Object dflt = item.components().get(type);
        if (Objects.equals(value, dflt)) patch.remove(type);
        else patch.put(type, Optional.ofNullable(value));
        return old;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        set(type, null);
        return old;
    }

    /** True when no component differs from the item's defaults. */
    public boolean isComponentsPatchEmpty() { return patch.isEmpty(); }

    /** All current components: the item's defaults with the patch applied. */
    public DataComponentMap getComponents() {
        Map<DataComponentType<?>, Object> all = new LinkedHashMap<>();
        if (isEmpty()) return DataComponentMap.EMPTY;
        for (DataComponentType<?> t : item.components().keySet()) all.put(t, item.components().get(t));
        patch.forEach((t, v) -> {
            if (v.isPresent()) all.put(t, v.get());
            else all.remove(t);
        });
        return new DataComponentMap(all);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.is(b.getItem()) && (a.isEmpty() && b.isEmpty() || a.patch.equals(b.patch));
    }

    // ---- derived properties ----

    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }
    public int getMaxDamage() { return getItem().getMaxDamage(this); }
    public int getDamageValue() { return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage())); }
    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage()))); }
    /**
     * Enchantments never raise the rarity here, whereas Minecraft lifts an enchanted common or
     * uncommon stack to rare and a rare one to epic.
     */
    public Rarity getRarity() { return getOrDefault(DataComponents.RARITY, Rarity.COMMON); }
    /**
     * A custom name component is ignored here, while Minecraft shows a stack's custom name ahead
     * of the item's own name.
     */
    public Component getHoverName() { return getItem().getName(this); }

    @Override public String toString() { return getCount() + " " + getItem(); }
}

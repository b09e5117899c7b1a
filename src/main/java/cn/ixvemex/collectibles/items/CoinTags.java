package cn.ixvemex.collectibles.items;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Integers kept in a stack's custom data component (DataComponents.CUSTOM_DATA), e.g. a coin's
 * "CoinValue" or a passbook's stored balance. CustomData is immutable: every write copies the tag,
 * changes the copy and sets a new component.
 */
public final class CoinTags {

    private CoinTags() {}

    /** The int stored under key, or dflt when the stack has no int there. */
    public static int getInt(ItemStack stack, String key, int dflt) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null || data.isEmpty()) return dflt;
        CompoundTag tag = data.copyTag();
        return tag.contains(key, Tag.TAG_INT) ? tag.getInt(key) : dflt;
    }

    public static void setInt(ItemStack stack, String key, int value) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putInt(key, value);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Removes key. When nothing else is left in the custom data, the component itself is removed,
     * so a stack that only ever carried this key compares equal to a fresh one again
     * (isComponentsPatchEmpty()).
     */
    public static void remove(ItemStack stack, String key) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return;
        CompoundTag tag = data.copyTag();
        tag.remove(key);
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }
}

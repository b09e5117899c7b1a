package cn.ixvemex.collectibles;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;

/**
 * Per-variant handling for the potion family (potions, splash and lingering potions, tipped
 * arrows). Each registered {@link Potion} is treated as its own variant.
 *
 * <p>A variant key is the item id followed by {@link #KEY_SEP} and the potion id, e.g.
 * {@code minecraft:potion@minecraft:healing}. The brew's modifier
 * ({@code strong_}/{@code long_}/{@code weak_}) gives a price multiplier, see {@link #multiplier}.
 */
public final class PotionStock {
    /** Separates the bare base id from a variant in a key. */
    public static final char KEY_SEP = '@';

    /**
     * Exactly these four items are split by variant; any other item uses its bare id.
     */
    private static final List<Item> FAMILY =
            List.of(Items.POTION, Items.SPLASH_POTION, Items.LINGERING_POTION, Items.TIPPED_ARROW);

    private PotionStock() {
    }

    /** Whether {@code item} is a potion-family item this helper can split by variant. */
    public static boolean isFamily(Item item) {
        return item != null && FAMILY.contains(item);
    }

    /**
     * The lower-case {@link BuiltInRegistries#POTION} id the stack carries, or empty if it is not a
     * potion-family stack, carries no potion, or carries {@code empty}/{@code custom}.
     */
    public static String variantOf(ItemStack stack) {
        if (stack.isEmpty() || !isFamily(stack.getItem())) {
            return "";
        }
        // A stack without potion contents is treated as one with no potion.
        Optional<Holder<Potion>> holder = stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).potion();
        if (holder.isEmpty()) {
            return "";
        }
        // getKey can yield null for an unregistered potion; isSellable handles that.
        ResourceLocation id = BuiltInRegistries.POTION.getKey(holder.get().value());
        // Only real brews count as variants; "empty" and "custom" do not.
        return isSellable(id) ? id.toString().toLowerCase(Locale.ROOT) : "";
    }

    /** Whether a registered {@link Potion} id names a real brew we may sell as a variant. */
    private static boolean isSellable(ResourceLocation id) {
        if (id == null) {
            return false;
        }
        // Only the path is compared, so "empty" or "custom" in any namespace is excluded.
        String path = id.getPath();
        return !path.equals("empty") && !path.equals("custom");
    }

    /**
     * One stack of {@code item} per sellable registered {@link Potion}, built with
     * {@link PotionContents#createItemStack}. Empty for a non-family item.
     */
    public static List<ItemStack> variants(Item item) {
        ArrayList<ItemStack> out = new ArrayList<>();
        if (!isFamily(item)) {
            return out;
        }
        // "empty" and "custom" are skipped.
        for (ResourceLocation id : BuiltInRegistries.POTION.keySet()) {
            if (!isSellable(id)) {
                continue;
            }
            Optional<Holder.Reference<Potion>> holder = BuiltInRegistries.POTION.getHolder(id);
            if (holder.isEmpty()) {
                continue;
            }
            out.add(PotionContents.createItemStack(item, holder.get()));
        }
        return out;
    }

    /** The catalog keys of all variants of {@code item}. */
    public static List<String> variantKeys(Item item) {
        ArrayList<String> out = new ArrayList<>();
        for (ItemStack stack : variants(item)) {
            out.add(catalogKey(stack));
        }
        return out;
    }

    /** Builds {@code item} with the potion {@code variantId}, or null when it is no sellable registered potion. */
    public static ItemStack build(Item item, String variantId) {
        if (!isFamily(item) || variantId == null || variantId.isEmpty()) {
            return null;
        }
        // tryParse gives null for a malformed id, and isSellable rejects null.
        ResourceLocation id = ResourceLocation.tryParse(variantId);
        if (!isSellable(id)) {
            return null;
        }
        Optional<Holder.Reference<Potion>> holder = BuiltInRegistries.POTION.getHolder(id);
        // The holder must map back to exactly the requested id, or no stack is built.
        if (holder.isEmpty() || !id.equals(BuiltInRegistries.POTION.getKey(holder.get().value()))) {
            return null;
        }
        return PotionContents.createItemStack(item, holder.get());
    }

    /**
     * The catalog key a stack is sold under: its bare item id for a non-potion item or a potion
     * without a sellable brew, or {@code minecraft:potion@minecraft:healing} style for a brewed one.
     */
    public static String catalogKey(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return "";
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) {
            return "";
        }
        String variant = variantOf(stack);
        // Locale.ROOT keeps keys identical regardless of the server's default locale.
        String itemId = id.toString().toLowerCase(Locale.ROOT);
        return variant.isEmpty() ? itemId : itemId + KEY_SEP + variant;
    }

    /**
     * The bare item id portion of a catalog key (the part before {@link #KEY_SEP}), or the whole key
     * when there's no variant.
     */
    public static String baseIdOf(String key) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        int at = key.indexOf(KEY_SEP);
        // Example: "minecraft:potion@minecraft:healing" gives "minecraft:potion". Keys are always
        // lower-cased.
        return (at < 0 ? key : key.substring(0, at)).toLowerCase(Locale.ROOT);
    }

    /** Whether {@code key} is the bare id of a potion-family item, without a variant. */
    public static boolean isBareFamilyKey(String key) {
        if (key == null || key.isEmpty() || key.indexOf(KEY_SEP) >= 0) {
            return false;
        }
        ResourceLocation id = ResourceLocation.tryParse(key);
        // For an unknown id the item registry yields its default entry, which is not in the
        // family, so the result is false.
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        return isFamily(item);
    }

    /**
     * Brew-modifier price multiplier, read from the potion id's {@code strong_}/{@code long_}/{@code weak_}
     * prefix; 1.0 for anything else or a stack without a variant.
     */
    public static double multiplier(ItemStack stack) {
        String variant = variantOf(stack);
        if (variant.isEmpty()) {
            return 1.0D;
        }
        // With no colon, indexOf returns -1 and the whole string is used. Example:
        // "minecraft:strong_healing" gives 2.5.
        String path = variant.substring(variant.indexOf(':') + 1);
        if (path.startsWith("strong_")) {
            return 2.5D;
        }
        if (path.startsWith("long_")) {
            return 1.6D;
        }
        if (path.startsWith("weak_")) {
            return 0.6D;
        }
        return 1.0D;
    }
}

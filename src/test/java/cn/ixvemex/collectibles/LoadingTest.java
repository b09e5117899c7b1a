/*
 * Loads the mod through TestHost.load and checks what loading produced. The fixed items and every
 * collectible definition must be in the item registry. The main creative tab must list the six
 * fixed items followed by the collectibles in definition order. The written config must hold the
 * default random lock chance and emerald rate.
 */
package cn.ixvemex.collectibles;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class LoadingTest {

    @Test
    void loaderRegistersItemsFillsTheTabInOrderAndWritesTheConfig() {
        TestHost.load();
        for (String id : List.of("gold_coin", "lock", "trade_caravan")) {
            assertTrue(BuiltInRegistries.ITEM.keySet().contains(ResourceLocation.fromNamespaceAndPath("collectibles", id)), id);
        }
        assertEquals(45, ModItems.COLLECTIBLE_DEFS.size());
        for (ModItems.CollectibleDef def : ModItems.COLLECTIBLE_DEFS) {
            assertTrue(BuiltInRegistries.ITEM.keySet().contains(ResourceLocation.fromNamespaceAndPath("collectibles", def.id())), def.id());
        }

        // The tab is compared by item path, so the expected list is the six fixed paths and then
        // each definition id in list order.
        List<String> expected = new ArrayList<>(List.of("gold_coin", "bank_passbook", "price_book", "lock", "key", "trade_caravan"));
        ModItems.COLLECTIBLE_DEFS.forEach(def -> expected.add(def.id()));
        List<String> tab = ModItemGroups.MAIN.get().getDisplayItems().stream()
                .map(ItemStack::getItem).map(BuiltInRegistries.ITEM::getKey)
                .map(ResourceLocation::getPath).toList();
        assertEquals(expected, tab);

        String toml = TestHost.toml();
        assertTrue(toml.contains("randomLockChance = 0.12"), toml);
        assertTrue(toml.contains("coinsPerEmerald = 200"), toml);
    }
}

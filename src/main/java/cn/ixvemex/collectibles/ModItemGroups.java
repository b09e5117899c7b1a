/*
 * Registers the mod's creative-mode tab through a deferred register, and fills it with the coin,
 * passbook, price book, lock, key and caravan items, followed by every registered collectible.
 */
package cn.ixvemex.collectibles;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItemGroups {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "collectibles");

    /**
     * The tab, its icon and its contents are built from suppliers, so the referenced items are
     * only looked up once the tab is built or displayed, not when this class loads.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("collectibles",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.collectibles"))
                    .icon(() -> new ItemStack(ModItems.GEM_STAR.get()))
                    .displayItems((params, output) -> {
                        // These fixed items come first, in this exact order, and the collectibles
                        // loop appends after them.
                        output.accept(new ItemStack(ModItems.GOLD_COIN.get()));
                        output.accept(new ItemStack(ModItems.BANK_PASSBOOK.get()));
                        output.accept(new ItemStack(ModItems.PRICE_BOOK.get()));
                        output.accept(new ItemStack(ModItems.LOCK.get()));
                        output.accept(new ItemStack(ModItems.KEY.get()));
                        output.accept(new ItemStack(ModBlocks.TRADE_CARAVAN.get()));
                        // 按定义顺序列出已注册的收藏品，未注册的跳过
                        for (ModItems.CollectibleDef def : ModItems.COLLECTIBLE_DEFS) {
                            // Each collectible is looked up by id, so the tab follows the order of
                            // the definition list rather than the map's own order.
                            var holder = ModItems.COLLECTIBLES.get(def.id());
                            if (holder == null) {
                                continue;
                            }
                            output.accept(new ItemStack(holder.get()));
                        }
                    })
                    .build());

    private ModItemGroups() {
    }
}

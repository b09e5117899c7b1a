// Stand-in for Minecraft's MerchantMenu: trading with a villager through a MerchantContainer.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private final AbstractVillager trader;
    private final MerchantContainer tradeContainer;

    public MerchantMenu(int containerId, Inventory playerInventory, AbstractVillager trader) {
        super(containerId);
        this.trader = trader;
        this.tradeContainer = new MerchantContainer(trader);
        addContainer(tradeContainer);
        // All 41 inventory slots, armor and offhand included, follow the three trade slots, while
        // Minecraft's merchant menu shows only the 36 main slots.
        addContainer(playerInventory);
    }

    public MerchantOffers getOffers() { return trader.getOffers(); }

    public void setSelectionHint(int hint) {
        tradeContainer.setSelectionHint(hint);
    }

    /** Takes the result (slot 2): the matching offer takes its payment from the two slots and counts a use. */
    public ItemStack quickMoveStack(Player player, int index) {
        MerchantOffer offer = tradeContainer.getActiveOffer();
        if (index != 2 || offer == null) return ItemStack.EMPTY;
        ItemStack a = tradeContainer.getItem(0), b = tradeContainer.getItem(1), result = tradeContainer.getItem(2);
        if (!offer.take(a, b) && !offer.take(b, a)) return ItemStack.EMPTY;
        // One trade per call, while a shift-click in Minecraft repeats the trade as long as
        // payment and space last.
        offer.increaseUses();
        tradeContainer.setItem(0, a.isEmpty() ? ItemStack.EMPTY : a);
        tradeContainer.setItem(1, b.isEmpty() ? ItemStack.EMPTY : b);
        player.getInventory().placeItemBackInInventory(result.copy());
        return result;
    }

    /** Closing hands the payment back to the player. */
    @Override
    public void removed(Player player) {
        for (int i = 0; i < 2; i++) {
            ItemStack s = tradeContainer.getItem(i);
            if (!s.isEmpty()) {
                tradeContainer.setItem(i, ItemStack.EMPTY);
                player.getInventory().placeItemBackInInventory(s);
            }
        }
        super.removed(player);
    }
}

// Stand-in for Minecraft's MerchantMenu: trading with a villager through a MerchantContainer.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private final AbstractVillager trader;
    private final MerchantContainer tradeContainer;

    public MerchantMenu(int containerId, Inventory playerInventory, AbstractVillager trader) {
        super(containerId);
        this.trader = trader;
        this.tradeContainer = new MerchantContainer(trader);
        addContainer(tradeContainer);
        addContainer(playerInventory);
    }

    public MerchantOffers getOffers() { return trader.getOffers(); }

    public void setSelectionHint(int hint) {
        tradeContainer.setSelectionHint(hint);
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

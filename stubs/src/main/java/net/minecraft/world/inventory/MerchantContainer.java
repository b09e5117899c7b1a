// Stand-in for Minecraft's MerchantContainer: the two payment slots and the result slot of a trade;
// the result follows the payment, looking first at the selected offer.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantContainer implements Container {
    private final AbstractVillager merchant;
    private final NonNullList<ItemStack> itemStacks = NonNullList.withSize(3, ItemStack.EMPTY);
    private MerchantOffer activeOffer;
    private int selectionHint;
    /** Nothing here reads it, but the mod's PassbookTrades finds selectionHint among this class's int fields
     * by reflection and refuses to guess when there is only one. */
    private int futureXp;

    public MerchantContainer(AbstractVillager merchant) {
        this.merchant = merchant;
    }

    @Override public int getContainerSize() { return itemStacks.size(); }
    @Override public ItemStack getItem(int slot) { return itemStacks.get(slot); }

    @Override public void setItem(int slot, ItemStack stack) {
        itemStacks.set(slot, stack);
        if (slot != 2) updateSellItem();
    }

    public void setSelectionHint(int hint) {
        selectionHint = hint;
        updateSellItem();
    }

    public MerchantOffer getActiveOffer() { return activeOffer; }

    public void updateSellItem() {
        ItemStack a = itemStacks.get(0), b = itemStacks.get(1);
        if (a.isEmpty()) {
            a = b;
            b = ItemStack.EMPTY;
        }
        activeOffer = null;
        MerchantOffers offers = a.isEmpty() ? null : merchant.getOffers();
        for (int k = 0; offers != null && k < offers.size(); k++) {
            MerchantOffer o = offers.get((selectionHint + k) % offers.size());
            if (!o.isOutOfStock() && o.satisfiedBy(a, b)) {
                activeOffer = o;
                break;
            }
        }
        itemStacks.set(2, activeOffer == null ? ItemStack.EMPTY : activeOffer.getResult().copy());
        futureXp = activeOffer == null ? 0 : activeOffer.getXp();
    }
}

// Stand-in for Minecraft's MerchantOffer: one trade (costs, result, uses, xp, price adjustments).
package net.minecraft.world.item.trading;

import java.util.Optional;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses, xp;
    private final float priceMultiplier;
    /**
     * Nothing in this stub sets these, so both stay 0 and getCostA gives the base count kept
     * within 1..max stack size; Minecraft changes them through methods such as updateDemand and
     * setSpecialPriceDiff.
     */
    private int specialPriceDiff, demand;

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, costB, result, 0, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    public ItemStack getBaseCostA() { return baseCostA.itemStack(); }

    /** The first cost after demand and special-price adjustments, kept within 1..max stack size. */
    public ItemStack getCostA() {
        ItemStack a = baseCostA.itemStack();
        int base = a.getCount();
        int demandDiff = Math.max(0, (int) Math.floor(base * demand * priceMultiplier));
        return a.copyWithCount(Math.max(1, Math.min(base + demandDiff + specialPriceDiff, a.getMaxStackSize())));
    }

    public ItemStack getCostB() { return costB.map(ItemCost::itemStack).orElse(ItemStack.EMPTY); }
    public ItemStack getResult() { return result; }
    public int getUses() { return uses; }
    public int getMaxUses() { return maxUses; }
    public int getXp() { return xp; }
    public float getPriceMultiplier() { return priceMultiplier; }
    public int getSpecialPriceDiff() { return specialPriceDiff; }
    public int getDemand() { return demand; }
    public boolean isOutOfStock() { return uses >= maxUses; }
    public void increaseUses() { uses++; }

    /** Whether the two offered stacks pay for this trade. */
    public boolean satisfiedBy(ItemStack a, ItemStack b) {
        ItemStack costA = getCostA();
        return baseCostA.test(a) && a.getCount() >= costA.getCount()
                && costB.map(c -> c.test(b) && b.getCount() >= c.count()).orElse(b.isEmpty());
    }

    /** Takes the payment out of the two stacks when they satisfy the trade. */
    public boolean take(ItemStack a, ItemStack b) {
        if (!satisfiedBy(a, b)) return false;
        a.shrink(getCostA().getCount());
        costB.ifPresent(c -> b.shrink(c.count()));
        return true;
    }
}

// Stand-in for Minecraft's AbstractVillager: a trader whose offers are made on first request.
package net.minecraft.world.entity.npc;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends LivingEntity {
    protected MerchantOffers offers;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    public MerchantOffers getOffers() {
        if (offers == null) {
            offers = new MerchantOffers();
            updateTrades();
        }
        return offers;
    }

    protected abstract void updateTrades();

    /** Adds the offers of up to max listings, drawn at random without repeats. */
    protected void addOffersFromItemListings(MerchantOffers into, VillagerTrades.ItemListing[] listings, int max) {
        List<VillagerTrades.ItemListing> pool = new ArrayList<>(List.of(listings));
        while (max > 0 && !pool.isEmpty()) {
            MerchantOffer offer = pool.remove(random.nextInt(pool.size())).getOffer(this, random);
            if (offer != null) {
                into.add(offer);
                max--;
            }
        }
    }
}

// Stand-in for Minecraft's Villager: its first offers are drawn from VillagerTrades.TRADES for its profession,
// two from the table of the level it is at (a villager's lower levels' offers come from its level-ups).
package net.minecraft.world.entity.npc;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private VillagerData villagerData = new VillagerData(VillagerProfession.NONE, 1);

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() { return villagerData; }

    /** A new profession forgets the old offers. */
    public void setVillagerData(VillagerData data) {
        if (data.getProfession() != villagerData.getProfession()) offers = null;
        villagerData = data;
    }

    @Override
    protected void updateTrades() {
        Int2ObjectMap<VillagerTrades.ItemListing[]> byLevel = VillagerTrades.TRADES.get(villagerData.getProfession());
        VillagerTrades.ItemListing[] listings = byLevel == null ? null : byLevel.get(villagerData.getLevel());
        if (listings != null) addOffersFromItemListings(offers, listings, 2);
    }
}

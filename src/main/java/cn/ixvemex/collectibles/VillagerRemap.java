/*
 * Rewrites villager trades on the server so they are paid in gold coins, and does it again
 * whenever a villager joins a level or a player interacts with it. `sanitize` picks the path.
 * Unemployed villagers and nitwits lose all offers. Other merchants only have their existing list
 * repaired in place. A professional villager whose list ends up empty gets trades regenerated for
 * every level up to its own, then repaired again. `repair` removes broken or coin-for-coin offers,
 * converts emerald costs and results at the configured rate, clamps stack sizes, and rebuilds each
 * offer with zero uses. Offers that are already rebuilt are left untouched, so repeated runs
 * change nothing.
 */
package cn.ixvemex.collectibles;

import cn.ixvemex.collectibles.items.CoinTags;
import cn.ixvemex.collectibles.items.GoldCoinItem;

import java.util.Optional;

import net.minecraft.core.component.DataComponentPredicate;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * 把村民的原版交易改写成收金币，即使村民早已带着旧配方也能自愈。
 */
@EventBusSubscriber(modid = "collectibles")
public final class VillagerRemap {
    /**
     * Max-uses value given to every rebuilt offer; an offer with this limit, zero uses and nothing
     * to convert counts as already processed.
     */
    private static final int UNLIMITED_USES = Integer.MAX_VALUE - 1;

    private VillagerRemap() {
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only server-side merchant entities are changed; client copies and other entities are
        // skipped.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof AbstractVillager villager)) {
            return;
        }
        sanitize(villager);
    }

    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // Both interaction event variants run the same repair, so whichever one fires for a click,
        // the offers are checked.
        if (event.getLevel().isClientSide() || !(event.getTarget() instanceof AbstractVillager villager)) {
            return;
        }
        sanitize(villager);
    }

    @SubscribeEvent
    public static void onInteractAt(PlayerInteractEvent.EntityInteractSpecific event) {
        if (event.getLevel().isClientSide() || !(event.getTarget() instanceof AbstractVillager villager)) {
            return;
        }
        sanitize(villager);
    }

    /**
     * RuntimeException and StackOverflowError are only logged at debug level, so such failures do
     * not escape the event handler; the offer list keeps whatever changes were made before the
     * failure.
     */
    private static void sanitize(AbstractVillager entity) {
        try {
            // Merchants that are not Villager instances have no profession here, so they are only
            // repaired, never regenerated.
            if (!(entity instanceof Villager villager)) {
                repairExisting(entity.getOffers());
                return;
            }
            VillagerProfession profession = villager.getVillagerData().getProfession();
            if (profession == VillagerProfession.NONE || profession == VillagerProfession.NITWIT) {
                MerchantOffers offers = villager.getOffers();
                if (!offers.isEmpty()) {
                    offers.clear();
                }
                return;
            }
            MerchantOffers offers = villager.getOffers();
            repairExisting(offers);
            // Regeneration happens only when nothing survived repair, for example when every offer
            // was invalid or coin-for-coin; the second pass converts the freshly generated emerald
            // trades.
            if (offers.isEmpty()) {
                regenerateForAllLevels(villager);
                repairExisting(villager.getOffers());
            }
        } catch (StackOverflowError | RuntimeException exception) {
            CollectiblesMod.LOGGER.debug("村民交易自愈失败：{}", exception.toString());
        }
    }

    private static void repairExisting(MerchantOffers offers) {
        // Iterates from the end so that removing index i does not shift the indices still to be
        // visited; slots are replaced only when repair returned a different object.
        for (int i = offers.size() - 1; i >= 0; i--) {
            MerchantOffer replacement = repair(offers.get(i));
            if (replacement == null) {
                offers.remove(i);
            } else if (replacement != offers.get(i)) {
                offers.set(i, replacement);
            }
        }
    }

    /**
     * Returns null to delete the offer, the same instance to keep it unchanged, or a new rebuilt
     * offer.
     */
    private static MerchantOffer repair(MerchantOffer offer) {
        if (offer == null) {
            return null;
        }
        ItemStack costA = offer.getBaseCostA();
        ItemStack costB = offer.getCostB();
        ItemStack result = offer.getResult();
        // An offer is dropped if it has no result, has no cost at all, or has any non-empty stack
        // that is air or has a non-positive count.
        if (result.isEmpty() || (costA.isEmpty() && costB.isEmpty())
                || !isValid(result) || !isValid(costA) || !isValid(costB)) {
            return null;
        }
        boolean coinCost = isCoin(costA) || isCoin(costB);
        boolean coinResult = isCoin(result);
        if (coinCost && coinResult) {
            // 不保留金币换金币之类的刷币配方。
            return null;
        }
        if (offer.getMaxUses() == UNLIMITED_USES && offer.getUses() == 0
                && !needsConversion(offer)) {
            return offer;
        }
        int cap = coinStackCap();
        // Clamped to at least 1, so a zero or negative config still yields a positive coin price.
        int perEmerald = Math.max(1, ModConfigs.coinsPerEmerald());
        ItemStack newA;
        ItemStack newB;
        ItemStack newResult;
        if (coinCost) {
            // 已在使用金币的配方：只做容量修复，绝不改变买卖方向。
            newA = normalized(costA, cap);
            newB = normalized(costB, cap);
            newResult = normalized(result, cap);
        } else {
            // 普通配方：成本端的绿宝石换算成金币，绿宝石产物同样换算成金币产物。
            long incoming = 0L;
            // When the result is already a coin, emerald costs are not converted, so the offer
            // still sells coins for its original items.
            if (!coinResult) {
                if (isEmerald(costA)) {
                    incoming += (long) costA.getCount() * perEmerald;
                }
                if (isEmerald(costB)) {
                    incoming += (long) costB.getCount() * perEmerald;
                }
            }
            // When any emerald cost exists, both cost slots are rebuilt from coins alone. Example:
            // 5 and 3 emeralds at 20 per emerald give 160; with a cap of 64, A gets 64 and B gets
            // 64, and the remaining 32 are not carried.
            if (incoming > 0L) {
                int first = (int) Math.min(incoming, cap);
                long rest = incoming - first;
                newA = coinStack(first);
                newB = rest > 0L ? coinStack((int) Math.min(rest, cap)) : ItemStack.EMPTY;
            } else {
                newA = normalized(costA, cap);
                newB = normalized(costB, cap);
            }
            if (isEmerald(result)) {
                // Example: 2 emeralds at 20 per emerald gives 40 coins, capped at the coin cap.
                long output = Math.max(1L, (long) result.getCount() * perEmerald);
                newResult = coinStack((int) Math.min(output, cap));
            } else {
                newResult = normalized(result, cap);
            }
        }

        // Moves a lone second cost into the first slot, because the rebuilt offer requires a first
        // cost.
        if (newA.isEmpty() && !newB.isEmpty()) {
            ItemStack empty = newA;
            newA = newB;
            newB = empty;
        }
        if (newA.isEmpty()) {
            return null;
        }
        // Uses restart at zero, and xp and the price multiplier are kept; demand and special price
        // are not passed on, which is why `needsConversion` flags offers where either is non-zero.
        return new MerchantOffer(
                toCost(newA),
                newB.isEmpty() ? Optional.empty() : Optional.of(toCost(newB)),
                newResult,
                0,
                UNLIMITED_USES,
                offer.getXp(),
                offer.getPriceMultiplier());
    }

    private static ItemCost toCost(ItemStack stack) {
        // A stack with changed components becomes a cost that requires all of them; otherwise any
        // stack of the item matches.
        DataComponentPredicate requirement = stack.isComponentsPatchEmpty()
                ? DataComponentPredicate.EMPTY
                : DataComponentPredicate.allOf(stack.getComponents());
        return new ItemCost(stack.getItemHolder(), stack.getCount(), requirement);
    }

    /**
     * Steps through every level from 1 to the stored level, switching the profession to NONE and
     * back before each getOffers. Each switch gives a new list with that level's offers, so the
     * levels before it are carried over into it. A stored level of 0 still runs once. The finally
     * block restores the original data even if generation throws.
     */
    private static void regenerateForAllLevels(Villager villager) {
        VillagerData original = villager.getVillagerData();
        int finalLevel = Math.max(1, original.getLevel());
        MerchantOffers built = new MerchantOffers();
        try {
            for (int level = 1; level <= finalLevel; level++) {
                villager.setVillagerData(original.setProfession(VillagerProfession.NONE));
                villager.setVillagerData(original.setLevel(level));
                // Prepending the earlier levels keeps lower-level trades ahead of the ones just
                // generated.
                villager.getOffers().addAll(0, built);
                built = villager.getOffers();
            }
        } catch (RuntimeException exception) {
            CollectiblesMod.LOGGER.debug("无法为职业村民补充交易：{}", exception.toString());
        } finally {
            villager.setVillagerData(original);
        }
    }

    private static boolean isValid(ItemStack stack) {
        // An empty stack passes; a non-empty one must be something other than air and have a
        // positive count.
        return stack.isEmpty() || !stack.is(Items.AIR) && stack.getCount() > 0;
    }

    private static boolean needsConversion(MerchantOffer offer) {
        int cap = coinStackCap();
        // Any one of these conditions forces a rebuild, even for an offer that already has the
        // unlimited-use marker.
        return isEmerald(offer.getBaseCostA())
                || isEmerald(offer.getCostB())
                || isEmerald(offer.getResult())
                || isCoinOverflow(offer.getBaseCostA(), cap)
                || isCoinOverflow(offer.getCostB(), cap)
                || isCoinOverflow(offer.getResult(), cap)
                || isOversized(offer.getBaseCostA())
                || isOversized(offer.getCostB())
                || isOversized(offer.getResult())
                || offer.getSpecialPriceDiff() != 0
                || offer.getDemand() != 0;
    }

    private static boolean isOversized(ItemStack stack) {
        return !stack.isEmpty() && stack.getCount() > stack.getMaxStackSize();
    }

    private static boolean isEmerald(ItemStack stack) {
        return !stack.isEmpty() && stack.is(Items.EMERALD);
    }

    private static boolean isCoin(ItemStack stack) {
        return GoldCoinItem.isCoin(stack);
    }

    private static boolean isCoinOverflow(ItemStack stack, int cap) {
        // A coin needs fixing when its count is outside 1..cap, exceeds its own max stack size, or
        // its value is not 1.
        return isCoin(stack)
                && (stack.getCount() <= 0
                || stack.getCount() > cap
                || stack.getCount() > stack.getMaxStackSize()
                || GoldCoinItem.value(stack) != 1);
    }

    public static int coinStackCap() {
        // Example: a coin default stack size of 64 gives 64, and 256 gives 127; the result is
        // never below 1.
        int cap = Math.min(127, ModItems.GOLD_COIN.get().getDefaultMaxStackSize());
        return Math.max(1, cap);
    }

    private static ItemStack normalized(ItemStack stack, int cap) {
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // Works on a copy, so the offer's original stacks are not mutated. The count is clamped to
        // between 1 and the limit, and coins also have the value tag removed through CoinTags.
        ItemStack copy = stack.copy();
        int limit = isCoin(copy)
                ? Math.min(cap, copy.getMaxStackSize())
                : copy.getMaxStackSize();
        copy.setCount(Math.max(1, Math.min(copy.getCount(), limit)));
        if (isCoin(copy)) {
            CoinTags.remove(copy, GoldCoinItem.TAG_VALUE);
        }
        return copy;
    }

    private static ItemStack coinStack(int count) {
        // The count is clamped to 1..cap, so a zero request still produces one coin.
        return new ItemStack(ModItems.GOLD_COIN.get(), Math.max(1, Math.min(count, coinStackCap())));
    }
}

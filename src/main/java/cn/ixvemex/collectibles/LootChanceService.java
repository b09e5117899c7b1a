/*
 * Handles a player's requests to read or change the chance of collectible loot, allowed in
 * singleplayer or when PriceBookItem.mayEdit permits the player. A read from a player without
 * permission is ignored without a reply. A set from such a player gets a red denial message.
 */
package cn.ixvemex.collectibles;

import cn.ixvemex.collectibles.items.PriceBookItem;
import cn.ixvemex.collectibles.network.ModNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class LootChanceService {

    private LootChanceService() {}

    private static boolean mayConfigure(ServerPlayer player) {
        return player.server.isSingleplayer() || PriceBookItem.mayEdit(player);
    }

    public static void handleRequest(ServerPlayer player) {
        if (mayConfigure(player)) {
            ModNetwork.sendToPlayer(player, new ModNetwork.S2CLootChanceSync(ModConfigs.lootCollectibleChance()));
        }
    }

    public static void handleSet(ServerPlayer player, double chance) {
        if (!mayConfigure(player)) {
            player.sendSystemMessage(Component.translatable("collectibles.price.denied")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        ModConfigs.setLootCollectibleChance(chance);
        // Send the stored value back to the requesting player.
        ModNetwork.sendToPlayer(player, new ModNetwork.S2CLootChanceSync(ModConfigs.lootCollectibleChance()));
    }
}

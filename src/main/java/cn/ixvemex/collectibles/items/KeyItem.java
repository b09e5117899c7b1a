package cn.ixvemex.collectibles.items;

import cn.ixvemex.collectibles.ModConfigs;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Key with a limited number of uses, kept in its durability:
 * uses = maxDamage - damage. When uses run out, the key breaks.
 */
public class KeyItem extends Item {
    public KeyItem(Properties properties) {
        super(properties);
    }

    /** The key's uses follow the keyDurability setting. */
    @Override
    public int getMaxDamage(ItemStack stack) {
        return ModConfigs.keyDurability();
    }

    /** Remaining uses, read from the durability bar. */
    public static int remainingUses(ItemStack stack) {
        // For example, maxDamage 5 with damage 2 gives 3 uses. An item without durability reports
        // 0.
        return stack.isEmpty() ? 0 : Math.max(0, stack.getMaxDamage() - stack.getDamageValue());
    }

    /**
     * Use up one use of the key; when the last use is spent, the key is
     * removed. Creative players use none.
     */
    public static void useOnce(Player player, ItemStack key, InteractionHand hand) {
        // Creative players and empty stacks change nothing and send no sync.
        if (player.isCreative() || key.isEmpty()) {
            return;
        }
        int damage = key.getDamageValue() + 1;
        // Breaks when this use would bring damage up to maxDamage. A key with one use left is
        // removed instead of sitting at zero uses.
        if (damage >= key.getMaxDamage()) {
            key.shrink(1); // uses reached zero, the key breaks
            player.displayClientMessage(Component.translatable("collectibles.key.broken")
                    .withStyle(ChatFormatting.RED), true);
        } else {
            key.setDamageValue(damage);
        }
        // Sync the changed stack to the client.
        player.inventoryMenu.broadcastChanges();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        int uses = remainingUses(stack);
        tooltip.add(Component.translatable("collectibles.key.uses", uses)
                .withStyle(stack.getDamageValue() > 0 ? ChatFormatting.YELLOW : ChatFormatting.AQUA));
        tooltip.add(Component.translatable("collectibles.key.hint").withStyle(ChatFormatting.GRAY));
    }
}

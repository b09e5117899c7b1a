package cn.ixvemex.collectibles.items;

import cn.ixvemex.collectibles.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Collectible item bound to one {@link ModItems.CollectibleDef}, sharing the
 * same base item logic across all collectibles.
 */
public class CollectibleItem extends Item {
    private final ModItems.CollectibleDef definition;

    public CollectibleItem(ModItems.CollectibleDef definition, Properties properties) {
        super(properties);
        this.definition = definition;
    }

    /** Bound data-driven definition. */
    public ModItems.CollectibleDef definition() {
        return definition;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Always the first line, even when there is no flavor line.
        tooltip.add(Component.translatable("collectibles.tooltip.collectible").withStyle(ChatFormatting.LIGHT_PURPLE));
        // Flavor line only when a translation exists for this item's key.
        var flavor = Component.translatable("collectibles.tooltip.flavor." + definition.id());
        // An untranslated key renders as the key itself. Equality with the key therefore means no
        // flavor translation exists.
        if (!flavor.getString().equals("collectibles.tooltip.flavor." + definition.id())) {
            tooltip.add(flavor.copy().withStyle(ChatFormatting.ITALIC, ChatFormatting.DARK_GRAY));
        }
    }
}

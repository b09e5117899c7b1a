/*
 * Registers a client-side slot decorator for the gold coin item. For denominated coins, it draws
 * the coin's total as white shadowed text in the slot's lower-right corner.
 */
package cn.ixvemex.collectibles.client;

import cn.ixvemex.collectibles.ModItems;
import cn.ixvemex.collectibles.items.GoldCoinItem;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.IItemDecorator;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "collectibles", value = Dist.CLIENT,
bus = EventBusSubscriber.Bus.MOD)
public final class CoinDecorations {

  private static final IItemDecorator DENOM = (g, font, stack, x, y) -> {
    // Stacks that are not denominated get no text.
    if (!GoldCoinItem.isDenominated(stack)) return false;
    long total = GoldCoinItem.total(stack);
    String text = Long.toString(total);
    // Anchored to the slot's bottom-right inner corner, white + shadow
    g.drawString(font, text, x + 19 - 2 - font.width(text), y + 9, ChatFormatting.WHITE.getColor(), true);
    return false;
  };

  private CoinDecorations() {}

  @SubscribeEvent
  public static void onRegister(RegisterItemDecorationsEvent event) {
    // Registers the decorator only once the gold coin holder is bound, so get() is never called on
    // an unbound holder.
    if (ModItems.GOLD_COIN.isBound()) event.register(ModItems.GOLD_COIN.get(), DENOM);
  }
}

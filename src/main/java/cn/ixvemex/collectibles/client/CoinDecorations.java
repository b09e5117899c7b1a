package cn.ixvemex.collectibles.client;

import cn.ixvemex.collectibles.ModItems;
import cn.ixvemex.collectibles.items.GoldCoinItem;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.IItemDecorator;
import net.minecraftforge.client.event.RegisterItemDecorationsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the MOD bus, client only, because item decorators are registered during mod
 * loading.
 */
@Mod.EventBusSubscriber(modid = "collectibles", value = Dist.CLIENT,
bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CoinDecorations {

  private static final IItemDecorator DENOM = (g, font, stack, x, y) -> {
    if (!GoldCoinItem.isDenominated(stack)) return false;
    long total = GoldCoinItem.total(stack);
    String text = java.lang.Long.toString(total);
    // Anchored to the slot's bottom-right inner corner, white + shadow
    g.m_280056_(font, text, x + 19 - 2 - font.m_92895_(text), y + 9, ChatFormatting.WHITE.m_126665_(), true);
    // Returns false on both paths; only non-denominated coins skip the text.
    return false;
  };

  private CoinDecorations() {}

  @SubscribeEvent
  public static void onRegister(RegisterItemDecorationsEvent event) {
    // Registers only when the gold coin item is present.
    if (ModItems.GOLD_COIN.isPresent()) event.register(ModItems.GOLD_COIN.get(), DENOM);
  }
}

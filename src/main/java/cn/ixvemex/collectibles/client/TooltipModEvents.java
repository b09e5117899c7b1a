package cn.ixvemex.collectibles.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only tooltip component factory registration on the MOD bus.
 */
@Mod.EventBusSubscriber(modid = "collectibles", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class TooltipModEvents {

  private TooltipModEvents() {}

  @SubscribeEvent
  public static void onRegister(RegisterClientTooltipComponentFactoriesEvent event) {
    // Each value tooltip data maps to a ValueTooltip built from its value.
    event.register(ClientHooks.ValueTooltipData.class, data -> new ValueTooltip(data.value()));
  }
}

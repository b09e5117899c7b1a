package cn.ixvemex.collectibles.client;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;

/**
 * Client-only tooltip component factory registration on the MOD bus.
 */
// Older twin of ClientModEvents' tooltip factory: kept compiling, not subscribed (that would register it twice).
public final class TooltipModEvents {

  private TooltipModEvents() {}

  @SubscribeEvent
  public static void onRegister(RegisterClientTooltipComponentFactoriesEvent event) {
    // Each value tooltip data maps to a ValueTooltip built from its value.
    event.register(ClientHooks.ValueTooltipData.class, data -> new ValueTooltip(data.value()));
  }
}

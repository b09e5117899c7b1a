/*
 * Registers a client-only tooltip factory that turns ClientHooks.ValueTooltipData into a
 * ValueTooltip built from its value; register must be given the mod event bus during setup.
 */
package cn.ixvemex.collectibles.client;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;

/** Client-only MOD-bus event wiring. */
public final class ClientModEvents {

    private ClientModEvents() {
    }

    public static void register(IEventBus modBus) {
        // On a non-client distribution no listener is added, so the factory handler is never
        // attached.
        if (!FMLEnvironment.dist.isClient()) {
            return;
        }
        modBus.addListener(ClientModEvents::onRegisterTooltipFactories);
    }

    private static void onRegisterTooltipFactories(RegisterClientTooltipComponentFactoriesEvent event) {
        event.register(ClientHooks.ValueTooltipData.class, data -> new ValueTooltip(data.value()));
    }
}

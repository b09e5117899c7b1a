// Stand-in for NeoForge's RegisterClientTooltipComponentFactoriesEvent: maps tooltip data classes
// to client tooltip factories (a fresh table each time the loader posts it).
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientTooltipComponentFactoriesEvent extends Event implements IModBusEvent {
    private static final Map<Class<?>, Function<TooltipComponent, ? extends ClientTooltipComponent>> FACTORIES = new HashMap<>();

    /**
     * Each new event clears every factory registered before it, since the table is static here;
     * NeoForge does the lookup outside the event.
     */
    public RegisterClientTooltipComponentFactoriesEvent() {
        FACTORIES.clear();
    }

    @SuppressWarnings("unchecked")
    public <T extends TooltipComponent> void register(Class<T> type, Function<? super T, ? extends ClientTooltipComponent> factory) {
        if (FACTORIES.putIfAbsent(type, data -> factory.apply((T) data)) != null)
            throw new IllegalStateException("Tooltip factory already registered for " + type.getName());
    }

    public static ClientTooltipComponent create(TooltipComponent data) {
        Function<TooltipComponent, ? extends ClientTooltipComponent> f = FACTORIES.get(data.getClass());
        if (f == null) throw new IllegalArgumentException("Unknown TooltipComponent " + data.getClass().getName());
        return f.apply(data);
    }
}

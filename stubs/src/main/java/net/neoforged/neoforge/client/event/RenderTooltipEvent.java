// Stand-in for NeoForge's RenderTooltipEvent: GatherComponents is posted on the game bus before an
// item tooltip is drawn, so listeners can add text lines and tooltip images (or cancel it).
// Host-side shape: text lines and images are kept as two lists instead of a list of Either.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderTooltipEvent extends Event {
    private final ItemStack itemStack;

    protected RenderTooltipEvent(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public ItemStack getItemStack() { return itemStack; }

    public static class GatherComponents extends RenderTooltipEvent implements ICancellableEvent {
        private final List<Component> lines;
        private final List<TooltipComponent> images;

        public GatherComponents(ItemStack itemStack, List<Component> lines, List<TooltipComponent> images) {
            super(itemStack);
            this.lines = lines;
            this.images = images;
        }

        public List<Component> getTooltipLines() { return lines; }

        public List<TooltipComponent> getTooltipImages() { return images; }
    }
}

// Stand-in for NeoForge's RenderTooltipEvent: GatherComponents is posted on the game bus before an
// item tooltip is drawn, so listeners can add text lines and tooltip images (or cancel it).
package net.neoforged.neoforge.client.event;

import com.mojang.datafixers.util.Either;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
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
        private final List<Either<FormattedText, TooltipComponent>> elements;

        public GatherComponents(ItemStack itemStack, List<Either<FormattedText, TooltipComponent>> elements) {
            super(itemStack);
            this.elements = elements;
        }

        /** The tooltip's elements in order: text lines (left) and tooltip images (right). */
        public List<Either<FormattedText, TooltipComponent>> getTooltipElements() { return elements; }
    }
}

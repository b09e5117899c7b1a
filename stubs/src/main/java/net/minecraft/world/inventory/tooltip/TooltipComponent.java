// Stand-in for Minecraft's TooltipComponent: the marker for data an item adds to its tooltip.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}

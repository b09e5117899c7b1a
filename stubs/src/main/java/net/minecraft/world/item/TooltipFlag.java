// Stand-in for Minecraft's TooltipFlag: the tooltip mode handed to appendHoverText (the host shows normal tooltips).
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {
    };
}

// Stand-in for Minecraft's InventoryMenu: the always-open menu over the player's own inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(0);
        addContainer(inventory);
    }
}

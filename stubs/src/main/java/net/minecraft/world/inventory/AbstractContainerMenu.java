// Stand-in for Minecraft's AbstractContainerMenu: an open menu over containers; broadcastChanges
// keeps a copy of the slots as last sent to the client.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;
    protected final List<Container> containers = new ArrayList<>();
    private final List<ItemStack> remote = new ArrayList<>();

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected void addContainer(Container container) {
        containers.add(container);
    }

    /** The slot at index, counting through the menu's containers in the order they were added. */
    public Slot getSlot(int index) {
        for (Container c : containers) {
            if (index < c.getContainerSize()) return new Slot(c, index);
            index -= c.getContainerSize();
        }
        throw new IndexOutOfBoundsException(index);
    }

    /** Sends the slots to the client; the loopback's client shares the stacks, so the copy sent is kept here. */
    public void broadcastChanges() {
        remote.clear();
        for (Container c : containers) for (int i = 0; i < c.getContainerSize(); i++) remote.add(c.getItem(i).copy());
    }

    /** Called when the player closes the menu. */
    public void removed(Player player) {
        broadcastChanges();
    }
}

// Stand-in for Minecraft's AbstractContainerMenu: an open menu over containers; broadcastChanges
// compares the slots with the copy last sent and counts a new state when they differ.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;
    private final List<Container> containers = new ArrayList<>();
    private final List<ItemStack> remote = new ArrayList<>();
    private int stateId;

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

    public void broadcastChanges() {
        List<ItemStack> now = new ArrayList<>();
        for (Container c : containers) for (int i = 0; i < c.getContainerSize(); i++) now.add(c.getItem(i).copy());
        boolean changed = now.size() != remote.size();
        for (int i = 0; !changed && i < now.size(); i++) {
            ItemStack a = now.get(i), b = remote.get(i);
            changed = a.getCount() != b.getCount() || !ItemStack.isSameItemSameComponents(a, b);
        }
        if (changed) {
            stateId++;
            remote.clear();
            remote.addAll(now);
        }
    }

    /** Called when the player closes the menu. */
    public void removed(Player player) {
        broadcastChanges();
    }
}

// Stand-in for Minecraft's ChestMenu: the menu over an opened container block (both halves of a
// double chest); the host opens every container block into it.
package net.minecraft.world.inventory;

import java.util.List;
import net.minecraft.world.Container;

public class ChestMenu extends AbstractContainerMenu {
    public ChestMenu(int containerId, Container... containers) {
        super(containerId);
        for (Container c : containers) addContainer(c);
    }

    /** The opened containers, in slot order. */
    public List<Container> getContainers() { return List.copyOf(containers); }
}

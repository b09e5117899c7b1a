// Stand-in for Curios' IDynamicStackHandler (a class here, an interface in Curios): a list of slots;
// setting one past the end adds it.
package top.theillusivec4.curios.api.type.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class IDynamicStackHandler {
    private final List<ItemStack> stacks = new ArrayList<>();

    public int getSlots() { return stacks.size(); }

    public ItemStack getStackInSlot(int slot) { return stacks.get(slot); }

    public void setStackInSlot(int slot, ItemStack stack) {
        if (slot == stacks.size()) stacks.add(stack);
        else stacks.set(slot, stack);
    }
}

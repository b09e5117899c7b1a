// Stand-in for Curios' ICuriosItemHandler (a class here, an interface in Curios): an entity's curio slots by slot id.
package top.theillusivec4.curios.api.type.capability;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class ICuriosItemHandler {
    private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

    public Map<String, ICurioStacksHandler> getCurios() { return curios; }

    /** Host: wears the stack in the first empty slot of the slot type, which gains a slot when none is free. */
    public void equip(String slotId, ItemStack stack) {
        IDynamicStackHandler stacks = curios.computeIfAbsent(slotId, id -> new ICurioStacksHandler()).getStacks();
        int slot = 0;
        while (slot < stacks.getSlots() && !stacks.getStackInSlot(slot).isEmpty()) slot++;
        stacks.setStackInSlot(slot, stack);
    }
}

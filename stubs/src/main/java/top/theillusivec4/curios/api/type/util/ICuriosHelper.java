// Stand-in for Curios' ICuriosHelper (a class here, an interface in Curios): each living entity's curios inventory.
package top.theillusivec4.curios.api.type.util;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public class ICuriosHelper {
    private final Map<LivingEntity, ICuriosItemHandler> inventories = new WeakHashMap<>();

    public synchronized Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return Optional.of(inventories.computeIfAbsent(entity, e -> new ICuriosItemHandler()));
    }
}

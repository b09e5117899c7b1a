package cn.ixvemex.collectibles.items;

import net.minecraft.world.item.Item;

/**
 * The lock item. Sneak + right-click on a container applies a lock; LockManager.onRightClickBlock
 * does the work, so the item itself needs nothing beyond being an Item.
 */
public class LockItem extends Item {

    public LockItem(Item.Properties properties) {
        super(properties);
    }
}

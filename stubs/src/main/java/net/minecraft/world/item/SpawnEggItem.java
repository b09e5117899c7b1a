// Stand-in for Minecraft's SpawnEggItem: only the type, which the collectibles mod tests items against
// (the host registers no spawn eggs).
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
    private SpawnEggItem(Properties properties) {
        super(properties);
    }
}

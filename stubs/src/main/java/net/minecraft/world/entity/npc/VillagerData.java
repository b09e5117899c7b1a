// Stand-in for Minecraft's VillagerData: a villager's profession and level (1..5), immutable.
package net.minecraft.world.entity.npc;

/**
 * Unlike Minecraft's VillagerData, this stub holds no villager type.
 */
public final class VillagerData {
    private final VillagerProfession profession;
    private final int level;

    public VillagerData(VillagerProfession profession, int level) {
        this.profession = profession;
        this.level = Math.max(1, level);
    }

    public VillagerProfession getProfession() { return profession; }
    public int getLevel() { return level; }
    public VillagerData setProfession(VillagerProfession p) { return new VillagerData(p, level); }
    public VillagerData setLevel(int l) { return new VillagerData(profession, l); }
}

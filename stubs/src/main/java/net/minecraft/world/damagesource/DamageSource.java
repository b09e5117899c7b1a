// Stand-in for Minecraft's DamageSource: what killed an entity; only the causing entity is kept,
// as the mod asks for nothing else.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity causingEntity;

    /** As vanilla's constructor: the damage type id, the direct and the causing entity. */
    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this.causingEntity = causingEntity;
    }

    /** The entity credited with the damage (the player behind an arrow, for example). */
    public Entity getEntity() { return causingEntity; }
}

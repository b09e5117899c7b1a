// Stand-in for Minecraft's SoundEvents: the sounds the collectibles mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = of("block.amethyst_block.chime");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = of("entity.experience_orb.pickup");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_IRON_XYLOPHONE = ref("block.note_block.iron_xylophone");

    private static SoundEvent of(String id) {
        return new SoundEvent(ResourceLocation.withDefaultNamespace(id));
    }

    /**
     * These holders are built directly and are never registered in a sound event registry, unlike
     * Minecraft's.
     */
    private static Holder.Reference<SoundEvent> ref(String id) {
        ResourceKey<Registry<SoundEvent>> registry = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("sound_event"));
        return new Holder.Reference<>(ResourceKey.create(registry, ResourceLocation.withDefaultNamespace(id)), of(id));
    }

    private SoundEvents() {
    }
}

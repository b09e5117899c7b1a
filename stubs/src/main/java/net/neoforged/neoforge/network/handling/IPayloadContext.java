// Stand-in for NeoForge's IPayloadContext: what a payload handler knows about its packet (the player on the
// receiving side's connection) and the work queue of that side (the loopback runs work at once).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);
}

// Stand-in for Minecraft's ServerGamePacketListenerImpl: a server player's connection; payloads
// sent on it cross the loopback to the client side.
package net.minecraft.server.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    /** Host: the payloads sent to this player's client, in order (as Player.received keeps messages). */
    public final java.util.List<CustomPacketPayload> sent = new java.util.ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(CustomPacketPayload payload) {
        sent.add(payload);
        PayloadRegistrar.toClient(player, payload);
    }
}

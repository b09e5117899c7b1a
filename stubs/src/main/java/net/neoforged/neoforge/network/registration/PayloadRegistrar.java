// Stand-in for NeoForge's PayloadRegistrar, and the loopback connection: each payload type is registered
// with its codec, handler and direction; a sent payload is encoded into a RegistryFriendlyByteBuf, decoded
// back with the same codec and handed to the receiving side's handler.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private record Entry<T extends CustomPacketPayload>(
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer) {}

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }

    private static final Map<ResourceLocation, Entry<?>> PAYLOADS = new HashMap<>();

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, new Entry<>(codec, handler, false));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, new Entry<>(codec, handler, true));
    }

    private PayloadRegistrar add(CustomPacketPayload.Type<?> type, Entry<?> entry) {
        if (PAYLOADS.putIfAbsent(type.id(), entry) != null) throw new IllegalStateException("Payload " + type.id() + " registered twice");
        return this;
    }

    /** Host: the server sends a payload to the client of this player. */
    public static void toClient(Player receiver, CustomPacketPayload payload) {
        deliver(payload, receiver, false);
    }

    /** Host: the client of this player sends a payload to the server. */
    public static void toServer(Player sender, CustomPacketPayload payload) {
        deliver(payload, sender, true);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(T payload, Player player, boolean toServer) {
        ResourceLocation id = payload.type().id();
        Entry<T> entry = (Entry<T>) PAYLOADS.get(id);
        if (entry == null) throw new IllegalStateException("Unregistered payload " + id);
        if (entry.toServer() != toServer)
            throw new IllegalStateException("Payload " + id + " may not be sent " + (toServer ? "to the server" : "to the client"));
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        entry.codec().encode(buf, payload);
        T decoded = entry.codec().decode(buf);
        if (buf.readableBytes() != 0) throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        buf.release();
        entry.handler().handle(decoded, new Context(player));
    }
}

// Stand-in for Minecraft's ClientPacketListener: present (non-null from Minecraft.getConnection())
// while the client is joined to the integrated server; payloads go through PacketDistributor.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}

// Stand-in for Minecraft's PlayerList: the players on the server and the operators' permission levels.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();

    public List<ServerPlayer> getPlayers() { return players; }

    /** Puts a player who logs in into the list and into their level. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addNewPlayer(player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
        player.serverLevel().removePlayerImmediately(player);
        player.disconnect();
    }

    public void op(UUID id, int level) { ops.put(id, level); }

    public int getPermissionLevel(ServerPlayer player) { return ops.getOrDefault(player.getUUID(), 0); }
}

// Stand-in for Minecraft's ServerPlayerGameMode: a server player's game mode; the host's player
// actions are to be added here.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }
    public void changeGameModeForPlayer(GameType type) { gameModeForPlayer = type; }
    public boolean isCreative() { return gameModeForPlayer == GameType.CREATIVE; }
}

// Stand-in for Minecraft's CommandSourceStack: who runs a command, and with which permission level.
package net.minecraft.commands;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class CommandSourceStack {
    private final Entity entity;
    private final int permissionLevel;

    /** entity is null for the server console. */
    public CommandSourceStack(Entity entity, int permissionLevel) {
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public Entity getEntity() { return entity; }

    public void sendFailure(Component message) {
        Component red = Component.empty().append(message).withStyle(ChatFormatting.RED);
        if (entity instanceof Player p) p.sendSystemMessage(red);
        else System.out.println(red.getString());
    }
}

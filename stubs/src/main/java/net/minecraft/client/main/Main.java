// Stand-in for Minecraft's client main class: the stand-in's console example. It loads the mods (game
// dir ./run), starts the integrated server, logs one player in (an operator of level 4 with --op), and runs
// each line of standard input as that player's command, printing what the player is told and writing each
// screen that opens to run/screenshots/<Screen>-N.png. End of input stops the server. As the game's own
// /give, "give <item id> [count]" (operators only) puts items into the player's inventory, selected slot first.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws IOException {
        ModLoader.load();
        Path gameDir = FMLPaths.GAMEDIR.get();
        Minecraft mc = new Minecraft(gameDir.toFile());
        MinecraftServer server = new MinecraftServer("world", "Player");
        server.start();
        ServerPlayer player = new ServerPlayer(server, server.overworld(), "Player");
        if (List.of(args).contains("--op")) server.getPlayerList().op(player.getUUID(), 4);
        player.gameMode.logIn();
        int shown = player.received.size(), shots = 0;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            Screen before = mc.screen;
            String[] words = line.strip().replaceFirst("^/", "").split(" ");
            if (words[0].equals("give") && words.length > 1) give(player, words);
            else player.gameMode.runCommand(line.strip());
            for (Player.Received r : player.received.subList(shown, player.received.size()))
                System.out.println((r.actionBar() ? "[actionbar] " : "") + r.message().getString());
            shown = player.received.size();
            if (mc.screen != null && mc.screen != before) {
                Path png = gameDir.resolve("screenshots/" + mc.screen.getClass().getSimpleName() + "-" + ++shots + ".png");
                System.out.println("[screen] " + mc.writeScreenPng(png));
            }
        }
        server.stop();
    }

    private static void give(ServerPlayer player, String[] words) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(words[1]));
        if (!player.hasPermissions(2) || item == Items.AIR) {
            System.out.println("give: needs --op and a known item id");
            return;
        }
        player.getInventory().add(new ItemStack(item, words.length > 2 ? Integer.parseInt(words[2]) : 1));
    }
}

// Stand-in for Minecraft's client: the singleton the host creates for the client dist. A frame
// posts RenderLevelStageEvent per stage (recorded vertices), RenderGuiEvent.Post (the HUD) and
// renders the open screen into an image that can be written to a PNG.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

public class Minecraft {
    public static final int GUI_WIDTH = 480, GUI_HEIGHT = 270;
    private static final double EYE_HEIGHT = 1.62;
    private static Minecraft instance;

    public final File gameDirectory;
    public final Font font = new Font();
    public final Options options = new Options();
    public Player player;
    public Level level;
    public Screen screen;
    private ClientPacketListener connection;
    private final Window window = new Window(GUI_WIDTH, GUI_HEIGHT);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private BufferedImage lastFrame;
    private GuiGraphics lastGraphics;

    /** Host: creates the client and makes it the instance. */
    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    public ClientPacketListener getConnection() { return connection; }

    /** Host: the integrated player joins; the client sees its player and level. */
    public void joinWorld(Player player, Level level) {
        this.player = player;
        this.level = level;
        this.connection = new ClientPacketListener();
    }

    /** Host: the client leaves the world; the screen closes. */
    public void leaveWorld() {
        setScreen(null);
        player = null;
        level = null;
        connection = null;
    }

    /** Host: the mod list's config button: the screen made by the mod's IConfigScreenFactory opens over the current one. */
    public Screen openModConfigScreen(String modId) {
        ModContainer mod = ModLoader.load().get(modId);
        Screen parent = screen;
        mod.getCustomExtension(IConfigScreenFactory.class).ifPresent(f -> setScreen(f.createScreen(mod, parent)));
        return screen;
    }

    public void setScreen(Screen next) {
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Host: one client frame with the pointer at (mouseX, mouseY); returns what was drawn. */
    public BufferedImage renderFrame(int mouseX, int mouseY) {
        BufferedImage img = new BufferedImage(GUI_WIDTH, GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics g = lastGraphics = new GuiGraphics(img);
        g.fill(0, 0, GUI_WIDTH, GUI_HEIGHT, 0xFF5A7FA8);
        renderBuffers.bufferSource().drawn.clear();
        if (level != null && player != null) {
            Vec3 feet = player.position();
            Camera camera = new Camera(new Vec3(feet.x, feet.y + EYE_HEIGHT, feet.z));
            for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values())
                NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), camera));
            renderBuffers.bufferSource().endBatch();
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g));
        }
        if (screen != null) screen.render(g, mouseX, mouseY, 0f);
        lastFrame = img;
        return img;
    }

    public BufferedImage lastFrame() { return lastFrame; }

    /** Host: the graphics of the last frame, with its record of what was drawn. */
    public GuiGraphics lastGraphics() { return lastGraphics; }

    /** Host: renders a frame (pointer outside the GUI) and writes it to a PNG file. */
    public Path writeScreenPng(Path file) {
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            ImageIO.write(renderFrame(-1, -1), "png", file.toFile());
            return file;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

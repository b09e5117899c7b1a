// Stand-in for Minecraft's GuiGraphics: draws into a headless BufferedImage through a pose stack
// (fills, fixed-width text, classpath textures, items, tooltips, scissor).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.datafixers.util.Either;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.client.IItemDecorator;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import org.joml.Matrix4f;

/**
 * Paints with Java 2D in call order, so a later draw covers an earlier one, where Minecraft's
 * GuiGraphics renders through OpenGL with depth testing; only the 2D part of the pose is applied,
 * so a z such as the tooltip's 400 changes nothing.
 */
public class GuiGraphics {
    private static final Map<ResourceLocation, Optional<BufferedImage>> TEXTURES = new ConcurrentHashMap<>();
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);

    private final BufferedImage image;
    private final Graphics2D g2;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    /** What was drawn, in order: each text run and each texture blit (what = the text or the texture id). */
    public final List<Drawn> drawn = new ArrayList<>();

    public record Drawn(String what, int x, int y, int color) {}

    public GuiGraphics(BufferedImage image) {
        this.image = image;
        this.g2 = image.createGraphics();
        g2.setComposite(AlphaComposite.SrcOver);
        g2.setFont(AWT_FONT);
    }

    public PoseStack pose() { return pose; }

    /** Applies the scissor (screen space) and the current pose to the AWT context. */
    private Graphics2D prepared() {
        g2.setTransform(new AffineTransform());
        g2.setClip(scissors.peek());
        Matrix4f m = pose.last().pose();
        g2.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        return g2;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if ((color >>> 24) == 0) return;
        Graphics2D g = prepared();
        g.setColor(new Color(color, true));
        g.fill(new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)));
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        scissors.push(scissors.isEmpty() ? r : r.intersection(scissors.peek()));
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        return text(font, text, x, y, opaque(color), shadow) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return segments(font, text, x, y, opaque(color), shadow) + (shadow ? 1 : 0);
    }

    /** Text with no alpha bits is drawn opaque. */
    private static int opaque(int color) {
        // Only a zero alpha byte is made opaque, while Minecraft's Font does so whenever the top
        // six bits are clear, so alphas 1 to 3 stay nearly invisible here.
        return (color >>> 24) == 0 ? color | 0xFF000000 : color;
    }

    /** Draws a component's own text, then its siblings, each in its style colour (inherited when unset). */
    private int segments(Font font, Component c, int x, int y, int color, boolean shadow) {
        TextColor styled = c.getStyle().getColor();
        if (styled != null) color = (color & 0xFF000000) | (styled.getValue() & 0xFFFFFF);
        if (!(c instanceof MutableComponent m)) return text(font, c.getString(), x, y, color, shadow);
        x = text(font, m.ownText(), x, y, color, shadow);
        for (Component sibling : c.getSiblings()) x = segments(font, sibling, x, y, color, shadow);
        return x;
    }

    private int text(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(new Drawn(text, x, y, color));
        // The shadow is the colour at half brightness; Minecraft's Font uses a quarter.
        if (shadow) glyphs(text, x + 1, y + 1, (color & 0xFF000000) | ((color >> 1) & 0x7F7F7F));
        glyphs(text, x, y, color);
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    /**
     * Each code point is an AWT monospaced glyph in a fixed 6 px cell, not a glyph of Minecraft's
     * bitmap font.
     */
    private void glyphs(String text, int x, int y, int color) {
        Graphics2D g = prepared();
        g.setColor(new Color(color, true));
        int cx = x;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            String glyph = new String(Character.toChars(cp));
            // A glyph the AWT font lacks (e.g. fullwidth '＋') is drawn as its compatibility form.
            if (AWT_FONT.canDisplayUpTo(glyph) >= 0) glyph = java.text.Normalizer.normalize(glyph, java.text.Normalizer.Form.NFKC);
            if (!Character.isWhitespace(cp)) g.drawString(glyph, cx, y + 8);
            cx += Font.CHAR_WIDTH;
        }
    }

    /** Draws the (u, v, width, height) region of a texture seen as textureWidth x textureHeight. */
    public void blit(ResourceLocation texture, int x, int y, int blitOffset, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        // blitOffset is ignored, whereas Minecraft uses it as the z depth.
        drawn.add(new Drawn(texture.toString(), x, y, 0));
        Optional<BufferedImage> img = texture(texture);
        if (img.isEmpty()) {
            // A missing texture becomes a flat colour from the id's hash, where Minecraft shows
            // its magenta and black checkerboard.
            fill(x, y, x + width, y + height, flatColor(texture.toString()));
            return;
        }
        BufferedImage tex = img.get();
        float sx = tex.getWidth() / (float) textureWidth, sy = tex.getHeight() / (float) textureHeight;
        prepared().drawImage(tex, x, y, x + width, y + height, Math.round(u * sx), Math.round(v * sy),
                Math.round((u + width) * sx), Math.round((v + height) * sy), null);
    }

    private static Optional<BufferedImage> texture(ResourceLocation id) {
        return TEXTURES.computeIfAbsent(id, rl -> {
            String path = "assets/" + rl.getNamespace() + "/" + rl.getPath();
            try (InputStream in = GuiGraphics.class.getClassLoader().getResourceAsStream(path)) {
                return in == null ? Optional.empty() : Optional.ofNullable(ImageIO.read(in));
            } catch (Exception e) {
                return Optional.empty();
            }
        });
    }

    private static int flatColor(String key) {
        int h = key.hashCode() * 0x9E3779B1;
        return 0xFF000000 | (h & 0x7F7F7F) | 0x404040;
    }

    /** An item is drawn as its item (or block) texture, or as a flat square coloured by its id. */
    public void renderItem(ItemStack stack, int x, int y) {
        // No item model is rendered, unlike Minecraft, which draws the baked model of the stack.
        if (stack.isEmpty()) return;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        ResourceLocation item = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/item/" + id.getPath() + ".png");
        ResourceLocation block = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/block/" + id.getPath() + ".png");
        if (texture(item).isPresent()) blit(item, x, y, 0, 0, 0, 16, 16, 16, 16);
        else if (texture(block).isPresent()) blit(block, x, y, 0, 0, 0, 16, 16, 16, 16);
        else {
            int c = flatColor(id.toString());
            fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | ((c & 0xFEFEFE) >> 1));
            fill(x + 2, y + 2, x + 14, y + 14, c);
        }
    }

    /** The stack count, then the decorators registered for the item. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        if (stack.getCount() != 1) {
            String count = Integer.toString(stack.getCount());
            drawString(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFF, true);
        }
        // The durability bar and cooldown overlay that Minecraft draws here are left out.
        for (IItemDecorator d : RegisterItemDecorationsEvent.decorators(stack.getItem())) d.render(this, font, stack, x, y);
    }

    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int mouseX, int mouseY) {
        List<ClientTooltipComponent> parts = new ArrayList<>();
        for (Component line : lines) parts.add(textLine(line));
        image.ifPresent(data -> parts.add(parts.isEmpty() ? 0 : 1, ClientTooltipComponent.create(data)));
        renderTooltipInternal(font, parts, mouseX, mouseY);
    }

    /** An item's tooltip: its name and Item.appendHoverText, plus what RenderTooltipEvent.GatherComponents adds. */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        List<Component> lines = new ArrayList<>();
        lines.add(stack.getHoverName());
        // Minecraft builds these lines with ItemStack.getTooltipLines, in the level's context and
        // with the advanced-tooltips option, so enchantments and attributes are missing here.
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        List<Either<FormattedText, TooltipComponent>> elements = new ArrayList<>();
        for (Component line : lines) elements.add(Either.left(line));
        if (NeoForge.EVENT_BUS.post(new RenderTooltipEvent.GatherComponents(stack, elements)).isCanceled()) return;
        List<ClientTooltipComponent> parts = new ArrayList<>();
        for (Either<FormattedText, TooltipComponent> e : elements)
            parts.add(e.map(text -> textLine((Component) text), ClientTooltipComponent::create));
        renderTooltipInternal(font, parts, mouseX, mouseY);
    }

    private static ClientTooltipComponent textLine(Component line) {
        return new ClientTooltipComponent() {
            public int getHeight() { return 10; }

            public int getWidth(Font font) { return font.width(line); }

            public void renderImage(Font font, int x, int y, GuiGraphics g) { g.drawString(font, line, x, y, 0xFFFFFFFF, true); }
        };
    }

    private void renderTooltipInternal(Font font, List<ClientTooltipComponent> parts, int mouseX, int mouseY) {
        if (parts.isEmpty()) return;
        int w = 0, h = parts.size() > 1 ? 2 : 0;
        for (ClientTooltipComponent c : parts) {
            w = Math.max(w, c.getWidth(font));
            h += c.getHeight();
        }
        // Beside the pointer, kept inside the image: a dark box with a light outline.
        int x = Math.max(4, mouseX + 10 + w > image.getWidth() ? mouseX - 10 - w : mouseX + 10);
        int y = Math.max(4, Math.min(mouseY - 10, image.getHeight() - h - 4));
        pose.pushPose();
        pose.translate(0f, 0f, 400f);
        fill(x - 4, y - 4, x + w + 4, y + h + 4, 0xE8202028);
        renderOutline(x - 4, y - 4, w + 8, h + 8, 0xFFA0A0B0);
        int cy = y;
        for (int i = 0; i < parts.size(); i++) {
            ClientTooltipComponent c = parts.get(i);
            c.renderImage(font, x, cy, this);
            cy += c.getHeight() + (i == 0 ? 2 : 0);
        }
        pose.popPose();
    }
}

/*
 * Stores the HUD placement as one of nine anchor cells plus an x/y pixel offset. The values are
 * loaded lazily from config/collectibles_hud.json under the game directory on first access and
 * rewritten after every change. Every public accessor and setter except anchorKey is synchronized
 * and calls ensureLoaded first, so the file is read once before any value is returned or changed.
 * An anchor outside 0..8 is ignored, and offsets are clamped to ±96 both when set and when read
 * from disk.
 */
package cn.ixvemex.collectibles.client;

import cn.ixvemex.collectibles.CollectiblesMod;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

/**
 * HUD 布局：以「锚点九宫格 + 像素偏移」摆放 HUD 元素。
 * 持久化到客户端 config 目录（不依赖服务器），每次修改即时写盘。
 */
public final class HudLayout {

    /** 锚点九宫格，3×3，行主序（anchor 0..8） */
    public static final String[] ANCHOR_IDS = {
            "top_left", "top_center", "top_right",
            "middle_left", "center", "middle_right",
            "bottom_left", "bottom_center", "bottom_right"
    };

    /** 默认锚点：左下角 */
    public static final int DEFAULT_ANCHOR = 6;
    /** 像素偏移钳位范围 */
    public static final int OFFSET_LIMIT = 96;

    private static int anchor = DEFAULT_ANCHOR;
    private static int offsetX = 0;
    private static int offsetY = 0;
    /**
     * Set before reading, so a missing or unreadable file still counts as loaded and is not
     * retried; the defaults stay in place.
     */
    private static boolean loaded = false;

    private HudLayout() {}

    public static synchronized int anchor() {
        ensureLoaded();
        return anchor;
    }

    public static synchronized int offsetX() {
        ensureLoaded();
        return offsetX;
    }

    public static synchronized int offsetY() {
        ensureLoaded();
        return offsetY;
    }

    public static synchronized void setAnchor(int value) {
        ensureLoaded();
        // An out-of-range anchor is ignored and nothing is saved.
        if (value >= 0 && value < ANCHOR_IDS.length) {
            anchor = value;
            save();
        }
    }

    public static synchronized void setOffsets(int x, int y) {
        ensureLoaded();
        offsetX = clampOffset(x);
        offsetY = clampOffset(y);
        save();
    }

    public static synchronized void reset() {
        ensureLoaded();
        anchor = DEFAULT_ANCHOR;
        offsetX = 0;
        offsetY = 0;
        save();
    }

    public static String anchorKey(int index) {
        // Expects an index in 0..8; for example, 6 yields collectibles.hud.anchor.bottom_left.
        return "collectibles.hud.anchor." + ANCHOR_IDS[index];
    }

    private static int clampOffset(int value) {
        // For example, 150 becomes 96 and −200 becomes −96.
        return Math.max(-OFFSET_LIMIT, Math.min(OFFSET_LIMIT, value));
    }

    // ====================== 持久化（客户端 config 目录，纯本地无网络） ======================

    private static void ensureLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        read();
    }

    private static Path file() {
        Minecraft mc = Minecraft.getInstance();
        // With no client instance or game directory this returns null, and read and save then do
        // nothing.
        if (mc == null || mc.gameDirectory == null) {
            return null;
        }
        return mc.gameDirectory.toPath().resolve("config").resolve("collectibles_hud.json");
    }

    private static void read() {
        try {
            Path p = file();
            if (p == null || !Files.isRegularFile(p)) {
                return;
            }
            String json = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
            JsonObject o = new Gson().fromJson(json, JsonObject.class);
            if (o == null) {
                return;
            }
            // Each key is applied only if present and primitive. A non-numeric primitive makes
            // getAsInt throw; the catch logs it at debug level, and later keys go unread.
            if (o.has("anchor") && o.get("anchor").isJsonPrimitive()) {
                int a = o.get("anchor").getAsInt();
                if (a >= 0 && a < ANCHOR_IDS.length) {
                    anchor = a;
                }
            }
            if (o.has("offsetX") && o.get("offsetX").isJsonPrimitive()) {
                offsetX = clampOffset(o.get("offsetX").getAsInt());
            }
            if (o.has("offsetY") && o.get("offsetY").isJsonPrimitive()) {
                offsetY = clampOffset(o.get("offsetY").getAsInt());
            }
        } catch (Exception e) {
            CollectiblesMod.LOGGER.debug("读取 HUD 布局失败：{}", e.toString());
        }
    }

    private static void save() {
        try {
            Path p = file();
            if (p == null) {
                return;
            }
            JsonObject o = new JsonObject();
            o.addProperty("anchor", anchor);
            o.addProperty("offsetX", offsetX);
            o.addProperty("offsetY", offsetY);
            // Creates the config directory if needed; Files.write replaces any existing content of
            // the file.
            Files.createDirectories(p.getParent());
            Files.write(p, new Gson().toJson(o).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            CollectiblesMod.LOGGER.debug("保存 HUD 布局失败：{}", e.toString());
        }
    }
}

/*
 * Draws a lock plate on each locked container within 32 blocks of the camera, once per frame at
 * the after-entities render stage, and only when the lock overlay setting is on and ClientLocks
 * holds entries. Each stored position string is parsed, its block state picks a facing, height,
 * size and inset, and the two locked halves of a double chest are merged into one plate at their
 * shared edge. drawQuad then emits a translucent body quad and a larger emissive glow quad, each
 * flushed at once, with vertex writing the single vertices.
 */
package cn.ixvemex.collectibles.client;

import cn.ixvemex.collectibles.ModConfigs;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

public class LockOverlay {
    /**
     * Both render passes sample this one texture.
     */
    private static final ResourceLocation PLATE_TEX =
            ResourceLocation.fromNamespaceAndPath("collectibles", "textures/container/lock_plate.png");
    /**
     * Squared, so the range check in onRenderLevel needs no square root; the range is 32 blocks.
     */
    private static final double MAX_DIST_SQR = 32.0 * 32.0;

    @SubscribeEvent
    public void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per stage each frame; filtering to one stage keeps each plate from
        // being drawn several times.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        if (!ModConfigs.lockOverlay()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        if (ClientLocks.isEmpty()) {
            return;
        }
        // Dimension id string, used by ClientLocks.isLocked when checking a double chest's other
        // half.
        String dim = mc.level.dimension().location().toString();
        Vec3 cam = event.getCamera().getPosition();
        PoseStack ps = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        RenderType baseType = RenderType.entityTranslucent(PLATE_TEX);
        // Entries are raw strings; any that parse to null are skipped.
        for (String raw : ClientLocks.lockedPositions()) {
            BlockPos pos = ClientLocks.parse(raw);
            if (pos == null) {
                continue;
            }
            BlockState state = mc.level.getBlockState(pos);
            // The plate starts at the block's horizontal center; yBase is the block's floor and
            // yCenter is added to it later.
            double cx = pos.getX() + 0.5;
            double cz = pos.getZ() + 0.5;
            double yBase = pos.getY();
            float yCenter;
            float size;
            float depth;
            Direction facing;
            if (state.getBlock() instanceof ChestBlock) {
                facing = state.getValue(ChestBlock.FACING);
                yCenter = 0.34f;
                size = 0.36f;
                // Pulls the plate 1/16 block in from the block face.
                depth = 0.5f - 0.0625f;
                if (state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
                    BlockPos other = pos.relative(ChestBlock.getConnectedDirection(state));
                    BlockState otherState = mc.level.getBlockState(other);
                    // When both halves are locked, only the half with the larger packed position
                    // draws, so the pair gets one plate; if the other half is unlocked or not a
                    // chest, this half draws alone but still centered on the pair.
                    if (otherState.getBlock() instanceof ChestBlock && ClientLocks.isLocked(dim, other)
                            && other.asLong() < pos.asLong()) {
                        continue;
                    }
                    // Midpoint of the two blocks' centers, e.g. x 10 and 11 give (10+11+1)/2 =
                    // 11.0, the edge they share.
                    cx = (pos.getX() + other.getX() + 1) / 2.0;
                    cz = (pos.getZ() + other.getZ() + 1) / 2.0;
                }
            } else if (state.getBlock() instanceof BarrelBlock) {
                facing = state.getValue(BarrelBlock.FACING);
                yCenter = 0.52f;
                size = 0.34f;
                depth = 0.5f;
            } else if (state.getBlock() instanceof ShulkerBoxBlock) {
                // UP is vertical, so the check below replaces it with the side facing the camera.
                facing = Direction.UP;
                yCenter = 0.52f;
                size = 0.4f;
                depth = 0.5f;
            } else if (state.isAir()) {
                continue;
            } else {
                // Blocks with no block entity still get a plate; those whose block entity is not a
                // Container are skipped.
                BlockEntity be = mc.level.getBlockEntity(pos);
                if (be != null && !(be instanceof Container)) {
                    continue;
                }
                facing = stateFacing(state);
                yCenter = 0.34f;
                size = 0.36f;
                depth = 0.5f;
            }
            // Covers blocks with no Direction property or a vertical one.
            if (facing == null || !facing.getAxis().isHorizontal()) {
                facing = horizontalToward(cam, cx, cz);
            }
            // The 0.004 keeps the quad off the plane of the block face.
            double along = depth + 0.004;
            double ax = cx + facing.getStepX() * along;
            double ay = yBase + yCenter;
            double az = cz + facing.getStepZ() * along;
            double dx = ax - cam.x;
            double dy = ay - cam.y;
            double dz = az - cam.z;
            // Distance is measured to the plate's anchor point, not the block center.
            if (dx * dx + dy * dy + dz * dz > MAX_DIST_SQR) {
                continue;
            }
            // body quad
            drawQuad(ps, buffers, cam, ax, ay, az, facing, size, size, 0f, baseType, 0xFFFFFFFF, false);
            // Flushing the body batch here draws it before its glow quad.
            buffers.endBatch(baseType);
            // glow pass: slightly larger and pushed a little further out
            RenderType glowType = RenderType.eyes(PLATE_TEX);
            // 18% larger than the body, e.g. 0.36 becomes 0.4248.
            float glow = size * 1.18f;
            drawQuad(ps, buffers, cam, ax, ay, az, facing, glow, glow, 0.001f, glowType, 0xFFFFC508, true);
            buffers.endBatch(glowType);
        }
    }

    /**
     * Builds the quad around its anchor in camera-relative space: r = (nz, -nx) is the horizontal
     * vector across the face, e.g. NORTH (0,-1) gives r = (-1,0). extraOut moves it further along
     * the normal. Eight vertices make a front face and a reverse-wound back face with the opposite
     * normal, so it shows from both sides. Without glow the argb value is ignored and the color is
     * opaque white.
     */
    private static void drawQuad(PoseStack ps, MultiBufferSource buffers, Vec3 cam, double ax, double ay, double az,
                                 Direction facing, float w, float h, float extraOut, RenderType type, int argb,
                                 boolean glow) {
        float hw = w / 2f;
        float hh = h / 2f;
        float nx = facing.getStepX();
        float nz = facing.getStepZ();
        float rx = nz;
        float rz = -nx;
        float ox = nx * extraOut;
        float oz = nz * extraOut;
        ps.pushPose();
        ps.translate(ax - cam.x + ox, ay - cam.y, az - cam.z + oz);
        PoseStack.Pose pose = ps.last();
        Matrix4f m = pose.pose();
        VertexConsumer vc = buffers.getBuffer(type);
        // Unsigned shift, so a high alpha byte does not sign-extend.
        int a = glow ? (argb >>> 24) : 0xFF;
        int r = glow ? (argb >> 16) & 0xFF : 0xFF;
        int g = glow ? (argb >> 8) & 0xFF : 0xFF;
        int b = glow ? (argb) & 0xFF : 0xFF;
        vertex(vc, m, pose, -rx * hw, -hh, -rz * hw, 0f, 1f, nx, 0f, nz, a, r, g, b);
        vertex(vc, m, pose, rx * hw, -hh, rz * hw, 1f, 1f, nx, 0f, nz, a, r, g, b);
        vertex(vc, m, pose, rx * hw, hh, rz * hw, 1f, 0f, nx, 0f, nz, a, r, g, b);
        vertex(vc, m, pose, -rx * hw, hh, -rz * hw, 0f, 0f, nx, 0f, nz, a, r, g, b);
        // Back face: same corners in reverse order.
        vertex(vc, m, pose, -rx * hw, hh, -rz * hw, 0f, 0f, -nx, 0f, -nz, a, r, g, b);
        vertex(vc, m, pose, rx * hw, hh, rz * hw, 1f, 0f, -nx, 0f, -nz, a, r, g, b);
        vertex(vc, m, pose, rx * hw, -hh, rz * hw, 1f, 1f, -nx, 0f, -nz, a, r, g, b);
        vertex(vc, m, pose, -rx * hw, -hh, -rz * hw, 0f, 1f, -nx, 0f, -nz, a, r, g, b);
        ps.popPose();
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, PoseStack.Pose pose, float x, float y, float z,
                               float u, float v, float nx, float ny, float nz, int a, int r, int g, int b) {
        // Every vertex gets the same constant light value and no overlay.
        vc.addVertex(m, x, y, z).setColor(r, g, b, a).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0).setNormal(pose, nx, ny, nz);
    }

    /**
     * Returns the value of the first Direction-typed property in the state's property order, or
     * null if it has none.
     */
    private static Direction stateFacing(BlockState state) {
        for (Property<?> p : state.getProperties()) {
            if (p.getValueClass() == Direction.class) {
                Object v = state.getValue(p);
                if (v instanceof Direction d) {
                    return d;
                }
            }
        }
        return null;
    }

    /**
     * Picks the horizontal side toward the camera along whichever axis differs more; ties go to
     * the z axis. E.g. dx 3, dz -5 gives NORTH.
     */
    private static Direction horizontalToward(Vec3 cam, double cx, double cz) {
        double dx = cam.x - cx;
        double dz = cam.z - cz;
        if (Math.abs(dx) > Math.abs(dz)) {
            return dx > 0 ? Direction.EAST : Direction.WEST;
        }
        return dz > 0 ? Direction.SOUTH : Direction.NORTH;
    }
}

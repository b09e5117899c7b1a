package cn.ixvemex.collectibles.client;

import cn.ixvemex.collectibles.ModConfigs;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Set;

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
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.bus.api.SubscribeEvent;

import org.joml.Matrix4f;

/**
 * Renders a lock-plate quad on the front of every locked container the client knows about.
 */
// Older twin of LockOverlay: kept compiling, not subscribed (that would draw every plate twice).
public final class LockOverlayRenderer {

  /**
   * Squared so the per-plate distance test needs no square root; plates beyond 32 blocks are
   * skipped.
   */
  private static final double MAX_DIST_SQR = 32.0 * 32.0;
  /**
   * Packed light with both halves at maximum, so the plate ignores world lighting.
   */
  private static final int FULL_BRIGHT = 15728880; // 0xF000F0
  private static final ResourceLocation PLATE_TEX =
      ResourceLocation.fromNamespaceAndPath("collectibles", "textures/container/lock_plate.png");
  // The glow quad is the plate scaled ~18% from centre.
  private static final float GLOW_SCALE = 1.18f;
  private static final int GLOW_COLOR = 0xFFFFC468; // warm gold, opaque (see drawQuad glow branch)

  // Plate height (y fraction of the block) and edge scale, per container shape.
  private static final float CHEST_Y = 0.34f, CHEST_SIZE = 0.36f;
  private static final float BARREL_Y = 0.52f, BARREL_SIZE = 0.34f;
  private static final float SHULKER_Y = 0.52f, SHULKER_SIZE = 0.40f;
  // Forward offset along the facing, to sit just proud of the front face. Chests are inset slightly.
  private static final float CHEST_DEPTH = 0.4375f; // 7px ≈ 0.4375 blocks
  private static final float FLUSH_DEPTH = 0.50f;   // flush on the housing for barrels / shulkers

  private LockOverlayRenderer() {}

  @SubscribeEvent
  public static void onRenderLevel(RenderLevelStageEvent event) {
    // This handler fires for every stage, so drawing is limited to one stage per frame.
    if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
    if (!ModConfigs.lockOverlay()) return;
    Minecraft mc = Minecraft.getInstance();
    // Without a level or player there is nothing to look up or draw against.
    if (mc.level == null || mc.player == null) return;
    Set<String> locked = ClientLocks.current();
    // Nothing is locked, so skip the camera and buffer setup.
    if (locked.isEmpty()) return;
    // Dimension id used for the neighbour-chest lock lookup.
    String dim = mc.level.dimension().location().toString();

    Vec3 cam = event.getCamera().getPosition();
    PoseStack ps = event.getPoseStack();
    MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

    RenderType baseType = RenderType.entityCutoutNoCull(PLATE_TEX);
    RenderType glowType = RenderType.eyes(PLATE_TEX);

    for (String raw : locked) {
      BlockPos pos = ClientLocks.parse(raw);
      if (pos == null) continue;
      BlockState state = mc.level.getBlockState(pos);

      // Horizontal centre of the block and its bottom face; the plate height is added to yBase
      // later.
      double cx = pos.getX() + 0.5, cz = pos.getZ() + 0.5, yBase = pos.getY();
      // A vertical facing also falls back to the camera.
      Direction facing;         // when null, computed from the camera
      float yCenter, size, depth;

      if (state.getBlock() instanceof ChestBlock) {
        facing = state.getValue(ChestBlock.FACING);
        yCenter = CHEST_Y; size = CHEST_SIZE; depth = CHEST_DEPTH;
        // Double chest: only draw on the anchor half (the west/north tile), and centre on both.
        if (state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
          BlockPos other = pos.relative(ChestBlock.getConnectedDirection(state));
          if (mc.level.getBlockState(other).getBlock() instanceof ChestBlock) {
            // Of two locked halves, only the one with the smaller packed position draws, so a
            // double chest gets one plate.
            if (ClientLocks.isLocked(dim, other) && other.asLong() < pos.asLong()) continue; // drawn by anchor
            // Centres on the shared edge: halves at x = 10 and 11 give (10 + 11 + 1) / 2 = 11.0.
            cx = (pos.getX() + other.getX() + 1) / 2.0;
            cz = (pos.getZ() + other.getZ() + 1) / 2.0;
          }
        }
      } else if (state.getBlock() instanceof BarrelBlock) {
        facing = state.getValue(BarrelBlock.FACING);
        yCenter = BARREL_Y; size = BARREL_SIZE; depth = FLUSH_DEPTH;
      } else if (state.getBlock() instanceof ShulkerBoxBlock) {
        // UP is never horizontal, so the check below always replaces it with the camera-facing
        // side.
        facing = Direction.UP; // shulker models have no sided face → use camera-relative
        yCenter = SHULKER_Y; size = SHULKER_SIZE; depth = FLUSH_DEPTH;
      } else if (!state.isAir()) {
        // Other blocks: skip block entities that aren't containers; face along a "facing"
        // property if there is one, otherwise toward the camera.
        BlockEntity be = mc.level.getBlockEntity(pos);
        // Block entities that are not containers get no plate; plain blocks without one still do.
        if (be != null && !(be instanceof Container)) continue;
        facing = stateFacing(state);
        yCenter = CHEST_Y; size = CHEST_SIZE; depth = FLUSH_DEPTH; // use chest-sized plate
      } else {
        continue;
      }
      // Plates are only placed on horizontal faces.
      if (facing == null || !facing.getAxis().isHorizontal()) {
        facing = horizontalToward(cam, cx, cz);
      }
      // Sit just proud of the front face, along its (horizontal) axis.
      double ax = cx + facing.getStepX() * (depth + 0.004);
      double ay = yBase + yCenter;
      double az = cz + facing.getStepZ() * (depth + 0.004);
      double dx = ax - cam.x, dy = ay - cam.y, dz = az - cam.z;
      // Measured from the plate anchor, not the block centre.
      if (dx * dx + dy * dy + dz * dz > MAX_DIST_SQR) continue;

      // Base plate, with no extra forward offset.
      drawQuad(ps, buffers, cam, ax, ay, az, facing, size, size, 0f, baseType, 0xFFFFFFFF, false);
      // Ends this render type's batch before the glow layer is queued.
      buffers.endBatch(baseType);
      // Glow: the plate scaled up and tinted gold, nudged slightly forward, on its own render type.
      drawQuad(ps, buffers, cam, ax, ay, az, facing, size * GLOW_SCALE, size * GLOW_SCALE, 0.001f,
          glowType, GLOW_COLOR, true);
      buffers.endBatch(glowType);
    }
  }

  /**
   * Position-tex-color-normal quad, camera-relative. {@code argb} is the vertex tint, used only
   * when {@code glow} is set; otherwise the quad is drawn white.
   */
  private static void drawQuad(PoseStack ps, MultiBufferSource buffers, Vec3 cam, double ax,
      double ay, double az, Direction facing, float w, float h, float extraOut, RenderType type,
      int argb, boolean glow) {
    // Half extents; vertices are placed symmetrically around the anchor.
    float hw = w / 2f, hh = h / 2f;
    float nx = facing.getStepX(), nz = facing.getStepZ();
    // The facing rotated a quarter turn in the horizontal plane: facing north (0, -1) gives right
    // = (-1, 0).
    float rx = nz, rz = -nx; // right vector, horizontal
    // Full texture UV range.
    float u0 = 0f, u1 = 1f, v0 = 0f, v1 = 1f;
    float ox = nx * extraOut, oz = nz * extraOut; // per-layer forward nudge

    ps.pushPose();
    // Translation is relative to the camera, matching a pose stack that is already
    // camera-relative.
    ps.translate(ax - cam.x + ox, ay - cam.y, az - cam.z + oz);
    PoseStack.Pose pose = ps.last();
    Matrix4f m = pose.pose();
    VertexConsumer vc = buffers.getBuffer(type);

    // Unpacks ARGB: GLOW_COLOR 0xFFFFC468 gives a 255, r 255, g 196, b 104. Non-glow quads are
    // opaque white.
    int a = glow ? (argb >>> 24) : 0xFF, r = glow ? ((argb >> 16) & 0xFF) : 0xFF,
        g = glow ? ((argb >> 8) & 0xFF) : 0xFF, b = glow ? (argb & 0xFF) : 0xFF;
    // front
    vertex(vc, m, pose, -rx * hw, -hh, -rz * hw, u0, v1, nx, 0, nz, a, r, g, b);
    vertex(vc, m, pose, rx * hw, -hh, rz * hw, u1, v1, nx, 0, nz, a, r, g, b);
    vertex(vc, m, pose, rx * hw, hh, rz * hw, u1, v0, nx, 0, nz, a, r, g, b);
    vertex(vc, m, pose, -rx * hw, hh, -rz * hw, u0, v0, nx, 0, nz, a, r, g, b);
    // back, reversed winding
    vertex(vc, m, pose, -rx * hw, hh, -rz * hw, u0, v0, -nx, 0, -nz, a, r, g, b);
    vertex(vc, m, pose, rx * hw, hh, rz * hw, u1, v0, -nx, 0, -nz, a, r, g, b);
    vertex(vc, m, pose, rx * hw, -hh, rz * hw, u1, v1, -nx, 0, -nz, a, r, g, b);
    vertex(vc, m, pose, -rx * hw, -hh, -rz * hw, u0, v1, -nx, 0, -nz, a, r, g, b);
    // Pops the push above so the translation does not leak into later draws.
    ps.popPose();
  }

  private static void vertex(VertexConsumer vc, Matrix4f m, PoseStack.Pose pose, float x, float y, float z,
      float u, float v, float nx, float ny, float nz, int a, int r, int g, int b) {
    vc.addVertex(m, x, y, z).setColor(r, g, b, a).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
        .setLight(FULL_BRIGHT).setNormal(pose, nx, ny, nz);
  }

  /** Reads a "facing" block state property as a {@link Direction}, or {@code null} if absent or not horizontal. */
  private static Direction stateFacing(BlockState state) {
    for (Property<?> p : state.getProperties()) {
      // Matches by name and value type, so any block with a Direction "facing" property qualifies.
      if ("facing".equals(p.getName()) && p.getValueClass() == Direction.class) {
        Direction d = (Direction) state.getValue(p);
        // Up/down facings return null so the caller falls back to the camera.
        return d.getAxis().isHorizontal() ? d : null;
      }
    }
    return null;
  }

  /** Horizontal direction most facing the camera, for blocks with no sided face (e.g. shulker). */
  private static Direction horizontalToward(Vec3 cam, double cx, double cz) {
    double best = Double.NEGATIVE_INFINITY;
    Direction out = Direction.NORTH;
    for (Direction d : Direction.Plane.HORIZONTAL) {
      // Dot product of the side with the block-to-camera offset; the largest value is the side the
      // camera is most in front of.
      double dot = d.getStepX() * (cam.x - cx) + d.getStepZ() * (cam.z - cz);
      // Strict comparison keeps the first side in plane order on a tie.
      if (dot > best) {
        best = dot;
        out = d;
      }
    }
    return out;
  }
}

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
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders a lock-plate quad on the front of every locked container the client knows about.
 */
@Mod.EventBusSubscriber(modid = "collectibles", value = Dist.CLIENT,
    bus = Mod.EventBusSubscriber.Bus.FORGE)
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
      new ResourceLocation("collectibles", "textures/container/lock_plate.png");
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
    Minecraft mc = Minecraft.m_91087_();
    // Without a level or player there is nothing to look up or draw against.
    if (mc.f_91073_ == null || mc.f_91074_ == null) return;
    Set<String> locked = ClientLocks.current();
    // Nothing is locked, so skip the camera and buffer setup.
    if (locked.isEmpty()) return;
    // Dimension id used for the neighbour-chest lock lookup.
    String dim = mc.f_91073_.m_46472_().m_135782_().toString();

    Vec3 cam = event.getCamera().m_90583_();
    PoseStack ps = event.getPoseStack();
    MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

    RenderType baseType = RenderType.m_110458_(PLATE_TEX);
    RenderType glowType = RenderType.m_110488_(PLATE_TEX);

    for (String raw : locked) {
      BlockPos pos = ClientLocks.parse(raw);
      if (pos == null) continue;
      BlockState state = mc.f_91073_.m_8055_(pos);

      // Horizontal centre of the block and its bottom face; the plate height is added to yBase
      // later.
      double cx = pos.m_123341_() + 0.5, cz = pos.m_123343_() + 0.5, yBase = pos.m_123342_();
      // A vertical facing also falls back to the camera.
      Direction facing;         // when null, computed from the camera
      float yCenter, size, depth;

      if (state.m_60734_() instanceof ChestBlock) {
        facing = state.m_61143_(ChestBlock.f_51478_);
        yCenter = CHEST_Y; size = CHEST_SIZE; depth = CHEST_DEPTH;
        // Double chest: only draw on the anchor half (the west/north tile), and centre on both.
        if (state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) {
          BlockPos other = pos.m_121945_(ChestBlock.m_51584_(state));
          if (mc.f_91073_.m_8055_(other).m_60734_() instanceof ChestBlock) {
            // Of two locked halves, only the one with the smaller packed position draws, so a
            // double chest gets one plate.
            if (ClientLocks.isLocked(dim, other) && other.m_121878_() < pos.m_121878_()) continue; // drawn by anchor
            // Centres on the shared edge: halves at x = 10 and 11 give (10 + 11 + 1) / 2 = 11.0.
            cx = (pos.m_123341_() + other.m_123341_() + 1) / 2.0;
            cz = (pos.m_123343_() + other.m_123343_() + 1) / 2.0;
          }
        }
      } else if (state.m_60734_() instanceof BarrelBlock) {
        facing = state.m_61143_(BarrelBlock.f_49042_);
        yCenter = BARREL_Y; size = BARREL_SIZE; depth = FLUSH_DEPTH;
      } else if (state.m_60734_() instanceof ShulkerBoxBlock) {
        // UP is never horizontal, so the check below always replaces it with the camera-facing
        // side.
        facing = Direction.UP; // shulker models have no sided face → use camera-relative
        yCenter = SHULKER_Y; size = SHULKER_SIZE; depth = FLUSH_DEPTH;
      } else if (!state.m_60795_()) {
        // Other blocks: skip block entities that aren't containers; face along a "facing"
        // property if there is one, otherwise toward the camera.
        BlockEntity be = mc.f_91073_.m_7702_(pos);
        // Block entities that are not containers get no plate; plain blocks without one still do.
        if (be != null && !(be instanceof net.minecraft.world.Container)) continue;
        facing = stateFacing(state);
        yCenter = CHEST_Y; size = CHEST_SIZE; depth = FLUSH_DEPTH; // use chest-sized plate
      } else {
        continue;
      }
      // Plates are only placed on horizontal faces.
      if (facing == null || !facing.m_122434_().m_122479_()) {
        facing = horizontalToward(cam, cx, cz);
      }
      // Sit just proud of the front face, along its (horizontal) axis.
      double ax = cx + facing.m_122429_() * (depth + 0.004);
      double ay = yBase + yCenter;
      double az = cz + facing.m_122431_() * (depth + 0.004);
      double dx = ax - cam.f_82479_, dy = ay - cam.f_82480_, dz = az - cam.f_82481_;
      // Measured from the plate anchor, not the block centre.
      if (dx * dx + dy * dy + dz * dz > MAX_DIST_SQR) continue;

      // Base plate, with no extra forward offset.
      drawQuad(ps, buffers, cam, ax, ay, az, facing, size, size, 0f, baseType, 0xFFFFFFFF, false);
      // Ends this render type's batch before the glow layer is queued.
      buffers.m_109912_(baseType);
      // Glow: the plate scaled up and tinted gold, nudged slightly forward, on its own render type.
      drawQuad(ps, buffers, cam, ax, ay, az, facing, size * GLOW_SCALE, size * GLOW_SCALE, 0.001f,
          glowType, GLOW_COLOR, true);
      buffers.m_109912_(glowType);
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
    float nx = facing.m_122429_(), nz = facing.m_122431_();
    // The facing rotated a quarter turn in the horizontal plane: facing north (0, -1) gives right
    // = (-1, 0).
    float rx = nz, rz = -nx; // right vector, horizontal
    // Full texture UV range.
    float u0 = 0f, u1 = 1f, v0 = 0f, v1 = 1f;
    float ox = nx * extraOut, oz = nz * extraOut; // per-layer forward nudge

    ps.m_85836_();
    // Translation is relative to the camera, matching a pose stack that is already
    // camera-relative.
    ps.m_85837_(ax - cam.f_82479_ + ox, ay - cam.f_82480_, az - cam.f_82481_ + oz);
    PoseStack.Pose pose = ps.m_85850_();
    Matrix4f m = pose.m_252922_();
    Matrix3f nm = pose.m_252943_();
    VertexConsumer vc = buffers.m_6299_(type);

    // Unpacks ARGB: GLOW_COLOR 0xFFFFC468 gives a 255, r 255, g 196, b 104. Non-glow quads are
    // opaque white.
    int a = glow ? (argb >>> 24) : 0xFF, r = glow ? ((argb >> 16) & 0xFF) : 0xFF,
        g = glow ? ((argb >> 8) & 0xFF) : 0xFF, b = glow ? (argb & 0xFF) : 0xFF;
    // front
    vertex(vc, m, nm, -rx * hw, -hh, -rz * hw, u0, v1, nx, 0, nz, a, r, g, b);
    vertex(vc, m, nm, rx * hw, -hh, rz * hw, u1, v1, nx, 0, nz, a, r, g, b);
    vertex(vc, m, nm, rx * hw, hh, rz * hw, u1, v0, nx, 0, nz, a, r, g, b);
    vertex(vc, m, nm, -rx * hw, hh, -rz * hw, u0, v0, nx, 0, nz, a, r, g, b);
    // back, reversed winding
    vertex(vc, m, nm, -rx * hw, hh, -rz * hw, u0, v0, -nx, 0, -nz, a, r, g, b);
    vertex(vc, m, nm, rx * hw, hh, rz * hw, u1, v0, -nx, 0, -nz, a, r, g, b);
    vertex(vc, m, nm, rx * hw, -hh, rz * hw, u1, v1, -nx, 0, -nz, a, r, g, b);
    vertex(vc, m, nm, -rx * hw, -hh, -rz * hw, u0, v1, -nx, 0, -nz, a, r, g, b);
    // Pops the push above so the translation does not leak into later draws.
    ps.m_85849_();
  }

  private static void vertex(VertexConsumer vc, Matrix4f m, Matrix3f nm, float x, float y, float z,
      float u, float v, float nx, float ny, float nz, int a, int r, int g, int b) {
    vc.m_252986_(m, x, y, z).m_6122_(r, g, b, a).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_)
        .m_85969_(FULL_BRIGHT).m_252939_(nm, nx, ny, nz).m_5752_();
  }

  /** Reads a "facing" block state property as a {@link Direction}, or {@code null} if absent or not horizontal. */
  private static Direction stateFacing(BlockState state) {
    for (net.minecraft.world.level.block.state.properties.Property<?> p : state.m_61147_()) {
      // Matches by name and value type, so any block with a Direction "facing" property qualifies.
      if ("facing".equals(p.m_61708_()) && p.m_61709_() == Direction.class) {
        Direction d = (Direction) state.m_61143_(p);
        // Up/down facings return null so the caller falls back to the camera.
        return d.m_122434_().m_122479_() ? d : null;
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
      double dot = d.m_122429_() * (cam.f_82479_ - cx) + d.m_122431_() * (cam.f_82481_ - cz);
      // Strict comparison keeps the first side in plane order on a tie.
      if (dot > best) {
        best = dot;
        out = d;
      }
    }
    return out;
  }
}

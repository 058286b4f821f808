/*
 * Shows claim boundaries on the client while the toggle is on, in two ways. Every eighth client
 * tick it spawns particle outlines on the ground. Each frame, after particles render, it draws
 * line boxes along every edge block, with floating rails and posts. Rectangles come from
 * ClaimEditorClient when its dimension matches, then from ClaimMapClient, and from the packed
 * strings in ClientEconomyState only if neither gave any; the ClaimManagementScreen preview is
 * drawn last in its own colour. Static fields hold a tick counter and a remembered player height
 * that keeps rails steady while jumping, and setEnabled(false) clears them.
 */
package com.zalletec.rangeseconomy;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "rangeseconomy", value = Dist.CLIENT)
public final class ClaimBoundaryRenderer {
    private ClaimBoundaryRenderer() {}

    /**
     * Both event handlers return at once while this is false. Writing the field directly skips the
     * reset that setEnabled performs.
     */
    public static boolean enabled = false;
    /**
     * Half-width in blocks of the square around the player inside which line boxes are drawn;
     * rectangles outside it are skipped and the rest are clipped to it.
     */
    private static final int DISTANCE = 192;
    /**
     * NaN means no height has been captured yet; segment then falls back to the player's current
     * Y.
     */
    private static double stableDisplayY = Double.NaN;
    /**
     * Dimension the stored height belongs to; the empty value forces a fresh capture on the next
     * frame.
     */
    private static String stableDimension = "";
    private static int particleTicks;

    /**
     * Disabling resets the counter and stored height so the next enable starts clean in whatever
     * dimension the player is in.
     */
    public static void setEnabled(boolean value) {
        enabled = value;
        if (!value) {
            stableDisplayY = Double.NaN;
            stableDimension = "";
            particleTicks = 0;
        }
    }

    @SubscribeEvent
    public static void particles(ClientTickEvent.Post event) {
        // Pre-increment means particles first appear on the eighth enabled tick after a reset,
        // then on ticks 16, 24 and so on.
        if (!enabled || ++particleTicks % 8 != 0) {
            return;
        }
        var mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        String dimension = mc.level.dimension().location().toString();
        // Editor plots are only valid for the dimension they were sent with.
        if (dimension.equals(ClaimEditorClient.dimension())) {
            for (var plot : ClaimEditorClient.plots()) {
                particleOutline(mc, plot.minX(), plot.minZ(), plot.maxX(), plot.maxZ(), plot.subdivision(), false);
            }
        }
        if (ClaimManagementScreen.previewActive) {
            particleOutline(mc, ClaimManagementScreen.previewMinX, ClaimManagementScreen.previewMinZ, ClaimManagementScreen.previewMaxX, ClaimManagementScreen.previewMaxZ, ClaimManagementScreen.previewSubdivision, true);
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Filtering on one stage makes the boxes draw once per frame rather than once per stage.
        if (!enabled || event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        var mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || event.getPoseStack() == null) {
            return;
        }
        PoseStack pose = event.getPoseStack();
        var camera = event.getCamera().getPosition();
        pose.pushPose();
        // Boxes are built in world coordinates, so shifting by the negative camera position turns
        // them into camera-relative positions.
        pose.translate(-camera.x, -camera.y, -camera.z);
        var buffer = mc.renderBuffers().bufferSource();
        String dimension = mc.level.dimension().location().toString();
        updateStableDisplayY(mc, dimension);
        // Keys stop a rectangle present in both sources from being drawn twice. They also decide
        // the fallback below: a key counts even when draw skipped the plot for being out of range.
        Set<String> drawn = new HashSet<>();
        if (dimension.equals(ClaimEditorClient.dimension())) {
            for (var plot : ClaimEditorClient.plots()) {
                String key = key(plot.minX(), plot.minZ(), plot.maxX(), plot.maxZ(), plot.subdivision());
                if (drawn.add(key)) {
                    draw(plot.minX(), plot.minZ(), plot.maxX(), plot.maxZ(), plot.subdivision(), false, pose, buffer, mc);
                }
            }
        }
        for (var plot : ClaimMapClient.forDimension(dimension)) {
            String key = key(plot.minX(), plot.minZ(), plot.maxX(), plot.maxZ(), plot.subdivision());
            if (drawn.add(key)) {
                draw(plot.minX(), plot.minZ(), plot.maxX(), plot.maxZ(), plot.subdivision(), false, pose, buffer, mc);
            }
        }
        // The packed bounds are used only when neither list had any plot for this dimension.
        if (drawn.isEmpty()) {
            drawPacked(ClientEconomyState.bounds, false, pose, buffer, mc, drawn);
            drawPacked(ClientEconomyState.subdivisionBounds, true, pose, buffer, mc, drawn);
        }
        if (ClaimManagementScreen.previewActive) {
            draw(ClaimManagementScreen.previewMinX, ClaimManagementScreen.previewMinZ, ClaimManagementScreen.previewMaxX, ClaimManagementScreen.previewMaxZ, ClaimManagementScreen.previewSubdivision, true, pose, buffer, mc);
        }
        // Flushes the batched line geometry while the camera translation is still on the stack.
        buffer.endBatch(RenderType.lines());
        pose.popPose();
    }

    /**
     * The prefix keeps a claim and a subdivision with identical corners distinct, e.g.
     * "C:0:0:15:15" versus "S:0:0:15:15".
     */
    private static String key(int minX, int minZ, int maxX, int maxZ, boolean subdivision) {
        return (subdivision ? "S:" : "C:") + minX + ":" + minZ + ":" + maxX + ":" + maxZ;
    }

    /**
     * Rows are separated by "; " and each holds minX,minZ,maxX,maxZ. A row with another field
     * count or a non-integer is skipped, so an empty string draws nothing.
     */
    private static void drawPacked(String packed, boolean subdivision, PoseStack pose, MultiBufferSource.BufferSource buffer, Minecraft mc, Set<String> drawn) {
        for (String row : packed.split("; ")) {
            String[] p = row.split(",");
            if (p.length == 4) {
                try {
                    int minX = Integer.parseInt(p[0]);
                    int minZ = Integer.parseInt(p[1]);
                    int maxX = Integer.parseInt(p[2]);
                    int maxZ = Integer.parseInt(p[3]);
                    if (drawn.add(key(minX, minZ, maxX, maxZ, subdivision))) {
                        draw(minX, minZ, maxX, maxZ, subdivision, false, pose, buffer, mc);
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }

    /**
     * Bounds are inclusive block coordinates, so the far edges lie on the maxX+1 and maxZ+1
     * boundaries. Colour is yellow-orange for the preview, blue for a subdivision and green for a
     * claim.
     */
    private static void draw(int minX, int minZ, int maxX, int maxZ, boolean subdivision, boolean preview, PoseStack pose, MultiBufferSource.BufferSource buffer, Minecraft mc) {
        int px = mc.player.getBlockX();
        int pz = mc.player.getBlockZ();
        // Example with the player at x=0: minX=193 is beyond 0+192 and is skipped, while maxX=-193
        // gives maxX+1=-192, which is not below -192, so it stays.
        if (minX > px + DISTANCE || maxX + 1 < px - DISTANCE || minZ > pz + DISTANCE || maxZ + 1 < pz - DISTANCE) {
            return;
        }
        float red = preview ? 1f : subdivision ? 0.05f : 0.13f;
        float green = preview ? 0.77f : subdivision ? 0.80f : 1f;
        float blue = preview ? 0.10f : subdivision ? 1f : 0.20f;
        int lowX = Math.max(minX, px - DISTANCE);
        int highX = Math.min(maxX, px + DISTANCE);
        int lowZ = Math.max(minZ, pz - DISTANCE);
        int highZ = Math.min(maxZ, pz + DISTANCE);
        for (int x = lowX; x <= highX; x++) {
            // Each edge line also needs its own coordinate within range, so a far edge of an
            // overlapping rectangle is left out.
            if (Math.abs(minZ - pz) <= DISTANCE) segment(x, minZ, true, red, green, blue, pose, buffer, mc);
            // When the far edge coincides with the near one, the second copy is skipped.
            if (maxZ + 1 != minZ && Math.abs(maxZ + 1 - pz) <= DISTANCE) segment(x, maxZ + 1, true, red, green, blue, pose, buffer, mc);
        }
        for (int z = lowZ; z <= highZ; z++) {
            if (Math.abs(minX - px) <= DISTANCE) segment(minX, z, false, red, green, blue, pose, buffer, mc);
            if (maxX + 1 != minX && Math.abs(maxX + 1 - px) <= DISTANCE) segment(maxX + 1, z, false, red, green, blue, pose, buffer, mc);
        }
    }

    /**
     * Draws one block-long piece of edge: a thin box on the ground, three rails one block apart at
     * the stable height, and a vertical post on alternating columns.
     */
    private static void segment(int x, int z, boolean alongX, float r, float g, float b, PoseStack pose, MultiBufferSource.BufferSource buffer, Minecraft mc) {
        BlockPos column = new BlockPos(x, mc.player.getBlockY(), z);
        // Columns in unloaded chunks are skipped, which also avoids scanning blocks there.
        if (!mc.level.hasChunkAt(column)) return;
        double ground = stableGroundSurface(mc, x, z);

        renderWorldBox(pose, buffer, new AABB(
                x - 0.10, ground + 0.08, z - 0.10,
                alongX ? x + 1.10 : x + 0.10,
                ground + 0.30,
                alongX ? z + 0.10 : z + 1.10
        ), r, g, b);

        // Using the remembered height keeps the rails level instead of following each jump.
        double base = (Double.isFinite(stableDisplayY) ? stableDisplayY : mc.player.getY()) + 0.10;
        for (double y : new double[] {base, base + 1.0, base + 2.0}) {
            renderWorldBox(pose, buffer, new AABB(
                    x - 0.14, y, z - 0.14,
                    alongX ? x + 1.14 : x + 0.14,
                    y + 0.18,
                    alongX ? z + 0.14 : z + 1.14
            ), r, g, b);
        }
        // floorMod keeps the test correct for negative coordinates, so posts stand on every other
        // column in a checkerboard, e.g. (0,0) and (-1,1) but not (-1,0).
        if (Math.floorMod(x + z, 2) == 0) {
            renderWorldBox(pose, buffer, new AABB(
                    x - 0.16, base - 0.90, z - 0.16,
                    x + 0.16, base + 3.10, z + 0.16
            ), r, g, b);
        }
    }

    /**
     * Uses a smaller 72-block radius and steps of 2 blocks to limit particle counts, then adds
     * vertical columns at the four corners.
     */
    private static void particleOutline(Minecraft mc, int minX, int minZ, int maxX, int maxZ, boolean subdivision, boolean preview) {
        int px = mc.player.getBlockX();
        int pz = mc.player.getBlockZ();
        int radius = 72;
        if (minX > px + radius || maxX + 1 < px - radius || minZ > pz + radius || maxZ + 1 < pz - radius) {
            return;
        }
        var type = preview ? ParticleTypes.ELECTRIC_SPARK : subdivision ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.HAPPY_VILLAGER;
        int step = 2;
        // Stepping starts from the clipped low end, so which blocks get particles can shift as the
        // player moves.
        for (int x = Math.max(minX, px - radius); x <= Math.min(maxX, px + radius); x += step) {
            spawnParticle(mc, type, x + 0.5, minZ);
            if (maxZ + 1 != minZ) spawnParticle(mc, type, x + 0.5, maxZ + 1);
        }
        for (int z = Math.max(minZ, pz - radius); z <= Math.min(maxZ, pz + radius); z += step) {
            spawnParticle(mc, type, minX, z + 0.5);
            if (maxX + 1 != minX) spawnParticle(mc, type, maxX + 1, z + 0.5);
        }
        // Corners use maxX+1 and maxZ+1 so the columns stand on the outer boundary lines, matching
        // the edge particles.
        for (int[] corner : new int[][] {{minX, minZ}, {minX, maxZ + 1}, {maxX + 1, minZ}, {maxX + 1, maxZ + 1}}) {
            if (Math.abs(corner[0] - px) > radius || Math.abs(corner[1] - pz) > radius) continue;
            if (!mc.level.hasChunkAt(new BlockPos(corner[0], mc.player.getBlockY(), corner[1]))) continue;
            double ground = stableGroundSurface(mc, corner[0], corner[1]);
            // Rises in 0.75 steps, giving particles at 0.40, 1.15, 1.90 and 2.65 above ground, and
            // one near 3.40 if floating-point rounding allows.
            for (double y = ground + 0.40; y <= ground + 3.40; y += 0.75) {
                mc.level.addParticle(type, corner[0] + 0.02, y, corner[1] + 0.02, 0.0, 0.01, 0.0);
            }
        }
    }

    /**
     * Two particles per point, one just above ground and one 1.15 higher, each drifting slowly
     * upward.
     */
    private static void spawnParticle(Minecraft mc, ParticleOptions particle, double x, double z) {
        BlockPos column = new BlockPos((int) Math.floor(x), mc.player.getBlockY(), (int) Math.floor(z));
        if (!mc.level.hasChunkAt(column)) return;
        double y = stableGroundSurface(mc, (int) Math.floor(x), (int) Math.floor(z)) + 0.25;
        mc.level.addParticle(particle, x, y, z, 0.0, 0.015, 0.0);
        mc.level.addParticle(particle, x, y + 1.15, z, 0.0, 0.01, 0.0);
    }

    /**
     * On the first frame in a new dimension the player's Y is taken even while airborne, so the
     * rails always have a height.
     */
    private static void updateStableDisplayY(Minecraft mc, String dimension) {
        if (!dimension.equals(stableDimension)) {
            stableDimension = dimension;
            stableDisplayY = mc.player.getY();
        }

        // Keep player-relative render lines stable while airborne; refresh the height
        // only while the player is on the ground.
        if (mc.player.onGround()) {
            stableDisplayY = mc.player.getY();
        }
    }

    /**
     * Starts below the heightmap top and scans down at most 48 blocks. Air, logs and leaves are
     * passed over so outlines sit under trees. Returns the top face of the first fluid or
     * colliding block, or the heightmap top if none lies in range.
     */
    private static double stableGroundSurface(Minecraft mc, int x, int z) {
        int top = mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // Clamping keeps the scan from going below the world's lowest buildable Y.
        int minY = Math.max(mc.level.getMinBuildHeight(), top - 48);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, top - 1, z);
        for (int y = top - 1; y >= minY; y--) {
            pos.set(x, y, z);
            BlockState state = mc.level.getBlockState(pos);
            if (state.isAir() || state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES)) continue;
            if (!state.getFluidState().isEmpty()) return y + 1.0;
            if (!state.getCollisionShape(mc.level, pos).isEmpty()) return y + 1.0;
        }
        return top;
    }

    private static void renderWorldBox(
            PoseStack pose,
            MultiBufferSource.BufferSource buffer,
            AABB worldBox,
            float red,
            float green,
            float blue
    ) {
        // Alpha is fixed at 1, so boxes are opaque in their colour.
        LevelRenderer.renderLineBox(
                pose,
                buffer.getBuffer(RenderType.lines()),
                worldBox,
                red,
                green,
                blue,
                1.0f
        );
    }
}

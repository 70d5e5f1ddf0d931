package dev.dradanor.module.themes;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.effects.FogModule;
import dev.dradanor.module.effects.GroundTops;
import dev.dradanor.module.effects.Noise;
import dev.dradanor.module.effects.PetalRainModule;
import dev.dradanor.module.larp.LarpLight;
import dev.dradanor.module.render.PinkSkyModule;
import dev.dradanor.module.render.TimeChangerModule;
import dev.dradanor.module.theme.WallpaperModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.Mc;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Autumn.
 *
 * The foliage ramp runs through red, orange and gold in patches, rather than a flat
 * recolour; leaves fall and lie on the ground; the light turns warm and low.
 */
public class AutumnThemeModule extends ThemeModule {

    private final BoolSetting goldenHour = add(new BoolSetting("Golden Hour", "Keep the sun low and warm in the late afternoon", true));
    private final BoolSetting fallenLeaves = add(new BoolSetting("Fallen Leaves", "Leaves lying on the ground, thickest under the trees", true));
    private final NumberSetting fallenAmount = (NumberSetting) add(new NumberSetting("Fallen Amount", "How thickly leaves lie on the ground", 1.0, 0.2, 3.0, 0.1))
            .visibleWhen(fallenLeaves::get);
    private final BoolSetting fallingLeaves = add(new BoolSetting("Falling Leaves", "Leaves drifting down off the trees", true));
    private final NumberSetting fallingAmount = (NumberSetting) add(new NumberSetting("Falling Amount", "How many leaves fall off the trees", 1.0, 0.2, 4.0, 0.1))
            .visibleWhen(fallingLeaves::get);
    private final BoolSetting breeze = add(new BoolSetting("Breeze", "Leaves blowing past on the wind", true));
    private final BoolSetting haze = add(new BoolSetting("Haze", "A soft amber haze in the distance", true));
    private final BoolSetting pumpkins = add(new BoolSetting("Pumpkins", "Pumpkins at the foot of trees, some lit as jack-o'-lanterns at night", true));
    private final BoolSetting morningMist = add(new BoolSetting("Morning Mist", "Mist lying low over the ground at dawn", true));
    private final BoolSetting floatingLeaves = add(new BoolSetting("Floating Leaves", "Fallen leaves drifting on the water", true));

    private static final Identifier LITTER = Identifier.withDefaultNamespace("textures/block/leaf_litter.png");

    /** A pumpkin at the foot of a tree: where, how big, which way it faces, its light, and whether it is carved. */
    private record Pumpkin(float x, float y, float z, float size, float yaw, float light, boolean carved) {}

    private static final Identifier PUMPKIN_SIDE = Identifier.withDefaultNamespace("textures/block/pumpkin_side.png");
    private static final Identifier PUMPKIN_TOP = Identifier.withDefaultNamespace("textures/block/pumpkin_top.png");
    private static final Identifier JACK = Identifier.withDefaultNamespace("textures/block/jack_o_lantern.png");
    private final ColumnScan<Pumpkin> pumpkinScan = new ColumnScan<>(24, 20);

    private final GroundLitter floating = new GroundLitter(GroundTops.Mode.WATER, LITTER, FALLEN,
            40, 0.9f, 0.9f, 0.16f, 0.10f);
    private final GroundLitter fallen = new GroundLitter(LITTER, FALLEN,
            24, 0.5f, 2.6f, 0.16f, 0.10f);

    private final RandomSource random = RandomSource.create();

    /** Tree leaves from red through orange to gold; then the darker ones that have already come down. */
    private static final int[] LEAVES = {0xFFC8341C, 0xFFE0561A, 0xFFF07E1C, 0xFFF4A526, 0xFFF2C93A, 0xFFB8B83A};
    /**
     * Static, so it is already set when the instance fields above pass it to GroundLitter.
     */
    private static final int[] FALLEN = {0xFFC0461E, 0xFFDA6A22, 0xFFE89A30, 0xFFB5602A, 0xFFD9B044, 0xFF9E4A22};

    public AutumnThemeModule() {
        super("Autumn", "Orange, red and gold trees, leaves falling and lying on the ground, golden grass and a warm low sun");
    }

    @Override
    protected void build(Preset preset) {
        if (goldenHour.get()) preset.on(TimeChangerModule.class).set("Time", 11300);

        preset.on(PinkSkyModule.class)
                .set("Color", 0xFFFFB070)
                .set("Strength", tinted(0.45))
                .set("Everything", true)
                .set("Everything Strength", tinted(0.14))
                .set("Sky", true)
                .set("Fog", true)
                .set("Clouds", true)
                .set("Sunset", true)
                .set("Water Fog", false)
                .set("World Tint", true)
                .set("World Strength", tinted(0.14));

        if (haze.get()) {
            preset.on(FogModule.class)
                    .set("Color", 0xFFF2C894)
                    .set("Start", 14)
                    .set("End", 130)
                    .set("Density", 0.40)
                    .set("Height", 35)
                    .set("Darker At Night", true);
        }

        if (breeze.get()) {
            preset.on(PetalRainModule.class)
                    .set("Mode", PetalRainModule.Mode.SAKURA)
                    .set("Amount", 220)
                    .set("Radius", 20)
                    .set("Fall Speed", 0.70)
                    .set("Size", 1.3)
                    .set("Outdoors Only", true)
                    .set("Color", 0xFFF08A22)
                    .set("Second Color", 0xFFC8341C);
        }

        if (menu.get()) preset.on(WallpaperModule.class).set("Preset", WallpaperModule.Preset.AUTUMN);
    }

    // -- Foliage colours ----------------------------------------------------------------

    @Override
    protected int foliageAt(int color, int x, int z) {
        // Big patches of colour plus a little hash off the edges, so the woods read as a
        // season changing rather than a flat recolour. Deterministic per block, so it stays
        // put and is tinted to the same thing every time the chunk mesh is rebuilt.
        float t = Noise.fbm(x + 0.5, z + 0.5, 9.0) * 0.85f + Noise.hash(x * 3, z * 5) * 0.15f;
        // Maps t from 0.20..0.80 onto the whole ramp and clamps outside it. The 0.9999 cap keeps i
        // at most 4, so LEAVES[i + 1] stays in range. For example, t = 0.5 gives 0.5 * 5 = 2.5,
        // which mixes LEAVES[2] and LEAVES[3] halfway.
        float scaled = Math.max(0.0f, Math.min(0.9999f, (t - 0.20f) / 0.60f)) * (LEAVES.length - 1);
        int i = (int) scaled;
        return FxRender.mix(LEAVES[i], LEAVES[i + 1], scaled - i);
    }

    @Override
    protected int fixedLeaf(int color) {
        // Leaves with this fixed colour get a warm one instead.
        return color == 0xFF80A755 ? 0xFFF2C440 : color;
    }

    // -- Falling leaves -----------------------------------------------------------------

    @Override
    public void onTick() {
        super.onTick();

        if (fallingLeaves.get()) dropLeaves();
        if (fallenLeaves.get()) kickLeaves();
        if (pumpkins.get()) pumpkinScan.tick(this::findPumpkin);
    }

    /** Walking through the leaf litter, kicking up a handful of the fallen colours. */
    private void kickLeaves() {
        if (mc.player == null || !mc.player.onGround() || mc.isPaused()) return;

        double speed = Math.hypot(mc.player.getDeltaMovement().x, mc.player.getDeltaMovement().z);
        // Below 0.06 blocks per tick nothing is kicked up. Above that, the chance is speed * 4,
        // capped at 0.9. For example, a speed of 0.1 gives 0.4.
        if (speed < 0.06 || random.nextFloat() > Math.min(0.9, speed * 4)) return;

        // Only where there is litter: on dirt or grass, not on a floor or in a water block.
        BlockState under = mc.level.getBlockState(mc.player.blockPosition().below());
        // Same ground test as the footstep crunch in sounds, so particles and sound appear
        // together.
        if (!under.is(BlockTags.DIRT) && !under.is(Blocks.GRASS_BLOCK)) return;

        for (int i = 0; i < 2; i++) {
            int colour = FALLEN[random.nextInt(FALLEN.length)];
            mc.level.addParticle(ColorParticleOption.create(ParticleTypes.TINTED_LEAVES, colour),
                    mc.player.getX() + (random.nextDouble() - 0.5) * 0.9,
                    mc.player.getY() + 0.3 + random.nextDouble() * 0.6,
                    mc.player.getZ() + (random.nextDouble() - 0.5) * 0.9,
                    0, 0, 0);
        }
    }

    // -- Pumpkins -----------------------------------------------------------------------

    /** Deterministic from the block position, so they stay put; some of them are carved. */
    private void findPumpkin(int x, int z, List<Pumpkin> found) {
        // Only columns whose hash is at most 0.35 are even considered for a pumpkin.
        if (Noise.hash(x * 17 + 3, z * 29 - 7) > 0.35f) return;

        int py = mc.player.getBlockY();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int top = mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;

        // Walk down the column for the bottom of a trunk standing on dirt or grass.
        for (int y = Math.min(top, py + 16); y >= py - 12; y--) {
            if (!mc.level.getBlockState(pos.set(x, y, z)).is(BlockTags.LOGS)) continue;

            BlockState ground = mc.level.getBlockState(pos.set(x, y - 1, z));
            // A log below means this is not the bottom of the trunk. Otherwise the trunk must
            // stand on dirt or grass.
            if (ground.is(BlockTags.LOGS) || (!ground.is(BlockTags.DIRT) && !ground.is(Blocks.GRASS_BLOCK))) continue;

            // Beside the trunk, where a pumpkin would actually be set down.
            int side = (int) (Noise.hash(x * 3, z * 7) * 4) % 4;
            int sx = x + (side == 0 ? 1 : side == 1 ? -1 : 0);
            int sz = z + (side == 2 ? 1 : side == 3 ? -1 : 0);
            if (mc.level.getBlockState(pos.set(sx, y, sz)).isAir()
                    && !mc.level.getBlockState(pos.set(sx, y - 1, sz)).getCollisionShape(mc.level, pos).isEmpty()) {
                float h = Noise.hash(x * 11, z * 13);
                // Offset up to 0.15 from the block centre, size 0.45..0.70, yaw 0..2π, and carved
                // when its own hash is under 0.4.
                found.add(new Pumpkin(sx + 0.5f + (h - 0.5f) * 0.3f, y, sz + 0.5f + (Noise.hash(z, x) - 0.5f) * 0.3f,
                        0.45f + h * 0.25f, h * 6.28f, LarpLight.at(sx + 0.5, y + 0.5, sz + 0.5),
                        Noise.hash(x * 5 + 1, z * 3 + 2) < 0.4f));
            }
            // Only the lowest-scanned trunk base in a column is tried. If its side spot is
            // blocked, the column gets no pumpkin rather than looking further down.
            return;
        }
    }

    @Override
    protected void sounds(ThemeSounds sounds) {
        // A long pull in the wind, rising and falling rather than repeating.
        double t = mc.level.getGameTime() / 20.0;
        // Two slow sines of different periods, clamped at 0, so gust runs 0..1 and rarely repeats.
        float gust = (float) Math.max(0.0, Math.sin(t * 0.11) * 0.7 + Math.sin(t * 0.29 + 2.0) * 0.3);
        boolean open = mc.level.canSeeSky(mc.player.blockPosition().above());
        sounds.loop(SoundEvents.ELYTRA_FLYING, open ? 0.05f + 0.09f * gust : 0.02f, 0.7f + 0.1f * gust);

        // The leaves blowing: more of them when the wind is up.
        if (sounds.every(open ? 3f + (1.0f - gust) * 4f : 12)) {
            sounds.around(SoundEvents.LEAF_LITTER_BREAK, 0.18f + 0.15f * gust, 0.8f + sounds.random().nextFloat() * 0.35f, 8);
        }

        // The crunch underfoot, on ground actually covered by the litter.
        if (sounds.stepped()) {
            BlockState under = mc.level.getBlockState(mc.player.blockPosition().below());
            if (under.is(BlockTags.DIRT) || under.is(Blocks.GRASS_BLOCK)) {
                sounds.at(SoundEvents.LEAF_LITTER_STEP, mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                        0.45f, 0.9f + sounds.random().nextFloat() * 0.2f);
            }
        }

        if (LarpLight.night() > 0.5f && sounds.every(7)) {
            sounds.around(SoundEvents.FIREFLY_BUSH_IDLE, 0.3f, 0.9f + sounds.random().nextFloat() * 0.2f, 12);
        }
    }

    /** Leaves drifting off the trees, as the tinted-leaves particle. */
    private void dropLeaves() {
        if (mc.level == null || mc.player == null || mc.isPaused()) return;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos below = new BlockPos.MutableBlockPos();
        int px = mc.player.getBlockX();
        int py = mc.player.getBlockY();
        int pz = mc.player.getBlockZ();

        // Few per tick is enough: a leaf can sit in the air for a good while.
        float chance = 0.08f * fallingAmount.getFloat();

        for (int i = 0; i < 400; i++) {
            // 400 random samples in a box 33 wide and 25 tall around the player, from 8 below to
            // 16 above.
            pos.set(px + random.nextInt(33) - 16, py + random.nextInt(25) - 8, pz + random.nextInt(33) - 16);

            if (!(mc.level.getBlockState(pos).getBlock() instanceof LeavesBlock)) continue;
            below.set(pos.getX(), pos.getY() - 1, pos.getZ());
            // Only leaves with open air beneath can shed a leaf.
            if (!mc.level.getBlockState(below).isAir()) continue;
            if (random.nextFloat() > chance) continue;

            // Uses the same per-column colour as the tree, so a falling leaf matches the canopy it
            // drops from.
            int color = foliageAt(0, pos.getX(), pos.getZ());
            mc.level.addParticle(ColorParticleOption.create(ParticleTypes.TINTED_LEAVES, color),
                    pos.getX() + random.nextDouble(), pos.getY() - 0.05, pos.getZ() + random.nextDouble(),
                    0, 0, 0);
        }
    }

    // -- Leaves on the ground -----------------------------------------------------------

    @Override
    public void onRender3D(Render3DEvent event) {
        if (fallenLeaves.get()) fallen.render(event, fallenAmount.getFloat());
        if (floatingLeaves.get()) floating.render(event, 1.0f);
        if (pumpkins.get()) pumpkins(event);
        if (morningMist.get()) mist(event);
    }

    /** The pumpkins at the foot of the trees, with lit faces once the sun is gone. */
    private void pumpkins(Render3DEvent event) {
        List<Pumpkin> list = pumpkinScan.found();
        if (list.isEmpty()) return;

        Vec3 cam = event.camera().pos;
        PoseStack.Pose pose = event.matrices().last();
        float night = LarpLight.night();

        // Four sides to wrap, and a top.
        VertexConsumer sides = FxRender.textured(event, PUMPKIN_SIDE, false, false);
        for (Pumpkin p : list) {
            int shade = LarpLight.shade(0xFFFFFFFF, p.light());
            for (int face = 0; face < 4; face++) {
                // At night a carved pumpkin's front is drawn with the lantern face instead.
                if (p.carved() && face == 0 && night > 0.3f) continue;
                box(sides, pose, p, cam, face, shade);
            }
        }

        VertexConsumer tops = FxRender.textured(event, PUMPKIN_TOP, false, false);
        for (Pumpkin p : list) box(tops, pose, p, cam, 4, LarpLight.shade(0xFFFFFFFF, p.light()));

        if (night <= 0.3f) return;

        // The face itself, on the carved side, full-bright so it shows up in the dark.
        VertexConsumer faces = FxRender.textured(event, JACK, false, false);
        for (Pumpkin p : list) {
            // Drawn at full white rather than shaded by light, so the face shows in the dark.
            if (p.carved()) box(faces, pose, p, cam, 0, 0xFFFFFFFF);
        }

        // And a glow around the carved ones.
        VertexConsumer glow = FxRender.textured(event, FxRender.GLOW, true, false);
        for (Pumpkin p : list) {
            if (p.carved()) {
                FxRender.billboard(event, glow, (float) (p.x() - cam.x), (float) (p.y() + p.size() * 0.5 - cam.y),
                        (float) (p.z() - cam.z), 0.9f, 0, FxRender.fade(0xFFFF9A2A, 0.35f * night));
            }
        }
    }

    /** One face of the pumpkin: 0..3 for the sides, 4 for the top. */
    private static void box(VertexConsumer consumer, PoseStack.Pose pose, Pumpkin p, Vec3 cam, int face, int colour) {
        float h = p.size();
        // Half-width 0.55 * size, so a pumpkin is 1.1 times as wide as it is tall.
        float w = h * 0.55f;
        float cos = (float) Math.cos(p.yaw());
        float sin = (float) Math.sin(p.yaw());
        float cx = (float) (p.x() - cam.x);
        float cy = (float) (p.y() - cam.y);
        float cz = (float) (p.z() - cam.z);

        float[][] local;
        if (face == 4) {
            local = new float[][]{{-w, h, -w}, {-w, h, w}, {w, h, w}, {w, h, -w}};
        } else {
            // Side normals: 0 faces +z, 1 faces +x, 2 faces -z and 3 faces -x. The right vector
            // (nz, -nx) spans the face width.
            float nx = face == 0 ? 0 : face == 1 ? 1 : face == 2 ? 0 : -1;
            float nz = face == 0 ? 1 : face == 1 ? 0 : face == 2 ? -1 : 0;
            float rx = nz;
            float rz = -nx;
            // Corners go top-left, bottom-left, bottom-right, top-right to line up with the uv
            // table below.
            local = new float[][]{
                    {nx * w - rx * w, h, nz * w - rz * w},
                    {nx * w - rx * w, 0, nz * w - rz * w},
                    {nx * w + rx * w, 0, nz * w + rz * w},
                    {nx * w + rx * w, h, nz * w + rz * w},
            };
        }

        float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (int i = 0; i < 4; i++) {
            float lx = local[i][0];
            float lz = local[i][2];
            // Rotates each corner by the pumpkin's yaw about the vertical axis, then offsets it to
            // the camera-relative centre.
            FxRender.textured(consumer, pose,
                    cx + lx * cos - lz * sin, cy + local[i][1], cz + lx * sin + lz * cos,
                    uv[i][0], uv[i][1], colour);
        }
    }

    /** Low mist lying over the ground at dawn. */
    private void mist(Render3DEvent event) {
        long day = Mc.dayTime() % 24000L;
        // Rises from 0 to 1 between 21500 and 24000, then falls back to 0 by 3500. For example,
        // day 1750 gives 0.5.
        float dawn = day > 21500 ? (day - 21500) / 2500.0f : day < 3500 ? 1.0f - day / 3500.0f : 0;
        if (dawn <= 0.01f) return;

        Vec3 cam = event.camera().pos;
        VertexConsumer glow = FxRender.textured(event, FxRender.GLOW, false, false);

        // Wall-clock time, so the drift continues even while the game is paused.
        double time = System.nanoTime() / 1.0E9;
        float box = 30;
        float side = box * 2;

        for (int i = 0; i < 70; i++) {
            float hx = Noise.hash(i, 41);
            float hz = Noise.hash(i, 87);
            float hs = Noise.hash(i, 5);

            double wx = hx * side + time * 0.15;
            double wz = hz * side + Math.sin(time * 0.05 + i) * 2;
            float rx = (float) (Mth.positiveModulo(wx - cam.x, side) - box);
            // positiveModulo wraps each puff into a 60-block square centred on the camera. This
            // keeps the mist around the player as they move, with no puffs stored.
            float rz = (float) (Mth.positiveModulo(wz - cam.z, side) - box);

            int ground = mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Mth.floor(cam.x + rx), Mth.floor(cam.z + rz));
            // Fades puffs over the outer 8 blocks of the square. For example, |r| = 26 gives 0.5
            // and |r| = 30 gives 0.
            float edge = Math.min(1.0f, (box - Math.max(Math.abs(rx), Math.abs(rz))) / 8);
            if (edge <= 0) continue;

            FxRender.billboard(event, glow, rx, (float) (ground + 0.4 + hs * 0.8 - cam.y), rz,
                    3.0f + hs * 3.0f, 0.0f, FxRender.fade(0xFFF6EBDC, 0.20f * dawn * edge));
        }
    }

    @Override
    protected void onDisable() {
        // Drops the cached litter and pumpkins, so re-enabling starts from a fresh scan.
        fallen.clear();
        floating.clear();
        pumpkinScan.clear();
        super.onDisable();
    }

    @Override
    protected Tint grass() {
        return new Tint(0xFFC9A54E, 0.55f);
    }

    @Override
    protected Tint foliage() {
        return new Tint(0xFFC98A3A, 0.50f);
    }

    @Override
    protected Tint water() {
        return new Tint(0xFF3F6F86, 0.30f);
    }
}

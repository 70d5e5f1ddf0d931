/*
 * Sets up a winter look by filling a preset of other effect modules and supplying tints and a
 * block look, then adds its own effects on top. Each tick, when icicles or lights are enabled, a
 * shared ColumnScan walks columns around the player and collects Tree and Icicle records into one
 * mixed list. The render pass draws frozen water, tapered icicle quads and bulbs and a star on
 * each tree. Breath particles are spawned on tick, and the sounds hook layers wind and snow
 * crunches. Disabling clears the scan and the ice.
 */
package dev.dradanor.module.themes;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.effects.AuroraModule;
import dev.dradanor.module.effects.FogModule;
import dev.dradanor.module.effects.Noise;
import dev.dradanor.module.effects.PetalRainModule;
import dev.dradanor.module.effects.SnowGroundModule;
import dev.dradanor.module.larp.LarpLight;
import dev.dradanor.module.render.PinkSkyModule;
import dev.dradanor.module.theme.WallpaperModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.util.FxRender;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Winter theme: snow on the ground and falling, frosted plants, an icy sky and frozen water,
 * icicles under leaves and roof edges, Christmas lights on cacti and frosty breath.
 */

public class WinterThemeModule extends ThemeModule {

    /**
     * Texture for the slowly spinning sparkle drawn over each tree's star.
     */
    private static final Identifier SPARKLE = Identifier.fromNamespaceAndPath("dradanor", "textures/sky/sparkle.png");

    /**
     * Root position in world space, where y is the block the icicle hangs from, plus downward
     * length, half-width and the light sampled just below that block.
     */
    private record Icicle(float x, float y, float z, float length, float width, float light) {}

    /** A cactus column dressed up as a Christmas tree, hung with lights and topped with a star. */
    private record Tree(int x, int z, int top, int height, float light) {}

    /**
     * One colour is picked per bulb as (int)(seed2 * 997) mod 5, so seed2 = 0.5 gives 498 % 5 = 3,
     * the fourth entry.
     */
    private static final int[] BULBS = {0xFFFF3B3B, 0xFFFFD24A, 0xFF4AA8FF, 0xFF5CFF7A, 0xFFFF6FD0};

    /**
     * snowyTrees and snowyGrass also drive blocks() and foliage(); mist and aurora are read only
     * when the preset is built.
     */
    private final BoolSetting snowyTrees = add(new BoolSetting("Snowy Trees", "Snow lying on top of the leaves and hanging down their sides", true));
    private final BoolSetting snowyGrass = add(new BoolSetting("Snowy Grass", "Grass blocks covered in snow", true));
    private final BoolSetting icicles = add(new BoolSetting("Icicles", "Icicles hanging from the trees and roof edges", true));
    private final BoolSetting frozenWater = add(new BoolSetting("Frozen Water", "Lakes and rivers round you frozen over with ice", true));
    private final BoolSetting christmasLights = add(new BoolSetting("Christmas Lights", "Twinkling lights and a star on the Christmas trees (cacti, with Snowy Grass on)", true));
    private final BoolSetting breath = add(new BoolSetting("Frosty Breath", "Everyone breathes little clouds in the cold", true));
    private final BoolSetting aurora = add(new BoolSetting("Aurora", "Northern lights at night", true));
    private final BoolSetting mist = add(new BoolSetting("Mist", "A cold mist in the distance", true));

    public WinterThemeModule() {
        super("Winter", "Snow on the ground and falling, frosted plants, an icy sky and water, northern lights at night");
    }

    /**
     * Mist and aurora join the preset only while their settings are on; menu is an inherited
     * setting.
     */
    @Override
    protected void build(Preset p) {
        // One layer of snow blocks with the module's own snowfall off, since falling snow comes
        // from the petal rain in SNOW mode.
        p.on(SnowGroundModule.class)
         .set("Look", SnowGroundModule.Look.BLOCKS).set("Layers", 1).set("Radius", 72).set("Snowfall", false);
        p.on(PetalRainModule.class)
         .set("Mode", PetalRainModule.Mode.SNOW).set("Amount", 700).set("Radius", 26)
         .set("Fall Speed", 0.6).set("Size", 0.8).set("Outdoors Only", true);
        p.on(PinkSkyModule.class)
         .set("Color", 0xFFC4DCF5).set("Strength", tinted(0.6))
         .set("Everything", true).set("Everything Strength", tinted(0.22))
         .set("Sky", true).set("Fog", true).set("Clouds", true).set("Sunset", true)
         .set("Water Fog", true).set("World Tint", true).set("World Strength", tinted(0.25));
        if (mist.get()) {
            p.on(FogModule.class).set("Color", 0xFFE3ECF6).set("Start", 10).set("End", 110).set("Density", 0.5)
                    .set("Height", 30).set("Darker At Night", true);
        }
        if (aurora.get()) {
            p.on(AuroraModule.class).set("Bands", 3).set("Brightness", 0.85).set("Night Only", true);
        }
        if (menu.get()) p.on(WallpaperModule.class).set("Preset", WallpaperModule.Preset.WINTER);
    }

    @Override
    protected ThemeBlocks.Look blocks() {
        // Snowy Grass wins over Snowy Trees: with it on the look is WINTER whatever the trees
        // setting says.
        if (snowyGrass.get()) return ThemeBlocks.Look.WINTER;
        return snowyTrees.get() ? ThemeBlocks.Look.WINTER_TREES : ThemeBlocks.Look.NONE;
    }

    @Override
    protected Tint grass() {
        return new Tint(0xFFF0F5F8, 0.78f);
    }

    @Override
    protected Tint foliage() {
        // Snowy trees get a darker, weaker foliage tint; bare trees are tinted pale and stronger.
        return snowyTrees.get() ? new Tint(0xFF5F8A7C, 0.45f) : new Tint(0xFFD2E3EE, 0.72f);
    }

    @Override
    protected Tint water() {
        return new Tint(0xFFA8DDF5, 0.55f);
    }

    @Override
    public void onTick() {
        super.onTick();
        if (breath.get()) breathe();
        // The scan runs only while one of its consumers is on; the icicle and light settings are
        // checked again at render time.
        if (icicles.get() || christmasLights.get()) scan.tick(this::visit);
    }

    @Override
    protected void onDisable() {
        // Dropping the found list and the ice state keeps stale icicles and trees from drawing if
        // the module is re-enabled somewhere else.
        scan.clear();
        ice.clear();
        super.onDisable();
    }

    /** Frozen ponds and rivers. */
    private final WaterLook ice = new WaterLook(WaterLook.Style.ICE, 56);

    /**
     * Holds both Tree and Icicle records; onRender3D and lights sort them apart with instanceof.
     */
    private final ColumnScan<Object> scan = new ColumnScan<>(22, 20);

    /**
     * Walks one column downward from the lower of the heightmap top and player y + 24, to player y
     * - 12. The first cactus ends the column with a Tree. Leaves or the sturdy-bottomed top block
     * with air beneath give up to three icicles. Non-collidable plants are skipped, and any other
     * solid block ends the column.
     */
    private void visit(int x, int z, java.util.List<Object> found) {
        var pos = new net.minecraft.core.BlockPos.MutableBlockPos();
        int py = mc.player.getBlockY();
        // The heightmap gives the first free y, so minus one is the topmost motion-blocking block.
        int top = mc.level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
        for (int y = Math.min(top, py + 24); y >= py - 12; y--) {
            pos.set(x, y, z);
            BlockState s = mc.level.getBlockState(pos);
            if (s.isAir()) continue;
            if (s.is(net.minecraft.world.level.block.Blocks.CACTUS)) {
                // Cacti stacked on each other count as one tree.
                int h = 1;
                while (h < 12 && mc.level.getBlockState(pos.set(x, y - h, z)).is(net.minecraft.world.level.block.Blocks.CACTUS)) h++;
                // The cactus count stops at 12, and light is sampled one block above the top,
                // where the star sits.
                found.add(new Tree(x, z, y, h, LarpLight.at(x + 0.5, y + 1.5, z + 0.5)));
                return;
            }
            boolean leaf = s.getBlock() instanceof LeavesBlock;
            // Only the column's topmost block can act as a roof.
            boolean roof = y == top && s.isFaceSturdy(mc.level, pos, Direction.DOWN);
            if (leaf || roof) {
                pos.setY(y - 1);
                // Something directly below leaves no room to hang, so scanning carries on lower.
                if (!mc.level.getBlockState(pos).isAir()) continue;
                // Roof icicles hang only off edges with open space beside them.
                java.util.List<Direction> edges = new java.util.ArrayList<>();
                if (roof && !leaf) {
                    for (Direction d : Direction.Plane.HORIZONTAL) {
                        pos.set(x + d.getStepX(), y, z + d.getStepZ());
                        if (mc.level.getBlockState(pos).getCollisionShape(mc.level, pos).isEmpty()) edges.add(d);
                    }
                    // A roof with no open horizontal neighbour is not an edge, so the whole column
                    // ends with nothing.
                    if (edges.isEmpty()) return;
                }
                float light = LarpLight.at(x + 0.5, y - 0.5, z + 0.5);
                for (int i = 0; i < 3; i++) {
                    // The hash is taken from block coordinates, so the same icicles reappear on
                    // every scan; for example h = 0.3 passes the roof threshold but not the leaf
                    // one.
                    float h = Noise.hash(x * 7 + i * 31 + y * 3, z * 11 - i * 17 + y);
                    if (h > (leaf ? 0.22f : 0.55f)) continue;   // leaves hang fewer
                    // A 0.15 inset plus 0.7 times the hash keeps the icicle inside the block for
                    // hash values between zero and one.
                    float ix = x + 0.15f + 0.7f * Noise.hash(x + i * 5, z * 3 + y);
                    float iz = z + 0.15f + 0.7f * Noise.hash(z + i * 9, x * 5 - y);
                    // Roof icicles drip from the outer rim only.
                    if (!edges.isEmpty()) {
                        // The modulo keeps the index in range even if the hash times the size
                        // reaches the size itself.
                        Direction d = edges.get((int) (Noise.hash(x * 3 - i, z + i * 7) * edges.size()) % edges.size());
                        // Moves the icicle to 0.1 from the open face on that axis.
                        if (d.getStepX() != 0) ix = x + (d.getStepX() > 0 ? 0.9f : 0.1f);
                        if (d.getStepZ() != 0) iz = z + (d.getStepZ() > 0 ? 0.9f : 0.1f);
                    }
                    // Leaf icicles are 0.18 plus up to 0.35 long and roof icicles 0.3 plus up to
                    // 0.7, per unit of hash.
                    float length = (leaf ? 0.18f : 0.3f) + Noise.hash(x * 3 + i, z * 13 + y) * (leaf ? 0.35f : 0.7f);
                    // Width grows with the same hash that passed the threshold.
                    found.add(new Icicle(ix, y, iz, length, 0.035f + 0.04f * h, light));
                }
                // A roof ends the column, while leaves continue so that lower leaf blocks can also
                // drip.
                if (roof && !leaf) return;
                continue;
            }
            if (!s.getCollisionShape(mc.level, pos).isEmpty()) return;  // a solid block ends the column
        }
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (frozenWater.get()) ice.render(event);
        var found = scan.found();
        if (found.isEmpty()) return;
        Vec3 cam = event.camera().pos;
        var pose = event.matrices().last();
        if (christmasLights.get() && snowyGrass.get()) lights(event, found, cam);
        if (!icicles.get()) return;
        var quads = FxRender.quads(event, false, false);
        for (Object o : found) {
            if (!(o instanceof Icicle v)) continue;
            float x = (float) (v.x() - cam.x);
            // The small drop keeps the root square from lying exactly on the block's bottom face.
            float y = (float) (v.y() - cam.y) - 0.002f;
            float z = (float) (v.z() - cam.z);
            float w = v.width();
            float tip = y - v.length();
            // Each colour is darkened by the light sampled under the hanging block.
            int root = LarpLight.shade(0xC8BFE0F5, v.light());
            int point = LarpLight.shade(0xE6F4FBFF, v.light());
            int dark = LarpLight.shade(0xC89AC3E0, v.light());
            // Four faces tapering from a square root down to a point.
            FxRender.quad(quads, pose, x - w, y, z - w, root, x + w, y, z - w, root, x, tip, z, point, x, tip, z, point);
            // The faces alternate between root and dark colours so neighbouring sides read apart.
            FxRender.quad(quads, pose, x + w, y, z - w, dark, x + w, y, z + w, dark, x, tip, z, point, x, tip, z, point);
            FxRender.quad(quads, pose, x + w, y, z + w, root, x - w, y, z + w, root, x, tip, z, point, x, tip, z, point);
            FxRender.quad(quads, pose, x - w, y, z + w, dark, x - w, y, z - w, dark, x, tip, z, point, x, tip, z, point);
        }
    }

    /** Christmas lights on each cactus tree and a star above it; the halos glow brighter at night. */
    private void lights(Render3DEvent event, java.util.List<Object> found, Vec3 cam) {
        var glow = FxRender.textured(event, FxRender.GLOW, true, false);
        // Wall-clock seconds, so the twinkle keeps running even when game ticks stall.
        double t = System.nanoTime() / 1e9;
        float night = LarpLight.night();
        for (Object o : found) {
            if (!(o instanceof Tree tree)) continue;
            // The lowest cactus block, since top is the highest one.
            int y0 = tree.top() - tree.height() + 1;
            for (int l = 0; l < tree.height(); l++) {
                for (int i = 0; i < 7; i++) {
                    float seed = Noise.hash(tree.x() * 13 + l * 7 + i * 31, tree.z() * 5 - i);
                    float seed2 = Noise.hash(tree.z() * 11 + i * 17, tree.x() * 3 + l * 13);
                    // Bulb height within its block runs from 0.12 up to about 1.02.
                    float fy = 0.12f + seed * 0.9f;
                    // Bulbs sit on one of the four faces, drawing in toward the top of each block.
                    float half = 0.78f - 0.55999994f * fy / 1.3f + 0.04f;
                    // The whole part picks the side and the fraction picks the place along it; for
                    // example seed2 = 0.6 gives 2.4, side 2, along -0.2, so ox = 0.2 * half and oz
                    // = -half.
                    double around = seed2 * 4.0f;
                    int side = (int) around;
                    float along = (float) (around - side) * 2.0f - 1.0f;
                    float ox = side == 0 ? along * half : side == 1 ? half : side == 2 ? -along * half : -half;
                    float oz = side == 0 ? half : side == 1 ? -along * half : side == 2 ? -half : along * half;
                    float lx = (float) (tree.x() + 0.5 + ox - cam.x);
                    float ly = (float) (y0 + l + fy - cam.y);
                    float lz = (float) (tree.z() + 0.5 + oz - cam.z);
                    // Clipping the negative half of the sine holds each bulb at 0.45 for half its
                    // cycle, peaking at 1, with rate and phase set per bulb.
                    float twinkle = 0.45f + 0.55f * (float) Math.max(0, Math.sin(t * (1.5 + seed * 2) + seed2 * 30));
                    int colour = BULBS[(int) (seed2 * 997) % BULBS.length];
                    FxRender.billboard(event, glow, lx, ly, lz, 0.07f, 0, FxRender.fade(colour, twinkle));
                    // Wider halo, stronger at night.
                    FxRender.billboard(event, glow, lx, ly, lz, 0.2f, 0, FxRender.fade(colour, twinkle * (0.2f + 0.35f * night)));
                }
            }
            // The star floats 0.42 above the top cactus block's upper face.
            float starY = (float) (tree.top() + 1.42 - cam.y);
            FxRender.billboard(event, glow, (float) (tree.x() + 0.5 - cam.x), starY,
                    (float) (tree.z() + 0.5 - cam.z), 0.6f, 0, FxRender.fade(0xFFFFD24A, 0.35f + 0.35f * night));
        }
        // Sparkles use their own textured buffer, drawn after every glow.
        var sparkle = FxRender.textured(event, SPARKLE, true, false);
        for (Object o : found) {
            if (!(o instanceof Tree tree)) continue;
            // Pulse swings between 0.6 and 1.0, offset by tree x so neighbouring trees do not beat
            // together.
            float pulse = 0.8f + 0.2f * (float) Math.sin(t * 2.4 + tree.x());
            FxRender.billboard(event, sparkle,
                    (float) (tree.x() + 0.5 - cam.x), (float) (tree.top() + 1.42 - cam.y),
                    (float) (tree.z() + 0.5 - cam.z), 0.32f * pulse, (float) (t * 0.4), 0xFFFFE27A);
        }
    }

    /** Little white breath-clouds at mouths of nearby players, skipped for invisible players and
     *  underwater. Client-side particles only. */
    private void breathe() {
        // Uses game time, so puffs pause while the game does.
        long time = mc.level.getGameTime();
        for (var who : mc.level.players()) {
            if (who.isInvisible() || who.isUnderWater() || who.distanceToSqr(mc.player) > 32 * 32) continue;
            // Puffs are staggered per player id, a short burst every 50 ticks. Your own breath is
            // skipped in first person.
            long phase = (time + who.getId() * 13L) % 50;
            // Four puffs per 50 ticks, at phases 0, 2, 4 and 6; for example time 1000 and id 5
            // give 1065 % 50 = 15, so no puff.
            if (phase < 8 && phase % 2 == 0) {
                if (who == mc.player && mc.options.getCameraType().isFirstPerson()) continue;
                Vec3 look = who.getViewVector(1.0f);
                // 0.35 ahead of the eyes along the look direction and 0.12 lower.
                Vec3 mouth = who.getEyePosition().add(look.scale(0.35)).add(0, -0.12, 0);
                // The smoke drifts slowly along the horizontal look and slightly upward.
                mc.level.addParticle(ParticleTypes.WHITE_SMOKE, mouth.x, mouth.y, mouth.z,
                        look.x * 0.02, 0.008, look.z * 0.02);
            }
        }
    }

    /** Wind that rises when you're standing in the open and with height, snow crunching underfoot,
     *  and now and then a crunch of snow somewhere nearby. */
    @Override
    protected void sounds(ThemeSounds sounds) {
        double t = mc.level.getGameTime() / 20.0;
        // Two slow sines make an uneven gust, with negatives clamped to zero and a peak of 1.
        float gust = (float) Math.max(0, Math.sin(t * 0.13) * 0.6 + Math.sin(t * 0.37 + 1.7) * 0.4);
        boolean open = mc.level.canSeeSky(mc.player.blockPosition().above());
        // The wind climbs with altitude.
        float height = (float) Math.max(0, Math.min(1, (mc.player.getY() - 62) / 60.0));
        // For example, open sky, gust 0.5 and y = 92 (height 0.5) give 0.12 + 0.1 + 0.06 = 0.28,
        // while under cover the same gust gives 0.055.
        float wind = open ? 0.12f + 0.2f * gust + 0.12f * height : 0.04f + 0.03f * gust;
        // The low bed of gusting wind.
        sounds.loop(net.minecraft.sounds.SoundEvents.ELYTRA_FLYING, wind, 0.5f + 0.12f * gust);

        // Boots crunching in the snow, every step, pitch wobbling so it's never a drumbeat.
        if (sounds.stepped()) {
            var under = mc.level.getBlockState(mc.player.blockPosition().below());
            // Outdoors every step crunches; under cover only the listed blocks do.
            boolean crunch = open || under.is(net.minecraft.world.level.block.Blocks.GRASS_BLOCK)
                    || under.is(net.minecraft.world.level.block.Blocks.SAND)
                    || under.is(net.minecraft.world.level.block.Blocks.SNOW_BLOCK)
                    || under.is(net.minecraft.world.level.block.Blocks.SNOW);
            if (crunch) sounds.at(net.minecraft.sounds.SoundEvents.SNOW_STEP,
                    mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                    0.35f, 0.85f + sounds.random().nextFloat() * 0.25f);
        }

        // Occasional crunch of powder snow somewhere around the player.
        if (sounds.every(14)) {
            sounds.around(net.minecraft.sounds.SoundEvents.POWDER_SNOW_STEP, 0.25f, 0.7f + sounds.random().nextFloat() * 0.3f, 10);
        }
    }

}

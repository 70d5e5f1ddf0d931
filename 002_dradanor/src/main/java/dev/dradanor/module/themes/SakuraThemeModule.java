/*
 * Turns on and tunes other effect modules through a preset, and chooses the block look and the
 * grass, foliage and water tints from the settings. Each tick it also sheds cherry-leaf particles
 * from nearby leaves and moves the lantern scan one slice forward. Each frame it draws the ground
 * petals, the floating petals and the lanterns from the last finished scan. The sound hook runs
 * the wind loop, the chimes, the cherry-leaf steps and the night insects, and keeps the
 * chime-phrase counter between calls. On disable it clears the cached petal builds and the scan,
 * so re-enabling starts from nothing.
 */
package dev.dradanor.module.themes;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.effects.FirefliesModule;
import dev.dradanor.module.effects.FogModule;
import dev.dradanor.module.effects.GroundTops;
import dev.dradanor.module.effects.Noise;
import dev.dradanor.module.effects.PetalRainModule;
import dev.dradanor.module.larp.LarpLight;
import dev.dradanor.module.render.PinkSkyModule;
import dev.dradanor.module.theme.WallpaperModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class SakuraThemeModule extends ThemeModule {

    private static final Identifier PETAL = Identifier.fromNamespaceAndPath("dradanor", "textures/sky/petal.png");
    /**
     * ARGB colours; for each quad GroundLitter picks one entry from a per-block hash.
     */
    private static final int[] PINKS = {0xFFFFB3D6, 0xFFFF9CCB, 0xFFFFC9E2, 0xFFFFDDEC, 0xFFF58BBE};

    private final BoolSetting cherryTrees = add(new BoolSetting("Cherry Trees", "Every tree is a cherry tree: cherry blossom leaves and cherry bark", true));
    private final BoolSetting fallenPetals = add(new BoolSetting("Fallen Petals", "Petals lying on the ground, thickest under the trees", true));
    /**
     * Passed as the amount to the ground-petal renderer, so changing it forces that renderer to
     * rebuild its quads on the next frame.
     */
    private final NumberSetting petalAmount = add(new NumberSetting("Petal Amount", "How thickly petals lie on the ground", 1.0, 0.2, 3.0, 0.1)).visibleWhen(fallenPetals::get);
    private final BoolSetting fallingLeaves = add(new BoolSetting("Falling Leaves", "Blossom drifting down off the trees", true));
    private final NumberSetting leafAmount = add(new NumberSetting("Leaf Amount", "How much blossom falls off the trees", 1.0, 0.2, 4.0, 0.1)).visibleWhen(fallingLeaves::get);
    private final BoolSetting petals = add(new BoolSetting("Petals", "Cherry petals on the breeze all round you", true));
    private final BoolSetting fireflies = add(new BoolSetting("Fireflies", "Fireflies come out at night", true));
    private final BoolSetting haze = add(new BoolSetting("Haze", "A soft pink haze in the distance", true));
    private final BoolSetting floatingPetals = add(new BoolSetting("Floating Petals", "Petals collecting on the water and drifting", true));

    /** Paper lanterns hanging from the branches, glowing after dark. */
    private final BoolSetting lanterns = add(new BoolSetting("Lanterns", "Paper lanterns hanging from the trees, lit at night", true));
    /**
     * x and z are the centre of the column, y is the height of the leaf block the lantern hangs
     * from, drop is how far below that point it hangs, and light is sampled one block under the
     * leaf.
     */
    private record Lantern(float x, float y, float z, float drop, int colour, float light) {
    }

    private static final Identifier LANTERN = Identifier.fromNamespaceAndPath("dradanor", "textures/sky/lantern.png");
    private static final int[] PAPER = {0xFFFFD6E6, 0xFFFF9FB8, 0xFFFFF1D8, 0xFFFF8A8A};
    private static final int[] SCALE = {6, 8, 10, 13, 15, 18, 20, 22}; // pentatonic

    /**
     * Radius 22 gives roughly 1,500 columns; with 20 ticks per sweep, about 77 are checked each
     * tick, so one full sweep takes about 20 ticks.
     */
    private final ColumnScan<Lantern> lanternScan = new ColumnScan<>(22, 20);
    /**
     * Water mode, out to 40 blocks. The open and under-trees densities are equal, so leaf cover
     * has no effect here, and the fixed amount of 1.0 means a rebuild happens only when the ground
     * changes.
     */
    private final GroundLitter floating = new GroundLitter(GroundTops.Mode.WATER, PETAL, PINKS, 40, 1.2f, 1.2f, 0.075f, 0.05f);
    // How many notes of the current chime phrase are left (0 means none),
    // and the tick the last one sounded.
    private int phrase, phraseAt;
    /**
     * Under leaves the base density is 4.5, against 0.6 in the open. For example, with a noise
     * value of 0.5 and an amount of 1, a covered block gets 4.5 × 1.0 = 4.5, which is four petals
     * plus a fifth when its hash falls below 0.5.
     */
    private final GroundLitter fallen = new GroundLitter(PETAL, PINKS, 24, 0.6f, 4.5f, 0.075f, 0.05f);
    private final RandomSource random = RandomSource.create();

    public SakuraThemeModule() {
        super("Sakura", "Every tree a cherry tree, blossom falling and lying on the ground, a soft pink sky and fireflies at night");
    }

    @Override
    protected void build(Preset preset) {
        if (petals.get()) preset
                .on(PetalRainModule.class).set("Mode", PetalRainModule.Mode.SAKURA).set("Amount", 500).set("Radius", 22).set("Fall Speed", 0.8).set("Size", 1.1).set("Outdoors Only", true);

        preset.on(PinkSkyModule.class)
                .set("Color", 0xFFFFB6D9).set("Strength", tinted(0.50))
                .set("Everything", true).set("Everything Strength", tinted(0.18))
                .set("Sky", true).set("Fog", true).set("Clouds", true).set("Sunset", true)
                .set("Water Fog", false)
                .set("World Tint", true).set("World Strength", tinted(0.18));

        if (haze.get()) preset
                .on(FogModule.class).set("Color", 0xFFFFDDEB).set("Start", 16).set("End", 140)
                .set("Density", 0.35).set("Height", 40).set("Darker At Night", true);

        if (fireflies.get()) preset.on(FirefliesModule.class).set("Count", 90).set("Size", 1.4).set("Night Only", true);
        if (menu.get()) preset.on(WallpaperModule.class).set("Preset", WallpaperModule.Preset.SAKURA);
    }

    @Override
    protected ThemeBlocks.Look blocks() {
        // When cherry trees are on, foliage() returns no tint, so the pink foliage tint only
        // applies when they are off.
        return cherryTrees.get() ? ThemeBlocks.Look.SAKURA : ThemeBlocks.Look.NONE;
    }

    @Override
    protected void onDisable() {
        // Drops the built petal quads and the lantern lists, so nothing from the old world or
        // position is drawn after re-enabling.
        fallen.clear();
        floating.clear();
        lanternScan.clear();
        super.onDisable();
    }

    @Override
    public void onTick() {
        super.onTick();
        if (fallingLeaves.get()) dropBlossom();
        // Lanterns appear only once a full sweep has finished, so there is about a second's delay
        // after enabling.
        if (lanterns.get()) lanternScan.tick(this::findLantern);
    }

    /** Hangs a lantern under a leaf block in this column that has three blocks of air below it. */
    private void findLantern(int x, int z, List<Lantern> found) {
        // The cut-off depends only on the column's coordinates, so the same columns are chosen on
        // every sweep and lanterns don't flicker between sweeps.
        if (Noise.hash(x * 23 + 5, z * 31 + 9) > 0.07f) return;
        int py = mc.player.getBlockY();
        int top = mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Searches from the lower of the surface and 18 blocks above the player, down to 10 blocks
        // below the player.
        for (int y = Math.min(top, py + 18); y >= py - 10; y--) {
            if (!(mc.level.getBlockState(p.set(x, y, z)).getBlock() instanceof LeavesBlock)) continue;
            // A solid block directly below lets the search go on further down. If only the second
            // or third block is solid, the whole column is given up.
            if (!mc.level.getBlockState(p.set(x, y - 1, z)).isAir()) continue;
            if (!mc.level.getBlockState(p.set(x, y - 2, z)).isAir()) return;
            if (!mc.level.getBlockState(p.set(x, y - 3, z)).isAir()) return;
            // The same hash sets both the hang length, from 0.7 to 1.3 as h goes from 0 to 1, and
            // the paper colour index (h × 97 modulo 4).
            float h = Noise.hash(x * 7, z * 13);
            found.add(new Lantern(x + 0.5f, y, z + 0.5f, 0.7f + h * 0.6f,
                    PAPER[(int) (h * 97) % PAPER.length], LarpLight.at(x + 0.5, y - 1, z + 0.5)));
            return;
        }
    }

    @Override
    protected void sounds(ThemeSounds sounds) {
        // The wind: a long, quiet rise and fall rather than noise.
        double t = mc.level.getGameTime() / 20.0;
        // Two slow sines with weights 0.6 and 0.4, clamped at zero, so gust stays between 0 and 1.
        // At a full gust the outdoor wind volume is 0.03 + 0.05 = 0.08.
        float gust = (float) Math.max(0, Math.sin(t * 0.13) * 0.6 + Math.sin(t * 0.37 + 1) * 0.4);
        boolean open = mc.level.canSeeSky(mc.player.blockPosition().above());
        sounds.loop(SoundEvents.ELYTRA_FLYING, open ? 0.03f + gust * 0.05f : 0.015f, 0.65f + gust * 0.08f);

        // Wind chimes, which come and go with the breeze — little bright notes.
        if (sounds.every(1.2 + (1 - gust) * 4)) {
            sounds.around(SoundEvents.AMETHYST_BLOCK_CHIME, 0.25f + gust * 0.25f, 0.9f + sounds.random().nextFloat() * 0.5f, 6);
        }
        // The petal chimes come in short phrases rather than as single
        // notes: four to seven on the scale in quick succession, then a
        // rest before the next.
        int tick = (int) mc.level.getGameTime();
        // A new phrase starts only after the last one has run out. Setting phraseAt to now delays
        // the first note by six game ticks, so a seven-note phrase ends 42 ticks after it starts.
        if (phrase == 0 && sounds.every(40)) {
            phrase = 4 + sounds.random().nextInt(4);
            phraseAt = tick;
        }
        if (phrase > 0 && tick - phraseAt >= 6) {
            phraseAt = tick;
            phrase--;
            int note = SCALE[sounds.random().nextInt(SCALE.length)];
            sounds.around(SoundEvents.NOTE_BLOCK_CHIME.value(), 0.22f, ThemeSounds.note(note), 4);
        }

        // Steps on dirt or grass get the vanilla cherry-leaves sound.
        if (sounds.stepped()) {
            BlockState under = mc.level.getBlockState(mc.player.blockPosition().below());
            if (under.is(BlockTags.DIRT) || under.is(Blocks.GRASS_BLOCK))
                sounds.at(SoundEvents.CHERRY_LEAVES_STEP, mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                        0.35f, 0.9f + sounds.random().nextFloat() * 0.2f);
        }

        if (LarpLight.night() > 0.5f && sounds.every(8))
            sounds.around(SoundEvents.FIREFLY_BUSH_IDLE, 0.3f, 0.95f + sounds.random().nextFloat() * 0.2f, 12);
    }

    /** Shed the odd blossom from the trees around you. */
    private void dropBlossom() {
        if (mc.level == null || mc.player == null || mc.isPaused()) return;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos below = new BlockPos.MutableBlockPos();
        int cx = mc.player.getBlockX(), cy = mc.player.getBlockY(), cz = mc.player.getBlockZ();
        // Chance that a leaf block with air under it sheds a petal on a given try.
        float chance = 0.12f * leafAmount.getFloat();
        for (int i = 0; i < 500; i++) {
            // Random samples in a box from −16 to 16 blocks across and −8 to 16 blocks up, around
            // the player's block.
            p.set(cx + random.nextInt(33) - 16, cy + random.nextInt(25) - 8, cz + random.nextInt(33) - 16);
            if (!(mc.level.getBlockState(p).getBlock() instanceof LeavesBlock)) continue;
            below.set(p.getX(), p.getY() - 1, p.getZ());
            if (!mc.level.getBlockState(below).isAir()) continue;
            if (random.nextFloat() > chance) continue;
            // Spawns just under the leaf's bottom face, at a random spot across the block.
            mc.level.addParticle(ParticleTypes.CHERRY_LEAVES,
                    p.getX() + random.nextDouble(), p.getY() - 0.05, p.getZ() + random.nextDouble(), 0, 0, 0);
        }
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (fallenPetals.get()) fallen.render(event, petalAmount.getFloat());
        if (floatingPetals.get()) floating.render(event, 1.0f);
        if (lanterns.get()) lanterns(event);
    }

    private void lanterns(Render3DEvent event) {
        // Reads the last completed sweep, which is empty until the first sweep has finished.
        List<Lantern> list = lanternScan.found();
        if (list.isEmpty()) return;
        Vec3 cam = event.camera().pos;
        PoseStack.Pose pose = event.matrices().last();
        // Wall-clock time rather than game time, so the lanterns keep swaying while the game is
        // paused.
        double t = System.nanoTime() / 1.0e9;
        float night = LarpLight.night();

        // The swing is computed once per lantern and shared by the cord, the
        // lantern and the glow — they are all hung from the same point, so they
        // have to move as one.
        float[] sway = new float[list.size() * 2];
        for (int i = 0; i < list.size(); i++) {
            Lantern l = list.get(i);
            // The phase comes from each lantern's position, so neighbouring lanterns don't swing
            // in step. The amplitude is 0.06 blocks.
            sway[i * 2] = (float) Math.sin(t * 1.1 + l.x() * 0.7) * 0.06f;
            sway[i * 2 + 1] = (float) Math.cos(t * 0.9 + l.z() * 0.7) * 0.06f;
        }

        VertexConsumer strings = FxRender.lines(event);
        for (int i = 0; i < list.size(); i++) {
            Lantern l = list.get(i);
            float x = (float) (l.x() - cam.x), y = (float) (l.y() - cam.y), z = (float) (l.z() - cam.z);
            // The cord's top end stays fixed at the leaf. Its lower end follows the sway and stops
            // 0.25 above the lantern's centre.
            FxRender.line(strings, pose, x, y, z,
                    x + sway[i * 2], y - l.drop() + 0.25f, z + sway[i * 2 + 1],
                    LarpLight.shade(0xFF3A2A22, l.light()), 1.5f);
        }

        VertexConsumer paper = FxRender.textured(event, LANTERN, false, false);
        for (int i = 0; i < list.size(); i++) {
            Lantern l = list.get(i);
            // After dusk the shaded paper is blended toward a warm cream in proportion to the
            // night factor.
            int lit = night > 0.2f ? FxRender.mix(LarpLight.shade(l.colour(), l.light()), 0xFFFFE7B8, night)
                    : LarpLight.shade(l.colour(), l.light());
            FxRender.billboard(event, paper, (float) (l.x() + sway[i * 2] - cam.x),
                    (float) (l.y() - l.drop() - cam.y), (float) (l.z() + sway[i * 2 + 1] - cam.z),
                    0.28f, sway[i * 2] * 1.5f, lit);
        }

        // The glow only shows at night.
        if (night <= 0.2f) return;
        VertexConsumer glow = FxRender.textured(event, FxRender.GLOW, true, false);
        for (int i = 0; i < list.size(); i++) {
            Lantern l = list.get(i);
            float size = 1.1f;
            FxRender.billboard(event, glow, (float) (l.x() + sway[i * 2] - cam.x),
                    (float) (l.y() - l.drop() - cam.y), (float) (l.z() + sway[i * 2 + 1] - cam.z),
                    size, 0.0f, FxRender.fade(FxRender.mix(l.colour(), 0xFFFFB45A, 0.6f), 0.4f * night));
        }
    }

    /**
     * Grass and water are always tinted. Foliage is tinted only when cherry trees are off.
     */
    @Override protected Tint grass() { return new Tint(0xFF8FD46A, 0.35f); }
    @Override protected Tint foliage() { return cherryTrees.get() ? null : new Tint(0xFFFFB4DC, 0.95f); }
    @Override protected Tint water() { return new Tint(0xFF6FE0E0, 0.45f); }
}

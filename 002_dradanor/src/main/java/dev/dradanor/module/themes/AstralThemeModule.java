package dev.dradanor.module.themes;

import dev.dradanor.module.effects.AstralArmorModule;
import dev.dradanor.module.effects.AstralItemsModule;
import dev.dradanor.module.effects.AstralSkyModule;
import dev.dradanor.module.effects.FogModule;
import dev.dradanor.module.render.PinkSkyModule;
import dev.dradanor.module.theme.WallpaperModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;

import net.minecraft.sounds.SoundEvents;

/**
 * The void and the stars. Every solid block becomes a piece of night sky with a little
 * nebula painted onto it.
 *
 * Most of that is {@link ThemeBlocks} doing the recolouring; this module tunes it and
 * skins the rest of the world around it. Sky, armour and items belong to
 * {@link dev.dradanor.module.effects.AstralSkyModule},
 * {@link dev.dradanor.module.effects.AstralArmorModule} and
 * {@link dev.dradanor.module.effects.AstralItemsModule}, which the preset switches on.
 *
 * The three block colours are the module's own colour settings. Because the recolouring is
 * expensive and would otherwise be redone on every tick of a colour picker drag, it is
 * applied on a settle timer: the new colours have to stay put for a few ticks before the
 * blocks are rebuilt.
 */
public class AstralThemeModule extends ThemeModule {

    private final BoolSetting blocks = add(new BoolSetting("Astral Blocks", "Every solid block in twinkling nebula", true));
    private final BoolSetting sky = add(new BoolSetting("Astral Sky", "The sky as the Astral void", true));
    private final BoolSetting armor = add(new BoolSetting("Astral Armor", "Players' armour goes void", true));
    private final BoolSetting items = add(new BoolSetting("Astral Items", "Held and dropped items go void", true));
    private final BoolSetting haze = add(new BoolSetting("Haze", "A purple haze in the distance", true));
    private final ColorSetting voidColor = (ColorSetting) add(new ColorSetting("Void Color", "Stone, dirt and other grey and black blocks", 0xFF8C5AFF))
            .visibleWhen(blocks::get);
    private final ColorSetting nebulaColor = (ColorSetting) add(new ColorSetting("Nebula Color", "Wood, sand, grass and other warm or green blocks", 0xFFDC64FF))
            .visibleWhen(blocks::get);
    private final ColorSetting cosmicColor = (ColorSetting) add(new ColorSetting("Cosmic Color", "Blue, purple and pink blocks", 0xFF4696FF))
            .visibleWhen(blocks::get);
    private final ColorSetting tintColor = add(new ColorSetting("Tint Color", "The colour the whole world and sky are tinted", 0xFF8A4BFF));
    private final ColorSetting hazeColor = (ColorSetting) add(new ColorSetting("Haze Color", "The haze in the distance", 0xFF3A1F6E))
            .visibleWhen(haze::get);
    private final ColorSetting grassColor = add(new ColorSetting("Grass Color", "Grass and plants", 0xFF5A2AA8));
    private final ColorSetting leafColor = add(new ColorSetting("Leaf Color", "Leaves and vines", 0xFF8A4BFF));
    private final ColorSetting waterColor = add(new ColorSetting("Water Color", "Water", 0xFFB45AFF));

    /** The colours the blocks were last rebuilt for, and that have just been set. */
    private long builtColors;
    private long pendingColors;
    private int settleTicks;

    public AstralThemeModule() {
        super("Astral", "The world as space: nebula blocks, an Astral sky, void armour and items, and a violet tint");
    }

    @Override
    protected void build(Preset preset) {
        if (sky.get()) preset.on(AstralSkyModule.class);
        if (armor.get()) preset.on(AstralArmorModule.class);
        if (items.get()) preset.on(AstralItemsModule.class);

        preset.on(PinkSkyModule.class)
                .set("Color", tintColor.get())
                .set("Strength", tinted(0.70))
                .set("Everything", true)
                .set("Everything Strength", tinted(0.25))
                .set("Sky", true)
                .set("Fog", true)
                .set("Clouds", true)
                .set("Sunset", true)
                .set("Water Fog", true)
                .set("World Tint", true)
                .set("World Strength", tinted(0.30));

        if (haze.get()) {
            preset.on(FogModule.class)
                    .set("Color", hazeColor.get())
                    .set("Start", 14)
                    .set("End", 120)
                    .set("Density", 0.45)
                    .set("Height", 40)
                    .set("Darker At Night", true);
        }

        if (menu.get()) preset.on(WallpaperModule.class).set("Preset", WallpaperModule.Preset.MIDNIGHT);
    }

    @Override
    protected void onEnable() {
        // Build the block colours once right away, before the base enable.
        ThemeBlocks.astralColors(voidColor.get(), nebulaColor.get(), cosmicColor.get());
        // Marks the colours just applied as both built and settled, so the first ticks after
        // enabling do not rebuild the same colours again.
        builtColors = pendingColors = colors();
        super.onEnable();
    }

    @Override
    public void onTick() {
        super.onTick();

        long now = colors();
        // Any change to the six colours restarts the count, so a colour picker drag never triggers
        // a rebuild. The blocks are rebuilt only after the colours have held still for 8 ticks and
        // differ from the last build.
        if (now != pendingColors) {
            // Still being changed. Wait until it settles.
            pendingColors = now;
            settleTicks = 0;
        } else if (now != builtColors && ++settleTicks >= 8) {
            builtColors = now;
            ThemeBlocks.astralColors(voidColor.get(), nebulaColor.get(), cosmicColor.get());
            // The plant tints read grassColor, leafColor and waterColor, so they are reloaded
            // together with the block colours.
            reloadPlants();
        }
    }

    /**
     * One combined value for all six colours, so a single comparison detects a change to any of
     * them. Grass, leaf and water are included so that changing them alone also reaches
     * reloadPlants.
     */
    private long colors() {
        long h = 17;
        for (ColorSetting c : new ColorSetting[]{voidColor, nebulaColor, cosmicColor, grassColor, leafColor, waterColor}) {
            h = h * 31 + c.get();
        }
        return h;
    }

    @Override
    protected ThemeBlocks.Look blocks() {
        // When the block setting is off, no look is applied, though the three block colours are
        // still kept and tracked.
        return blocks.get() ? ThemeBlocks.Look.ASTRAL : ThemeBlocks.Look.NONE;
    }

    @Override
    protected Tint grass() {
        return new Tint(grassColor.get(), 0.85f);
    }

    @Override
    protected Tint foliage() {
        return new Tint(leafColor.get(), 0.80f);
    }

    @Override
    protected Tint water() {
        return new Tint(waterColor.get(), 0.75f);
    }

    @Override
    protected void sounds(ThemeSounds sounds) {
        sounds.loop(SoundEvents.BEACON_AMBIENT, 0.08f, 0.5f);
        if (sounds.every(9)) {
            // Pitch varies from 0.6 up to just under 1.2, so repeated chimes do not sound
            // identical.
            sounds.around(SoundEvents.AMETHYST_BLOCK_CHIME, 0.35f, 0.6f + sounds.random().nextFloat() * 0.6f, 8);
        }
    }
}

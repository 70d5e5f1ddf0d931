/*
 * Holds one switch per thing that can be hidden and answers yes-or-no questions from the drawing
 * code. Every query returns true only while the module is enabled and the matching switch is on.
 * Most switches have a getter of their own. Dropped Items, XP Orbs, Armor Stands, Falling Blocks,
 * Fog and the totem and potion particle switches have none: they are read only inside
 * hidesParticle, hidesEntity and modify, which take the thing being drawn and decide by comparing
 * it against fixed types or keys.
 */
package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;

import net.minecraft.class_12197;
import net.minecraft.class_12206;
import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1531;
import net.minecraft.class_1540;
import net.minecraft.class_1542;
import net.minecraft.class_2396;
import net.minecraft.class_2398;

/**
 * Removes things from view - overlays laid over the screen, the weather, the
 * fog, some particles, and kinds of world object.
 *
 * <p>Every thing it removes is its own switch.
 */
public class NoRenderModule extends dev.dradanor.module.Module {
    private final BoolSetting hurtCam = add(new BoolSetting("Hurt Cam", "No camera shake when hurt", true));
    private final BoolSetting fire = add(new BoolSetting("Fire", "No fire overlay", true));
    private final BoolSetting liquid = add(new BoolSetting("Liquid", "No underwater overlay", true));
    private final BoolSetting inWall = add(new BoolSetting("In Wall", "No overlay while your head is inside a block", true));
    private final BoolSetting pumpkin = add(new BoolSetting("Pumpkin", "No pumpkin and powder snow overlays", true));
    private final BoolSetting vignette = add(new BoolSetting("Vignette", "No darkened screen edges", false));
    private final BoolSetting portal = add(new BoolSetting("Portal", "No nether portal and nausea overlays", true));

    private final BoolSetting bossBar = add(new BoolSetting("Boss Bar", "Hide boss bars", false));
    private final BoolSetting scoreboard = add(new BoolSetting("Scoreboard", "Hide the sidebar scoreboard", false));

    private final BoolSetting explosions = add(new BoolSetting("Explosions", "No explosion particles", true));
    private final BoolSetting totemParticles = add(new BoolSetting("Totem Particles", "No green and yellow burst when a totem pops", false));
    private final BoolSetting potionParticles = add(new BoolSetting("Potion Particles", "No swirling particles from potion effects", false));

    private final BoolSetting weather = add(new BoolSetting("Weather", "No rain or snow, and no rain sounds or splashes", false));
    private final BoolSetting fog = add(new BoolSetting("Fog", "No fog in the distance", false));
    private final BoolSetting titles = add(new BoolSetting("Titles", "Hide big title and subtitle text", false));

    /**
     * Read through playerArmor(), not a getter named after the field.
     */
    private final BoolSetting armor = add(new BoolSetting("Player Armor", "Hide the armour players wear", false));

    private final BoolSetting items = add(new BoolSetting("Dropped Items", "Hide items lying on the ground", false));
    private final BoolSetting xpOrbs = add(new BoolSetting("XP Orbs", "Hide experience orbs", false));
    private final BoolSetting armorStands = add(new BoolSetting("Armor Stands", "Hide armour stands", false));
    private final BoolSetting fallingBlocks = add(new BoolSetting("Falling Blocks", "Hide falling sand, gravel and anvils", true));

    public NoRenderModule() {
        super("No Render", "Stops rendering overlays, effects, weather, fog and chosen entities", Category.WORLD);
    }

    /**
     * Each getter ANDs the module's own state with one switch, so turning the module off stops
     * every effect at once, however the switches are set.
     */
    public boolean hurtCam() { return isEnabled() && hurtCam.get(); }
    public boolean fire() { return isEnabled() && fire.get(); }
    public boolean liquid() { return isEnabled() && liquid.get(); }
    public boolean inWall() { return isEnabled() && inWall.get(); }
    public boolean pumpkin() { return isEnabled() && pumpkin.get(); }
    public boolean vignette() { return isEnabled() && vignette.get(); }
    public boolean portal() { return isEnabled() && portal.get(); }

    public boolean bossBar() { return isEnabled() && bossBar.get(); }
    public boolean scoreboard() { return isEnabled() && scoreboard.get(); }

    public boolean explosions() { return isEnabled() && explosions.get(); }
    public boolean weather() { return isEnabled() && weather.get(); }
    public boolean titles() { return isEnabled() && titles.get(); }

    public boolean playerArmor() { return isEnabled() && armor.get(); }

    /**
     * Matches by reference against particle type constants. Explosions covers two types, Totem
     * Particles one and Potion Particles three, and any other type is never hidden.
     */
    public boolean hidesParticle(class_2396<?> type) {
        if (!isEnabled()) return false;
        if (explosions.get() && (type == class_2398.field_11236 || type == class_2398.field_11221)) return true;
        if (totemParticles.get() && type == class_2398.field_11220) return true;
        return potionParticles.get() && (type == class_2398.field_11226
                || type == class_2398.field_11245 || type == class_2398.field_11213);
    }

    /**
     * An entity is hidden when it is an instance of any kind whose switch is on. Because
     * instanceof is used, subclasses of each kind are hidden too. With all four switches off,
     * nothing is hidden.
     */
    public boolean hidesEntity(class_1297 entity) {
        if (!isEnabled()) return false;
        return items.get() && entity instanceof class_1542
                || xpOrbs.get() && entity instanceof class_1303
                || armorStands.get() && entity instanceof class_1531
                || fallingBlocks.get() && entity instanceof class_1540;
    }

    /** Pushes the fog distances far away when Fog is on. */
    public Object modify(class_12197<?> attribute, Object value) {
        // Anything that is not a Float is passed back untouched, so only float-valued attributes
        // can ever change; the same happens with the module off or Fog off.
        if (!isEnabled() || !fog.get() || !(value instanceof Float)) return value;
        // Only these four fog attribute keys are replaced. With Fog on, an unlisted float
        // attribute holding 0.5F comes back as 0.5F.
        if (attribute == class_12206.field_64120 || attribute == class_12206.field_64121
                || attribute == class_12206.field_64122 || attribute == class_12206.field_64123) {
            // All four keys get the same fixed value, whatever value came in.
            return 1_000_000F;
        }
        return value;
    }
}

package dev.dradanor.module.render;

import dev.dradanor.DradaNor;
import dev.dradanor.gui.Theme;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ChoiceSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1511;
import net.minecraft.class_1542;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_3966;

/**
 * Outlines chosen entities with a glow, so they show through walls.
 * Players, friends and the entity you attack get their own colours.
 */
public class GlowEspModule extends Module {

    /** How long an attacked entity keeps the target colour. */
    private static final long TARGET_MEMORY_MS = 3500;

    private final BoolSetting players = add(new BoolSetting("Players", "Outline players", true));

    private final BoolSetting passives = add(new BoolSetting("Passives", "Outline passive mobs", false));
    private final BoolSetting items = add(new BoolSetting("Items", "Outline dropped items", false));
    private final BoolSetting crystals = add(new BoolSetting("Crystals", "Outline end crystals", true));
    private final BoolSetting markTarget = add(new BoolSetting("Mark Target",
            "Who you're hitting gets the target colour", true));

    private final ChoiceSetting colorMode = add(new ChoiceSetting("Color", "Theme colours or your own", "Theme", () -> List.of("Theme", "Manual")));

    private final ColorSetting playerColor = add(new ColorSetting("Player Color", "Players", 0xFF3478F6));
    private final ColorSetting friendColor = add(new ColorSetting("Friend Color", "Friends", 0xFF8FB5FA));
    private final ColorSetting passiveColor = add(new ColorSetting("Passive Color", "Passive mobs", 0xFF38B2E8));
    private final ColorSetting itemColor = add(new ColorSetting("Item Color", "Items", 0xFF4CC9D8));
    private final ColorSetting crystalColor = add(new ColorSetting("Crystal Color", "End crystals", 0xFFA27CF6));
    private final ColorSetting targetColor = add(new ColorSetting("Target Color", "Your target", 0xFFD6E4FD));

    {
        playerColor.visibleWhen(() -> players.get() && manual());
        friendColor.visibleWhen(() -> players.get() && manual());
        passiveColor.visibleWhen(() -> passives.get() && manual());
        itemColor.visibleWhen(() -> items.get() && manual());
        crystalColor.visibleWhen(() -> crystals.get() && manual());
        targetColor.visibleWhen(() -> markTarget.get() && manual());
    }

    private boolean manual() {
        return colorMode.get().equals("Manual");
    }

    private final NumberSetting distance = add(new NumberSetting("Distance", "Furthest entity to outline", 64.0, 8.0, 192.0, 4.0));
    private final NumberSetting limit = add(new NumberSetting("Limit", "Most entities outlined at once", 48.0, 4.0, 96.0, 1.0));

    /** Entity → ARGB outline colour, rebuilt every tick. */
    private final Map<class_1297, Integer> picked = new HashMap<>();

    private class_1297 target;
    private long targetAt;

    public GlowEspModule() {
        super("Glow ESP", "Outlines entities through walls with a glow", Category.ESP);
    }

    /** The enabled instance, or null. */
    public static GlowEspModule active() {
        if (DradaNor.getModules() == null) return null;
        var module = DradaNor.getModules().get(GlowEspModule.class);
        return module != null && module.isEnabled() ? module : null;
    }

    @Override
    protected void onDisable() {
        picked.clear();
        target = null;
    }

    @Override
    public void onTick() {
        picked.clear();

        if (mc.field_1687 == null || mc.field_1724 == null) return;

        long now = System.currentTimeMillis();
        if (mc.field_1765 instanceof class_3966 hit && mc.field_1690.field_1886.method_1434()) {
            target = hit.method_17782();
            targetAt = now;
        }
        if (target != null && (now - targetAt > TARGET_MEMORY_MS || !target.method_5805())) target = null;

        double max = distance.get() * distance.get();
        List<class_1297> candidates = new ArrayList<>();

        for (class_1297 entity : mc.field_1687.method_18112()) {
            if (entity == mc.field_1724 || entity.method_5858(mc.field_1724) > max) continue;
            if (colorFor(entity) != 0) candidates.add(entity);
        }

        candidates.sort(Comparator.comparingDouble(e -> e.method_5858(mc.field_1724)));
        int cap = limit.get().intValue();

        for (int i = 0; i < candidates.size() && i < cap; i++) {
            picked.put(candidates.get(i), colorFor(candidates.get(i)));
        }
    }

    /** ARGB outline colour for {@code entity}, or 0 to leave it alone. */
    private int colorFor(class_1297 entity) {
        int accent = Theme.accent() | 0xFF000000;

        if (markTarget.get() && entity == target) {
            return manual() ? targetColor.get() : lift(accent, 0.8f);
        }

        if (entity instanceof class_1657 player) {
            if (!players.get()
                    || player.method_7325())
                return 0;

            if (DradaNor.getFriends().isFriend(player))
                return manual() ? friendColor.get() : lift(accent, 0.45f);

            return manual() ? playerColor.get() : accent;
        }

        if (entity instanceof class_1511) {
            return crystals.get() ? (manual() ? crystalColor.get() : accent) : 0;
        }

        if (entity instanceof class_1542) {
            return items.get() ? (manual() ? itemColor.get() : accent) : 0;
        }

        if (entity instanceof class_1308 && !(entity instanceof class_1569)) {
            return passives.get() ? (manual() ? passiveColor.get() : accent) : 0;
        }

        return 0;
    }

    /** Blend an ARGB colour towards white by {@code t}. */
    private static int lift(int argb, float t) {
        int r = argb >> 16 & 0xFF, g = argb >> 8 & 0xFF, b = argb & 0xFF;
        r += (int) ((255 - r) * t);
        g += (int) ((255 - g) * t);
        b += (int) ((255 - b) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /** ARGB outline colour for {@code entity}, or 0 to leave it alone. */
    public int glow(class_1297 entity) {
        Integer color = picked.get(entity);
        return color == null ? 0 : color;
    }
}

/*
 * Collects the living entities that the enabled combat modules are targeting, plus whatever living
 * entity was attacked in the last four seconds. It gives each one a fade amount that rises toward
 * 1 while it stays a target and falls back to 0 after it is lost. A subclass must call
 * targetSettings() while it is being built, because targets() and throughWalls() read settings
 * that stay null until then. fadedTargets() is meant to run once per frame, since each call
 * advances the shared frame clock. onDisable drops the remembered hit, all fades and the clock.
 */
package dev.dradanor.module.effects;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.combat.AuraModule;
import dev.dradanor.module.combat.AutoAnchorModule;
import dev.dradanor.module.combat.AutoCrystalModule;
import dev.dradanor.module.combat.LegitAuraModule;
import dev.dradanor.setting.BoolSetting;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1309;

/**
 * Base for effects that decorate a live combat target. It chooses who the combat modules are
 * engaged with, keeps a little memory of whatever you just hit, and fades every effect in and out.
 */
public abstract class TargetFxModule extends FxModule {
    /**
     * Milliseconds a last-hit entity stays in targets() after onPostAttack records it.
     */
    private static final long HIT_MEMORY = 4000L;
    /**
     * Fade change per second, so a full fade in or out takes a quarter of a second.
     */
    private static final float FADE_SPEED = 4f;

    private BoolSetting aura, legitAura, autoCrystal, autoAnchor, lastHit, throughWalls;

    /**
     * Set only by onPostAttack and cleared on disable; targets() reads it together with hitTime.
     */
    private class_1309 hit;
    private long hitTime;

    /**
     * Insertion order is kept, so the returned map lists entities in the order they were first
     * picked up, including ones still fading out.
     */
    private final Map<class_1309, Float> fades = new LinkedHashMap<>();
    /**
     * System.nanoTime of the previous fadedTargets call. Zero means there was no previous frame,
     * so the first step moves nothing.
     */
    private long lastFrame;

    protected TargetFxModule(String name, String description) {
        super(name, description, Category.TARGETS);
    }

    /** Adds the who-to-target settings and returns the Through Walls setting. */
    protected BoolSetting targetSettings() {
        aura = add(new BoolSetting("Aura", "Show on Aura's target", true));
        legitAura = add(new BoolSetting("Legit Aura", "Show on Legit Aura's target", true));
        autoCrystal = add(new BoolSetting("Auto Crystal", "Show on Auto Crystal's target", true));
        autoAnchor = add(new BoolSetting("Auto Anchor", "Show on Auto Anchor's target", true));
        lastHit = add(new BoolSetting("Last Hit", "Show on whatever you hit for a few seconds, for the legit modules and plain fighting", true));
        throughWalls = add(new BoolSetting("Through Walls", "Draw over terrain", false));
        return throughWalls;
    }

    protected boolean throughWalls() { return throughWalls.get(); }

    @Override
    public void onPostAttack(class_1297 target) {
        // Attacks on non-living entities leave the previous hit and its time untouched.
        if (target instanceof class_1309 living) {
            hit = living;
            hitTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onDisable() {
        fades.clear();
        hit = null;
        lastFrame = 0L;
    }

    /** Entities the combat modules are engaged with right now, plus the last one hit. */
    protected Set<class_1309> targets() {
        Set<class_1309> targets = new LinkedHashSet<>();

        // Aura and Legit Aura are queried whatever their enabled state, while the crystal and
        // anchor modules below are also checked with isEnabled.
        if (aura.get()) {
            addTarget(targets, DradaNor.getModules().get(AuraModule.class).getTarget());
        }

        if (legitAura.get()) {
            addTarget(targets, DradaNor.getModules().get(LegitAuraModule.class).getTarget());
        }

        AutoCrystalModule crystal = DradaNor.getModules().get(AutoCrystalModule.class);
        if (autoCrystal.get() && crystal.isEnabled()) {
            addTarget(targets, crystal.getTarget());
        }

        AutoAnchorModule anchor = DradaNor.getModules().get(AutoAnchorModule.class);
        if (autoAnchor.get() && anchor.isEnabled()) {
            addTarget(targets, anchor.getTarget());
        }

        // The hit counts only while less than HIT_MEMORY has passed, for example an attack 3.9 s
        // ago but not one 4.1 s ago.
        if (lastHit.get() && hit != null && System.currentTimeMillis() - hitTime < HIT_MEMORY) {
            addTarget(targets, hit);
        }

        return targets;
    }

    private static void addTarget(Set<class_1309> targets, class_1309 entity) {
        // Rejects null, the local player, and entities where method_5805 is false or method_31481
        // is true. The set also collapses an entity picked by several modules into one entry.
        if (entity != null && entity.method_5805() && !entity.method_31481() && entity != mc.field_1724) {
            targets.add(entity);
        }
    }

    /**
     * The targets to show, each with a 0 to 1 amount. Targets ease in and out as they are
     * acquired and lost.
     */
    protected Map<class_1309, Float> fadedTargets() {
        long now = System.nanoTime();
        // Frame time in seconds, capped at 0.1 so a stall moves a fade by at most 0.4. At 60 fps
        // the step is about 0.0167 s, or about 0.067 of fade.
        float delta = lastFrame == 0 ? 0 : Math.min(0.1f, (now - lastFrame) / 1_000_000_000f);
        lastFrame = now;

        Set<class_1309> targets = targets();

        for (class_1309 target : targets) {
            // Newly found targets start fully faded out and climb from the next step.
            fades.putIfAbsent(target, 0f);
        }

        Iterator<Map.Entry<class_1309, Float>> iterator = fades.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<class_1309, Float> entry = iterator.next();
            class_1309 entity = entry.getKey();

            // Current targets gain delta times FADE_SPEED and lost ones lose it.
            float fade = entry.getValue() + (targets.contains(entity) ? delta : -delta) * FADE_SPEED;
            // Since && binds tighter than ||, this drops a lost target once its fade reaches 0. It
            // also drops any entity where method_31481 is true or whose method_73183 is no longer
            // mc.field_1687, whatever its fade.
            if (fade <= 0 && !targets.contains(entity) || entity.method_31481() || entity.method_73183() != mc.field_1687) {
                iterator.remove();
                continue;
            }

            entry.setValue(Math.min(1f, Math.max(0f, fade)));
        }

        // Returns the internal map itself, which stays valid until the next call.
        return fades;
    }

    /** Smoothstep easing of a fade amount. */
    protected static float ease(float fade) {
        // Maps 0 to 0, 0.25 to 0.15625, 0.5 to 0.5 and 1 to 1, flattening both ends of the fade.
        return fade * fade * (3 - 2 * fade);
    }
}

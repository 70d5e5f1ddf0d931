package dev.dradanor.module;

import dev.dradanor.event.PacketEvent;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.KeySetting;
import dev.dradanor.setting.Setting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A feature the user turns on and off. It has a name, a description, a category, its settings and the
 * keys bound to it. The module manager calls the hooks below; each does nothing unless a module
 * overrides it, and the tick, render, input and packet hooks are only called while the module is on.
 */
public abstract class Module {
    protected static final Minecraft mc = Minecraft.getInstance();

    private final String name;
    private final String description;
    private final Category category;
    private final List<Setting<?>> settings = new ArrayList<>();
    /** The first bound key; a negative value means none. */
    private final KeySetting key;
    /** Keys bound besides the first. */
    private final List<Integer> extraKeys = new ArrayList<>();
    private boolean enabled;

    public Module(String name, String description, Category category) {
        this(name, description, category, -1);
    }

    public Module(String name, String description, Category category, int key) {
        this.name = name;
        this.description = description;
        this.category = category;
        this.key = new KeySetting("Key", "The key that turns " + name + " on and off", key);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Category getCategory() {
        return category;
    }

    /** Registers a setting and hands it back, so a field can be set from it. */
    protected <S extends Setting<?>> S add(S setting) {
        settings.add(setting);
        return setting;
    }

    public List<Setting<?>> getSettings() {
        return Collections.unmodifiableList(settings);
    }

    // --------------------------------------------------------------------------------------------
    // Grim: modules that can act within what the Grim anticheat allows (see util.Grim)

    /** The module's Grim setting, or null for a module without one. */
    private dev.dradanor.setting.BoolSetting grim;

    /** Gives the module a Grim setting (off at first) and hands it back. */
    protected dev.dradanor.setting.BoolSetting addGrim() {
        grim = add(new dev.dradanor.setting.BoolSetting("Grim", "Stay within what the Grim anticheat allows", false));
        return grim;
    }

    /** Whether the module has a Grim setting and it is on. */
    public boolean isGrim() {
        return grim != null && grim.get();
    }

    // --------------------------------------------------------------------------------------------
    // on and off

    public boolean isEnabled() {
        return enabled;
    }

    public void toggle() {
        setEnabled(!enabled);
    }

    /**
     * Switches the module, runs onEnable or onDisable and shows the toggle's pop-up; setting the state it
     * already has does nothing, and Larp Only may keep a cheat from turning on.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        if (enabled && !dev.dradanor.module.client.LarpOnlyModule.allows(this)) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
        dev.dradanor.module.hud.ModuleNotificationsModule.onToggle(this);
    }

    /** Whether the config saves and restores this module's on/off state. */
    public boolean persistsEnabled() {
        return true;
    }

    /** True while there is no player or level, so there is nothing for a module to act on. */
    protected static boolean nullCheck() {
        return mc == null || mc.player == null || mc.level == null;
    }

    /** Extra text shown next to the name in lists, or null for none. */
    public String getInfo() {
        return null;
    }

    // --------------------------------------------------------------------------------------------
    // keys

    /** The first bound key, negative when none. */
    public int getKey() {
        return key.get();
    }

    /** Every bound key, the first one first. */
    public List<Integer> getKeys() {
        List<Integer> keys = new ArrayList<>();
        if (key.get() >= 0) keys.add(key.get());
        keys.addAll(extraKeys);
        return keys;
    }

    /** Binds this key alone; a negative key leaves the module unbound. */
    public void setKey(int key) {
        extraKeys.clear();
        this.key.set(key);
    }

    /** Binds one more key; a negative key or one already bound changes nothing. */
    public void addKey(int key) {
        if (key < 0 || getKeys().contains(key)) return;
        if (this.key.get() < 0) this.key.set(key);
        else extraKeys.add(key);
    }

    public boolean isBound(int key) {
        return this.key.is(key) || extraKeys.contains(key);
    }

    // --------------------------------------------------------------------------------------------
    // hooks

    protected void onEnable() {
    }

    protected void onDisable() {
    }

    public void onTick() {
    }

    /** Once a rendered frame. */
    public void onFrame() {
    }

    public void onRender2D(GuiGraphicsExtractor context, float tickDelta) {
    }

    public void onRender3D(Render3DEvent event) {
    }

    /** After every module's onRender3D. */
    public void onRender3DLate(Render3DEvent event) {
    }

    public void onKey(int key) {
    }

    public void onInput() {
    }

    public void onMovementInput() {
    }

    public void onPreMotion() {
    }

    public void onPostMotion() {
    }

    public void onPacketSend(PacketEvent event) {
    }

    public void onPacketReceive(PacketEvent event) {
    }

    public void onPreAttack(Entity target) {
    }

    public void onPostAttack(Entity target) {
    }

    /** A block changed from {@code previous} to {@code state}, as the server said. */
    public void onBlockChange(BlockPos pos, BlockState previous, BlockState state) {
    }

    public void onBlockUpdate(BlockPos pos, BlockState state) {
    }

    /** @return true to stop the player from starting to break this block */
    public boolean onStartBreaking(BlockPos pos, Direction side) {
        return false;
    }
}

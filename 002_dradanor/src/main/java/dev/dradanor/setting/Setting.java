package dev.dradanor.setting;

import com.google.gson.JsonElement;

import java.util.function.BooleanSupplier;

/**
 * A named value on a module. The config saves it through {@link #toJson()} and reads it back through
 * {@link #fromJson(JsonElement)}; the click gui shows it while its visibility condition holds.
 */
public abstract class Setting<T> {
    private final String name;
    private final String description;
    private final T defaultValue;
    protected T value;
    private BooleanSupplier visible = () -> true;

    public Setting(String name, String description, T defaultValue) {
        this.name = name;
        this.description = description;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    public T getDefault() {
        return defaultValue;
    }

    /** Puts the default value back. */
    public void reset() {
        set(defaultValue);
    }

    /** Shows the setting only while the condition holds; returns this setting. */
    @SuppressWarnings("unchecked")
    public <S extends Setting<T>> S visibleWhen(BooleanSupplier condition) {
        this.visible = condition;
        return (S) this;
    }

    public boolean isVisible() {
        return visible.getAsBoolean();
    }

    public abstract JsonElement toJson();

    public abstract void fromJson(JsonElement element);
}

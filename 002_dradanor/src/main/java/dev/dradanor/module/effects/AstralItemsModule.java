package dev.dradanor.module.effects;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/**
 * Replaces held and dropped items with the void, in this module's own look.
 *
 * <p>Whose item it is comes from {@link AstralArmorModule}: it owns the
 * begin/end pairs around each entity's submission.</p>
 */
public class AstralItemsModule extends FxModule {
    private final BoolSetting players = add(
            new BoolSetting("Players", "What other players are holding", true));
    private final BoolSetting self = add(new BoolSetting("Yourself",
            "What you're holding, in first and third person", true));
    private final BoolSetting dropped = add(
            new BoolSetting("Dropped Items", "Items lying on the ground", true));

    /**
     * Same default colours as armour but separate settings and the transform id "items", so items
     * and armour can look different.
     */
    private final AstralLook look = new AstralLook("items", this::add,
            0xFF8A2BFF, 0xFF20D8FF, false);

    private static AstralItemsModule instance;

    public AstralItemsModule() {
        super("Astral Items", "Held and dropped items become the Astral void, in their own colours",
                Category.EFFECTS);
        instance = this;
    }

    @Override
    public String getInfo() {
        return look.style.getDisplayName();
    }

    /** The RenderType an item submit draws with instead. */
    public static RenderType type(Identifier texture) {
        // Only reached while an item scope is set, and that needs covers() to have found a live
        // instance first.
        return instance.look.type(texture);
    }

    /** Whether an item render for this kind of owner should become the void. */
    static boolean covers(int who) {
        // Off when there is no module instance, it is disabled or there is no player. NOBODY and
        // unknown kinds are never covered.
        if (instance == null || !instance.isEnabled() || mc.player == null) {
            return false;
        }
        return switch (who) {
            case AstralArmorModule.SELF -> instance.self.get();
            case AstralArmorModule.OTHER -> instance.players.get();
            case AstralArmorModule.DROPPED -> instance.dropped.get();
            default -> false;
        };
    }
}

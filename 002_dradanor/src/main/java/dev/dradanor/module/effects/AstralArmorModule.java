package dev.dradanor.module.effects;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.util.VoidRender;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/**
 * Replaces the armour on other players, and on yourself, with the astral
 * void: armour textures are swapped for this module's void RenderType and
 * armour trims are hidden.
 *
 * <p>Held and dropped items are handled by {@link AstralItemsModule}, which
 * has its own look; this class only tracks whose render is in progress and
 * asks it whether an item should be covered.</p>
 */
public class AstralArmorModule extends FxModule {
    /**
     * Same default colours as the items look; "armor" keeps its shader transform id apart from the
     * sky's and the items'.
     */
    private final AstralLook look = new AstralLook("armor", this::add,
            0xFF8A2BFF, 0xFF20D8FF, false);

    private final BoolSetting players = add(
            new BoolSetting("Players", "Other players' armour", true));
    private final BoolSetting self = add(new BoolSetting("Yourself",
            "Your own armour, in third person and the inventory", true));

    private static AstralArmorModule instance;
    /**
     * Trim types are held weakly, so types the game drops can be collected. WeakHashMap is not
     * thread-safe, so every access locks the set.
     */
    private static final Set<RenderType> TRIMS = Collections.newSetFromMap(new WeakHashMap<>());

    /** Records a RenderType as a trim, so it is recognised by identity later. */
    public static void markTrim(RenderType type) {
        if (type == null) {
            return;
        }
        synchronized (TRIMS) {
            TRIMS.add(type);
        }
    }

    // What kind of entity is drawing right now, set by the begin/end pairs
    // around each entity's submission. NOBODY is never scoped.
    public static final int NOBODY = 0;
    public static final int OTHER = 1;
    public static final int SELF = 2;
    public static final int DROPPED = 3;
    /**
     * One scope is shared by everything that draws, and it is read and written without locking.
     */
    private static int who;
    private static boolean item;

    // Renders can nest and their begins and ends must pair, so the state is
    // a save stack rather than a flag.
    private static final int[] savedWho = new int[32];
    private static final boolean[] savedItem = new boolean[32];
    private static int depth;

    public AstralArmorModule() {
        super("Astral Armor", "Players' armour becomes a moving void in your colours", Category.EFFECTS);
        instance = this;
    }

    @Override
    public String getInfo() {
        return look.style.getDisplayName();
    }

    @Override
    protected void onDisable() {
    }

    private static boolean on() {
        // Off whenever there is no player, even if the module is enabled.
        return instance != null && instance.isEnabled() && mc.player != null;
    }

    // --- scoping --------------------------------------------------------

    /**
     * Start of an entity render: a player avatar is yourself or another
     * player by id, an item entity is a dropped item, anything else is
     * nobody.
     */
    public static void beginEntity(EntityRenderState state) {
        int kind = NOBODY;
        if (mc.player != null) {
            if (state instanceof AvatarRenderState avatar) {
                // Matched by entity id, so your own avatar counts as SELF wherever it is drawn.
                kind = avatar.id == mc.player.getId() ? SELF : OTHER;
            } else if (state instanceof ItemEntityRenderState) {
                kind = DROPPED;
            }
        }
        // An entity begin always clears the item flag, so an entity drawn inside an item scope is
        // judged as armour again.
        push(kind, false);
    }

    /** First person and the inventory: there is no entity state, so this is yourself. */
    public static void beginFirstPerson() {
        push(mc.player != null ? SELF : NOBODY, false);
    }

    /**
     * An item render: {@link #who} stays the carrier, and whether the item
     * becomes the void is up to {@link AstralItemsModule}.
     */
    public static void beginItem() {
        // Inside a dropped item entity the carrier is DROPPED, so only the items module's Dropped
        // Items setting decides.
        push(who, AstralItemsModule.covers(who));
    }

    public static void end() {
        // An end with no matching begin drops to NOBODY instead of going below zero.
        if (depth > 0) {
            depth--;
            who = savedWho[depth];
            item = savedItem[depth];
        } else {
            who = NOBODY;
            item = false;
        }
    }

    private static void push(int kind, boolean isItem) {
        // Past 32 nested begins the stack restarts at the bottom and overwrites the oldest saved
        // scopes. The ends that follow unwind from there.
        if (depth >= savedWho.length) {
            depth = 0; // unbalanced begins must not take the game down
        }
        savedWho[depth] = who;
        savedItem[depth] = item;
        depth++;
        who = kind;
        item = isItem;
    }

    /** Whether an item render that should become the void is in progress. */
    public static boolean itemScoped() {
        return item;
    }

    private static boolean armorScoped() {
        // Item renders never count as armour, so an item texture is never tested for the equipment
        // path or hidden as a trim.
        if (!on() || item) {
            return false;
        }
        return switch (who) {
            case SELF -> instance.self.get();
            case OTHER -> instance.players.get();
            default -> false;
        };
    }

    // --- the texture swap -----------------------------------------------

    public static RenderType swap(RenderType type) {
        // Item renders skip the armour check. The item flag is only set when covers() already
        // approved it.
        if (type == null || !item && !armorScoped()) {
            return type;
        }
        // A type with no readable texture is left as it is.
        Identifier texture = VoidRender.textureOf(type);
        if (texture == null) {
            return type;
        }
        if (item) {
            return AstralItemsModule.type(texture);
        }
        if (!isArmor(texture.getPath())) {
            // only equipment textures are swapped; trims are hidden instead (see hides)
            return type;
        }
        return instance.look.type(texture);
    }

    private static boolean isArmor(String path) {
        // Anything else that passes, such as a trim, keeps its own type here.
        return path.contains("/equipment/");
    }

    public static boolean hides(RenderType type) {
        if (type == null || !armorScoped()) {
            return false;
        }
        synchronized (TRIMS) {
            if (TRIMS.contains(type)) {
                return true;
            }
        }
        // Trims that were never marked are recognised by their texture path.
        Identifier texture = VoidRender.textureOf(type);
        // This is a substring match, so any texture whose path contains "trim" is hidden while
        // armour is scoped.
        return texture != null && texture.getPath().contains("trim");
    }

}

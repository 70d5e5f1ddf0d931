package dev.dradanor.module.effects;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.EnumSetting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

/**
 * Shared base for effects drawn on players. Each can be shown on you alone, on you and
 * your friends, or on every player.
 */
public abstract class PlayerFxModule extends FxModule {

    public enum ShowOn { YOU, FRIENDS, EVERYONE }

    private EnumSetting<ShowOn> showOn;

    protected PlayerFxModule(String name, String description) {
        super(name, description, Category.EFFECTS);
    }

    /** Call from the subclass constructor to add the "Show On" setting. */
    protected EnumSetting<ShowOn> showOnSetting() {
        // showOn stays null until this is called, and wearers() reads it for every player other
        // than you.
        showOn = add(new EnumSetting<>("Show On", "You, you and your friends, or every player", ShowOn.YOU));
        return showOn;
    }

    /**
     * The players to draw the effect on this frame. You are included in third person,
     * and in first person too when {@code firstPerson} is set.
     */
    protected List<class_1657> wearers(boolean firstPerson) {
        List<class_1657> players = new ArrayList<>();
        for (class_1657 player : mc.field_1687.method_18456()) {
            if (player.method_7325() || player.method_5767() || player.method_31481()) continue;
            // You are tested before the Show On setting, so the setting only decides about other
            // players.
            if (player == mc.field_1724) {
                if (firstPerson || !mc.field_1690.method_31044().method_31034()) players.add(player);
            } else if (showOn.is(ShowOn.YOU)) {
                // Only ever wants you.
            } else if (showOn.is(ShowOn.FRIENDS) && !DradaNor.getFriends().isFriend(player)) {
                // Not a friend.
            } else {
                players.add(player);
            }
        }
        return players;
    }

    /**
     * Moves the stack to the player's head, turned with their head yaw and pitch.
     */
    protected static void toHead(class_4587 matrices, class_1657 player, double camX, double camY, double camZ,
                                 float tickDelta) {
        // Position is blended from last tick to this one by tickDelta and made relative to the
        // camera.
        double x = class_3532.method_16436(tickDelta, player.field_6038, player.method_23317());
        double y = class_3532.method_16436(tickDelta, player.field_5971, player.method_23318());
        double z = class_3532.method_16436(tickDelta, player.field_5989, player.method_23321());
        float neck = player.method_18381(player.method_18376()) - 0.12f; // just below eye height
        matrices.method_46416((float) (x - camX), (float) (y - camY) + neck, (float) (z - camZ));
        // Yaw and pitch only.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(
                -class_3532.method_17821(tickDelta, player.field_6259, player.field_6241)));
        // Pitch is applied after yaw, so it turns about the already-yawed frame.
        matrices.method_22907(class_7833.field_40714.rotationDegrees(player.method_5695(tickDelta)));
        // This lift happens in the turned frame, so it tilts with the head's pitch.
        matrices.method_46416(0f, 0.5f, 0f);
    }

    /**
     * Moves the stack to the player's feet, facing the way their body points, and follows
     * the body when it lies flat or crouches.
     */
    protected static void toBody(class_4587 matrices, class_1657 player, double camX, double camY, double camZ,
                                 float tickDelta) {
        double x = class_3532.method_16436(tickDelta, player.field_6038, player.method_23317());
        double y = class_3532.method_16436(tickDelta, player.field_5971, player.method_23318());
        double z = class_3532.method_16436(tickDelta, player.field_5989, player.method_23321());
        matrices.method_46416((float) (x - camX), (float) (y - camY), (float) (z - camZ));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(
                -class_3532.method_17821(tickDelta, player.field_6220, player.field_6283)));

        // Lying flat while gliding or swimming.
        if (player.method_6128() || player.method_20232()) {
            // Translating, rotating and translating back turns the body about a point 0.3 above
            // the feet instead of the feet themselves.
            matrices.method_46416(0f, 0.3f, 0f);
            matrices.method_22907(class_7833.field_40714.rotationDegrees(90 + player.method_5695(tickDelta)));
            matrices.method_46416(0f, -0.3f, 0f);
        } else if (player.method_18276()) {
            // Crouching: lower and lean forward.
            matrices.method_46416(0f, -0.2f, 0f);
            // After the 0.2 drop, the body leans 28 degrees about a point 0.75 up.
            matrices.method_46416(0f, 0.75f, 0f);
            matrices.method_22907(class_7833.field_40714.rotationDegrees(28f));
            matrices.method_46416(0f, -0.75f, 0f);
        }
    }
}

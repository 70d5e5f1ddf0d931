package dev.dradanor.module.utility;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.Rotation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1268;

public class AntiAfkModule extends Module {

    public enum SpinMode {SERVER, CLIENT}

    private static final int ROTATION_PRIORITY = 1;

    private final BoolSetting jump = add(new BoolSetting("Jump", "Jump now and then", true));
    private final BoolSetting swing = add(new BoolSetting("Swing", "Swing your hand now and then", false));
    private final BoolSetting sneak = add(new BoolSetting("Sneak", "Sneak and unsneak", false));
    private final NumberSetting sneakTime = (NumberSetting) add(new NumberSetting("Sneak Time", "Ticks to stay sneaking", 5, 1, 40, 1))
            .visibleWhen(sneak::get);
    private final BoolSetting strafe = add(new BoolSetting("Strafe", "Strafe left and right", false));
    private final BoolSetting spin = add(new BoolSetting("Spin", "Turn in place", true));
    private final EnumSetting<SpinMode> spinMode = (EnumSetting<SpinMode>) add(new EnumSetting<>("Spin Mode", "Server only turns what the server sees, Client turns your camera", SpinMode.SERVER))
            .visibleWhen(spin::get);
    private final NumberSetting spinSpeed = (NumberSetting) add(new NumberSetting("Spin Speed", "Degrees per tick", 7, 1, 90, 1))
            .visibleWhen(spin::get);
    private final NumberSetting pitch = (NumberSetting) add(new NumberSetting("Pitch", "Pitch sent while spinning", 0, -90, 90, 1))
            .visibleWhen(() -> spin.get() && spinMode.is(SpinMode.SERVER));
    private final BoolSetting sendMessages = add(new BoolSetting("Messages", "Send chat messages", false));
    private final BoolSetting randomMessage = (BoolSetting) add(new BoolSetting("Random Message", "Pick messages at random instead of in order", false))
            .visibleWhen(sendMessages::get);
    private final NumberSetting messageDelay = (NumberSetting) add(new NumberSetting("Message Delay", "Seconds between messages", 15, 1, 300, 1))
            .visibleWhen(sendMessages::get);
    private final StringSetting messages = (StringSetting) add(new StringSetting("Message List", "Messages separated by ;", "dradanor on top!"))
            .visibleWhen(sendMessages::get);

    private final Random random = new Random();

    private int messageTimer;
    private int messageIndex;
    private int sneakTimer;
    private int strafeTimer;
    private boolean strafeRight;
    private float yaw;

    public AntiAfkModule() {
        super("Anti Afk", "Moves around so you don't get kicked for being idle", Category.PLAYER);
    }

    @Override
    protected void onEnable() {
        if (!nullCheck()) yaw = mc.field_1724.method_36454();
        messageTimer = messageDelay.getInt() * 20;
    }

    @Override
    protected void onDisable() {
        mc.field_1690.field_1913.method_23481(false);
        mc.field_1690.field_1849.method_23481(false);
        mc.field_1690.field_1832.method_23481(false);
    }

    @Override
    public void onTick() {
        if (jump.get()) {
            // Release the jump key the tick after it was pressed.
            if (mc.field_1690.field_1903.method_1434()) {
                mc.field_1690.field_1903.method_23481(false);
            } else if (random.nextInt(99) == 0) {
                mc.field_1690.field_1903.method_23481(true);
            }
        }

        if (swing.get() && random.nextInt(99) == 0) {
            mc.field_1724.method_6104(class_1268.field_5808);
        }

        if (sneak.get()) {
            if (sneakTimer++ >= sneakTime.getInt()) {
                mc.field_1690.field_1832.method_23481(false);
                if (random.nextInt(99) == 0) sneakTimer = 0;
            } else {
                mc.field_1690.field_1832.method_23481(true);
            }
        }

        if (strafe.get() && strafeTimer-- <= 0) {
            mc.field_1690.field_1913.method_23481(!strafeRight);
            mc.field_1690.field_1849.method_23481(strafeRight);
            strafeRight = !strafeRight;
            strafeTimer = 20;
        }

        if (spin.get() && spinMode.is(SpinMode.CLIENT)) {
            yaw += spinSpeed.getFloat();
            mc.field_1724.method_36456(yaw);
        }

        if (sendMessages.get() && messageTimer-- <= 0) {
            List<String> list = messageList();
            if (!list.isEmpty()) {
                messageIndex = randomMessage.get() ? random.nextInt(list.size()) : (messageIndex + 1) % list.size();
                mc.method_1562().method_45729(list.get(messageIndex));
            }
            messageTimer = messageDelay.getInt() * 20;
        }
    }

    @Override
    public void onPreMotion() {
        // Spin only the rotation that is sent to the server.
        if (spin.get() && spinMode.is(SpinMode.SERVER)) {
            yaw += spinSpeed.getFloat();
            DradaNor.getRotations().request(new Rotation(yaw, pitch.getFloat()), ROTATION_PRIORITY, 180.0F, false);
        }
    }

    private List<String> messageList() {
        List<String> list = new ArrayList<>();
        for (String message : messages.get().split(";")) {
            if (!message.isBlank()) list.add(message.trim());
        }
        return list;
    }
}

package dev.dradanor.module.movement;

import dev.dradanor.DradaNor;
import dev.dradanor.event.PacketEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.combat.NoClipAuraModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.ChatUtil;

import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Noclip: fly through walls like spectator mode. {@link #clips(Player)}
 * tells whether the local player flies with collisions off, so NoClip Aura
 * (which reuses the same steering) can fly without running the module.
 */
public class NoClipModule extends dev.dradanor.module.Module {
    private final NumberSetting speed = add(new NumberSetting("Speed",
            "Blocks a tick sideways", 0.5, 0.05, 5.0, 0.05));
    private final NumberSetting verticalSpeed = add(new NumberSetting("Vertical Speed",
            "Blocks a tick up (jump) and down (sneak)", 0.5, 0.05, 5.0, 0.05));
    private final BoolSetting disableOnSetback = add(new BoolSetting(
            "Disable On Setback", "Turn off when the server teleports you back", false));
    private final BoolSetting antiSuffocate = add(new BoolSetting(
            "Anti Suffocate", "No suffocation damage inside blocks: your movement is held back from the server while your head's in a wall and sent all at once when it's out, so the server never sees a tick end with you in the blocks", true));

    public NoClipModule() {
        super("NoClip", "Fly through blocks like spectator mode", Category.RAGE);
    }

    @Override
    protected void onDisable() {
        // Release held packets unless anti-suffocation is still wanted (NoClip
        // Aura), in which case they stay held until we're out of the wall.
        if (!antiSuffocating()) AntiSuffocate.flush();
        if (mc.player != null) {
            // Let go of everything we changed, so re-enabling starts clean.
            mc.player.noPhysics = false;
            mc.player.setDeltaMovement(Vec3.ZERO);
        }
    }

    /** True while the anti-suffocation machinery should be running: NoClip's
     *  own setting, or NoClip Aura reusing it. */
    public static boolean antiSuffocating() {
        if (DradaNor.getModules() == null) return false;
        NoClipModule module = DradaNor.getModules().get(NoClipModule.class);
        return (module.isEnabled() && module.antiSuffocate.get())
                || DradaNor.getModules().get(NoClipAuraModule.class).antiSuffocating();
    }

    @Override
    public void onPacketSend(PacketEvent event) {
        AntiSuffocate.onSend(event, antiSuffocating());
    }

    /** Should the local player fly with collisions off? */
    public static boolean clips(Player player) {
        if (DradaNor.getModules() == null || player != mc.player) return false;
        NoClipModule module = DradaNor.getModules().get(NoClipModule.class);
        return (module != null && module.isEnabled())
                || DradaNor.getModules().get(NoClipAuraModule.class).flying();
    }

    /** Steer the local player: NoClip Aura steers while it's flying,
     *  otherwise NoClip does. */
    public static void steerFor(Player player) {
        NoClipAuraModule aura = DradaNor.getModules().get(NoClipAuraModule.class);
        if (aura.flying()) aura.steer(player);
        else DradaNor.getModules().get(NoClipModule.class).steer(player);
    }

    /** Steer the local player through the air: W/S and A/D become exact
     *  horizontal blocks-per-tick velocity along the look yaw, and
     *  space/shift the vertical one. */
    public void steer(Player player) {
        player.fallDistance = 0.0;
        player.setOnGround(false);
        double forward = (mc.options.keyUp.isDown() ? 1 : 0) - (mc.options.keyDown.isDown() ? 1 : 0);
        double strafe = (mc.options.keyLeft.isDown() ? 1 : 0) - (mc.options.keyRight.isDown() ? 1 : 0);
        double x = 0.0;
        double z = 0.0;
        if (forward != 0.0 || strafe != 0.0) {
            double length = Math.hypot(forward, strafe);
            forward /= length;
            strafe /= length;
            double yaw = Math.toRadians(player.getYRot());
            double sin = Math.sin(yaw);
            double cos = Math.cos(yaw);
            x = (strafe * cos - forward * sin) * speed.get();
            z = (forward * cos + strafe * sin) * speed.get();
        }
        double y = (mc.options.keyJump.isDown() ? verticalSpeed.get() : 0.0)
                - (mc.options.keyShift.isDown() ? verticalSpeed.get() : 0.0);
        player.setDeltaMovement(x, y, z);
    }

    @Override
    public void onPacketReceive(PacketEvent event) {
        if (!(event.getPacket() instanceof ClientboundPlayerPositionPacket)) return;
        mc.execute(AntiSuffocate::reset);
        if (!disableOnSetback.get()) return;
        // Turn off on the client thread, not inline.
        mc.execute(() -> {
            if (!isEnabled()) return;
            ChatUtil.info("NoClip: the server pulled you back, turning off");
            setEnabled(false);
        });
    }
}

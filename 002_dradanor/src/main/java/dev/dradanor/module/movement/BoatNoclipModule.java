package dev.dradanor.module.movement;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.VehicleControl;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractBoat;
import net.minecraft.world.phys.Vec3;

/**
 * Boat Noclip: the boat you drive drops its collisions and goes where the movement keys say, space
 * up and sneak down; the in-wall overlay is hidden while you sit in it. VehicleControl moves the boat
 * with {@link #boatMovement}, the boat mixin drops the collisions with entities and the entity mixin those with
 * blocks.
 */
public class BoatNoclipModule extends dev.dradanor.module.Module {
    private final NumberSetting speed = add(new NumberSetting("Speed", "Blocks a second sideways", 10.0, 1.0, 60.0, 0.5));
    private final NumberSetting verticalSpeed = add(new NumberSetting("Vertical Speed", "Blocks a tick up (jump) and down (sneak)", 0.3, 0.0, 2.0, 0.05));

    public BoatNoclipModule() {
        super("Boat Noclip", "Drive your boat through blocks", Category.RAGE);
    }

    /** The module while it is on, or null. */
    public static BoatNoclipModule active() {
        if (DradaNor.getModules() == null) return null;
        BoatNoclipModule module = DradaNor.getModules().get(BoatNoclipModule.class);
        return module.isEnabled() ? module : null;
    }

    /** Whether the in-wall overlay is hidden for this player: on, and the local player sits in a boat. */
    public static boolean hidesWallOverlay(Player player) {
        return active() != null && player == mc.player && player.getVehicle() instanceof AbstractBoat;
    }

    /** One tick of the boat's motion: the keys' horizontal speed, and up or down on jump or sneak. */
    public Vec3 boatMovement(AbstractBoat boat, LocalPlayer player) {
        Vec3 flat = VehicleControl.horizontalVelocity(player, speed.get());
        double up = player.input.keyPresses.jump() ? verticalSpeed.get()
                : player.input.keyPresses.shift() ? -verticalSpeed.get() : 0.0;
        return new Vec3(flat.x, up, flat.z);
    }
}

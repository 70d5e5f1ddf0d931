/*
 * Adjusts how the client player's vehicle moves and turns while BoatNoclipModule or
 * EntityControlModule is active, and computes key-driven horizontal velocity and an air check
 * below an entity. The modules are looked up through their active() accessors on every call, so no
 * state is kept here. onEntityMove and passesThroughBlocks act only when method_8608 holds on the
 * entity's method_73183() and the entity and client player are linked both ways through
 * method_5854 and method_5642; locksBoatTurning skips the link test.
 */
package dev.dradanor.util;

import dev.dradanor.module.movement.BoatNoclipModule;
import dev.dradanor.module.movement.EntityControlModule;

import net.minecraft.class_10185;
import net.minecraft.class_10255;
import net.minecraft.class_1297;
import net.minecraft.class_1313;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4970;
import net.minecraft.class_746;

public final class VehicleControl {

    /**
     * Both components are scaled by about 0.7071 when a forward/back key and a side key are held
     * together, so two equal perpendicular steps of length s sum to length s rather than s·√2.
     */
    private static final double DIAGONAL = 1.0 / Math.sqrt(2.0);

    private VehicleControl() {
    }

    /**
     * Returns unchanged movement unless type is class_1313.field_6308 and the two-way link holds.
     * With Boat Noclip on and a class_10255 entity, noclip.boatMovement replaces the movement;
     * otherwise Entity Control may only copy the player's method_36454 value (the value
     * horizontalVelocity treats as yaw) onto the entity.
     */
    public static class_243 onEntityMove(class_1297 entity, class_1313 type, class_243 movement) {
        if (type != class_1313.field_6308 || !entity.method_73183().method_8608()) {
            return movement;
        }
        class_746 player = class_310.method_1551().field_1724;
        if (player == null || player.method_5854() != entity || entity.method_5642() != player) {
            return movement;
        }
        BoatNoclipModule noclip = BoatNoclipModule.active();
        if (noclip != null && entity instanceof class_10255 boat) {
            // Captured before boatMovement runs so the identity test below still refers to the
            // velocity object the entity held on entry.
            class_243 before = entity.method_18798();
            class_243 move = noclip.boatMovement(boat, player);
            entity.method_36456(player.method_36454());
            // Reference comparison, not equals(): an equal-valued vector from elsewhere does not
            // trigger the write-back.
            if (movement == before) {
                // The movement passed in is the entity's own velocity, so write the result back to it.
                entity.method_18799(move);
            }
            return move;
        }
        EntityControlModule control = EntityControlModule.active();
        if (control != null && control.locksYaw(entity)) {
            entity.method_36456(player.method_36454());
        }
        return movement;
    }

    /** Whether Boat Noclip moves this entity through blocks: the boat the local player drives, while the module is on. */
    public static boolean passesThroughBlocks(class_1297 entity) {
        // Unlike onEntityMove, no movement type is checked; false when Boat Noclip is off, the
        // entity is not a class_10255, or there is no client player.
        class_746 player = class_310.method_1551().field_1724;
        return entity instanceof class_10255 && BoatNoclipModule.active() != null && entity.method_73183().method_8608()
                && player != null && player.method_5854() == entity && entity.method_5642() == player;
    }

    /**
     * Any boat passing the method_8608 test is locked while Boat Noclip is on, whoever drives it;
     * otherwise Entity Control decides per boat through locksYaw.
     */
    public static boolean locksBoatTurning(class_10255 boat) {
        if (!boat.method_73183().method_8608()) {
            return false;
        }
        if (BoatNoclipModule.active() != null) {
            return true;
        }
        EntityControlModule control = EntityControlModule.active();
        return control != null && control.locksYaw(boat);
    }

    /**
     * Each held key adds or subtracts the forward or right vector times bps/20, so opposing keys
     * cancel. Example: bps 10 with only comp_3159 held gives forward × 0.5; adding comp_3162 gives
     * (forward + right) × 0.5 × DIAGONAL. Y is always 0.
     */
    public static class_243 horizontalVelocity(class_746 player, double bps) {
        float yaw = player.method_36454();
        class_243 forward = class_243.method_1030(0.0F, yaw);
        class_243 right = class_243.method_1030(0.0F, yaw + 90.0F);
        class_10185 input = player.field_3913.field_54155;
        double mx = 0.0;
        double mz = 0.0;
        boolean forwardKey = false;
        boolean sideKey = false;
        if (input.comp_3159()) {
            mx += forward.field_1352 / 20.0 * bps;
            mz += forward.field_1350 / 20.0 * bps;
            forwardKey = true;
        }
        if (input.comp_3160()) {
            mx -= forward.field_1352 / 20.0 * bps;
            mz -= forward.field_1350 / 20.0 * bps;
            forwardKey = true;
        }
        if (input.comp_3162()) {
            mx += right.field_1352 / 20.0 * bps;
            mz += right.field_1350 / 20.0 * bps;
            sideKey = true;
        }
        if (input.comp_3161()) {
            mx -= right.field_1352 / 20.0 * bps;
            mz -= right.field_1350 / 20.0 * bps;
            sideKey = true;
        }
        // The flags record presses, not net direction: two opposing forward keys cancel to zero
        // yet still count, so a side step held with them is shrunk too.
        if (forwardKey && sideKey) {
            mx *= DIAGONAL;
            mz *= DIAGONAL;
        }
        return new class_243(mx, 0.0, mz);
    }

    /**
     * The entity's method_5829 box is grown by 0.0625 and shifted down 0.55, and every block state
     * method_29546 yields must pass method_26215; an empty stream makes allMatch return true.
     */
    public static boolean isOnAir(class_1297 entity) {
        return entity.method_73183().method_29546(entity.method_5829()
                .method_1014(0.0625)
                .method_1012(0.0, -0.55, 0.0)).allMatch(class_4970.class_4971::method_26215);
    }
}

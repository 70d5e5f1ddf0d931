package dev.dradanor.util;

import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1511;
import net.minecraft.class_1542;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

public final class BlockUtil {
    private static final class_310 mc = class_310.method_1551();

    private BlockUtil() {
    }

    /**
     * Whether the line between two points is not blocked by any block collision shape.
     */
    public static boolean canSee(class_243 from, class_243 to) {
        class_239 hit = mc.field_1687.method_17742(
                new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, mc.field_1724)
        );

        return hit.method_17783() == class_239.class_240.field_1333;
    }

    public static boolean isFaceExposed(class_2338 pos, class_2350 face, class_243 eyes) {
        class_243 toEyes = eyes.method_1020(class_243.method_24953(pos));
        boolean pointsAway = switch (face.method_10166()) {
            case field_11048 -> toEyes.field_1352 * face.method_10148() > 0.5;
            case field_11052 -> toEyes.field_1351 * face.method_10164() > 0.5;
            case field_11051 -> toEyes.field_1350 * face.method_10165() > 0.5;
        };

        return pointsAway && !mc.field_1687.method_8320(pos.method_10093(face)).method_26216();
    }

    public static class_243 faceCenter(class_2338 pos, class_2350 face) {
        return class_243.method_24953(pos).method_1031(face.method_10148() * 0.5, face.method_10164() * 0.5, face.method_10165() * 0.5);
    }

    /**
     * Finds the face of a non-replaceable neighbour closest to the eyes to click for placing at this position.
     *
     * @param strict if true, only faces turned towards the player and not covered by a neighbour are used
     */
    public static class_3965 getPlacement(class_2338 pos, boolean strict) {
        class_243 eyes = mc.field_1724.method_33571();
        class_3965 best = null;
        double bestDistance = Double.MAX_VALUE;

        for (class_2350 direction : class_2350.values()) {
            class_2338 neighbour = pos.method_10093(direction);

            if (mc.field_1687.method_8320(neighbour).method_45474()) {
                continue;
            }

            class_2350 face = direction.method_10153();

            if (strict && !isFaceExposed(neighbour, face, eyes)) {
                continue;
            }

            class_243 hitVec = faceCenter(neighbour, face);
            double distance = eyes.method_1025(hitVec);

            if (distance < bestDistance) {
                bestDistance = distance;
                best = new class_3965(hitVec, face, neighbour, false);
            }
        }

        return best;
    }

    /**
     * A live entity other than an item or experience orb inside this block position, which would make a
     * placement fail. End crystals can optionally be ignored.
     */
    public static boolean hasBlockingEntity(class_2338 pos, boolean ignoreCrystals) {
        for (class_1297 entity : mc.field_1687.method_8335(null, new class_238(pos))) {
            if (entity instanceof class_1542 || entity instanceof class_1303 || !entity.method_5805()) {
                continue;
            }

            if (ignoreCrystals && entity instanceof class_1511) {
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * The point of a box nearest to another point.
     */
    public static class_243 closestPoint(class_238 box, class_243 point) {
        return new class_243(
                Math.max(box.field_1323, Math.min(box.field_1320, point.field_1352)),
                Math.max(box.field_1322, Math.min(box.field_1325, point.field_1351)),
                Math.max(box.field_1321, Math.min(box.field_1324, point.field_1350))
        );
    }
}

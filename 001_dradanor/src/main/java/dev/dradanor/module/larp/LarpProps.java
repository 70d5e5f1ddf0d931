package dev.dradanor.module.larp;

import dev.dradanor.DradaNor;
import dev.dradanor.module.client.ClientSyncModule;
import dev.dradanor.module.client.FakePlayerModule;
import dev.dradanor.module.utility.ServerLarpModule;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_238;
import net.minecraft.class_265;
import net.minecraft.class_310;

/**
 * Collision for the larp props (cars, jet, hangar, helicopter, yacht, mansion
 * and synced props), for the entities that should bump into them.
 */
public final class LarpProps {
    private LarpProps() {}

    /** whether props are solid for this entity: you, our own item entities, valets and fake players. */
    public static boolean solidFor(class_1297 entity) {
        // A null entity or modules not yet loaded means nothing is solid.
        if (DradaNor.getModules() == null || entity == null) return false;
        class_310 mc = class_310.method_1551();
        if (entity == mc.field_1724) {
            // solid for you in singleplayer, or while server larping
            return mc.method_1496() || DradaNor.getModules().get(ServerLarpModule.class).isLarping();
        }
        // Negative ids are taken as item entities made on this side, not ones the server sent.
        if (entity instanceof class_1542) return entity.method_5628() < 0;   // ours, not the server's drop
        if (DradaNor.getModules().get(CarsModule.class).isValet(entity)) return true;
        return DradaNor.getModules().get(FakePlayerModule.class)
            .isFake(entity.method_5628());
    }

    /** the prop collisions near {@code entity} for {@code bb}, or empty if entity is not solid to you. */
    public static List<class_265> shapes(class_1297 entity, class_238 bb) {
        // The empty result is immutable, so callers must not add to it.
        if (!solidFor(entity)) return List.of();
        // A fresh list, so adding the other props never changes the list the cars module returned.
        List<class_265> shapes = new ArrayList<>(
            DradaNor.getModules().get(CarsModule.class).collisions(entity, bb));
        shapes.addAll(DradaNor.getModules().get(JetModule.class).collisions(entity, bb));
        shapes.addAll(DradaNor.getModules().get(HangarModule.class).collisions(entity, bb));
        shapes.addAll(DradaNor.getModules().get(HelicopterModule.class).collisions(entity, bb));
        shapes.addAll(DradaNor.getModules().get(YachtModule.class).collisions(entity, bb));
        shapes.addAll(DradaNor.getModules().get(MansionModule.class).collisions(entity, bb));
        shapes.addAll(DradaNor.getModules().get(ClientSyncModule.class).propCollisions(entity, bb));
        return shapes;
    }

    /** is the hitbox {@code box} free of props for this entity? */
    public static boolean clear(class_1297 entity, class_238 box) {
        // Any prop shape overlapping the box counts as blocked, and only an empty result means
        // free.
        return shapes(entity, box.method_1011(1.0E-7)).isEmpty();
    }
}

package dev.dradanor.util.playerbypass;

import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_7923;

/**
 * Is a reveal right here?
 */
final class AntiXrayReveal {

    /**
     * Ids of naturally generated blocks.
     */
    private static final Set<String> NATURAL_IDS = Set.of(
            // Surface and sediment.
            "grass_block", "dirt", "coarse_dirt", "podzol", "mycelium", "rooted_dirt",
            "mud", "dirt_path", "moss_block", "pale_moss_block", "sand", "red_sand",
            "suspicious_sand", "suspicious_gravel", "gravel", "clay",
            // Stone families.
            "stone", "granite", "diorite", "andesite", "tuff", "deepslate",
            "cobbled_deepslate", "calcite", "dripstone_block", "sandstone", "red_sandstone",
            // Snow and ice.
            "snow_block", "ice", "packed_ice", "blue_ice", "powder_snow",
            // Nether and End.
            "netherrack", "end_stone", "basalt", "blackstone", "soul_sand", "soul_soil",
            "magma_block"
    );

    private AntiXrayReveal() {
    }

    static boolean is(class_2680 previous, class_2680 now, boolean batch) {
        if (previous.method_27852(class_2246.field_10340)) {
            return true;
        }
        if (natural(previous) && !tickable(previous) && (natural(now) || !now.method_26227().method_15769())) {
            return true;
        }
        if (filler(previous) && !now.method_26215()) {
            return true;
        }
        if (filler(previous) && now.method_26215()) {
            return batch;
        }
        if (fakeOre(previous) && now.method_26215()) {
            return true;
        }
        return filler(now) && (natural(previous) || previous.method_26215() || !previous.method_26227().method_15769()) && batch;
    }

    /**
     * Natural blocks that can change on their own.
     */
    private static final Set<String> TICKABLE_IDS = Set.of(
            "dirt", "grass_block", "mycelium", "podzol", "ice", "powder_snow",
            "mud", "dirt_path", "magma_block");

    private static boolean tickable(class_2680 state) {
        String id = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
        return TICKABLE_IDS.contains(id);
    }

    private static boolean filler(class_2680 state) {
        return state.method_27852(class_2246.field_10340) || state.method_27852(class_2246.field_28888)
                || state.method_27852(class_2246.field_10515) || state.method_27852(class_2246.field_10471);
    }

    private static boolean fakeOre(class_2680 state) {
        return class_7923.field_41175.method_10221(state.method_26204()).method_12832().endsWith("_ore");
    }

    private static boolean natural(class_2680 state) {
        if (fakeOre(state) || filler(state)) {
            return true;
        }
        String id = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
        if (NATURAL_IDS.contains(id) || (id.endsWith("terracotta") && !id.contains("glazed"))) {
            return true;
        }
        if (state.method_26164(class_3481.field_25806) || state.method_26164(class_3481.field_25807)
                || state.method_26164(class_3481.field_29822) || state.method_26164(class_3481.field_15466)
                || state.method_26164(class_3481.field_36265)) {
            return true;
        }
        return state.method_27852(class_2246.field_10255) || state.method_27852(class_2246.field_10460)
                || state.method_27852(class_2246.field_9979) || state.method_27852(class_2246.field_10344)
                || state.method_27852(class_2246.field_27114) || state.method_27852(class_2246.field_28049)
                || state.method_27852(class_2246.field_29032) || state.method_27852(class_2246.field_27159)
                || state.method_27852(class_2246.field_27160) || state.method_27852(class_2246.field_10540)
                || state.method_27852(class_2246.field_10092) || state.method_27852(class_2246.field_9987)
                || state.method_27852(class_2246.field_9989) || state.method_27852(class_2246.field_10445)
                || state.method_27852(class_2246.field_28681) || state.method_27852(class_2246.field_28411)
                || state.method_27852(class_2246.field_33508) || state.method_27852(class_2246.field_33509)
                || state.method_27852(class_2246.field_22109) || state.method_27852(class_2246.field_23077)
                || state.method_27852(class_2246.field_10213) || state.method_27852(class_2246.field_22091)
                || state.method_27852(class_2246.field_23869) || state.method_27852(class_2246.field_10114)
                || state.method_27852(class_2246.field_22090) || state.method_27852(class_2246.field_10277)
                || state.method_27852(class_2246.field_29224) || state.method_27852(class_2246.field_10491)
                || state.method_27852(class_2246.field_10225) || state.method_27852(class_2246.field_10295)
                || state.method_27852(class_2246.field_27879) || state.method_27852(class_2246.field_37568)
                || state.method_27852(class_2246.field_37569);
    }
}

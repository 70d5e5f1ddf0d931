package dev.dradanor.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3562;
import net.minecraft.class_4076;
import net.minecraft.class_638;
import net.minecraft.class_7923;

/// Explains block light that may come from world generation: climbs to the
/// brightest nearby level and checks the materials around it for a natural
/// source, returning null when none is found. The flag cache is the caller's,
/// keyed by section, so each section is probed once while it is shared.
final class NaturalLight {
    private static final int LAVA = 1;
    private static final int LUSH = 2;
    private static final int TRIAL = 4;
    private static final int ANCIENT = 8;
    private static final int STRONGHOLD = 16;
    private static final int GEODE = 32;
    private static final int NETHER_PORTAL = 64;

    private NaturalLight() {}

    static String explain(class_638 level, class_3562 light, class_2338 pos, Map<Long, Integer> flagCache) {
        class_2338 peak = pos;
        int value = light.method_15543(pos);
        for (int i = 0; i < 16 && value < 15; i++) {
            class_2338 best = null;
            int bestValue = value;
            for (class_2338 c : new class_2338[]{
                    peak.method_10084(), peak.method_10074(), peak.method_10095(), peak.method_10072(),
                    peak.method_10078(), peak.method_10067()}) {
                int v = light.method_15543(c);
                if (v > bestValue) {
                    bestValue = v;
                    best = c;
                }
            }
            if (best == null) break;
            peak = best;
            value = bestValue;
        }
        if (value <= 9) return "dim natural source (" + value + ")";
        int flags = 0;
        int px = peak.method_10263() >> 4;
        int py = peak.method_10264() >> 4;
        int pz = peak.method_10260() >> 4;
        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
                for (int dz = -1; dz <= 1; dz++)
                    flags |= flagCache.computeIfAbsent(class_4076.method_18685(px + dx, py + dy, pz + dz),
                            key -> flagsIn(level, key));
        if ((flags & TRIAL) != 0) return "trial chamber";
        if ((flags & ANCIENT) != 0) return "ancient city";
        if (value == 14 && (flags & STRONGHOLD) != 0) return "stronghold torch";
        if ((value == 10 || value == 11) && (flags & NETHER_PORTAL) != 0) return "ruined portal";
        if (value == 14 && (flags & LUSH) != 0) return "glow berries";
        if (value == 15) {
            if ((flags & LAVA) != 0) return "lava nearby";
            if (peak.method_10264() <= -50) return "lava lake level";
            int full = 0;
            for (int dx = -2; dx <= 2; dx++)
                for (int dz = -2; dz <= 2; dz++)
                    if (light.method_15543(peak.method_10069(dx, 0, dz)) == 15) full++;
            if (full >= 4) return "lava pool";
        }
        return null;
    }

    private static int flagsIn(class_638 level, long section) {
        class_2818 chunk = level.method_2935().method_2857(
                class_4076.method_18686(section), class_4076.method_18690(section),
                class_2806.field_12803, false);
        if (chunk == null) return 0;
        int index = chunk.method_31603(class_4076.method_18689(section));
        if (index < 0 || index >= chunk.method_12006().length) return 0;
        class_2826 s = chunk.method_38259(index);
        if (s.method_38292()) return 0;
        int[] flags = {0};
        if (!s.method_19523(state -> flag(state) != 0)) return 0;
        for (int y = 0; y < 16; y++)
            for (int z = 0; z < 16; z++)
                for (int x = 0; x < 16; x++)
                    flags[0] |= flag(s.method_12254(x, y, z));
        return flags[0];
    }

    private static final Map<class_2248, Integer> FLAGS = new ConcurrentHashMap<>();

    private static int flag(class_2680 state) {
        return FLAGS.computeIfAbsent(state.method_26204(), block -> {
            String id = class_7923.field_41175.method_10221(block).method_12832();
            if (id.equals("lava") || id.equals("magma_block") || id.equals("obsidian")) return LAVA;
            if (id.equals("moss_block") || id.equals("moss_carpet") || id.contains("azalea")
                    || id.startsWith("cave_vines") || id.equals("spore_blossom") || id.contains("dripleaf")
                    || id.equals("rooted_dirt") || id.equals("hanging_roots")) return LUSH;
            if (id.contains("tuff_brick") || id.equals("chiseled_tuff") || id.equals("polished_tuff")
                    || id.equals("trial_spawner") || id.equals("vault") || id.contains("copper_bulb")
                    || id.contains("copper_grate") || id.equals("heavy_core")
                    || id.contains("chiseled_copper")) return TRIAL;
            if (id.equals("reinforced_deepslate") || id.startsWith("sculk")) return ANCIENT;
            if (id.equals("end_portal_frame") || id.equals("mossy_stone_bricks")
                    || id.equals("cracked_stone_bricks")
                    || id.startsWith("infested_") && id.contains("brick")) return STRONGHOLD;
            if (id.equals("amethyst_block") || id.equals("budding_amethyst") || id.equals("calcite")) return GEODE;
            if (id.equals("crying_obsidian") || id.equals("nether_portal")) return NETHER_PORTAL;
            return 0;
        });
    }
}

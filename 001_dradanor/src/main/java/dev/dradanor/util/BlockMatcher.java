package dev.dradanor.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Turns a comma separated list of block ids and tags into a predicate and resolves every entry exactly once.
 */
public final class BlockMatcher {
    private BlockMatcher() {
    }

    public static Predicate<class_2680> parse(String text) {
        Set<class_2248> blocks = new HashSet<>();
        List<class_6862<class_2248>> tags = new ArrayList<>();

        for (String part : text.split(",")) {
            String entry = part.trim().toLowerCase();

            if (entry.isEmpty()) {
                continue;
            }

            boolean tag = entry.startsWith("#");
            class_2960 id = class_2960.method_12829(tag ? entry.substring(1) : entry);

            if (id == null) {
                continue;
            }

            if (tag) {
                tags.add(class_6862.method_40092(class_7924.field_41254, id));
            } else {
                class_7923.field_41175.method_17966(id).ifPresent(blocks::add);
            }
        }

        return state -> {
            if (blocks.contains(state.method_26204())) {
                return true;
            }

            for (class_6862<class_2248> tag : tags) {
                if (state.method_26164(tag)) {
                    return true;
                }
            }

            return false;
        };
    }
}

package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_238;

/** Jumps automatically at the edges of blocks. */
public class ParkourModule extends dev.dradanor.module.Module {

    public ParkourModule() {
        super("Parkour", "Jumps at the edges of blocks", Category.BASIC);
    }

    private final NumberSetting edgeDistance = add(new NumberSetting("Edge Distance",
            "How close to the edge to jump", 0.001, 0.001, 0.1, 0.001));

    @Override
    public void onPreMotion() {
        if (!mc.field_1724.method_24828() || mc.field_1690.field_1903.method_1434()) return;
        if (mc.field_1724.method_5715() || mc.field_1690.field_1832.method_1434()) return;

        //the player box pushed half a block down and in by the edge distance
        class_238 below = mc.field_1724.method_5829()
                .method_989(0, -0.5, 0)
                .method_1009(-edgeDistance.get(), 0, -edgeDistance.get());
        //an empty result means nothing would hold us up if we walk off
        if (!mc.field_1687.method_20812(mc.field_1724, below).iterator().hasNext()) mc.field_1724.method_6043();
    }
}

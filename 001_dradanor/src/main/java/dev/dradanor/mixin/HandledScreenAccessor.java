package dev.dradanor.mixin;

import net.minecraft.class_1735;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

// position of a container screen and the slot under the mouse.
@Mixin(class_465.class)
public interface HandledScreenAccessor {

    /**
     * Both values come straight from the screen's fields, so they reflect its most recent layout.
     */
    @Accessor("field_2776")
    int dradanor$getX();

    @Accessor("field_2800")
    int dradanor$getY();

    @Accessor("field_2787")
    class_1735 dradanor$getHoveredSlot();
}

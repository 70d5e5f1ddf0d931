package net.minecraft.world.entity;

/**
 * Stand-in for the game's EquipmentSlot, written from this project's calls alone (see stubs/README.md).
 */
public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD;

    /** The slot's index among its kind: hands 0-1, armor from the feet (0) up to the head (3). */
    public int getEntitySlotId() {
        return switch (this) {
            case MAINHAND, FEET -> 0;
            case OFFHAND, LEGS -> 1;
            case CHEST -> 2;
            case HEAD -> 3;
        };
    }


    /** Whether the slot is worn armor (feet, legs, chest, head). */
    public boolean isArmorSlot() {
        return this == FEET || this == LEGS || this == CHEST || this == HEAD;
    }
}

package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's Player, written from this project's calls alone (see stubs/README.md).
 */
public abstract class Player extends LivingEntity {
    protected Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    private final Inventory inventory = new Inventory();

    public Inventory getInventory() {
        return inventory;
    }

    private final Abilities abilities = new Abilities();

    public Abilities getAbilities() {
        return abilities;
    }

    private final net.minecraft.world.food.FoodData foodData = new net.minecraft.world.food.FoodData();

    public net.minecraft.world.food.FoodData getFoodData() {
        return foodData;
    }

    // The account this player plays as; the host's player is "Player".
    private final com.mojang.authlib.GameProfile gameProfile =
        new com.mojang.authlib.GameProfile(java.util.UUID.nameUUIDFromBytes("Player".getBytes()), "Player");

    public com.mojang.authlib.GameProfile getGameProfile() {
        return gameProfile;
    }

    /** The player's own inventory as a menu (InventoryUtil's clicks). */
    public final net.minecraft.world.inventory.InventoryMenu inventoryMenu = new net.minecraft.world.inventory.InventoryMenu(this);

    /** The container menu open now: the inventory menu when no other is. */
    public net.minecraft.world.inventory.AbstractContainerMenu containerMenu = inventoryMenu;

    /** Experience points gathered in all. */
    public int totalExperience;

    public void addExperience(int points) {
        totalExperience += points;
    }

    /** A player is shown by its profile name. */
    @Override
    public net.minecraft.network.chat.Component getName() {
        return net.minecraft.network.chat.Component.literal(getGameProfile().name());
    }

    public double blockInteractionRange() {
        return 4.5;
    }

    public double entityInteractionRange() {
        return 3.0;
    }

    // Ticks since the last attack (or hand swap); the attack strength fills up over the weapon's delay.
    private int attackStrengthTicker;

    @Override
    public void tick() {
        super.tick();
        attackStrengthTicker++;
    }

    /** Ticks a full-strength attack takes: 20 / attack speed (4 with an empty hand). */
    public float getCurrentItemAttackStrengthDelay() {
        return 20f / 4f;
    }

    public float getAttackStrengthScale(float partialTick) {
        return Math.min(1f, (attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay());
    }

    public void resetAttackStrengthTicker() {
        attackStrengthTicker = 0;
    }
}

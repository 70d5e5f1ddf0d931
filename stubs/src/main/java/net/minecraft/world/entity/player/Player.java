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

    // The account this player plays as: the signed-in one (the host names it, see Minecraft.getUser).
    private final com.mojang.authlib.GameProfile gameProfile = net.minecraft.client.Minecraft.getInstance().getGameProfile();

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
        // A spectator flies through blocks.
        noPhysics = isSpectator();
        super.tick();
        attackStrengthTicker++;
        cooldowns.tick();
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

    /** Starts gliding when in the air, not gliding yet, out of water and wearing an elytra; true if it started. */
    public boolean tryToStartFallFlying() {
        if (onGround() || isFallFlying() || isInWater()
                || !getItemBySlot(net.minecraft.world.entity.EquipmentSlot.CHEST).is(net.minecraft.world.item.Items.ELYTRA)) return false;
        setFallFlying(true);
        return true;
    }

    private final net.minecraft.world.item.ItemCooldowns cooldowns = new net.minecraft.world.item.ItemCooldowns();

    public net.minecraft.world.item.ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    /** The ammunition a bow or crossbow would shoot: arrows in a hand first (or a rocket for a crossbow), then in the inventory. */
    public net.minecraft.world.item.ItemStack getProjectile(net.minecraft.world.item.ItemStack weapon) {
        boolean crossbow = weapon.getItem() instanceof net.minecraft.world.item.CrossbowItem;
        if (!crossbow && !(weapon.getItem() instanceof net.minecraft.world.item.BowItem)) return net.minecraft.world.item.ItemStack.EMPTY;
        for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
            net.minecraft.world.item.ItemStack held = getItemInHand(hand);
            if (held.getItem() instanceof net.minecraft.world.item.ArrowItem
                    || crossbow && held.is(net.minecraft.world.item.Items.FIREWORK_ROCKET)) return held;
        }
        for (int i = 0; i < getInventory().getContainerSize(); i++) {
            net.minecraft.world.item.ItemStack stack = getInventory().getItem(i);
            if (stack.getItem() instanceof net.minecraft.world.item.ArrowItem) return stack;
        }
        return net.minecraft.world.item.ItemStack.EMPTY;
    }

    // --- the sound category a player's sounds play in (ServerLarpModule) ---
    public net.minecraft.sounds.SoundSource getSoundSource() {
        return net.minecraft.sounds.SoundSource.PLAYERS;
    }

    // --- creative mode (MiddleClickExtraModule, ServerLarpModule) ---
    public boolean isCreative() {
        return getAbilities().instabuild;
    }

    // --- building and using (ServerLarpModule) ---
    /** Whether items and blocks are never used up: creative. */
    public boolean hasInfiniteMaterials() {
        return isCreative();
    }

    /** Sneaking makes a click place or use instead of opening what is clicked. */
    public boolean shouldCancelInteraction() {
        return isShiftKeyDown();
    }

    /** Removes every effect. */
    public void clearStatusEffects() {
        effectsCleared();
    }

    // --- mining speed (mining modules) ---
    /** How fast this player breaks the block: the main-hand item's speed on it. */
    public float getBlockBreakingSpeed(net.minecraft.world.level.block.state.BlockState state) {
        return getMainHandItem().getMiningSpeedMultiplier(state);
    }

    /** The fishing hook the player has out, or null. */
    public net.minecraft.world.entity.projectile.FishingHook fishHook;

    // --- whether this player's hits can hurt the other (DonutCombat): not a teammate whose team bars friendly fire ---
    public boolean canHarmPlayer(Player other) {
        net.minecraft.world.scores.PlayerTeam team = getTeam();
        return team == null || team != other.getTeam() || team.isAllowFriendlyFire();
    }

    // --- the skin layers shown (HandModelModule): all of them unless hidden ---
    private final java.util.Set<PlayerModelPart> shownParts = java.util.EnumSet.allOf(PlayerModelPart.class);

    public boolean isModelPartShown(PlayerModelPart part) {
        return shownParts.contains(part);
    }

    // --- ledges, shown name and drops (PlayerEntityMixin) ---
    /** Whether the player stops at a ledge instead of walking off: while sneaking on the ground. */
    protected boolean clipAtLedge() {
        return isShiftKeyDown() && onGround();
    }

    /** Its own step on the ground at a ledge, while clipping there, is cut back to where ground is still underfoot. */
    @Override
    public void move(net.minecraft.world.entity.MoverType type, net.minecraft.world.phys.Vec3 movement) {
        if (type == net.minecraft.world.entity.MoverType.SELF && movement.y <= 0 && onGround() && !getAbilities().flying && clipAtLedge()) {
            double x = movement.x, z = movement.z;
            while (x != 0 && !groundUnder(x, 0)) x = Math.abs(x) <= 0.05 ? 0 : x - Math.signum(x) * 0.05;
            while (z != 0 && !groundUnder(x, z)) z = Math.abs(z) <= 0.05 ? 0 : z - Math.signum(z) * 0.05;
            movement = new net.minecraft.world.phys.Vec3(x, movement.y, z);
        }
        super.move(type, movement);
    }

    /** Flying, the input moves it at the flying speed (twice that sprinting) with no gravity, the air slowing it; else as a living entity. */
    @Override
    public void travel(net.minecraft.world.phys.Vec3 input) {
        if (!getAbilities().flying) {
            super.travel(input);
            return;
        }
        moveRelative(getAbilities().getFlyingSpeed() * (isSprinting() ? 2 : 1), input);
        move(net.minecraft.world.entity.MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().multiply(0.91, 0.6, 0.91));
    }

    private boolean groundUnder(double x, double z) {
        return level().getBlockCollisions(this, getBoundingBox().move(x, -0.6, z)).iterator().hasNext();
    }

    /** The name as shown: with its team's prefix and suffix (the entity's work; declared here for PlayerEntityMixin). */
    @Override
    public net.minecraft.network.chat.Component getDisplayName() {
        return super.getDisplayName();
    }

    /** Drops the stack in front of the player (or scattered when randomly); the dropped item, null for an empty stack. */
    public net.minecraft.world.entity.item.ItemEntity dropItem(net.minecraft.world.item.ItemStack stack, boolean randomly) {
        if (stack.isEmpty()) return null;
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        level().addEntity(item);
        return item;
    }
}

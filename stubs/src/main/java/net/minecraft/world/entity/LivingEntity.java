package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's LivingEntity, written from this project's calls alone (see stubs/README.md).
 */
public abstract class LivingEntity extends Entity {
    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    // Ticks until the next jump is allowed; each jump starts it again.
    private int noJumpDelay;

    /** One tick of jumping: counts the delay down and jumps when asked, on ground and allowed. */
    protected boolean tickJump(boolean jumping, boolean onGround) {
        if (noJumpDelay > 0) noJumpDelay--;
        if (!jumping || !onGround || noJumpDelay > 0) return false;
        noJumpDelay = 10;
        return true;
    }

    @Override
    public double getGravity() {
        return 0.08;
    }

    private boolean fallFlying;

    public boolean isFallFlying() {
        return fallFlying;
    }

    public void setFallFlying(boolean fallFlying) {
        this.fallFlying = fallFlying;
    }

    /** Standing in a ladder, vine or other climbable block. */
    public boolean onClimbable() {
        return level() != null && level().getBlockState(blockPosition()).is(net.minecraft.tags.BlockTags.CLIMBABLE);
    }

    /** Starts a jump: upward speed of the jump power, sideways speed kept; a sprint jump also leaps ahead. */
    public void jumpFromGround() {
        net.minecraft.world.phys.Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x, Math.max(getJumpPower(), motion.y), motion.z);
        if (isSprinting()) {
            double yaw = Math.toRadians(getYRot());
            setDeltaMovement(getDeltaMovement().add(-Math.sin(yaw) * 0.2, 0, Math.cos(yaw) * 0.2));
        }
        setOnGround(false);
    }

    protected float getJumpPower() {
        return getJumpPower(1f);
    }

    /** The upward speed a jump of {@code strength} (1: a plain jump) starts with. */
    public float getJumpPower(float strength) {
        return 0.42f * strength;
    }

    /** The sideways (xxa) and forward (zza) movement asked for this tick. */
    public float xxa;
    public float zza;

    // Where the body and head face (this tick and the last).
    public float yBodyRot, yBodyRotO;
    public float yHeadRot, yHeadRotO;

    public float getYHeadRot() {
        return yHeadRot;
    }

    private float health = 20.0f;

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0f;
    }

    protected boolean jumping;

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    /** What the entity holds in its main hand (a player: the selected hotbar slot). */
    public net.minecraft.world.item.ItemStack getMainHandItem() {
        return this instanceof net.minecraft.world.entity.player.Player p ? p.getInventory().getSelectedItem()
            : net.minecraft.world.item.ItemStack.EMPTY;
    }

    // The head turn told by the server, reached over a few ticks.
    private float lerpYHeadRot;
    private int lerpHeadSteps;

    public void updateTrackedHeadRotation(float yHeadRot, int steps) {
        lerpYHeadRot = yHeadRot;
        lerpHeadSteps = steps;
    }

    /** One tick of turning the head towards the told turn. */
    protected void tickHeadTurn() {
        if (lerpHeadSteps <= 0) return;
        yHeadRotO = yHeadRot;
        yHeadRot += net.minecraft.util.Mth.wrapDegrees(lerpYHeadRot - yHeadRot) / lerpHeadSteps;
        lerpHeadSteps--;
    }

    // What the entity wears and holds in each slot (a player's main hand is its selected hotbar slot).
    private final java.util.Map<EquipmentSlot, net.minecraft.world.item.ItemStack> equipment = new java.util.EnumMap<>(EquipmentSlot.class);

    public net.minecraft.world.item.ItemStack getItemBySlot(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return getMainHandItem();
        return equipment.getOrDefault(slot, net.minecraft.world.item.ItemStack.EMPTY);
    }

    /** Puts the stack in the slot; its attribute modifiers there (armour points) take the place of the last one's. */
    public void setItemSlot(EquipmentSlot slot, net.minecraft.world.item.ItemStack stack) {
        getItemBySlot(slot).forEachModifier(slot, (attribute, modifier) -> getAttribute(attribute).removeModifier(modifier.id()));
        stack.forEachModifier(slot, (attribute, modifier) -> getAttribute(attribute).updateModifier(modifier));
        if (slot == EquipmentSlot.MAINHAND && this instanceof net.minecraft.world.entity.player.Player p) p.getInventory().setItem(p.getInventory().getSelectedSlot(), stack);
        else equipment.put(slot, stack);
    }

    public net.minecraft.world.item.ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public net.minecraft.world.item.ItemStack getItemInHand(net.minecraft.world.InteractionHand hand) {
        return hand == net.minecraft.world.InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    /** Ticks left of the red hurt flash, from maxHurtTime down. */
    public int hurtTime;
    public int maxHurtTime = 10;

    private float absorption;

    public float getAbsorptionAmount() {
        return absorption;
    }

    public void setAbsorptionAmount(float absorption) {
        this.absorption = Math.max(0f, absorption);
    }

    private final java.util.Set<net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect>> effects = new java.util.HashSet<>();

    public boolean hasEffect(net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect) {
        return effects.contains(effect);
    }

    public void addEffect(net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect) {
        effects.add(effect);
    }

    private final java.util.Map<net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute>, Double> attributes = new java.util.HashMap<>();

    /** The attribute's value: its base value if one was set, or its default. */
    public double getAttributeValue(net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute) {
        net.minecraft.world.entity.ai.attributes.AttributeInstance instance = attributeInstances.get(attribute);
        if (instance != null) return instance.getValue();
        return attributes.getOrDefault(attribute, attribute.value().getDefaultValue());
    }

    public int getArmorValue() {
        return (int) getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR);
    }

    /** Whether the arm is swinging, and with which hand. */
    public boolean swinging;
    public net.minecraft.world.InteractionHand swingingArm;

    /** Ticks into the swing (a swing takes 6); -1 just started. */
    public int swingTime;

    public void swing(net.minecraft.world.InteractionHand hand) {
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }

    private net.minecraft.world.InteractionHand usedHand;
    private int useItemTicks;

    public void startUsingItem(net.minecraft.world.InteractionHand hand) {
        usedHand = hand;
        useItemTicks = 0;
    }

    public void stopUsingItem() {
        usedHand = null;
        useItemTicks = 0;
    }

    /** The use ran its full time: food is eaten (one of the stack, a player fed by it). */
    protected void completeUsingItem() {
        net.minecraft.world.food.FoodProperties food = getUseItem().get(net.minecraft.core.component.DataComponents.FOOD);
        if (food != null && this instanceof net.minecraft.world.entity.player.Player player) player.getFoodData().eat(food);
        if (food != null && !hasInfiniteMaterials()) getUseItem().shrink(1);
        stopUsingItem();
    }

    public boolean isUsingItem() {
        return usedHand != null;
    }

    public int getTicksUsingItem() {
        return useItemTicks;
    }

    /** Raising a shield counts once it has been up for 5 ticks. */
    public boolean isBlocking() {
        return isUsingItem() && useItemTicks >= 5 && getItemInHand(usedHand).is(net.minecraft.world.item.Items.SHIELD);
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    /** Counts the item use and the hurt flash on. */
    @Override
    public void tick() {
        super.tick();
        if (usedHand != null && ++useItemTicks == getUseItem().getUseDuration(this)) completeUsingItem();
        if (hurtTime > 0) hurtTime--;
        // Each timed effect counts down; one that runs out is dropped.
        effectInstances.values().removeIf(e -> {
            e.updateDuration();
            return e.getDuration() == 0 && effects.remove(e.getEffect()) | true;
        });
        aiStep();
        // A mount someone rides moves by its motion (the local player moves itself in aiStep); a saddled one travels by its
        // rider's keys (half as fast sideways), facing where the rider looks.
        if (!isControlledByLocalInstance() && getControllingPassenger() instanceof LivingEntity rider && this instanceof Mob mob && mob.isSaddled()) {
            setYRot(rider.getYRot());
            travel(new net.minecraft.world.phys.Vec3(rider.xxa * 0.5f, 0, rider.zza));
        } else if (!isControlledByLocalInstance() && getControllingPassenger() != null) move(MoverType.SELF, getDeltaMovement());
        calculateEntityAnimation();
        if (swinging && ++swingTime >= getCurrentSwingDuration()) {
            swingTime = 0;
            swinging = false;
        }
    }

    /** The limbs swing by how far the entity went along the ground this tick: full speed at a quarter block a tick; a rider's stop. */
    protected void calculateEntityAnimation() {
        float distance = (float) Math.sqrt((getX() - xo) * (getX() - xo) + (getZ() - zo) * (getZ() - zo));
        walkAnimation.update(isPassenger() ? 0 : Math.min(distance * 4f, 1f), 0.4f, 1f);
    }

    /** A living entity attacks with what it holds in its main hand. */
    @Override
    public net.minecraft.world.item.ItemStack getWeaponItem() {
        return getMainHandItem();
    }

    /** The client is told the entity took damage: the red hurt flash starts. */
    public void handleDamageEvent(net.minecraft.world.damagesource.DamageSource source) {
        hurtTime = maxHurtTime;
    }

    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    /** The item being used (eaten, drawn, raised), or nothing. */
    public net.minecraft.world.item.ItemStack getUseItem() {
        return usedHand == null ? net.minecraft.world.item.ItemStack.EMPTY : getItemInHand(usedHand);
    }

    /** Whether nothing solid is between this entity's eyes and the other's, within 128 blocks. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        net.minecraft.world.phys.Vec3 from = getEyePosition(), to = other.getEyePosition();
        if (from.distanceTo(to) > 128) return false;
        return level().clip(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, this)).getType() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    { blocksBuilding = true; }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    /** Puts a stack in a hand (a player's main hand is its selected hotbar slot). */
    public void setItemInHand(net.minecraft.world.InteractionHand hand, net.minecraft.world.item.ItemStack stack) {
        if (hand == net.minecraft.world.InteractionHand.OFF_HAND) setItemSlot(EquipmentSlot.OFFHAND, stack);
        else if (this instanceof net.minecraft.world.entity.player.Player p) p.getInventory().setItem(p.getInventory().getSelectedSlot(), stack);
        else setItemSlot(EquipmentSlot.MAINHAND, stack);
    }

    // --- death poofs (TungSahurModule) ---
    /** Twenty poof particles around the body, as when it dies. */
    public void makePoofParticles() {
        java.util.Random random = new java.util.Random();
        for (int i = 0; i < 20; i++) {
            level().addParticle(net.minecraft.core.particles.ParticleTypes.POOF,
                getX() + (random.nextDouble() - 0.5) * getBbWidth(), getY() + random.nextDouble() * getBbHeight(),
                getZ() + (random.nextDouble() - 0.5) * getBbWidth(),
                random.nextGaussian() * 0.02, random.nextGaussian() * 0.02, random.nextGaussian() * 0.02);
        }
    }

    // --- health cap, gliding, landing (ServerLarpModule and others) ---
    public float getMaxHealth() {
        return (float) getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
    }

    /** Stops gliding with elytra. */
    public void stopFallFlying() {
        fallFlyingStopped = true;
        setFallFlying(false);
    }

    private boolean fallFlyingStopped;

    /** Whether landing skips its usual effects (a spectator, or one flying). */
    public boolean bypassesLandingEffects() {
        return false;
    }

    /** Drops every effect the entity has. */
    protected void effectsCleared() {
        effects.clear();
    }

    // --- effects with time and strength, and modifiable attributes (ServerLarpModule) ---
    private final java.util.Map<net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect>, net.minecraft.world.effect.MobEffectInstance> effectInstances = new java.util.HashMap<>();

    public void addEffect(net.minecraft.world.effect.MobEffectInstance instance) {
        addEffect(instance.getEffect());
        effectInstances.put(instance.getEffect(), instance);
    }

    /** The effect as it was added, or null when the entity doesn't have it. */
    public net.minecraft.world.effect.MobEffectInstance getEffect(net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect) {
        return hasEffect(effect) ? effectInstances.get(effect) : null;
    }

    private final java.util.Map<net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute>, net.minecraft.world.entity.ai.attributes.AttributeInstance> attributeInstances = new java.util.HashMap<>();

    public net.minecraft.world.entity.ai.attributes.AttributeInstance getAttribute(net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute) {
        return attributeInstances.computeIfAbsent(attribute, a -> new net.minecraft.world.entity.ai.attributes.AttributeInstance(a, getAttributeValue(a)));
    }

    /** Whether the stack lets one glide when worn in the slot: an elytra on the chest. */
    public static boolean canGlideUsing(net.minecraft.world.item.ItemStack stack, EquipmentSlot slot) {
        return slot == EquipmentSlot.CHEST && stack.is(net.minecraft.world.item.Items.ELYTRA);
    }

    // --- the swing's progress and the main arm (SwingTrailModule, hand effects) ---
    private HumanoidArm mainArm = HumanoidArm.RIGHT;

    public HumanoidArm getMainArm() {
        return mainArm;
    }

    /** How far through its swing the arm is, 0 to 1 (a swing takes 6 ticks); 0 when not swinging. */
    public float getAttackAnim(float partialTick) {
        if (!swinging) return 0f;
        return Math.max(0f, Math.min(1f, (swingTime + partialTick) / getCurrentSwingDuration()));
    }

    // --- the body's size factor (FlameHandsModule) ---
    private float scale = 1f;

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    // --- how much longer the item in use can be used (TrajectoriesModule) ---
    public int getUseItemRemainingTicks() {
        return isUsingItem() ? getUseItem().getUseDuration(this) - getTicksUsingItem() : 0;
    }

    // --- ticks since death (LivingEntityRendererMixin) ---
    public int deathTime;

    /** Whether using items takes nothing away: never for a plain living entity (a player: creative). */
    public boolean hasInfiniteMaterials() {
        return false;
    }

    // --- a dead body is not alive, even before it is removed (TargetFxModule, KillEffectsModule) ---
    @Override
    public boolean isAlive() {
        return super.isAlive() && getHealth() > 0;
    }

    // --- every effect on the entity (PotionEffectsModule) ---
    /** Each effect the entity has, as added (one added without time counts as infinite, level I). */
    public java.util.Collection<net.minecraft.world.effect.MobEffectInstance> getActiveEffects() {
        java.util.List<net.minecraft.world.effect.MobEffectInstance> out = new java.util.ArrayList<>();
        for (net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect : effects) {
            out.add(effectInstances.getOrDefault(effect, new net.minecraft.world.effect.MobEffectInstance(effect, -1, 0)));
        }
        return out;
    }

    /** Swings the arm with an animation; {@code updateSelf} tells the entity's own client too (no difference here). */
    public void swing(net.minecraft.world.InteractionHand hand, net.minecraft.world.item.component.SwingAnimation animation, boolean updateSelf) {
        swing(hand);
    }

    // --- an attribute's base value (AutoArmorModule) ---
    public double getAttributeBaseValue(net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute) {
        return getAttribute(attribute).getBaseValue();
    }

    // --- moving: jumps, travel through the air or gliding, pushing (host ticks; LivingEntityMixin) ---
    /** Ticks a swing of the arm takes. */
    public int getCurrentSwingDuration() {
        return 6;
    }

    /** Whether this client moves the entity (the local player): only then does it jump, travel and push here. */
    public boolean isControlledByLocalInstance() {
        return false;
    }

    /** How high a move steps up onto a block in the way: the step height attribute. */
    @Override
    public float maxUpStep() {
        return (float) getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.STEP_HEIGHT);
    }

    /** One tick of the entity's own movement: jump when asked, travel with its input, push those it touches. */
    public void aiStep() {
        if (!isControlledByLocalInstance()) return;
        if (tickJump(jumping, onGround())) jumpFromGround();
        xxa *= 0.98f;
        zza *= 0.98f;
        updateFluidPush();
        travel(new net.minecraft.world.phys.Vec3(xxa, 0, zza));
        pushEntities();
    }

    public void travel(net.minecraft.world.phys.Vec3 input) {
        if (isFallFlying()) travelFallFlying(input);
        else travelInAir(input);
    }

    /** Walking or falling: the input speeds it up (more on the ground), gravity pulls, friction slows. */
    protected void travelInAir(net.minecraft.world.phys.Vec3 input) {
        float speed = onGround() ? (isSprinting() ? 0.13f : 0.1f) : 0.02f;
        float friction = onGround() ? 0.6f * 0.91f : 0.91f;
        moveRelative(speed, input);
        move(MoverType.SELF, getDeltaMovement());
        net.minecraft.world.phys.Vec3 motion = getDeltaMovement();
        double y = isNoGravity() ? motion.y : motion.y - getGravity();
        setDeltaMovement(motion.x * friction, y * 0.98, motion.z * friction);
    }

    /** Gliding on an elytra: the glide turns the motion, then the entity moves; landing ends the glide. */
    protected void travelFallFlying(net.minecraft.world.phys.Vec3 input) {
        net.minecraft.world.phys.Vec3 motion = updateFallFlyingMovement(getDeltaMovement());
        setDeltaMovement(motion);
        move(MoverType.SELF, motion);
        if (onGround()) stopFallFlying();
    }

    /** The glide's new motion: gravity less the lift of a level look, turned toward where the entity looks. */
    protected net.minecraft.world.phys.Vec3 updateFallFlyingMovement(net.minecraft.world.phys.Vec3 motion) {
        net.minecraft.world.phys.Vec3 look = getViewVector(1f);
        double pitch = Math.toRadians(getXRot());
        double lift = Math.cos(pitch) * Math.cos(pitch);
        double horizontalLook = Math.sqrt(look.x * look.x + look.z * look.z);
        double horizontalSpeed = Math.sqrt(motion.horizontalDistanceSqr());
        motion = motion.add(0, getGravity() * (-1 + lift * 0.75), 0);
        if (horizontalLook > 0) {
            motion = motion.add((look.x / horizontalLook * horizontalSpeed - motion.x) * 0.1, 0,
                    (look.z / horizontalLook * horizontalSpeed - motion.z) * 0.1);
        }
        return motion.multiply(0.99, 0.98, 0.99);
    }

    /** Whether others push this entity: while alive. */
    public boolean isPushable() {
        return isAlive() && !isSpectator();
    }

    // --- the living entity's flags the server sends: bit 1 using an item, bit 2 in the off hand (a raised shield) ---
    public static final int DATA_LIVING_ENTITY_FLAGS = 8;

    @Override
    public void onSyncedDataUpdated(net.minecraft.network.syncher.SynchedEntityData.DataValue<?> data) {
        if (data.id() != DATA_LIVING_ENTITY_FLAGS) return;
        byte flags = (Byte) data.value();
        if ((flags & 1) == 0) stopUsingItem();
        else if (!isUsingItem()) startUsingItem((flags & 2) != 0 ? net.minecraft.world.InteractionHand.OFF_HAND : net.minecraft.world.InteractionHand.MAIN_HAND);
    }

    /** Pushes apart from the pushable entities it overlaps. */
    protected void pushEntities() {
        if (level() == null) return;
        for (Entity other : level().getEntities(this, getBoundingBox())) {
            if (other instanceof LivingEntity living && living.isPushable()) push(other);
        }
    }
}

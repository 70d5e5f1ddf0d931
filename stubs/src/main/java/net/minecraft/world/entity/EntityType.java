package net.minecraft.world.entity;

/**
 * Stand-in for the game's EntityType: category, size and eye height of a kind of entity.
 * Written from this project's calls alone.
 */
public final class EntityType<T extends Entity> {
    public static final EntityType<Entity> PLAYER = new EntityType<>(MobCategory.MISC, 0.6f, 1.8f, 1.62f);
    public static final EntityType<Entity> ITEM = new EntityType<>(MobCategory.MISC, 0.25f, 0.25f, 0.2125f, (type, level) -> new net.minecraft.world.entity.item.ItemEntity(level));
    public static final EntityType<Entity> EXPERIENCE_ORB = new EntityType<>(MobCategory.MISC, 0.5f, 0.5f, 0.425f);
    public static final EntityType<Entity> END_CRYSTAL = new EntityType<>(MobCategory.MISC, 2f, 2f, 1.7f, (type, level) -> new net.minecraft.world.entity.boss.enderdragon.EndCrystal(level));

    private final MobCategory category;
    private final float width;
    private final float height;
    private final float eyeHeight;

    public EntityType(MobCategory category, float width, float height, float eyeHeight) {
        this.category = category;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    public MobCategory getCategory() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float eyeHeight() {
        return eyeHeight;
    }

    // --- projectiles (ServerLarpModule) ---
    public static final EntityType<Entity> FIREWORK_ROCKET = new EntityType<>(MobCategory.MISC, 0.25f, 0.25f, 0f);

    public static final EntityType<Entity> ARROW = new EntityType<>(MobCategory.MISC, 0.5f, 0.5f, 0.13f);

    // --- KillEffectsModule ---
    public static final EntityType<Entity> LIGHTNING_BOLT = new EntityType<>(MobCategory.MISC, 0f, 0f, 0f);

    // --- making entities of a type, and its name (PetsModule, SpawnerEspModule) ---
    /** Makes a new entity of this type in a level; null for a type the stand-in cannot make. */
    private java.util.function.BiFunction<EntityType<T>, net.minecraft.world.level.Level, T> factory;

    public EntityType(MobCategory category, float width, float height, float eyeHeight,
                      java.util.function.BiFunction<EntityType<T>, net.minecraft.world.level.Level, T> factory) {
        this(category, width, height, eyeHeight);
        this.factory = factory;
    }

    public T create(net.minecraft.world.level.Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.apply(this, level);
    }

    /** The type's name in words, from its registry id ("sniffer" is "Sniffer"). */
    public net.minecraft.network.chat.Component getName() {
        net.minecraft.resources.Identifier id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(this);
        StringBuilder name = new StringBuilder();
        for (String word : (id == null ? "entity" : id.getPath()).split("_")) {
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return net.minecraft.network.chat.Component.literal(name.toString());
    }

    public static final EntityType<TamableAnimal> CAT = new EntityType<>(MobCategory.CREATURE, 0.6f, 0.7f, 0.35f, TamableAnimal::new);
    public static final EntityType<TamableAnimal> WOLF = new EntityType<>(MobCategory.CREATURE, 0.6f, 0.85f, 0.68f, TamableAnimal::new);
    public static final EntityType<TamableAnimal> PARROT = new EntityType<>(MobCategory.CREATURE, 0.5f, 0.9f, 0.54f, TamableAnimal::new);
    public static final EntityType<AgeableMob> FOX = new EntityType<>(MobCategory.CREATURE, 0.6f, 0.7f, 0.4f, AgeableMob::new);
    public static final EntityType<AgeableMob> AXOLOTL = new EntityType<>(MobCategory.AXOLOTLS, 0.75f, 0.42f, 0.2751f, AgeableMob::new);
    public static final EntityType<AgeableMob> FROG = new EntityType<>(MobCategory.CREATURE, 0.5f, 0.5f, 0.425f, AgeableMob::new);
    public static final EntityType<AgeableMob> RABBIT = new EntityType<>(MobCategory.CREATURE, 0.4f, 0.5f, 0.35f, AgeableMob::new);
    public static final EntityType<AgeableMob> PIG = new EntityType<>(MobCategory.CREATURE, 0.9f, 0.9f, 0.765f, AgeableMob::new);
    public static final EntityType<AgeableMob> SNIFFER = new EntityType<>(MobCategory.CREATURE, 1.9f, 1.75f, 1.05f, AgeableMob::new);
    public static final EntityType<AgeableMob> CAMEL = new EntityType<>(MobCategory.CREATURE, 1.7f, 2.375f, 2.275f, AgeableMob::new);
    public static final EntityType<AgeableMob> BEE = new EntityType<>(MobCategory.CREATURE, 0.7f, 0.6f, 0.3f, AgeableMob::new);
    public static final EntityType<Mob> ALLAY = new EntityType<>(MobCategory.CREATURE, 0.35f, 0.6f, 0.36f, (type, level) -> new Mob(type, level) { });

    // --- MotionScannerModule ---
    public static final EntityType<Entity> FALLING_BLOCK = new EntityType<>(MobCategory.MISC, 0.98f, 0.98f, 0f);
    public static final EntityType<Entity> TNT = new EntityType<>(MobCategory.MISC, 0.98f, 0.98f, 0.15f);

    // --- PearlParticlesModule ---
    public static final EntityType<Entity> ENDER_PEARL = new EntityType<>(MobCategory.MISC, 0.25f, 0.25f, 0f, net.minecraft.world.entity.projectile.ThrownEnderpearl::new);

    // --- farm mobs (FarmEspModule) ---
    public static final EntityType<net.minecraft.world.entity.animal.Animal> COW = new EntityType<>(MobCategory.CREATURE, 0.9f, 1.4f, 1.3f, net.minecraft.world.entity.animal.Animal::new);
    public static final EntityType<net.minecraft.world.entity.npc.Villager> VILLAGER = new EntityType<>(MobCategory.MISC, 0.6f, 1.95f, 1.62f, net.minecraft.world.entity.npc.Villager::new);
    public static final EntityType<net.minecraft.world.entity.animal.IronGolem> IRON_GOLEM = new EntityType<>(MobCategory.MISC, 1.4f, 2.7f, 2.3f, net.minecraft.world.entity.animal.IronGolem::new);

    // --- rideable mobs (EntityControlModule, JesusModule) and armor stands (GrimSpeedModule) ---
    public static final EntityType<AgeableMob> HORSE = new EntityType<>(MobCategory.CREATURE, 1.3965f, 1.6f, 1.52f, net.minecraft.world.entity.animal.equine.AbstractHorse::new);
    public static final EntityType<AgeableMob> DONKEY = new EntityType<>(MobCategory.CREATURE, 1.3965f, 1.5f, 1.425f, net.minecraft.world.entity.animal.equine.AbstractHorse::new);
    public static final EntityType<AgeableMob> MULE = new EntityType<>(MobCategory.CREATURE, 1.3965f, 1.6f, 1.52f, net.minecraft.world.entity.animal.equine.AbstractHorse::new);
    public static final EntityType<AgeableMob> SKELETON_HORSE = new EntityType<>(MobCategory.CREATURE, 1.3965f, 1.6f, 1.52f, net.minecraft.world.entity.animal.equine.AbstractHorse::new);
    public static final EntityType<AgeableMob> ZOMBIE_HORSE = new EntityType<>(MobCategory.CREATURE, 1.3965f, 1.6f, 1.52f, net.minecraft.world.entity.animal.equine.AbstractHorse::new);
    public static final EntityType<AgeableMob> CAMEL_HUSK = new EntityType<>(MobCategory.MONSTER, 1.7f, 2.375f, 2.275f, AgeableMob::new);
    public static final EntityType<net.minecraft.world.entity.monster.Strider> STRIDER = new EntityType<>(MobCategory.CREATURE, 0.9f, 1.7f, 1.445f, net.minecraft.world.entity.monster.Strider::new);
    public static final EntityType<AgeableMob> NAUTILUS = new EntityType<>(MobCategory.WATER_CREATURE, 0.875f, 0.95f, 0.2751f, AgeableMob::new);
    public static final EntityType<AgeableMob> ZOMBIE_NAUTILUS = new EntityType<>(MobCategory.MONSTER, 0.875f, 0.95f, 0.2751f, AgeableMob::new);
    public static final EntityType<AgeableMob> HAPPY_GHAST = new EntityType<>(MobCategory.CREATURE, 4f, 4f, 2.6f, AgeableMob::new);
    public static final EntityType<net.minecraft.world.entity.decoration.ArmorStand> ARMOR_STAND = new EntityType<>(MobCategory.MISC, 0.5f, 1.975f, 1.7775f, net.minecraft.world.entity.decoration.ArmorStand::new);

    // --- sheep and item frames (AutoShearModule, IgnoreEntityModule) ---
    public static final EntityType<net.minecraft.world.entity.animal.sheep.Sheep> SHEEP =
            new EntityType<>(MobCategory.CREATURE, 0.9f, 1.3f, 1.235f, net.minecraft.world.entity.animal.sheep.Sheep::new);
    public static final EntityType<net.minecraft.world.entity.decoration.ItemFrame> ITEM_FRAME =
            new EntityType<>(MobCategory.MISC, 0.5f, 0.5f, 0f, net.minecraft.world.entity.decoration.ItemFrame::new);

    // --- AutoCartModule: the cart a placed TNT minecart spawns ---
    public static final EntityType<Entity> TNT_MINECART = new EntityType<>(MobCategory.MISC, 0.98f, 0.7f, 0.35f, net.minecraft.world.entity.vehicle.Minecart::new);

    // --- what the host's :spawn makes besides: a boat (MotionScannerModule tells vehicles by their id) and a minecart ---
    public static final EntityType<net.minecraft.world.entity.vehicle.AbstractBoat> BOAT =
            new EntityType<>(MobCategory.MISC, 1.375f, 0.5625f, 0.5625f, net.minecraft.world.entity.vehicle.AbstractBoat::new);
    public static final EntityType<net.minecraft.world.entity.vehicle.Minecart> MINECART =
            new EntityType<>(MobCategory.MISC, 0.98f, 0.7f, 0.35f, net.minecraft.world.entity.vehicle.Minecart::new);

    // --- a cast fishing rod's hook (AutoFishModule) ---
    public static final EntityType<net.minecraft.world.entity.projectile.FishingHook> FISHING_BOBBER =
            new EntityType<>(MobCategory.MISC, 0.25f, 0.25f, 0f, net.minecraft.world.entity.projectile.FishingHook::new);

    // --- the mobs FakeSpawnerModule's help and replies name (iron golem is above) ---
    public static final EntityType<Mob> ZOMBIE = new EntityType<>(MobCategory.MONSTER, 0.6f, 1.95f, 1.74f, (type, level) -> new Mob(type, level) { });
    public static final EntityType<Mob> SKELETON = new EntityType<>(MobCategory.MONSTER, 0.6f, 1.99f, 1.74f, (type, level) -> new Mob(type, level) { });
    public static final EntityType<Mob> BLAZE = new EntityType<>(MobCategory.MONSTER, 0.6f, 1.8f, 1.53f, (type, level) -> new Mob(type, level) { });
}

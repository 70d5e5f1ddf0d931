package net.minecraft.core.particles;

/**
 * Stand-in for the game's ParticleTypes, written from this project's calls alone (see stubs/README.md).
 */
public final class ParticleTypes {
    public static final SimpleParticleType CRIT = new SimpleParticleType("crit");

    // --- CasinoModule ---
    public static final ParticleType EXPLOSION_EMITTER = new ParticleType("explosion_emitter");
    public static final ParticleType HAPPY_VILLAGER = new ParticleType("happy_villager");

    private ParticleTypes() {
    }

    // --- death poofs (TungSahurModule) ---
    public static final ParticleType POOF = new ParticleType("poof");

    // --- ServerLarpModule ---
    public static final ParticleType DRIPPING_WATER = new ParticleType("dripping_water");
    public static final SimpleParticleType TOTEM_OF_UNDYING = new SimpleParticleType("totem_of_undying");

    // --- KillEffectsModule ---
    public static final ParticleType SOUL_FIRE_FLAME = new ParticleType("soul_fire_flame");
    public static final SimpleParticleType HEART = new SimpleParticleType("heart");

    // --- the themes' falling leaves and breath, the Sahur call ---
    public static final ParticleType CHERRY_LEAVES = new ParticleType("cherry_leaves");
    public static final ParticleType WHITE_SMOKE = new ParticleType("white_smoke");
    public static final ParticleType TINTED_LEAVES = new ParticleType("tinted_leaves");
    public static final SimpleParticleType SOUL = new SimpleParticleType("soul");
    public static final SimpleParticleType ENCHANT = new SimpleParticleType("enchant");

    // --- ParticlesModule ---
    public static final SimpleParticleType FLAME = new SimpleParticleType("flame");
    public static final SimpleParticleType END_ROD = new SimpleParticleType("end_rod");
    public static final SimpleParticleType NOTE = new SimpleParticleType("note");
    public static final SimpleParticleType CLOUD = new SimpleParticleType("cloud");

    // --- hit and death effects (HitFxModule, DismembermentModule) ---
    public static final SimpleParticleType WITCH = new SimpleParticleType("witch");
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>("block");
    public static final ParticleType<ItemParticleOption> ITEM = new ParticleType<>("item");

    // --- explosions and potion effects (NoRenderModule) ---
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType("explosion");
    public static final SimpleParticleType EFFECT = new SimpleParticleType("effect");
    public static final SimpleParticleType ENTITY_EFFECT = new SimpleParticleType("entity_effect");
    public static final SimpleParticleType INSTANT_EFFECT = new SimpleParticleType("instant_effect");
}

package net.minecraft.world.item;

/**
 * Stand-in for the game's Items, written from this project's calls alone (see stubs/README.md).
 */
public final class Items {

    public static final Item AIR = new Item();
    public static final Item PAPER = new Item();
    // --- a map held in the hand (ItemInHandRenderer) ---
    public static final Item FILLED_MAP = new Item();

    public static final Item OAK_BOAT = new Item();

    public static final Item MINECART = new Item();

    public static final Item GOLD_INGOT = new Item();

    public static final Item GOLD_BLOCK = new Item();

    public static final Item EMERALD = new Item();

    public static final Item ELYTRA = new Item();

    public static final Item BEEF = new Item();

    public static final Item BLAZE_ROD = new Item();

    public static final Item BONE = new Item();

    public static final Item CHICKEN = new Item();

    public static final Item COD = new Item();

    public static final Item ENDER_PEARL = new Item();

    public static final Item EXPERIENCE_BOTTLE = new Item();

    public static final Item FEATHER = new Item();

    public static final Item GLASS_BOTTLE = new Item();

    public static final Item GLASS_PANE = new Item();

    public static final Item GLOWSTONE_DUST = new Item();

    public static final Item GOLD_NUGGET = new Item();

    public static final Item GUNPOWDER = new Item();

    public static final Item INK_SAC = new Item();

    public static final Item IRON_INGOT = new Item();

    public static final Item LEATHER = new Item();

    public static final Item MAGMA_CREAM = new Item();

    public static final Item MUTTON = new Item();

    public static final Item POPPY = new Item();

    public static final Item PORKCHOP = new Item();

    public static final Item PRISMARINE_CRYSTALS = new Item();

    public static final Item PRISMARINE_SHARD = new Item();

    public static final Item RABBIT = new Item();

    public static final Item RABBIT_HIDE = new Item();

    public static final Item REDSTONE = new Item();

    public static final Item ROTTEN_FLESH = new Item();

    public static final Item SLIME_BALL = new Item();

    public static final Item SPAWNER = new Item();

    public static final Item SPIDER_EYE = new Item();

    public static final Item STICK = new Item();

    public static final Item STRING = new Item();

    public static final Item SUGAR = new Item();

    public static final Item ARROW = new ArrowItem();

    public static final Item BUCKET = new Item();

    public static final Item COPPER_AXE = new Item().withTag(net.minecraft.tags.ItemTags.AXES);

    public static final Item COPPER_SWORD = new Item().withTag(net.minecraft.tags.ItemTags.SWORDS);

    public static final Item DIAMOND_AXE = new Item().withTag(net.minecraft.tags.ItemTags.AXES);

    public static final Item DIAMOND_SWORD = new Item().withTag(net.minecraft.tags.ItemTags.SWORDS);

    public static final Item ENCHANTED_GOLDEN_APPLE = new Item();

    public static final Item END_CRYSTAL = new Item();

    public static final Item FIREWORK_ROCKET = new FireworkRocketItem();

    public static final Item GOLDEN_APPLE = new Item();

    public static final Item GOLDEN_AXE = new Item().withTag(net.minecraft.tags.ItemTags.AXES);

    public static final Item GOLDEN_SWORD = new Item().withTag(net.minecraft.tags.ItemTags.SWORDS);

    public static final Item IRON_AXE = new Item().withTag(net.minecraft.tags.ItemTags.AXES);

    public static final Item IRON_SWORD = new Item().withTag(net.minecraft.tags.ItemTags.SWORDS);

    public static final Item LAVA_BUCKET = new Item();

    public static final Item NETHERITE_AXE = new Item().withTag(net.minecraft.tags.ItemTags.AXES);

    public static final Item NETHERITE_SWORD = new Item().withTag(net.minecraft.tags.ItemTags.SWORDS);

    public static final Item STONE_AXE = new Item().withTag(net.minecraft.tags.ItemTags.AXES);

    public static final Item STONE_SWORD = new Item().withTag(net.minecraft.tags.ItemTags.SWORDS);

    public static final Item TOTEM_OF_UNDYING = new Item();

    public static final Item WATER_BUCKET = new Item();

    public static final Item WOODEN_AXE = new Item().withTag(net.minecraft.tags.ItemTags.AXES);

    public static final Item WOODEN_SWORD = new Item().withTag(net.minecraft.tags.ItemTags.SWORDS);

    public static final Item BOW = new BowItem();

    public static final Item CROSSBOW = new CrossbowItem();

    public static final Item OBSIDIAN = new BlockItem(net.minecraft.world.level.block.Blocks.OBSIDIAN);

    public static final Item RESPAWN_ANCHOR = new BlockItem(net.minecraft.world.level.block.Blocks.RESPAWN_ANCHOR);

    public static final Item COBWEB = new BlockItem(net.minecraft.world.level.block.Blocks.COBWEB);

    public static final Item GLOWSTONE = new Item();

    public static final Item CRYING_OBSIDIAN = new BlockItem(net.minecraft.world.level.block.Blocks.CRYING_OBSIDIAN);

    public static final Item SHIELD = new Item().withComponent(net.minecraft.core.component.DataComponents.BLOCKS_ATTACKS, new net.minecraft.world.item.component.BlocksAttacks());

    // --- leather armor (Teams: dyed team colors) ---
    public static final Item LEATHER_HELMET = new Item();

    public static final Item LEATHER_CHESTPLATE = new Item();

    public static final Item LEATHER_LEGGINGS = new Item();

    public static final Item LEATHER_BOOTS = new Item();

    // --- items ServerLarpModule, FakeEconomy and MiddleClickExtraModule name ---
    public static final Item ANCIENT_DEBRIS = new Item();
    public static final Item BAKED_POTATO = new Item();
    public static final Item BAMBOO = new Item();
    public static final Item BEACON = new Item();
    public static final Item BEETROOT = new Item();
    public static final Item BIRCH_LOG = new Item().withTag(net.minecraft.tags.ItemTags.LOGS_THAT_BURN);
    public static final Item BOOK = new Item();
    public static final Item BREAD = new Item();
    public static final Item BREEZE_ROD = new Item();
    public static final Item CACTUS = new Item();
    public static final Item CAKE = new Item();
    public static final Item CARROT = new Item();
    public static final Item CHORUS_FRUIT = new Item();
    public static final Item CLAY_BALL = new Item();
    public static final Item COAL = new Item();
    public static final Item COBBLED_DEEPSLATE = new Item();
    public static final Item COBBLESTONE = new BlockItem(net.minecraft.world.level.block.Blocks.COBBLESTONE);
    public static final Item COOKED_BEEF = new Item();
    public static final Item COOKED_COD = new Item();
    public static final Item COOKED_PORKCHOP = new Item();
    public static final Item DIAMOND = new Item();
    public static final Item DIAMOND_BLOCK = new Item();
    public static final Item DIRT = new Item();
    public static final Item DRAGON_EGG = new Item();
    public static final Item ECHO_SHARD = new Item();
    public static final Item EMERALD_BLOCK = new Item();
    public static final Item ENDER_CHEST = new Item();
    public static final Item END_STONE = new Item();
    public static final Item FLINT = new Item();
    public static final Item GHAST_TEAR = new Item();
    public static final Item GILDED_BLACKSTONE = new Item();
    public static final Item GLASS = new Item();
    public static final Item GOLDEN_CARROT = new Item();
    public static final Item GRASS_BLOCK = new Item();
    public static final Item GRAVEL = new Item();
    public static final Item HEAVY_CORE = new Item();
    public static final Item HONEY_BOTTLE = new Item();
    public static final Item HOPPER = new Item();
    public static final Item IRON_BLOCK = new Item();
    public static final Item KELP = new Item();
    public static final Item LAPIS_LAZULI = new Item();
    public static final Item MACE = new Item();
    public static final Item MELON_SLICE = new Item();
    public static final Item NETHERITE_BLOCK = new Item();
    public static final Item NETHERITE_BOOTS = new Item();
    public static final Item NETHERITE_CHESTPLATE = new Item();
    public static final Item NETHERITE_HELMET = new Item();
    public static final Item NETHERITE_INGOT = new Item();
    public static final Item NETHERITE_LEGGINGS = new Item();
    public static final Item NETHERITE_PICKAXE = new Item().pickaxe(9f);
    public static final Item NETHERITE_SCRAP = new Item();
    public static final Item NETHERRACK = new Item();
    public static final Item NETHER_STAR = new Item();
    public static final Item NETHER_WART = new Item();
    public static final Item OAK_LOG = new Item().withTag(net.minecraft.tags.ItemTags.LOGS_THAT_BURN);
    public static final Item PHANTOM_MEMBRANE = new Item();
    public static final Item PLAYER_HEAD = new Item();
    public static final Item POTATO = new Item();
    public static final Item PUMPKIN = new Item();
    public static final Item PUMPKIN_PIE = new Item();
    public static final Item PURPUR_BLOCK = new Item();
    public static final Item QUARTZ = new Item();
    public static final Item QUARTZ_BLOCK = new Item();
    public static final Item RAW_COPPER = new Item();
    public static final Item RAW_GOLD = new Item();
    public static final Item RAW_IRON = new Item();
    public static final Item SAND = new Item();
    public static final Item SEA_LANTERN = new Item();
    public static final Item SHULKER_BOX = new Item();
    public static final Item SHULKER_SHELL = new Item();
    public static final Item SKELETON_SKULL = new Item();
    public static final Item SNOWBALL = new Item();
    public static final Item SOUL_SAND = new Item();
    public static final Item SPRUCE_LOG = new Item().withTag(net.minecraft.tags.ItemTags.LOGS_THAT_BURN);
    public static final Item STONE = new BlockItem(net.minecraft.world.level.block.Blocks.STONE);
    public static final Item SUGAR_CANE = new Item();
    public static final Item SUNFLOWER = new Item();
    public static final Item SWEET_BERRIES = new BlockItem(net.minecraft.world.level.block.Blocks.SWEET_BERRY_BUSH);
    public static final Item TNT = new Item();
    public static final Item TRIDENT = new TridentItem();
    public static final Item WHEAT = new Item();
    public static final Item WHEAT_SEEDS = new Item();
    public static final Item WIND_CHARGE = new Item();
    public static final Item WITHER_SKELETON_SKULL = new Item();

    // --- a second token the table names for the same bottle (FakeEconomy) ---
    public static final Item EXPERIENCE_BOTTLE_ALT = EXPERIENCE_BOTTLE;

    // --- tool-like items (HandModelModule) ---
    public static final Item BRUSH = new Item();
    public static final Item FISHING_ROD = new FishingRodItem();
    public static final Item FLINT_AND_STEEL = new Item();
    public static final Item NETHERITE_SCRAP_ALT = new Item();
    public static final Item SHEARS = new Item();
    public static final Item SPYGLASS = new Item();
    public static final Item TURTLE_HELMET = new Item();

    // --- thrown items (TrajectoriesModule) ---
    public static final Item EGG = new Item();
    public static final Item SPLASH_POTION = new Item();
    public static final Item LINGERING_POTION = new Item();

    // --- items the combat modules name ---
    public static final Item ARMOR_STAND = new ArmorStandItem();
    public static final Item POINTED_DRIPSTONE = new BlockItem(net.minecraft.world.level.block.Blocks.POINTED_DRIPSTONE);
    public static final Item TIPPED_ARROW = new ArrowItem();
    public static final Item FIRE_CHARGE = new Item();

    // --- farming, tools and eggs (utility modules) ---
    public static final Item BONE_MEAL = new Item();
    public static final Item BEETROOT_SEEDS = new Item();
    public static final Item MELON_SEEDS = new Item();
    public static final Item PUMPKIN_SEEDS = new Item();
    public static final Item DIAMOND_PICKAXE = new Item().pickaxe(8f);
    public static final Item IRON_PICKAXE = new Item().pickaxe(6f);
    public static final Item WOODEN_HOE = new Item().withTag(net.minecraft.tags.ItemTags.HOES);
    public static final Item SHEEP_SPAWN_EGG = new SpawnEggItem();

    // --- what armor is worn where, and what food gives (AutoArmorModule, AutoEatModule) ---
    public static final Item DIAMOND_HELMET = new Item();
    public static final Item DIAMOND_CHESTPLATE = new Item();
    public static final Item DIAMOND_LEGGINGS = new Item();
    public static final Item DIAMOND_BOOTS = new Item();

    private static void armor(net.minecraft.world.entity.EquipmentSlot slot, net.minecraft.tags.TagKey<Item> tag, Item... items) {
        for (Item item : items) item.withTag(tag).withComponent(net.minecraft.core.component.DataComponents.EQUIPPABLE,
                new net.minecraft.world.item.equipment.Equippable(slot));
    }

    /** Each piece's armour points (the pieces in the order of the points): an armour modifier in the slot it is worn in. */
    private static void points(int[] points, Item... pieces) {
        for (int i = 0; i < pieces.length; i++) {
            var slot = ((net.minecraft.world.item.equipment.Equippable) pieces[i].components.get(net.minecraft.core.component.DataComponents.EQUIPPABLE)).slot();
            pieces[i].withComponent(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS, new net.minecraft.world.item.component.ItemAttributeModifiers(java.util.List.of(
                new net.minecraft.world.item.component.ItemAttributeModifiers.Entry(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR,
                    new net.minecraft.world.entity.ai.attributes.AttributeModifier(net.minecraft.resources.Identifier.withDefaultNamespace(
                        "armor." + slot.name().toLowerCase(java.util.Locale.ROOT)), points[i]), slot))));
        }
    }

    private static void food(Item item, int nutrition, float saturation, boolean canAlwaysEat) {
        item.withComponent(net.minecraft.core.component.DataComponents.FOOD, new net.minecraft.world.food.FoodProperties(nutrition, saturation, canAlwaysEat));
    }

    static {
        armor(net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.tags.ItemTags.HEAD_ARMOR, LEATHER_HELMET, DIAMOND_HELMET, NETHERITE_HELMET, TURTLE_HELMET);
        armor(net.minecraft.world.entity.EquipmentSlot.CHEST, net.minecraft.tags.ItemTags.CHEST_ARMOR, LEATHER_CHESTPLATE, DIAMOND_CHESTPLATE, NETHERITE_CHESTPLATE);
        armor(net.minecraft.world.entity.EquipmentSlot.LEGS, net.minecraft.tags.ItemTags.LEG_ARMOR, LEATHER_LEGGINGS, DIAMOND_LEGGINGS, NETHERITE_LEGGINGS);
        armor(net.minecraft.world.entity.EquipmentSlot.FEET, net.minecraft.tags.ItemTags.FOOT_ARMOR, LEATHER_BOOTS, DIAMOND_BOOTS, NETHERITE_BOOTS);
        ELYTRA.withComponent(net.minecraft.core.component.DataComponents.GLIDER, net.minecraft.util.Unit.INSTANCE)
                .withComponent(net.minecraft.core.component.DataComponents.EQUIPPABLE, new net.minecraft.world.item.equipment.Equippable(net.minecraft.world.entity.EquipmentSlot.CHEST));
        points(new int[]{1, 3, 2, 1}, LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS);
        points(new int[]{3, 8, 6, 3}, DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS);
        points(new int[]{3, 8, 6, 3}, NETHERITE_HELMET, NETHERITE_CHESTPLATE, NETHERITE_LEGGINGS, NETHERITE_BOOTS);
        points(new int[]{2}, TURTLE_HELMET);
        food(BREAD, 5, 6f, false);
        food(COOKED_BEEF, 8, 12.8f, false);
        food(BEEF, 3, 1.8f, false);
        food(CARROT, 3, 3.6f, false);
        food(BAKED_POTATO, 5, 6f, false);
        food(GOLDEN_APPLE, 4, 9.6f, true);
        food(ENCHANTED_GOLDEN_APPLE, 8, 9.6f, true);
    }

    // --- what TorchFlipModule crafts and finds on the auction screen ---
    public static final Item REDSTONE_TORCH = new Item();

    public static final Item ANVIL = new Item();

    // --- an elytra wears out (AutoElytraSwapModule, InfiniteElytraModule) ---
    static {
        ELYTRA.durability(432);
    }

    // --- the items the game makes more than common (ItemEspModule's rarity colours) ---
    static {
        TOTEM_OF_UNDYING.withComponent(net.minecraft.core.component.DataComponents.RARITY, Rarity.UNCOMMON);
        ENCHANTED_GOLDEN_APPLE.withComponent(net.minecraft.core.component.DataComponents.RARITY, Rarity.RARE);
        NETHER_STAR.withComponent(net.minecraft.core.component.DataComponents.RARITY, Rarity.RARE);
        ELYTRA.withComponent(net.minecraft.core.component.DataComponents.RARITY, Rarity.EPIC);
        DRAGON_EGG.withComponent(net.minecraft.core.component.DataComponents.RARITY, Rarity.EPIC);
    }

    // --- AutoCartModule ---
    public static final Item TNT_MINECART = new Item();

    // --- what a bow shoots (AutoCartModule) ---
    static {
        ARROW.withTag(net.minecraft.tags.ItemTags.ARROWS);
        TIPPED_ARROW.withTag(net.minecraft.tags.ItemTags.ARROWS);
    }

    // --- a spear, the one item of the spears tag (LungeSwapModule) ---
    public static final Item IRON_SPEAR = new Item().withTag(net.minecraft.tags.ItemTags.SPEARS);

    // --- shovels, the tools of the shovels tag (HandModelModule) ---
    public static final Item IRON_SHOVEL = new Item().withTag(net.minecraft.tags.ItemTags.SHOVELS);
    public static final Item DIAMOND_SHOVEL = new Item().withTag(net.minecraft.tags.ItemTags.SHOVELS);
    public static final Item NETHERITE_SHOVEL = new Item().withTag(net.minecraft.tags.ItemTags.SHOVELS);
}

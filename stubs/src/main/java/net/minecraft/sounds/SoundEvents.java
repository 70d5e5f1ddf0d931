package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's SoundEvents, written from this project's calls alone: the game's sounds the mod plays.
 */
public final class SoundEvents {
    private SoundEvents() {}

    private static SoundEvent of(String path) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(path));
    }

    public static final SoundEvent EXPERIENCE_ORB_PICKUP = of("entity.experience_orb.pickup");

    public static final net.minecraft.core.Holder<SoundEvent> NOTE_BLOCK_PLING = net.minecraft.core.Holder.direct(of("block.note_block.pling"));

    public static final net.minecraft.core.Holder<SoundEvent> NOTE_BLOCK_BELL = net.minecraft.core.Holder.direct(of("block.note_block.bell"));

    public static final SoundEvent LEVER_CLICK = of("block.lever.click");

    public static final SoundEvent WOODEN_BUTTON_CLICK_ON = of("block.wooden_button.click_on");

    public static final SoundEvent WOODEN_BUTTON_CLICK_OFF = of("block.wooden_button.click_off");

    public static final SoundEvent STONE_BUTTON_CLICK_ON = of("block.stone_button.click_on");

    public static final SoundEvent STONE_BUTTON_CLICK_OFF = of("block.stone_button.click_off");

    public static final SoundEvent STONE_PRESSURE_PLATE_CLICK_ON = of("block.stone_pressure_plate.click_on");

    public static final SoundEvent STONE_PRESSURE_PLATE_CLICK_OFF = of("block.stone_pressure_plate.click_off");

    public static final SoundEvent IRON_TRAPDOOR_OPEN = of("block.iron_trapdoor.open");

    public static final SoundEvent IRON_TRAPDOOR_CLOSE = of("block.iron_trapdoor.close");

    public static final SoundEvent FENCE_GATE_OPEN = of("block.fence_gate.open");

    public static final SoundEvent FENCE_GATE_CLOSE = of("block.fence_gate.close");

    public static final SoundEvent PLAYER_LEVELUP = of("entity.player.levelup");

    public static final net.minecraft.core.Holder<SoundEvent> NOTE_BLOCK_CHIME = net.minecraft.core.Holder.direct(of("block.note_block.chime"));

    public static final net.minecraft.core.Holder<SoundEvent> NOTE_BLOCK_BASS = net.minecraft.core.Holder.direct(of("block.note_block.bass"));

    public static final java.util.Map<net.minecraft.world.entity.animal.feline.CatSoundVariants.SoundSet, net.minecraft.world.entity.animal.feline.CatSoundVariant> CAT_SOUNDS = java.util.Map.of(
            net.minecraft.world.entity.animal.feline.CatSoundVariants.SoundSet.CLASSIC,
            new net.minecraft.world.entity.animal.feline.CatSoundVariant(new net.minecraft.world.entity.animal.feline.CatSoundVariant.CatSoundSet(
                    net.minecraft.core.Holder.direct(of("entity.cat.ambient")), net.minecraft.core.Holder.direct(of("entity.cat.purr")),
                    net.minecraft.core.Holder.direct(of("entity.cat.purreow")))));

    public static final net.minecraft.core.Holder<SoundEvent> UI_BUTTON_CLICK = net.minecraft.core.Holder.direct(of("ui.button.click"));

    // --- KillAnimationsModule, FakePlayerModule ---
    public static final SoundEvent TOTEM_USE = of("item.totem.use");

    public static final SoundEvent ANVIL_LAND = of("block.anvil.land");

    public static final SoundEvent NOTE_BLOCK_BASEDRUM = of("block.note_block.basedrum");

    public static final SoundEvent NOTE_BLOCK_HARP = of("block.note_block.harp");

    public static final SoundEvent BLOCK_NOTE_BLOCK_BASS = of("block.note_block.bass");

    public static final SoundEvent VILLAGER_NO = of("entity.villager.no");

    public static final net.minecraft.core.Holder<SoundEvent> NOTE_BLOCK_BIT = net.minecraft.core.Holder.direct(of("block.note_block.bit"));

    public static final SoundEvent AMETHYST_BLOCK_CHIME = of("block.amethyst_block.chime");

    public static final net.minecraft.core.Holder<SoundEvent> NOTE_BLOCK_FLUTE = net.minecraft.core.Holder.direct(of("block.note_block.flute"));

    public static final SoundEvent PLAYER_ATTACK_CRIT = of("entity.player.attack.crit");

    public static final SoundEvent PLAYER_ATTACK_STRONG = of("entity.player.attack.strong");

    public static final SoundEvent PLAYER_ATTACK_WEAK = of("entity.player.attack.weak");

    public static final SoundEvent PLAYER_HURT = of("entity.player.hurt");

    public static final SoundEvent PLAYER_DEATH = of("entity.player.death");

    public static final SoundEvent ITEM_PICKUP = of("entity.item.pickup");

    public static final SoundEvent GENERIC_BURN = of("entity.generic.burn");

    // --- TungSahurModule ---
    public static final SoundEvent ARROW_HIT_PLAYER = of("entity.arrow.hit_player");

    // --- sounds ServerLarpModule plays ---
    public static final SoundEvent AMBIENT_BASALT_DELTAS_MOOD = of("ambient.basalt_deltas.mood");
    public static final SoundEvent BARREL_CLOSE = of("block.barrel.close");
    public static final SoundEvent BARREL_OPEN = of("block.barrel.open");
    public static final SoundEvent CHEST_CLOSE = of("block.chest.close");
    public static final SoundEvent CHEST_OPEN = of("block.chest.open");
    public static final SoundEvent ELDER_GUARDIAN_CURSE = of("entity.elder_guardian.curse");
    public static final SoundEvent ENDER_CHEST_CLOSE = of("block.ender_chest.close");
    public static final SoundEvent ENDER_CHEST_OPEN = of("block.ender_chest.open");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = of("entity.player.attack.sweep");
    public static final SoundEvent PLAYER_BIG_FALL = of("entity.player.big_fall");
    public static final SoundEvent PLAYER_SMALL_FALL = of("entity.player.small_fall");
    public static final SoundEvent PORTAL_TRIGGER = of("block.portal.trigger");
    public static final SoundEvent SHULKER_BOX_CLOSE = of("block.shulker_box.close");
    public static final SoundEvent SHULKER_BOX_OPEN = of("block.shulker_box.open");

    public static final net.minecraft.core.Holder<SoundEvent> BELL_BLOCK = net.minecraft.core.Holder.direct(of("block.bell.use"));

    // --- the themes' loops and steps, the Sahur modules ---
    public static final SoundEvent BEACON_AMBIENT = of("block.beacon.ambient");
    public static final SoundEvent ELYTRA_FLYING = of("item.elytra.flying");
    public static final SoundEvent CHERRY_LEAVES_STEP = of("block.cherry_leaves.step");
    public static final SoundEvent FIREFLY_BUSH_IDLE = of("block.firefly_bush.idle");
    public static final SoundEvent SNOW_STEP = of("block.snow.step");
    public static final SoundEvent POWDER_SNOW_STEP = of("block.powder_snow.step");
    public static final SoundEvent LEAF_LITTER_BREAK = of("block.leaf_litter.break");
    public static final SoundEvent LEAF_LITTER_STEP = of("block.leaf_litter.step");
    public static final net.minecraft.core.Holder<SoundEvent> NOTE_BLOCK_SNARE = net.minecraft.core.Holder.direct(of("block.note_block.snare"));
    public static final net.minecraft.core.Holder<SoundEvent> BELL_RESONATE = net.minecraft.core.Holder.direct(of("block.bell.resonate"));
    public static final SoundEvent SCULK_CLICKING = of("block.sculk_sensor.clicking");
    public static final SoundEvent BELL_BLOCK_RING = of("block.bell.use.ring");

    // --- KillEffectsModule ---
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = of("entity.lightning_bolt.thunder");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = of("ui.toast.challenge_complete");

    // --- hit sounds (HitSoundsModule) ---
    public static final SoundEvent FOX_AMBIENT = of("entity.fox.ambient");
    public static final SoundEvent FOX_SCREECH = of("entity.fox.screech");
    public static final SoundEvent AXOLOTL_IDLE_AIR = of("entity.axolotl.idle_air");
}

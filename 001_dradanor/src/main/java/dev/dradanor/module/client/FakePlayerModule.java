/*
 * Puts client-side fake players into the local world: one test dummy that takes melee, arrow and
 * explosion damage through an i-frame model and can respawn where it first stood, plus a crowd of
 * named fakes placed in a line, as text or in a formation. onTick drives both parts. It resets
 * state after a world change, ticks the crowd's wandering, then spawns the dummy or counts down
 * its death and respawn. command turns `.fp` subcommands into calls that spawn, remove or
 * rearrange fakes, and saved formations live in one serialized string setting. The remaining
 * public methods answer other code's questions about which entity ids are fakes and about their
 * tab entries, skins, nametags and pushing.
 */
package dev.dradanor.module.client;

import com.mojang.authlib.GameProfile;

import dev.dradanor.DradaNor;
import dev.dradanor.event.PacketEvent;
import dev.dradanor.gui.FormationMakerScreen;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.module.utility.NameProtectModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.AccountSkins;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.DamageCalculator;
import dev.dradanor.util.Mc;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.class_1280;
import net.minecraft.class_1282;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2664;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5134;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.minecraft.class_745;

/**
 * Spawns a stationary client-side fake player at the player's position,
 * optionally with a copy of their armor and held items.
 *
 * <p>Follows vanilla hit-and-flinch behaviour: the entity takes a brief i-frame
 * window after each hit, and on death can respawn in the same spot after a
 * configurable delay.</p>
 */
public class FakePlayerModule extends Module {

    /**
     * Fixed negative id of the dummy. Each crowd member takes the lowest crowd id minus one, so
     * with an empty crowd the first member gets -1338 and the next -1339.
     */
    private static final int ENTITY_ID = -1337;
    /**
     * The four slots whose enchantments getProtection adds up. The equipment copy in spawn walks
     * every class_1304 value instead.
     */
    private static final class_1304[] ARMOR_SLOTS = {
            class_1304.field_6169,
            class_1304.field_6174,
            class_1304.field_6172,
            class_1304.field_6166
    };

    /**
     * Profile name of the dummy. It is also the stem for random's guesses when the name pool is
     * empty, and the prefix of unnamed crowd members in placeCrowd, such as FakePlayer3.
     */
    private final StringSetting name = add(new StringSetting("Name",
            "Name shown above the fake player", "FakePlayer"));
    /**
     * Ranges from 1 to 20 in steps of 1. The dummy and every crowd member spawn with this value.
     */
    private final NumberSetting health = add(new NumberSetting("Health",
            "Health the fake player spawns with", 20.0, 1.0, 20.0, 1.0));
    private final BoolSetting copyArmor = add(new BoolSetting("Copy Armor",
            "Give it your armor and held items", true));
    private final BoolSetting respawn = add(new BoolSetting("Respawn",
            "Respawn in the same spot after dying", true));
    /**
     * Counted only after the 20-tick corpse phase in onTick, so a delay of 40 respawns the dummy
     * 60 ticks after it died.
     */
    private final NumberSetting respawnDelay = (NumberSetting) add(new NumberSetting("Respawn Delay",
            "Ticks to wait before respawning", 40.0, 0.0, 200.0, 1.0))
            .visibleWhen(respawn::get);
    /**
     * With this on, damage() still updates the i-frame state and plays the hurt sound, but it
     * returns before health changes.
     */
    private final BoolSetting invincible = add(new BoolSetting("Invincible",
            "Takes hits and flinches but never loses health", false));
    private final BoolSetting accountSkin = add(new BoolSetting("Account Skin",
            "Others see the skin of the account the name belongs to", false));

    /**
     * The dummy entity. It is null before the first spawn and after despawn, which includes the
     * gap between the corpse's removal and the respawn.
     */
    private class_745 fake;
    /**
     * A null value tells onTick to spawn a dummy at the player on the next tick. onEnable and a
     * world change both clear it.
     */
    private class_243 spawnPos;
    private float spawnYaw;
    /**
     * Damage of the hit that opened the current i-frame window, or the largest partial hit inside
     * it. damage() compares new hits against it.
     */
    private float lastDamage;
    /**
     * Set to 20 by a full hit and lowered by one each tick in onTick. Above 10, only damage beyond
     * lastDamage counts.
     */
    private int invulnerableTicks;
    /**
     * Ticks since the dummy died. damage() resets it on death and spawn resets it again.
     */
    private int deadTicks;
    /** Whether the module keeps its one test dummy; off while only named fake players stand. */
    private boolean withDummy = true;
    /** Whether the crowd wander, jump, crouch and talk near where they spawned (.fp crowd). */
    private boolean crowdMoves;

    public FakePlayerModule() {
        super("Fake Player", "Spawns a stationary fake player to test modules on",
                Category.WORLD);
    }

    @Override
    public String getInfo() {
        // Returns the dummy's current health with one decimal, for example "17.5", or null while
        // there is no dummy.
        return fake == null ? null : String.format("%.1f", fake.method_6032());
    }

    @Override
    protected void onEnable() {
        // Clearing spawnPos first means that if nullCheck() blocks spawning now, onTick spawns the
        // dummy at the player on its first tick, as long as withDummy holds.
        spawnPos = null;
        if (!nullCheck() && withDummy) {
            spawn(mc.field_1724.method_73189(), mc.field_1724.method_36454());
        }
    }

    @Override
    protected void onDisable() {
        // withDummy goes back to true so the next plain enable brings a dummy again. skinWait is
        // emptied so no stale skin notices appear later.
        despawn();
        spawnPos = null;
        despawnCrowd();
        withDummy = true;
        skinWait.clear();
    }

    @Override
    public void onTick() {
        // New world without a toggle - the old entity is gone.
        if (fake != null && fake.method_73183() != mc.field_1687) {
            // The fake field still points at the old entity. With spawnPos null, the block below
            // spawns a fresh dummy at the player's current position, and despawn inside spawn
            // skips removal because the old entity belongs to another world.
            spawnPos = null;
        }
        // Only the first member is checked to detect that the crowd belongs to an old world. The
        // formation name is dropped too, so "here" finds nothing to re-place.
        if (!crowd.isEmpty() && crowd.get(0).method_73183() != mc.field_1687) {
            despawnCrowd();
            formation = null;
        }
        // Runs before the withDummy check, so a crowd enabled without a dummy still wanders and
        // reports skins.
        tickCrowd();
        // While only named fakes stand, all dummy handling below is skipped, including respawning.
        if (!withDummy) return;

        // Covers the first tick after an enable that could not spawn, and the first tick after a
        // world change.
        if (spawnPos == null) {
            spawn(mc.field_1724.method_73189(), mc.field_1724.method_36454());
            return;
        }

        if (invulnerableTicks > 0) {
            // After a full hit sets 20, ten ticks must pass to reach 10 before the next hit counts
            // in full again.
            invulnerableTicks--;
        }

        // A null dummy here means the corpse was already removed at tick 20, so deadTicks keeps
        // counting through the respawn delay.
        if (fake == null || fake.method_29504()) {
            deadTicks++;
            // Matches exactly 20 so the corpse is removed only once.
            if (deadTicks == 20) {
                // Remove the corpse so ESP/nametags don't linger during the delay.
                despawn();
            }
            // For the first 20 ticks after death the corpse stays, and nothing else is decided.
            if (deadTicks < 20) return;

            if (!respawn.get()) {
                // Disabling also runs onDisable, which removes the crowd as well.
                setEnabled(false);
            } else if (deadTicks >= 20 + respawnDelay.getInt()) {
                // With the default delay of 40, this runs at deadTicks 60. spawn then resets
                // deadTicks to 0.
                spawn(spawnPos, spawnYaw);
            }
        }
    }

    @Override
    public void onPacketReceive(PacketEvent event) {
        // Reacts only to class_2664 packets, whose comp_2883 and comp_4594 values become the
        // center and radius passed to onExplosion.
        if (!(event.getPacket() instanceof class_2664 packet)) return;
        // The damage step is handed to mc.execute as a task rather than being run inline in packet
        // handling.
        mc.execute(() -> onExplosion(packet.comp_2883(), packet.comp_4594()));
    }

    /** Handles an attack on the fake player; returns true if the hit was consumed. */
    public boolean onAttack(class_1657 player, class_1297 target) {
        // Returns false for any other target, so the caller's normal attack handling goes on. True
        // means the hit was consumed here.
        if (!isEnabled() || fake == null || target != fake) return false;

        // The cooldown is read before method_7350 is called on the player, and that call runs even
        // when the hit lands on a corpse.
        float cooldown = player.method_7261(0.5f);
        player.method_7350();
        if (fake.method_29504()) return true;

        class_1282 source = mc.field_1687.method_48963().method_48802(player);
        // Base damage scales with the squared cooldown. An attribute of 7 at full cooldown gives 7
        // × (0.2 + 0.8) = 7, and at half cooldown gives 7 × (0.2 + 0.2) = 2.8.
        float damage = (float) player.method_45325(class_5134.field_23721)
                * (0.2f + cooldown * cooldown * 0.8f);
        // Adds a bonus from the held stack's item, computed against the dummy with the damage so
        // far and the attack source.
        damage += player.method_59958().method_7909().method_58403(fake, damage, source);

        // Critical swing: falling, off-cooldown, away from ladders/water/vehicles.
        boolean crit = cooldown > 0.9f && player.field_6017 > 0f
                && !player.method_24828() && !player.method_6101()
                && !player.method_5799() && !player.method_6059(class_1294.field_5919)
                && !player.method_5765() && !player.method_5624();
        if (crit) {
            // For example, 7 becomes 10.5 before any reduction.
            damage *= 1.5f;
            mc.field_1713.method_3061(fake, class_2398.field_11205);
        }

        // Two class_1280 reduction steps follow. The first uses the dummy's method_6096 value and
        // its field_23725 attribute, and the second uses the protection total from getProtection.
        damage = class_1280.method_5496(fake, damage, source,
                (float) fake.method_6096(),
                (float) fake.method_45325(class_5134.field_23725));
        damage = class_1280.method_5497(damage, getProtection());

        // The sound follows the same split as the damage: a crit sound, a full-cooldown sound, or
        // the sound for a weak swing.
        playSound(crit ? class_3417.field_15016
                : cooldown > 0.9f ? class_3417.field_14840
                : class_3417.field_14625);
        damage(damage, source);
        return true;
    }

    public void onExplosion(class_243 center, float radius) {
        // Explosions are ignored while disabled, with no dummy, or when the dummy is already dead.
        if (!isEnabled() || fake == null || fake.method_29504()) return;
        // Skips a dummy whose entity belongs to a world other than the current one.
        if (fake.method_73183() != mc.field_1687) {
            return;
        }
        // DamageCalculator works out the amount from the dummy's bounding box against the blast
        // center and radius, and only positive results are applied.
        float damage = DamageCalculator.explosionDamage(
                fake, fake.method_5829(), center, radius, false, false);
        if (damage > 0f) {
            damage(damage, mc.field_1687.method_48963().method_48819(null, null));
        }
    }

    /** Applies damage through the vanilla invulnerability-frame model. */
    private void damage(float amount, class_1282 source) {
        // Inside the i-frame window, mirror vanilla: only the extra damage counts.
        if (invulnerableTicks > 10) {
            // A hit no larger than the one already taken in the window is dropped silently, with
            // no sound and no health change.
            if (amount <= lastDamage) return;
            float extra = amount - lastDamage;
            lastDamage = amount;
            // Example: a 6 hit sets the window, then an 8 hit arrives while ticks are still above
            // 10. Only 2 is applied and lastDamage becomes 8, so a later 5 does nothing.
            amount = extra;
        } else {
            lastDamage = amount;
            // Only a full hit restarts the 20-tick window and calls method_48922 with the source.
            // Partial hits leave the window's length as it is.
            invulnerableTicks = 20;
            fake.method_48922(source);
        }

        // The i-frame bookkeeping above has already run, so invincible hits still follow the
        // window rules.
        if (invincible.get()) {
            playSound(class_3417.field_15115);
            return;
        }

        float newHealth = fake.method_6032() - amount;
        if (newHealth > 0f) {
            fake.method_6033(newHealth);
            playSound(class_3417.field_15115);
        } else {
            // Health is clamped at 0 rather than going negative. deadTicks starts the corpse phase
            // that onTick counts.
            fake.method_6033(0f);
            deadTicks = 0;
            playSound(class_3417.field_14904);
        }
    }

    /**
     * Adds the levels of the field_9111 enchantment across the four ARMOR_SLOTS and clamps the
     * total to 0–20. Four pieces at level 4 give 16, and higher totals stop at 20.
     */
    private float getProtection() {
        int protection = 0;
        for (class_1304 slot : ARMOR_SLOTS) {
            for (Object2IntMap.Entry<class_6880<class_1887>> entry :
                    fake.method_6118(slot).method_58657().method_57539()) {
                if (entry.getKey().method_40225(class_1893.field_9111)) {
                    protection += entry.getIntValue();
                }
            }
        }
        return class_3532.method_15340(protection, 0, 20);
    }

    private void spawn(class_243 pos, float yaw) {
        // Removes any previous dummy first, so only one dummy exists at a time. Each spawn gets a
        // new random UUID but the same fixed id.
        despawn();
        class_638 world = mc.field_1687;
        fake = new class_745(world, new GameProfile(UUID.randomUUID(), name.get()));
        fake.method_5838(ENTITY_ID);
        fake.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, yaw, 0f);
        fake.method_5847(yaw);
        fake.method_5636(yaw);
        fake.method_6033(health.getFloat());
        // Set here so that `.fp spawn` after a remove brings the dummy back under onTick's care.
        withDummy = true;

        if (copyArmor.get()) {
            // Copies from every equipment slot, not only ARMOR_SLOTS, and skips empty stacks.
            for (class_1304 slot : class_1304.values()) {
                class_1799 stack = mc.field_1724.method_6118(slot);
                if (!stack.method_7960()) {
                    fake.method_5673(slot, stack.method_7972());
                }
            }
        }

        world.method_53875(fake);

        // The spawn position and yaw saved here are what a respawn reuses, so the dummy comes back
        // where it first stood rather than at the player.
        spawnPos = pos;
        spawnYaw = yaw;
        lastDamage = 0f;
        invulnerableTicks = 0;
        deadTicks = 0;
    }

    private void despawn() {
        // The entity is removed only from the world it belongs to, but the reference is dropped
        // either way.
        if (fake != null && mc.field_1687 != null && fake.method_73183() == mc.field_1687) {
            mc.field_1687.method_2945(fake.method_5628(), class_1297.class_5529.field_26999);
        }
        fake = null;
    }

    private void playSound(class_3414 sound) {
        // Reads the dummy's position, so callers must have checked that a dummy exists first.
        mc.field_1687.method_8486(fake.method_23317(), fake.method_23318(), fake.method_23321(),
                sound, class_3419.field_15248, 1f, 1f, false);
    }

    /** Whether the entity id is the fake player's. */
    public boolean isFake(int id) {
        // && binds tighter than ||, so this is true when the id matches the dummy, or when it
        // matches any crowd member.
        return fake != null && fake.method_5628() == id || crowd.stream().anyMatch(member -> member.method_5628() == id);
    }

    /** The fake players in the world now (empty while none is spawned). */
    public List<class_745> fakeEntities() {
        // Builds a new list each call, with the dummy at index 0 followed by the crowd in the
        // order it was added.
        List<class_745> all = new ArrayList<>(crowd);
        if (fake != null) all.add(0, fake);
        return all;
    }

    /** The names the fake players go by. */
    public List<String> activeNames() {
        // The names come from each entity's profile, in the same order as fakeEntities.
        return fakeEntities().stream().map(entity -> entity.method_7334().name()).toList();
    }

    /** Whether others are told to show the fakes with their account's skin. */
    public boolean usesAccountSkins() {
        return accountSkin.get();
    }

    /** An arrow of yours hit the fake player: it takes the damage as from your attack. */
    public void hitByArrow(class_745 target, int damage, class_1657 player, class_1297 arrow, class_243 velocity, int punch) {
        // The int damage is applied straight through damage() with the player as the attacker. No
        // armor or protection reduction step runs here, unlike in onAttack.
        if (!isEnabled() || target != fake || fake.method_29504()) return;
        damage(damage, mc.field_1687.method_48963().method_48802(player));
    }

    /** {@code .fp add|remove|list|clear [names]|random [how many|all]|crowd [on|off]|formation <name|off|here|list>|text <words>|spawn|name <name>|maker}. */
    public void command(String[] args) {
        // args[0] is the command word itself. For ".fp add Steve Alex", action is "add" and words
        // is [Steve, Alex]. Math.min keeps subList in range when only one argument is given.
        String action = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "";
        List<String> words = Arrays.asList(args).subList(Math.min(2, args.length), args.length);
        switch (action) {
            case "spawn", "add" -> {
                if (nullCheck()) return;
                // Only "add" with names goes to the named crowd. "spawn" ignores any names it is
                // given.
                if (action.equals("add") && !words.isEmpty()) {
                    addNamed(words);
                    return;
                }
                // Enabling runs onEnable, which spawns the dummy. If the module is already on, the
                // dummy is spawned anew at the player.
                if (!isEnabled()) setEnabled(true);
                else spawn(mc.field_1724.method_73189(), mc.field_1724.method_36454());
                ChatUtil.info("Spawned " + name.get() + ".");
            }
            case "remove", "clear", "off" -> {
                // "clear" and "off" always turn the whole module off, and so does "remove" without
                // names.
                if (words.isEmpty() || !action.equals("remove")) {
                    setEnabled(false);
                    ChatUtil.info("Fake player removed.");
                    return;
                }
                List<String> gone = new ArrayList<>();
                // Names match case-insensitively. Removing the dummy sets withDummy false so
                // onTick won't spawn it again.
                if (fake != null && words.stream().anyMatch(fake.method_7334().name()::equalsIgnoreCase)) {
                    gone.add(fake.method_7334().name());
                    despawn();
                    withDummy = false;
                }
                // Iterates a copy because matching members are removed from crowd inside the loop.
                for (class_745 member : List.copyOf(crowd)) {
                    if (words.stream().anyMatch(member.method_7334().name()::equalsIgnoreCase)) {
                        removeFromWorld(member);
                        crowd.remove(member);
                        gone.add(member.method_7334().name());
                    }
                }
                // When no fake is left, the module turns itself off.
                if (fakeEntities().isEmpty()) setEnabled(false);
                ChatUtil.info(gone.isEmpty() ? "No fake player is named " + String.join(", ", words) + "." : "Removed " + String.join(", ", gone) + ".");
            }
            case "list" -> ChatUtil.info(activeNames().isEmpty() ? "No fake players." : "Fake players: " + String.join(", ", activeNames()));
            // Without a count, one fake is added.
            case "random" -> random(words.isEmpty() ? "1" : words.get(0));
            case "crowd" -> {
                // Accepts on or off in any case. With no argument, the setting is toggled.
                if (!words.isEmpty() && !words.get(0).matches("(?i)on|off")) {
                    ChatUtil.info("Usage: .fp crowd [on|off]");
                    return;
                }
                crowdMoves = words.isEmpty() ? !crowdMoves : words.get(0).equalsIgnoreCase("on");
                ChatUtil.info(crowdMoves ? "Crowd on: the fake players wander, jump, crouch and talk near where they spawned."
                        : "Crowd off: the fake players stand still.");
            }
            case "formation" -> {
                String which = String.join(" ", words);
                // An empty argument and "list" both print the built-in names, the saved names and
                // the formation in use. Any other text is tried as a formation name.
                switch (which.toLowerCase(Locale.ROOT)) {
                    case "", "list" -> {
                        ChatUtil.info("Formations: " + String.join(", ", FakeFormations.builtInNames()) + "; saved: "
                                + (customFormations().isEmpty() ? "none" : String.join(", ", customFormations().keySet())) + "; in use: " + formationName() + ".");
                    }
                    case "off" -> {
                        stopFormation();
                        ChatUtil.info("Formation stopped.");
                    }
                    case "here" -> {
                        moveFormationHere();
                        ChatUtil.info(formation == null ? "No formation in use." : "Moved " + formation + " to you.");
                    }
                    default -> ChatUtil.info(useFormation(which) ? "Using " + formation + "." : "No formation is named " + which + ": .fp formation list");
                }
            }
            case "text" -> {
                List<FakeFormations.Spot> spots = FakeFormations.text(String.join(" ", words));
                // An empty spot list means the words gave nothing FakeFormations.text could spell.
                if (spots.isEmpty() || nullCheck()) {
                    ChatUtil.info("Usage: .fp text <words> (letters and digits; / starts a new line)");
                    return;
                }
                // If the module was off, it comes on without the dummy. Clearing formation stops
                // "here" from re-placing an older formation over the text.
                enableWithoutDummy();
                formation = null;
                placeCrowd(spots);
                ChatUtil.info("Spelled " + String.join(" ", words) + " with " + spots.size() + " fake players.");
            }
            case "name" -> {
                if (args.length < 3) {
                    ChatUtil.info("Usage: .fp name <name>");
                    return;
                }
                // The value goes into the setting only. The current dummy keeps its old name until
                // the next spawn.
                name.set(args[2]);
                ChatUtil.info("Fake player name: " + args[2] + " (used from the next spawn).");
            }
            // The screen is opened inside a task given to mc.method_63588, rather than directly
            // here.
            case "maker" -> mc.method_63588(() -> Mc.setScreen(new FormationMakerScreen(this)));
            default -> ChatUtil.info("Usage: .fp <add|remove|list|clear> [names] | random [how many|all] | crowd [on|off] | formation <name|off|here|list> | text <words> | maker");
        }
    }

    /** {@code .fp random}: fake players named from Name Protect's Fake Names, then from guesses the profile service says are accounts. */
    private void random(String howMany) {
        // The pool holds Name Protect's unused fake names, minus any name already in use, compared
        // case-insensitively.
        List<String> pool = new ArrayList<>(DradaNor.getModules().get(NameProtectModule.class).unusedFakeNames());
        pool.removeIf(candidate -> activeNames().stream().anyMatch(candidate::equalsIgnoreCase));
        // "all" means the whole pool and one to four digits give a number. Anything else gives -1,
        // so "abc" or "12345" print the usage line.
        int wanted = howMany.equalsIgnoreCase("all") ? pool.size() : howMany.matches("\\d{1,4}") ? Integer.parseInt(howMany) : -1;
        if (wanted < 0 || nullCheck()) {
            ChatUtil.info(howMany + " is no number of fake players. Usage: .fp random [how many|all]");
            return;
        }
        Collections.shuffle(pool);
        // After shuffling, the first min(wanted, pool size) names spawn at once.
        addNamed(pool.subList(0, Math.min(wanted, pool.size())));
        // Kept in a one-element array so the callbacks below can count it down. With 5 wanted and
        // 3 in the pool, it starts at 2.
        int[] missing = {wanted - Math.min(wanted, pool.size())};
        if (missing[0] == 0) return;
        ChatUtil.info("Fake Names has no more free names; asking the profile service which guesses are accounts for " + missing[0] + " more.");
        // Guesses are a random stem followed by a number from 0 to 999. The stems are the pool
        // names, or the Name setting when the pool is empty.
        List<String> stems = pool.isEmpty() ? List.of(name.get()) : pool;
        // Guesses come from an endless stream. The search goes on only while fakes are still
        // missing and the module is enabled.
        AccountSkins.findAccounts(Stream.generate(() -> stems.get(random.nextInt(stems.size())) + random.nextInt(1000)).iterator(),
                () -> missing[0] > 0 && isEnabled(),
                found -> {
                    // Account names already in use are skipped, and at most the still-missing
                    // number are taken from each batch.
                    List<String> fresh = found.stream().filter(account -> !activeNames().contains(account)).limit(missing[0]).toList();
                    missing[0] -= fresh.size();
                    if (isEnabled()) addNamed(fresh);
                },
                stopped -> {
                    // Reports the shortfall when the search stops before enough accounts were
                    // confirmed.
                    if (missing[0] > 0) ChatUtil.chat(missing[0] + " fewer fake players: only guesses the profile service confirms are used, and it didn't answer.");
                });
    }

    /** One fake player for each name, in a line through where you stand, each wearing that account's skin. */
    private void addNamed(List<String> names) {
        // If the module was off, it comes on without the dummy. If it was on, an existing dummy
        // stays.
        if (names.isEmpty() || nullCheck()) return;
        enableWithoutDummy();
        // Builds a LINE of as many spots as names, and name i goes to spot i.
        List<FakeFormations.Spot> spots = FakeFormations.spots(FakeFormations.Shape.LINE, names.size());
        for (int i = 0; i < names.size(); i++) addToCrowd(names.get(i), spots.get(i));
        // accountNames makes skinFor look up each name's account skin. skinWait lets tickCrowd
        // report names whose skin can't be fetched.
        accountNames.addAll(names);
        skinWait.addAll(names);
        ChatUtil.info("Spawned " + String.join(", ", names) + ".");
    }

    private void enableWithoutDummy() {
        if (isEnabled()) return;
        // withDummy must be false before setEnabled, so that onEnable skips spawning the dummy.
        withDummy = false;
        setEnabled(true);
    }

    // --- formations: Count fake players standing in a shape around where it was placed (FormationMakerScreen) ---
    private final NumberSetting count = add(new NumberSetting("Count",
            "How many fake players stand in a formation", 8.0, 1.0, 64.0, 1.0));
    /** The saved formations, as name:right,forward;right,forward|name:... */
    private final StringSetting saved = (StringSetting) add(new StringSetting("Formations",
            "Saved formations", "")).visibleWhen(() -> false);
    /**
     * The named, text and formation fakes in the order they were added. Their ids descend from
     * ENTITY_ID.
     */
    private final List<class_745> crowd = new ArrayList<>();
    /**
     * Name of the formation in use, as shown to the user. It is null when none is in use or the
     * crowd came from add or text.
     */
    private String formation;
    /** Where each of the crowd spawned, and what moves it while Crowd is on. */
    private final Map<class_745, class_243> homes = new HashMap<>();
    private final Map<class_745, FakeWanderer> walkers = new HashMap<>();
    /** The names given as accounts' (add, random), and those whose skin has not come yet; the chat tells when the profile service can't be reached. */
    private final Set<String> accountNames = new HashSet<>();
    /**
     * Insertion order keeps the skin notices in the order the names were added.
     */
    private final Set<String> skinWait = new LinkedHashSet<>();
    private final Random random = new Random();
    private static final String[] LINES = {"hi", "hey guys", "anyone got food?", "nice", "lol", "brb", "gg", "where's spawn?", "who wants to trade?", "this place is cool"};

    /** How many fake players a formation places. */
    public int fakeCount() {
        // Ranges from 1 to 64 with a default of 8. It caps both built-in and saved formations.
        return count.getInt();
    }

    /** The formation in use, or "none". */
    public String formationName() {
        return formation == null ? "none" : formation;
    }

    /** The saved formations by name, in the order saved. */
    public Map<String, Set<FakeFormations.Cell>> customFormations() {
        // Parses the saved string. For "v:0,0;1,1" it gives formation "v" with cells (0,0) and
        // (1,1). An empty string splits to one entry without a colon and yields an empty map, and
        // entries with no name before the colon are skipped.
        Map<String, Set<FakeFormations.Cell>> formations = new LinkedHashMap<>();
        for (String entry : saved.get().split("\\|")) {
            int colon = entry.indexOf(':');
            if (colon <= 0) continue;
            Set<FakeFormations.Cell> cells = new LinkedHashSet<>();
            for (String cell : entry.substring(colon + 1).split(";")) {
                String[] parts = cell.split(",");
                try {
                    if (parts.length == 2) cells.add(new FakeFormations.Cell(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])));
                } catch (NumberFormatException ignored) {
                    // A damaged cell is skipped; the rest of the formation stays.
                }
            }
            // A name that appears twice keeps the cells from its last entry.
            formations.put(entry.substring(0, colon), cells);
        }
        return formations;
    }

    public void saveFormation(String formationName, Set<FakeFormations.Cell> cells) {
        // Read, modify, then write back. Saving under an existing name replaces its cells but
        // keeps its place, because LinkedHashMap keeps a key's original position on put.
        Map<String, Set<FakeFormations.Cell>> formations = customFormations();
        formations.put(formationName, new LinkedHashSet<>(cells));
        store(formations);
    }

    public void deleteFormation(String formationName) {
        Map<String, Set<FakeFormations.Cell>> formations = customFormations();
        formations.remove(formationName);
        store(formations);
        // Deleting the formation in use also removes its crowd.
        if (formationName != null && formationName.equals(formation)) stopFormation();
    }

    private void store(Map<String, Set<FakeFormations.Cell>> formations) {
        // Writes the same name:right,forward;... format, joined by '|', that customFormations
        // reads back.
        StringBuilder text = new StringBuilder();
        formations.forEach((key, cells) -> {
            if (text.length() > 0) text.append('|');
            text.append(key).append(':');
            StringBuilder spots = new StringBuilder();
            for (FakeFormations.Cell cell : cells) {
                if (spots.length() > 0) spots.append(';');
                spots.append(cell.right()).append(',').append(cell.forward());
            }
            text.append(spots);
        });
        saved.set(text.toString());
    }

    /** Places Count fake players in the named formation around you; false when no formation has that name. */
    public boolean useFormation(String formationName) {
        // Built-in shapes are looked up first, then saved formations. A null result means neither
        // has this name.
        List<FakeFormations.Spot> spots = spotsOf(formationName);
        if (spots == null || nullCheck()) return false;
        FakeFormations.Shape shape = FakeFormations.builtIn(formationName);
        // Built-ins are shown by their display name, saved formations by the text given.
        formation = shape != null ? FakeFormations.displayName(shape) : formationName;
        // Enabling here goes through onEnable with withDummy as it stands, so the dummy can appear
        // alongside the formation.
        if (!isEnabled()) setEnabled(true);
        placeCrowd(spots);
        return true;
    }

    /** Places the formation in use around you again. */
    public void moveFormationHere() {
        List<FakeFormations.Spot> spots = formation == null ? null : spotsOf(formation);
        if (spots != null && !nullCheck()) placeCrowd(spots);
    }

    public void stopFormation() {
        despawnCrowd();
        formation = null;
    }

    private List<FakeFormations.Spot> spotsOf(String formationName) {
        FakeFormations.Shape shape = FakeFormations.builtIn(formationName);
        // Built-ins are generated for exactly Count spots.
        if (shape != null) return FakeFormations.spots(shape, fakeCount());
        Set<FakeFormations.Cell> cells = customFormations().get(formationName);
        if (cells == null) return null;
        List<FakeFormations.Spot> spots = new ArrayList<>();
        for (FakeFormations.Cell cell : cells) {
            // A saved formation uses only its first Count cells, in saved order. Ten cells with a
            // Count of 8 place 8 fakes.
            if (spots.size() < fakeCount()) spots.add(new FakeFormations.Spot(cell.right(), cell.forward()));
        }
        return spots;
    }

    /** One fake player on each spot, right and ahead as you face now; the crowd's names go to the first spots. */
    private void placeCrowd(List<FakeFormations.Spot> spots) {
        // Names are captured before the crowd is cleared, so current members keep their names on
        // the first spots. Extra spots get Name plus a 1-based index. If there are fewer spots
        // than names, the leftover names are dropped.
        List<String> names = crowd.stream().map(member -> member.method_7334().name()).toList();
        despawnCrowd();
        for (int i = 0; i < spots.size(); i++) {
            addToCrowd(i < names.size() ? names.get(i) : name.get() + (i + 1), spots.get(i));
        }
    }

    /** One more fake player of the crowd, named who, on the spot right and ahead as you face now. */
    private void addToCrowd(String who, FakeFormations.Spot spot) {
        // Spots are measured from the player's position and facing at this moment, and every
        // member stands at the player's height.
        class_243 at = mc.field_1724.method_73189();
        float yaw = mc.field_1724.method_36454();
        double rad = Math.toRadians(yaw);
        class_745 member = new class_745(mc.field_1687, new GameProfile(UUID.randomUUID(), who));
        // With an empty crowd this gives ENTITY_ID - 1, so ids never collide with the dummy or
        // with each other.
        member.method_5838(crowd.stream().mapToInt(class_1297::method_5628).min().orElse(ENTITY_ID) - 1);
        // Rotates the spot by yaw. At yaw 0, right 2 and forward 3 give x - 2 and z + 3. At yaw
        // 90, x moves by -forward and z by -right.
        member.method_5808(at.field_1352 - spot.right() * Math.cos(rad) - spot.forward() * Math.sin(rad), at.field_1351,
                at.field_1350 - spot.right() * Math.sin(rad) + spot.forward() * Math.cos(rad), yaw, 0f);
        member.method_5847(yaw);
        member.method_5636(yaw);
        member.method_6033(health.getFloat());
        mc.field_1687.method_53875(member);
        crowd.add(member);
        // The home is the position right after placement. tickCrowd keeps wandering within 6
        // blocks of it.
        homes.put(member, member.method_73189());
    }

    private void despawnCrowd() {
        // removeFromWorld also drops each member's home and walker before the list is cleared.
        crowd.forEach(this::removeFromWorld);
        crowd.clear();
    }

    private void removeFromWorld(class_745 member) {
        // Removes the entity only from the world it belongs to, but the map entries are cleaned
        // either way.
        if (mc.field_1687 != null && member.method_73183() == mc.field_1687) {
            mc.field_1687.method_2945(member.method_5628(), class_1297.class_5529.field_26999);
        }
        homes.remove(member);
        walkers.remove(member);
    }

    /** With Crowd on the crowd wander near where they spawned and now and then say a line; the chat tells whose skin can't be had. */
    private void tickCrowd() {
        for (class_745 member : crowd) {
            // A walker is made the first time a member is ticked. While Crowd is off, stop is
            // called on it every tick.
            FakeWanderer walker = walkers.computeIfAbsent(member, key -> new FakeWanderer());
            if (!crowdMoves) {
                walker.stop(member, mc.field_1687);
                continue;
            }
            // The walker gets the member's home, a 6-block range and the world's players. Its
            // callback has the member greet a player by name.
            walker.tick(member, mc.field_1687, homes.get(member), 6.0, mc.field_1687.method_18456(),
                    someone -> say(member, "hi " + someone.method_7334().name()));
            // A 1 in 600 chance per member per tick of saying a random line from LINES.
            if (random.nextInt(600) == 0) say(member, LINES[random.nextInt(LINES.length)]);
        }
        // Each unreachable name is reported once and then removed. Names whose skin has arrived
        // are removed silently.
        List<String> unreached = skinWait.stream().filter(AccountSkins::unreachable).toList();
        if (!unreached.isEmpty()) {
            ChatUtil.chat("Default skin for " + String.join(", ", unreached) + ": the profile service for skins can't be reached.");
        }
        skinWait.removeIf(who -> unreached.contains(who) || AccountSkins.get(who) != null);
    }

    private void say(class_745 member, String line) {
        // The line is added only to the local chat, in the form "<name> line".
        Mc.addChat(class_2561.method_43470("<" + member.method_7334().name() + "> " + line));
    }

    // --- what the mixins ask of the fakes: tab entries, skins, name, pushing ---
    private class_745 fakeOf(GameProfile profile) {
        // Compares profile objects by identity, not by name, so it finds only the profile a fake
        // entity actually carries.
        for (class_745 entity : fakeEntities()) if (entity.method_7334() == profile) return entity;
        return null;
    }

    /** The tab list's entries with one more for each fake player. */
    public java.util.Collection<class_640> withTabEntries(java.util.Collection<class_640> entries) {
        // Returns the given collection unchanged when there are no fakes. Otherwise it returns a
        // new list with one entry built from each fake's profile.
        List<class_745> fakes = fakeEntities();
        if (fakes.isEmpty()) return entries;
        List<class_640> all = new ArrayList<>(entries);
        for (class_745 entity : fakes) all.add(new class_640(entity.method_7334()));
        return all;
    }

    /** A fake wears your skin (it is a copy of you), one named for an account that account's skin, the default one until it comes; others keep theirs. */
    public class_8685 skinFor(class_742 player, class_8685 textures) {
        // The local player and real players keep their own textures.
        if (mc.field_1724 == null || player == mc.field_1724 || !isFake(player.method_5628())) return textures;
        // The dummy, and crowd members not added as accounts (formation and text fakes), wear the
        // local player's own skin.
        if (player == fake || !accountNames.contains(player.method_7334().name())) return mc.field_1724.method_52814();
        class_8685 account = AccountSkins.get(player.method_7334().name());
        // Falls back to the class_1068 skin for the profile until the account skin arrives.
        return account != null ? account : class_1068.method_52854(player.method_7334());
    }

    /** The skin of a fake's tab entry; null when the profile is no fake's. */
    public class_8685 tabSkin(GameProfile profile) {
        class_745 entity = fakeOf(profile);
        // Passes null textures. That null is returned only when there is no local player, since
        // the entity here is always a fake.
        return entity == null ? null : skinFor(entity, null);
    }

    /** A fake carries your rank: your display name with its name in place of yours. */
    public class_2561 nametag(class_1657 player, class_2561 name) {
        if (mc.field_1724 == null || player == mc.field_1724 || !isFake(player.method_5628())) return name;
        String own = mc.field_1724.method_7334().name();
        String shown = mc.field_1724.method_5476().getString();
        // Only a display name that contains the own name and adds more to it counts as a rank. For
        // "[VIP] Alex", a fake named Bot1 shows "[VIP] Bot1".
        if (!shown.contains(own) || shown.equals(own)) return name;
        return class_2561.method_43470(shown.replace(own, player.method_7334().name()));
    }

    /** Fakes stand still: pushing between a fake and anything is skipped. */
    public boolean ignoresPush(class_1297 self, class_1297 other) {
        // True when either entity is a fake. other may be null, and only self is then checked.
        return isFake(self.method_5628()) || other != null && isFake(other.method_5628());
    }
}

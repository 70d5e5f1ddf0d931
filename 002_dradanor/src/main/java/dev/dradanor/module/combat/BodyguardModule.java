package dev.dradanor.module.combat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.dradanor.DradaNor;
import dev.dradanor.manager.GuardLink;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Rotation;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Bodyguard: this client guards a player (its ward). Whoever hurts this player or the ward becomes
 * the target; the ward is never one. Low Power lets the game render and load less while it runs.
 * With a Link Key it joins the commander's Guard Command link on this machine, reports its status
 * every few ticks and carries out the commander's orders.
 */
public class BodyguardModule extends Module {
    private final StringSetting ward = add(new StringSetting("Ward", "The player this client guards", ""));
    private final BoolSetting lowPowerMode = add(new BoolSetting("Low Power", "Render and load less while guarding", true));
    private final NumberSetting fps = add(new NumberSetting("Low Power FPS", "Frame rate cap in low power", 10, 1, 60, 1));
    private final BoolSetting acceptPacks = add(new BoolSetting("Accept Packs", "Take the server's resource packs", false));
    private final StringSetting linkKey = add(new StringSetting("Link Key", "Password shared with the commander's Guard Command Link Key; whoever has it gives this client orders", ""));

    /** Ticks between status reports. */
    private static final int REPORT_EVERY = 10;
    /** Ticks between tries to reach the commander. */
    private static final int RELINK_EVERY = 100;
    /** How near (blocks, across the ground) a point walked to counts as reached. */
    private static final double ARRIVED = 1.5;

    private Player target;
    private GuardLink.Client link;
    private String linked = "";
    private int relinkTimer;
    private int reportTimer;
    private Vec3 walkTo;
    private boolean paused;
    /** The other team while an arena match runs. */
    private final Set<String> foes = new HashSet<>();
    private boolean arenaFight;

    public BodyguardModule() {
        super("Bodyguard", "Guards a player and fights whoever hurts them", Category.LEGIT);
    }

    /** Whether the guard runs on and saves power. */
    public static boolean lowPower() {
        BodyguardModule module = DradaNor.getModules() == null ? null : DradaNor.getModules().get(BodyguardModule.class);
        return module != null && module.isEnabled() && module.lowPowerMode.get();
    }

    public int lowPowerFps() {
        return fps.getInt();
    }

    /** Whether server resource packs are taken (always while the module is off). */
    public boolean acceptsPacks() {
        return !isEnabled() || acceptPacks.get();
    }

    /** The player being fought, while it is alive and here; none while paused. */
    public Player getTarget() {
        if (paused) return null;
        if (target != null && (!target.isAlive() || target.isRemoved())) target = null;
        return target;
    }

    /** Someone hurt a living entity: the player who hurt this player or the ward becomes the target. */
    public void onDamaged(LivingEntity hurt, DamageSource source) {
        if (!isEnabled() || mc.player == null) return;
        Entity attacker = source.getEntity();
        if (!(attacker instanceof Player player) || player == mc.player || protects(player)) return;
        if (hurt == mc.player || isWard(hurt)) target = player;
    }

    private boolean isWard(Entity entity) {
        return entity instanceof Player player && !ward.get().isBlank()
                && player.getName().getString().equalsIgnoreCase(ward.get().trim());
    }

    /** The ward is never a target while guarding. */
    public static boolean protects(Entity entity) {
        BodyguardModule module = DradaNor.getModules().get(BodyguardModule.class);
        return module.isEnabled() && module.isWard(entity);
    }

    @Override
    public void onTick() {
        if (nullCheck()) return;
        relink();
        if (!paused && walkTo != null) walk();
        if (arenaFight && getTarget() == null) target = nearestFoe();
        if (link != null && ++reportTimer >= REPORT_EVERY) {
            reportTimer = 0;
            link.send("status " + report());
        }
    }

    /** Connects to the commander on the Link Key: at once when the key changes, else a while after the link closed. */
    private void relink() {
        String key = linkKey.get();
        if (link != null && link.open() && key.equals(linked)) return;
        if (link != null) link.stop();
        link = null;
        if (!key.equals(linked)) relinkTimer = 0;
        linked = key;
        if (key.isBlank() || --relinkTimer > 0) return;
        relinkTimer = RELINK_EVERY;
        link = new GuardLink.Client(mc.player.getName().getString(), key, order -> mc.execute(() -> carryOut(order)));
    }

    /** Health, max health, absorption, totems, pots, state, target and position, tab-separated. */
    private String report() {
        LocalPlayer player = mc.player;
        Player fighting = getTarget();
        String state = player.isDeadOrDying() ? "Out" : paused ? "Paused" : walkTo != null ? "Walking" : "Defend";
        return String.format(Locale.ROOT, "%.1f\t%.1f\t%.1f\t%d\t%d\t%s\t%s\t%.2f\t%.2f\t%.2f",
                player.getHealth(), player.getMaxHealth(), player.getAbsorptionAmount(),
                InventoryUtil.count(stack -> stack.is(Items.TOTEM_OF_UNDYING)), InventoryUtil.count(stack -> stack.is(Items.SPLASH_POTION)),
                state, fighting == null ? "" : fighting.getName().getString(), player.getX(), player.getY(), player.getZ());
    }

    /** Carries out one order from the commander. */
    private void carryOut(String order) {
        if (!isEnabled() || nullCheck()) return;
        String[] words = order.split(" ");
        String rest = order.substring(words[0].length()).trim();
        try {
            switch (words[0]) {
                case "rally", "goto" -> walkTo = point(words, 1);
                case "pause" -> {
                    paused = true;
                    stopWalking();
                }
                case "resume" -> paused = false;
                case "say" -> {
                    if (rest.startsWith("/")) mc.getConnection().sendCommand(rest.substring(1));
                    else mc.getConnection().sendChat(rest);
                }
                case "cfg" -> mirror(JsonParser.parseString(rest).getAsJsonObject());
                case "join" -> ConnectScreen.connect(new TitleScreen(), mc, ServerAddress.parseString(rest), new ServerData(rest, rest, ServerData.Type.OTHER), false, null);
                case "on", "enable", "off", "disable", "toggle" -> toggle(words[0], GuardConfig.find(rest));
                case "arena" -> arena(words);
                default -> DradaNor.LOGGER.debug("Unknown order from the commander: {}", order);
            }
        } catch (RuntimeException e) {
            // A malformed order is skipped.
            DradaNor.LOGGER.debug("Bad order from the commander: {}", order, e);
        }
    }

    private static Vec3 point(String[] words, int from) {
        return new Vec3(Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
    }

    /** Walks to the point as Auto Walk walks: facing it with the forward key held, let go once there. */
    private void walk() {
        LocalPlayer player = mc.player;
        boolean there = Math.hypot(walkTo.x - player.getX(), walkTo.z - player.getZ()) < ARRIVED;
        if (there) stopWalking();
        else {
            player.setYRot(Rotation.between(player.position(), walkTo).yaw());
            mc.options.keyUp.setDown(true);
        }
    }

    private void stopWalking() {
        if (walkTo != null) mc.options.keyUp.setDown(false);
        walkTo = null;
    }

    /** Takes the commander's settings of a module it mirrors (Legit Aura, Aura), not its keys or whether it's on. */
    private static void mirror(JsonObject packed) {
        Module module = GuardConfig.find(packed.get("module").getAsString());
        if (module != null && GuardConfig.MIRRORED.contains(module.getClass())) DradaNor.getConfig().apply(module, packed, true);
    }

    private static void toggle(String how, Module module) {
        // the guard modules themselves can't be changed over the link
        if (module == null || module instanceof BodyguardModule || module instanceof GuardCommandModule) return;
        if (how.equals("toggle")) module.toggle();
        else module.setEnabled(how.equals("on") || how.equals("enable"));
    }

    /**
     * The arena's orders: {@code setup X Y Z RADIUS PINK BLUE} lines up with this client's team (pink west of the
     * center, blue east), {@code fight} fights the other team through Legit Aura, {@code out NAME} drops one who is
     * out, {@code end} stops.
     */
    private void arena(String[] words) {
        String me = mc.player.getName().getString();
        switch (words[1]) {
            case "setup" -> {
                List<String> pink = List.of(words[6].split(","));
                List<String> blue = words.length > 7 ? List.of(words[7].split(",")) : List.of();
                if (!pink.contains(me) && !blue.contains(me)) return;
                foes.clear();
                foes.addAll(pink.contains(me) ? blue : pink);
                arenaFight = false;
                target = null;
                walkTo = point(words, 2).add((pink.contains(me) ? -0.5 : 0.5) * Double.parseDouble(words[5]), 0, 0);
            }
            case "fight" -> {
                arenaFight = !foes.isEmpty();
                if (arenaFight) DradaNor.getModules().get(LegitAuraModule.class).setEnabled(true);
            }
            case "out" -> {
                foes.remove(words[2]);
                if (target != null && !foes.contains(target.getName().getString())) target = null;
            }
            case "end" -> {
                foes.clear();
                arenaFight = false;
                target = null;
            }
            default -> DradaNor.LOGGER.debug("Unknown arena order: {}", String.join(" ", words));
        }
    }

    /** The other team's nearest player still standing. */
    private Player nearestFoe() {
        return mc.level.players().stream()
                .filter(player -> player.isAlive() && foes.contains(player.getName().getString()))
                .min(Comparator.comparingDouble(mc.player::distanceTo)).orElse(null);
    }

    @Override
    protected void onDisable() {
        target = null;
        if (link != null) link.stop();
        link = null;
        linked = "";
        stopWalking();
        paused = false;
        foes.clear();
        arenaFight = false;
    }
}

package dev.dradanor.module.combat;

import dev.dradanor.DradaNor;
import dev.dradanor.event.PacketEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.DamageCalculator;
import dev.dradanor.util.Grim;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Mc;
import dev.dradanor.util.Rotation;
import dev.dradanor.util.TargetUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1268;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1511;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_259;
import net.minecraft.class_2604;
import net.minecraft.class_2680;
import net.minecraft.class_2716;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

public class HitCrystalModule extends Module {

    private static final class_1792[] WEAPONS = {
            class_1802.field_22022, class_1802.field_8802, class_1802.field_8371, class_1802.field_61338,
            class_1802.field_8528, class_1802.field_8845, class_1802.field_8091, class_1802.field_22025,
            class_1802.field_8556, class_1802.field_8475
    };

    private static final int ROTATION_PRIORITY = 100;
    private static final long RETRY_MS = 120;

    private final NumberSetting range = add(new NumberSetting("Range",
            "How close someone has to be before it starts", 5.0, 2.0, 8.0, 0.25));
    private final BoolSetting teamCheck = add(new BoolSetting("Team Check",
            "Leave players on your team alone (same scoreboard team, name colour or helmet colour)", false));
    private final NumberSetting minDamage = add(new NumberSetting("Min Damage",
            "Least damage a crystal has to do to them", 4.0, 1.0, 20.0, 0.5));
    private final NumberSetting maxSelf = add(new NumberSetting("Max Self",
            "Most damage a crystal may do to you (never enough to kill you)", 8.0, 0.0, 20.0, 0.5));
    private final BoolSetting placeObsidian = add(new BoolSetting("Place Obsidian",
            "Put obsidian down next to them when there's none a crystal would do enough damage on", true));
    private final BoolSetting swordHits = add(new BoolSetting("Sword Hits",
            "With a sword or axe in hand, a full hit whenever it's charged and they're not still flinching,"
                    + " then the crystals (Aura and Legit Aura do the hitting when they're on)", true));
    private final BoolSetting throughWalls = add(new BoolSetting("Through Walls",
            "Place and pop where you couldn't see it", false));

    class_1657 target;
    private class_2338 base;
    private final Map<Integer, Long> attacked = new HashMap<>();
    private final Set<class_2338> placed = new HashSet<>();

    public HitCrystalModule() {
        this("Hit Crystal", "When someone's close, puts obsidian down and places"
                + " and pops crystals on them as fast as it can, without moving your camera");
    }

    /** The same fighting under another module's name (Auto Crystal). */
    HitCrystalModule(String name, String description) {
        super(name, description, Category.ATTACK);
        addGrim();
    }

    @Override
    public String getInfo() {
        return target == null ? null : target.method_7334().name();
    }

    @Override
    protected void onDisable() {
        target = null;
        base = null;
        attacked.clear();
        placed.clear();
    }

    @Override
    public void onPostMotion() {
        if (nullCheck()) return;

        long now = System.currentTimeMillis();
        attacked.values().removeIf(time -> now - time > 2000);

        target = TargetUtil.closestPlayer(range.get(), teamCheck.get());
        if (target == null) {
            base = null;
            placed.clear();
            return;
        }
        if (Mc.screen() != null || mc.field_1724.method_6115()
                || !has(stack -> stack.method_31574(class_1802.field_8301))) return;

        // aiming has to be answered before the camera moves again, so on strict servers only one
        // rotating action happens per tick
        boolean oneAtATime = isGrim();
        if (swordHits.get() && swordHit() && oneAtATime) return;
        if (popBest() && oneAtATime) return;
        place();
    }

    // swings the weapon at them, but only on a full charge and once they're not still flinching
    // off the last hit. Paused while Aura or Legit Aura is on, since they're already deciding
    // when to hit and would fight over the attack otherwise
    private boolean swordHit() {
        if (DradaNor.isEnabled(LegitAuraModule.class) || DradaNor.isEnabled(AuraModule.class))
            return false;
        if (!isWeapon(mc.field_1724.method_6047())
                || target.field_6235 > 0 || mc.field_1724.method_7261(0.5f) < 0.92f) return false;

        // the point of their hitbox closest to the eyes, kept slightly inside its edges
        class_238 box = target.method_5829();
        class_243 eyes = mc.field_1724.method_33571();
        class_243 point = new class_243(class_3532.method_15350(eyes.field_1352,
                box.field_1323 + 0.1, box.field_1320 - 0.1),
                class_3532.method_15350(eyes.field_1351, box.field_1322 + 0.2, box.field_1325 - 0.2),
                class_3532.method_15350(eyes.field_1350, box.field_1321 + 0.1, box.field_1324 - 0.1));

        if (eyes.method_1022(point) > Grim.reach(mc.field_1724.method_55755())) return false;
        if (!throughWalls.get() && !clear(eyes, point)) return false;
        if (!aim(point, box)) return false;

        mc.field_1761.method_2918(mc.field_1724, target);
        mc.field_1724.method_6104(class_1268.field_5808);
        return true;
    }

    private boolean popBest() {
        class_243 eyes = mc.field_1724.method_33571();
        double reach = breakReach();

        class_1511 best = null;
        float bestDamage = 0;
        long now = System.currentTimeMillis();

        for (class_1297 entity : mc.field_1687.method_8333(null,
                mc.field_1724.method_5829().method_1014(reach + 1),
                e -> e instanceof class_1511 crystal && crystal.method_5805())) {
            Long hit = attacked.get(entity.method_5628());
            if (hit != null && now - hit < RETRY_MS) continue;

            class_238 box = entity.method_5829();
            if (eyes.method_1022(closestPoint(box, eyes)) > reach) continue;
            if (!throughWalls.get() && !clear(eyes, box.method_1005())) continue;

            if (!safe(entity.method_73189())) continue;
            float damage = DamageCalculator.crystalDamage(target, entity.method_73189(), false, false);

            // crystals we placed ourselves are popped for any real damage, others only when
            // they reach the minimum
            boolean ours = placed.contains(entity.method_24515());
            float floor = ours ? 1.0f : minDamage.getFloat();
            if (damage < floor || damage <= bestDamage) continue;

            best = (class_1511) entity;
            bestDamage = damage;
        }
        if (best == null) return false;

        // aim at the middle of the crystal
        class_1511 crystal = best;
        class_238 box = crystal.method_5829();
        if (!aim(box.method_1005(), box)) return false;
        return attack(crystal.method_5628(),
                () -> mc.field_1761.method_2918(mc.field_1724, crystal));
    }

    void place() {
        if (base != null && !stillGood(base)) base = null;

        if (base == null) {
            base = bestBase();
        }
        if (base == null) {
            if (!placeObsidian.get() || !has(stack -> stack.method_31574(class_1802.field_8281))) return;

            class_2338 spot = bestObsidianSpot();
            if (spot == null || !putObsidian(spot)) return;

            base = spot;
            if (isGrim()) return; // the block has to land before a crystal can go on it
        }
        if (crystalFits(base)) putCrystal(base);
    }

    // off strict servers, hits our own crystals as soon as they spawn and puts the next one down
    // as soon as one we hit is removed
    @Override
    public void onPacketReceive(PacketEvent event) {
        if (isGrim()) return;

        if (event.getPacket() instanceof class_2604 packet
                && packet.method_11169() == class_1299.field_6110) {
            int id = packet.method_11167();
            class_243 pos = new class_243(packet.method_11175(),
                    packet.method_11174(), packet.method_11176());
            mc.execute(() -> {
                if (!isEnabled() || nullCheck() || target == null) return;
                if (!placed.contains(class_2338.method_49638(pos))) return;

                class_238 box = new class_238(pos.field_1352 - 1, pos.field_1351,
                        pos.field_1350 - 1, pos.field_1352 + 1, pos.field_1351 + 2, pos.field_1350 + 1);
                class_243 eyes = mc.field_1724.method_33571();
                if (eyes.method_1022(closestPoint(box, eyes)) > breakReach()) return;
                if (!safe(pos)) return;
                if (!aim(new class_243(pos.field_1352, pos.field_1351 + 1, pos.field_1350), box)) return;

                attack(id, () -> mc.method_1562().method_52787(
                        AutoCrystalModule.attackPacket(id, mc.field_1724.method_5715())));
            });

        } else if (event.getPacket() instanceof class_2716 packet) {
            for (Iterator iterator = packet.method_36548().iterator(); iterator.hasNext();) {
                int id = (Integer) iterator.next();
                if (!attacked.containsKey(id)) continue;

                // one of the crystals we hit is gone, so put the next one down right away
                mc.execute(() -> {
                    if (!isEnabled() || nullCheck() || target == null
                            || base == null || Mc.screen() != null) return;
                    // the crystal breaking puts the supporting block in jeopardy, so check it
                    // before trusting it
                    if (stillGood(base) && crystalFits(base)) putCrystal(base);
                });
                return;
            }
        }
    }

    private boolean attack(int id, Runnable hit) {
        Runnable swing = () -> {
            hit.run();
            mc.field_1724.method_6104(class_1268.field_5808);
        };
        // under weakness, hit with a weapon from the hotbar
        boolean done;
        if (mc.field_1724.method_6059(class_1294.field_5911)
                && !isWeapon(mc.field_1724.method_6047())) {
            done = InventoryUtil.withSlot(InventoryUtil.findHotbar(this::isWeapon),
                    InventoryUtil.SwitchMode.SILENT, swing);
        } else {
            swing.run();
            done = true;
        }
        if (done) attacked.put(id, System.currentTimeMillis());
        return done;
    }

    private boolean putCrystal(class_2338 base) {
        class_243 eyes = mc.field_1724.method_33571();
        // middle of the block's top face
        class_243 top = class_243.method_24953(base).method_1031(0, 0.5, 0);

        class_3965 hit = class_259.method_1077().method_1092(eyes,
                eyes.method_1019(top.method_1020(eyes).method_1021(1.5)), base);
        if (hit == null || hit.method_17783() != class_239.class_240.field_1332) {
            hit = new class_3965(top, class_2350.field_11036, base, false);
        }

        if (eyes.method_1022(hit.method_17784()) > placeReach()) return false;
        if (!aim(hit.method_17784(), new class_238(base))) return false;

        class_3965 click = hit;
        boolean done = use(stack -> stack.method_31574(class_1802.field_8301), click);
        if (done) placed.add(base.method_10084());
        return done;
    }

    private boolean putObsidian(class_2338 spot) {
        class_3965 face = placeFace(spot);
        if (face == null || !aim(face.method_17784(), new class_238(face.method_17777()))) return false;

        use(stack -> stack.method_31574(class_1802.field_8281), face);
        return mc.field_1687.method_8320(spot).method_27852(class_2246.field_10540);
    }

    private boolean use(java.util.function.Predicate<class_1799> item, class_3965 hit) {
        // use the offhand when it holds the item, unless the main hand holds obsidian
        if (item.test(mc.field_1724.method_6079()) && !mc.field_1724.method_6047().method_31574(class_1802.field_8281)) {
            mc.field_1761.method_2896(mc.field_1724, class_1268.field_5810, hit);
            mc.field_1724.method_6104(class_1268.field_5810);
            return true;
        }
        return InventoryUtil.withSlot(InventoryUtil.findHotbar(item), InventoryUtil.SwitchMode.SILENT,
                () -> {
                    mc.field_1761.method_2896(mc.field_1724, class_1268.field_5808, hit);
                    mc.field_1724.method_6104(class_1268.field_5808);
                });
    }

    // on strict servers this only requests a rotation, and the action has to wait until the
    // server rotation points at the box
    private boolean aim(class_243 point, class_238 box) {
        Rotation look = Rotation.between(mc.field_1724.method_33571(), point);
        if (isGrim()) {
            DradaNor.getRotations().request(look, ROTATION_PRIORITY, 180.0f, false);
            return aimedAt(box);
        }
        DradaNor.getRotations().sendPacketRotation(look);
        return true;
    }

    private boolean aimedAt(class_238 box) {
        class_243 eyes = mc.field_1724.method_33571();
        if (box.method_1006(eyes)) return true;

        return box.method_992(eyes, eyes.method_1019(DradaNor.getRotations().getServerRotation().toVector()
                .method_1021(8))).isPresent();
    }

    // the trap module's crystal spot when it's usable, otherwise the nearby obsidian or bedrock
    // block where a crystal does the most damage
    private class_2338 bestBase() {
        class_2338 trap = DradaNor.getModules().get(TrapModule.class).crystalSpot(target);
        if (trap != null && placeable(trap) && worth(trap) > 0) return trap;

        class_2338 best = null;
        float bestDamage = minDamage.getFloat();
        class_2338 feet = target.method_24515();

        for (class_2338 pos : class_2338.method_10097(feet.method_10069(-3, -2, -3), feet.method_10069(3, 1, 3))) {
            class_2680 state = mc.field_1687.method_8320(pos);
            if (!state.method_27852(class_2246.field_10540) && !state.method_27852(class_2246.field_9987)) continue;
            if (!placeable(pos) || !crystalFits(pos)) continue;

            float damage = DamageCalculator.crystalDamage(target, pos, false, false);
            if (damage <= bestDamage) continue;
            if (!safe(class_243.method_24955(pos.method_10084()))) continue;

            bestDamage = damage;
            best = pos.method_10062();
        }
        return best;
    }

    // a replaceable spot with two free blocks above it where obsidian would let a crystal do the
    // most damage
    private class_2338 bestObsidianSpot() {
        class_2338 best = null;
        float bestDamage = minDamage.getFloat();
        class_2338 feet = target.method_24515();

        for (class_2338 pos : class_2338.method_10097(feet.method_10069(-2, -1, -2), feet.method_10069(2, 0, 2))) {
            if (!mc.field_1687.method_8320(pos).method_45474()) continue;
            if (!mc.field_1687.method_22347(pos.method_10084())
                    || !mc.field_1687.method_22347(pos.method_10086(2))) continue;
            if (!mc.field_1687.method_8333(null, new class_238(pos), e -> !e.method_7325()
                    && e.field_23807).isEmpty()) continue;
            if (!crystalFits(pos)) continue;

            class_243 crystal = class_243.method_24955(pos.method_10084());
            if (mc.field_1724.method_33571().method_1022(crystal) > placeReach()) continue;

            float damage = DamageCalculator.crystalDamage(target, pos, false, false);
            if (damage <= bestDamage) continue;
            if (!safe(crystal) || placeFace(pos) == null) continue;

            bestDamage = damage;
            best = pos.method_10062();
        }
        return best;
    }

    // whether a base from last tick is still obsidian or bedrock, in reach and worth a crystal
    private boolean stillGood(class_2338 pos) {
        class_2680 state = mc.field_1687.method_8320(pos);
        return (state.method_27852(class_2246.field_10540) || state.method_27852(class_2246.field_9987))
                && placeable(pos) && worth(pos) > 0;
    }

    private boolean placeable(class_2338 pos) {
        class_243 eyes = mc.field_1724.method_33571();
        class_243 top = class_243.method_24953(pos).method_1031(0, 0.5, 0);
        if (eyes.method_1022(top) > placeReach()) return false;
        if (throughWalls.get()) return true;

        class_3965 hit = mc.field_1687.method_17742(new class_3959(eyes,
                top.method_1031(0, -0.05, 0),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, mc.field_1724));
        return hit.method_17783() == class_239.class_240.field_1332 && hit.method_17777().equals(pos);
    }

     // How much it would hurt them, 0 when it isn't worth placing
    private float worth(class_2338 pos) {
        float damage = DamageCalculator.crystalDamage(target, pos, false, false);
        if (damage < minDamage.getFloat()) return 0;
        if (!safe(class_243.method_24955(pos.method_10084()))) return 0;
        return damage;
    }

    private boolean safe(class_243 crystal) {
        float self = DamageCalculator.crystalDamage(mc.field_1724, crystal, false, false);
        return self <= maxSelf.getFloat()
                && self < mc.field_1724.method_6032() + mc.field_1724.method_6067() - 1f;
    }

    private boolean crystalFits(class_2338 base) {
        class_2338 above = base.method_10084();
        if (!mc.field_1687.method_22347(above)) return false;
        return mc.field_1687.method_8333(null, new class_238(above).method_1012(0, 1, 0),
                e -> !e.method_7325() && !(e instanceof class_1511
                        && attacked.containsKey(e.method_5628()))).isEmpty();
    }

    // the closest neighbour face within reach to click against, and one you can see unless
    // through walls is on
    private class_3965 placeFace(class_2338 pos) {
        class_243 eyes = mc.field_1724.method_33571();
        class_3965 best = null;
        double bestDistance = placeReach();

        for (class_2350 direction : class_2350.values()) {
            class_2338 neighbour = pos.method_10093(direction);
            class_2680 state = mc.field_1687.method_8320(neighbour);
            if (state.method_45474() || state.method_27852(class_2246.field_23152)) continue;

            class_2350 face = direction.method_10153();
            class_243 point = class_243.method_24953(neighbour)
                    .method_1031(face.method_10148() * 0.5, face.method_10164() * 0.5,
                            face.method_10165() * 0.5);

            double distance = eyes.method_1022(point);
            if (distance > bestDistance) continue;

            if (!throughWalls.get()) {
                class_243 through = point.method_1019(point.method_1020(eyes).method_1029().method_1021(0.05));
                class_3965 hit = mc.field_1687.method_17742(new class_3959(eyes, through,
                        class_3959.class_3960.field_17558, class_3959.class_242.field_1348, mc.field_1724));
                if (hit.method_17783() != class_239.class_240.field_1332
                        || !hit.method_17777().equals(neighbour)) continue;
            }

            best = new class_3965(point, face, neighbour, false);
            bestDistance = distance;
        }
        return best;
    }

    private double placeReach() {
        return mc.field_1724.method_55754();
    }

    private double breakReach() {
        return Grim.reach(mc.field_1724.method_55755() + 1.5);
    }

    private boolean clear(class_243 eyes, class_243 point) {
        return mc.field_1687.method_17742(new class_3959(eyes, point,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, mc.field_1724))
                .method_17783() == class_239.class_240.field_1333;
    }

    private static class_243 closestPoint(class_238 box, class_243 eyes) {
        return new class_243(
                class_3532.method_15350(eyes.field_1352, box.field_1323, box.field_1320),
                class_3532.method_15350(eyes.field_1351, box.field_1322, box.field_1325),
                class_3532.method_15350(eyes.field_1350, box.field_1321, box.field_1324));
    }

    private boolean has(java.util.function.Predicate<class_1799> item) {
        return item.test(mc.field_1724.method_6079()) || InventoryUtil.findHotbar(item) >= 0;
    }

    private boolean isWeapon(class_1799 stack) {
        for (class_1792 item : WEAPONS) if (stack.method_31574(item)) return true;
        return false;
    }
}

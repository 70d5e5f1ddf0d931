package dev.dradanor.module.combat;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.BlockUtil;
import dev.dradanor.util.Grim;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.RenderUtil;
import dev.dradanor.util.Rotation;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1511;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2824;
import net.minecraft.class_2828;
import net.minecraft.class_3532;
import net.minecraft.class_3965;

/**
 * Keeps obsidian around the player's feet. {@link #tryPlace} is called again
 * the moment a surround block turns to air, so a mined block is replaced
 * without waiting for the next tick.
 */
public class SurroundModule extends dev.dradanor.module.Module {
    public SurroundModule() {
        super("Surround", "Places obsidian around you and replaces it instantly when mined", Category.PROTECT);
    }

    private final EnumSetting<Shape> shape = add(new EnumSetting<>("Shape", "Feet ring only, or a full box with a roof", Shape.FEET));
    private final BoolSetting floor = add(new BoolSetting("Floor", "Also place a block under your feet", true));
    private final NumberSetting blocksPerTick = add(new NumberSetting("Blocks Per Tick", "Max placements per tick", 4, 1, 12, 1));
    private final BoolSetting instantReplace = add(new BoolSetting("Instant Replace", "Replace a block the moment it's mined instead of waiting for the next tick", true));
    private final BoolSetting breakCrystals = add(new BoolSetting("Break Crystals", "Attack crystals that block a surround position", true));
    private final BoolSetting rotate = add(new BoolSetting("Rotate", "Send a rotation packet before each placement", true));
    private final BoolSetting strict = add(new BoolSetting("Strict", "Only click faces you can see", false));
    private final EnumSetting<dev.dradanor.util.InventoryUtil.SwitchMode> switchMode = add(new EnumSetting<>("Switch", "How to switch to obsidian", InventoryUtil.SwitchMode.SILENT));
    private final BoolSetting center = add(new BoolSetting("Center", "Snap to the middle of the block on enable", true));
    private final BoolSetting inAir = add(new BoolSetting("In Air", "Keep surrounding while airborne, laying a floor under you first so the box forms mid-jump", false));
    private final BoolSetting airPlace = (BoolSetting) add(new BoolSetting("Air Place", "Place even with no block to click against (needs a lenient server)", false)).visibleWhen(inAir::get);
    private final BoolSetting disableOnMove = (BoolSetting) add(new BoolSetting("Disable On Y Change", "Turn off when you jump or fall", true)).visibleWhen(() -> !inAir.get());
    private final BoolSetting render = add(new BoolSetting("Render", "Highlight surround positions", true));
    private final ColorSetting safeColor = (ColorSetting) add(new ColorSetting("Safe", "Colour of filled positions", 0x3055FF99)).visibleWhen(render::get);
    private final ColorSetting unsafeColor = (ColorSetting) add(new ColorSetting("Unsafe", "Colour of missing positions", 0x60FF5577)).visibleWhen(render::get);
    private final BoolSetting grim = addGrim();

    @Override
    public String getInfo() {
        if (nullCheck()) return null;
        long missing = positions.stream().filter(p -> mc.field_1687.method_8320(p).method_45474()).count();
        return missing == 0 ? "Safe" : Long.toString(missing);
    }

    private double startY;
    private int placedThisTick;
    private Set<class_2338> positions = Set.of();

    /** Positions a placement is already in flight for, with the time it was sent. */
    private final Map<class_2338, Long> pending = new HashMap<>();

    @Override
    protected void onEnable() {
        if (nullCheck()) return;
        startY = mc.field_1724.method_23318();
        pending.clear();
        if (center.get()) {
            class_243 middle = class_243.method_24955(mc.field_1724.method_24515());
            mc.field_1724.method_5814(middle.field_1352, mc.field_1724.method_23318(), middle.field_1350);
            mc.field_1724.method_18800(0, mc.field_1724.method_18798().field_1351, 0);
        }
    }

    @Override
    public void onTick() {
        if (disableOnMove.get() && !inAir.get() && Math.abs(mc.field_1724.method_23318() - startY) > 0.5) {
            setEnabled(false);
            return;
        }

        placedThisTick = 0;
        positions = computePositions();
        long now = System.currentTimeMillis();
        pending.values().removeIf(time -> now - time > 300); // forget placements older than 300 ms

        for (class_2338 pos : positions) {
            if (placedThisTick >= blocksPerTick.getInt()) break;
            tryPlace(pos);
        }
    }

    /**
     * As soon as a surround block becomes air, place a new one there.
     */
    @Override
    public void onBlockUpdate(class_2338 pos, class_2680 state) {
        if (!instantReplace.get() || !state.method_45474() || !positions.contains(pos)) return;
        pending.remove(pos); // it went, so whatever was pending here is moot
        tryPlace(pos);
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (!render.get()) return;
        for (class_2338 pos : positions) {
            boolean safe = !mc.field_1687.method_8320(pos).method_45474();
            ColorSetting color = safe ? safeColor : unsafeColor;
            RenderUtil.drawBox(event, new class_238(pos),
                    color.get(), color.withAlpha(Math.min(255, color.getAlpha() * 3)), 1.5f);
        }
    }

    private Set<class_2338> computePositions() {
        Set<class_2338> feet = occupiedBlocks(mc.field_1724.method_23318());
        Set<class_2338> result = new LinkedHashSet<>();

        // Floor under every block the hitbox occupies.
        if (floor.get() || inAir.get()) {
            for (class_2338 pos : feet) {
                result.add(pos.method_10074());
            }
        }

        // The ring around the feet.
        addRing(result, feet);

        if (shape.is(Shape.BOX)) {
            Set<class_2338> head = new LinkedHashSet<>();
            for (class_2338 pos : feet) head.add(pos.method_10084());
            addRing(result, head);
            // Roof over the whole box.
            for (class_2338 pos : head) result.add(pos.method_10084());
        }
        return result;
    }

    /**
     * The blocks the hitbox would occupy at {@code y}. Not one block but a
     * square, because at a block edge you lean over the next one.
     */
    static Set<class_2338> occupiedBlocks(double y) {
        class_238 box = mc.field_1724.method_5829();
        int blockY = class_3532.method_15357(y + 0.2);
        Set<class_2338> set = new LinkedHashSet<>();
        for (int x = class_3532.method_15357(box.field_1323); x <= class_3532.method_15357(box.field_1320 - 1.0E-4); x++) {
            for (int z = class_3532.method_15357(box.field_1321); z <= class_3532.method_15357(box.field_1324 - 1.0E-4); z++) {
                set.add(new class_2338(x, blockY, z));
            }
        }
        return set;
    }

    static void addRing(Set<class_2338> result, Set<class_2338> inner) {
        for (class_2338 pos : inner) {
            for (class_2350 direction : class_2350.class_2353.field_11062) {
                class_2338 side = pos.method_10093(direction);
                if (!inner.contains(side)) result.add(side);
            }
        }
    }

    private void tryPlace(class_2338 pos) {
        if (!mc.field_1687.method_8320(pos).method_45474()) return;
        // Don't put a second block on top of one on its way.
        if (pending.containsKey(pos)) return;
        // Out of reach: more than 5.5 blocks from the eyes.
        if (mc.field_1724.method_33571().method_1025(class_243.method_24953(pos)) > 30.25) return;
        if (breakCrystals.get()) clearCrystals(pos);
        if (BlockUtil.hasBlockingEntity(pos, breakCrystals.get())) return;
        class_3965 hit = BlockUtil.getPlacement(pos, strict.get() || Grim.on());
        if (hit == null) {
            // Air place: click the empty position itself. Not with Strict or Grim.
            if (airPlace.get() && !strict.get() && !Grim.on()) {
                place(pos, new class_3965(class_243.method_24953(pos), class_2350.field_11033, pos, false));
                return;
            }

            // Nothing to click against: place a support block below it instead.
            class_2338 below = pos.method_10074();
            if (mc.field_1687.method_8320(below).method_45474() && !BlockUtil.hasBlockingEntity(below, false)) {
                class_3965 support = BlockUtil.getPlacement(below, strict.get() || Grim.on());
                if (support != null) place(below, support);
            }
            return;
        }

        place(pos, hit);
    }

    private void place(class_2338 pos, class_3965 planned) {
        int slot = InventoryUtil.findHotbar(SurroundModule::isSurroundBlock);
        boolean offhand = isSurroundBlock(mc.field_1724.method_6079());
        class_1268 hand = offhand ? class_1268.field_5810 : class_1268.field_5808;
        boolean grim = Grim.on();
        if (grim && slot < 0 && hand == class_1268.field_5808) return;

        // With Grim on, Grim adjusts the planned hit; null means give up.
        class_3965 hit = grim ? Grim.placement(planned) : planned;
        if (hit == null) return;

        Runnable action = () -> {
            if (rotate.get() && !grim) {
                Rotation rotation = Rotation.between(mc.field_1724.method_33571(), hit.method_17784());
                mc.method_1562().method_52787(new class_2828.class_2831(
                        rotation.yaw(), rotation.pitch(), mc.field_1724.method_24828(), mc.field_1724.field_5976));
            }
            mc.field_1761.method_2896(mc.field_1724, hand, hit);
            mc.field_1724.method_6104(hand);
        };

        boolean placed = hand == class_1268.field_5810
                ? run(action)
                : InventoryUtil.withSlot(slot, switchMode.get(), action);
        if (placed) {
            pending.put(pos, System.currentTimeMillis());
            placedThisTick++;
        }
    }

    private static boolean run(Runnable action) {
        action.run();
        return true;
    }

    private void clearCrystals(class_2338 pos) {
        for (class_1297 entity : mc.field_1687.method_8335(null, new class_238(pos))) {
            if (!(entity instanceof class_1511) || !entity.method_5805()) continue;
            mc.method_1562().method_52787(class_2824.method_34206(entity, mc.field_1724.method_5715()));
            mc.field_1724.method_6104(class_1268.field_5808);
        }
    }

    private static boolean isSurroundBlock(class_1799 stack) {
        return stack.method_31574(class_1802.field_8281) || stack.method_31574(class_1802.field_22421)
                || stack.method_31574(class_1802.field_8466);
    }

    public enum Shape {
        FEET,
        BOX
    }
}

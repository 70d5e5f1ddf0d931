package dev.dradanor.module.larp;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.module.utility.ServerLarpModule;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.ChatUtil;

import java.util.Locale;
import java.util.Random;

import net.minecraft.class_1744;
import net.minecraft.class_1747;
import net.minecraft.class_1781;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2315;
import net.minecraft.class_2325;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2480;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Dispensers shoot whatever you tell them. {@code .forcedispenser <item>}
 * changes what comes out, no matter what's in the dispenser.
 */
public class ForceDispenserModule extends Module {

    /**
     * The id may be given with or without a namespace; picked() adds "minecraft:" when there is no
     * colon.
     */
    private final StringSetting item = add(new StringSetting("Item", "What dispensers shoot while larping, like diamond, gold_block or firework_rocket", "diamond"));
    private final NumberSetting count = add(new NumberSetting("Count", "How many each time it fires", 1, 1, 64, 1));
    private final NumberSetting speed = add(new NumberSetting("Speed", "How hard it shoots them out", 1, 0.2, 4, 0.1));

    private final Random random = new Random();

    public ForceDispenserModule() {
        super("Force Dispenser", "While larping, powered dispensers shoot out the item you pick, whatever's in them. Use .forcedispenser <item> [count]", Category.LARP);
    }

    @Override
    public String getInfo() {
        class_1792 picked = picked();
        // Shows "?" when the setting does not name a known item.
        return picked == null ? "?" : class_7923.field_41178.method_10221(picked).method_12832();
    }

    private class_1792 picked() {
        String id = item.get().trim().toLowerCase(Locale.ROOT);
        class_2960 key = class_2960.method_12829(id.contains(":") ? id : "minecraft:" + id);
        // A malformed id gives a null key and an unknown one an empty lookup. Both end as null, so
        // fire() then throws the dispenser's real contents.
        return key == null ? null : class_7923.field_41178.method_17966(key).orElse(null);
    }

    public void fire(class_2338 pos, class_2680 state) {
        if (mc.field_1687 == null) return;

        // the casino gets first go
        if (DradaNor.getModules().get(CasinoModule.class).play(pos, state, this)) return;

        Item: ;
        // A setting that resolves to nothing also falls through to the real contents.
        class_1792 forced = isEnabled() ? picked() : null;  // while off the dispenser throws its own items

        ServerLarpModule larp = DradaNor.getModules().get(ServerLarpModule.class);

        if (forced != null) {
            for (int i = 0; i < count.getInt(); i++) {
                // Takes up to count real items and stops early when the dispenser runs dry. The
                // forced item is still shot count times either way.
                if (larp.takeForDispenser(pos).method_7960()) break;
            }
            shoot(pos, state, forced, count.getInt());
            return;
        }

        class_1799 inside = larp.takeForDispenser(pos);
        if (inside.method_7960()) {
            // An empty dispenser only clicks: no sound, no smoke.
            mc.field_1687.method_20290(1001, pos, 0); // click
            return;
        }
        // one item at a time, like a real dispenser
        shoot(pos, state, inside, 1);
    }

    /** forced items, count how many to send flying */
    private void shoot(class_2338 pos, class_2680 state, class_1792 item, int n) {
        // The stack is capped at the item's max stack size but n is passed on unchanged. With max
        // 16 and n 64, rockets and arrows spawn 64 times while the scattered drop is 16.
        shoot(pos, state, new class_1799(item, Math.min(n, item.method_7882())), n);
    }

    /** shoots the given stack, n of it */
    void shoot(class_2338 pos, class_2680 state, class_1799 stack, int n) {
        class_1792 forced = stack.method_7909();
        // The block state must have the facing property, so this only works for dispenser-like
        // states.
        class_2350 facing = state.method_11654(class_2315.field_10918);
        class_243 dir = new class_243(facing.method_10148(), facing.method_10164(), facing.method_10165());

        // just outside the dispenser roughly where the real one throws from
        class_243 at = class_243.method_24953(pos).method_1019(dir.method_1021(0.7)).method_1031(0, facing.method_10166() == class_2350.class_2351.field_11052 ? 0 : -0.15, 0);

        ServerLarpModule larp = DradaNor.getModules().get(ServerLarpModule.class);
        double power = speed.get();

        boolean dropper = state.method_26204() instanceof class_2325;  // droppers drop, dispensers shoot
        if (forced instanceof class_1781 && !dropper) {
            // rockets come out of the muzzle flying
            for (int i = 0; i < n; i++) larp.spawnLocalRocket(stack.method_46651(1), at, dir);
        } else if (forced instanceof class_1744 && !dropper) {
            // Arrow speed is 1.1 × Speed, so Speed 4 gives 4.4.
            for (int i = 0; i < n; i++) larp.spawnLocalArrow(stack.method_46651(1), at, dir, (float) (1.1 * power));
        } else if (!dropper && forced instanceof class_1747 block && block.method_7711() instanceof class_2480) {
            // a dispensed shulker is placed on the block in front
            if (!larp.placeShulker(pos, facing, stack.method_46651(1))) {
                // Returns early, so a failed placement makes no launch sound or smoke.
                larp.returnToDispenser(pos, stack.method_46651(1));  // nowhere to put it, back in it goes
                mc.field_1687.method_20290(1001, pos, 0); // click
                return;
            }
        } else {
            // everything else flies out as one scattered stack
            double push = (0.10 + random.nextDouble() * 0.2) * power;
            class_243 vel = new class_243(
                dir.field_1352 * push + random.nextGaussian() * 0.045,
                dir.field_1351 * push + 0.2 + random.nextGaussian() * 0.045,
                dir.field_1350 * push + random.nextGaussian() * 0.045
            );
            larp.spawnLocalItem(stack.method_46651(Math.min(n, forced.method_7882())), at, vel);
        }

        // same sound and smoke the real dispenser makes
        mc.field_1687.method_20290(1000, pos, 0);
        mc.field_1687.method_20290(2000, pos, facing.method_10146());
    }

    public void command(String[] args) {
        if (args.length < 2) {
            ChatUtil.info("Dispensers shoot " + item.get() + " x" + count.getInt() +
                (isEnabled() ? "" : " (off)") + ". Change: .forcedispenser <item> [count]");
            return;
        }

        // Unlike picked(), this does not trim the argument.
        String id = args[1].toLowerCase(Locale.ROOT);
        class_2960 key = class_2960.method_12829(id.contains(":") ? id : "minecraft:" + id);
        if (key == null || class_7923.field_41178.method_17966(key).isEmpty()) {
            ChatUtil.info("No item called " + args[1]);
            return;
        }
        // keep whatever was typed if it had no namespace, so the chat line reads like it
        item.set(key.method_12832().equals(id) || id.contains(":") ? id : key.toString());

        if (args.length > 2) {
            try {
                // Counts are clamped to 1..64. A count that does not parse is ignored, but the
                // item is still set.
                count.set(Math.max(1, Math.min(64, Double.parseDouble(args[2]))));
            } catch (NumberFormatException ignored) {
            }
        }

        if (!isEnabled()) setEnabled(true);  // picking an item means you want it doing the dispensing
        // Saving after enabling keeps both the new item and the on state.
        DradaNor.getConfig().save();
        ChatUtil.info("While larping, powered dispensers shoot " + item.get() + " x" + count.getInt());
    }
}

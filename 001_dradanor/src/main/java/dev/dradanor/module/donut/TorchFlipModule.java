/*
 * Runs a repeating buy, craft and sell loop on a MacroWorker: onEnable checks the connection and
 * parses both price caps, then loop sizes each round from free inventory space. buyUpTo fills the
 * inventory with full redstone and stick stacks from an auction search, craft turns them into
 * torches in the player's own 2x2 grid, and sell shift-clicks the torches into the /sell menu and
 * confirms. Game state is read and clicks are sent inside worker.call and worker.run, and
 * randomized pauses sleep on the worker between them. The chat listener sets the shared volatile
 * broke flag that the buying loop polls, and stop both queues the disable and throws Cancelled to
 * unwind the worker.
 */
package dev.dradanor.module.donut;

import dev.dradanor.event.PacketEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Mc;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_465;
import net.minecraft.class_490;
import net.minecraft.class_7439;
import net.minecraft.class_746;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TorchFlip, the whole AH loop with human timing: buy 64 stacks of sticks and redstone dust under
 * the set caps, craft them in the 2x2 grid at a hand's pace, then /sell the torches.
 */
public final class TorchFlipModule extends Module {
    private static final Logger LOGGER = LoggerFactory.getLogger("dradanor");
    /**
     * Screen slot indexes in the player's own inventory menu, laid out as in position(): 0 is the
     * craft result and 1 to 4 the 2x2 grid, so 1 and 3 are the same column one row apart, which is
     * where redstone and a stick go for a torch.
     */
    private static final int RESULT = 0;
    private static final int GRID_TOP = 1;
    private static final int GRID_BOTTOM = 3;
    // The confirm button on /sell.
    private static final int SELL_CONFIRM = 53;

    /**
     * Parsed by ServerText.parseMoney only in onEnable, so editing a price during a run changes
     * nothing until the next start.
     */
    private final StringSetting stickPrice = add(new StringSetting(
            "Stick Stack Max", "Most to pay for a stack of 64 sticks", "2.2k"));
    private final StringSetting redstonePrice = add(new StringSetting(
            "Redstone Stack Max", "Most to pay for a stack of 64 redstone dust", "15k"));
    /**
     * Example: 30 usable slots give a fit of 15, and Max Stacks 10 then makes 10 pairs, a target
     * of 640 of each item.
     */
    private final NumberSetting maxStacks = add(new NumberSetting("Max Stacks",
            "Most stacks of each to buy a round (0 = as many as fit"
                    + ": fills your inventory half sticks, half redstone)",
            0, 0, 18, 1));
    private final NumberSetting rounds = add(new NumberSetting("Rounds",
            "How many buy, craft and sell rounds (0 = keep going)", 0, 0, 100, 1));
    /**
     * clickMin and clickMax bound most pauses; when max is not above min, pause uses min alone.
     */
    private final NumberSetting clickMin = add(new NumberSetting("Click Delay Min", "Shortest pause between clicks, ms", 160, 50, 1000, 10));
    private final NumberSetting clickMax = add(new NumberSetting("Click Delay Max", "Longest pause between clicks, ms", 340, 50, 1500, 10));

    private final MacroWorker worker = new MacroWorker("dradanor Torch Flip");
    private final Random random = new Random();
    /**
     * Volatile because onPacketReceive writes it while the worker's buying loop reads it; it is
     * cleared only by onEnable.
     */
    private volatile boolean broke;
    /**
     * Both counters are reset in onEnable and reported by getInfo and onDisable.
     */
    private int roundsDone;
    private int torchesSold;

    public TorchFlipModule() {
        super("Torch Flip", "Buys stick and redstone stacks off the AH, crafts redstone torches"
                + " and /sells them, at a hand's pace", Category.MISC);
    }

    @Override
    public boolean persistsEnabled() {
        return false;
    }

    @Override
    public String getInfo() {
        return roundsDone + " rounds";
    }

    @Override
    protected void onEnable() {
        // Without a player or a method_1562 result nothing starts, and the disable is queued
        // through mc.execute instead of being done inline.
        if (mc.field_1724 == null || mc.method_1562() == null) {
            say(ModuleChat.body().warn("Join a server first."));
            mc.execute(() -> setEnabled(false));
            return;
        }
        // The caps are captured here and handed to loop as fixed values; zero or less from either
        // one blocks starting.
        long sticks = ServerText.parseMoney(stickPrice.get());
        long redstone = ServerText.parseMoney(redstonePrice.get());
        if (sticks <= 0 || redstone <= 0) {
            say(ModuleChat.body().warn("Set both stack prices, like 2.2k and 15k."));
            mc.execute(() -> setEnabled(false));
            return;
        }
        roundsDone = 0;
        torchesSold = 0;
        broke = false;
        // Any error escaping loop is logged, shown in chat and followed by a queued disable.
        worker.start(() -> loop(sticks, redstone), error -> {
            LOGGER.error("Torch Flip stopped", error);
            say(ModuleChat.body().danger("Stopped").text(": " + error));
            mc.execute(() -> setEnabled(false));
        });
    }

    @Override
    protected void onDisable() {
        worker.stop();
        class_746 player = mc.field_1724;
        // Only calls method_7346 when the open menu is not field_7498, the same test sellMenuOpen
        // uses for "a container is open".
        if (player != null && player.field_7512 != player.field_7498) {
            player.method_7346();
        }
        say(ModuleChat.body().text("Done " + roundsDone + " rounds, sold " + torchesSold + " torches."));
    }

    // A chat line saying the money ran out stops the buying.
    @Override
    public void onPacketReceive(PacketEvent event) {
        // Only class_7439 packets with a non-null comp_763 count; the text is lowercased with
        // Locale.ROOT so matching does not depend on the system language.
        if (!(event.getPacket() instanceof class_7439 msg) || msg.comp_763() == null) return;
        String text = msg.comp_763().getString().toLowerCase(Locale.ROOT);
        if (text.contains("enough money") || text.contains("cannot afford")
                || text.contains("can't afford") || text.contains("insufficient funds")) {
            broke = true;
        }
    }

    /**
     * Never returns normally: each exit goes through stop, whose thrown Cancelled ends the worker,
     * or through worker.check.
     */
    private void loop(long stickMax, long redstoneMax) {
        Gui gui = new Gui(worker);
        while (true) {
            worker.check();
            // Split the inventory evenly: as many stacks each as will fit, capped by Max Stacks.
            int fit = worker.call(TorchFlipModule::stacksThatFit);
            int pairs = maxStacks.getInt() > 0 ? Math.min(fit, maxStacks.getInt()) : fit;
            // stop throws, so a round with no room never reaches the buying below.
            if (pairs <= 0) {
                say(ModuleChat.body().warn("No room in your inventory").text(" for sticks and redstone, stopping."));
                stop();
            }
            int want = pairs * 64;
            say(ModuleChat.body().text("Buying ").value(pairs).text(" stacks each of redstone and sticks."));
            // Redstone is bought before sticks, and each buyUpTo returns at once if the inventory
            // already holds want, so leftovers from an earlier round count toward the target.
            buyUpTo(gui, class_1802.field_8725, "redstone dust", "redstone dust stack", redstoneMax, want);
            buyUpTo(gui, class_1802.field_8600, "stick", "stick stack", stickMax, want);
            gui.closeAll();
            pause(400, 700);

            int crafted = craft(gui);
            if (crafted == 0) {
                say(ModuleChat.body().warn("Couldn't craft any torches").text(", stopping."));
                stop();
            }

            sell(gui);
            roundsDone++;
            // Rounds 0 never matches here, so the loop only ends on an error, no room, failed
            // crafting or broke.
            if (rounds.getInt() > 0 && roundsDone >= rounds.getInt()) {
                say(ModuleChat.body().text("Finished " + roundsDone + " rounds."));
                stop();
            }
            pause(800, 1500);
        }
    }

    /**
     * Buys auction stacks of {@code item} until inventory holds {@code want} of it or nothing in
     * view is cheap enough. Waits for the server's answer to every click and re-opens the search
     * itself when the auction house closes underneath it.
     */
    private void buyUpTo(Gui gui, class_1792 item, String name, String search, long max, int want) {
        // Returns before opening any menu when the target is already met.
        if (worker.call(() -> count(item)) >= want) return;
        gui.closeAll();
        gui.command("ah " + search);
        if (!worker.waitFor(TorchFlipModule::auctionOpen, 10_000)) {
            say(ModuleChat.body().warn("The auction house didn't open").text(" for " + name + ", trying again next round."));
            return;
        }
        pause(350, 600);
        int bought = 0;
        while (true) {
            worker.check();
            if (broke) {
                say(ModuleChat.body().warn("Out of money").text(", stopping."));
                stop();
            }
            // When the auction closes under the loop it re-runs the search; if that fails within
            // 10 seconds the method returns without the closing message.
            if (!worker.call(TorchFlipModule::auctionOpen)) {
                gui.command("ah " + search);
                if (!worker.waitFor(TorchFlipModule::auctionOpen, 10_000)) return;
                pause(350, 600);
            }
            // Also stops when roomFor finds no empty slot and under 64 free space in partial
            // stacks.
            if (worker.call(() -> count(item)) >= want || worker.call(() -> !roomFor(item))) break;
            // method_37421 is read before the click, and after clicking the loop waits up to 1.5
            // seconds for it to change so the next scan sees updated contents.
            int sync = worker.call(() -> mc.field_1724.field_7512.method_37421());
            boolean clicked = worker.call(() -> {
                List<class_1799> stacks = Gui.containerNow();
                int pick = -1;
                double cheapest = Double.MAX_VALUE;
                // Scans only slots 0 to 44 for full 64 stacks of item and keeps the lowest
                // positive asking price at or under max. Example: prices 2000, 2100 and 2500 with
                // a cap of 2200 pick the 2000 slot; equal prices keep the first seen, since the
                // test is strict.
                for (int i = 0; i < 45 && i < stacks.size(); i++) {
                    class_1799 stack = stacks.get(i);
                    if (!stack.method_31574(item) || stack.method_7947() != 64) continue;
                    double price = ServerText.askingPrice(stack);
                    if (price > 0 && price <= max && price < cheapest) {
                        cheapest = price;
                        pick = i;
                    }
                }
                if (pick < 0) return false;
                mc.field_1761.method_2906(mc.field_1724.field_7512.field_7763, pick, 0,
                        class_1713.field_7790, mc.field_1724);
                return true;
            });
            if (clicked) {
                // Counts clicks sent, not confirmed purchases, which is why the report says
                // "Clicked".
                bought++;
                worker.waitFor(() -> mc.field_1724.field_7512.method_37421() != sync, 1500);
                pause(clickMin.get().longValue(), clickMax.get().longValue());
                continue;
            }
            // Nothing cheap enough on this page: press the refresh button.
            int refresh = worker.call(() -> refreshSlot(Gui.containerNow()));
            if (refresh < 0) {
                say(ModuleChat.body().warn("No " + name + " stacks under $" + ServerText.shortMoney(max))
                        .text(" and no refresh button, trying again next round."));
                break;
            }
            pause(clickMin.get().longValue(), clickMax.get().longValue());
            // The fingerprint taken before the refresh click lets waitChange wait up to 3 seconds
            // for the page to differ.
            String before = gui.fingerprint();
            gui.click(refresh, 0, class_1713.field_7790);
            gui.waitChange(before, 3000);
            pause(700, 1200);
        }
        gui.closeAll();
        if (bought > 0) say(ModuleChat.body().text("Clicked ").value(bought).text(" " + name + " stacks."));
    }

    /**
     * True when the auction house is open: a container titled like the auction or showing a
     * refresh button, and not an orders screen.
     */
    private static boolean auctionOpen() {
        if (!Gui.containerOpenNow()) return false;
        String title = ServerText.normalize(Mc.screen().method_25440());
        // A title containing "order" rules the screen out even when a refresh slot is present.
        return !title.contains("order")
                && (title.contains("auction") || refreshSlot(Gui.containerNow()) >= 0);
    }

    // An arrow from slot 45 on is the refresh button.
    private static int refreshSlot(List<class_1799> stacks) {
        // Only slots from 45 on are searched, the part buyUpTo's price scan leaves out.
        for (int i = 45; i < stacks.size(); i++)
            if (stacks.get(i).method_31574(class_1802.field_8782)) return i;
        return -1;
    }

    /**
     * Any empty slot among the 36 is enough; otherwise the free space left in partial stacks of
     * item must reach 64. Example: if method_7914 gives 64, three stacks of 40 leave 72, so there
     * is room.
     */
    private static boolean roomFor(class_1792 item) {
        class_1661 inventory = mc.field_1724.method_31548();
        int space = 0;
        for (int i = 0; i < 36; i++) {
            class_1799 stack = inventory.method_5438(i);
            if (stack.method_7960()) return true;
            if (stack.method_31574(item)) space += stack.method_7914() - stack.method_7947();
        }
        return space >= 64;
    }

    /**
     * Crafts torches in the 2x2 grid, one batch of a redstone stack and a stick stack at a time.
     * Returns how many torches were crafted.
     */
    private int craft(Gui gui) {
        // The torch count before crafting is kept so the return value is the gain, not the total.
        int before = worker.call(() -> count(class_1802.field_8530));
        worker.run(() -> Mc.setScreen(new class_490(mc.field_1724)));
        if (!worker.waitFor(() -> Mc.screen() instanceof class_490, 2000)) return 0;
        pause(250, 450);
        // Clears the grid first so leftover items there do not mix into the first batch.
        clearGrid(gui);
        // At most 18 pairs fit in 36 slots, so the bound of 20 stays above any round's count.
        for (int batch = 0; batch < 20; batch++) {
            int redstone = worker.call(() -> stackSlot(class_1802.field_8725));
            int stick = worker.call(() -> stackSlot(class_1802.field_8600));
            if (redstone < 0 || stick < 0) break;
            move(gui, redstone, GRID_TOP);
            move(gui, stick, GRID_BOTTOM);
            // Stops crafting if the result slot does not show a torch within 3 seconds.
            if (!worker.waitFor(() -> mc.field_1724.field_7498.method_7611(RESULT).method_7677()
                    .method_31574(class_1802.field_8530), 3000)) break;
            pause(distance(GRID_BOTTOM, RESULT));
            gui.clickInventory(RESULT, 0, class_1713.field_7794);
            pause(250, 450);
            // Clearing after each take returns whatever the grid still holds before the next pair
            // is placed.
            clearGrid(gui);
        }
        clearGrid(gui);
        int made = worker.call(() -> count(class_1802.field_8530)) - before;
        pause(200, 400);
        gui.closeAll();
        return made;
    }

    // Picks up the stack and drops it on a grid slot.
    private void move(Gui gui, int from, int to) {
        // Two field_7790 clicks pick the stack up and drop it; the wait between them grows with
        // the slot distance.
        pause(clickMin.get().longValue(), clickMax.get().longValue());
        gui.clickInventory(from, 0, class_1713.field_7790);
        pause(distance(from, to));
        gui.clickInventory(to, 0, class_1713.field_7790);
        // Anything left on the cursor goes back where it came from.
        if (worker.call(() -> !mc.field_1724.field_7498.method_34255().method_7960())) {
            pause(distance(to, from));
            gui.clickInventory(from, 0, class_1713.field_7790);
        }
    }

    private void clearGrid(Gui gui) {
        // Covers grid slots 1 to 4 and sends a field_7794 click on each one whose method_7681 is
        // true.
        for (int slot = GRID_TOP; slot <= GRID_BOTTOM + 1; slot++) {
            int s = slot;
            if (worker.call(() -> mc.field_1724.field_7498.method_7611(s).method_7681())) {
                pause(clickMin.get().longValue(), clickMax.get().longValue());
                gui.clickInventory(s, 0, class_1713.field_7794);
            }
        }
    }

    private void sell(Gui gui) {
        // Skips the sell menu entirely when there are no torches.
        if (worker.call(() -> count(class_1802.field_8530)) == 0) return;
        gui.closeAll();
        gui.command("sell");
        if (!worker.waitFor(TorchFlipModule::sellMenuOpen, 10_000)) {
            say(ModuleChat.body().warn("The sell menu didn't open").text(", keeping the torches for next round."));
            return;
        }
        pause(400, 700);
        int sold = worker.call(() -> {
            class_1703 menu = mc.field_1724.field_7512;
            int moved = 0;
            // Shift-click every torch stack from the player inventory into the sell menu.
            for (class_1735 slot : menu.field_7761) {
                // Only slots backed by the player's class_1661 are used; the stack size is read
                // before the click because the slot changes after it.
                if (!(slot.field_7871 instanceof class_1661) || !slot.method_7677().method_31574(class_1802.field_8530)) continue;
                int stack = slot.method_7677().method_7947();
                mc.field_1761.method_2906(menu.field_7763, slot.field_7874, 0, class_1713.field_7794, mc.field_1724);
                // A torch still in the slot after the click means nothing more fits, so later
                // stacks are left alone; sold counts torches moved into the menu.
                if (slot.method_7677().method_31574(class_1802.field_8530)) break; // The offer box is full
                moved += stack;
            }
            return moved;
        });
        // Press confirm while the menu still holds items, up to three times.
        for (int tries = 0; tries < 3 && worker.call(() -> sellMenuOpen()
                && waiting(mc.field_1724.field_7512)); tries++) {
            pause(350, 650);
            gui.click(SELL_CONFIRM, 0, class_1713.field_7790);
            pause(800, 1100);
        }
        gui.closeAll();
        torchesSold += sold;
        say(ModuleChat.body().text("Sold ").value(sold).text(" redstone torches."));
    }

    // Delay that grows with the cursor's distance between two slots.
    private long distance(int from, int to) {
        int[] fromPos = position(from);
        int[] toPos = position(to);
        double far = Math.hypot(fromPos[0] - toPos[0], fromPos[1] - toPos[1]);
        // Example: slot 36 to slot 1 is positions {0,8} and {5,0}, sqrt(89) is about 9.43, times
        // 22 rounds to 208, so with 160 and 340 the delay is 368 to 547 ms before pause's extra.
        return clickMin.get().longValue()
                + Math.round(far * 22)
                + random.nextInt(Math.max(1, (int) (clickMax.get() - clickMin.get())));
    }

    private static int[] position(int slot) {
        // Maps a slot to a column and row; slots 5 to 8 fall through to {0,0}. Example: slot 20 is
        // column 2, row 5.
        if (slot == 0) return new int[]{8, 1};               // The 2x2 result
        if (slot >= 1 && slot <= 4) return new int[]{5 + (slot - 1) % 2, (slot - 1) / 2};
        if (slot >= 36) return new int[]{slot - 36, 8};      // Hotbar
        if (slot >= 9) return new int[]{(slot - 9) % 9, 4 + (slot - 9) / 9};
        return new int[]{0, 0};
    }

    private void pause(long ms) {
        // One pause in eight gets an extra 150 to 399 ms on top.
        worker.sleep(ms + (random.nextInt(8) == 0 ? 150 + random.nextInt(250) : 0));
    }

    private void pause(long min, long max) {
        // nextLong(max - min) gives min up to max - 1 before the occasional extra.
        pause(min + (max > min ? random.nextLong(max - min) : 0));
    }

    // Screen slot of the fullest stack of an item, or -1 when there is none.
    private static int stackSlot(class_1792 item) {
        class_1661 inventory = mc.field_1724.method_31548();
        int best = -1;
        int most = 0;
        for (int i = 0; i < 36; i++) {
            class_1799 stack = inventory.method_5438(i);
            // Strictly greater keeps the first of equal stacks; the 0 to 35 index is turned into a
            // screen slot by InventoryUtil.screenSlot.
            if (stack.method_31574(item) && stack.method_7947() > most) {
                most = stack.method_7947();
                best = i;
            }
        }
        return best < 0 ? -1 : InventoryUtil.screenSlot(best);
    }

    /**
     * How many pairs of stacks fit: half the inventory slots that are empty or already hold
     * redstone or sticks.
     */
    private static int stacksThatFit() {
        class_1661 inventory = mc.field_1724.method_31548();
        int usable = 0;
        for (int i = 0; i < 36; i++) {
            class_1799 stack = inventory.method_5438(i);
            // Slots already holding redstone or sticks count as usable; 35 usable slots give 17
            // pairs, since the halving rounds down.
            if (stack.method_7960() || stack.method_31574(class_1802.field_8725) || stack.method_31574(class_1802.field_8600)) usable++;
        }
        return usable / 2;
    }

    private static int count(class_1792 item) {
        class_1661 inventory = mc.field_1724.method_31548();
        int total = 0;
        for (int i = 0; i < 36; i++) {
            if (inventory.method_5438(i).method_31574(item)) total += inventory.method_5438(i).method_7947();
        }
        return total;
    }

    /**
     * The /sell menu: an open container with more than 53 slots of its own that is not a trade or
     * gift screen.
     */
    private static boolean sellMenuOpen() {
        class_746 player = mc.field_1724;
        if (player == null || player.field_7512 == player.field_7498
                || !(Mc.screen() instanceof class_465<?>)) return false;
        int slots = 0;
        for (class_1735 slot : player.field_7512.field_7761) {
            // Counts only the container's own slots, so more than 53 means at least 54, enough to
            // include SELL_CONFIRM.
            if (!(slot.field_7871 instanceof class_1661)) slots++;
        }
        String title = Mc.screen().method_25440().getString().toLowerCase(Locale.ROOT);
        return slots > 53 && !title.contains("trade") && !title.contains("gift");
    }

    private static boolean waiting(class_1703 menu) {
        for (class_1735 slot : menu.field_7761) {
            // Anything in a container slot other than the confirm button means items still wait to
            // be sold.
            if (!(slot.field_7871 instanceof class_1661)
                    && slot.field_7874 != SELL_CONFIRM && slot.method_7681()) {
                return true;
            }
        }
        return false;
    }

    private void stop() {
        mc.execute(() -> setEnabled(false));
        // Throwing after queuing the disable means callers never continue past stop().
        throw new MacroWorker.Cancelled();
    }

    private void say(ModuleChat.Body body) {
        ModuleChat.send(this, body);
    }
}

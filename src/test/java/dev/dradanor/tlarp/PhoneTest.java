package dev.dradanor.tlarp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.module.larp.LaptopScreen;
import dev.dradanor.module.larp.LedgerScreen;
import dev.dradanor.module.larp.PaparazziModule;
import dev.dradanor.module.larp.PhoneScreen;

import host.Host;

import java.nio.file.Path;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The phone, the laptop and the Ledger, opened from their commands, drawn and clicked. */
class PhoneTest {
    @TempDir
    static Path gameDir;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        mc = Phone.start(gameDir);
    }

    @AfterEach
    void close() {
        mc.gui.setScreen(null);
        DradaNor.getModules().get(PaparazziModule.class).setEnabled(false);
    }

    static <S extends Screen> S open(String line, Class<S> type) {
        mc.gui.setScreen(null);
        Host.line(line);
        Phone.ticks(1);
        return assertInstanceOf(type, mc.screen);
    }

    /** Each app on the home screen: its label opens it, it draws its own page, and a tap in it answers. */
    @Test
    void eachAppOpensDrawsItsPageAndAnswersATap() {
        String[][] apps = {
            // label, drawn on its page, tapped, drawn after the tap
            {"Messages", "Everyone with dradanor", "Twin", "< Back"},
            {"Telegram", "ZachXBT", "ZachXBT", "< Back"},
            {"Discord", "TEXT CHANNELS", "flex", "my watch costs more than ur"},
            {"X", "What's happening?", "Post", "Write something first"},
            {"Bank", "Total balance", "Send", "Send a wire"},
            {"Coinbase", "Crypto balance", "Buy", null},
            {"Voice", "Search Google Voice", "Targ #1", "Calling..."},
            {"pump.fun", "king of the hill", "launch coin", "rug"},
            {"Roblox", "Hello, Player!", "1.25M", "R$ 1,247,500"},
            {"Spotify", "Not on this computer", null, null},
            {"Camera", "Paparazzi", "✵", "Paparazzi on"},
            {"Shopify", "Sell item in hand", "Sell", null},
            {"Valet", "Your cars, brought round", "Get in", "Have the valet bring it round first"},
            {"App Stor", null, null, null},
        };
        for (String[] app : apps) {
            PhoneScreen phone = open(".phone", PhoneScreen.class);
            Set<String> home = Phone.draw(phone).keySet();
            assertTrue(Phone.click(phone, app[0], 1), app[0]);
            Set<String> page = Phone.draw(phone).keySet();
            System.out.println("PAGE " + app[0] + " " + page);
            assertFalse(page.contains("Net worth"), app[0] + " left the home screen: " + page);
            if (app[1] != null) assertTrue(page.contains(app[1]), app[0] + ": " + page);
            if (app[2] == null) continue;
            Phone.click(phone, app[2], 1);
            Set<String> after = Phone.draw(phone).keySet();
            System.out.println("AFTER " + app[0] + " " + after);
            if (app[3] != null) assertTrue(after.contains(app[3]), app[0] + " after " + app[2] + ": " + after);
        }
        // The Ledger icon opens the Ledger's own screen.
        PhoneScreen phone = open(".phone", PhoneScreen.class);
        Phone.click(phone, "Ledger", 1);
        assertInstanceOf(LedgerScreen.class, mc.screen);
    }

    @Test
    void ledgerOpensAndDraws() throws InterruptedException {
        LedgerScreen ledger = open(".ledger", LedgerScreen.class);
        System.out.println("LEDGER0 " + Phone.draw(ledger).keySet());
        Thread.sleep(2500);
        System.out.println("LEDGER1 " + Phone.draw(ledger).keySet());
        for (String t : new String[] {"Hide balance", "Pay a player", "Send", "Crypto"}) for (int b = 0; b < 2; b++) {
            ledger = open(".ledger", LedgerScreen.class); Thread.sleep(2300);
            var before = Phone.draw(ledger).keySet();
            Phone.click(ledger, t, b);
            var after = mc.screen == ledger ? Phone.draw(ledger).keySet() : Set.of(String.valueOf(mc.screen));
            System.out.println("LCLICK " + t + " b" + b + " " + after.stream().filter(x -> !before.contains(x)).toList());
        }
    }

    @Test
    void laptopOpensAndDraws() throws InterruptedException {
        LaptopScreen laptop = open(".laptop", LaptopScreen.class);
        Thread.sleep(400);
        System.out.println("LAPTOP " + Phone.draw(laptop).keySet());
        for (String t : new String[] {"X", "$", "S", "Finder", "Bitcoin", "File"}) for (int b = 0; b < 2; b++) {
            laptop = open(".laptop", LaptopScreen.class); Thread.sleep(400);
            var before = Phone.draw(laptop).keySet();
            Phone.click(laptop, t, b);
            var after = mc.screen == laptop ? Phone.draw(laptop).keySet() : Set.of(String.valueOf(mc.screen));
            System.out.println("PCLICK " + t + " b" + b + " " + after.stream().filter(x -> !before.contains(x)).limit(8).toList());
        }
    }
}

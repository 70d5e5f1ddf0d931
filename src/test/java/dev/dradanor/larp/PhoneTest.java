package dev.dradanor.larp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.module.larp.LaptopScreen;
import dev.dradanor.module.larp.LedgerScreen;
import dev.dradanor.module.larp.PaparazziModule;
import dev.dradanor.module.larp.PhoneScreen;
import dev.dradanor.module.larp.TvModule;
import dev.dradanor.util.GLFW;

import host.Host;

import java.util.Set;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The phone, the laptop and the Ledger, opened from their commands, drawn and clicked; the phone's TV app browsing on the TV:
 *  Go opens the typed address, Back and Reload say Brave isn't connected. */
class PhoneTest extends OnTheHost {
    static final String NO_BROWSER = "The TV shows pages through your Brave, which isn't connected (the laptop's browser says why)";

    @AfterEach
    void close() {
        mc.gui.setScreen(null);
        DradaNor.getModules().get(PaparazziModule.class).setEnabled(false);
        TvModule tv = DradaNor.getModules().get(TvModule.class);
        tv.remoteRemove();
        tv.setEnabled(false);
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
            {"Discord", "TEXT CHANNELS", "flex", "Message #flex"},
            {"X", "What's happening?", "Post", "Write something first"},
            {"Bank", "Total balance", "Send", "Send a wire"},
            {"Coinbase", "Crypto balance", null, null},
            {"Voice", "Search Google Voice", "Targ #1", "Calling..."},
            {"pump.fun", "king of the hill", "launch coin", "rug"},
            {"Roblox", "Hello, Player!", "1.25M", "R$ 1,247,500"},
            {"Spotify", "Not on this computer", null, null},
            {"Camera", "Paparazzi", "✵", "Paparazzi on"}, // turns Paparazzi on; close() turns it off
            {"Shopify", "Sell item in hand", null, null},
            {"Valet", "Your cars, brought round", "Get in", "Have the valet bring it round first"},
            {"App Stor", null, null, null},
        };
        for (String[] app : apps) {
            PhoneScreen phone = open(".phone", PhoneScreen.class);
            Set<String> home = Phone.draw(phone).keySet();
            assertTrue(Phone.click(phone, app[0], GLFW.GLFW_MOUSE_BUTTON_LEFT), app[0]);
            Set<String> page = Phone.draw(phone).keySet();
            assertFalse(page.contains("Net worth"), app[0] + " left the home screen: " + page);
            if (app[1] != null) assertTrue(page.contains(app[1]), app[0] + ": " + page);
            if (app[2] == null) continue;
            Phone.click(phone, app[2], GLFW.GLFW_MOUSE_BUTTON_LEFT);
            Set<String> after = Phone.draw(phone).keySet();
            assertTrue(after.contains(app[3]), app[0] + " after " + app[2] + ": " + after);
        }
        // The Ledger icon opens the Ledger's own screen.
        PhoneScreen phone = open(".phone", PhoneScreen.class);
        Phone.click(phone, "Ledger", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertInstanceOf(LedgerScreen.class, mc.screen);
    }

    /** .ledger opens the wallet: it unlocks, shows Ledger Live, and Hide balance hides the amounts. */
    @Test
    void ledgerOpensUnlocksAndHidesTheBalance() throws InterruptedException {
        LedgerScreen ledger = open(".ledger", LedgerScreen.class);
        assertTrue(Phone.draw(ledger).containsKey("Connect and unlock your device"));
        Thread.sleep(2300);
        assertTrue(Phone.draw(ledger).containsKey("Ledger Live"));
        Phone.click(ledger, "Hide balance", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertTrue(Phone.draw(ledger).containsKey("Show balance"), Phone.draw(ledger).keySet().toString());
    }

    /** .laptop opens the laptop's desktop; its X icon opens x.com in the browser window. */
    @Test
    void laptopOpensAndItsAppOpensItsPage() throws InterruptedException {
        LaptopScreen laptop = open(".laptop", LaptopScreen.class);
        Thread.sleep(400);
        Set<String> desk = Phone.draw(laptop).keySet();
        assertTrue(desk.contains("Finder") && !desk.contains("x.com/home"), desk.toString());
        Phone.click(laptop, "X", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertTrue(Phone.draw(laptop).containsKey("x.com/home"), Phone.draw(laptop).keySet().toString());
    }

    private static PhoneScreen tvApp() {
        PhoneScreen phone = open(".phone", PhoneScreen.class);
        Phone.click(phone, "TV", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        return phone;
    }

    /** Taps the address bar (where it shows field), types, taps Go. */
    private static Set<String> go(PhoneScreen phone, String field, String typed) {
        Phone.click(phone, field, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        typed.codePoints().forEach(c -> phone.charTyped(new CharacterEvent(c, 0)));
        Phone.click(phone, "Go", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        return Phone.draw(phone).keySet();
    }

    @Test
    void anAddressNeedsAPlacedTv() {
        Set<String> page = go(tvApp(), "Search or type a website", "example.com");
        assertTrue(page.contains("Place the TV first"), page.toString());
        assertFalse(DradaNor.getModules().get(TvModule.class).browsing());
    }

    @Test
    void goBrowsesTheAddressAndBackAndReloadSayBraveIsNotConnected() {
        Host.line(".tv place");
        TvModule tv = DradaNor.getModules().get(TvModule.class);
        PhoneScreen phone = tvApp();
        Set<String> page = Phone.draw(phone).keySet();
        assertTrue(page.contains("Play") && !page.contains("Back"), page.toString());

        page = go(phone, "Search or type a website", "www.example.org/news");
        assertTrue(page.contains("Opening example.org on the TV..."), page.toString());
        assertEquals("Browsing www.example.org/news", tv.status());
        assertTrue(page.containsAll(Set.of("Back", "Up", "Down", "Reload")), page.toString());

        Phone.click(phone, "Reload", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        page = Phone.draw(phone).keySet();
        assertTrue(page.contains(NO_BROWSER) && !page.contains("Opening example.org on the TV..."), page.toString());
        assertEquals("Browsing www.example.org/news", tv.status(), "the page stays");

        page = go(phone, "www.example.org/news", " cat videos"); // words: a search
        assertTrue(page.contains("Opening duckduckgo.com on the TV..."), page.toString());
        Phone.click(phone, "Back", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        page = Phone.draw(phone).keySet();
        assertTrue(page.contains(NO_BROWSER), page.toString());
        assertTrue(tv.browsing());
    }
}

package dev.dradanor.larp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.module.larp.PhoneScreen;
import dev.dradanor.module.larp.TvModule;

import host.Host;

import java.nio.file.Path;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.CharacterEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The phone's TV app browsing on the TV: Go opens the typed address, Back and Reload say the browser isn't here. */
class TvBrowserTest {
    static final String NO_BROWSER = "The TV browser isn't available here";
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
        TvModule tv = DradaNor.getModules().get(TvModule.class);
        tv.remoteRemove();
        tv.setEnabled(false);
    }

    private static PhoneScreen tvApp() {
        Host.line(".phone");
        Phone.ticks(1);
        PhoneScreen phone = assertInstanceOf(PhoneScreen.class, mc.screen);
        Phone.click(phone, "TV", 1);
        return phone;
    }

    /** Taps the address bar (where it shows field), types, taps Go. */
    private static Set<String> go(PhoneScreen phone, String field, String typed) {
        Phone.click(phone, field, 1);
        typed.codePoints().forEach(c -> phone.charTyped(new CharacterEvent(c, 0)));
        Phone.click(phone, "Go", 1);
        return Phone.draw(phone).keySet();
    }

    @Test
    void anAddressNeedsAPlacedTv() {
        Set<String> page = go(tvApp(), "Search or type a website", "example.com");
        assertTrue(page.contains("Place the TV first"), page.toString());
        assertFalse(DradaNor.getModules().get(TvModule.class).browsing());
    }

    @Test
    void goBrowsesTheAddressAndBackAndReloadSayTheBrowserIsMissing() {
        Host.line(".tv place");
        TvModule tv = DradaNor.getModules().get(TvModule.class);
        PhoneScreen phone = tvApp();
        Set<String> page = Phone.draw(phone).keySet();
        assertTrue(page.contains("Play") && !page.contains("Back"), page.toString());

        page = go(phone, "Search or type a website", "www.example.org/news");
        assertTrue(page.contains("Opening example.org on the TV..."), page.toString());
        assertEquals("Browsing www.example.org/news", tv.status());
        assertTrue(page.containsAll(Set.of("Back", "Up", "Down", "Reload")), page.toString());

        Phone.click(phone, "Reload", 1);
        page = Phone.draw(phone).keySet();
        assertTrue(page.contains(NO_BROWSER) && !page.contains("Opening example.org on the TV..."), page.toString());
        assertEquals("Browsing www.example.org/news", tv.status(), "the page stays");

        page = go(phone, "www.example.org/news", " cat videos"); // words: a search
        assertTrue(page.contains("Opening duckduckgo.com on the TV..."), page.toString());
        Phone.click(phone, "Back", 1);
        page = Phone.draw(phone).keySet();
        assertTrue(page.contains(NO_BROWSER), page.toString());
        assertTrue(tv.browsing());
    }
}

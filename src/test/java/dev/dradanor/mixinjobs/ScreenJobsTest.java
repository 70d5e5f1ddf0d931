package dev.dradanor.mixinjobs;

import static dev.dradanor.SharedKit.set;
import static dev.dradanor.mixinjobs.MixinKit.module;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.gui.FemboyTitleScreen;
import dev.dradanor.module.render.MainMenuModule;
import dev.dradanor.module.theme.BrandingModule;
import host.Host;
import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.GenericMessageScreen;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** MainMenu's screen hooks (ScreenMixin, SetScreenMixin, SplashLogoTextureMixin): the themed background, the title
 *  screen out of a level, and the splash logo. */
class ScreenJobsTest extends OnTheHost {
    static boolean menuWas;

    @BeforeAll
    static void start() {
        menuWas = module(MainMenuModule.class).isEnabled();
    }

    @AfterEach
    void restore() {
        module(MainMenuModule.class).setEnabled(menuWas);
        mc.gui.setScreen(null);
    }

    @Test
    void aLoadingScreenInAWorldGetsTheTintInPlaceOfTheDarkening() {
        mc.gui.setScreen(new GenericMessageScreen(Component.literal("Joining")));
        String whole = "fill 0,0 " + mc.getWindow().getGuiScaledWidth() + "," + mc.getWindow().getGuiScaledHeight();
        module(MainMenuModule.class).setEnabled(true);
        Host.frame();
        assertTrue(Host.lastHud().calls().contains(whole + " #48200a1c"), Host.lastHud().calls().toString());
        assertFalse(Host.lastHud().calls().contains(whole + " #80101010"));
        module(MainMenuModule.class).setEnabled(false);
        Host.frame();
        assertTrue(Host.lastHud().calls().contains(whole + " #80101010"), Host.lastHud().calls().toString());
    }

    /** A screen's frame out of a level, as the host draws it. */
    private static List<String> frameOutOfALevel() {
        GenericMessageScreen screen = new GenericMessageScreen(Component.literal("Saving"));
        mc.gui.setScreen(screen);
        ClientLevel level = mc.level;
        mc.level = null;
        try {
            GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
            screen.renderWithTooltip(g, 0, 0, 0);
            return g.calls();
        } finally {
            mc.level = level;
        }
    }

    @Test
    void outOfALevelTheSwirlReplacesThePanorama() {
        module(MainMenuModule.class).setEnabled(true);
        List<String> themed = frameOutOfALevel();
        assertTrue(themed.stream().anyMatch(c -> c.contains("dradanor:textures/gui/swirl")), themed.toString());
        assertFalse(themed.contains("panorama"));
        module(MainMenuModule.class).setEnabled(false);
        List<String> plain = frameOutOfALevel();
        assertTrue(plain.contains("panorama"), plain.toString());
        assertTrue(plain.stream().noneMatch(c -> c.contains("swirl")));
    }

    @Test
    void closingTheScreenWithNoLevelOpensTheThemedTitleScreen() {
        ClientLevel level = mc.level;
        mc.level = null;
        try {
            module(MainMenuModule.class).setEnabled(true);
            mc.setScreen(null);
            assertInstanceOf(FemboyTitleScreen.class, mc.gui.screen());
            module(MainMenuModule.class).setEnabled(false);
            mc.setScreen(null);
            assertNull(mc.gui.screen());
        } finally {
            mc.level = level;
        }
    }

    @Test
    void theSplashLogoIsTheBrandsOwnWhileTheMainMenuIsOn() throws Exception {
        BrandingModule brand = module(BrandingModule.class);
        boolean brandWas = brand.isEnabled();
        set(brand, "Name", "Pinky");
        brand.setEnabled(true);
        try {
            LoadingOverlay.LogoTexture logo = mc.logoTexture;
            module(MainMenuModule.class).setEnabled(true);
            mc.reloadResources();
            assertEquals("PNG", new String(logo.image, 1, 3), "a drawn PNG logo");
            module(MainMenuModule.class).setEnabled(false);
            mc.reloadResources();
            assertNull(logo.image, "off: the game's own logo is read (not shipped here)");
        } finally {
            set(brand, "Name", "DradaNor");
            brand.setEnabled(brandWas);
        }
    }
}

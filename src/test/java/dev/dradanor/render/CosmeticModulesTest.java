package dev.dradanor.render;

import static dev.dradanor.render.RenderKit.module;
import static dev.dradanor.render.RenderKit.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.render.BetterTabModule;
import dev.dradanor.module.render.CapeModule;
import dev.dradanor.module.render.CrystalChamsModule;
import dev.dradanor.module.render.CustomFovModule;
import dev.dradanor.module.render.DamageTintModule;

import host.Host;

import java.util.UUID;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.ClientAsset;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The cosmetic modules: the HUD tint, and the values the game's render hooks read from them. */
class CosmeticModulesTest extends OnTheHost {
    @AfterEach
    void clear() {
        mc.player.hurtTime = 0;
        RenderKit.clear();
    }

    private static boolean screenFilled() {
        Host.frame();
        String whole = "fill 0,0 " + mc.getWindow().getGuiScaledWidth() + "," + mc.getWindow().getGuiScaledHeight() + " ";
        return Host.lastHud().calls().stream().anyMatch(c -> c.startsWith(whole));
    }

    @Test
    void damageTintFlashesTheScreenWhileHurt() {
        DamageTintModule tint = module(DamageTintModule.class);
        tint.setEnabled(true);
        assertFalse(screenFilled());
        mc.player.hurtTime = 5;
        assertTrue(screenFilled());
        tint.setEnabled(false);
        assertFalse(screenFilled());
    }

    @Test
    void customFovScalesTheWorldFovOrFixesIt() {
        CustomFovModule fov = module(CustomFovModule.class);
        assertEquals(77f, CustomFovModule.apply(77f));
        fov.setEnabled(true);
        // The slider stands at 70: sprinting's 77 grows by 100/70.
        assertEquals(110f, CustomFovModule.apply(77f), 1e-3);
        set(fov, "Static", true);
        assertEquals(100f, CustomFovModule.apply(77f));
    }

    @Test
    void crystalChamsScaleAndOutlineOnlyWhileOn() {
        CrystalChamsModule chams = module(CrystalChamsModule.class);
        set(chams, "Scale", 2.0);
        assertEquals(1f, chams.getScale());
        assertEquals(0x12345678, chams.modifyOutline(0x12345678));
        chams.setEnabled(true);
        assertEquals(2f, chams.getScale());
        set(chams, "Color", 0x40FF77C8);
        assertEquals(0xFFFF77C8, chams.modifyOutline(0x12345678));
        set(chams, "Outline", false);
        assertEquals(0x12345678, chams.modifyOutline(0x12345678));
    }

    @Test
    void betterTabTagsGameModes() {
        BetterTabModule tab = module(BetterTabModule.class);
        PlayerInfo entry = new PlayerInfo(new GameProfile(UUID.randomUUID(), "Steve"));
        Component name = Component.literal("Steve");
        assertSame(name, tab.playerName(entry, name));
        tab.setEnabled(true);
        set(tab, "Game Mode", true);
        assertEquals("Steve [?]", tab.playerName(entry, name).getString());
        entry.setGameMode(GameType.CREATIVE);
        assertEquals("Steve [C]", tab.playerName(entry, name).getString());
        set(tab, "Game Mode", false);
    }

    @Test
    void capeGoesOnYouAndKeepsARealCapeWhenAsked() {
        CapeModule cape = module(CapeModule.class);
        cape.setEnabled(true);
        ClientAsset.Texture body = new ClientAsset.ResourceTexture(Identifier.withDefaultNamespace("body"), Identifier.withDefaultNamespace("body.png"));
        ClientAsset.Texture real = new ClientAsset.ResourceTexture(Identifier.withDefaultNamespace("cape"), Identifier.withDefaultNamespace("cape.png"));
        PlayerSkin bare = new PlayerSkin(body, null, null, PlayerModelType.WIDE, true);
        PlayerSkin caped = new PlayerSkin(body, real, null, PlayerModelType.WIDE, true);

        assertEquals("dradanor", cape.apply(bare, "Player").cape().id().getNamespace());
        assertSame(bare, cape.apply(bare, "Stranger"));
        set(cape, "Replace Capes", false);
        assertSame(caped, cape.apply(caped, "Player"));
    }
}

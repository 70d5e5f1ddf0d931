package dev.dradanor.larp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.module.larp.LarpAsModule;

import host.Host;

import net.minecraft.world.entity.player.PlayerSkin;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Larp As offline: the command's reply, their name for yours, and your own skin and cape while theirs can't be had. */
class LarpAsTest extends OnTheHost {
    @AfterEach
    @SuppressWarnings("unchecked")
    void off() {
        LarpAsModule larp = LarpKit.module(LarpAsModule.class);
        larp.setEnabled(false);
        larp.getSettings().stream().filter(s -> s.getName().equals("Player")).forEach(s -> ((dev.dradanor.setting.Setting<String>) s).set("Technoblade"));
    }

    @Test
    void larpAsCommandTurnsItOnAndSwapsYourName() {
        LarpAsModule larp = LarpKit.module(LarpAsModule.class);
        PlayerSkin mine = mc.player.getSkin();
        String you = mc.getUser().getName();
        assertEquals("hi " + you, larp.replace("hi " + you), "off: your name stays");

        Host.line(".larpas Dinnerbone");
        assertTrue(larp.isEnabled());
        assertEquals("Dinnerbone", larp.getInfo());
        assertTrue(LarpKit.chat().contains("You're Dinnerbone now") || LarpKit.hud().contains("You're Dinnerbone now"));
        assertEquals("hi Dinnerbone, not " + you + "_2", larp.replace("hi " + you + ", not " + you + "_2"));
        // Their skin can't be fetched here: your own skin and cape stay, as they do until it arrives.
        LarpKit.ticks(2);
        PlayerSkin shown = mc.player.getSkin();
        assertEquals(mine, shown);

        Host.line(".larpas off");
        assertFalse(larp.isEnabled());
        assertEquals("hi " + you, larp.replace("hi " + you));
    }
}

package dev.dradanor.combat;

import static dev.dradanor.combat.Kit.module;
import static dev.dradanor.combat.Kit.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.manager.GuardLink;
import dev.dradanor.module.combat.BodyguardModule;
import dev.dradanor.module.combat.GuardCommandModule;
import dev.dradanor.module.combat.LegitAuraModule;
import dev.dradanor.module.movement.SprintModule;
import dev.dradanor.setting.Setting;

import host.Host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.protocol.game.ServerboundChatPacket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Bodyguard on the guard link: the host's own Guard Command, or a commander's link end made here, gives it orders. */
class GuardLinkTest extends Kit {
    private BodyguardModule guard;
    private GuardCommandModule command;
    private Map<Setting<?>, Object> settings;

    @BeforeEach
    void fresh() {
        Kit.reset();
        guard = module(BodyguardModule.class);
        command = module(GuardCommandModule.class);
        settings = Kit.save(List.of(BodyguardModule.class, GuardCommandModule.class));
        set(guard, "Low Power", false);
        set(command, "Bring Guards", false);
    }

    @AfterEach
    void off() {
        guard.setEnabled(false);
        command.setEnabled(false);
        module(LegitAuraModule.class).setEnabled(false);
        module(SprintModule.class).setEnabled(false);
        Kit.restore(settings);
        Kit.reset();
    }

    /** Ticks (with a little time for the link) until it holds, at most about three seconds. */
    private static void until(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Host.tick();
            LockSupport.parkNanos(10_000_000L);
        }
        assertTrue(done.getAsBoolean());
    }

    private void link(String commanderKey, String guardKey) {
        set(command, "Link Key", commanderKey);
        set(guard, "Link Key", guardKey);
        command.setEnabled(true);
        guard.setEnabled(true);
    }

    @Test
    void aGuardShowsOnTheCommandersHudAndCarriesOutItsOrders() {
        String key = "guard-link-" + System.nanoTime();
        link(key, key);
        until(() -> !command.guards().isEmpty());
        Host.frame();
        String hud = String.join("\n", Host.lastHud().calls());
        assertTrue(hud.contains("Player") && hud.contains("20 hp"), hud);
        assertEquals(0.5, command.guards().get(0).x(), 0.01);

        Host.line(".g rally"); // the commander stands at (0.5, 0, 0.5)
        mc.player.setPos(8.5, 0, 0.5);
        until(() -> mc.player.getX() < 2);

        Host.line(".g say hi");
        until(() -> mc.getConnection().getConnection().sent().stream()
            .anyMatch(p -> p instanceof ServerboundChatPacket chat && chat.message().equals("hi")));

        module(SprintModule.class).setEnabled(true);
        Host.line(".g off Sprint");
        until(() -> !module(SprintModule.class).isEnabled());
    }

    @Test
    void aGuardWithAnotherKeyIsRefused() {
        // "Aa" and "BB" hash alike: the guard reaches the commander's port, with the wrong key
        long run = System.nanoTime();
        link("guard-link-" + run + "Aa", "guard-link-" + run + "BB");
        for (int i = 0; i < 30; i++) {
            Host.tick();
            LockSupport.parkNanos(10_000_000L);
        }
        assertTrue(command.guards().isEmpty());
    }

    @Test
    void anArenaFightHandsLegitAuraTheNearestPlayerOfTheOtherTeam() {
        String key = "guard-arena-" + System.nanoTime();
        GuardLink.Server commander = new GuardLink.Server(key, event -> { }, (name, report) -> { });
        RemotePlayer foe = Kit.player("Foe", 3.5, 0.5);
        try {
            set(guard, "Link Key", key);
            guard.setEnabled(true);
            until(() -> commander.names().contains("Player"));
            commander.send("arena setup 0.50 0.00 0.50 6.0 Player Foe");
            commander.send("arena fight");
            until(() -> guard.getTarget() == foe);
            assertTrue(module(LegitAuraModule.class).isEnabled());
        } finally {
            commander.stop();
            foe.discard();
        }
    }

    /** Two guards named apart at their start (host.playerName): this host's and another host's on loopback both show on the commander's Guard HUD. */
    @Test
    void twoGuardsNamedApartBothShowOnTheCommandersHud(@TempDir Path other) throws Exception {
        String key = "guard-names-" + System.nanoTime();
        Files.createDirectories(other.resolve("dradanor"));
        Files.writeString(other.resolve("dradanor/config.json"), "{\"Bodyguard\": {\"enabled\": true, \"settings\": {\"Link Key\": \"" + key + "\"}}}");
        ProcessBuilder start = new ProcessBuilder("stubs/run").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
        start.environment().put("JAVA_TOOL_OPTIONS", "-Dhost.gameDir=" + other + " -Dhost.playerName=Guard2");
        Process second = start.start();
        try {
            second.getOutputStream().write(":sleep 50\n:tick\n".repeat(600).getBytes(StandardCharsets.UTF_8));
            second.getOutputStream().flush();
            link(key, key);
            for (int i = 0; i < 2000 && command.guards().size() < 2; i++) {
                Host.tick();
                LockSupport.parkNanos(10_000_000L);
            }
            Host.line(":tick");
            String hud = String.join("\n", Host.lastHud().calls());
            assertTrue(hud.contains("Player") && hud.contains("Guard2"), hud);
        } finally {
            second.destroy();
            second.waitFor();
        }
    }
}

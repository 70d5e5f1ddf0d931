package dev.dradanor;

import host.Host;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/** What the test classes extend: the one host of the test run, started in a temporary game dir if nobody started it yet, with no
 *  screen open when a class begins. */
public abstract class OnTheHost {
    @TempDir
    static Path gameDir;
    protected static Minecraft mc;

    @BeforeAll
    protected static void startTheHost() {
        if (Host.client() == null) System.setProperty("host.gameDir", gameDir.toString());
        mc = Host.start();
        mc.gui.setScreen(null);
    }
}

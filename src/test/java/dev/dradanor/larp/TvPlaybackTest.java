package dev.dradanor.larp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;
import com.sun.net.httpserver.HttpServer;

import dev.dradanor.OnTheHost;
import dev.dradanor.mixin.RenderTypeAccessor;
import dev.dradanor.module.larp.TvModule;
import dev.dradanor.setting.Setting;

import host.Host;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The TV plays a short MP4 (2 s, 8 frames of 32x24) from its folder, TikTok from a feed, and mirrors the laptop. */
class TvPlaybackTest extends OnTheHost {
    static TvModule tv;
    static byte[] clip;

    @BeforeAll
    static void start() throws IOException {
        tv = LarpKit.module(TvModule.class);
        try (InputStream in = TvPlaybackTest.class.getResourceAsStream("/tv/party_clip.mp4")) {
            clip = in.readAllBytes();
        }
        Path folder = Files.createDirectories(FabricLoader.getInstance().getGameDir().resolve("dradanor").resolve("tv"));
        Files.write(folder.resolve("party_clip.mp4"), clip);
        Files.write(folder.resolve("broken_clip.mp4"), "not a video".getBytes(StandardCharsets.UTF_8));
    }

    @AfterEach
    void end() {
        Host.line(".tv remove");
        Host.line(".laptop remove");
        Host.tick();
        tv.setEnabled(false);
    }

    static String says(String line) {
        Host.line(line);
        List<String> lines = mc.gui.getChat().lines();
        return lines.get(lines.size() - 1).replaceFirst("^.*?\\[DradaNor] ", "");
    }

    /** Runs a tick and a frame; the vertices drawn with this texture path. */
    static int drawnWith(String texture) {
        Host.line(":tick");
        return Host.lastLevel().drawn().entrySet().stream().filter(e -> {
            RenderSetup.TextureBinding bound = ((RenderTypeAccessor) e.getKey()).dradanor$getState().texture("Sampler0");
            return bound != null && bound.location().getPath().equals(texture);
        }).mapToInt(e -> e.getValue().vertices().size()).sum();
    }

    static int[] screen() {
        NativeImage image = ((DynamicTexture) mc.getTextureManager().getTexture(Identifier.fromNamespaceAndPath("dradanor", "dynamic/tv"))).getPixels();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        for (int i = 0; i < pixels.length; i++) pixels[i] = image.getPixel(i % image.getWidth(), i / image.getWidth());
        return pixels;
    }

    static void sleep(long ms) throws InterruptedException {
        Thread.sleep(ms);
    }

    static Setting<String> feed() {
        @SuppressWarnings("unchecked")
        Setting<String> feed = (Setting<String>) tv.getSettings().stream().filter(s -> s.getName().equals("TikTok Feed")).findFirst().orElseThrow();
        return feed;
    }

    @Test
    void playDrawsTheFramesOnTheScreenAndTheProgressMoves() throws InterruptedException {
        Host.line(".tv place");
        assertEquals("Playing party_clip.mp4", says(".tv play party"));
        assertEquals(4, drawnWith("dynamic/tv"));
        int[] first = screen();
        float progress = tv.progress();
        sleep(1100);
        drawnWith("dynamic/tv");
        assertFalse(Arrays.equals(first, screen()), "another frame is on the screen");
        assertTrue(tv.progress() > progress + 0.4f, "progress " + progress + " -> " + tv.progress());
    }

    @Test
    void pauseResumeAndSeekEachDoOneThing() throws InterruptedException {
        Host.line(".tv play party");
        assertEquals("Paused party_clip.mp4", says(".tv pause"));
        assertTrue(says(".tv pause").startsWith("Paused party_clip.mp4"), "pause again stays paused");
        float paused = tv.progress();
        sleep(300);
        assertEquals(paused, tv.progress());
        assertEquals("Playing party_clip.mp4", says(".tv resume"));
        assertTrue(says(".tv resume").startsWith("Playing party_clip.mp4"), "resume again goes on playing");
        assertEquals("TV at 0:01", says(".tv seek 0:01"));
        assertEquals(0.5f, tv.progress(), 0.05f);
        assertEquals(1, tv.shareState().get("t").getAsDouble(), 0.1, "Client Sync peers get the same place");
        assertEquals(2, tv.shareState().get("d").getAsDouble(), 0.01);
    }

    @Test
    void aNameWithNoVideoOrAFileTheTvCannotReadIsSaid() {
        assertEquals("No video called nosuchfile in your TV folder, Videos or Downloads", says(".tv play nosuchfile"));
        assertTrue(says(".tv play broken").startsWith("The TV can't play broken_clip.mp4"));
        assertNull(tv.nowPlaying());
    }

    @Test
    void mirrorSaysItCannotReachTikTokAtTheFeedAddress() throws IOException {
        String address;
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            address = "http://127.0.0.1:" + gone.getLocalPort() + "/feed";
        }
        feed().set(address);
        try {
            Host.line(".tv place");
            String status = tv.status();
            assertTrue(says(".mirror").startsWith("Can't reach TikTok at " + address + ": "), mc.gui.getChat().lines().toString());
            assertTrue(says(".tiktok @someone").startsWith("Can't reach TikTok at " + address.replace("feed", "@someone")));
            assertFalse(tv.watchingTikTok());
            assertEquals(status, tv.status(), "the TV goes on as before");
        } finally {
            feed().reset();
        }
    }

    @Test
    void tiktokPlaysTheFeedsClipsAndScrollingSwipes() throws IOException {
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + site.getAddress().getPort();
        byte[] body = ("{\"itemList\":[{\"video\":{\"playAddr\":\"" + base + "/a.mp4\"}},{\"video\":{\"playAddr\":\"" + base + "/b.mp4\"}}]}")
                .getBytes(StandardCharsets.UTF_8);
        site.createContext("/", exchange -> {
            byte[] out = exchange.getRequestURI().getPath().endsWith(".mp4") ? clip : body;
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        site.start();
        feed().set(base + "/feed");
        try {
            assertEquals("TikTok's on the TV: scroll while looking at it to swipe", says(".mirror"));
            assertTrue(tv.watchingTikTok() && tv.isPlaying());
            String first = tv.nowPlaying();
            mc.mouseHandler.onScroll(mc.getWindow().handle(), 0, -1);
            assertNotEquals(first, tv.nowPlaying(), "swiped to the next clip");
            assertTrue(tv.watchingTikTok());
        } finally {
            feed().reset();
            site.stop(0);
        }
    }

    @Test
    void mirroringShowsTheLaptopsScreenOnTheTv() {
        assertEquals("Put your laptop out first (.laptop place): the TV mirrors its screen", tv.remoteMirrorScreen());
        Host.line(".laptop place");
        Host.tick();
        int lid = drawnWith("dynamic/laptop_screen");
        assertTrue(lid > 0, "the laptop's lid shows its screen");
        assertNull(tv.remoteMirrorScreen());
        assertTrue(tv.mirroring());
        drawnWith("dynamic/laptop_screen");
        assertEquals(lid + 4, drawnWith("dynamic/laptop_screen"), "the TV shows it too");
    }
}

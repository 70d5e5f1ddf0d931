package dev.dradanor.module.larp;

import dev.dradanor.DradaNor;
import dev.dradanor.gui.Glass;
import dev.dradanor.module.render.CosmeticsModule;
import dev.dradanor.util.VoiceChat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class PhoneScreen extends Screen {
    int SCREEN_W = 220;
    int SCREEN_H = 464;

    final PhoneModule phone;

    // ---------- shared widgets ----------

    /** A clickable region with an action. */
    record Hit(int x, int y, int w, int h, Runnable action) {
        /**
         * Right and bottom edges are exclusive, so regions that touch edge to edge never both
         * match.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    final List<Hit> hits = new ArrayList<>();
    int scroll;

    // =================== voice call screen ===================

    boolean gvDialing;
    boolean gvMuted, gvSpeaker, gvKeypad;
    String gvCalling;
    long gvCallStart;
    /**
     * The order fills the 3-wide keypad grid row by row.
     */
    static final String[] DIAL_KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#" };
    int rbxTab;

    void drawVoiceCall(GuiGraphicsExtractor context, float mx, float my) {
        roundedGradient(context, 0, 30, SCREEN_W, SCREEN_H - 12, 0, 0xFF203048, 0xFF141518);
        // avatar + name
        avatar(context, gvCalling, SCREEN_W / 2 - 36, 80, 72);
        drawCentered(context, font, gvCalling, SCREEN_W / 2f, 176, 1.6f, 0xFFE3E3E3);
        // call state line
        long sec = (System.currentTimeMillis() - gvCallStart) / 1000;
        // The first 3 seconds show "Calling...", then the timer starts from 0:00 by subtracting
        // those 3 seconds; 65 s after the start it reads 1:02.
        String state = sec < 3 ? "Calling..."
                : String.format(Locale.US, "%d:%02d", (sec - 3) / 60, (sec - 3) % 60);
        context.text(font, state, (SCREEN_W - font.width(state)) / 2, 194, 0xFF9AA0A6, false);
        String via = "Google Voice (415) 555-0142";
        context.text(font, via, (SCREEN_W - font.width(via)) / 2, 208, 0xFF9AA0A6, false);

        // mute / keypad / speaker controls
        callButtons(context, mx, my,
                gvMuted, () -> gvMuted = !gvMuted,
                gvSpeaker, () -> gvSpeaker = !gvSpeaker);

        // red hang-up
        int cx = SCREEN_W / 2, cy = 360, r = 26;
        // Hover and hit use the square around the circle, which spans cy to cy + 2r, centered at
        // cy + r.
        boolean cHot = mx >= cx - r && mx < cx + r && my >= cy && my < cy + r * 2;
        Glass.rounded(context, cx - r, cy, cx + r, cy + r * 2, r, cHot ? 0xFFFF6F66 : 0xFFEA4335);
        context.pose().pushMatrix();
        context.pose().translate(cx, cy + r);
        // 3π/4 radians, which together with the -0.75 tilt inside handset turns the icon into the
        // hung-up pose.
        context.pose().rotate(2.3561945f);
        handset(context, 0, 0, 0xFFFFFFFF);
        context.pose().popMatrix();
        hits.add(new Hit(cx - r, cy, r * 2, r * 2, () -> {
            gvCalling = null;
            gvDialing = false;
            say("Call ended");
        }));
    }

    /** The three round call-control buttons (mute / keypad / speaker), shared by
     *  the Google Voice and dradanor call screens. */
    void callButtons(GuiGraphicsExtractor context, float mx, float my,
                     boolean muted, Runnable onMute,
                     boolean speaker, Runnable onSpeaker) {
        // gvKeypad is shared by both call screens, and the early return below means no Mute or
        // Speaker hits are registered while the keypad is shown.
        if (gvKeypad) {
            // keypad picker replaces the controls row when toggled
            int kb = 34, gap = 12;
            // Centers a 3-wide grid; with SCREEN_W = 220 that is (220 - 126) / 2 = 47.
            int x0 = (SCREEN_W - (3 * kb + 2 * gap)) / 2, y0 = 228;
            for (int i = 0; i < DIAL_KEYS.length; i++) {
                int kx = x0 + (i % 3) * (kb + gap), ky = y0 + (i / 3) * (kb + 6);
                boolean kHot = mx >= kx && mx < kx + kb && my >= ky && my < ky + kb;
                Glass.rounded(context, kx, ky, kx + kb, ky + kb, kb / 2, kHot ? 0x60FFFFFF : 0x30FFFFFF);
                drawCentered(context, font, DIAL_KEYS[i], kx + kb / 2f, ky + kb / 2f + 0.5f, 1.3f, 0xFFE3E3E3);
                final int k = i;
                // The second argument rises by 0.05 per key index, from 0.8 for "1" to 1.35 for
                // "#".
                hits.add(new Hit(kx, ky, kb, kb, () -> LarpSounds.play(LarpSounds.LEDGER_BEEP, 0.8f + k * 0.05f, 0.5f)));
            }
            context.text(font, "Hide", SCREEN_W - 40, 214, 0xFF8AB4F8, false);
            hits.add(new Hit(SCREEN_W - 46, 208, 40, 16, () -> gvKeypad = false));
            return;
        }
        String[] labels = { "Mute", "Keypad", "Speaker" };
        // Keypad has no on state; it only opens the keypad grid.
        boolean[] on = { muted, false, speaker };
        Runnable[] acts = { onMute, () -> gvKeypad = true, onSpeaker };
        for (int i = 0; i < 3; i++) {
            int bx = SCREEN_W / 2 - 80 + i * 60;
            boolean bHot = mx >= bx && mx < bx + 40 && my >= 270f && my < 310f;
            Glass.rounded(context, bx, 270, bx + 40, 310, 20,
                    on[i] ? 0xFFE8EAED : bHot ? 0x60FFFFFF : 0x40FFFFFF);
            drawCentered(context, font, i == 0 ? "✖" : i == 1 ? "#" : "♫", bx + 20f, 290.5f, 1.4f,
                    on[i] ? 0xFF202124 : 0xFFE3E3E3);
            context.text(font, labels[i], bx + 20 - font.width(labels[i]) / 2, 314,
                    on[i] ? 0xFFE3E3E3 : 0xFF9AA0A6, false);
            // The hit is 52 tall rather than 40 so that clicking the label under the button also
            // triggers it.
            hits.add(new Hit(bx, 270, 40, 52, acts[i]));
        }
    }

    void drawRealCall(GuiGraphicsExtractor context, float mx, float my) {
        roundedGradient(context, 0, 30, SCREEN_W, SCREEN_H - 12, 0, 0xFF203048, 0xFF141518);
        PhoneModule.CallState cs = phone.callState();
        // A null peer becomes "" so the width math and centered text never see null, and the
        // avatar falls back to "?".
        String who = phone.callWith() == null ? "" : phone.callWith();
        avatar(context, who.isEmpty() ? "?" : who, SCREEN_W / 2 - 36, 80, 72);
        drawCentered(context, font, who, SCREEN_W / 2f, 176, 1.6f, 0xFFE3E3E3);
        String state = switch (cs) {
            case DIALING -> "Setting up voice chat...";
            case RINGING_OUT -> "Ringing...";
            case RINGING_IN -> "Incoming call";
            case CONNECTED -> {
                long sec = (System.currentTimeMillis() - phone.connectedAt()) / 1000;
                yield String.format(Locale.US, "%d:%02d", sec / 60, sec % 60);
            }
            // Covers NONE and any other state; a missing end message shows as an empty line.
            default -> phone.callEnded() == null ? "" : phone.callEnded();
        };
        context.text(font, state, (SCREEN_W - font.width(state)) / 2, 194, 0xFF9AA0A6, false);
        // Says whether the call is actually carried over voice chat.
        String link;
        int linkColor = 0xFF9AA0A6;
        if (!VoiceChat.available()) {
            link = "Simple Voice Chat isn't installed";
        } else if (!VoiceChat.connected()) {
            link = "Voice chat isn't connected here";
        } else if (cs == PhoneModule.CallState.CONNECTED && phone.callHasVoice()) {
            link = "● On voice chat";
            linkColor = 0xFF34A853;
        } else {
            link = "dradanor call";
        }
        context.text(font, link, (SCREEN_W - font.width(link)) / 2, 208, linkColor, false);

        // An incoming call shows only Decline and Accept, and returns before the call controls and
        // hang-up are added.
        if (cs == PhoneModule.CallState.RINGING_IN) {
            int dcx = SCREEN_W / 2 - 40, acx = SCREEN_W / 2 + 40, cy = 360, r = 26;
            Glass.rounded(context, dcx - r, cy, dcx + r, cy + r * 2, r, 0xFFEA4335);
            context.pose().pushMatrix();
            context.pose().translate(dcx, cy + r);
            context.pose().rotate(2.3561945f);
            handset(context, 0, 0, 0xFFFFFFFF);
            context.pose().popMatrix();
            Glass.rounded(context, acx - r, cy, acx + r, cy + r * 2, r, 0xFF34A853);
            handset(context, acx, cy + r, 0xFFFFFFFF);
            context.text(font, "Decline", dcx - font.width("Decline") / 2, cy + r + 32, 0xFF9AA0A6, false);
            context.text(font, "Accept", acx - font.width("Accept") / 2, cy + r + 32, 0xFF9AA0A6, false);
            hits.add(new Hit(dcx - r, cy, r * 2, r * 2, phone::decline));
            hits.add(new Hit(acx - r, cy, r * 2, r * 2, phone::answer));
            return;
        }
        // With no call there are no controls at all, only the state and link lines above.
        if (cs == PhoneModule.CallState.NONE) return;

        // Mute and speaker drive Simple Voice Chat's mute and deafen.
        callButtons(context, mx, my,
                VoiceChat.muted(), () -> VoiceChat.setMuted(!VoiceChat.muted()),
                !VoiceChat.deafened(), () -> VoiceChat.setDeafened(!VoiceChat.deafened()));
        // Speaker is shown as on while voice chat is not deafened, so toggling it flips deafen.
        int cx = SCREEN_W / 2, cy = 360, r = 26;
        boolean cHot = mx >= cx - r && mx < cx + r && my >= cy && my < cy + r * 2;
        Glass.rounded(context, cx - r, cy, cx + r, cy + r * 2, r, cHot ? 0xFFFF6F66 : 0xFFEA4335);
        context.pose().pushMatrix();
        context.pose().translate(cx, cy + r);
        context.pose().rotate(2.3561945f);
        handset(context, 0, 0, 0xFFFFFFFF);
        context.pose().popMatrix();
        hits.add(new Hit(cx - r, cy, r * 2, r * 2, phone::hangUp));
    }

    /** Starts a Google Voice call with {@code who}. */
    void startCall(String who) {
        // Every new call starts unmuted, with the speaker off and the keypad hidden, whatever the
        // previous call left.
        gvMuted = gvSpeaker = gvKeypad = false;
        gvCalling = who;
        // The call timer is measured from here, including the 3 second "Calling..." phase.
        gvCallStart = System.currentTimeMillis();
    }

    /**
     * Only exactly 10 digits are reformatted, so "4155550142" becomes "(415) 555-0142". Any other
     * input is returned unchanged.
     */
    static String formatNumber(String raw) {
        if (raw.length() == 10 && raw.chars().allMatch(Character::isDigit)) {
            return "(" + raw.substring(0, 3) + ") " + raw.substring(3, 6) + "-" + raw.substring(6);
        }
        return raw;
    }

    /** A handset icon (a rotated phone), centered at roughly {@code (cx, cy)}. */
    static void handset(GuiGraphicsExtractor context, int cx, int cy, int color) {
        context.pose().pushMatrix();
        context.pose().translate(cx, cy);
        // The fixed tilt of -0.75 radians is applied on top of any rotation the caller has already
        // set.
        context.pose().rotate(-0.75f);
        context.fill(-2, -7, 2, 7, color);
        Glass.rounded(context, -4, -9, 3, -4, 2, color);
        Glass.rounded(context, -4, 4, 3, 9, 2, color);
        context.pose().popMatrix();
    }

    /** The Google Voice launcher icon: a green speech bubble with a
     *  white handset, approximated with our rounded/filled primitives. */
    static void voiceIcon(GuiGraphicsExtractor context, int x, int y, int size) {
        int green = 0xFF34A853;
        // The bubble body is 85% of the size tall; at size 26 it is 22 px tall with a 7 px corner
        // radius, and the tail fills the bottom-left gap.
        Glass.rounded(context, x, y, x + size, y + size * 85 / 100, size * 3 / 10, green);
        context.fill(x + size / 5, y + size * 75 / 100, x + size * 45 / 100, y + size, green); // tail
        // Handset is drawn at its native size when the icon is 26 px and scales linearly
        // otherwise.
        float s = size / 26f;
        context.pose().pushMatrix();
        context.pose().translate(x + size / 2f, y + size * 0.42f);
        context.pose().scale(s, s);
        handset(context, 0, 0, 0xFFFFFFFF);
        context.pose().popMatrix();
    }

    /** Limiteds matching the cosmetics the player is currently wearing. */
    List<PhoneModule.Limited> wearing() {
        CosmeticsModule c = DradaNor.getModules().get(CosmeticsModule.class);
        java.util.List<String> ids = new java.util.ArrayList<>();
        switch (c.hornStyle()) {
            case FIERY -> ids.add("fiery_horns");
            case FROZEN -> ids.add("frozen_horns");
            case POISONED -> ids.add("poisoned_horns");
            default -> {
            }
        }
        if (c.korbloxOn()) ids.add("korblox");
        if (c.headlessOn()) ids.add("headless");
        List<PhoneModule.Limited> out = new ArrayList<>();
        // The result follows the order of ids (horns, korblox, headless), not the order of
        // LIMITEDS. Unmatched ids are dropped, and an id listed twice in LIMITEDS appears twice.
        for (String id : ids) for (PhoneModule.Limited l : PhoneModule.LIMITEDS)
            if (l.id().equals(id)) out.add(l);
        return out;
    }

    /** Key for the player's current horns/head/legs cosmetic combination. */
    static String avatarKey() {
        CosmeticsModule c = DradaNor.getModules().get(CosmeticsModule.class);
        String horns = switch (c.hornStyle()) {
            case FIERY -> "fiery";
            case FROZEN -> "frozen";
            case POISONED -> "poisoned";
            default -> "none";
        };
        // For example, fiery horns with headless and no korblox gives "fiery_headless_leg".
        return horns + "_" + (c.headlessOn() ? "headless" : "head") + "_"
                + (c.korbloxOn() ? "korblox" : "leg");
    }

    // =================== roblox app ===================

    static final String[] RBX_TABS = { "Home", "Discover", "Avatar", "Profile" };
    /** name, gradient top, gradient bottom, rating, players, icon item */
    static final Object[][] EXPERIENCES = {
            { "Mansion Tycoon", 0xFF2E7D5B, 0xFF0F3D2A, "94%", "38.2K", Items.GOLD_BLOCK },
            { "Supercar Simulator", 0xFFE0475B, 0xFF4A0F1A, "91%", "52.7K", Items.MINECART },
            { "Rich Life RP", 0xFFE3BE5C, 0xFF5A3A0E, "89%", "121K", Items.GOLD_INGOT },
            { "Yacht Life", 0xFF3A8DDE, 0xFF0E2A5A, "92%", "17.4K", Items.OAK_BOAT },
            { "Private Jet Obby", 0xFF9B59D0, 0xFF2A0E4A, "87%", "9.8K", Items.ELYTRA },
            { "Bank Heist", 0xFF5A5F6B, 0xFF16181C, "90%", "64.1K", Items.EMERALD } };
    static final String[] RBX_FRIENDS = { "lam", "dex", "ghost", "kairo", "vee", "nova" };
    int maxScroll;

    void drawRoblox(GuiGraphicsExtractor context, float mx, float my) {
        context.fill(0, 30, SCREEN_W, SCREEN_H - 12, 0xFF111216);
        // tilted logo square
        context.pose().pushMatrix();
        context.pose().translate(20f, 44f);
        // Tilts the logo square by 15 degrees around its center at (20, 44).
        context.pose().rotate((float) Math.toRadians(15.0));
        context.fill(-6, -6, 6, 6, 0xFFF2F4F5);
        context.fill(-2, -2, 2, 2, 0xFF111216);
        context.pose().popMatrix();
        // robux balance pill
        String robux = compact(phone.robux());
        // The pill is the text width plus 22 px, which leaves room for the robux icon and padding.
        int pill = font.width(robux) + 22;
        Glass.rounded(context, SCREEN_W - 34 - pill, 35, SCREEN_W - 34, 53, 9, 0xFF2B2D33);
        robuxIcon(context, SCREEN_W - 30 - pill + 2, 40);
        context.text(font, robux, SCREEN_W - 34 - pill + 16, 40, 0xFFF2F4F5, false);
        hits.add(new Hit(SCREEN_W - 34 - pill, 35, pill, 18,
                () -> say("R$ " + String.format(Locale.US, "%,d", phone.robux()))));
        // notification bell with badge
        Glass.rounded(context, SCREEN_W - 26, 37, SCREEN_W - 14, 49, 4, 0xFFF2F4F5);
        context.fill(SCREEN_W - 23, 49, SCREEN_W - 17, 51, 0xFFF2F4F5);
        Glass.rounded(context, SCREEN_W - 16, 34, SCREEN_W - 10, 40, 3, 0xFFE2231A);

        int top = 58, bottom = SCREEN_H - 46;
        context.enableScissor(0, top, SCREEN_W, bottom);
        // Content starts 2 px below the clip top and moves up as scroll grows.
        int y = top + 2 - scroll;
        y = switch (rbxTab) {
            case 1 -> robloxDiscover(context, mx, my, y);
            case 2 -> robloxAvatar(context, mx, my, y);
            case 3 -> robloxProfile(context, mx, my, y);
            default -> robloxHome(context, mx, my, y);
        };
        context.disableScissor();
        // y + scroll is where the content ends before scrolling, so the overflow past the tab bar
        // is the scroll limit, plus 6 px of padding; with bottom = 418 and content ending at 500,
        // maxScroll = 88. It is never negative for short content.
        maxScroll = Math.max(0, y + scroll - bottom + 6);
        // drop hits of content scrolled outside the visible area
        hits.removeIf(h -> h.y() < top - 4 && h.y() > 56 || h.y() + h.h() > bottom + 4 && h.y() < SCREEN_H - 50);

        // bottom tab bar
        context.fill(0, bottom, SCREEN_W, SCREEN_H - 12, 0xFF1D1F24);
        context.fill(0, bottom, SCREEN_W, bottom + 1, 0xFF2B2D33);
        // Each tab gets an equal column; 220 / 4 = 55 px.
        int tw = SCREEN_W / RBX_TABS.length;
        for (int i = 0; i < RBX_TABS.length; i++) {
            int cx = i * tw + tw / 2;
            int color = i == rbxTab ? 0xFFF2F4F5 : 0xFF7C8088;
            int gy = bottom + 6;
            switch (i) {
                case 0 -> {
                    // house
                    context.fill(cx - 5, gy + 4, cx + 5, gy + 11, color);
                    // Stacks rows 2, 4, 6, 8 and 10 px wide to form the roof above the house body.
                    for (int k = 0; k < 5; k++) {
                        context.fill(cx - 1 - k, gy + k, cx + 1 + k, gy + k + 1, color);
                    }
                }
                case 1 -> {
                    // compass ring
                    Glass.rounded(context, cx - 6, gy, cx + 6, gy + 12, 6, color);
                    Glass.rounded(context, cx - 4, gy + 2, cx + 4, gy + 10, 4, 0xFF1D1F24);
                    context.fill(cx - 1, gy + 3, cx + 2, gy + 9, color);
                }
                case 2 -> {
                    // head + body
                    Glass.rounded(context, cx - 3, gy, cx + 3, gy + 6, 3, color);
                    Glass.rounded(context, cx - 6, gy + 7, cx + 6, gy + 13, 3, color);
                }
                default -> {
                    face(context, cx - 6, gy, 12);
                    if (i == rbxTab) {
                        context.fill(cx - 7, gy - 1, cx + 7, gy, color);
                        context.fill(cx - 7, gy + 12, cx + 7, gy + 13, color);
                    }
                }
            }
            context.text(font, RBX_TABS[i], cx - font.width(RBX_TABS[i]) / 2, gy + 16, color, false);
            final int tab = i;
            // The hit covers the whole column under the bar. Switching tabs resets scroll because
            // each tab's content has a different height.
            hits.add(new Hit(i * tw, bottom, tw, SCREEN_H - 12 - bottom, () -> {
                rbxTab = tab;
                scroll = 0;
            }));
        }
    }

    /** A gradient experience thumbnail with its icon item, optionally with the name over it. */
    void experienceTile(GuiGraphicsExtractor context, Object[] e, int x, int y, int w, int h, boolean name) {
        roundedGradient(context, x, y, x + w, y + h, 8, (Integer) e[1], (Integer) e[2]);
        // Items render at 16 px, so s maps them to a share of the tile; a 44 px tile without a
        // name gives 44 / 16 * 0.6 = 1.65, about 26 px.
        float s = Math.min(w, h) / 16f * (name ? 0.45f : 0.6f);
        context.pose().pushMatrix();
        // Centers the scaled item and lifts it 8 px when the name overlay takes the bottom of the
        // tile.
        context.pose().translate(x + w / 2f - 8f * s, y + h / 2f - 8f * s - (name ? 8 : 0));
        context.pose().scale(s, s);
        context.item(new ItemStack((Item) e[5]), 0, 0);
        context.pose().popMatrix();
        if (name) {
            context.fill(x, y + h - 26, x + w, y + h - 8, 0x40000000);
            Glass.rounded(context, x, y + h - 10, x + w, y + h, 8, 0x40000000);
            List<FormattedCharSequence> lines = font.split(Component.literal((String) e[0]), w - 10);
            // At most two wrapped lines are shown, laid out upward so the last line always sits at
            // y + h - 12.
            int n = Math.min(2, lines.size());
            for (int i = 0; i < n; i++) {
                context.text(font, lines.get(i), x + 6, y + h - 12 - (n - 1 - i) * 10, 0xFFFFFFFF, true);
            }
        }
    }

    int robloxHome(GuiGraphicsExtractor context, float mx, float my, int y) {
        String name = minecraft.player != null ? minecraft.player.getGameProfile().name() : "Player";
        Glass.rounded(context, 12, y, 42, y + 30, 15, 0xFF2B2D33);
        face(context, 17, y + 5, 20);
        scaled(context, "Hello, " + name + "!", 48, y + 4, 1.2f, 0xFFF2F4F5);
        context.text(font, "Welcome back", 48, y + 18, 0xFFA6AAB0, false);
        y += 40;

        context.text(font, "Friends (200)", 12, y, 0xFFF2F4F5, false);
        context.text(font, "See All >", SCREEN_W - 12 - font.width("See All >"), y, 0xFFA6AAB0, false);
        y += 14;
        // Friends share the row evenly; (220 - 24) / 6 = 32 px each.
        int step = (SCREEN_W - 24) / RBX_FRIENDS.length;
        for (int i = 0; i < RBX_FRIENDS.length; i++) {
            int x = 12 + i * step;
            avatar(context, RBX_FRIENDS[i], x + 2, y, 26);
            // presence dot: first four online, the rest in-game
            Glass.rounded(context, x + 20, y + 19, x + 29, y + 28, 4, 0xFF111216);
            // The first four friends get the green dot and the rest get the blue one.
            Glass.rounded(context, x + 22, y + 21, x + 27, y + 26, 3, i < 4 ? 0xFF00B06F : 0xFF3B82F6);
            context.text(font, font.plainSubstrByWidth(RBX_FRIENDS[i], step - 2),
                    x + 15 - Math.min(step - 2, font.width(RBX_FRIENDS[i])) / 2, y + 30, 0xFFA6AAB0, false);
        }
        y += 46;

        context.text(font, "Continue", 12, y, 0xFFF2F4F5, false);
        y += 14;
        // Two tiles with an 8 px gap; (220 - 32) / 2 = 94 px each.
        int w = (SCREEN_W - 24 - 8) / 2;
        for (int i = 0; i < 2; i++) {
            Object[] e = EXPERIENCES[i];
            int x = 12 + i * (w + 8);
            experienceTile(context, e, x, y, w, w, true);
            final int index = i;
            hits.add(new Hit(x, y, w, w, () -> join(index)));
        }
        y += w + 12;

        context.text(font, "Recommended For You", 12, y, 0xFFF2F4F5, false);
        y += 14;
        for (int i = 2; i < EXPERIENCES.length; i++) {
            Object[] e = EXPERIENCES[i];
            // Entries from index 2 on fill a two-column grid, with rows w + 34 apart to leave room
            // for the name and rating under each tile.
            int x = 12 + (i - 2) % 2 * (w + 8);
            int ty = y + (i - 2) / 2 * (w + 34);
            experienceTile(context, e, x, ty, w, w, false);
            context.text(font, font.plainSubstrByWidth((String) e[0], w), x, ty + w + 4, 0xFFF2F4F5, false);
            context.text(font, "▲ " + e[3] + "   " + e[4], x, ty + w + 15, 0xFFA6AAB0, false);
            final int index = i;
            hits.add(new Hit(x, ty, w, w + 24, () -> join(index)));
        }
        // (length - 1) / 2 equals the number of recommended rows, since ceil((length - 2) / 2) is
        // the same value; with 6 entries there are 2 rows.
        return y + (EXPERIENCES.length - 1) / 2 * (w + 34);
    }

    int robloxDiscover(GuiGraphicsExtractor context, float mx, float my, int y) {
        scaled(context, "Discover", 12, y, 1.4f, 0xFFF2F4F5);
        y += 20;
        Glass.rounded(context, 12, y, SCREEN_W - 12, y + 20, 10, 0xFF2B2D33);
        context.text(font, "Search experiences", 24, y + 6, 0xFF7C8088, false);
        y += 28;

        String[] chips = { "Popular", "Top Earning", "Trending", "Roleplay" };
        int x = 12;
        for (int i = 0; i < chips.length; i++) {
            int cw = font.width(chips[i]) + 14;
            Glass.rounded(context, x, y, x + cw, y + 16, 8, i == 0 ? 0xFFF2F4F5 : 0xFF2B2D33);
            context.text(font, chips[i], x + 7, y + 4, i == 0 ? 0xFF111216 : 0xFFF2F4F5, false);
            x += cw + 5;
        }
        y += 26;

        for (int ei = 0; ei < EXPERIENCES.length; ei++) {
            Object[] e = EXPERIENCES[ei];
            final int index = ei;
            // The hover test matches the row's hit rectangle below, 50 px tall starting 3 px above
            // the tile.
            boolean hot = mx >= 8f && mx < SCREEN_W - 8 && my >= y - 3 && my < y + 47;
            if (hot) {
                Glass.rounded(context, 8, y - 3, SCREEN_W - 8, y + 47, 8, 0xFF1D1F24);
            }
            experienceTile(context, e, 12, y, 44, 44, false);
            context.text(font, (String) e[0], 64, y + 6, 0xFFF2F4F5, false);
            context.text(font, "▲ " + e[3] + " rating", 64, y + 18, 0xFFA6AAB0, false);
            Glass.rounded(context, 64, y + 30, 70, y + 36, 3, 0xFF00B06F);
            context.text(font, e[4] + " playing", 74, y + 29, 0xFFA6AAB0, false);
            hits.add(new Hit(8, y - 3, SCREEN_W - 16, 50, () -> join(index)));
            y += 54;
        }
        return y;
    }
}

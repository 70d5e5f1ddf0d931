/*
 * Shows the signed-in account's profile from the profile API and lets the user rename it, upload a
 * new skin (from a file or a saved skin) and equip or hide a cape. The constructor fixes the
 * session once: name, UUID and bearer token, which every request then uses. Init builds the
 * widgets and calls load() on first open. Each request goes through send(), whose handler is
 * queued with field_22787.execute and ends in done(). done() clears busy and recomputes every
 * button through updateButtons(). Skin and cape textures are registered under ids in the
 * "dradanor" namespace and released when the screen closes.
 */
package dev.dradanor.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.dradanor.account.Accounts;
import dev.dradanor.account.SessionSwitch;
import dev.dradanor.module.render.CleanFontModule;
import dev.dradanor.module.theme.MenuBackgroundModule;
import dev.dradanor.util.FilePicker;
import dev.dradanor.util.Mc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_11719;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Changes the name, skin and cape of the signed-in account. */
public class AccountScreen extends class_437 {

    /**
     * Base URL for every request this screen makes. Endpoints are appended as path segments, e.g.
     * "/namechange", "/skins", "/capes/active".
     */
    private static final String API = "https://api.minecraftservices.com/minecraft/profile";
    /** 3-16 letters, numbers or underscore. */
    private static final Pattern VALID_NAME = Pattern.compile("[A-Za-z0-9_]{3,16}");
    /** Account names this screen refuses to rename. */
    private static final Set<String> NAME_LOCKED = Set.of(
        "lockeduser_a", "lockeduser_b", "lockeduser_c");

    /**
     * Trims and lower-cases before the set lookup, so " LockedUser_A " matches "lockeduser_a". A
     * null name counts as locked, so an unknown name can only block a rename, never allow one.
     */
    private static boolean nameLocked(String name) {
        return name == null || NAME_LOCKED.contains(name.trim().toLowerCase(Locale.ROOT));
    }

    /** Locked when either the session's name or the name Mojang reports is locked. */
    private boolean nameLocked() {
        // Checked by updateButtons, by changeName before and after its re-read of the profile, and
        // once more by rename right before the PUT.
        return nameLocked(sessionName) || nameLocked(liveName);
    }

    /**
     * Formats the next-allowed-rename instant in the system time zone as day, short month and
     * year.
     */
    private static final DateTimeFormatter DATE =
        DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ROOT).withZone(ZoneId.systemDefault());
    /**
     * One client shared by all requests. request() adds a 20 s per-request timeout, and skin and
     * cape downloads use 15 s.
     */
    private static final HttpClient HTTP =
        HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    /**
     * Fixed ids, so each new upload under the same id replaces the previous texture. close()
     * releases both.
     */
    private static final class_2960 CURRENT_SKIN = class_2960.method_60655("dradanor", "account/current_skin");
    private static final class_2960 CHOSEN_SKIN = class_2960.method_60655("dradanor", "account/chosen_skin");

    /**
     * The three values statusColor takes. GOOD also colours the name-change line when a rename is
     * allowed, and the worn cape's state line.
     */
    private static final int GOOD = 0xFF7CE38B;
    private static final int BAD = 0xFFFF6B6B;
    private static final int INFO = 0xFFFFFFFF;

    /**
     * Screen that close() returns to.
     */
    private final class_437 parent;
    /**
     * These three are read once in the constructor and never change. token is sent as the bearer
     * on every request, and sessionId is what sameAccount compares profiles against.
     */
    private final String sessionName;
    private final UUID sessionId;
    private final String token;
    /** True when a Session Login alt is logged in. */
    private final boolean viaSessionLogin;

    /**
     * Null until the first successful profile load. init uses that to fetch only once, and several
     * texts fall back to sessionName or "Loading" while it is null.
     */
    private String liveName;
    /**
     * Variant string of the active skin, compared to "slim" ignoring case for the "Now" preview
     * and for SavedSkinsScreen.
     */
    private String liveSkinVariant;
    /**
     * Text of the name panel's status line. It is emptied whenever the session is found unusable.
     */
    private String nameChangeLine = "Checking when you can change your name...";
    /**
     * Set only from the namechange response, and cleared after a successful rename. It gates the
     * Change name button but not Check.
     */
    private boolean nameChangeAllowed;
    /** False when Mojang rejects the session, finds no profile, or returns another account. */
    private boolean signedIn = true;

    /**
     * Widgets are assigned in init. updateButtons returns early until changeName exists.
     */
    private class_342 nameBox;
    private class_4185 changeName;
    private class_4185 checkName;
    private class_4185 chooseSkin;
    private class_4185 variant;
    private class_4185 uploadSkin;
    private class_4185 savedSkins;
    private class_4185 refresh;

    /** The name waiting for a second click on "Change name", and until when. */
    private String pendingName;
    /**
     * Epoch milliseconds until which a second click confirms pendingName. It is set 5000 ms ahead
     * by changeName.
     */
    private long pendingUntil;

    private Path chosenFile;
    /**
     * Non-null only after a PNG passed upload()'s size check. It enables Upload skin and is the
     * exact byte array posted.
     */
    private byte[] chosenBytes;
    /** The bytes of the skin the account is currently wearing, for saving without a fresh download. */
    private byte[] currentBytes;
    /**
     * True when the texture is 64x32, which tells drawSkin to use the legacy layout without a
     * second layer.
     */
    private boolean chosenLegacy;
    private boolean currentLegacy;
    /**
     * Arm model for the chosen skin, toggled by the variant button and sent as the "variant" form
     * field.
     */
    private boolean slim;
    /**
     * Guard drawing so a preview is only drawn once its texture id has been registered.
     */
    private boolean hasCurrentSkin;
    private boolean hasChosenSkin;
    /** Every cape on the account, worn or not. */
    private final List<Cape> capes = new ArrayList<>();
    /** Which cape the preview is on. capes.size() means "no cape". */
    private int capeIndex;
    private class_4185 capePrev;
    private class_4185 capeNext;
    private class_4185 wearCape;

    /**
     * One cape entry from the profile. id is sent when equipping, and texture is a per-position
     * id.
     */
    private static final class Cape {
        final String id;
        final String alias;
        final boolean active;
        final class_2960 texture;
        /**
         * Stays 0 until the cape's image has downloaded and decoded. Both drawCapes and
         * releaseCapes use 0 to mean nothing is registered.
         */
        int texWidth;
        int texHeight;

        Cape(String id, String alias, boolean active, class_2960 texture) {
            this.id = id;
            this.alias = alias;
            this.active = active;
            this.texture = texture;
        }
    }

    /**
     * Status line under the panels, drawn centred only when non-empty.
     */
    private String status = "";
    private int statusColor = INFO;
    /**
     * True while a request is in flight. It disables the action buttons, and done() is what clears
     * it.
     */
    private boolean busy;

    public AccountScreen(class_437 parent) {
        super(class_2561.method_43470("Account"));
        this.parent = parent;
        // Prefer Session Login's current user over the launcher's account.
        class_320 user = sessionLoginUser("currentSession");
        // Counts as a Session Login alt only when the mod's current user is a different object
        // from its original one. An identical reference means the mod is still on the launcher's
        // own session.
        this.viaSessionLogin = user != null
                && user != sessionLoginUser("originalSession");
        // Falls back to the launcher's user when the mod is absent or unreadable.
        if (user == null) user = class_310.method_1551().method_1548();
        this.sessionName = user.method_1676();
        this.sessionId = user.method_44717();
        this.token = user.method_1674();
    }

    /** The user Session Login keeps in the given field, or null when it isn't available. */
    private static class_320 sessionLoginUser(String field) {
        // Returns before any class lookup when the mod isn't loaded.
        if (!FabricLoader.getInstance().isModLoaded("sessionlogin")) return null;
        // Reads a static field by reflection. A missing class, a renamed field or any linkage
        // failure yields null, so the constructor falls back instead of failing.
        try {
            Class<?> mod = Class.forName("dev.elv1n200.sessionlogin.SessionLogin");
            Field current = mod.getDeclaredField(field);
            current.setAccessible(true);
            // A value of another type, or null, also yields null.
            return current.get(null) instanceof class_320 user ? user : null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }

    /**
     * Centres the 400-wide layout horizontally.
     */
    private int left() { return this.field_22789 / 2 - 200; }
    /**
     * Centres the 290-tall layout, but never above 4 px. For example, a window 240 tall gives (240
     * - 290) / 2 = -25, so top is 4.
     */
    private int top() { return Math.max(4, (this.field_22790 - 290) / 2); }

    /**
     * Builds every widget relative to left() and top(). It can run again on the same instance,
     * which is why state such as liveName, capes and the chosen skin outlives it.
     */
    @Override
    protected void method_25426() {
        int left = left(), top = top();
        int columnY = top + 72;
        this.nameBox = method_37063(new class_342(field_22793, left + 10, columnY + 34, 180, 18,
            class_2561.method_43470("New name")));
        // The length limit equals VALID_NAME's upper bound of 16 characters.
        nameBox.method_1880(16);
        nameBox.method_47404(class_2561.method_43470("New name"));
        // Typing something new invalidates any pending "are you sure".
        nameBox.method_1863(text -> {
            // A pending confirmation belongs to the exact text typed, so any edit cancels it.
            pendingName = null;
            updateButtons();
        });

        this.checkName = method_37063(class_4185.method_46430(class_2561.method_43470("Check"), b -> checkAvailable())
            .method_46434(left + 10, columnY + 58, 60, 20).method_46431());
        this.changeName = method_37063(class_4185.method_46430(class_2561.method_43470("Change name"), b -> changeName())
            .method_46434(left + 74, columnY + 58, 116, 20).method_46431());

        int skinX = left + 210;
        this.chooseSkin = method_37063(class_4185.method_46430(class_2561.method_43470("Choose PNG..."), b -> chooseFile())
            .method_46434(skinX + 80, columnY + 28, 100, 20).method_46431());
        // Starts with an empty label; updateButtons writes "Arms: Slim" or "Arms: Classic".
        this.variant = method_37063(class_4185.method_46430(class_2561.method_43470(""), b -> {
            slim = !slim;
            updateButtons();
        }).method_46434(skinX + 80, columnY + 50, 100, 20).method_46431());
        this.uploadSkin = method_37063(class_4185.method_46430(class_2561.method_43470("Upload skin"), b -> uploadSkin())
            .method_46434(skinX + 80, columnY + 72, 100, 20).method_46431());
        // Hands SavedSkinsScreen the current and chosen skin bytes with their arm models. Either
        // byte array may be null.
        this.savedSkins = method_37063(class_4185.method_46430(class_2561.method_43470("Saved skins..."),
                b -> Mc.setScreen(new SavedSkinsScreen(this, currentBytes,
                        "slim".equalsIgnoreCase(liveSkinVariant), chosenBytes, slim)))
            .method_46434(skinX + 80, columnY + 94, 100, 20).method_46431());

        // Cape picker in the bottom panel.
        this.capePrev = method_37063(class_4185.method_46430(class_2561.method_43470("<"), b -> moveCape(-1))
            .method_46434(left + 210, top + 224, 20, 20).method_46431());
        this.capeNext = method_37063(class_4185.method_46430(class_2561.method_43470(">"), b -> moveCape(1))
            .method_46434(left + 234, top + 224, 20, 20).method_46431());
        this.wearCape = method_37063(class_4185.method_46430(class_2561.method_43470("Wear cape"), b -> wearCape())
            .method_46434(left + 260, top + 224, 130, 20).method_46431());

        this.refresh = method_37063(class_4185.method_46430(class_2561.method_43470("Refresh"), b -> load())
            .method_46434(left + 10, top + 270, 90, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Back"), b -> method_25419())
            .method_46434(left + 300, top + 270, 90, 20).method_46431());

        // Must run after every widget above exists, since updateButtons dereferences each one.
        updateButtons();
        // Only fetch on first open; Refresh loads again by hand.
        if (liveName == null && !busy) load();
    }

    /**
     * Recomputes all labels and active flags from the screen's state. It is called after every
     * state change.
     */
    private void updateButtons() {
        if (changeName == null) return;
        // A name is valid only if the trimmed text fully matches 3-16 letters, digits or
        // underscores and differs, ignoring case, from the current name. Typing "steve" while the
        // name is "Steve" leaves both name buttons off.
        String wanted = nameBox.method_1882().trim();
        boolean valid = VALID_NAME.matcher(wanted).matches()
                && !wanted.equalsIgnoreCase(liveName == null ? sessionName : liveName);
        // The label only reads "Click again" while the same text is pending and the 5 s window is
        // open.
        boolean confirming = pendingName != null && pendingName.equals(wanted)
                && System.currentTimeMillis() < pendingUntil;
        boolean locked = nameLocked();
        changeName.method_25355(class_2561.method_43470(
            locked ? "Name locked" : confirming ? "Click again to confirm" : "Change name"));
        // Renaming additionally needs the server's permission and an unlocked name. Checking
        // availability does not.
        changeName.field_22763 = !busy && signedIn && valid && nameChangeAllowed && !locked;
        checkName.field_22763 = !busy && signedIn && valid;
        variant.method_25355(class_2561.method_43470(slim ? "Arms: Slim" : "Arms: Classic"));
        uploadSkin.field_22763 = !busy && signedIn && chosenBytes != null;
        chooseSkin.field_22763 = !busy && signedIn;
        // Saved skins and Refresh stay usable even when the session is unusable, but not while
        // busy.
        this.savedSkins.field_22763 = !busy;
        refresh.field_22763 = !busy;
        boolean anyCapes = !capes.isEmpty();
        this.capePrev.field_22763 = anyCapes;
        this.capeNext.field_22763 = anyCapes;
        // "Wearing" is factual: the active cape, or no cape at all when none is active.
        boolean wearing = capeIndex < capes.size() ? capes.get(capeIndex).active
                : capes.stream().noneMatch(c -> c.active);
        // For example, with two capes and none active, index 2 is "no cape" and reads "Wearing".
        // Index 0 reads "Wear cape", and index 2 with a cape active reads "Hide cape".
        this.wearCape.method_25355(class_2561.method_43470(
                !anyCapes ? "No capes"
                : wearing ? "Wearing"
                : capeIndex < capes.size() ? "Wear cape" : "Hide cape"));
        // Disabled when the preview already matches what is worn, so a request is only sent for an
        // actual change.
        this.wearCape.field_22763 = !busy && signedIn && anyCapes && !wearing;
    }

    /**
     * Runs repeatedly while the screen is open. It expires a pending confirmation so the label
     * reverts after 5 s even without input.
     */
    @Override
    public void method_25393() {
        if (pendingName != null && System.currentTimeMillis() >= pendingUntil) {
            pendingName = null;
            updateButtons();
        }
    }

    @Override
    public void method_25419() {
        // Frees every texture this screen registered before leaving. Capes without a decoded image
        // are skipped inside releaseCapes.
        release(CURRENT_SKIN);
        release(CHOSEN_SKIN);
        releaseCapes();
        Mc.setScreen(parent);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        // Uses SwirlBackground only when MenuBackgroundModule.draw returns false.
        if (!MenuBackgroundModule.draw(context, this.field_22789, this.field_22790))
            SwirlBackground.draw(context, this.field_22789, this.field_22790);
        // Darkens the whole window behind the panels.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);
        int left = left(), top = top();
        // Four panels: header, name column, skin column and cape strip. Their bounds line up with
        // the widget offsets used in init.
        FemboyTitleScreen.roundedRect(context, left, top, left + 400, top + 62, 6, Theme.menuPrimary());
        FemboyTitleScreen.roundedRect(context, left, top + 68, left + 196, top + 200, 6, 0xCC1A0F1F);
        FemboyTitleScreen.roundedRect(context, left + 204, top + 68, left + 400, top + 200, 6, 0xCC1A0F1F);
        FemboyTitleScreen.roundedRect(context, left, top + 204, left + 400, top + 264, 6, 0xCC1A0F1F);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        // Widgets are drawn first, so the text below sits on top of them.
        super.method_25394(context, mouseX, mouseY, deltaTicks);
        int left = left(), top = top();

        context.method_51439(field_22793, text("CHANGING THIS ACCOUNT", CleanFontModule.CLEAN), left + 10, top + 6, Theme.menuButtonText(), false);
        // Prefers the name the profile API reports, which can differ from the session's after a
        // rename.
        String shown = liveName != null ? liveName : sessionName;
        // Draws the name at twice the size by translating first and scaling after, so the text
        // itself is drawn at 0,0.
        context.method_51448().pushMatrix();
        context.method_51448().translate(left + 10, top + 18);
        context.method_51448().scale(2.0F, 2.0F);
        context.method_51439(field_22793, text(shown, CleanFontModule.CLEAN), 0, 0, INFO, false);
        context.method_51448().popMatrix();
        context.method_51439(field_22793, text("UUID " + sessionId, CleanFontModule.CLEAN), left + 10, top + 39, Theme.menuButtonText(), false);
        // Chooses between four lines: unusable session, still loading, same name as the session,
        // or renamed since the session started.
        String session = !signedIn
                ? "Not signed in to a Microsoft account: nothing can be changed"
                : liveName == null ? "Loading from Mojang..." :
                liveName.equals(sessionName)
                        ? (viaSessionLogin ? "Logged in with Session Login as " : "Signed in with the launcher as ") + sessionName
                        : (viaSessionLogin ? "Session Login: " : "Signed in as ") + sessionName + ", now called "
                        + liveName + " (the game uses the new name after a restart)";
        context.method_51439(field_22793, text(session, CleanFontModule.CLEAN), left + 10, top + 50, Theme.menuButtonText(), false);

        // Name panel.
        int columnY = top + 72;
        context.method_51439(field_22793, text("Name", CleanFontModule.CLEAN), left + 10, columnY + 6, INFO, false);
        context.method_51439(field_22793, text(field_22793.method_27523(nameChangeLine, 180), CleanFontModule.CLEAN),
            left + 10, columnY + 20, nameChangeAllowed ? GOOD : Theme.muted(), false);
        context.method_51439(field_22793, text("3-16 letters, numbers or _", CleanFontModule.CLEAN), left + 10, columnY + 84, Theme.muted(), false);
        context.method_51439(field_22793, text("After a change you have to wait", CleanFontModule.CLEAN), left + 10, columnY + 98, Theme.muted(), false);
        context.method_51439(field_22793, text("30 days to change it again.", CleanFontModule.CLEAN), left + 10, columnY + 108, Theme.muted(), false);

        // Skin panel.
        int skinX = left + 210;
        context.method_51439(field_22793, text("Skin", CleanFontModule.CLEAN), skinX + 4, columnY + 6, INFO, false);
        context.method_51439(field_22793, text("Now", CleanFontModule.CLEAN), skinX + 8, columnY + 18, Theme.muted(), false);
        // The current skin only appears once its download has been registered as a texture.
        if (hasCurrentSkin) {
            drawSkin(context, CURRENT_SKIN, skinX + 8, columnY + 30, 2,
                    "slim".equalsIgnoreCase(liveSkinVariant), currentLegacy);
        }
        // The "New" preview uses the chosen texture with the slim flag that will be uploaded.
        if (hasChosenSkin) {
            context.method_51439(field_22793, text("New", CleanFontModule.CLEAN), skinX + 46, columnY + 18, Theme.muted(), false);
            drawSkin(context, CHOSEN_SKIN, skinX + 44, columnY + 30, 2, slim, chosenLegacy);
        }
        // Shows the file name even after a later file was rejected, since loadChosen leaves
        // chosenFile unchanged on rejection.
        String file = chosenFile == null ? "No file chosen" : chosenFile.getFileName().toString();
        context.method_51439(field_22793, text(field_22793.method_27523(file, 72), CleanFontModule.CLEAN), skinX + 4, columnY + 100, Theme.muted(), false);
        context.method_51439(field_22793, text("64x64 PNG", CleanFontModule.CLEAN), skinX + 4, columnY + 112, Theme.muted(), false);

        drawCapes(context, left, top + 204);

        // The status is drawn centred under the panels at top + 276.
        if (!status.isEmpty()) {
            class_2561 line = text(field_22793.method_27523(status, 190), CleanFontModule.CLEAN);
            context.method_51439(field_22793, line, this.field_22789 / 2 - field_22793.method_27525(line) / 2, top + 276, statusColor, false);
        }
    }

    /**
     * Draws the cape strip: the previewed cape's front, its alias and state, and a position
     * counter. Index capes.size() is the extra "no cape" entry.
     */
    private void drawCapes(class_332 context, int left, int y) {
        context.method_51439(field_22793, text("Cape", CleanFontModule.CLEAN), left + 10, y + 6, INFO, false);

        // An empty list reads "Loading..." until the first profile arrives, then says the account
        // owns none.
        if (capes.isEmpty()) {
            context.method_51439(field_22793, text(liveName == null ? "Loading..." : "This account doesn't own any capes", CleanFontModule.CLEAN),
                    left + 44, y + 26, Theme.muted(), false);
            return;
        }

        String alias;
        String state;
        if (capeIndex < capes.size()) {
            Cape cape = capes.get(capeIndex);
            // Skipped until the texture has decoded, so no unregistered id is drawn.
            if (cape.texWidth > 0) {
                // Front of the cape, at 2x.
                float scale = cape.texWidth / 64f;
                // Samples a 10x16 area starting at (1,1) in 64-wide units, scaled to the real
                // width. A 128-wide texture gives scale 2, so 20x32 texels are read from (2,2) and
                // drawn into 10x16, then doubled by the matrix.
                context.method_51448().pushMatrix();
                context.method_51448().translate(left + 14, y + 22);
                context.method_51448().scale(2, 2);
                context.method_25302(class_10799.field_56883, cape.texture, 0, 0,
                        1 * scale, 1 * scale, 10, 16,
                        Math.round(10 * scale), Math.round(16 * scale), cape.texWidth, cape.texHeight);
                context.method_51448().popMatrix();
            }
            alias = cape.alias;
            state = cape.active ? "Wearing it now" : "Not worn";
        } else {
            alias = "No cape";
            // On the "no cape" entry the text says whether choosing it would hide a worn cape.
            state = capes.stream().anyMatch(c -> c.active) ? "Hide your cape" : "Wearing no cape now";
        }

        context.method_51439(field_22793, text(field_22793.method_27523(alias, 150), CleanFontModule.CLEAN),
                left + 44, y + 22, INFO, false);
        context.method_51439(field_22793, text(state, CleanFontModule.CLEAN),
                left + 44, y + 34, capeIndex < capes.size() && capes.get(capeIndex).active ? GOOD : Theme.muted(), false);
        // Counts the "no cape" entry too. With two capes, "no cape" is "3 of 3".
        context.method_51439(field_22793, text((capeIndex + 1) + " of " + (capes.size() + 1), CleanFontModule.CLEAN),
                left + 44, y + 46, Theme.muted(), false);
    }

    /** Draws the front of the body from the player texture. */
    static void drawSkin(class_332 context, class_2960 id, int x, int y, float scale, boolean slim, boolean legacy) {
        // Draws the front view of the body in 16x32 unscaled pixels: head at x 4-12, torso below
        // it, arms beside it, legs under it. The whole figure is scaled by the given factor. A
        // 32-tall texture has no separate left-limb area, so the left arm and leg reuse the right
        // limbs' coordinates and the outer layer is skipped.
        int texHeight = legacy ? 32 : 64;
        // Slim arms are 3 wide, so the right arm starts at x = 1 instead of 0 and stays flush
        // against the torso.
        int arm = slim ? 3 : 4;
        context.method_51448().pushMatrix();
        context.method_51448().translate(x, y);
        context.method_51448().scale(scale, scale);
        part(context, id, 4, 0, 8, 8, 8, 8, texHeight);                            // head
        part(context, id, 4, 0, 40, 8, 8, 8, texHeight);                           // hat
        part(context, id, 4, 8, 20, 20, 8, 12, texHeight);                         // torso
        part(context, id, 4 - arm, 8, 44, 20, arm, 12, texHeight);                 // player's right arm (left on screen)
        part(context, id, 12, 8, legacy ? 44 : 36, legacy ? 20 : 52, arm, 12, texHeight); // player's left arm
        part(context, id, 4, 20, 4, 20, 4, 12, texHeight);                         // right leg
        part(context, id, 8, 20, legacy ? 4 : 20, legacy ? 20 : 52, 4, 12, texHeight); // left leg
        if (!legacy) {
            part(context, id, 4, 8, 20, 36, 8, 12, texHeight);                     // jacket
            part(context, id, 4 - arm, 8, 44, 36, arm, 12, texHeight);             // right sleeve
            part(context, id, 12, 8, 52, 52, arm, 12, texHeight);                  // left sleeve
            part(context, id, 4, 20, 4, 36, 4, 12, texHeight);                     // right pants
            part(context, id, 8, 20, 4, 52, 4, 12, texHeight);                     // left pants
        }
        context.method_51448().popMatrix();
    }

    /**
     * Copies a w by h area from (u,v) at the same size to (x,y). The texture is taken as 64 wide
     * and texHeight tall, which keeps the coordinates correct for 32-tall skins.
     */
    private static void part(class_332 context, class_2960 id, int x, int y, int u, int v, int w, int h, int texHeight) {
        context.method_25302(class_10799.field_56883, id, x, y, u, v, w, h, w, h, 64, texHeight);
    }

    static class_2561 text(String text, class_11719 font) {
        // Applies the given font to an otherwise default style.
        return class_2561.method_43470(text).method_10862(class_2583.field_24360.method_27704(font));
    }

    /**
     * Only sets the text and colour. Callers that change enabled state call updateButtons
     * themselves.
     */
    private void setStatus(String text, int color) {
        status = text;
        statusColor = color;
    }

    /**
     * Fetches the profile, then, only if that succeeded, the rename status, so busy stays set
     * until the second reply calls done("") and clears the status line. 401 and 404 mark the
     * session unusable. Other failures leave signedIn alone, so Refresh can try again.
     */
    private void load() {
        busy = true;
        setStatus("Loading your profile from Mojang...", INFO);
        updateButtons();
        send(get(API), response -> {
            if (response.statusCode() == 401) {
                signedIn = false;
                nameChangeLine = "";
                done("Login expired: restart the launcher", BAD);
                return;
            }
            if (response.statusCode() == 404) {
                signedIn = false;
                nameChangeLine = "";
                done("This Microsoft account doesn't own Minecraft (no profile)", BAD);
                return;
            }
            if (response.statusCode() != 200) {
                done(error("Couldn't load your profile", response), BAD);
                return;
            }
            // A body that isn't a JSON object throws. send() turns that into the "unexpected"
            // status.
            JsonObject profile = JsonParser.parseString(response.body()).getAsJsonObject();
            // Never show or touch a profile that isn't the account this screen was opened for.
            if (!sameAccount(profile)) {
                signedIn = false;
                nameChangeLine = "";
                done("Mojang returned a different account than this session: not touching it", BAD);
                return;
            }
            showProfile(profile);

            send(get(API + "/namechange"), names -> {
                if (names.statusCode() == 200) {
                    JsonObject info = JsonParser
                        .parseString(names.body()).getAsJsonObject();
                    // A missing key counts as not allowed.
                    nameChangeAllowed = info.has("nameChangeAllowed") && info.get("nameChangeAllowed").getAsBoolean();
                    if (nameChangeAllowed) {
                        nameChangeLine = "You can change your name now";
                    } else if (info.has("changedAt")) {
                        // The next allowed change is shown as changedAt plus 30 days.
                        Instant changed = Instant.parse(info.get("changedAt").getAsString());
                        nameChangeLine = "Next change from " + DATE.format(changed.plus(Duration.ofDays(30)));
                    } else {
                        nameChangeLine = "Mojang won't allow a name change right now";
                    }
                } else {
                    // A failed rename-status check only affects this line. The session stays
                    // usable.
                    nameChangeLine = "Couldn't check (" + names.statusCode() + ")";
                }
                done("", INFO);
            });
        });
    }

    /** True when the profile's id is this session's UUID. */
    private boolean sameAccount(JsonObject profile) {
        // A profile without an id never matches.
        if (!profile.has("id")) return false;
        // Strips dashes on both sides and ignores case, so an undashed hex id from the API matches
        // UUID.toString()'s dashed form.
        String id = profile.get("id").getAsString().replace("-", "");
        return id.equalsIgnoreCase(sessionId.toString().replace("-", ""));
    }

    /**
     * Takes the name, finds the active skin, rebuilds the cape list and then downloads the skin
     * image. It is called after load, a rename and a skin upload, each with that response's
     * profile.
     */
    private void showProfile(JsonObject profile) {
        liveName = profile.get("name").getAsString();
        liveSkinVariant = null;
        String url = null;
        if (profile.has("skins")) {
            for (JsonElement element : profile.getAsJsonArray("skins")) {
                JsonObject skin = element.getAsJsonObject();
                // If several entries are ACTIVE, the last one wins. A missing variant is treated
                // as CLASSIC.
                if ("ACTIVE".equals(skin.has("state") ? skin.get("state").getAsString() : null)) {
                    url = skin.get("url").getAsString();
                    liveSkinVariant = skin.has("variant") ? skin.get("variant").getAsString() : "CLASSIC";
                }
            }
        }
        showCapes(profile);
        if (url == null) return;
        // Rewrites a leading "http:" to "https:" before downloading. A non-200 reply is ignored
        // and the previous preview stays.
        HTTP.sendAsync(HttpRequest.newBuilder(URI.create(url.replaceFirst("^http:", "https:")))
                .timeout(Duration.ofSeconds(15)).GET().build(),
            HttpResponse.BodyHandlers.ofByteArray()).thenAccept(response -> {
            if (response.statusCode() != 200) return;
            // The texture is registered from a task queued with field_22787.execute rather than on
            // the HttpClient's completion thread.
            field_22787.execute(() -> {
                int texHeight = upload(CURRENT_SKIN, response.body());
                // A rejected image (0) clears the preview and currentBytes. A height of 32 marks
                // the skin as legacy.
                hasCurrentSkin = texHeight > 0;
                currentBytes = texHeight > 0 ? response.body() : null;
                currentLegacy = texHeight == 32;
            });
        });
    }

    private void showCapes(JsonObject profile) {
        // Old cape textures are released before the list is cleared, because releaseCapes walks
        // the list.
        releaseCapes();
        capes.clear();
        if (profile.has("capes")) {
            // n counts only entries that have an id, so texture ids are cape_0, cape_1 and so on
            // by position among the kept capes.
            int n = 0;
            for (JsonElement element : profile.getAsJsonArray("capes")) {
                JsonObject json = element.getAsJsonObject();
                if (!json.has("id")) continue;
                boolean active = "ACTIVE".equals(
                        json.has("state") ? json.get("state").getAsString() : null);
                String alias = json.has("alias") ? json.get("alias").getAsString() : "Cape";
                Cape cape = new Cape(json.get("id").getAsString(), alias, active,
                        class_2960.method_60655("dradanor", "account/cape_" + (n++)));
                capes.add(cape);
                // Each cape with a url starts its own download. A cape without one just never gets
                // a preview.
                if (json.has("url")) fetchCape(cape, json.get("url").getAsString());
            }
        }
        // Open on the active cape, or on "no cape" when nothing is worn.
        capeIndex = capes.size();
        // The preview opens on the active cape. If several are active the last wins, and with none
        // it opens on "no cape".
        for (int i = 0; i < capes.size(); i++) if (capes.get(i).active) capeIndex = i;
        updateButtons();
    }

    /**
     * Downloads and registers one cape's image under cape.texture. Unlike upload(), it accepts any
     * image size and records width and height for drawCapes' scaling.
     */
    private void fetchCape(Cape cape, String url) {
        HTTP.sendAsync(HttpRequest.newBuilder(URI.create(url.replaceFirst("^http:", "https:")))
                .timeout(Duration.ofSeconds(15)).GET().build(),
            HttpResponse.BodyHandlers.ofByteArray()).thenAccept(response -> {
            if (response.statusCode() != 200) return;
            field_22787.execute(() -> {
                // Cape has no equals override, so this checks the exact object. A download started
                // before showCapes rebuilt the list is dropped.
                if (!capes.contains(cape)) return; // reloaded while this was downloading
                class_1011 image;
                try {
                    image = class_1011.method_4309(new ByteArrayInputStream(response.body()));
                } catch (Exception e) {
                    // Undecodable cape texture: the preview just doesn't draw it.
                    return;
                }
                cape.texWidth = image.method_4307();
                cape.texHeight = image.method_4323();
                // Any texture already under this id is released before the new one is registered.
                field_22787.method_1531().method_4615(cape.texture);
                class_1043 texture = new class_1043(() -> "dradanor account cape", image);
                field_22787.method_1531().method_4616(cape.texture, texture);
                texture.method_4524();
            });
        });
    }

    private void releaseCapes() {
        // Only capes whose image decoded ever registered a texture.
        for (Cape cape : capes) if (cape.texWidth > 0) release(cape.texture);
    }

    private void moveCape(int by) {
        // Wraps over the capes plus the "no cape" entry.
        int count = capes.size() + 1; // +1 for "no cape"
        // The double modulo keeps negative steps in range. With two capes, count is 3, and index 0
        // moved by -1 gives (-1 % 3 + 3) % 3 = 2, the "no cape" entry.
        capeIndex = ((capeIndex + by) % count + count) % count;
        updateButtons();
    }

    /** Equip the previewed cape, or hide them all ({@code DELETE} clears the active cape). */
    private void wearCape() {
        // Equips the previewed cape with a PUT of its id, or sends DELETE from the "no cape"
        // entry.
        if (capes.isEmpty()) return;
        Cape cape = capeIndex < capes.size() ? capes.get(capeIndex) : null;
        busy = true;
        setStatus(cape == null ? "Hiding your cape..." : "Putting on " + cape.alias + "...", INFO);
        updateButtons();
        HttpRequest.Builder builder = request(API + "/capes/active");
        if (cape == null) {
            builder.DELETE();
        } else {
            JsonObject body = new JsonObject();
            body.addProperty("capeId", cape.id);
            builder.header("Content-Type", "application/json")
                    .PUT(HttpRequest.BodyPublishers.ofString(body.toString()));
        }
        send(builder.build(), response -> {
            if (response.statusCode() == 200) {
                JsonObject profile =
                        JsonParser.parseString(response.body()).getAsJsonObject();
                // A 200 body with a capes array updates the list directly. Otherwise the whole
                // profile is reloaded.
                if (profile.has("capes")) showCapes(profile); else load();
                done(cape == null ? "Cape hidden. Others see it after you rejoin"
                        : "Now wearing " + cape.alias + ". Others see it after you rejoin", GOOD);
            } else {
                done(error("Couldn't change your cape", response), BAD);
            }
        });
    }

    private void checkAvailable() {
        // The trimmed text is URL-encoded into the path.
        String wanted = nameBox.method_1882().trim();
        busy = true;
        setStatus("Checking " + wanted + "...", INFO);
        updateButtons();
        send(get(API + "/name/" + encode(wanted) + "/available"), response -> {
            if (response.statusCode() != 200) {
                done(error("Couldn't check", response), BAD);
                return;
            }
            String state = JsonParser.parseString(response.body())
                .getAsJsonObject().get("status").getAsString();
            // Maps the known statuses to messages. Any other value is shown as it came.
            switch (state) {
                case "AVAILABLE" -> done(wanted + " is available", GOOD);
                case "DUPLICATE" -> done(wanted + " is taken", BAD);
                case "NOT_ALLOWED" -> done(wanted + " isn't allowed by Mojang", BAD);
                default -> done(wanted + ": " + state, BAD);
            }
        });
    }

    private void changeName() {
        // Renames in two clicks and then re-reads the profile before sending the change.
        String wanted = nameBox.method_1882().trim();
        String current = liveName == null ? sessionName : liveName;
        // A locked name clears any pending confirmation and stops before any request.
        if (nameLocked()) {
            pendingName = null;
            setStatus("The name on " + current + " is locked and can't be changed here", BAD);
            updateButtons();
            return;
        }
        // First click just asks.
        if (pendingName == null || !pendingName.equals(wanted) || System.currentTimeMillis() >= pendingUntil) {
            pendingName = wanted;
            pendingUntil = System.currentTimeMillis() + 5000;
            setStatus("Rename " + current + " to " + wanted + "? Click again to confirm", 0xFFFFD166);
            updateButtons();
            return;
        }
        // Cleared before the request, so a slow reply can't be confirmed by a third click.
        pendingName = null;

        // Re-read the account from Mojang before renaming it.
        busy = true;
        setStatus("Renaming " + current + " to " + wanted + "...", INFO);
        updateButtons();
        send(get(API), check -> {
            String now = null;
            // The name is read from a fresh GET. Any non-200 reply or unreadable body leaves it
            // null.
            try {
                if (check.statusCode() == 200) {
                    now = JsonParser.parseString(check.body())
                        .getAsJsonObject().get("name").getAsString();
                }
            } catch (RuntimeException ignored) {
                // Leaves the name unknown, handled below.
            }
            // Nothing is renamed unless the current name could be read.
            if (now == null) {
                done(error("Couldn't confirm which account this is, nothing was changed", check), BAD);
                return;
            }
            // Checks the lock against both the freshly read name and the names already known.
            if (nameLocked(now) || nameLocked()) {
                done("The name on " + now + " is locked and can't be changed here", BAD);
                return;
            }
            rename(wanted);
        });
    }

    /**
     * Sends the rename PUT after one last lock check and maps 200, 403 and 400 to their own
     * messages.
     */
    private void rename(String wanted) {
        // Checked again right before the request.
        if (nameLocked()) {
            done("This account's name is locked and can't be changed here", BAD);
            return;
        }
        send(request(API + "/name/" + encode(wanted)).PUT(HttpRequest.BodyPublishers.noBody()).build(),
            response -> {
            if (response.statusCode() == 200) {
                // The response body is a profile, so the shown name and skins update from it.
                showProfile(JsonParser.parseString(response.body()).getAsJsonObject());
                // Mojang locks the next change for 30 days.
                nameChangeAllowed = false;
                // Assumes the 30-day wait starts now instead of asking the server again.
                nameChangeLine = "Next change from " + DATE.format(Instant.now().plus(Duration.ofDays(30)));
                nameBox.method_1852("");
                // Keep the saved alt pointing at the new name.
                Accounts.renamed(sessionId, liveName);
                // Both stores are keyed by sessionId and receive the name the server now reports.
                SessionSwitch.renameCurrent(sessionId, liveName);
                done("Done: you're now " + liveName + " (updated in-game too)", GOOD);
            } else if (response.statusCode() == 403) {
                done(error("Mojang refused (taken, not allowed, or changed in the last 30 days)", response), BAD);
            } else if (response.statusCode() == 400) {
                done(error("That name isn't valid", response), BAD);
            } else {
                done(error("Couldn't change your name", response), BAD);
            }
        });
    }

    private void chooseFile() {
        // Without file-picker support only the status changes. No picker opens.
        if (!FilePicker.supported()) {
            setStatus("Choosing a file only works on Windows for now", BAD);
            return;
        }
        FilePicker.pick("Choose a skin", "PNG skins", List.of("png"), picked -> {
            loadChosen(picked.toString());
        });
    }

    /**
     * Reads and validates the picked file. Any exception, such as a bad path or unreadable file,
     * only sets a status.
     */
    private void loadChosen(String picked) {
        try {
            Path path = Path.of(picked);
            byte[] bytes = Files.readAllBytes(path);
            int texHeight = upload(CHOSEN_SKIN, bytes);
            // A rejected file clears the chosen bytes and preview, which disables Upload skin.
            if (texHeight == 0) {
                hasChosenSkin = false;
                chosenBytes = null;
                setStatus("That isn't a 64x64 or 64x32 PNG skin", BAD);
            } else {
                chosenFile = path;
                chosenBytes = bytes;
                chosenLegacy = texHeight == 32;
                hasChosenSkin = true;
                setStatus("Ready to upload " + path.getFileName(), INFO);
            }
        } catch (Exception e) {
            setStatus("Couldn't read that file", BAD);
        }
        updateButtons();
    }

    /** Uses a saved skin as the new skin: same preview, arms and upload path as a chosen file. */
    void useSaved(Path path, byte[] bytes, boolean slimArms) {
        // A rejected saved skin keeps the previous choice and arm model untouched.
        int texHeight = upload(CHOSEN_SKIN, bytes);
        if (texHeight == 0) {
            setStatus("That saved skin isn't a 64x64 or 64x32 PNG", BAD);
            return;
        }
        chosenFile = path;
        chosenBytes = bytes;
        chosenLegacy = texHeight == 32;
        hasChosenSkin = true;
        // The saved skin's arm model replaces the current toggle.
        slim = slimArms;
        setStatus("Ready to upload " + path.getFileName() + " (" + (slim ? "slim" : "classic") + ")", INFO);
        updateButtons();
    }

    /**
     * Builds a multipart/form-data body by hand: a "variant" text part, a "file" part carrying the
     * PNG bytes, and the closing boundary with its trailing "--". Every line ends in CRLF as that
     * format requires.
     */
    private void uploadSkin() {
        if (chosenBytes == null) return;
        // A fresh random boundary is made for each upload.
        String boundary = "dradanor" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeText(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"variant\"\r\n\r\n"
            + (slim ? "slim" : "classic") + "\r\n");
        writeText(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"skin.png\"\r\n"
            + "Content-Type: image/png\r\n\r\n");
        body.writeBytes(chosenBytes);
        writeText(body, "\r\n--" + boundary + "--\r\n");
        busy = true;
        setStatus("Uploading skin to " + (liveName == null ? sessionName : liveName) + "...", INFO);
        updateButtons();
        send(request(API + "/skins")
            .header("Content-Type", "multipart/form-data; boundary=" + boundary)
            .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), response -> {
            if (response.statusCode() == 200) {
                // The reply is the updated profile, so the "Now" preview reloads from it.
                showProfile(JsonParser.parseString(response.body()).getAsJsonObject());
                // Keep the skin we just put on in the saved skins.
                SavedSkinsScreen.autoSave(chosenBytes, slim);
                done("Skin changed and saved to your skins. Others see it after you rejoin", GOOD);
            } else {
                done(error("Couldn't upload the skin", response), BAD);
            }
        });
    }

    /**
     * Adds the 20 s timeout and bearer token. Callers add the method and any body.
     */
    private HttpRequest.Builder request(String url) {
        return HttpRequest.newBuilder(URI.create(url))
            .timeout(Duration.ofSeconds(20))
            .header("Authorization", "Bearer " + token);
    }

    private HttpRequest get(String url) {
        return request(url).GET().build();
    }

    /**
     * Both transport failures and handler RuntimeExceptions end in done() with BAD, so busy is
     * cleared on those paths too.
     */
    private void send(HttpRequest request, Consumer<HttpResponse<String>> then) {
        HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString()).whenComplete((response, error) -> {
            // The handler and any error message are queued through field_22787.execute instead of
            // running on the HttpClient's completion thread.
            field_22787.execute(() -> {
                if (error != null) {
                    done("Couldn't reach Mojang (no internet?)", BAD);
                    return;
                }
                try {
                    then.accept(response);
                } catch (RuntimeException e) {
                    done("Mojang sent something unexpected (" + response.statusCode() + ")", BAD);
                }
            });
        });
    }

    /**
     * The common end of every request: clear busy, show the message, refresh the buttons.
     */
    private void done(String message, int color) {
        busy = false;
        setStatus(message, color);
        updateButtons();
    }

    /**
     * Formats "what (code: reason)". The reason comes from errorMessage, else from details.status.
     * An unreadable body gives just the code, e.g. "Couldn't check (500)".
     */
    private static String error(String what, HttpResponse<String> response) {
        String reason = "";
        try {
            JsonObject body = JsonParser
                .parseString(response.body()).getAsJsonObject();
            if (body.has("errorMessage")) reason = body.get("errorMessage").getAsString();
            else if (body.has("details") && body.getAsJsonObject("details").has("status")) {
                reason = body.getAsJsonObject("details").get("status").getAsString();
            }
        } catch (RuntimeException ignored) {
            // The status code alone is still reported.
        }
        // 429 always replaces whatever reason the body gave.
        if (response.statusCode() == 429) reason = "too many requests, wait a minute";
        return what + " (" + response.statusCode() + (reason.isEmpty() ? "" : ": " + reason) + ")";
    }

    private static String encode(String name) {
        // Names that pass VALID_NAME contain only characters URLEncoder leaves unchanged.
        return URLEncoder.encode(name, StandardCharsets.UTF_8);
    }

    private static void writeText(ByteArrayOutputStream out, String text) {
        // Multipart headers are written as UTF-8 bytes into the same stream as the PNG.
        out.writeBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    /** 64x64 and 64x32 (legacy, no second layer) are the valid sizes. Returns the height, 0 to reject. */
    static int upload(class_2960 id, byte[] png) {
        // Decodes the PNG, accepts only 64x64 or 64x32, and registers it under id, replacing
        // whatever was there. It returns 64, 32, or 0 when decoding fails or the size is wrong.
        class_310 minecraft = class_310.method_1551();
        class_1011 image;
        try {
            image = class_1011.method_4309(new ByteArrayInputStream(png));
        } catch (Exception e) {
            return 0;
        }
        // A wrong-size image is closed here, since it is never handed to a texture.
        if (image.method_4307() != 64 || (image.method_4323() != 64 && image.method_4323() != 32)) {
            image.close();
            return 0;
        }
        int texHeight = image.method_4323();
        // Any texture already under this id is released before the new one is registered.
        minecraft.method_1531().method_4615(id);
        class_1043 texture = new class_1043(() -> "dradanor account skin", image);
        minecraft.method_1531().method_4616(id, texture);
        texture.method_4524();
        return texHeight;
    }

    private void release(class_2960 id) {
        // Used on close for the two skin ids and each decoded cape.
        field_22787.method_1531().method_4615(id);
    }
}

/*
 * Copies a block position to the clipboard when the bound key is pressed, and can also post it to
 * a webhook. onKey picks the position from the player or from an aim trace limited by Range,
 * formats it per Format, copies it, and optionally confirms in chat. If Webhook is on, it then
 * builds an embed from the same position and sends it, reporting the result through a callback.
 */
package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.KeySetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.Webhook;

import java.util.Locale;

import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_3965;
import net.minecraft.class_642;

/**
 * Copies the coordinates of the block you look at, or of where you stand, to
 * the clipboard with one key. With webhook on they are also posted to a
 * Discord channel, with the dimension and server attached.
 */
public class CoordSnapperModule extends Module {

    /** Which position the hotkey snaps. */
    public enum Target { LOOKED_AT, OWN_POSITION }

    /** Clipboard layout. */
    public enum Format { SPACES, COMMAS, TP_COMMAND }

    /**
     * Default -1 means unbound; onKey ignores every press while the key stays at -1.
     */
    private final KeySetting key = add(new KeySetting("Key", "Press to copy", -1));
    private final EnumSetting<Target> target = add(new EnumSetting<>("Target",
            "The block you look at, or where you stand", Target.LOOKED_AT));
    /**
     * Range runs from 16 to 512 in steps of 1, default 256; the miss message prints it truncated
     * to an int.
     */
    private final NumberSetting range = add(new NumberSetting("Range",
            "How far it looks", 256.0, 16.0, 512.0, 1.0));
    private final BoolSetting fluids = add(new BoolSetting("Stop At Fluids",
            "Water and lava count as blocks", false));
    private final EnumSetting<Format> format = add(new EnumSetting<>("Format",
            "X Y Z, X, Y, Z or /tp X Y Z", Format.SPACES));
    private final BoolSetting dimension = add(new BoolSetting("Include Dimension",
            "Add (overworld), (nether)... after them", true));
    private final BoolSetting confirm = add(new BoolSetting("Confirm", "Say in chat what was copied", true));
    private final BoolSetting webhook = add(new BoolSetting("Webhook",
            "Also post them to a Discord webhook", false));
    private final StringSetting webhookUrl = add(new StringSetting("Webhook URL",
            "Your Discord webhook link", ""));

    public CoordSnapperModule() {
        super("Coord Snapper", "Copies the coordinates you look at or stand on with one key", Category.MISC);
    }

    @Override
    public void onKey(int pressed) {
        // Leaves early on any other key, an unbound key, or when no player or world is loaded, so
        // later steps can use both without null checks.
        if (!key.is(pressed) || key.get().intValue() == -1 || mc.field_1724 == null || mc.field_1687 == null) return;

        // the block the ray hits, not the air in front of it
        class_2338 pos;
        if (target.is(Target.OWN_POSITION)) {
            pos = mc.field_1724.method_24515();
        } else {
            class_239 hit = mc.field_1724.method_5745(range.get().doubleValue(), 1f, fluids.get());
            // Both checks must pass; on a miss the clipboard is left as it was and nothing is
            // sent.
            if (!(hit instanceof class_3965 block)
                    || hit.method_17783() != class_239.class_240.field_1332) {
                ChatUtil.info("Nothing copied: no loaded block within " + range.get().intValue()
                        + " blocks of your aim");
                return;
            }
            pos = block.method_17777();
            // a TP command wants to stand on top of it
            if (format.is(Format.TP_COMMAND)) pos = pos.method_10084();
        }

        // replace drops every "the_" in the id path, so a path like "the_end" becomes "end"; the
        // same string feeds the clipboard suffix and the embed.
        String dim = mc.field_1687.method_27983().method_29177().method_12832().replace("the_", "");
        String text = switch (format.get()) {
            case SPACES -> pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
            case COMMAS -> pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260();
            case TP_COMMAND -> "/tp " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
        };
        // TP_COMMAND never gets the suffix, so that text is only "/tp X Y Z".
        if (dimension.get() && !format.is(Format.TP_COMMAND)) text += " (" + dim + ")";

        // Copying happens before the webhook branch, so an invalid URL at the return below still
        // leaves the copy and confirmation done.
        mc.field_1774.method_1455(text);
        if (confirm.get()) ChatUtil.info("Copied " + text);

        if (webhook.get()) {
            if (!Webhook.valid(webhookUrl.get())) {
                ChatUtil.info("Coord Snapper: the webhook URL isn't set or isn't a link");
                return;
            }
            class_642 server = mc.method_1558();
            // The coordinates use pos after any TP_COMMAND adjustment, matching the clipboard
            // numbers; Locale.ROOT fixes the digit format. Integer division truncates, e.g. 5999
            // ms gives 5.
            Webhook.Embed embed = new Webhook.Embed("📍 Coordinates",
                    "**Coordinates:** `" + String.format(Locale.ROOT, "%d %d %d",
                            pos.method_10263(), pos.method_10264(), pos.method_10260()) + "`"
                            + "\n**Dimension:** " + dim
                            + "\n**Server:** " + Webhook.escape(server != null && server.field_3761 != null
                            ? server.field_3761 : "Singleplayer")
                            // Discord timestamps are in seconds
                            + "\n**Time:** <t:" + System.currentTimeMillis() / 1000 + ":R>",
                    0x3478F6);
            // Failure is always reported, while success is only shown when Confirm is on.
            Webhook.send(webhookUrl.get(), embed, sent -> {
                if (!sent) ChatUtil.info("Coord Snapper: webhook failed");
                else if (confirm.get()) ChatUtil.info("Sent to webhook");
            });
        }
    }
}

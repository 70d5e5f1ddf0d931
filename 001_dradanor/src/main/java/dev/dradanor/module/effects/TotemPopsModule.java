/*
 * Counts totem pops per player from incoming entity-status packets, and resets a player's count
 * when their death status arrives. The packet work is deferred with mc.execute before it reads the
 * world or touches the shared count map and pop list. Each shown pop becomes a Pop record and may
 * play a sound. onRender3D drops records older than Duration, then draws up to three expanding
 * rings and a rising label for each record. Both follow the player while the world can still find
 * them by id, or fall back to where the pop happened.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.PacketEvent;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.RenderUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2663;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

public class TotemPopsModule extends FxModule {
    /**
     * Segments per ring circle.
     */
    private static final int SEGMENTS = 48;

    public enum Sound { NONE, ORB, BELL, CHIME }

    private final NumberSetting duration = add(new NumberSetting("Duration", "Seconds the burst and count show", 1.6, 0.5, 4.0, 0.1));
    private final BoolSetting rings = add(new BoolSetting("Rings", "Rings of light bursting out", true));
    private final BoolSetting count = add(new BoolSetting("Count", "The pop count rising over their head", true));
    private final BoolSetting yours = add(new BoolSetting("Yours", "Show your own pops too", false));
    private final EnumSetting<Sound> sound = add(new EnumSetting<>("Sound", "Sound played on someone else's pop", Sound.NONE));
    /**
     * A two-colour palette, sampled by position around each ring and at 0 for the label colour.
     */
    private final Palette palette = palette(0xFFFFE066, 0xFF66FF99);

    /**
     * pos and height are taken at the moment of the pop. pos is only used when the entity can no
     * longer be found.
     */
    private record Pop(int entityId, class_243 pos, float height, int count, long time) {}

    /**
     * Running pop totals keyed by entity id. They last across pops until that player's death
     * status or until disable.
     */
    private final Map<Integer, Integer> counts = new HashMap<>();
    private final List<Pop> pops = new ArrayList<>();

    public TotemPopsModule() {
        super("Totem Pops", "A burst and a pop count when a player pops a totem", Category.TARGETS);
    }

    @Override
    protected void onDisable() {
        counts.clear();
        pops.clear();
    }

    @Override
    public void onPacketReceive(PacketEvent event) {
        if (!(event.getPacket() instanceof class_2663 packet)) return;

        // 35 is a totem pop; 3 is a death, which resets the count
        byte status = packet.method_11470();
        if (status != 35 && status != 3) return;

        // The packet is handed on through mc.execute. The world may be gone by the time it runs,
        // hence the null check.
        mc.execute(() -> {
            if (mc.field_1687 == null) return;
            class_1297 entity = packet.method_11469(mc.field_1687);
            if (!(entity instanceof class_1657 player)) return;

            // A death clears the total, so that player's next pop counts as 1 again.
            if (status != 35) {
                counts.remove(player.method_5628());
                return;
            }

            // An absent id starts at 1, otherwise it is incremented; a third pop since the last
            // death yields 3.
            int popped = counts.merge(player.method_5628(), 1, Integer::sum);

            // Your own pops are still counted when hidden, so the label total is right if Yours is
            // switched on later.
            if (player == mc.field_1724 && !yours.get()) return;

            pops.add(new Pop(player.method_5628(), player.method_73189(), player.method_17682(), popped, System.nanoTime()));

            class_3414 soundEvent = switch (sound.get()) {
                case NONE -> null;
                case ORB -> class_3417.field_14627;
                // BELL's constant is unwrapped with comp_349 to give a class_3414, which the other
                // choices assign directly.
                case BELL -> class_3417.field_14793.comp_349();
                case CHIME -> class_3417.field_26980;
            };

            if (soundEvent != null) {
                // Played at the player's position at volume 0.8 and pitch 1.2.
                mc.field_1687.method_8486(player.method_23317(), player.method_23318(), player.method_23321(), soundEvent, class_3419.field_15248, 0.8f, 1.2f, false);
            }
        });
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        long now = System.nanoTime();
        // Age is in seconds; with the default Duration of 1.6, a pop is dropped once it is older
        // than 1.6 s.
        pops.removeIf(pop -> (now - pop.time) / 1_000_000_000.0 > duration.get());
        if (pops.isEmpty()) return;

        float tickDelta = tickDelta();
        class_243 cam = event.camera().field_63078;

        if (rings.get()) {
            class_4587 matrices = event.matrices();
            class_4588 light = FxRender.quads(event, true, false);

            for (Pop pop : pops) {
                // Normalized age, from 0 at the pop to 1 at Duration.
                float t = (float) (((now - pop.time) / 1_000_000_000.0) / duration.get());
                class_243 pos = follow(pop, tickDelta);

                matrices.method_22903();
                // The pose is moved to the followed position relative to the camera, so the rings
                // are drawn around the origin.
                matrices.method_46416((float) (pos.field_1352 - cam.field_1352), (float) (pos.field_1351 - cam.field_1351), (float) (pos.field_1350 - cam.field_1350));

                for (int i = 0; i < 3; i++) {
                    // Ring i starts when t reaches i*0.15/1.6 and ends when t*1.6 - i*0.15 hits 1.
                    // Ring 0 finishes at t = 0.625 and ring 2 spans t = 0.1875 to 0.8125.
                    float local = Math.max(0, Math.min(1, t * 1.6f - i * 0.15f));
                    if (local <= 0f || local >= 1f) continue;

                    // Cubic ease-out radius from 0.3 to 1.7; local 0.5 gives 0.3 + 1.4*0.875 =
                    // 1.525.
                    float r = 0.3f + 1.4f * (1f - (float) Math.pow(1f - local, 3));
                    float alpha = 1f - local;
                    // The three rings sit at 0.1, 0.5 and 0.9 of the player's height.
                    float y = pop.height * (0.1f + i * 0.4f);

                    float inner = r * 0.82f;
                    // The band is 18% of the radius wide, transparent at the inner edge and at
                    // alpha on the outer one.
                    FxRender.ring(light, matrices.method_23760(), inner, r, y, SEGMENTS, (around, in) -> FxRender.fade(palette.at(around), in ? 0f : alpha));
                }

                matrices.method_22909();
            }
        }

        if (!count.get()) return;

        for (Pop pop : pops) {
            float t = (float) (((now - pop.time) / 1_000_000_000.0) / duration.get());
            // Quadratic fade-out; labels are skipped once t passes about 0.98, where fade drops
            // below 0.04.
            float fade = 1f - t * t;
            if (fade < 0.04f) continue;

            // The label starts 0.5 above the head and rises 0.8 blocks over the Duration.
            class_243 pos = follow(pop, tickDelta).method_1031(0, pop.height + 0.5 + t * 0.8, 0);
            String text = pop.count == 1 ? "Popped!" : "Popped x" + pop.count;
            RenderUtil.drawText(event, text, pos, FxRender.fade(FxRender.opaque(palette.at(0f)), fade), 0.55f);
        }
    }

    private static class_243 follow(Pop pop, float tickDelta) {
        // Looks the entity up by id each frame, so the effect follows a moving player and stays
        // put once they are gone.
        class_1297 entity = mc.field_1687.method_8469(pop.entityId);
        return entity != null ? entity.method_30950(tickDelta) : pop.pos;
    }
}

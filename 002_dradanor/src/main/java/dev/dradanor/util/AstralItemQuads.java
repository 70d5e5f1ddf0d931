/*
 * While AstralArmorModule.itemScoped() is true, item quad lists and ItemQuads are replaced by
 * copies. In each copied quad, only the item render type changes, and it is rebuilt by
 * AstralItemsModule.type from the texture of the original type. Otherwise the inputs come back
 * untouched. Both swap overloads share one identity-keyed cache of copies, guarded by
 * synchronizing on that map.
 */
package dev.dradanor.util;

import dev.dradanor.module.effects.AstralArmorModule;
import dev.dradanor.module.effects.AstralItemsModule;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.ItemQuads;
import net.minecraft.resources.Identifier;

public final class AstralItemQuads {
    private AstralItemQuads() {
    }

    /**
     * Keys are original lists or ItemQuads compared by identity, so an equal but distinct list
     * gets its own copy. Values are the replacement objects.
     */
    private static final Map<Object, Object> MADE = new IdentityHashMap<>();

    private static boolean on() {
        return AstralArmorModule.itemScoped();
    }

    // While active, returns copies of the quads with the astral item render type;
    // copies are cached by identity of the original list. Otherwise returns the input unchanged.
    public static List<BakedQuad> swap(List<BakedQuad> quads) {
        if (on() && quads != null && !quads.isEmpty())
            return list(quads);
        return quads;
    }

    private static List<BakedQuad> list(List<BakedQuad> quads) {
        // The lock is held only for the lookup, so two threads can both build a copy of the same
        // list. The later remember call then wins.
        synchronized (MADE) {
            Object made = MADE.get(quads);
            if (made != null)
                return (List<BakedQuad>) made;
        }
        List<BakedQuad> out = new ArrayList<>(quads.size());
        for (BakedQuad quad : quads)
            out.add(quad(quad));
        remember(quads, out);
        return out;
    }

    private static BakedQuad quad(BakedQuad q) {
        BakedQuad.MaterialInfo m = q.materialInfo();
        Identifier texture = VoidRender.textureOf(m.itemRenderType());
        // A quad whose render type yields no texture is kept as the same object.
        if (texture == null)
            return q;
        return new BakedQuad(q.position0(), q.position1(), q.position2(), q.position3(),
                q.packedUV0(), q.packedUV1(), q.packedUV2(), q.packedUV3(), q.direction(),
                info(m, AstralItemsModule.type(texture)));
    }

    private static void remember(Object from, Object to) {
        synchronized (MADE) {
            // Clearing everything once more than 8192 entries are held bounds the map's size.
            // Dropped copies are simply rebuilt on next use.
            if (MADE.size() > 8192)
                MADE.clear();
            MADE.put(from, to);
        }
    }

    public static ItemQuads swap(ItemQuads quads) {
        if (on() && quads != null && !quads.isEmpty()) {
            synchronized (MADE) {
                Object made = MADE.get(quads);
                if (made != null)
                    return (ItemQuads) made;
            }
            // Each of the three lists goes through list(), so each is also cached under its own
            // identity.
            ItemQuads swapped = new ItemQuads(
                    list(quads.all()), list(quads.solid()), list(quads.translucent()));
            remember(quads, swapped);
            return swapped;
        }
        return quads;
    }

    /**
     * Copies every material field except the item render type, which becomes the given type.
     */
    private static BakedQuad.MaterialInfo info(BakedQuad.MaterialInfo m, RenderType type) {
        return new BakedQuad.MaterialInfo(m.sprite(), m.layer(), type, m.itemGlintRenderType(),
                m.itemGlintSpecialRenderType(), m.tintIndex(), m.shadeDirectionOverride(), m.lightEmission());
    }
}

package dev.dradanor.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.dradanor.mixin.PostEffectPassAccessor;
import dev.dradanor.mixin.PostEffectProcessorAccessor;

import host.Host;

import java.nio.ByteBuffer;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/** What the hand, sky and model look tests share: the first-person hands of one frame, and a post effect's uniform. */
final class HandsAndPostEffectKit {
    private HandsAndPostEffectKit() {
    }

    /** Draws both first-person hands as the game's frame does and gives what was submitted. */
    static SubmitNodeCollector hands() {
        Minecraft mc = Host.client();
        SubmitNodeCollector collector = new SubmitNodeCollector();
        new FirstPersonHandsAndItemsRenderer(new ItemInHandRenderer(mc.getEntityRenderDispatcher().getPlayerRenderer(mc.player)))
            .submitHandsWithItems(0, new PoseStack(), collector, mc.player, 0xF000F0);
        return collector;
    }

    static List<SubmitNodeCollection.Node> parts(SubmitNodeCollector collector) {
        return collector.collection().nodes().stream().filter(n -> n.kind().startsWith("model part")).toList();
    }

    /** The first four floats of the named uniform block of the effect's first pass. */
    static float[] uniform(String effect, String block) {
        PostChain chain = Host.client().getShaderLoader().loadPostEffect(Identifier.fromNamespaceAndPath("dradanor", effect),
            java.util.Set.of(PostChain.MAIN));
        ByteBuffer data = ((PostEffectPassAccessor) ((PostEffectProcessorAccessor) chain).dradanor$getPasses().get(0))
            .dradanor$getUniformBuffers().get(block).data();
        return new float[] {data.getFloat(0), data.getFloat(4), data.getFloat(8), data.getFloat(12)};
    }

    /** Zeroes the named uniform block, so a later frame shows whether it was written again. */
    static void zero(String effect, String block) {
        PostChain chain = Host.client().getShaderLoader().loadPostEffect(Identifier.fromNamespaceAndPath("dradanor", effect),
            java.util.Set.of(PostChain.MAIN));
        ByteBuffer data = ((PostEffectPassAccessor) ((PostEffectProcessorAccessor) chain).dradanor$getPasses().get(0))
            .dradanor$getUniformBuffers().get(block).data();
        for (int i = 0; i < data.capacity(); i++) data.put(i, (byte) 0);
    }

    static boolean debugQuads(SubmitNodeCollector collector) {
        return collector.drawn().containsKey(RenderTypes.debugQuads());
    }
}

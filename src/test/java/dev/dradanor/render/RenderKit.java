package dev.dradanor.render;

import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.dradanor.DradaNor;
import dev.dradanor.SharedKit;
import dev.dradanor.mixin.PostEffectPassAccessor;
import dev.dradanor.mixin.PostEffectProcessorAccessor;
import dev.dradanor.module.Module;
import dev.dradanor.module.hud.ModuleNotificationsModule;
import dev.dradanor.setting.Setting;

import host.Host;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** What the render tests share: switching modules and settings, placing blocks, reading a frame, the first-person
 *  hands of one frame, a post effect's uniform, and the chat an action adds. */
final class RenderKit {
    private RenderKit() {
    }

    static <M extends Module> M module(Class<M> type) {
        return DradaNor.getModules().get(type);
    }

    @SuppressWarnings("unchecked")
    static <T> void set(Module module, String name, T value) {
        ((Setting<T>) module.getSettings().stream().filter(s -> s.getName().equals(name)).findFirst()
            .orElseThrow(() -> new AssertionError(module.getName() + " has no setting " + name))).set(value);
    }

    /** Sets blocks and remembers them, so {@link #clear} puts back air. */
    static final List<BlockPos> placed = new ArrayList<>();

    static void place(BlockPos pos, BlockState state) {
        Host.client().level.setBlock(pos, state, 3);
        placed.add(pos);
    }

    /** Turns every render module off and takes away the blocks the test placed. */
    static void clear() {
        for (Module m : DradaNor.getModules().getModules()) {
            if (m.isEnabled() && m.getClass().getPackageName().equals("dev.dradanor.module.render")) m.setEnabled(false);
        }
        for (BlockPos pos : placed) Host.client().level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        placed.clear();
        Host.client().player.setPos(0.5, 0, 0.5);
    }

    /** Runs n ticks and a frame. */
    static void ticks(int n) {
        for (int i = 0; i < n; i++) Host.tick();
        Host.frame();
    }

    static List<BufferBuilder.Vertex> drawnAt(BlockPos pos) {
        return SharedKit.drawnIn(new AABB(pos));
    }

    /** The texts the last level pass drew. */
    static List<String> texts() {
        return Host.lastLevel().texts().stream().map(t -> t.text()).toList();
    }

    static int vertexCount() {
        return Host.lastLevel().drawn().values().stream().mapToInt(b -> b.vertices().size()).sum();
    }

    /** The chat lines the action adds (with module notifications off, so reports go to the chat). */
    static List<String> chatAfter(Runnable action) {
        ModuleNotificationsModule notifications = module(ModuleNotificationsModule.class);
        boolean was = notifications.isEnabled();
        notifications.setEnabled(false);
        int before = Host.client().gui.hud.getChat().lines().size();
        try {
            action.run();
        } finally {
            notifications.setEnabled(was);
        }
        List<String> lines = Host.client().gui.hud.getChat().lines();
        return List.copyOf(lines.subList(before, lines.size()));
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

package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's GuiGraphicsExtractor, written from this project's calls alone (see stubs/README.md).
 * It draws nothing: each call is recorded as a line of text.
 */
public class GuiGraphicsExtractor {
    // --- recording (host) ---
    private final int width;
    private final int height;
    private final List<String> calls = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Draws into a GUI render state of its own, at the window's GUI size (LaptopWorld, WorldGui). */
    public GuiGraphicsExtractor(net.minecraft.client.Minecraft mc,
                                net.minecraft.client.renderer.state.gui.GuiRenderState state, int mouseX, int mouseY) {
        this(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        state.add(this);
    }

    /** What was drawn, in order. */
    public List<String> calls() {
        return calls;
    }

    protected void record(String call) {
        calls.add(call);
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("fill " + x1 + "," + y1 + " " + x2 + "," + y2 + " #" + Integer.toHexString(color));
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true); // plain text is drawn with a shadow
    }

    // --- pose, scissor, text with shadow, textures, gradients, items and skins ---
    private final org.joml.Matrix3x2fStack pose = new org.joml.Matrix3x2fStack(16);
    private final java.util.ArrayDeque<int[]> scissors = new java.util.ArrayDeque<>();

    /** The 2D transform later draws go through (push, scale, translate, pop). */
    public org.joml.Matrix3x2fStack pose() {
        return pose;
    }

    /** Clips later draws to the box until the matching disableScissor; boxes nest. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissors.push(new int[]{x1, y1, x2, y2});
        record("scissor " + x1 + "," + y1 + " " + x2 + "," + y2);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
        record("scissor off");
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        // The font lays the text out for drawing; that decides whether it gets a shadow.
        if (font != null) shadow = font.prepareText(text, x, y, color, shadow, 0).shadow();
        // Drawn under a transform: where the text's middle lands on the GUI too (where a click on it goes).
        org.joml.Vector2f at = pose.transformPosition(x + (font == null ? 0 : font.width(text)) / 2f, y + 4, new org.joml.Vector2f());
        String gui = new org.joml.Matrix3x2f(pose).equals(new org.joml.Matrix3x2f()) ? "" : " at gui " + Math.round(at.x) + "," + Math.round(at.y);
        record("text '" + text + "' " + x + "," + y + " #" + Integer.toHexString(color) + (shadow ? " shadow" : "") + gui);
    }

    public void text(Font font, net.minecraft.util.FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.text(), x, y, color, shadow);
    }

    public void text(Font font, net.minecraft.network.chat.Component text, int x, int y, int color, boolean shadow) {
        // A part whose style has a colour is drawn in it (the given colour's alpha kept), the rest in the given colour.
        List<String> own = new ArrayList<>();
        java.util.Set<Integer> colors = new java.util.HashSet<>();
        text.visit((style, part) -> {
            int c = style.getColor() == null ? color : color & 0xFF000000 | style.getColor().getValue();
            if (part.isEmpty()) return java.util.Optional.empty();
            colors.add(c);
            if (c != color) own.add(" '" + part + "' #" + Integer.toHexString(c));
            return java.util.Optional.empty();
        }, net.minecraft.network.chat.Style.EMPTY);
        text(font, text.getString(), x, y, colors.size() == 1 ? colors.iterator().next() : color, shadow);
        // Of a text in more than one colour, the parts in colours of their own follow, each with its colour.
        if (colors.size() > 1) calls.set(calls.size() - 1, calls.getLast() + String.join("", own));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int topColor, int bottomColor) {
        record("gradient " + x1 + "," + y1 + " " + x2 + "," + y2 + " #" + Integer.toHexString(topColor) + " #" + Integer.toHexString(bottomColor));
    }

    /** Draws the part (u, v, regionWidth, regionHeight) of a texture of textureWidth x textureHeight, scaled to width x height. */
    public void blit(com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline, net.minecraft.resources.Identifier texture, int x, int y,
                     float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        net.minecraft.client.renderer.texture.TextureManager.drawnWith(texture);
        record("blit " + texture + " " + x + "," + y + " " + width + "x" + height + " from " + u + "," + v + " " + regionWidth + "x" + regionHeight);
    }

    public void blit(com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline, net.minecraft.resources.Identifier texture, int x, int y,
                     float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight);
    }

    public void item(net.minecraft.world.item.ItemStack stack, int x, int y) {
        record("item " + stack + " " + x + "," + y);
    }

    /** A player model with the skin, turned by the angles, drawn in the box. */
    public void skin(net.minecraft.client.model.Model.Simple model, net.minecraft.resources.Identifier texture, float scale,
                     float rotationX, float rotationY, float pivotY, int x1, int y1, int x2, int y2) {
        record("skin " + texture + " " + x1 + "," + y1 + " " + x2 + "," + y2 + " scale " + scale);
    }

    /** An entity drawn in the box (inventory-style preview). */
    public void entity(net.minecraft.world.entity.LivingEntity entity, int x1, int y1, int x2, int y2, int size) {
        record("entity " + entity + " " + x1 + "," + y1 + " " + x2 + "," + y2 + " size " + size);
    }

    // --- an entity drawn in the box from its render state, with the gear it wears and holds (InventoryScreen's doll) ---
    public void entity(net.minecraft.client.renderer.entity.state.EntityRenderState state, int x1, int y1, int x2, int y2, int size) {
        String gear = state instanceof net.minecraft.client.renderer.entity.state.HumanoidRenderState h ? " wearing " + java.util.stream.Stream.of(h.headEquipment,
                h.chestEquipment, h.legsEquipment, h.feetEquipment, h.rightHandItemStack, h.leftHandItemStack).filter(s -> !s.isEmpty()).toList() : "";
        record("entity " + state.id + " " + x1 + "," + y1 + " " + x2 + "," + y2 + " size " + size + gear);
    }

    /** A blit tinted by {@code color} (LedgerModule). */
    public void blit(com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline, net.minecraft.resources.Identifier texture, int x, int y,
                     float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight,
                     int color) {
        net.minecraft.client.renderer.texture.TextureManager.drawnWith(texture);
        record("blit " + texture + " " + x + "," + y + " " + width + "x" + height + " from " + u + "," + v + " " + regionWidth
                + "x" + regionHeight + " #" + Integer.toHexString(color));
    }

    /** A stack's count and durability bar drawn over its slot (NametagsModule, ArmorModule). */
    public void drawStackOverlay(Font font, net.minecraft.world.item.ItemStack stack, int x, int y) {
        record("item overlay " + stack + " " + x + "," + y);
    }

    /** A sprite of the GUI atlas stretched over the box (PotionEffectsModule, the vanilla effect icons). */
    public void blitSprite(com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline, net.minecraft.resources.Identifier sprite,
                           int x, int y, int width, int height) {
        record("sprite " + sprite + " " + x + "," + y + " " + width + "x" + height);
    }

    // --- a GUI sprite (the HUD's hotbar) ---
    public void drawGuiTexture(com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline, net.minecraft.resources.Identifier sprite,
                               int x, int y, int width, int height) {
        calls.add("sprite " + sprite + " at " + x + "," + y + " " + width + "x" + height);
    }

    // --- text with a shadow, plain or centred on x (DrawingScreen, FormationMakerScreen, GoliathPickerScreen) ---
    public void drawTextWithShadow(Font font, net.minecraft.util.FormattedCharSequence text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void drawCenteredTextWithShadow(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }
}

package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;

/**
 * Stand-in for the game's Hud, written from this project's calls alone (see stubs/README.md).
 */
public class Hud {
    // --- chat (host) ---
    private final ChatComponent chat = new ChatComponent();

    public ChatComponent getChat() {
        return chat;
    }

    // --- hidden HUD (F1) and the action bar line (Mc) ---
    // Whether it is hidden is the options' hideGui (what 001 reads), so the two never disagree.
    private net.minecraft.network.chat.Component overlayMessage;

    public boolean isHidden() {
        return net.minecraft.client.Minecraft.getInstance().options.hideGui;
    }

    public void toggle() {
        net.minecraft.client.Options options = net.minecraft.client.Minecraft.getInstance().options;
        options.hideGui = !options.hideGui;
    }

    /** Sets the line shown above the hotbar. */
    public void setOverlayMessage(net.minecraft.network.chat.Component message, boolean animate) {
        overlayMessage = message;
    }

    /** The sprite an effect's icon is drawn from: mob_effect/NAME. */
    public static net.minecraft.resources.Identifier getMobEffectSprite(net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect) {
        return net.minecraft.resources.Identifier.withDefaultNamespace("mob_effect/" + effect.value().getDescriptionId());
    }

    // --- the HUD's parts, each drawn into the extractor (the mod's HUD mixins) ---
    private final net.minecraft.client.Minecraft minecraft() {
        return net.minecraft.client.Minecraft.getInstance();
    }

    /** A line of the sidebar: the holder's name and its score. */
    public record DisplayEntry(net.minecraft.network.chat.Component name, net.minecraft.network.chat.Component score, int scoreWidth) {
    }

    public static final net.minecraft.resources.Identifier HOTBAR_SELECTION_SPRITE =
            net.minecraft.resources.Identifier.withDefaultNamespace("hud/hotbar_selection");

    /** The whole HUD, in the game's order. */
    public void extractRenderState(GuiGraphicsExtractor graphics, net.minecraft.client.DeltaTracker delta) {
        if (isHidden()) return;
        renderCrosshair(graphics, delta);
        renderMainHud(graphics, delta);
        renderStatusEffectOverlay(graphics, delta);
        renderScoreboardSidebar(graphics, delta);
        renderTitleAndSubtitle(graphics, delta);
        renderBossOverlay(graphics, delta);
        renderPlayerList(graphics, delta);
    }

    public void renderCrosshair(GuiGraphicsExtractor graphics, net.minecraft.client.DeltaTracker delta) {
        graphics.drawGuiTexture(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED,
                net.minecraft.resources.Identifier.withDefaultNamespace("hud/crosshair"), graphics.guiWidth() / 2 - 7, graphics.guiHeight() / 2 - 7, 15, 15);
    }

    public void renderMainHud(GuiGraphicsExtractor graphics, net.minecraft.client.DeltaTracker delta) {
        renderHotbar(graphics, delta);
        renderHeldItemTooltip(graphics);
    }

    private void renderHotbar(GuiGraphicsExtractor graphics, net.minecraft.client.DeltaTracker delta) {
        var player = minecraft().player;
        if (player == null) return;
        int left = graphics.guiWidth() / 2 - 91;
        int top = graphics.guiHeight() - 22;
        graphics.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED,
                net.minecraft.resources.Identifier.withDefaultNamespace("hud/hotbar"), left, top, 182, 22);
        graphics.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, HOTBAR_SELECTION_SPRITE,
                left - 1 + player.getInventory().getSelectedSlot() * 20, top - 1, 24, 23);
        for (int i = 0; i < 9; i++) {
            renderHotbarItem(graphics, left + 3 + i * 20, top + 3, delta, player, player.getInventory().getItem(i), i + 1);
        }
    }

    private void renderHotbarItem(GuiGraphicsExtractor graphics, int x, int y, net.minecraft.client.DeltaTracker delta,
                                  net.minecraft.world.entity.player.Player player, net.minecraft.world.item.ItemStack stack, int seed) {
        if (!stack.isEmpty()) graphics.item(stack, x, y);
    }

    public void renderHeldItemTooltip(GuiGraphicsExtractor graphics) {
        var player = minecraft().player;
        if (player == null || player.getMainHandItem().isEmpty()) return;
        graphics.text(minecraft().font, player.getMainHandItem().getHoverName(), graphics.guiWidth() / 2, graphics.guiHeight() - 59, 0xFFFFFFFF, true);
    }

    public void renderStatusEffectOverlay(GuiGraphicsExtractor graphics, net.minecraft.client.DeltaTracker delta) {
        var player = minecraft().player;
        if (player == null) return;
        int x = graphics.guiWidth() - 25;
        for (var effect : player.getActiveEffects()) {
            graphics.drawGuiTexture(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, getMobEffectSprite(effect.getEffect()), x, 1, 24, 24);
            x -= 25;
        }
    }

    /** The sidebar of an objective: its title, then each holder's name and score. Declared before the other overload. */
    private void renderScoreboardSidebar(GuiGraphicsExtractor graphics, net.minecraft.world.scores.Objective objective) {
        net.minecraft.network.chat.Component title = objective.getDisplayName();
        int y = graphics.guiHeight() / 2;
        graphics.text(minecraft().font, title, graphics.guiWidth() - 100, y, 0xFFFFFFFF, false);
        for (var score : minecraft().level.getScoreboard().listPlayerScores(objective)) {
            DisplayEntry entry = new DisplayEntry(score.display() != null ? score.display() : net.minecraft.network.chat.Component.literal(score.owner()),
                    net.minecraft.network.chat.Component.literal(String.valueOf(score.value())), 0);
            y += 9;
            graphics.text(minecraft().font, entry.name, graphics.guiWidth() - 100, y, 0xFFFFFFFF, false);
            graphics.text(minecraft().font, entry.score, graphics.guiWidth() - 20, y, 0xFFFF5555, false);
        }
    }

    public void renderScoreboardSidebar(GuiGraphicsExtractor graphics, net.minecraft.client.DeltaTracker delta) {
        if (minecraft().level == null) return;
        net.minecraft.world.scores.Objective objective = minecraft().level.getScoreboard().getDisplayObjective(net.minecraft.world.scores.DisplaySlot.SIDEBAR);
        if (objective != null) renderScoreboardSidebar(graphics, objective);
    }

    private net.minecraft.network.chat.Component title;

    public void setTitle(net.minecraft.network.chat.Component title) {
        this.title = title;
    }

    public void renderTitleAndSubtitle(GuiGraphicsExtractor graphics, net.minecraft.client.DeltaTracker delta) {
        if (title != null) graphics.text(minecraft().font, title, graphics.guiWidth() / 2, graphics.guiHeight() / 2 - 20, 0xFFFFFFFF, true);
    }

    public void renderOverlay(GuiGraphicsExtractor graphics, net.minecraft.resources.Identifier texture, float opacity) {
        graphics.drawGuiTexture(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, texture, 0, 0, graphics.guiWidth(), graphics.guiHeight());
    }

    public void renderVignetteOverlay(GuiGraphicsExtractor graphics, net.minecraft.world.entity.Entity entity) {
        graphics.drawGuiTexture(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED,
                net.minecraft.resources.Identifier.withDefaultNamespace("misc/vignette"), 0, 0, graphics.guiWidth(), graphics.guiHeight());
    }

    public void renderPortalOverlay(GuiGraphicsExtractor graphics, float strength) {
        if (strength > 0) graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), ((int) (strength * 255) << 24) | 0x8000FF);
    }

    public void renderNauseaOverlay(GuiGraphicsExtractor graphics, float strength) {
        if (strength > 0) graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), ((int) (strength * 255) << 24) | 0x40FF40);
    }

    public void renderBossOverlay(GuiGraphicsExtractor graphics, net.minecraft.client.DeltaTracker delta) {
        int y = 12;
        for (BossBar bar : bossEvents.values()) {
            graphics.text(minecraft().font, bar.name(), graphics.guiWidth() / 2, y - 9, 0xFFFFFFFF, true);
            graphics.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED,
                    net.minecraft.resources.Identifier.withDefaultNamespace("boss_bar/white_progress"), graphics.guiWidth() / 2 - 91, y, (int) (182 * bar.progress()), 5);
            y += 19;
        }
    }

    // --- the boss bars the server's boss events hold, drawn by renderBossOverlay ---
    /** A boss bar: its name and how full it is (0 to 1). */
    public record BossBar(net.minecraft.network.chat.Component name, float progress) {
    }

    /** The boss bars shown, by the boss event's id. */
    public final java.util.Map<java.util.UUID, BossBar> bossEvents = new java.util.LinkedHashMap<>();

    /** Whether the tab list is shown (its key held). */
    public boolean showPlayerList;

    public void renderPlayerList(GuiGraphicsExtractor graphics, net.minecraft.client.DeltaTracker delta) {
        if (minecraft().getConnection() == null || !showPlayerList) return;
        // The tab list shows only when someone is listed (InGameHudMixin reads this call).
        if (minecraft().getConnection().getListedPlayerListEntries().isEmpty()) return;
        getTabList().render(graphics, graphics.guiWidth());
    }

    // --- the tab list drawn by renderPlayerList (PlayerListHudMixin) ---
    private net.minecraft.client.gui.components.PlayerTabOverlay tabList;

    public net.minecraft.client.gui.components.PlayerTabOverlay getTabList() {
        if (tabList == null) tabList = new net.minecraft.client.gui.components.PlayerTabOverlay(minecraft());
        return tabList;
    }

    // --- the subtitle and how long titles show (MediaBaseFinderModule) ---
    private net.minecraft.network.chat.Component subtitle;
    private int titleFadeInTime;
    private int titleStayTime;
    private int titleFadeOutTime;

    public void setSubtitle(net.minecraft.network.chat.Component subtitle) {
        this.subtitle = subtitle;
    }

    /** Ticks a title takes to fade in, stays, and takes to fade out. */
    public void setTimes(int fadeIn, int stay, int fadeOut) {
        titleFadeInTime = fadeIn;
        titleStayTime = stay;
        titleFadeOutTime = fadeOut;
    }

    /** The title and subtitle set last (the stand-in's own, for tests). */
    public net.minecraft.network.chat.Component title() {
        return title;
    }

    public net.minecraft.network.chat.Component subtitle() {
        return subtitle;
    }
}

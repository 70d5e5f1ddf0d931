package dev.dradanor.gui;

import dev.dradanor.account.Accounts;
import dev.dradanor.account.SessionSwitch;
import dev.dradanor.util.GLFW;
import dev.dradanor.util.Mc;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.User;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Switches the account used for this session among the saved ones. Typing a name and pressing
 * Enter saves an offline account by that name; a click on a saved account switches to it (a right
 * click removes it); the first row goes back to the launched account.
 */
public class AccountSwitcherScreen extends Screen {

    private static final int ROW = 14;
    private static final int TOP = 40;

    private final Screen parent;
    private String typed = "";

    public AccountSwitcherScreen(Screen parent) {
        super(Component.literal("Switch Account"));
        this.parent = parent;
    }

    private int left() {
        return width / 2 - 100;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float partialTick) {
        context.fill(0, 0, width, height, Theme.dim());
        int x = left();
        User active = SessionSwitch.switched() ? SessionSwitch.current() : net.minecraft.client.Minecraft.getInstance().getUser();
        context.text(font, "Switch Account (now: " + (active == null ? "?" : active.getName()) + ")", x, 12, Theme.accent());
        context.text(font, "New offline account: " + typed + "_", x, 24, Theme.text());
        context.text(font, "Launched account", x, TOP, SessionSwitch.switched() ? Theme.text() : Theme.accent());
        int y = TOP + ROW;
        for (Accounts.Account a : Accounts.all()) {
            boolean on = SessionSwitch.switched() && SessionSwitch.current().getProfileId().equals(a.id());
            context.text(font, a.name(), x, y, on ? Theme.accent() : Theme.text());
            y += ROW;
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int row = (int) Math.floor((event.y() - TOP) / ROW);
        if (row == 0) {
            SessionSwitch.use(null);
            return true;
        }
        List<Accounts.Account> all = Accounts.all();
        if (row < 1 || row > all.size()) return false;
        Accounts.Account a = all.get(row - 1);
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) Accounts.remove(a.id());
        else SessionSwitch.use(new User(a.name(), a.id()));
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!event.isAllowedChatCharacter() || typed.length() >= 16) return false;
        typed += event.codepointAsString();
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        if (input.key() == GLFW.GLFW_KEY_BACKSPACE && !typed.isEmpty()) {
            typed = typed.substring(0, typed.length() - 1);
        } else if (input.key() == GLFW.GLFW_KEY_ENTER && !typed.isBlank()) {
            String name = typed.trim();
            // An offline account's id is made from its name, as the game does for offline players.
            Accounts.add(new Accounts.Account(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8))));
            typed = "";
        } else if (input.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onClose() {
        Mc.setScreen(parent);
    }
}

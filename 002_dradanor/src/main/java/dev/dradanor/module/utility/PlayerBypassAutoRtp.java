package dev.dradanor.module.utility;

import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.ChatUtil;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

/**
 * Player Bypass's Auto RTP: sends the RTP command, waits for the teleport (sending again after the
 * timeout), scans there for the scan time, waits the delay and goes again, until a find stops it or the
 * most RTPs are used. When the command opens a menu, the item named by Menu Item is clicked.
 */
final class PlayerBypassAutoRtp {
    private enum State { IDLE, SEND, TELEPORT, SCAN }

    private final Module module;
    private final BoolSetting enabled;
    private final StringSetting command;
    private final NumberSetting scanTime;
    private final NumberSetting delay;
    private final NumberSetting timeout;
    private final NumberSetting max;
    private final StringSetting menuItem;
    private final BoolSetting showCoordinates;

    private State state = State.IDLE;
    private int timer;
    private int cooldown;
    private int rtps;
    private boolean menuOpened;

    PlayerBypassAutoRtp(Module module, BoolSetting enabled, StringSetting command, NumberSetting scanTime,
                        NumberSetting delay, NumberSetting timeout, NumberSetting max, BoolSetting stopOnSuspect,
                        StringSetting menuItem, BoolSetting sound, BoolSetting showCoordinates) {
        this.module = module;
        this.enabled = enabled;
        this.command = command;
        this.scanTime = scanTime;
        this.delay = delay;
        this.timeout = timeout;
        this.max = max;
        this.menuItem = menuItem;
        this.showCoordinates = showCoordinates;
    }

    void start() {
        rtps = 0;
        state = State.SEND;
    }

    void stopByUser() {
        state = State.IDLE;
    }

    /** The next RTP goes without waiting out the delay. */
    void forgetCooldown() {
        cooldown = 0;
    }

    /** Stops the runner at a find and says where; false when it was not running (the caller reports it). */
    boolean baseSpotted(int x, int z, boolean disconnect) {
        if (state == State.IDLE) return false;
        stop("found a player" + (showCoordinates.get() ? " at " + x + ", " + z : "") + " after " + rtps + " RTPs");
        return true;
    }

    void onTick() {
        Minecraft mc = Minecraft.getInstance();
        if (state == State.IDLE || mc.player == null || mc.getConnection() == null) return;
        if (menuOpened) clickMenuItem(mc);
        switch (state) {
            case SEND -> {
                if (cooldown > 0) {
                    cooldown--;
                    return;
                }
                if (max.getInt() > 0 && rtps >= max.getInt()) {
                    stop("used all " + rtps + " RTPs");
                    return;
                }
                rtps++;
                state = State.TELEPORT;
                timer = (int) (timeout.get().doubleValue() * 20);
                mc.getConnection().sendCommand(command.get().trim());
            }
            case TELEPORT -> {
                if (--timer <= 0) state = State.SEND; // no teleport came: send again
            }
            case SCAN -> {
                if (--timer <= 0) {
                    state = State.SEND;
                    cooldown = (int) (delay.get().doubleValue() * 20);
                }
            }
            default -> {
            }
        }
    }

    void onReceive(Packet<?> packet) {
        if (state != State.TELEPORT) return;
        if (packet instanceof ClientboundPlayerPositionPacket) {
            state = State.SCAN;
            timer = (int) (scanTime.get().doubleValue() * 20);
        } else if (packet instanceof ClientboundOpenScreenPacket && !menuItem.get().isBlank()) {
            menuOpened = true;
        }
    }

    /** An RTP command typed by hand while running counts as this runner's. */
    void onSend(Packet<?> packet) {
        if (state == State.SEND && packet instanceof ServerboundChatCommandPacket sent
                && sent.command().equalsIgnoreCase(command.get().trim())) {
            rtps++;
            state = State.TELEPORT;
            timer = (int) (timeout.get().doubleValue() * 20);
        }
    }

    private void clickMenuItem(Minecraft mc) {
        AbstractContainerMenu menu = mc.player.containerMenu;
        if (menu == null || menu == mc.player.inventoryMenu) return;
        menuOpened = false;
        String wanted = menuItem.get().trim().toLowerCase(Locale.ROOT);
        for (Slot slot : menu.slots) {
            if (slot.getItem().getHoverName().getString().toLowerCase(Locale.ROOT).contains(wanted)) {
                mc.gameMode.handleInventoryMouseClick(menu.containerId, slot.index, 0, ClickType.PICKUP, mc.player);
                return;
            }
        }
    }

    private void stop(String why) {
        state = State.IDLE;
        enabled.set(false);
        ChatUtil.info(module.getName() + ": Auto RTP stopped, " + why);
    }
}

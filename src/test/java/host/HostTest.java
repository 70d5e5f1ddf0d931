package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.OnTheHost;
import dev.dradanor.mixin.ChatHudAccessor;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.client.GuiMessage;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundChatPacket;

import org.junit.jupiter.api.Test;

class HostTest extends OnTheHost {
    @Test
    void accessorMixinReachesTheChatLines() {
        ChatComponent chat = mc.gui.hud.getChat();
        ChatHudAccessor accessor = assertInstanceOf(ChatHudAccessor.class, chat);
        chat.addClientSystemMessage(Component.literal("first"));
        chat.addClientSystemMessage(Component.literal("second"));
        List<GuiMessage> messages = accessor.dradanor$getMessages();
        assertEquals("second", messages.getFirst().content().getString());
        // Dropping the newest line and refreshing takes it off the shown lines too.
        messages.removeFirst();
        accessor.dradanor$refresh();
        assertEquals("first", chat.lines().getLast());
    }

    @Test
    void typedChatGoesOutAndQuitStopsTheClient() {
        assertTrue(Host.line("hello there"));
        List<Packet<?>> sent = mc.getConnection().getConnection().sent();
        assertEquals(new ServerboundChatPacket("hello there"), sent.getLast());

        AtomicBoolean stopping = new AtomicBoolean();
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> stopping.set(client == mc));
        assertFalse(Host.line(":quit"));
        assertTrue(stopping.get());
    }
}

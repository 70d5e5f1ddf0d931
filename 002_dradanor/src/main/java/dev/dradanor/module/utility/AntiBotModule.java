package dev.dradanor.module.utility;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;

import net.minecraft.world.entity.player.Player;

/** Anti Bot: a player the tab list doesn't know is a bot (a server's fake), never a target. */
public class AntiBotModule extends Module {
    public AntiBotModule() {
        super("Anti Bot", "Ignores players that are not in the tab list", Category.PLAYER);
    }

    public static boolean isBot(Player player) {
        if (!DradaNor.getModules().get(AntiBotModule.class).isEnabled() || mc.getConnection() == null) return false;
        return mc.getConnection().getPlayerInfo(player.getUUID()) == null;
    }
}

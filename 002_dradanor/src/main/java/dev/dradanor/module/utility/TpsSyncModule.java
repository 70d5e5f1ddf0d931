package dev.dradanor.module.utility;

import dev.dradanor.module.Category;

/**
 * TPS Sync: while it is on, the client ticks as fast as the server does (see {@code TickRate}).
 */
public class TpsSyncModule extends dev.dradanor.module.Module {
    public TpsSyncModule() {
        super("TPS Sync", "Runs the game at the server's tick rate", Category.WORLD);
    }
}

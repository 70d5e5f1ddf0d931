package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's FishingHook, written from this project's calls alone (see stubs/README.md).
 * The bobber: what it hooked and whether a fish is biting, as the server reports them; it is its owner's hook
 * until it leaves the level.
 */
public class FishingHook extends Projectile {
    private Entity hookedIn;
    private boolean biting;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
    }

    public Entity getHookedIn() {
        return hookedIn;
    }

    @Override
    public void setOwner(Entity owner) {
        super.setOwner(owner);
        if (owner instanceof net.minecraft.world.entity.player.Player player) player.fishHook = this;
    }

    /** The server's part, played here: a hook whose owner is gone or holds no rod is taken out of the level. */
    @Override
    public void tick() {
        super.tick();
        if (getOwner() instanceof net.minecraft.world.entity.player.Player player && !player.isRemoved()
                && (player.getMainHandItem().getItem() instanceof net.minecraft.world.item.FishingRodItem || player.getOffhandItem().getItem() instanceof net.minecraft.world.item.FishingRodItem)) return;
        net.minecraft.client.Minecraft.getInstance().getConnection().getConnection().channelRead0(null, new net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket(getId()));
    }

    @Override
    public void discard() {
        super.discard();
        if (getOwner() instanceof net.minecraft.world.entity.player.Player player && player.fishHook == this) player.fishHook = null;
    }

    // --- a fish biting, as the server's entity data says ---
    public static final int DATA_BITING = 9;

    @Override
    public void onSyncedDataUpdated(net.minecraft.network.syncher.SynchedEntityData.DataValue<?> data) {
        if (data.id() == DATA_BITING) biting = (Boolean) data.value();
    }
}

package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Stand-in for the game's RemotePlayer, written from this project's calls alone: another player as the
 * client sees it, moved to where it was told it is.
 */
public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, GameProfile profile) {
        super(level);
        this.profile = profile;
        setUUID(profile.id());
    }

    private final GameProfile profile;

    @Override
    public GameProfile getGameProfile() {
        return profile;
    }

    @Override
    public void tick() {
        super.tick();
        tickHeadTurn();
    }

    /** Its own movement: a share of the way to where it was told it is (its walk follows it). */
    @Override
    public void aiStep() {
        getInterpolation().interpolate();
        super.aiStep();
    }
}

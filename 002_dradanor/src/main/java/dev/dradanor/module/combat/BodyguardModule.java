package dev.dradanor.module.combat;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Bodyguard: this client guards a player (its ward). Whoever hurts this player or the ward becomes
 * the target; the ward is never one. Low Power lets the game render and load less while it runs.
 */
public class BodyguardModule extends Module {
    private final StringSetting ward = add(new StringSetting("Ward", "The player this client guards", ""));
    private final BoolSetting lowPowerMode = add(new BoolSetting("Low Power", "Render and load less while guarding", true));
    private final NumberSetting fps = add(new NumberSetting("Low Power FPS", "Frame rate cap in low power", 10, 1, 60, 1));
    private final BoolSetting acceptPacks = add(new BoolSetting("Accept Packs", "Take the server's resource packs", false));

    private Player target;

    public BodyguardModule() {
        super("Bodyguard", "Guards a player and fights whoever hurts them", Category.LEGIT);
    }

    /** Whether the guard runs on and saves power. */
    public static boolean lowPower() {
        BodyguardModule module = DradaNor.getModules() == null ? null : DradaNor.getModules().get(BodyguardModule.class);
        return module != null && module.isEnabled() && module.lowPowerMode.get();
    }

    public int lowPowerFps() {
        return fps.getInt();
    }

    /** Whether server resource packs are taken (always while the module is off). */
    public boolean acceptsPacks() {
        return !isEnabled() || acceptPacks.get();
    }

    /** The player being fought, while it is alive and here. */
    public Player getTarget() {
        if (target != null && (!target.isAlive() || target.isRemoved())) target = null;
        return target;
    }

    /** Someone hurt a living entity: the player who hurt this player or the ward becomes the target. */
    public void onDamaged(LivingEntity hurt, DamageSource source) {
        if (!isEnabled() || mc.player == null) return;
        Entity attacker = source.getEntity();
        if (!(attacker instanceof Player player) || player == mc.player || protects(player)) return;
        if (hurt == mc.player || isWard(hurt)) target = player;
    }

    private boolean isWard(Entity entity) {
        return entity instanceof Player player && !ward.get().isBlank()
                && player.getName().getString().equalsIgnoreCase(ward.get().trim());
    }

    /** The ward is never a target while guarding. */
    public static boolean protects(Entity entity) {
        BodyguardModule module = DradaNor.getModules().get(BodyguardModule.class);
        return module.isEnabled() && module.isWard(entity);
    }

    @Override
    protected void onDisable() {
        target = null;
    }
}

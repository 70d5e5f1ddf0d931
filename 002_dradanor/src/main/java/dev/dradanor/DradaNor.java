package dev.dradanor;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.event.WorldBuffers;
import dev.dradanor.manager.CommandManager;
import dev.dradanor.manager.ConfigManager;
import dev.dradanor.manager.FriendManager;
import dev.dradanor.manager.RotationManager;
import dev.dradanor.manager.WaypointManager;
import dev.dradanor.module.ModuleManager;
import dev.dradanor.module.render.MotionBlurModule;
import dev.dradanor.module.render.PinkSkyModule;
import dev.dradanor.util.TextInput;

import lombok.Getter;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point for DradaNor. Creates the managers and wires the module
 * manager into the game tick, HUD, and world-render callbacks.
 *
 * <p>Lifecycle:
 * <ul>
 *   <li>{@link #onInitializeClient} constructs the managers, loads their
 *       stored state, and registers Fabric callbacks.</li>
 *   <li>{@link ClientTickEvents#START_CLIENT_TICK} drives
 *       {@link ModuleManager#onTick()} on the client thread.</li>
 *   <li>{@link HudElementRegistry} dispatches {@link ModuleManager#onRender2D}
 *       during the HUD pass.</li>
 *   <li>{@link LevelRenderEvents#COLLECT_SUBMITS} dispatches
 *       {@link ModuleManager#onRender3D} and flushes the {@link WorldBuffers}.</li>
 *   <li>The config is saved when the client stops.</li>
 * </ul>
 */
public class DradaNor implements ClientModInitializer {
    /**
     * NAME is also used as the mod id for the version lookup, the logger name and the namespace of
     * the HUD element identifier, so changing it changes all three.
     */
    public static final String NAME = "dradanor";
    /**
     * VERSION drops any build metadata after "+", so "1.2.0+build.5" becomes "1.2.0". It falls
     * back to "dev" when no mod container with id NAME is found.
     */
    public static final String VERSION = FabricLoader.getInstance()
        .getModContainer(NAME)
        .map(c -> c.getMetadata().getVersion().getFriendlyString().split("\\+")[0])
        .orElse("dev");
    public static final Logger LOGGER = LoggerFactory.getLogger(NAME);

    private static ModuleManager modules;
    private static RotationManager rotations;
    @Getter
    private static ConfigManager config;
    @Getter
    private static FriendManager friends;
    @Getter
    private static WaypointManager waypoints;
    @Getter
    private static CommandManager commands;

    @Override
    public void onInitializeClient() {
        rotations = new RotationManager();
        modules = new ModuleManager();
        // Loaded before any render callbacks fire.
        friends = new FriendManager();
        friends.load();
        waypoints = new WaypointManager();
        waypoints.load();
        commands = new CommandManager();
        config = new ConfigManager();
        config.load();

        ClientTickEvents.START_CLIENT_TICK.register(client -> {
            // Run any post-motion work deferred from the previous tick.
            modules.runDeferredPostMotion();
            modules.onTick();
            // After modules tick.
            TextInput.sync();
        });
        // addLast registers the HUD element after those already registered at this point.
        HudElementRegistry.addLast(
            Identifier.fromNamespaceAndPath(NAME, "hud"),
            (graphics, deltaTracker) -> modules.onRender2D(graphics, deltaTracker.getGameTimeDeltaPartialTick(true))
        );
        LevelRenderEvents.COLLECT_SUBMITS.register(context -> {
            // A fresh WorldBuffers is wrapped around each frame's submit collector. endBatch runs
            // only after every module's onRender3D, so all modules' submissions are flushed
            // together.
            WorldBuffers buffers = new WorldBuffers(context.submitNodeCollector());
            modules.onRender3D(new Render3DEvent(context.poseStack(), buffers, context.levelState().cameraRenderState));
            buffers.endBatch();
        });
        // Post-process passes after the level has rendered: PinkSkyModule grades
        // the world first, then MotionBlurModule is applied on top.
        LevelRenderEvents.END_MAIN.register(context -> {
            modules.get(PinkSkyModule.class).gradeWorld();
            modules.get(MotionBlurModule.class).apply();
        });

        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> config.save());

        LOGGER.info("{} {} loaded", NAME, VERSION);
    }

    /** Convenience accessor for the active module manager. */
    public static ModuleManager getModules() { return modules; }

    /** Convenience accessor for the server rotation manager. */
    public static RotationManager getRotations() { return rotations; }

    /** True if the module manager exists and the module of the given type is enabled. */
    public static boolean isEnabled(Class<? extends dev.dradanor.module.Module> type) {
        // The null check makes this return false when it is called before onInitializeClient has
        // created the module manager.
        return modules != null && modules.get(type).isEnabled();
    }
}

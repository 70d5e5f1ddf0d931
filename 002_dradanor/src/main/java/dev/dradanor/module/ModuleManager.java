package dev.dradanor.module;

import dev.dradanor.event.PacketEvent;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.Grim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds every module of the build, each constructed once, and hands the game's hooks to the enabled
 * ones. A key press also toggles the modules bound to that key. {@code .perf} measures for a few
 * seconds how long each module's hooks take.
 */
public class ModuleManager {
    private final List<Module> modules = new ArrayList<>();
    private final Map<Class<?>, Module> byClass = new HashMap<>();

    /** True between a pre-motion and its post-motion; a pre-motion left without one is finished next tick. */
    private boolean postMotionPending;

    // .perf: when the measurement ends (System.nanoTime), the time each module took, the frames drawn.
    private long profileEnd = -1;
    private long profileStart;
    private final Map<Module, Long> profileNanos = new LinkedHashMap<>();
    private int profileFrames;

    public ModuleManager() {
        // Every module of the build, once; a part's modules are added here when the part comes in.
        add(new dev.dradanor.module.client.ClickGuiModule());
        add(new dev.dradanor.module.client.ClientSyncModule());
        add(new dev.dradanor.module.client.ConfigsModule());
        add(new dev.dradanor.module.client.FakePlayerModule());
        add(new dev.dradanor.module.client.MoveFixModule());
        add(new dev.dradanor.module.client.AntiVanishModule());
        add(new dev.dradanor.module.client.DiscordPresenceModule());
        add(new dev.dradanor.module.client.HudModule());
        add(new dev.dradanor.module.client.LarpOnlyModule());
        add(new dev.dradanor.module.client.NoInvLeakModule());
        add(new dev.dradanor.module.donut.TorchFlipModule());
        add(new dev.dradanor.module.combat.AuraModule());
        add(new dev.dradanor.module.combat.AutoAnchorModule());
        add(new dev.dradanor.module.combat.AutoCrystalModule());
        add(new dev.dradanor.module.combat.AutoFireStopModule());
        add(new dev.dradanor.module.combat.AutoWebEscapeModule());
        add(new dev.dradanor.module.combat.BacktrackModule());
        add(new dev.dradanor.module.combat.BodyguardModule());
        add(new dev.dradanor.module.combat.CrystalBotModule());
        add(new dev.dradanor.module.combat.CrystalOptimizerModule());
        add(new dev.dradanor.module.combat.GuardCommandModule());
        add(new dev.dradanor.module.combat.HitCrystalModule());
        add(new dev.dradanor.module.combat.LegitAuraModule());
        add(new dev.dradanor.module.combat.LegitPotModule());
        add(new dev.dradanor.module.combat.LegitSelfTrapModule());
        add(new dev.dradanor.module.combat.LegitSurroundModule());
        add(new dev.dradanor.module.combat.LegitTotemModule());
        add(new dev.dradanor.module.combat.TrapModule());
        add(new dev.dradanor.module.combat.AimAssistModule());
        add(new dev.dradanor.module.combat.AntiTrapModule());
        add(new dev.dradanor.module.combat.AutoBasePlaceModule());
        add(new dev.dradanor.module.combat.AutoCartModule());
        add(new dev.dradanor.module.combat.AutoDripstoneModule());
        add(new dev.dradanor.module.combat.AutoGappleModule());
        add(new dev.dradanor.module.combat.AutoMineModule());
        add(new dev.dradanor.module.combat.AutoNetheriteScrapModule());
        add(new dev.dradanor.module.combat.AutoSweetBerriesModule());
        add(new dev.dradanor.module.combat.AutoTotemModule());
        add(new dev.dradanor.module.combat.AutoWebModule());
        add(new dev.dradanor.module.combat.BlockerModule());
        add(new dev.dradanor.module.combat.BurrowModule());
        add(new dev.dradanor.module.combat.CriticalsModule());
        add(new dev.dradanor.module.combat.CrystalTapModule());
        add(new dev.dradanor.module.combat.EscapeModule());
        add(new dev.dradanor.module.combat.HitBoxesModule());
        add(new dev.dradanor.module.combat.HoleFillerModule());
        add(new dev.dradanor.module.combat.HoverTotemModule());
        add(new dev.dradanor.module.combat.KeyThrowModule());
        add(new dev.dradanor.module.combat.KnockbackDelayModule());
        add(new dev.dradanor.module.combat.LegitAnchorModule());
        add(new dev.dradanor.module.combat.LegitCrystalModule());
        add(new dev.dradanor.module.combat.LungeSwapModule());
        add(new dev.dradanor.module.combat.MaceKillerModule());
        add(new dev.dradanor.module.combat.MainhandTotemModule());
        add(new dev.dradanor.module.combat.MoreKnockbackModule());
        add(new dev.dradanor.module.combat.OffhandModule());
        add(new dev.dradanor.module.combat.PvpInventoryModule());
        add(new dev.dradanor.module.combat.QuiverModule());
        add(new dev.dradanor.module.combat.RodSwapModule());
        add(new dev.dradanor.module.combat.SelfTrapModule());
        add(new dev.dradanor.module.combat.ShieldBreakerModule());
        add(new dev.dradanor.module.combat.SurroundModule());
        add(new dev.dradanor.module.combat.TotemHitModule());
        add(new dev.dradanor.module.combat.TpAuraModule());
        add(new dev.dradanor.module.combat.TriggerBotModule());
        add(new dev.dradanor.module.combat.WTapModule());
        add(new dev.dradanor.module.combat.BreachSwapModule());
        add(new dev.dradanor.module.combat.NoClipAuraModule());
        add(new dev.dradanor.module.effects.AstralArmorModule());
        add(new dev.dradanor.module.effects.AstralItemsModule());
        add(new dev.dradanor.module.effects.AstralSkyModule());
        add(new dev.dradanor.module.effects.AstralTrailsModule());
        add(new dev.dradanor.module.effects.AuraParticlesModule());
        add(new dev.dradanor.module.effects.AuraSkyModule());
        add(new dev.dradanor.module.effects.AuroraModule());
        add(new dev.dradanor.module.effects.CelestialWeatherModule());
        add(new dev.dradanor.module.effects.ClickPulseModule());
        add(new dev.dradanor.module.effects.ComboCounterModule());
        add(new dev.dradanor.module.effects.ConeHatModule());
        add(new dev.dradanor.module.effects.CryptoOrbitModule());
        add(new dev.dradanor.module.effects.CustomSkyModule());
        add(new dev.dradanor.module.effects.EchoHandModule());
        add(new dev.dradanor.module.effects.FairyCompanionModule());
        add(new dev.dradanor.module.effects.FirefliesModule());
        add(new dev.dradanor.module.effects.FlameHandsModule());
        add(new dev.dradanor.module.effects.FogModule());
        add(new dev.dradanor.module.effects.HaloModule());
        add(new dev.dradanor.module.effects.IsraelAuraModule());
        add(new dev.dradanor.module.effects.JumpCirclesModule());
        add(new dev.dradanor.module.effects.KillAnimationsModule());
        add(new dev.dradanor.module.effects.KillEffectsModule());
        add(new dev.dradanor.module.effects.LightningLinkModule());
        add(new dev.dradanor.module.effects.LineGlyphsModule());
        add(new dev.dradanor.module.effects.MagicCircleModule());
        add(new dev.dradanor.module.effects.NekoModule());
        add(new dev.dradanor.module.effects.PearlParticlesModule());
        add(new dev.dradanor.module.effects.PetalRainModule());
        add(new dev.dradanor.module.effects.PlanetModule());
        add(new dev.dradanor.module.effects.PlayerTrailModule());
        add(new dev.dradanor.module.effects.RainbowModule());
        add(new dev.dradanor.module.effects.RealisticWaterModule());
        add(new dev.dradanor.module.effects.RibbonTrailModule());
        add(new dev.dradanor.module.effects.SkyLanternsModule());
        add(new dev.dradanor.module.effects.SkyShaderModule());
        add(new dev.dradanor.module.effects.SkySwirlsModule());
        add(new dev.dradanor.module.effects.SnowGroundModule());
        add(new dev.dradanor.module.effects.SpectralAuraModule());
        add(new dev.dradanor.module.effects.SpellHitsModule());
        add(new dev.dradanor.module.effects.StarHitsModule());
        add(new dev.dradanor.module.effects.StarfieldModule());
        add(new dev.dradanor.module.effects.SwingTrailModule());
        add(new dev.dradanor.module.effects.TargetParticlesModule());
        add(new dev.dradanor.module.effects.TotemPopsModule());
        add(new dev.dradanor.module.effects.WetGroundModule());
        add(new dev.dradanor.module.effects.WingsModule());
        add(new dev.dradanor.module.effects.WorldColorModule());
        add(new dev.dradanor.module.hud.IslandModule());
        add(new dev.dradanor.module.hud.ModuleNotificationsModule());
        add(new dev.dradanor.module.hud.ArmorModule());
        add(new dev.dradanor.module.hud.CoordinatesModule());
        add(new dev.dradanor.module.hud.GuardHudModule());
        add(new dev.dradanor.module.hud.HotkeysModule());
        add(new dev.dradanor.module.hud.ModuleListModule());
        add(new dev.dradanor.module.hud.PotionEffectsModule());
        add(new dev.dradanor.module.hud.RadarModule());
        add(new dev.dradanor.module.hud.RegionMapModule());
        add(new dev.dradanor.module.hud.SessionStatsModule());
        add(new dev.dradanor.module.larp.CarsModule());
        add(new dev.dradanor.module.larp.CoinbaseAgentModule());
        add(new dev.dradanor.module.larp.CasinoModule());
        add(new dev.dradanor.module.larp.CinematicCameraModule());
        add(new dev.dradanor.module.larp.FakePayModule());
        add(new dev.dradanor.module.larp.FakeSpawnerModule());
        add(new dev.dradanor.module.larp.FbiRaidModule());
        add(new dev.dradanor.module.larp.ForceDispenserModule());
        add(new dev.dradanor.module.larp.HangarModule());
        add(new dev.dradanor.module.larp.HelicopterModule());
        add(new dev.dradanor.module.larp.JetModule());
        add(new dev.dradanor.module.larp.LarpAsModule());
        add(new dev.dradanor.module.larp.LedgerModule());
        add(new dev.dradanor.module.larp.MansionModule());
        add(new dev.dradanor.module.larp.NotificationsModule());
        add(new dev.dradanor.module.larp.PaparazziModule());
        add(new dev.dradanor.module.larp.PhoneModule());
        add(new dev.dradanor.module.larp.TvModule());
        add(new dev.dradanor.module.larp.YachtModule());
        add(new dev.dradanor.module.movement.AirStuckModule());
        add(new dev.dradanor.module.movement.AntiKnockBackModule());
        add(new dev.dradanor.module.movement.AntiWebModule());
        add(new dev.dradanor.module.movement.AutoElytraPilotModule());
        add(new dev.dradanor.module.movement.AutoJumpModule());
        add(new dev.dradanor.module.movement.AutoWalkModule());
        add(new dev.dradanor.module.movement.FastClimbModule());
        add(new dev.dradanor.module.movement.HighJumpModule());
        add(new dev.dradanor.module.movement.HoleAnchorModule());
        add(new dev.dradanor.module.movement.NoPushModule());
        add(new dev.dradanor.module.movement.NoSlowModule());
        add(new dev.dradanor.module.movement.ScaffoldModule());
        add(new dev.dradanor.module.movement.SneakModule());
        add(new dev.dradanor.module.movement.SpeedModule());
        add(new dev.dradanor.module.movement.SpiderModule());
        add(new dev.dradanor.module.movement.SprintModule());
        add(new dev.dradanor.module.movement.TimerModule());
        add(new dev.dradanor.module.movement.TridentBoostModule());
        add(new dev.dradanor.module.movement.WaspModule());
        add(new dev.dradanor.module.movement.AirJumpModule());
        add(new dev.dradanor.module.movement.AntiVoidModule());
        add(new dev.dradanor.module.movement.AutoElytraSwapModule());
        add(new dev.dradanor.module.movement.AutoMlgModule());
        add(new dev.dradanor.module.movement.AutoPearlCatchModule());
        add(new dev.dradanor.module.movement.AvoidModule());
        add(new dev.dradanor.module.movement.BlinkModule());
        add(new dev.dradanor.module.movement.BoatFlyModule());
        add(new dev.dradanor.module.movement.ClutchModule());
        add(new dev.dradanor.module.movement.ElytraBoostModule());
        add(new dev.dradanor.module.movement.ElytraFreezeModule());
        add(new dev.dradanor.module.movement.ElytraPlusModule());
        add(new dev.dradanor.module.movement.ElytraRecastModule());
        add(new dev.dradanor.module.movement.ElytraTargetModule());
        add(new dev.dradanor.module.movement.EntityControlModule());
        add(new dev.dradanor.module.movement.EntitySpeedModule());
        add(new dev.dradanor.module.movement.FakeLagModule());
        add(new dev.dradanor.module.movement.FlightModule());
        add(new dev.dradanor.module.movement.GrimSpeedModule());
        add(new dev.dradanor.module.movement.GuiMoveModule());
        add(new dev.dradanor.module.movement.InfiniteElytraModule());
        add(new dev.dradanor.module.movement.JesusModule());
        add(new dev.dradanor.module.movement.LegitStrafeModule());
        add(new dev.dradanor.module.movement.LevitationControlModule());
        add(new dev.dradanor.module.movement.MaceElytraTargetModule());
        add(new dev.dradanor.module.movement.NoFallModule());
        add(new dev.dradanor.module.movement.NoJumpDelayModule());
        add(new dev.dradanor.module.movement.ParkourModule());
        add(new dev.dradanor.module.movement.PhaseModule());
        add(new dev.dradanor.module.movement.ReverseStepModule());
        add(new dev.dradanor.module.movement.SafeWalkModule());
        add(new dev.dradanor.module.movement.StepModule());
        add(new dev.dradanor.module.movement.WaterSpeedModule());
        add(new dev.dradanor.module.movement.WindBurstModule());
        add(new dev.dradanor.module.movement.WindHopModule());
        add(new dev.dradanor.module.movement.NoClipModule());
        add(new dev.dradanor.module.movement.BoatNoclipModule());
        add(new dev.dradanor.module.render.AmethystBypassModule());
        add(new dev.dradanor.module.render.AnchorHunterModule());
        add(new dev.dradanor.module.render.AspectModule());
        add(new dev.dradanor.module.render.BaseEspModule());
        add(new dev.dradanor.module.render.BaseFinderModule());
        add(new dev.dradanor.module.render.BetterSusChunkModule());
        add(new dev.dradanor.module.render.BetterTabModule());
        add(new dev.dradanor.module.render.BlockEntityDebugModule());
        add(new dev.dradanor.module.render.BlockEspModule());
        add(new dev.dradanor.module.render.BlockOutlineModule());
        add(new dev.dradanor.module.render.BreadcrumbsModule());
        add(new dev.dradanor.module.render.BreakIndicatorsModule());
        add(new dev.dradanor.module.render.CapeModule());
        add(new dev.dradanor.module.render.ChunkScannerModule());
        add(new dev.dradanor.module.render.CleanFontModule());
        add(new dev.dradanor.module.render.CosmeticsModule());
        add(new dev.dradanor.module.render.CrosshairModule());
        add(new dev.dradanor.module.render.CrystalChamsModule());
        add(new dev.dradanor.module.render.CustomFovModule());
        add(new dev.dradanor.module.render.CustomGlintModule());
        add(new dev.dradanor.module.render.DamageParticlesModule());
        add(new dev.dradanor.module.render.DamageTintModule());
        add(new dev.dradanor.module.render.DismembermentModule());
        add(new dev.dradanor.module.render.EmotesModule());
        add(new dev.dradanor.module.render.EspModule());
        add(new dev.dradanor.module.render.FarmEspModule());
        add(new dev.dradanor.module.render.FreeLookModule());
        add(new dev.dradanor.module.render.FullBrightModule());
        add(new dev.dradanor.module.render.FurryModule());
        add(new dev.dradanor.module.render.GeodeEspModule());
        add(new dev.dradanor.module.render.GlowEspModule());
        add(new dev.dradanor.module.render.GuiAnimationModule());
        add(new dev.dradanor.module.render.HandChamsModule());
        add(new dev.dradanor.module.render.HandModelModule());
        add(new dev.dradanor.module.render.HitFxModule());
        add(new dev.dradanor.module.render.HoleEspModule());
        add(new dev.dradanor.module.render.ItemEspModule());
        add(new dev.dradanor.module.render.ItemPhysicsModule());
        add(new dev.dradanor.module.render.KelpEspModule());
        add(new dev.dradanor.module.render.LightDebugModule());
        add(new dev.dradanor.module.render.LogoutSpotsModule());
        add(new dev.dradanor.module.render.LowHealthWarningModule());
        add(new dev.dradanor.module.render.MainMenuModule());
        add(new dev.dradanor.module.render.MotionBlurModule());
        add(new dev.dradanor.module.render.MotionScannerModule());
        add(new dev.dradanor.module.render.NametagsModule());
        add(new dev.dradanor.module.render.NoBlockRotationModule());
        add(new dev.dradanor.module.render.NoCameraClipModule());
        add(new dev.dradanor.module.render.ParticlesModule());
        add(new dev.dradanor.module.render.PetsModule());
        add(new dev.dradanor.module.render.PinkSkyModule());
        add(new dev.dradanor.module.render.PlayerModelModule());
        add(new dev.dradanor.module.render.PopChamsModule());
        add(new dev.dradanor.module.render.PortalEspModule());
        add(new dev.dradanor.module.render.RainbowArmorModule());
        add(new dev.dradanor.module.render.ScoreboardEditModule());
        add(new dev.dradanor.module.render.SelfVisualsModule());
        add(new dev.dradanor.module.render.SkinChangerModule());
        add(new dev.dradanor.module.render.SpawnerEspModule());
        add(new dev.dradanor.module.render.SpinbotModule());
        add(new dev.dradanor.module.render.StashEspModule());
        add(new dev.dradanor.module.render.StorageEspModule());
        add(new dev.dradanor.module.render.SusChunkFinderModule());
        add(new dev.dradanor.module.render.SwingAnimationsModule());
        add(new dev.dradanor.module.render.SwordModelsModule());
        add(new dev.dradanor.module.render.ThreeDUiModule());
        add(new dev.dradanor.module.render.ThrowPetardModule());
        add(new dev.dradanor.module.render.TimeChangerModule());
        add(new dev.dradanor.module.render.TotemAnimationModule());
        add(new dev.dradanor.module.render.TracersModule());
        add(new dev.dradanor.module.render.TrajectoriesModule());
        add(new dev.dradanor.module.render.TungSahurModule());
        add(new dev.dradanor.module.render.ViewModelModule());
        add(new dev.dradanor.module.render.WalkStyleModule());
        add(new dev.dradanor.module.render.WorldRendererModule());
        add(new dev.dradanor.module.render.XRayModule());
        add(new dev.dradanor.module.theme.BrandingModule());
        add(new dev.dradanor.module.theme.MenuBackgroundModule());
        add(new dev.dradanor.module.theme.BackgroundModule());
        add(new dev.dradanor.module.theme.GuiBackgroundModule());
        add(new dev.dradanor.module.theme.WallpaperModule());
        add(new dev.dradanor.module.themes.AstralThemeModule());
        add(new dev.dradanor.module.themes.AutumnThemeModule());
        add(new dev.dradanor.module.themes.SakuraThemeModule());
        add(new dev.dradanor.module.themes.SeasonsModule());
        add(new dev.dradanor.module.themes.SynthwaveThemeModule());
        add(new dev.dradanor.module.themes.WinterThemeModule());
        add(new dev.dradanor.module.tung.SahurCallModule());
        add(new dev.dradanor.module.tung.SahurJumpscareModule());
        add(new dev.dradanor.module.tung.SahurPetModule());
        add(new dev.dradanor.module.utility.AirPlaceModule());
        add(new dev.dradanor.module.utility.AntiAfkModule());
        add(new dev.dradanor.module.utility.AntiBotModule());
        add(new dev.dradanor.module.utility.AutoAreaMinerModule());
        add(new dev.dradanor.module.utility.AutoArmorModule());
        add(new dev.dradanor.module.utility.AutoBoneMealModule());
        add(new dev.dradanor.module.utility.AutoBuilderModule());
        add(new dev.dradanor.module.utility.AutoClickerModule());
        add(new dev.dradanor.module.utility.AutoDisconnectModule());
        add(new dev.dradanor.module.utility.AutoDrainModule());
        add(new dev.dradanor.module.utility.AutoEatModule());
        add(new dev.dradanor.module.utility.AutoFarmModule());
        add(new dev.dradanor.module.utility.AutoFishModule());
        add(new dev.dradanor.module.utility.AutoFlirtModule());
        add(new dev.dradanor.module.utility.AutoHugModule());
        add(new dev.dradanor.module.utility.AutoLandModule());
        add(new dev.dradanor.module.utility.AutoMeowModule());
        add(new dev.dradanor.module.utility.AutoMoanModule());
        add(new dev.dradanor.module.utility.AutoReconnectModule());
        add(new dev.dradanor.module.utility.AutoRespawnModule());
        add(new dev.dradanor.module.utility.AutoSellModule());
        add(new dev.dradanor.module.utility.AutoShearModule());
        add(new dev.dradanor.module.utility.AutoSignModule());
        add(new dev.dradanor.module.utility.AutoToolModule());
        add(new dev.dradanor.module.utility.AutoTunnelModule());
        add(new dev.dradanor.module.utility.BlockNotifierModule());
        add(new dev.dradanor.module.utility.BlockTextModule());
        add(new dev.dradanor.module.utility.ChatMacroModule());
        add(new dev.dradanor.module.utility.ChatPlusModule());
        add(new dev.dradanor.module.utility.ChestStealerModule());
        add(new dev.dradanor.module.utility.CoordSnapperModule());
        add(new dev.dradanor.module.utility.DrawingModule());
        add(new dev.dradanor.module.utility.FakeFpsModule());
        add(new dev.dradanor.module.utility.FastUseModule());
        add(new dev.dradanor.module.utility.FreeCamModule());
        add(new dev.dradanor.module.utility.FriendsModule());
        add(new dev.dradanor.module.utility.FtHelperModule());
        add(new dev.dradanor.module.utility.GoliathRtpModule());
        add(new dev.dradanor.module.utility.HeadpatModule());
        add(new dev.dradanor.module.utility.HitSoundsModule());
        add(new dev.dradanor.module.utility.HomeMacroModule());
        add(new dev.dradanor.module.utility.IgnoreEntityModule());
        add(new dev.dradanor.module.utility.InvCleanerModule());
        add(new dev.dradanor.module.utility.LiquidInteractModule());
        add(new dev.dradanor.module.utility.MediaBaseFinderModule());
        add(new dev.dradanor.module.utility.MiddleClickExtraModule());
        add(new dev.dradanor.module.utility.NameProtectModule());
        add(new dev.dradanor.module.utility.NoBreakDelayModule());
        add(new dev.dradanor.module.utility.NoMiningTraceModule());
        add(new dev.dradanor.module.utility.NoRenderModule());
        add(new dev.dradanor.module.utility.NoRotateModule());
        add(new dev.dradanor.module.utility.NukerModule());
        add(new dev.dradanor.module.utility.PacketMineModule());
        add(new dev.dradanor.module.utility.PearlChaserModule());
        add(new dev.dradanor.module.utility.PerformanceModule());
        add(new dev.dradanor.module.utility.PlayerBypassModule());
        add(new dev.dradanor.module.utility.PlayerDetectionModule());
        add(new dev.dradanor.module.utility.PotionSaverModule());
        add(new dev.dradanor.module.utility.ReachModule());
        add(new dev.dradanor.module.utility.RenderDistanceToggleModule());
        add(new dev.dradanor.module.utility.ServerLarpModule());
        add(new dev.dradanor.module.utility.SoilRipperModule());
        add(new dev.dradanor.module.utility.SoundBlockerModule());
        add(new dev.dradanor.module.utility.SpamModule());
        add(new dev.dradanor.module.utility.SpeedMineModule());
        add(new dev.dradanor.module.utility.TpsSyncModule());
        add(new dev.dradanor.module.utility.ZoomModule());
        add(new dev.dradanor.module.world.AntiGhostBlockModule());
    }

    private void add(Module module) {
        modules.add(module);
        byClass.put(module.getClass(), module);
    }

    /** The one module of this class; throws when the build holds none. */
    public <T extends Module> T get(Class<T> type) {
        Module module = byClass.get(type);
        if (module == null) throw new IllegalArgumentException("no module " + type.getName() + " in the build");
        return type.cast(module);
    }

    /** The module of that name (case ignored), or null when none has it. */
    public Module get(String name) {
        for (Module module : modules) {
            if (module.getName().equalsIgnoreCase(name)) return module;
        }
        return null;
    }

    /** Every module, in the order they were made. */
    public List<Module> getModules() {
        return Collections.unmodifiableList(modules);
    }

    // --------------------------------------------------------------------------------------------
    // hooks, handed to the enabled modules

    /** Runs the hook on each enabled module (checked just before, as a module may switch another). */
    private void each(Consumer<Module> hook) {
        for (Module module : modules) {
            if (module.isEnabled()) run(module, hook);
        }
    }

    /** Runs one module's hook, with Grim knowing which module runs, timed while .perf measures. */
    private void run(Module module, Consumer<Module> hook) {
        Module outer = Grim.running(module);
        long start = profileEnd >= 0 ? System.nanoTime() : 0;
        try {
            hook.accept(module);
        } finally {
            Grim.running(outer);
            if (profileEnd >= 0) profileNanos.merge(module, System.nanoTime() - start, Long::sum);
        }
    }

    public void onTick() {
        each(Module::onTick);
        if (profileEnd >= 0 && System.nanoTime() >= profileEnd) reportProfile();
    }

    public void onFrame() {
        each(Module::onFrame);
    }

    public void onRender2D(GuiGraphicsExtractor context, float tickDelta) {
        profileFrames++;
        each(m -> m.onRender2D(context, tickDelta));
    }

    /** Every module's onRender3D, then every module's onRender3DLate. */
    public void onRender3D(Render3DEvent event) {
        each(m -> m.onRender3D(event));
        each(m -> m.onRender3DLate(event));
    }

    /** A key was pressed: enabled modules see it, then each module bound to it is toggled. */
    public void onKey(int key) {
        each(m -> m.onKey(key));
        for (Module module : modules) {
            if (module.isBound(key)) module.toggle();
        }
    }

    public void onInput() {
        each(Module::onInput);
    }

    public void onMovementInput() {
        each(Module::onMovementInput);
    }

    public void onPreMotion() {
        postMotionPending = true;
        each(Module::onPreMotion);
    }

    public void onPostMotion() {
        postMotionPending = false;
        each(Module::onPostMotion);
    }

    /** Finishes a pre-motion of the last tick that no post-motion followed (no movement packet went out). */
    public void runDeferredPostMotion() {
        if (postMotionPending) onPostMotion();
    }

    /** @return true when a module cancelled the packet, so it is not sent */
    public boolean onPacketSend(PacketEvent event) {
        for (Module module : modules) {
            if (event.isCancelled()) break;
            if (module.isEnabled()) run(module, m -> m.onPacketSend(event));
        }
        return event.isCancelled();
    }

    /** @return true when a module cancelled the packet, so the game does not handle it */
    public boolean onPacketReceive(PacketEvent event) {
        for (Module module : modules) {
            if (event.isCancelled()) break;
            if (module.isEnabled()) run(module, m -> m.onPacketReceive(event));
        }
        return event.isCancelled();
    }

    public void onPreAttack(Entity target) {
        each(m -> m.onPreAttack(target));
    }

    public void onPostAttack(Entity target) {
        each(m -> m.onPostAttack(target));
    }

    public void onBlockChange(BlockPos pos, BlockState previous, BlockState state) {
        each(m -> m.onBlockChange(pos, previous, state));
    }

    public void onBlockUpdate(BlockPos pos, BlockState state) {
        each(m -> m.onBlockUpdate(pos, state));
    }

    /** @return true when an enabled module stops the player from starting to break the block */
    public boolean onStartBreaking(BlockPos pos, Direction side) {
        for (Module module : modules) {
            if (module.isEnabled() && module.onStartBreaking(pos, side)) return true;
        }
        return false;
    }

    // --------------------------------------------------------------------------------------------
    // .perf

    /** Measures the modules' hooks for the given seconds (5 when null), then reports in chat. */
    public void startProfile(String seconds) {
        double length;
        try {
            length = seconds == null ? 5 : Double.parseDouble(seconds);
        } catch (NumberFormatException e) {
            ChatUtil.info("Usage: .perf [seconds]");
            return;
        }
        if (!(length > 0 && length <= 60)) {
            ChatUtil.info("Measure for more than 0 and at most 60 seconds");
            return;
        }
        profileNanos.clear();
        profileFrames = 0;
        profileStart = System.nanoTime();
        profileEnd = profileStart + (long) (length * 1e9);
        ChatUtil.info("Measuring for " + (seconds == null ? "5" : seconds) + " seconds...");
    }

    private void reportProfile() {
        double seconds = (System.nanoTime() - profileStart) / 1e9;
        profileEnd = -1;
        ChatUtil.info(String.format(java.util.Locale.ROOT, "%.0f FPS over %.1f seconds", profileFrames / seconds, seconds));
        List<Map.Entry<Module, Long>> slowest = new ArrayList<>(profileNanos.entrySet());
        slowest.sort(Map.Entry.<Module, Long>comparingByValue().reversed());
        if (slowest.isEmpty()) ChatUtil.info("No module was running");
        for (Map.Entry<Module, Long> e : slowest.subList(0, Math.min(5, slowest.size()))) {
            ChatUtil.info(String.format(java.util.Locale.ROOT, "%s: %.2f ms a second", e.getKey().getName(), e.getValue() / 1e6 / seconds));
        }
    }
}

/*
 * Shares this client's emotes, larp body, vehicles, props, looks, schematics, TV and raid state
 * with other clients as JSON over a PeerLink, and plays theirs back here. onTick builds the local
 * snapshot through state() and fitted() and sends it on a timer. receive() only parses messages
 * into Snap records on a concurrent queue, and the END_CLIENT_TICK hook's afterTick() drains them
 * into per-UUID Peer buffers. Peers are replayed 150 ms in the past: at() finds the two snapshots
 * around that time and lerp() blends them, driving taken-over player entities, client-side helper
 * actors, sounds and collisions. Packets for taken-over entities are held by onPacketReceive and
 * replayed by release(), and file transfers run on daemon threads that report back through
 * mc.execute.
 */
package dev.dradanor.module.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import dev.dradanor.DradaNor;
import dev.dradanor.event.PacketEvent;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.manager.PeerLink;
import dev.dradanor.mixin.EntitySharedFlagInvoker;
import dev.dradanor.mixin.MoveEntityPacketAccessor;
import dev.dradanor.mixin.RotateHeadPacketAccessor;
import dev.dradanor.mixin.WalkAnimationStateAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.module.larp.CarsModule;
import dev.dradanor.module.larp.FbiRaidModule;
import dev.dradanor.module.larp.HangarModule;
import dev.dradanor.module.larp.HelicopterModule;
import dev.dradanor.module.larp.JetLounge;
import dev.dradanor.module.larp.JetModule;
import dev.dradanor.module.larp.LarpSchematics;
import dev.dradanor.module.larp.LarpSounds;
import dev.dradanor.module.larp.MansionModule;
import dev.dradanor.module.larp.TvModule;
import dev.dradanor.module.larp.YachtModule;
import dev.dradanor.module.render.CosmeticsModule;
import dev.dradanor.module.render.EmotesModule;
import dev.dradanor.module.render.FurryModule;
import dev.dradanor.module.render.RobloxHats;
import dev.dradanor.module.utility.ServerLarpModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.util.AccountSkins;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.Mc;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10055;
import net.minecraft.class_10264;
import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_241;
import net.minecraft.class_2415;
import net.minecraft.class_243;
import net.minecraft.class_2470;
import net.minecraft.class_2596;
import net.minecraft.class_265;
import net.minecraft.class_2684;
import net.minecraft.class_2726;
import net.minecraft.class_2739;
import net.minecraft.class_2743;
import net.minecraft.class_2744;
import net.minecraft.class_2777;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4050;
import net.minecraft.class_5819;
import net.minecraft.class_591;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_745;
import net.minecraft.class_746;
import net.minecraft.class_7871;
import net.minecraft.class_7923;
import net.minecraft.class_8685;

import org.joml.Vector3f;

/**
 * The module's mutable state is touched from the tick, render and packet hooks; only incoming,
 * overridden, held and the file-transfer sets are concurrent collections.
 */
public class ClientSyncModule extends dev.dradanor.module.Module {
   /**
    * Share gates everything sent, Show Others everything received or drawn, and Hear Others only
    * the volume of peers' songs.
    */
   private final BoolSetting share;
   private final BoolSetting showOthers;
   private final BoolSetting hearOthers;
   /**
    * Send cadence in client ticks: 2 ticks (100 ms) while emoting, larping or moving fast, 20
    * ticks (1 s) otherwise; the chosen value times 50 is sent as "i" so receivers know how often
    * to expect this client.
    */
   private static final int FAST_TICKS = 2;
   private static final int SLOW_TICKS = 20;
   /**
    * Playback lag in nanoseconds (150 ms), so at() usually has a snapshot on both sides of the
    * time it replays even with a 100 ms send interval.
    */
   private static final long DELAY = 150000000L;
   /**
    * One 50 ms client tick in nanoseconds, used to turn elapsed time into ticks and to run
    * ride/car playback one tick further behind.
    */
   private static final long TICK = 50000000L;
   /**
    * Snapshots older than 2 s are trimmed from a peer's buffer, but at least three are kept.
    */
   private static final long KEEP = 2000000000L;
   private static final double PROP_RANGE = 400.0;
   /**
    * Null when there is no room to join; onTick recreates it whenever the room address changes.
    */
   private PeerLink link;
   /**
    * The level seen on the previous tick; a change resets all peers because their entities belong
    * to the old one.
    */
   private class_638 level;
   private int sendTimer;
   /**
    * True after a state message went out, so exactly one "gone" message follows when there is
    * nothing left to share.
    */
   private boolean sharing;
   private boolean wasSwinging;
   /**
    * Counts rising edges of the local player's field_6252 flag; peers swing the arm whenever the
    * count they receive changes.
    */
   private int swings;
   /**
    * Filled by receive() and emptied only by drain(), so Peer objects are never touched while a
    * message is being parsed.
    */
   private final ConcurrentLinkedQueue<Snap> incoming = new ConcurrentLinkedQueue<>();
   private final Map<UUID, Peer> peers = new HashMap<>();
   /**
    * Entity ids currently driven by peer snapshots instead of the server; onPacketReceive checks
    * it before holding a packet.
    */
   private final Set<Integer> overridden = ConcurrentHashMap.newKeySet();
   /**
    * Server packets held back per overridden entity id, capped at 2000 each, replayed by
    * release().
    */
   private final Map<Integer, List<class_2596<?>>> held = new ConcurrentHashMap<>();
   /**
    * Emote state keyed by entity id, rebuilt on every afterTick and compared against the previous
    * tick's entries so animations don't restart.
    */
   private final Map<Integer, EmotesModule.Shared> emotes = new HashMap<>();
   /**
    * Timestamp of the previous 3D render in nanoTime, zero before the first frame.
    */
   private long lastFrame;

   /**
    * Starts enabled and hooks the end of every client tick; a RuntimeException from afterTick is
    * logged there instead of escaping the tick event.
    */
   public ClientSyncModule() {
      super("Client Sync", "See other dradanor users' emotes, jets and cars, and where they really are while they larp; they see yours", Category.LARP);
      this.share = this.add(new BoolSetting("Share", "Other dradanor users here see your emotes, and while larping where you really are and your jet, helicopter, cars and hangar", true));
      this.showOthers = this.add(new BoolSetting("Show Others", "See other dradanor users' emotes, larping and vehicles, their captains and valets, and stand on their props while larping", true));
      this.hearOthers = this.add(new BoolSetting("Hear Others", "Hear other people's emote songs when you're close, fading as you walk away; while you emote you only hear yours", true));
      this.setEnabled(true);
      ClientTickEvents.END_CLIENT_TICK.register(client -> {
         if (this.isEnabled() && !this.nullCheck()) {
            try {
               this.afterTick();
            } catch (RuntimeException e) {
               DradaNor.LOGGER.error("Client Sync failed", e);
            }
         }
      });
   }

   /**
    * Callers get the link only while the module is on and Share is set, so nothing else can send
    * when sharing is turned off.
    */
   public PeerLink link() {
      return this.isEnabled() && this.share.get() ? this.link : null;
   }

   /**
    * Shows nothing without a link, "..." while it connects, and the number of known peers once
    * connected.
    */
   @Override
   public String getInfo() {
      return this.link == null ? null : (this.link.connected() ? String.valueOf(this.peers.size()) : "...");
   }

   /**
    * Sends "gone" before stopping the link so peers drop this client at once instead of waiting
    * for their 3 s timeout.
    */
   @Override
   protected void onDisable() {
      if (this.link != null) {
         if (this.sharing) {
            this.link.send(this.gone());
         }

         this.link.stop();
      }

      this.link = null;
      this.sharing = false;
      // The TV and raid modules hold their own copies of peer data, so they are cleared here as
      // well as the local maps.
      DradaNor.getModules().get(TvModule.class).clearPeers();
      DradaNor.getModules().get(FbiRaidModule.class).clearPeers();
      ServerLarpModule larp = DradaNor.getModules().get(ServerLarpModule.class);

      for (String key : larp.peerSchematics()) {
         larp.removePeerSchematic(key);
      }

      // An empty wanted set makes any schematic load still running in the background skip adding
      // its result when it reports back.
      this.wantedSchems = Set.of();
      // Restores every taken-over entity to its last server state and replays held packets before
      // the maps are cleared.
      this.releaseAll(true);
      this.peers.clear();
      this.emotes.clear();
      this.incoming.clear();
   }

   /**
    * Null while the module is off or Show Others is unset, so renderers fall back to nothing.
    */
   public EmotesModule.Shared emoteOf(int entityId) {
      return this.isEnabled() && this.showOthers.get() ? this.emotes.get(entityId) : null;
   }

   /**
    * Returns the live map, not a copy; it is replaced in place at the end of each afterTick.
    */
   public Map<Integer, EmotesModule.Shared> sharedEmotes() {
      return this.isEnabled() && this.showOthers.get() ? this.emotes : Collections.emptyMap();
   }

   /**
    * A taken-over entity is always in overridden, so an empty set means no peer can match; the
    * first peer owning the entity decides.
    */
   public boolean seatedInHelicopter(int entityId) {
      if (this.isEnabled() && !this.overridden.isEmpty()) {
         for (Peer peer : this.peers.values()) {
            if (peer.entity != null && peer.entity.method_5628() == entityId) {
               return "heli".equals(peer.seatedIn);
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Returns null when not on a remote server, which makes onTick stop any link and open none.
    */
   private String serverAddress() {
      // The dradanor.syncServer system property, when set and not blank, overrides the room for
      // every server.
      String forced = System.getProperty("dradanor.syncServer");
      if (forced != null && !forced.isBlank()) {
         return forced;
      } else if (this.mc.method_1558() != null && this.mc.method_1576() == null) {
         String ip = this.mc.method_1558().field_3761;
         return ip != null && !ip.isBlank() ? room(ip) : null;
      } else {
         return null;
      }
   }

   /**
    * Normalises a server address so different spellings of the same host share one room, e.g. "
    * Play.Example.net.:25565" becomes "play.example.net." after trimming, lowercasing and cutting
    * the default port, then "play.example.net", then "example.net".
    */
   static String room(String ip) {
      String host = ip.trim().toLowerCase(Locale.ROOT);
      // Only the default port is cut; any other port stays, so "example.net:25566" is a different
      // room.
      if (host.endsWith(":25565")) {
         host = host.substring(0, host.length() - 6);
      }

      while (host.endsWith(".")) {
         host = host.substring(0, host.length() - 1);
      }

      // At most the first matching prefix is removed, and only when a '.' (char 46) follows it, so
      // "play.net" stays "play.net" instead of becoming "net".
      for (String prefix : new String[]{"play.", "mc.", "www.", "join.", "server.", "hub."}) {
         if (host.startsWith(prefix) && host.indexOf(46, prefix.length()) > 0) {
            return host.substring(prefix.length());
         }
      }

      return host;
   }

   /**
    * Runs the sending side: resets on level change, keeps the link on the right room, counts
    * swings, handles clicks on peers' props, then sends when the timer runs out.
    */
   @Override
   public void onTick() {
      if (this.mc.field_1687 != this.level) {
         // No restore here: the entities belong to the level being left, so putting them back is
         // pointless.
         this.releaseAll(false);
         this.peers.clear();
         this.emotes.clear();
         this.level = this.mc.field_1687;
      }

      String address = this.serverAddress();
      // A null address never equals the link's server, so leaving a server stops the link here.
      if (this.link != null && !this.link.server().equals(address)) {
         this.link.stop();
         this.link = null;
         this.sharing = false;
      }

      if (this.link == null && address != null) {
         this.link = new PeerLink(address, this::receive);
      }

      if (this.link != null) {
         if (this.mc.field_1724.field_6252 && !this.wasSwinging) {
            this.swings++;
         }

         // Wrapped so a failure in click handling is logged and the swing tracking and send below
         // still run.
         try {
            this.tickClicks();
         } catch (RuntimeException e) {
            DradaNor.LOGGER.error("Client Sync clicks failed", e);
         }

         this.wasSwinging = this.mc.field_1724.field_6252;
         // The timer is set by send(), so this fires every 2 or 20 ticks.
         if (--this.sendTimer <= 0) {
            this.send();
         }
      }
   }

   /**
    * Decides the next send delay and sends either the fitted state or, once, a "gone" message.
    */
   private void send() {
      JsonObject state = this.share.get() ? this.state() : null;
      if (state == null) {
         this.sendTimer = SLOW_TICKS;
         if (this.sharing) {
            this.link.send(this.gone());
         }

         this.sharing = false;
      } else {
         // "l" (larping), "e" (emoting) or the internal "fast" marker pick 2 ticks; "fast" is
         // removed so it never goes on the wire.
         boolean fast = state.has("l") || state.has("e") || state.has("fast");
         state.remove("fast");
         this.sendTimer = fast ? FAST_TICKS : SLOW_TICKS;
         // Tells receivers the interval in ms (100 or 1000); they use it for their timeout and
         // bound it with 50 and 5000.
         state.addProperty("i", this.sendTimer * 50);
         this.link.send(this.fitted(state));
         this.sharing = true;
      }
   }

   // Trims the biggest lists until the message fits what the link can carry
   private String fitted(JsonObject state) {
      String message = state.toString();

      // Lists are cut in this order: fake players first, then valets, then schematics; if the
      // message still doesn't fit after all three are gone it is sent as is.
      for (String list : new String[]{"fp", "v", "sc"}) {
         while (!this.link.fits(message) && state.has(list)) {
            JsonArray array = state.getAsJsonArray(list);
            // "fp" and "v" are halved each pass (24, 12, 6, 3, 1, then removed), while "sc" drops
            // straight to one entry (8 becomes 1) and is removed on the next pass.
            int keep = list.equals("sc") ? Math.min(1, array.size() - 1) : array.size() / 2;
            if (keep <= 0) {
               state.remove(list);
            } else {
               while (array.size() > keep) {
                  array.remove(array.size() - 1);
               }
            }

            message = state.toString();
         }
      }

      return message;
   }

   /**
    * Receivers turn the "x" field into a gone Snap and drop this client's Peer immediately.
    */
   private String gone() {
      JsonObject message = new JsonObject();
      message.addProperty("u", this.mc.field_1724.method_5667().toString());
      message.addProperty("ts", System.currentTimeMillis());
      message.addProperty("x", 1);
      return message.toString();
   }

   /**
    * Builds one outgoing snapshot from the other modules, adding each section only when that
    * module has something to share; returns null if no section was added.
    */
   private JsonObject state() {
      JsonObject s = new JsonObject();
      boolean any = false;
      EmotesModule emote = DradaNor.getModules().get(EmotesModule.class);
      // "e": emote name, ticks played, optional show-car position plus yaw, and optional song
      // name.
      if (emote.isEnabled() && emote.playing() != null) {
         JsonObject e = new JsonObject();
         e.addProperty("n", emote.playing().name());
         e.addProperty("t", emote.playingTicks());
         class_243 car = emote.showCarAt();
         if (car != null) {
            e.add("c", numbers(car.field_1352, car.field_1351, car.field_1350, emote.showCarYaw()));
         }

         String song = emote.songName();
         if (song != null) {
            e.addProperty("m", song);
         }

         s.add("e", e);
         any = true;
      }

      // "l" is sent only while larping and is what makes peers take over this player's entity.
      if (DradaNor.getModules().get(ServerLarpModule.class).isLarping()) {
         JsonObject l = new JsonObject();
         class_746 p = this.mc.field_1724;
         // Nine numbers in the order place() applies them on the receiving side: x, y, z, yaw,
         // pitch, head yaw, body yaw (field_6283), walk speed and walk position.
         l.add("b", numbers(p.method_23317(), p.method_23318(), p.method_23321(), p.method_36454(), p.method_36455(), p.method_5791(), p.field_6283, p.field_42108.method_48566(), p.field_42108.method_48569()));
         l.addProperty("o", p.method_18376().name());
         // Bit 1 from method_5715, bit 2 from method_6128, bit 4 from method_5681; place() writes
         // them back in the same order.
         l.addProperty("f", (p.method_5715() ? 1 : 0) | (p.method_6128() ? 2 : 0) | (p.method_5681() ? 4 : 0));
         l.addProperty("s", this.swings);
         l.addProperty("h", class_7923.field_41178.method_10221(p.method_6047().method_7909()).toString());
         l.addProperty("oh", class_7923.field_41178.method_10221(p.method_6079().method_7909()).toString());
         float[] jetSeat = DradaNor.getModules().get(JetModule.class).shareSeat();
         float[] heliSeat = DradaNor.getModules().get(HelicopterModule.class).shareSeat();
         // Exactly one seat kind is reported, in priority: own jet seat, walking in a peer's jet,
         // driving an own car, riding a peer's car, then own helicopter seat.
         if (jetSeat != null) {
            l.addProperty("in", "jet");
            l.add("seat", numbers(jetSeat[0], jetSeat[1], jetSeat[2]));
            int sit = DradaNor.getModules().get(JetModule.class).shareSitting();
            if (sit >= 0) {
               l.addProperty("st", sit);
            }
         } else if (this.riding != null && this.rideSpot != null) {
            l.addProperty("in", "ride");
            l.addProperty("ro", this.riding.uuid.toString());
            l.add("seat", numbers(this.rideSpot[0], this.rideSpot[1], this.rideSpot[2]));
            if (this.rideSeat >= 0) {
               l.addProperty("st", this.rideSeat);
            }
         } else if (DradaNor.getModules().get(CarsModule.class).ridingIndex() >= 0) {
            l.addProperty("in", "car");
            l.addProperty("ci", DradaNor.getModules().get(CarsModule.class).ridingIndex());
            // Seat 0 marks the driver; freeCarSeat on other clients treats 0 as taken.
            l.addProperty("st", 0);
         } else if (this.carRide != null) {
            l.addProperty("in", "car");
            l.addProperty("ro", this.carRide.uuid.toString());
            l.addProperty("ci", this.carRideIndex);
            l.addProperty("st", this.carRideSeat);
         } else if (heliSeat != null) {
            l.addProperty("in", "heli");
            l.add("seat", numbers(heliSeat[0], heliSeat[1], heliSeat[2]));
         }

         if (JetLounge.holding()) {
            // Rounded to two decimals; receivers bound it with 0 and 1 and use -1 when absent.
            l.addProperty("fl", Math.round(JetLounge.shareLevel() * 100.0F) / 100.0);
            if (JetLounge.shareSipping()) {
               l.addProperty("fs", 1);
            }
         }

         s.add("l", l);
         any = true;
      }

      JetModule jet = DradaNor.getModules().get(JetModule.class);
      double[] jetState = jet.shareState();
      if (jetState != null) {
         // Ten numbers for the jet (receivers require at least ten) and three ints of look.
         s.add("j", numbers(jetState));
         s.add("jc", ints(jet.shareLook()));
         any = true;
      }

      HelicopterModule heli = DradaNor.getModules().get(HelicopterModule.class);
      double[] heliState = heli.shareState();
      if (heliState != null) {
         // Helicopter state needs thirteen numbers on the receiving side, its look two ints.
         s.add("hl", numbers(heliState));
         s.add("hc", ints(heli.shareLook()));
         any = true;
      }

      CarsModule cars = DradaNor.getModules().get(CarsModule.class);
      List<double[]> carState = cars.shareState();
      if (carState != null) {
         JsonArray list = new JsonArray();

         for (double[] car : carState) {
            list.add(numbers(car));
            // A negative seventh value on any car switches to the fast cadence.
            if (car[6] < 0.0) {
               s.addProperty("fast", true);
            }
         }

         s.add("c", list);
         s.add("cc", ints(cars.shareLook()));
         any = true;
      }

      FakePlayerModule fakeModule = DradaNor.getModules().get(FakePlayerModule.class);
      if (fakeModule.isEnabled() && !fakeModule.fakeEntities().isEmpty()) {
         JsonArray list = new JsonArray();

         for (class_745 fake : fakeModule.fakeEntities()) {
            // At most 24 fakes are sent; receivers also stop at 24.
            if (list.size() >= 24) {
               break;
            }

            JsonObject f = new JsonObject();
            f.addProperty("n", fake.method_7334().name());
            f.add(
               "b",
               numbers(
                  fake.method_23317(),
                  fake.method_23318(),
                  fake.method_23321(),
                  fake.method_36454(),
                  fake.method_5791(),
                  fake.field_6283,
                  fake.field_42108.method_48566(),
                  fake.field_42108.method_48569(),
                  fake.method_5715() ? 1.0 : 0.0
               )
            );
            f.addProperty("id", fake.method_5667().toString());
            // Receivers read a missing "as" as true, so the flag is always written explicitly.
            f.addProperty("as", fakeModule.usesAccountSkins());
            CosmeticsModule.Horns horns = DradaNor.getModules().get(CosmeticsModule.class).fakeHorns(fake);
            if (horns != null) {
               f.addProperty("h", horns.name());
            }

            Object[] doing = emote.fakeDoing(fake.method_5628());
            if (doing != null) {
               f.addProperty("e", ((EmotesModule.Emote)doing[0]).name());
               f.addProperty("t", (Integer)doing[1]);
            }

            list.add(f);
         }

         s.add("fp", list);
         s.addProperty("fast", true);
         any = true;
      }

      List<double[]> valets = cars.shareValets();
      if (!valets.isEmpty()) {
         JsonArray list = new JsonArray();

         for (double[] valet : valets) {
            list.add(numbers(valet));
         }

         // Each valet needs eight numbers on the receiving side; up to 16 are accepted there.
         s.add("v", list);
         s.addProperty("fast", true);
         any = true;
      }

      HangarModule hangar = DradaNor.getModules().get(HangarModule.class);
      double[] hangarState = hangar.shareState();
      if (hangarState != null) {
         s.add("g", numbers(hangarState));
         s.add("gc", ints(hangar.shareLook()));
         any = true;
      }

      YachtModule yachtModule = DradaNor.getModules().get(YachtModule.class);
      double[] yachtState = yachtModule.shareState();
      if (yachtState != null) {
         s.add("yt", numbers(yachtState));
         s.add("yc", ints(yachtModule.shareLook()));
         any = true;
      }

      MansionModule mansionModule = DradaNor.getModules().get(MansionModule.class);
      double[] mansionState = mansionModule.shareState();
      if (mansionState != null) {
         s.add("mn", numbers(mansionState));
         s.add("mc", ints(mansionModule.shareLook()));
         any = true;
      }

      List<ServerLarpModule.SharedSchematic> schematics = DradaNor.getModules().get(ServerLarpModule.class).shareSchematics();
      if (!schematics.isEmpty()) {
         JsonArray list = new JsonArray();

         for (ServerLarpModule.SharedSchematic schematic : schematics) {
            // At most eight schematics are listed, matching the receiving side's limit.
            if (list.size() >= 8) {
               break;
            }

            JsonObject o = new JsonObject();
            o.addProperty("h", schematic.sha256());
            o.addProperty("n", schematic.name());
            o.add("o", ints(schematic.origin().method_10263(), schematic.origin().method_10264(), schematic.origin().method_10260()));
            o.addProperty("r", schematic.rotation());
            o.addProperty("m", schematic.mirror());
            list.add(o);
            // upload() skips files already uploaded or in flight for this room, so calling it on
            // every send is cheap.
            this.upload(schematic);
         }

         s.add("sc", list);
         any = true;
      }

      JsonObject raidState = DradaNor.getModules().get(FbiRaidModule.class).shareState();
      if (raidState != null) {
         s.add("fb", raidState);
         any = true;
      }

      TvModule tvModule = DradaNor.getModules().get(TvModule.class);
      JsonObject tvState = tvModule.shareState();
      if (tvState != null) {
         s.add("tv", tvState);
         String[] file = tvModule.shareFile();
         if (file != null) {
            // shareFile gives sha, path and display name in that order.
            this.upload(file[0], Path.of(file[1]), file[2]);
         }

         any = true;
      }

      JsonObject worn = this.wornState();
      if (worn != null) {
         s.add("w", worn);
         any = true;
      }

      if (!any) {
         return null;
      } else {
         // The sender id, dimension id and wall-clock millis are added only when something is
         // shared; receivers order snapshots by "ts".
         s.addProperty("u", this.mc.field_1724.method_5667().toString());
         s.addProperty("d", this.mc.field_1687.method_27983().method_29177().toString());
         s.addProperty("ts", System.currentTimeMillis());
         return s;
      }
   }

   /**
    * Collects the furry, cosmetic and hat looks; null when none of the three is being worn.
    */
   private JsonObject wornState() {
      CosmeticsModule cosmetics = DradaNor.getModules().get(CosmeticsModule.class);
      RobloxHats hats = DradaNor.getModules().get(CosmeticsModule.class).robloxHats();
      CosmeticsModule.Worn c = cosmetics.shareWorn();
      RobloxHats.Worn h = hats.shareWorn();
      FurryModule.Worn fu = DradaNor.getModules().get(FurryModule.class).shareWorn();
      if (c == null && h == null && fu == null) {
         return null;
      } else {
         JsonObject worn = new JsonObject();
         if (fu != null) {
            JsonObject o = new JsonObject();
            o.add("c", ints(fu.fur(), fu.belly(), fu.paws()));
            o.addProperty("sk", fu.skin());
            o.addProperty("e", fu.ears());
            o.addProperty("t", fu.tail());
            // Floats are rounded to two decimals to keep the message short, e.g. 1.2345 becomes
            // 1.23.
            o.addProperty("ts", Math.round(fu.tailSize() * 100.0F) / 100.0);
            o.addProperty("ha", fu.hideArmor());
            worn.add("fu", o);
         }

         if (c != null) {
            JsonObject o = new JsonObject();
            o.addProperty("k", c.korblox());
            o.addProperty("hd", c.headless());
            o.addProperty("h", c.horns().name());
            o.addProperty("s", Math.round(c.hornSize() * 100.0F) / 100.0);
            o.addProperty("f", c.fire());
            o.addProperty("w", c.watch().name());
            o.addProperty("fk", cosmetics.sharesWithFakes());
            worn.add("c", o);
         }

         if (h != null) {
            JsonObject o = new JsonObject();
            JsonArray ids = new JsonArray();

            // Every id is visited but only the first eight are kept.
            for (long id : h.ids()) {
               if (ids.size() < 8) {
                  ids.add(id);
               }
            }

            o.add("i", ids);
            o.addProperty("s", Math.round(h.size() * 100.0F) / 100.0);
            o.addProperty("r", Math.round(h.raise() * 100.0F) / 100.0);
            o.addProperty("fk", hats.sharesWithFakes());
            worn.add("h", o);
         }

         return worn;
      }
   }

   /**
    * Parsed looks cached per JsonObject; weak keys let entries go once no Snap references the
    * object any more.
    */
   private final Map<JsonObject, Looks> looksRead = new WeakHashMap<>();

   public FurryModule.Worn furryOf(int entityId) {
      return this.isEnabled() && this.showOthers.get() ? this.furryById.get(entityId) : null;
   }

   public CosmeticsModule.Worn cosmeticsOf(int entityId) {
      return this.isEnabled() && this.showOthers.get() ? this.cosmeticsById.get(entityId) : null;
   }

   public RobloxHats.Worn hatsOf(int entityId) {
      return this.isEnabled() && this.showOthers.get() ? this.hatsById.get(entityId) : null;
   }

   /**
    * Turns a peer's "w" object into Looks; each of the three parts is parsed on its own, so a
    * malformed part only nulls that part.
    */
   private Looks readLooks(JsonObject w) {
      return this.looksRead
         .computeIfAbsent(
            w,
            key -> {
               CosmeticsModule.Worn cosmetics = null;
               RobloxHats.Worn hats = null;
               boolean cFakes = false;
               boolean hFakes = false;

               try {
                  if (key.has("c")) {
                     JsonObject o = key.getAsJsonObject("c");
                     CosmeticsModule.Horns horns = CosmeticsModule.Horns.valueOf(o.get("h").getAsString());
                     CosmeticsModule.Watch watch = CosmeticsModule.Watch.valueOf(o.get("w").getAsString());
                     cosmetics = new CosmeticsModule.Worn(
                        o.get("k").getAsBoolean(), o.get("hd").getAsBoolean(), horns, o.get("s").getAsFloat(), o.get("f").getAsBoolean(), watch
                     );
                     cFakes = o.has("fk") && o.get("fk").getAsBoolean();
                  }
               } catch (RuntimeException ignored) {
                  cosmetics = null;
               }

               try {
                  if (key.has("h")) {
                     JsonObject o = key.getAsJsonObject("h");
                     List<Long> ids = new ArrayList<>();

                     for (JsonElement id : o.getAsJsonArray("i")) {
                        // Ids that aren't positive are skipped and at most eight kept; with none
                        // left there are no hats, though the fakes flag is still read.
                        if (ids.size() < 8 && id.getAsLong() > 0L) {
                           ids.add(id.getAsLong());
                        }
                     }

                     if (!ids.isEmpty()) {
                        hats = new RobloxHats.Worn(List.copyOf(ids), o.get("s").getAsFloat(), o.get("r").getAsFloat());
                     }

                     hFakes = o.has("fk") && o.get("fk").getAsBoolean();
                  }
               } catch (RuntimeException ignored) {
                  hats = null;
               }

               FurryModule.Worn furry = null;

               try {
                  if (key.has("fu")) {
                     JsonObject o = key.getAsJsonObject("fu");
                     int[] colors = ints(o.get("c"), 3);
                     if (colors.length == 3) {
                        furry = new FurryModule.Worn(
                           colors[0] | -16777216,
                           colors[1] | -16777216,
                           colors[2] | -16777216,
                           o.get("sk").getAsBoolean(),
                           o.get("e").getAsBoolean(),
                           o.get("t").getAsBoolean(),
                           o.get("ts").getAsFloat(),
                           o.get("ha").getAsBoolean()
                        );
                     }
                  }
               } catch (RuntimeException ignored) {
                  furry = null;
               }

               return new Looks(cosmetics, cFakes, hats, hFakes, furry);
            }
         );
   }

   /**
    * Looks keyed by entity id, cleared at the start of every afterTick and refilled by wear() only
    * for peers shown this tick.
    */
   private final Map<Integer, FurryModule.Worn> furryById = new HashMap<>();
   private final Map<Integer, CosmeticsModule.Worn> cosmeticsById = new HashMap<>();
   private final Map<Integer, RobloxHats.Worn> hatsById = new HashMap<>();

   /**
    * Applies a peer's looks to their player entity and, where they opted in with "fk", to the fake
    * actors spawned for them.
    */
   private void wear(Peer peer, Snap snap, class_1657 entity) {
      if (snap != null && snap.looks != null) {
         Looks looks = this.readLooks(snap.looks);
         if (looks.hats != null) {
            // Hats are requested even when the entity isn't found, so they are ready once it
            // appears.
            DradaNor.getModules().get(CosmeticsModule.class).robloxHats().ensureLoaded(looks.hats.ids());
         }

         if (entity != null) {
            if (looks.furry != null) {
               this.furryById.put(entity.method_5628(), looks.furry);
            }

            if (looks.cosmetics != null) {
               this.cosmeticsById.put(entity.method_5628(), looks.cosmetics);
            }

            if (looks.hats != null) {
               this.hatsById.put(entity.method_5628(), looks.hats);
            }
         }

         List<SharedFake> shared = snap.fakes == null ? List.of() : snap.fakes;

         // peer.fakes was built from the same snapshot's fake list in tickFakes, so index i lines
         // up with shared.get(i).
         for (int i = 0; i < peer.fakes.size(); i++) {
            class_745 fake = peer.fakes.get(i);
            if (looks.cosmetics != null && looks.cosmeticsOnFakes) {
               CosmeticsModule.Worn worn = looks.cosmetics;
               // A per-fake horns name replaces the shared horns; an unknown name throws in
               // valueOf and the shared horns stay.
               String horns = i < shared.size() ? shared.get(i).horns() : null;
               if (horns != null) {
                  try {
                     worn = new CosmeticsModule.Worn(
                        worn.korblox(), worn.headless(), CosmeticsModule.Horns.valueOf(horns), worn.hornSize(), worn.fire(), worn.watch()
                     );
                  } catch (IllegalArgumentException ignored) {
                  }
               }

               this.cosmeticsById.put(fake.method_5628(), worn);
            }

            if (looks.hats != null && looks.hatsOnFakes) {
               this.hatsById.put(fake.method_5628(), looks.hats);
            }
         }
      }
   }

   /**
    * Rounds each value to three decimals, e.g. 12.34567 becomes 12.346, to shorten the JSON.
    */
   private static JsonArray numbers(double... values) {
      JsonArray array = new JsonArray();

      for (double v : values) {
         array.add(Math.round(v * 1000.0) / 1000.0);
      }

      return array;
   }

   private static JsonArray ints(int... values) {
      JsonArray array = new JsonArray();

      for (int v : values) {
         array.add(v);
      }

      return array;
   }

   /**
    * Parses one peer message into a Snap and queues it; malformed JSON or a missing "u" or "ts"
    * throws out of this method and nothing is queued.
    */
   private void receive(String message) {
      JsonObject s = JsonParser.parseString(message).getAsJsonObject();
      UUID uuid = UUID.fromString(s.get("u").getAsString());
      // Teleport requests skip the snapshot queue and are handled at once.
      if (s.has("tp")) {
         this.receiveTeleport(uuid, s.getAsJsonObject("tp"));
      } else {
         long ts = s.get("ts").getAsLong();
         if (s.has("x")) {
            // A "gone" message only needs the uuid and timestamps; drain() removes the peer when
            // it sees gone set.
            this.incoming
               .add(
                  new Snap(uuid, ts, System.nanoTime(), null, true, null, 0, null, null, null, null, 0, 0, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 0L, null, -1, -1, -1.0, false)
               );
         } else {
            String emote = null;
            String song = null;
            int emoteTicks = 0;
            double[] showCar = null;
            if (s.has("e")) {
               JsonObject e = s.getAsJsonObject("e");
               emote = e.get("n").getAsString();
               emoteTicks = e.get("t").getAsInt();
               showCar = doubles(e.get("c"), 4);
               song = e.has("m") ? e.get("m").getAsString() : null;
            }

            double[] body = null;
            double[] seat = null;
            String pose = null;
            String main = null;
            String off = null;
            String seatIn = null;
            int flags = 0;
            int swingCount = 0;
            int sit = -1;
            int carIndex = -1;
            double flute = -1.0;
            boolean sipping = false;
            UUID rideOwner = null;
            if (s.has("l")) {
               JsonObject l = s.getAsJsonObject("l");
               body = doubles(l.get("b"), 9);
               pose = l.has("o") ? l.get("o").getAsString() : null;
               flags = l.has("f") ? l.get("f").getAsInt() : 0;
               swingCount = l.has("s") ? l.get("s").getAsInt() : 0;
               main = l.has("h") ? l.get("h").getAsString() : null;
               off = l.has("oh") ? l.get("oh").getAsString() : null;
               seatIn = l.has("in") ? l.get("in").getAsString() : null;
               seat = doubles(l.get("seat"), 3);
               if (l.has("st")) {
                  sit = l.get("st").getAsInt();
                  // Seats that JetModule.validSeat rejects become -1, meaning not seated.
                  if (!JetModule.validSeat(sit)) {
                     sit = -1;
                  }
               }

               if (l.has("ci")) {
                  carIndex = class_3532.method_15340(l.get("ci").getAsInt(), 0, 31);
               }

               if (l.has("fl")) {
                  flute = class_3532.method_15350(l.get("fl").getAsDouble(), 0.0, 1.0);
               }

               sipping = l.has("fs");
               if (l.has("ro")) {
                  try {
                     rideOwner = UUID.fromString(l.get("ro").getAsString());
                  } catch (IllegalArgumentException ignored) {
                  }
               }

               // A larp section without nine finite body numbers drops the whole message, not just
               // that section.
               if (body == null) {
                  return;
               }
            }

            List<double[]> cars = null;
            if (s.has("c")) {
               cars = new ArrayList<>();

               for (JsonElement car : s.getAsJsonArray("c")) {
                  double[] c = doubles(car, 7);
                  if (c != null) {
                     cars.add(c);
                  }

                  // At most 32 cars are kept, counting only valid ones.
                  if (cars.size() >= 32) {
                     break;
                  }
               }
            }

            List<double[]> valets = null;
            if (s.has("v")) {
               valets = new ArrayList<>();

               for (JsonElement valet : s.getAsJsonArray("v")) {
                  double[] v = doubles(valet, 8);
                  if (v != null) {
                     valets.add(v);
                  }

                  if (valets.size() >= 16) {
                     break;
                  }
               }
            }

            List<SharedFake> fakes = null;
            if (s.has("fp")) {
               fakes = new ArrayList<>();

               for (JsonElement element : s.getAsJsonArray("fp")) {
                  if (element.isJsonObject() && fakes.size() < 24) {
                     JsonObject f = element.getAsJsonObject();
                     double[] v = doubles(f.get("b"), 9);
                     String name = f.has("n") ? f.get("n").getAsString() : null;
                     // A fake needs nine finite numbers and a name of 1 to 17 letters, digits, '_'
                     // or '.'; a bad uuid just leaves the id null.
                     if (v != null && name != null && name.matches("[A-Za-z0-9_.]{1,17}")) {
                        UUID id = null;

                        try {
                           if (f.has("id")) {
                              id = UUID.fromString(f.get("id").getAsString());
                           }
                        } catch (IllegalArgumentException ignored) {
                        }

                        fakes.add(
                           new SharedFake(
                              name,
                              v,
                              f.has("e") ? f.get("e").getAsString() : null,
                              f.has("t") ? f.get("t").getAsInt() : 0,
                              id,
                              !f.has("as") || f.get("as").getAsBoolean(),
                              f.has("h") ? f.get("h").getAsString() : null
                           )
                        );
                     }
                  }
               }
            }

            List<SharedSchem> schems = null;
            if (s.has("sc") && s.get("sc").isJsonArray()) {
               schems = new ArrayList<>();

               for (JsonElement element : s.getAsJsonArray("sc")) {
                  if (element.isJsonObject() && schems.size() < 8) {
                     JsonObject o = element.getAsJsonObject();
                     int[] at = ints(o.get("o"), 3);
                     String sha = o.has("h") ? o.get("h").getAsString() : "";
                     // The hash must be 64 lowercase hex digits, the same form sha256() produces,
                     // or the entry is skipped.
                     if (at.length >= 3 && sha.matches("[0-9a-f]{64}")) {
                        String name = o.has("n") ? o.get("n").getAsString() : "schematic";
                        schems.add(
                           new SharedSchem(
                              sha,
                              name.length() > 64 ? name.substring(0, 64) : name,
                              at[0],
                              at[1],
                              at[2],
                              o.has("r") ? Math.floorMod(o.get("r").getAsInt(), 4) : 0,
                              o.has("m") ? Math.floorMod(o.get("m").getAsInt(), 3) : 0
                           )
                        );
                     }
                  }
               }
            }

            // Missing "i" means 1000 ms; the stored interval is converted to nanoseconds below.
            long interval = s.has("i") ? class_3532.method_53062(s.get("i").getAsLong(), 50L, 5000L) : 1000L;
            this.incoming
               .add(
                  new Snap(
                     uuid,
                     ts,
                     System.nanoTime(),
                     s.has("d") ? s.get("d").getAsString() : null,
                     false,
                     emote,
                     emoteTicks,
                     showCar,
                     song,
                     body,
                     pose,
                     flags,
                     swingCount,
                     main,
                     off,
                     seatIn,
                     seat,
                     doubles(s.get("j"), 10),
                     ints(s.get("jc"), 3),
                     doubles(s.get("hl"), 13),
                     ints(s.get("hc"), 2),
                     cars,
                     ints(s.get("cc"), 7),
                     doubles(s.get("g"), 4),
                     ints(s.get("gc"), 2),
                     valets,
                     fakes,
                     s.has("w") && s.get("w").isJsonObject() ? s.getAsJsonObject("w") : null,
                     doubles(s.get("yt"), 4),
                     ints(s.get("yc"), 4),
                     doubles(s.get("mn"), 4),
                     ints(s.get("mc"), 3),
                     schems,
                     s.has("tv") && s.get("tv").isJsonObject() ? s.getAsJsonObject("tv") : null,
                     s.has("fb") && s.get("fb").isJsonObject() ? s.getAsJsonObject("fb") : null,
                     interval * 1000000L,
                     rideOwner,
                     sit,
                     carIndex,
                     flute,
                     sipping
                  )
               );
         }
      }
   }

   /**
    * Returns exactly size values from an array of at least that length, ignoring extras; null if
    * the element is missing, too short or holds NaN or an infinity.
    */
   private static double[] doubles(JsonElement element, int size) {
      if (element != null && element.isJsonArray() && element.getAsJsonArray().size() >= size) {
         JsonArray array = element.getAsJsonArray();
         double[] out = new double[size];

         for (int i = 0; i < size; i++) {
            out[i] = array.get(i).getAsDouble();
            if (!Double.isFinite(out[i])) {
               return null;
            }
         }

         return out;
      } else {
         return null;
      }
   }

   /**
    * Returns an empty array rather than null when the element is missing or short, so callers test
    * the length.
    */
   private static int[] ints(JsonElement element, int size) {
      if (element != null && element.isJsonArray() && element.getAsJsonArray().size() >= size) {
         JsonArray array = element.getAsJsonArray();
         int[] out = new int[size];

         for (int i = 0; i < size; i++) {
            out[i] = array.get(i).getAsInt();
         }

         return out;
      } else {
         return new int[0];
      }
   }

   /**
    * Moves queued snapshots into per-peer buffers, then drops peers that have gone silent.
    */
   private void drain() {
      long now = System.nanoTime();
      UUID self = this.mc.field_1724.method_5667();

      Snap snap;
      while ((snap = this.incoming.poll()) != null) {
         // The room echoes this client's own messages, which are ignored.
         if (!snap.uuid.equals(self)) {
            if (snap.gone) {
               Peer peer = this.peers.remove(snap.uuid);
               if (peer != null) {
                  this.forget(peer, true);
               }
            } else {
               Peer peer = this.peers.computeIfAbsent(snap.uuid, Peer::new);
               // Snapshots not newer than the last accepted one by sender timestamp are dropped,
               // so duplicates and late arrivals can't move a peer backwards.
               if (!(snap.ts <= peer.lastTs)) {
                  peer.lastTs = snap.ts;
                  peer.heard = now;
                  // Map the sender's clock onto ours, letting the estimate drift back slowly
                  long offset = snap.time - snap.ts * 1000000L;
                  // Offset = arrival nanoTime minus sender ms in ns; the smallest is kept, rising
                  // by at most 1 ms per snapshot. E.g. ts 1000 arriving at 5.0e9 gives 4.0e9; ts
                  // 1100 arriving at 5.13e9 gives 4.03e9 but min(4.001e9, 4.03e9) = 4.001e9, so a
                  // slow packet doesn't shift playback.
                  peer.offset = peer.offset == Long.MAX_VALUE ? offset : Math.min(peer.offset + 1000000L, offset);
                  peer.snaps.addLast(snap.at(snap.ts * 1000000L + peer.offset));

                  // At least three snapshots stay so interpolation has a range even after a pause.
                  while (peer.snaps.size() > 3 && peer.snaps.peekFirst().time < now - KEEP) {
                     peer.snaps.removeFirst();
                  }
               }
            }
         }
      }

      this.peers
         .values()
         .removeIf(peer -> {
            Snap last = peer.snaps.peekLast();
            // Timeout is three send intervals but never under 3 s, e.g. 3 s for a 1000 ms sender
            // and 15 s for one that announced 5000 ms.
            long timeout = Math.max(3000000000L, last == null ? 0L : last.interval * 3L);
            if (now - peer.heard <= timeout) {
               return false;
            } else {
               this.forget(peer, true);
               return true;
            }
         });
   }

   /**
    * Picks the last snapshot at or before time and the first after it, with the fraction between
    * them. E.g. times 1000 and 1100 with time 1025 give f = 0.25.
    */
   private static Moment at(Peer peer, long time) {
      Snap a = null;
      Snap b = null;

      for (Snap snap : peer.snaps) {
         if (snap.time > time) {
            b = snap;
            break;
         }

         a = snap;
      }

      // Before the earliest snapshot the earliest is used alone; after the latest, the latest is
      // held with f = 0.
      if (a == null) {
         a = b;
      }

      if (a == null) {
         return null;
      } else if (b != null && b != a) {
         double f = class_3532.method_15350((double)(time - a.time) / Math.max(1L, b.time - a.time), 0.0, 1.0);
         return new Moment(a, b, f);
      } else {
         return new Moment(a, a, 0.0);
      }
   }

   /**
    * Blends two equal-length arrays by f, sending the listed angle indices' difference through
    * class_3532.method_15338; indices past the end are ignored.
    */
   private static double[] lerp(double[] a, double[] b, double f, int... angles) {
      if (a == null) {
         return null;
      } else if (b != null && b.length == a.length && !(f <= 0.0)) {
         double[] out = new double[a.length];

         for (int i = 0; i < a.length; i++) {
            out[i] = a[i] + (b[i] - a[i]) * f;
         }

         for (int i : angles) {
            if (i < a.length) {
               out[i] = a[i] + class_3532.method_15338(b[i] - a[i]) * f;
            }
         }

         return out;
      } else {
         // Returns a itself, not a copy, when there is nothing to blend, so callers must not
         // modify the result.
         return a;
      }
   }

   /**
    * Gone snapshots carry no dimension and so never count as here.
    */
   private boolean here(Snap snap) {
      return snap.dim != null && snap.dim.equals(this.mc.field_1687.method_27983().method_29177().toString());
   }

   /**
    * Replays every peer one tick at a time: entity takeover, helper actors, emotes, looks and
    * sounds, then the local player's rides and the shared schematics, TVs and raids.
    */
   private void afterTick() {
      this.drain();
      // Playback time is 150 ms behind now so at() can usually interpolate between two snapshots.
      long now = System.nanoTime() - DELAY;
      Map<Integer, EmotesModule.Shared> nextEmotes = new HashMap<>();
      EmotesModule emotesModule = DradaNor.getModules().get(EmotesModule.class);
      // Looks are rebuilt from scratch each tick, so a peer who leaves view loses them at once.
      this.cosmeticsById.clear();
      this.hatsById.clear();
      this.furryById.clear();

      for (Peer peer : this.peers.values()) {
         Moment m = at(peer, now);
         Snap a = m == null ? null : m.a;
         boolean show = a != null && this.showOthers.get() && this.here(a);
         class_1657 found = show ? this.mc.field_1687.method_18470(peer.uuid) : null;
         // The local player and entities made by FakePlayerModule are never taken over even if a
         // peer's uuid matches.
         class_742 entity = found instanceof class_742 p && p != this.mc.field_1724 && !DradaNor.getModules().get(FakePlayerModule.class).isFake(p.method_5628())
            ? p
            : null;
         EmotesModule.Shared shared = entity != null && a.emote != null ? this.emoteFor(entity.method_5628(), a, now) : null;
         if (shared != null) {
            nextEmotes.put(entity.method_5628(), shared);
         }

         if (entity != null && a.body != null) {
            this.place(peer, entity, m);
         } else {
            // Releasing with restore puts back the server's last state as soon as a peer stops
            // larping, leaves view or changes dimension.
            this.release(peer, true);
         }

         // Props only get collision while the peer is shown; propCollisions reads these fields.
         peer.solidJet = show ? a.jet : null;
         peer.solidHeli = show ? a.heli : null;
         peer.solidCars = show ? a.cars : null;
         peer.solidHangar = show ? a.hangar : null;
         peer.solidYacht = show ? a.yacht : null;
         peer.solidMansion = show ? a.mansion : null;
         // A null moment makes tickActors remove this peer's captains, chauffeur, valets and
         // fakes.
         this.tickActors(peer, show ? m : null, nextEmotes);
         if (show) {
            this.wear(peer, a, found);
         }

         peer.emoter = shared != null ? entity : null;
         this.tickSounds(peer, shared, show ? a.song : null, emotesModule);
      }

      // Swapped only after the loop because emoteFor and tickFakes compare against last tick's
      // entries in this.emotes.
      this.emotes.clear();
      this.emotes.putAll(nextEmotes);
      this.tickRide();
      this.tickCarRide();
      this.tickSchematics(now);
      this.tickTvs();
      this.tickRaids();
   }

   /**
    * Hands the latest raid state of each visible peer to FbiRaidModule with seconds elapsed since
    * it was sent; empty maps clear them when Show Others is off.
    */
   private void tickRaids() {
      Map<UUID, JsonObject> raids = new HashMap<>();
      Map<UUID, Double> since = new HashMap<>();
      long nanos = System.nanoTime();
      if (this.showOthers.get()) {
         for (Peer peer : this.peers.values()) {
            Snap last = peer.snaps.peekLast();
            if (last != null && last.raid != null && this.here(last)) {
               raids.put(peer.uuid, last.raid);
               since.put(peer.uuid, (nanos - last.time) / 1.0E9);
            }
         }
      }

      DradaNor.getModules().get(FbiRaidModule.class).syncPeers(raids, since);
   }

   /**
    * Hashes of TV files currently downloading; a cached file isn't used while its hash is in here.
    */
   private final Set<String> loadingMedia = ConcurrentHashMap.newKeySet();
   /**
    * Earliest wall-clock millis at which a failed TV download may be tried again.
    */
   private final Map<String, Long> retryMedia = new ConcurrentHashMap<>();

   /**
    * Cached under the game directory in dradanor/shared-tv, named by hash with the extension
    * TvModule picks for the file name.
    */
   private static Path mediaFile(String sha, String name) {
      return FabricLoader.getInstance().getGameDir().resolve("dradanor").resolve("shared-tv").resolve(sha + "." + TvModule.extensionFor(name));
   }

   /**
    * Passes each visible peer's TV to TvModule, pointing at the cached file when present and
    * starting a download otherwise; the file stays null until the download lands.
    */
   private void tickTvs() {
      TvModule tvModule = DradaNor.getModules().get(TvModule.class);
      Map<UUID, TvModule.PeerTv> tvs = new HashMap<>();
      long nanos = System.nanoTime();
      if (this.showOthers.get()) {
         for (Peer peer : this.peers.values()) {
            Snap last = peer.snaps.peekLast();
            if (last != null && last.tv != null && this.here(last)) {
               TvModule.PeerTv tv = TvModule.parse(last.tv, (nanos - last.time) / 1.0E9);
               if (tv != null) {
                  Path file = null;
                  if (tv.sha() != null) {
                     Path cached = mediaFile(tv.sha(), tv.name());
                     if (Files.isRegularFile(cached) && !this.loadingMedia.contains(tv.sha())) {
                        file = cached;
                     } else {
                        this.fetchMedia(tv.sha(), tv.name(), peer.uuid);
                     }
                  }

                  tvs.put(
                     peer.uuid,
                     new TvModule.PeerTv(
                        tv.p(), tv.sha(), tv.name(), tv.position(), tv.playing(), tv.loop(), tv.duration(), file, tv.live(), tv.liveSeq()
                     )
                  );
               }
            }
         }
      }

      tvModule.syncPeers(tvs);
   }

   /**
    * Downloads a TV file on a daemon thread; adding to loadingMedia is the guard that keeps it to
    * one download per hash.
    */
   private void fetchMedia(String sha, String name, UUID who) {
      PeerLink l = this.link;
      Long retry = this.retryMedia.get(sha);
      if (l != null && (retry == null || retry <= System.currentTimeMillis()) && this.loadingMedia.add(sha)) {
         Thread thread = new Thread(() -> {
            try {
               byte[] data = l.downloadFile(sha);
               if (data == null) {
                  // A null download retries after 4 s, while errors and hash mismatches retry
                  // after 30 s.
                  this.retryMedia.put(sha, System.currentTimeMillis() + 4000L);
                  return;
               }

               if (!sha.equals(sha256(data))) {
                  throw new IOException("file didn't match");
               }

               Path file = mediaFile(sha, name);
               Files.createDirectories(file.getParent());
               // Written to a ".part" sibling then moved into place, so the final path only ever
               // holds a complete, hash-checked file.
               Path temp = file.resolveSibling(file.getFileName() + ".part");
               Files.write(temp, data);
               Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception | OutOfMemoryError e) {
               this.retryMedia.put(sha, System.currentTimeMillis() + 30000L);
               DradaNor.LOGGER.debug("Couldn't fetch a shared TV file", e);
            } finally {
               this.loadingMedia.remove(sha);
            }
         }, "dradanor tv download");
         thread.setDaemon(true);
         thread.start();
      }
   }

   /**
    * Keys here are "room|sha": files already uploaded to that room.
    */
   private final Set<String> uploaded = ConcurrentHashMap.newKeySet();
   private final Set<String> uploading = ConcurrentHashMap.newKeySet();
   /**
    * Keys of schematic loads in flight, built as in tickSchematics.
    */
   private final Set<String> loadingSchems = ConcurrentHashMap.newKeySet();
   /**
    * Replaced as a whole each tick and read by loader threads, so it is volatile and immutable.
    */
   private volatile Set<String> wantedSchems = Set.of();
   /**
    * Holds both upload keys ("room|sha") and schematic load keys
    * ("uuid|sha|position,rotation,mirror"); the two formats don't collide.
    */
   private final Map<String, Long> retrySchems = new ConcurrentHashMap<>();

   private void upload(ServerLarpModule.SharedSchematic schematic) {
      if (schematic.file() != null) {
         this.upload(schematic.sha256(), schematic.file(), schematic.name());
      }
   }

   /**
    * Uploads a file once per room and hash on a daemon thread; a failure blocks retries for 60 s
    * and reports in chat on the client thread.
    */
   private void upload(String sha256, Path file, String name) {
      PeerLink l = this.link;
      if (l != null && file != null) {
         String key = l.server() + "|" + sha256;
         Long retry = this.retrySchems.get(key);
         if (!this.uploaded.contains(key) && (retry == null || retry <= System.currentTimeMillis()) && this.uploading.add(key)) {
            Thread thread = new Thread(() -> {
               try {
                  l.uploadFile(sha256, Files.readAllBytes(file));
                  this.uploaded.add(key);
               } catch (IOException | RuntimeException | OutOfMemoryError e) {
                  this.retrySchems.put(key, System.currentTimeMillis() + 60000L);
                  this.mc.execute(() -> ChatUtil.info("Couldn't share " + name + " with Client Sync: " + e.getMessage()));
               } finally {
                  this.uploading.remove(key);
               }
            }, "dradanor upload");
            thread.setDaemon(true);
            thread.start();
         }
      }
   }

   /**
    * Mirrors visible peers' schematics into ServerLarpModule while the local player is larping,
    * adding new ones and removing those no longer shared.
    */
   private void tickSchematics(long now) {
      ServerLarpModule larp = DradaNor.getModules().get(ServerLarpModule.class);
      Map<String, SharedSchem> want = new HashMap<>();
      Map<String, String> owner = new HashMap<>();
      if (larp.isLarping() && this.showOthers.get() && this.link != null) {
         for (Peer peer : this.peers.values()) {
            Snap snap = peer.snaps.peekLast();
            if (snap != null && snap.schems != null && this.here(snap)) {
               for (SharedSchem schem : snap.schems) {
                  // The key includes owner, hash, origin, rotation and mirror, so moving or
                  // turning a schematic makes a new key: the old build is removed and the new one
                  // loaded.
                  String key = peer.uuid + "|" + schem.sha256() + "|" + schem.x() + "," + schem.y() + "," + schem.z() + "," + schem.rotation() + "," + schem.mirror();
                  want.put(key, schem);
                  owner.put(key, this.nameOf(peer.uuid));
               }
            }
         }
      }

      // Published before removals and loads so loader threads see the current wishes.
      this.wantedSchems = Set.copyOf(want.keySet());

      for (String key : larp.peerSchematics()) {
         if (!want.containsKey(key)) {
            larp.removePeerSchematic(key);
         }
      }

      Set<String> present = larp.peerSchematics();
      long millis = System.currentTimeMillis();

      for (Map.Entry<String, SharedSchem> entry : want.entrySet()) {
         String key = entry.getKey();
         Long retry = this.retrySchems.get(key);
         if (!present.contains(key) && !this.loadingSchems.contains(key) && (retry == null || retry <= millis)) {
            this.loadSchematic(key, entry.getValue(), owner.get(key));
         }
      }
   }

   /**
    * Fetches and reads a peer's schematic off the client thread, then adds it on the client thread
    * only if the level is unchanged and the key is still wanted.
    */
   private void loadSchematic(String key, SharedSchem schem, String who) {
      PeerLink l = this.link;
      if (l != null && this.loadingSchems.add(key)) {
         // The block lookup and the level are captured here on the calling thread; the level is
         // compared later to spot a world change.
         class_7871<class_2248> blocks = LarpSchematics.blockLookup();
         class_638 level = this.mc.field_1687;
         Thread thread = new Thread(() -> {
            try {
               Path dir = FabricLoader.getInstance().getGameDir().resolve("dradanor").resolve("shared-schematics");
               Files.createDirectories(dir);
               Path file = dir.resolve(schem.sha256() + ".litematic");
               // A cached file is reused only when its content still hashes to the expected value;
               // otherwise it is downloaded again.
               if (!Files.exists(file) || !schem.sha256().equals(sha256(Files.readAllBytes(file)))) {
                  byte[] data = l.downloadFile(schem.sha256());
                  if (data == null) {
                     // A null download retries after 5 s; other failures below retry after 30 s.
                     this.retrySchems.put(key, System.currentTimeMillis() + 5000L);
                     return;
                  }

                  Files.write(file, data);
               }

               LarpSchematics.Schematic schematic = LarpSchematics.read(
                  file, new class_2338(schem.x(), schem.y(), schem.z()), class_2470.values()[schem.rotation()], class_2415.values()[schem.mirror()], blocks
               );
               this.mc
                  .execute(
                     () -> {
                        if (this.mc.field_1687 == level && this.wantedSchems.contains(key)) {
                           DradaNor.getModules()
                              .get(ServerLarpModule.class)
                              .addPeerSchematic(key, schem.name(), schematic);
                           ChatUtil.info(who + " is larping " + schem.name() + ": building it here too");
                        }
                     }
                  );
            } catch (Exception | OutOfMemoryError e) {
               this.retrySchems.put(key, System.currentTimeMillis() + 30000L);
               DradaNor.LOGGER.debug("Couldn't load a shared schematic", e);
            } finally {
               this.loadingSchems.remove(key);
            }
         }, "dradanor shared schematic");
         thread.setDaemon(true);
         thread.start();
      }
   }

   /**
    * Lowercase hex from HexFormat.of(), the same form receive() checks incoming hashes against.
    */
   private static String sha256(byte[] data) {
      try {
         return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
      } catch (NoSuchAlgorithmException e) {
         return "";
      }
   }

   /**
    * Falls back to "Someone" when the uuid isn't in the player list.
    */
   private String nameOf(UUID uuid) {
      class_640 info = this.mc.method_1562() == null ? null : this.mc.method_1562().method_2871(uuid);
      return info == null ? "Someone" : info.method_2966().name();
   }

   /**
    * Uses the latest snapshot, not the interpolated one; null if the named player isn't a peer,
    * isn't larping or is in another dimension.
    */
   public class_243 larpPositionOf(String name) {
      Peer peer = this.peerNamed(name);
      Snap last = peer == null ? null : peer.snaps.peekLast();
      return last != null && last.body != null && this.here(last) ? new class_243(last.body[0], last.body[1], last.body[2]) : null;
   }

   /**
    * Resolves the name through the player list to a uuid, then to a peer.
    */
   private Peer peerNamed(String name) {
      if (this.isEnabled() && this.mc.method_1562() != null) {
         class_640 info = this.mc.method_1562().method_2874(name);
         return info == null ? null : this.peers.get(info.method_2966().id());
      } else {
         return null;
      }
   }

   /**
    * Returns an error message, or null once the request has been sent.
    */
   public String teleport(String name, class_243 to) {
      if (this.link != null && this.link.connected()) {
         Peer peer = this.peerNamed(name);
         if (peer == null) {
            return name + " isn't using dradanor with Client Sync here";
         } else if (this.larpPositionOf(name) == null) {
            return name + " isn't larping, so there's nothing to teleport (it only moves them in their larp)";
         } else {
            this.sendTeleport(peer.uuid.toString(), to);
            return null;
         }
      } else {
         return "Client Sync isn't connected, so you can only teleport yourself";
      }
   }

   /**
    * Returns how many peers are larping in this dimension and sends one "*" request only if there
    * is at least one.
    */
   public int teleportEveryone(class_243 to) {
      if (this.link != null && this.link.connected()) {
         int larping = 0;

         for (Peer peer : this.peers.values()) {
            Snap last = peer.snaps.peekLast();
            if (last != null && last.body != null && this.here(last)) {
               larping++;
            }
         }

         if (larping > 0) {
            this.sendTeleport("*", to);
         }

         return larping;
      } else {
         return 0;
      }
   }

   /**
    * Goes through sendInOrder rather than send, and carries no snapshot data.
    */
   private void sendTeleport(String target, class_243 to) {
      JsonObject message = new JsonObject();
      message.addProperty("u", this.mc.field_1724.method_5667().toString());
      message.addProperty("ts", System.currentTimeMillis());
      JsonObject tp = new JsonObject();
      tp.addProperty("to", target);
      tp.add("p", numbers(to.field_1352, to.field_1351, to.field_1350));
      message.add("tp", tp);
      this.link.sendInOrder(message.toString());
   }

   /**
    * Parsed on the receiving path but applied on the client thread; own requests are ignored, and
    * only "*" or this player's uuid as target is obeyed.
    */
   private void receiveTeleport(UUID from, JsonObject tp) {
      String target = tp.has("to") ? tp.get("to").getAsString() : "";
      double[] p = doubles(tp.get("p"), 3);
      if (p != null) {
         this.mc.execute(() -> {
            if (this.mc.field_1724 != null && this.isEnabled() && !from.equals(this.mc.field_1724.method_5667())) {
               if (target.equals("*") || target.equals(this.mc.field_1724.method_5667().toString())) {
                  DradaNor.getModules().get(ServerLarpModule.class).teleportedBy(this.nameOf(from), new class_243(p[0], p[1], p[2]));
               }
            }
         });
      }
   }

   /**
    * Counts down from -40000 so each spawned actor gets a fresh negative id.
    */
   private int nextActorId = -40000;
   /**
    * Ids of spawned jet and helicopter captains; skinFor gives them the captain skin.
    */
   private final Set<Integer> captains = new HashSet<>();
   /**
    * Captains whose jet reports seated (jet[9] > 0.5); posePilots poses them as seated pilots.
    */
   private final Set<Integer> seatedJetCaptains = new HashSet<>();
   private final Set<Integer> heliCaptains = new HashSet<>();
   private final Set<Integer> valetIds = new HashSet<>();
   private final Set<Integer> chauffeurIds = new HashSet<>();
   /**
    * The peer whose jet the local player is walking or sitting in, or null.
    */
   private Peer riding;
   /**
    * Cabin-local position of the local player; rideSpotOld is the previous tick's value for
    * per-frame blending in placeFrame.
    */
   private float[] rideSpot;
   private float[] rideSpotOld;
   /**
    * The jet yaw last applied, so the player turns by the change each tick rather than being set
    * absolutely.
    */
   private float rideYaw;

   // Client-only players use negative ids so they never clash with server entities
   private class_745 spawnActor(String name, double[] at) {
      // Each actor gets a random uuid so it can't clash with a real player.
      class_745 actor = new class_745(this.mc.field_1687, new GameProfile(UUID.randomUUID(), name));
      actor.method_5838(this.nextActorId--);
      actor.method_5808(at[0], at[1], at[2], (float)at[3], 0.0F);
      this.mc.field_1687.method_53875(actor);
      return actor;
   }

   /**
    * Drops the actor from every id set and fakeNames, and removes it from the level only if it
    * still lives in the current level and hasn't been removed already.
    */
   private void removeActor(class_745 actor) {
      if (actor != null) {
         this.captains.remove(actor.method_5628());
         this.seatedJetCaptains.remove(actor.method_5628());
         this.heliCaptains.remove(actor.method_5628());
         this.valetIds.remove(actor.method_5628());
         this.chauffeurIds.remove(actor.method_5628());
         this.fakeNames.remove(actor.method_5628());
         if (actor.method_73183() == this.mc.field_1687 && !actor.method_31481()) {
            this.mc.field_1687.method_2945(actor.method_5628(), class_1297.class_5529.field_26999);
         }
      }
   }

   /**
    * Keeps a peer's client-side actors in step with the snapshot: fakes, a chauffeur while they
    * drive their own car, captains while a jet or helicopter is out, and valets.
    */
   private void tickActors(Peer peer, Moment m, Map<Integer, EmotesModule.Shared> nextEmotes) {
      this.tickFakes(peer, m, nextEmotes);
      // A chauffeur is spawned only while the peer sits in seat 0 of their own car (no car owner).
      double[] driven = m != null && peer.carSeat == 0 && peer.carOwner == null ? this.carOf(peer, System.nanoTime() - DELAY) : null;
      double[] chauffeurAt = driven == null ? null : CarsModule.chauffeurIn(driven);
      if (chauffeurAt == null && peer.chauffeur != null) {
         this.removeActor(peer.chauffeur);
         peer.chauffeur = null;
      } else if (chauffeurAt != null && (peer.chauffeur == null || peer.chauffeur.method_31481())) {
         peer.chauffeur = this.spawnActor("Chauffeur", chauffeurAt);
         this.chauffeurIds.add(peer.chauffeur.method_5628());
      }

      double[] jet = m == null ? null : m.a.jet;
      double[] heli = m == null ? null : m.a.heli;
      if (jet == null && peer.jetPilot != null) {
         this.removeActor(peer.jetPilot);
         peer.jetPilot = null;
      } else if (jet != null && (peer.jetPilot == null || peer.jetPilot.method_31481())) {
         peer.jetPilot = this.spawnActor("Captain", JetModule.sharedPilot(jet));
         this.captains.add(peer.jetPilot.method_5628());
      }

      // jet is non-null whenever jetPilot survives the branch above, so jet[9] is safe to read
      // here.
      if (peer.jetPilot != null) {
         if (jet[9] > 0.5) {
            this.seatedJetCaptains.add(peer.jetPilot.method_5628());
         } else {
            this.seatedJetCaptains.remove(peer.jetPilot.method_5628());
         }
      }

      if (heli == null && peer.heliPilot != null) {
         this.removeActor(peer.heliPilot);
         peer.heliPilot = null;
      } else if (heli != null && (peer.heliPilot == null || peer.heliPilot.method_31481())) {
         peer.heliPilot = this.spawnActor("Captain", HelicopterModule.sharedPilot(heli));
         this.captains.add(peer.heliPilot.method_5628());
         this.heliCaptains.add(peer.heliPilot.method_5628());
      }

      List<double[]> valets = m != null && m.a.valets != null ? m.a.valets : List.of();

      // Extra valets are removed from the end so the remaining ones keep their index.
      while (peer.valets.size() > valets.size()) {
         this.removeActor(peer.valets.removeLast());
         peer.valetWalk.removeLast();
      }

      for (int i = 0; i < valets.size(); i++) {
         double[] v = valets.get(i);
         // Valets are blended only when both snapshots list the same number, so index i is the
         // same valet.
         if (m.b.valets != null && m.b.valets.size() == valets.size()) {
            v = lerp(v, m.b.valets.get(i), m.f, 3, 4, 5);
         }

         if (i >= peer.valets.size()) {
            class_745 valet = this.spawnActor("Valet", v);
            this.valetIds.add(valet.method_5628());
            peer.valets.add(valet);
            peer.valetWalk.add(0.0F);
         }

         class_745 valet = peer.valets.get(i);
         class_243 from = valet.method_73189();
         valet.method_5814(v[0], v[1], v[2]);
         // The old position becomes the previous position so rendering blends from where the valet
         // was.
         valet.field_6014 = valet.field_6038 = from.field_1352;
         valet.field_6036 = valet.field_5971 = from.field_1351;
         valet.field_5969 = valet.field_5989 = from.field_1350;
         valet.field_5982 = valet.method_36454();
         valet.field_6259 = valet.method_5791();
         valet.field_6220 = valet.field_6283;
         valet.method_36456((float)v[3]);
         valet.method_5847((float)v[4]);
         valet.field_6283 = (float)v[5];
         WalkAnimationStateAccessor walk = (WalkAnimationStateAccessor)valet.field_42108;
         // Walk speed is kept per valet so the previous speed is last tick's value, not zero.
         walk.dradanor$setSpeedOld(peer.valetWalk.get(i));
         peer.valetWalk.set(i, (float)v[6]);
         walk.dradanor$setSpeed((float)v[6]);
         walk.dradanor$setPosition((float)v[7]);
      }
   }

   /**
    * Seat index while seated in a peer's jet, -1 while walking; rideSneaking holds last tick's
    * sneak key for edge detection.
    */
   private int rideSeat = -1;
   private boolean rideSneaking;

   /**
    * The peer's jet blended at time, or null when no snapshot at or around it has one.
    */
   private static double[] jetAt(Peer peer, long time) {
      Moment m = at(peer, time);
      return m != null && m.a.jet != null ? lerp(m.a.jet, m.b.jet, m.f, 3, 4, 5) : null;
   }

   /**
    * Carries the local player inside a peer's flying jet, or boards one when the player stands in
    * its cabin; runs one tick further behind than afterTick.
    */
   private void tickRide() {
      class_746 player = this.mc.field_1724;
      boolean larping = DradaNor.getModules().get(ServerLarpModule.class).isLarping();
      boolean ownFlight = DradaNor.getModules().get(JetModule.class).shareSeat() != null;
      long time = System.nanoTime() - DELAY - TICK;
      if (this.riding != null) {
         double[] jet = this.peers.containsValue(this.riding) && this.showOthers.get() ? jetAt(this.riding, time) : null;
         // The ride lasts while the jet exists with jet[9] at least 0.5, the player is larping and
         // not flying their own jet; a NaN jet[9] also keeps it.
         if (jet != null && !(jet[9] < 0.5) && larping && !ownFlight) {
            // Turns the player by however far the jet turned since last tick, keeping their view
            // relative to the cabin.
            player.method_36456(player.method_36454() + class_3532.method_15393((float)jet[3] - this.rideYaw));
            this.rideYaw = (float)jet[3];
            this.rideSpotOld = this.rideSpot;
            double facing = Math.toRadians(player.method_36454() - jet[3]);
            float fwdX = (float)(-Math.sin(facing));
            float fwdZ = (float)Math.cos(facing);
            float leftX = (float)Math.cos(facing);
            float leftZ = (float)Math.sin(facing);
            boolean sneaking = this.mc.field_1690.field_1832.method_1434();
            if (this.rideSeat >= 0) {
               // Only a fresh sneak press stands up; holding the key doesn't toggle every tick.
               if (sneaking && !this.rideSneaking) {
                  this.standInRide();
               } else {
                  this.rideSpot = JetModule.seatSpot(this.rideSeat);
               }
            } else {
               class_241 input = player.field_3913.method_3128();
               // Diagonal input is scaled back to length 1 so it isn't faster than straight.
               if (input.method_35587() > 1.0F) {
                  input = input.method_35581();
               }

               // Step per tick in cabin units: 0.26 while mc.field_1690.field_1867 is held, 0.18
               // otherwise, along the player's facing relative to the jet.
               float speed = this.mc.field_1690.field_1867.method_1434() ? 0.26F : 0.18F;
               this.rideSpot = JetModule.cabinSpot(
                  this.rideSpot[0] + (fwdX * input.field_1342 + leftX * input.field_1343) * speed,
                  this.rideSpot[2] + (fwdZ * input.field_1342 + leftZ * input.field_1343) * speed
               );
            }

            this.rideSneaking = sneaking;
            class_243 at = JetModule.sharedSeat(jet, this.rideSpot);
            // Velocity is zeroed and the player held at the seat spot every tick so their own
            // physics doesn't pull them off the jet.
            player.method_18799(class_243.field_1353);
            player.method_5814(at.field_1352, at.field_1351, at.field_1350);
            player.method_24830(true);
            player.method_38785();
         } else {
            if (this.rideSeat >= 0) {
               // A seated player is stood up beside the seat when the jet is still there,
               // otherwise lifted 0.25 up.
               class_243 up = jet != null ? JetModule.sharedSeat(jet, JetModule.standSpot(this.rideSeat)) : player.method_73189().method_1031(0.0, 0.25, 0.0);
               player.method_5814(up.field_1352, up.field_1351, up.field_1350);
            }

            this.rideSeat = -1;
            this.riding = null;
            player.method_5875(false);
            player.method_18799(class_243.field_1353);
            player.method_38785();
         }
      } else if (larping && !ownFlight && this.showOthers.get()) {
         for (Peer peer : this.peers.values()) {
            double[] jet = jetAt(peer, time);
            // The first peer whose jet has the player inside its cabin wins, and boarding ends the
            // search.
            if (jet != null && !(jet[9] < 0.5)) {
               Vector3f local = JetModule.sharedLocal(jet, player.method_73189());
               if (!JetModule.sharedInCabin(local)) {
                  continue;
               }

               this.riding = peer;
               this.rideSeat = -1;
               this.rideSpot = JetModule.cabinSpot(local.x, local.z);
               this.rideSpotOld = this.rideSpot;
               this.rideYaw = (float)jet[3];
               player.method_5875(true);
               ChatUtil.info("You're aboard " + this.nameOf(peer) + "'s jet: walk round the cabin while it flies");
               return;
            }
         }
      }
   }

   /**
    * Falls back to "their" when the peer isn't in the player list.
    */
   private String nameOf(Peer peer) {
      class_640 info = this.mc.method_1562() == null ? null : this.mc.method_1562().method_2871(peer.uuid);
      return info == null ? "their" : info.method_2966().name();
   }

   /**
    * Actor id to account name, for fakes whose owner shares account skins; skinFor looks up the
    * skin by this name.
    */
   private final Map<Integer, String> fakeNames = new HashMap<>();
   private Peer carRide;

   /**
    * Recreates a peer's fake players when the count or any name changes, otherwise just moves them
    * to the blended snapshot.
    */
   private void tickFakes(Peer peer, Moment m, Map<Integer, EmotesModule.Shared> nextEmotes) {
      List<SharedFake> list = m != null && m.a.fakes != null ? m.a.fakes : List.of();
      boolean same = list.size() == peer.fakes.size();

      for (int i = 0; same && i < list.size(); i++) {
         same = list.get(i).name().equals(peer.fakes.get(i).method_7334().name());
      }

      if (!same) {
         for (class_745 fake : peer.fakes) {
            this.removeActor(fake);
         }

         peer.fakes.clear();
         peer.fakeWalk.clear();

         for (SharedFake f : list) {
            // The sender's uuid is reused only when no entity here has it already, otherwise a
            // random one is used.
            UUID id = f.uuid() != null && this.mc.field_1687.method_66347(f.uuid()) == null ? f.uuid() : UUID.randomUUID();
            class_745 actor = new class_745(this.mc.field_1687, new GameProfile(id, f.name()));
            actor.method_5838(this.nextActorId--);
            actor.method_5808(f.v()[0], f.v()[1], f.v()[2], (float)f.v()[3], 0.0F);
            this.mc.field_1687.method_53875(actor);
            if (f.accountSkin()) {
               this.fakeNames.put(actor.method_5628(), f.name());
            }

            peer.fakes.add(actor);
            peer.fakeWalk.add(0.0F);
         }
      }

      // Blending needs the same fake count in both snapshots so index i refers to the same fake.
      boolean between = m != null && m.b.fakes != null && m.b.fakes.size() == list.size();

      for (int i = 0; i < list.size(); i++) {
         SharedFake f = list.get(i);
         double[] v = between ? lerp(f.v(), m.b.fakes.get(i).v(), m.f, 3, 4, 5) : f.v();
         class_745 actor = peer.fakes.get(i);
         class_243 from = actor.method_73189();
         actor.method_5814(v[0], v[1], v[2]);
         actor.field_6014 = actor.field_6038 = from.field_1352;
         actor.field_6036 = actor.field_5971 = from.field_1351;
         actor.field_5969 = actor.field_5989 = from.field_1350;
         actor.field_5982 = actor.method_36454();
         actor.field_6259 = actor.method_5791();
         actor.field_6220 = actor.field_6283;
         actor.method_36456((float)v[3]);
         actor.method_5847((float)v[4]);
         actor.field_6283 = (float)v[5];
         // v[8] above 0.5 means crouching, which also picks the pose.
         actor.method_5660(v[8] > 0.5);
         actor.method_18380(v[8] > 0.5 ? class_4050.field_18081 : class_4050.field_18076);
         WalkAnimationStateAccessor walk = (WalkAnimationStateAccessor)actor.field_42108;
         walk.dradanor$setSpeedOld(peer.fakeWalk.get(i));
         peer.fakeWalk.set(i, (float)v[6]);
         walk.dradanor$setSpeed((float)v[6]);
         walk.dradanor$setPosition((float)v[7]);
         if (f.emote() != null) {
            EmotesModule.Emote which;
            try {
               which = EmotesModule.Emote.valueOf(f.emote());
            } catch (IllegalArgumentException e) {
               // An unknown emote name skips only the emote for this fake; its movement was
               // already applied.
               continue;
            }

            // Works back to the tick the emote started: e.g. age 1000, 40 emote ticks and 200 ms
            // since the snapshot give 1000 - 40 - 4 = 956.
            int start = this.mc.field_1724.field_6012 - f.emoteTicks() - (int)((System.nanoTime() - DELAY - m.a.time) / TICK);
            EmotesModule.Shared current = this.emotes.get(actor.method_5628());
            nextEmotes.put(
               actor.method_5628(),
               current != null && current.emote == which && Math.abs(current.startTick - start) < 10 ? current : new EmotesModule.Shared(which, start, null, 0.0F)
            );
         }
      }
   }

   /**
    * The jet a peer stands or sits in: their own jet, this client's jet if they ride it, or their
    * owner's jet; null unless it reports jet[9] > 0.5.
    */
   private double[] cabinJet(Peer peer, long time) {
      if (peer.cabinAt != null && peer.seatedIn != null) {
         if ("jet".equals(peer.seatedIn)) {
            return jetAt(peer, time);
         } else if ("ride".equals(peer.seatedIn) && peer.rideOwner != null) {
            if (peer.rideOwner.equals(this.mc.field_1724.method_5667())) {
               double[] mine = DradaNor.getModules().get(JetModule.class).shareState();
               return mine != null && mine[9] > 0.5 ? mine : null;
            } else {
               Peer owner = this.peers.get(peer.rideOwner);
               double[] theirs = owner == null ? null : jetAt(owner, time);
               return theirs != null && theirs[9] > 0.5 ? theirs : null;
            }
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Handles use presses on peers' props: serving in a jet lounge, taking a jet seat, or getting
    * into a peer's car; only while no screen is open.
    */
   private void tickClicks() {
      if (Mc.screen() == null && this.showOthers.get() && !this.peers.isEmpty()) {
         class_746 player = this.mc.field_1724;
         // Inside a peer's jet, use serves while seated or near the galley, and either case
         // returns so the same click can't also pick a seat.
         if (this.riding != null && !JetLounge.holding()) {
            if (this.rideSeat >= 0) {
               if (this.consumeUse()) {
                  JetLounge.serve(true);
               }

               return;
            }

            if (this.rideSpot != null && JetLounge.nearGalley(this.rideSpot[0], this.rideSpot[2])) {
               if (this.consumeUse()) {
                  JetLounge.serve(false);
               }

               return;
            }
         }

         if (this.riding != null && this.rideSeat < 0 && this.rideSpot != null) {
            double facing = Math.toRadians(player.method_36454() - this.rideYaw);
            // Picks the nearest free seat within 1.3 in the direction the player faces inside the
            // cabin.
            int seat = JetModule.nearestSeat(
               this.rideSpot[0], this.rideSpot[2], (float)(-Math.sin(facing)), (float)Math.cos(facing), this.seatsTaken(this.riding.uuid), 1.3F
            );
            if (seat >= 0 && this.consumeUse()) {
               this.sitInRide(seat);
            }
         } else if (this.riding == null && this.carRide == null && DradaNor.getModules().get(ServerLarpModule.class).isLarping()) {
            CarsModule cars = DradaNor.getModules().get(CarsModule.class);
            if (!cars.riding() && DradaNor.getModules().get(JetModule.class).shareSeat() == null) {
               // Uses the same delayed time as tickRide so the car clicked is where it is drawn.
               long time = System.nanoTime() - DELAY - TICK;

               for (Peer peer : this.peers.values()) {
                  Moment m = at(peer, time);
                  if (m != null && m.a.cars != null && this.here(m.a)) {
                     for (int i = 0; i < m.a.cars.size(); i++) {
                        double[] car = carAt(peer, time, i);
                        if (car != null && cars.aimingAtShared(car)) {
                           // Only the first car aimed at is considered; without a pending click
                           // the search stops there.
                           if (!this.consumeUse()) {
                              return;
                           }

                           int seat = this.freeCarSeat(peer.uuid, i, car);
                           if (seat < 0) {
                              ChatUtil.info(this.nameOf(peer) + "'s car is full");
                              return;
                           }

                           this.getInCar(peer, i, seat, car);
                           return;
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Empties every queued press of mc.field_1690.field_1904 so one burst of clicks triggers a
    * single action; true if there was at least one.
    */
   private boolean consumeUse() {
      boolean clicked = false;

      while (this.mc.field_1690.field_1904.method_1436()) {
         clicked = true;
      }

      return clicked;
   }

   /**
    * Car ride state: index in the owner's car list, seat, last applied car yaw, and car[0] at
    * boarding, which ends the ride if it changes.
    */
   private int carRideIndex = -1;
   private int carRideSeat = -1;
   private float carRideYaw;
   private double carRideModel;

   /**
    * Blends one of a peer's cars, but only when both snapshots list the same number and car[0]
    * matches at both ends; otherwise the earlier value is used unblended.
    */
   private static double[] carAt(Peer peer, long time, int index) {
      Moment m = at(peer, time);
      if (m != null && m.a.cars != null && index >= 0 && index < m.a.cars.size()) {
         double[] from = m.a.cars.get(index);
         if (m.b.cars != null && m.b.cars.size() == m.a.cars.size()) {
            double[] to = m.b.cars.get(index);
            return from[0] == to[0] ? lerp(from, to, m.f, 4) : from;
         } else {
            return from;
         }
      } else {
         return null;
      }
   }

   /**
    * Finds the car a peer sits in: their own, this client's own live car when this client owns it,
    * or another peer's; null if not in a car.
    */
   private double[] carOf(Peer peer, long time) {
      if (peer.carSeat >= 0 && peer.carIndex >= 0) {
         if (peer.carOwner == null) {
            return carAt(peer, time, peer.carIndex);
         } else if (peer.carOwner.equals(this.mc.field_1724.method_5667())) {
            return DradaNor.getModules().get(CarsModule.class).carNow(peer.carIndex);
         } else {
            Peer owner = this.peers.get(peer.carOwner);
            return owner == null ? null : carAt(owner, time, peer.carIndex);
         }
      } else {
         return null;
      }
   }

   /**
    * Returns the lowest free passenger seat, counting seats other peers hold in the same car; seat
    * 0 is the driver and -1 means full.
    */
   private int freeCarSeat(UUID owner, int index, double[] car) {
      Set<Integer> taken = new HashSet<>();
      taken.add(0);

      for (Peer peer : this.peers.values()) {
         if (peer.carSeat >= 0 && peer.carIndex == index && owner.equals(peer.carOwner)) {
            taken.add(peer.carSeat);
         }
      }

      for (int seat = 1; seat < CarsModule.seatCount(car); seat++) {
         if (!taken.contains(seat)) {
            return seat;
         }
      }

      return -1;
   }

   private void getInCar(Peer peer, int index, int seat, double[] car) {
      this.carRide = peer;
      this.carRideIndex = index;
      this.carRideSeat = seat;
      this.carRideYaw = (float)car[4];
      this.carRideModel = car[0];
      // method_5875(true) here is undone with false when the ride ends.
      this.mc.field_1724.method_5875(true);
      this.mc.field_1724.method_36456(this.carRideYaw);
      LarpSounds.play(LarpSounds.CAR_START, 0.6F, 0.5F);
      Mc.actionBar("You're in " + this.nameOf(peer) + "'s " + (car[0] == 0.0 ? "Maybach" : "Jesko") + ". Sneak to get out");
   }

   /**
    * Keeps the local player in a peer's car seat; the ride ends when the car disappears, its
    * car[0] changes, larping stops or mc.field_1690.field_1832 is held.
    */
   private void tickCarRide() {
      if (this.carRide != null) {
         class_746 player = this.mc.field_1724;
         long time = System.nanoTime() - DELAY - TICK;
         double[] car = this.peers.containsValue(this.carRide) && this.showOthers.get() ? carAt(this.carRide, time, this.carRideIndex) : null;
         boolean larping = DradaNor.getModules().get(ServerLarpModule.class).isLarping();
         if (car != null && car[0] == this.carRideModel && larping && !this.mc.field_1690.field_1832.method_1434()) {
            player.method_36456(player.method_36454() + class_3532.method_15393((float)car[4] - this.carRideYaw));
            this.carRideYaw = (float)car[4];
            class_243 at = CarsModule.seatIn(car, this.carRideSeat);
            player.method_18799(class_243.field_1353);
            player.method_5814(at.field_1352, at.field_1351, at.field_1350);
            player.method_24830(true);
            player.method_38785();
         } else {
            // Exits at the seat's door when the car still exists, otherwise 0.5 above the player.
            class_243 out = car != null ? CarsModule.doorOf(car, this.carRideSeat) : player.method_73189().method_1031(0.0, 0.5, 0.0);
            this.carRide = null;
            this.carRideSeat = -1;
            this.carRideIndex = -1;
            player.method_5875(false);
            player.method_18799(class_243.field_1353);
            player.method_38785();
            player.method_5808(out.field_1352, out.field_1351, out.field_1350, player.method_36454(), player.method_36455());
            player.method_22862();
         }
      }
   }

   private final class_5819 soundRandom = class_5819.method_43047();
   /**
    * Distances in blocks for fade(): full volume up to LOUD, nothing from SILENT on.
    */
   private static final double LOUD = 5.0;
   private static final double SILENT = 30.0;

   /**
    * Returns the peer's flute level and current sip raise, or null if the entity isn't a peer
    * holding one.
    */
   public float[] fluteOf(int entityId) {
      if (this.isEnabled() && this.showOthers.get() && !this.overridden.isEmpty()) {
         for (Peer peer : this.peers.values()) {
            if (peer.entity != null && peer.entity.method_5628() == entityId && peer.flute >= 0.0F) {
               return new float[]{peer.flute, sipRaise(peer)};
            }
         }

         return null;
      } else {
         return null;
      }
   }

   public List<Object[]> flutes() {
      List<Object[]> out = new ArrayList<>();
      if (this.isEnabled() && this.showOthers.get()) {
         for (Peer peer : this.peers.values()) {
            if (peer.entity != null && peer.flute >= 0.0F) {
               out.add(new Object[]{peer.entity, peer.flute, sipRaise(peer)});
            }
         }

         return out;
      } else {
         return out;
      }
   }

   /**
    * Time since sipping began in 50 ms ticks, e.g. 250 ms gives 5; zero when not sipping.
    */
   private static float sipRaise(Peer peer) {
      return peer.sipSince == 0L ? 0.0F : JetLounge.raise((System.nanoTime() - peer.sipSince) / 5.0E7F);
   }

   public boolean ridingJet() {
      return this.riding != null;
   }

   /**
    * Seats in the owner's jet held by peers sitting in it, whether the owner themselves or riders,
    * plus the owner's own seat when the local player rides with them; peers without an entity here
    * are ignored.
    */
   public Set<Integer> seatsTaken(UUID owner) {
      Set<Integer> taken = new HashSet<>();
      if (!this.isEnabled()) {
         return taken;
      } else {
         for (Peer peer : this.peers.values()) {
            if (peer.sit >= 0 && peer.entity != null) {
               if ("jet".equals(peer.seatedIn) && peer.uuid.equals(owner)) {
                  taken.add(peer.sit);
               } else if ("ride".equals(peer.seatedIn) && owner.equals(peer.rideOwner)) {
                  taken.add(peer.sit);
               }
            }
         }

         if (this.riding != null && this.riding.uuid.equals(owner)) {
            int theirs = this.riding.sit;
            if (theirs >= 0) {
               taken.add(theirs);
            }
         }

         return taken;
      }
   }

   /**
    * Unlike tickClicks, this passes zero facing and Float.MAX_VALUE as the range when choosing a
    * seat.
    */
   public void sitInRide(boolean sit) {
      if (this.riding != null) {
         if (!sit) {
            this.standInRide();
         } else {
            int seat = JetModule.nearestSeat(this.rideSpot[0], this.rideSpot[2], 0.0F, 0.0F, this.seatsTaken(this.riding.uuid), Float.MAX_VALUE);
            if (seat < 0) {
               ChatUtil.info("Every seat's taken");
            } else {
               this.sitInRide(seat);
            }
         }
      }
   }

   /**
    * Faces the player along the seat's direction relative to the jet and levels the view.
    */
   private void sitInRide(int seat) {
      this.rideSeat = seat;
      this.rideSpot = JetModule.seatSpot(seat);
      this.rideSpotOld = this.rideSpot;
      this.mc.field_1724.method_36456(this.rideYaw + JetModule.seatYaw(seat));
      this.mc.field_1724.method_36457(0.0F);
      Mc.actionBar("Sneak to get up");
   }

   /**
    * Moves the player to the stand spot beside the seat and returns them to walking.
    */
   private void standInRide() {
      if (this.rideSeat >= 0) {
         this.rideSpot = JetModule.standSpot(this.rideSeat);
         this.rideSeat = -1;
      }
   }

   /**
    * Corrects positions once per frame, one tick behind the network state, for peers in cabins or
    * cars, the local passenger, chauffeurs and pilots.
    */
   public void placeFrame() {
      if (this.isEnabled() && !this.nullCheck() && !this.peers.isEmpty()) {
         long now = System.nanoTime() - DELAY - TICK;

         for (Peer peer : this.peers.values()) {
            if (peer.entity != null && peer.cabinAt != null) {
               double[] cabin = this.cabinJet(peer, now);
               if (cabin != null) {
                  class_243 at = JetModule.sharedSeat(cabin, peer.cabinAt);
                  class_742 entity = peer.entity;
                  entity.method_5814(at.field_1352, at.field_1351, at.field_1350);
                  // Setting the previous position equal to the current one stops the renderer
                  // blending from last tick's spot, which would smear movement with the vehicle.
                  entity.field_6014 = entity.field_6038 = at.field_1352;
                  entity.field_6036 = entity.field_5971 = at.field_1351;
                  entity.field_5969 = entity.field_5989 = at.field_1350;
                  if (peer.sit >= 0) {
                     entity.field_6283 = entity.field_6220 = (float)cabin[3] + JetModule.seatYaw(peer.sit);
                  }
               }
            }
         }

         for (Peer peer : this.peers.values()) {
            if (peer.entity != null && peer.carSeat >= 0) {
               double[] car = this.carOf(peer, now);
               if (car != null) {
                  class_243 at = CarsModule.seatIn(car, peer.carSeat);
                  class_742 entity = peer.entity;
                  entity.method_5814(at.field_1352, at.field_1351, at.field_1350);
                  entity.field_6014 = entity.field_6038 = at.field_1352;
                  entity.field_6036 = entity.field_5971 = at.field_1351;
                  entity.field_5969 = entity.field_5989 = at.field_1350;
                  entity.field_6283 = entity.field_6220 = (float)car[4];
               }
            }
         }

         if (this.carRide != null) {
            double[] car = carAt(this.carRide, now, this.carRideIndex);
            if (car != null) {
               class_243 at = CarsModule.seatIn(car, this.carRideSeat);
               class_746 player = this.mc.field_1724;
               player.method_5814(at.field_1352, at.field_1351, at.field_1350);
               player.field_6014 = player.field_6038 = at.field_1352;
               player.field_6036 = player.field_5971 = at.field_1351;
               player.field_5969 = player.field_5989 = at.field_1350;
               player.field_6283 = player.field_6220 = (float)car[4];
            }
         }

         if (this.riding != null) {
            double[] jet = jetAt(this.riding, now);
            if (jet != null && this.rideSpot != null) {
               // Blends the cabin spot between last tick and this tick by the frame fraction from
               // method_61966().method_60637(true), so walking in the cabin looks smooth.
               float partial = this.mc.method_61966().method_60637(true);
               float[] spot = new float[]{
                  class_3532.method_16439(partial, this.rideSpotOld[0], this.rideSpot[0]),
                  class_3532.method_16439(partial, this.rideSpotOld[1], this.rideSpot[1]),
                  class_3532.method_16439(partial, this.rideSpotOld[2], this.rideSpot[2])
               };
               class_243 at = JetModule.sharedSeat(jet, spot);
               class_746 player = this.mc.field_1724;
               player.method_5814(at.field_1352, at.field_1351, at.field_1350);
               player.field_6014 = player.field_6038 = at.field_1352;
               player.field_6036 = player.field_5971 = at.field_1351;
               player.field_5969 = player.field_5989 = at.field_1350;
            }
         }

         for (Peer peer : this.peers.values()) {
            if (peer.chauffeur != null) {
               double[] car = this.carOf(peer, now);
               double[] at = car == null ? null : CarsModule.chauffeurIn(car);
               if (at != null) {
                  seat(peer.chauffeur, at);
               }
            }
         }

         for (Peer peer : this.peers.values()) {
            if (peer.jetPilot != null || peer.heliPilot != null) {
               Moment m = at(peer, now);
               if (m != null) {
                  if (peer.jetPilot != null && m.a.jet != null) {
                     seat(peer.jetPilot, JetModule.sharedPilot(lerp(m.a.jet, m.b.jet, m.f, 3, 4, 5)));
                  }

                  if (peer.heliPilot != null && m.a.heli != null) {
                     seat(peer.heliPilot, HelicopterModule.sharedPilot(lerp(m.a.heli, m.b.heli, m.f, 3, 4, 5)));
                  }
               }
            }
         }
      }
   }

   /**
    * Snaps an actor to a position and yaw with every rotation field equal and pitch level, so it
    * doesn't turn or lean on screen.
    */
   private static void seat(class_745 actor, double[] at) {
      float yaw = (float)at[3];
      actor.method_5814(at[0], at[1], at[2]);
      actor.method_22862();
      actor.method_36456(yaw);
      actor.field_5982 = yaw;
      actor.field_6283 = yaw;
      actor.field_6220 = yaw;
      actor.field_6241 = yaw;
      actor.field_6259 = yaw;
      actor.method_36457(0.0F);
   }

   /**
    * Furry skins win; otherwise server entities (ids of zero or more) keep their textures, and
    * only negative-id actors get captain, suit or account skins.
    */
   public class_8685 skinFor(class_742 player, class_8685 textures) {
      FurryModule.Worn furry = this.furryOf(player.method_5628());
      if (furry != null && furry.skin()) {
         return FurryModule.fursonaSkin(textures);
      } else if (player.method_5628() >= 0) {
         return textures;
      } else if (this.captains.contains(player.method_5628())) {
         return JetModule.CAPTAIN;
      } else if (this.valetIds.contains(player.method_5628()) || this.chauffeurIds.contains(player.method_5628())) {
         return CarsModule.SUIT;
      } else {
         String fakeName = this.fakeNames.get(player.method_5628());
         if (fakeName != null) {
            class_8685 skin = AccountSkins.get(fakeName);
            if (skin != null) {
               return skin;
            }
         }

         return textures;
      }
   }

   /**
    * Poses the local passenger, then peers in seats or cars, then negative-id helper actors; the
    * first match returns.
    */
   public void posePilots(class_591 model, class_10055 state) {
      if (this.riding != null && this.rideSeat >= 0 && this.mc.field_1724 != null && state.field_53528 == this.mc.field_1724.method_5628()) {
         JetModule.poseSeated(model);
      } else if (this.carRide != null && this.mc.field_1724 != null && state.field_53528 == this.mc.field_1724.method_5628()) {
         CarsModule.poseInCar(model, false);
      } else {
         if (!this.overridden.isEmpty()) {
            for (Peer peer : this.peers.values()) {
               if (peer.entity != null && peer.entity.method_5628() == state.field_53528) {
                  if (peer.sit >= 0) {
                     JetModule.poseSeated(model);
                     return;
                  }

                  if (peer.carSeat >= 0) {
                     double[] car = this.carOf(peer, System.nanoTime() - DELAY - TICK);
                     CarsModule.poseInCar(model, car != null && CarsModule.driverSeat(car, peer.carSeat));
                     return;
                  }
               }
            }
         }

         if (state.field_53528 >= 0) {
            return;
         }

         if (this.chauffeurIds.contains(state.field_53528)) {
            CarsModule.poseInCar(model, true);
         } else if (this.seatedJetCaptains.contains(state.field_53528)) {
            JetModule.poseSeatedPilot(model);
         } else if (this.heliCaptains.contains(state.field_53528)) {
            HelicopterModule.poseSeatedPilot(model, true);
         }
      }
   }

   /**
    * Gathers collision shapes from the props stored on each shown peer; empty when there is
    * nothing to collide with.
    */
   public List<class_265> propCollisions(class_1297 entity, class_238 area) {
      if (this.isEnabled() && this.showOthers.get() && !this.peers.isEmpty()) {
         List<class_265> shapes = new ArrayList<>();

         for (Peer peer : this.peers.values()) {
            if (peer.solidJet != null) {
               shapes.addAll(DradaNor.getModules().get(JetModule.class).sharedCollisions(entity, area, peer.solidJet));
            }

            if (peer.solidHeli != null) {
               shapes.addAll(DradaNor.getModules().get(HelicopterModule.class).sharedCollisions(entity, area, peer.solidHeli));
            }

            if (peer.solidCars != null) {
               shapes.addAll(DradaNor.getModules().get(CarsModule.class).sharedCollisions(area, peer.solidCars));
            }

            if (peer.solidHangar != null) {
               shapes.addAll(DradaNor.getModules().get(HangarModule.class).sharedCollisions(entity, area, peer.solidHangar));
            }

            if (peer.solidYacht != null) {
               shapes.addAll(DradaNor.getModules().get(YachtModule.class).sharedCollisions(entity, area, peer.solidYacht));
            }

            if (peer.solidMansion != null) {
               shapes.addAll(DradaNor.getModules().get(MansionModule.class).sharedCollisions(entity, area, peer.solidMansion));
            }
         }

         return shapes;
      } else {
         return List.of();
      }
   }

   // Full volume up to 5 blocks away, silent from 30
   private static float fade(double distance) {
      double t = class_3532.method_15350((distance - LOUD) / (SILENT - LOUD), 0.0, 1.0);
      return (float)((1.0 - t) * (1.0 - t));
   }

   /**
    * Starts, keeps or stops a peer's emote song and plays champagne sounds; volume is updated
    * every tick, while starting depends only on the song and a 60-block reach.
    */
   private void tickSounds(Peer peer, EmotesModule.Shared shared, String song, EmotesModule emotesModule) {
      class_1657 emoter = peer.emoter;
      double distance = emoter == null ? Double.MAX_VALUE : emoter.method_5739(this.mc.field_1724);
      // While the local player emotes, or Hear Others is off, loudness is zero but songs keep
      // playing silently so they stay in sync.
      boolean muted = emotesModule.emoting() || !this.hearOthers.get();
      float loudness = !muted && emoter != null ? fade(distance) : 0.0F;
      // No emoter means an infinite distance, which stops the song.
      if (song != null && !(distance > 60.0)) {
         if (!song.equals(peer.songName)) {
            this.stopSong(peer);
            peer.songName = song;
            class_2960 sound = EmotesModule.songSound(song);
            if (sound != null) {
               peer.song = new PeerSong(sound, peer);
               peer.songStarted = this.mc.field_1724.field_6012;
               this.mc.method_1483().method_4873(peer.song);
            }
         } else if (peer.song != null && this.mc.field_1724.field_6012 - peer.songStarted > 40 && !this.mc.method_1483().method_4877(peer.song)) {
            peer.song = null;
         }
      } else {
         this.stopSong(peer);
         peer.songName = null;
      }

      peer.songVolume = loudness * emotesModule.musicVolume();
      if (shared != null && shared.emote == EmotesModule.Emote.CHAMPAGNE && loudness > 0.02F) {
         int ticks = this.mc.field_1724.field_6012 - shared.startTick;
         int shake = 30;
         if (ticks == shake) {
            LarpSounds.play(LarpSounds.CHAMPAGNE_POP, loudness);
         }

         // The pop plays at tick 30 and the spray at ticks 32, 60, 88 and so on, every 28 ticks.
         if (ticks > shake && (ticks - shake) % 28 == 2) {
            LarpSounds.play(LarpSounds.CHAMPAGNE_SPRAY, 0.6F * loudness);
         }
      }
   }

   private void stopSong(Peer peer) {
      if (peer.song != null) {
         peer.song.end();
      }

      peer.song = null;
   }

   /**
    * Releases the entity and removes every actor spawned for the peer, then stops the song.
    */
   private void forget(Peer peer, boolean restore) {
      this.release(peer, restore);
      this.removeActor(peer.jetPilot);
      this.removeActor(peer.heliPilot);
      this.removeActor(peer.chauffeur);
      peer.chauffeur = null;

      for (class_745 valet : peer.valets) {
         this.removeActor(valet);
      }

      for (class_745 fake : peer.fakes) {
         this.removeActor(fake);
      }

      peer.fakes.clear();
      peer.fakeWalk.clear();
      peer.heliPilot = null;
      peer.jetPilot = null;
      peer.valets.clear();
      peer.valetWalk.clear();
      this.stopSong(peer);
   }

   /**
    * Converts a peer's emote into Shared with the start tick worked back from elapsed time,
    * keeping the existing entry when the same emote starts within 10 ticks of it; an unknown name
    * gives null.
    */
   private EmotesModule.Shared emoteFor(int entityId, Snap snap, long now) {
      EmotesModule.Emote which;
      try {
         which = EmotesModule.Emote.valueOf(snap.emote);
      } catch (IllegalArgumentException e) {
         return null;
      }

      int start = this.mc.field_1724.field_6012 - snap.emoteTicks - (int)((now - snap.time) / TICK);
      EmotesModule.Shared current = this.emotes.get(entityId);
      return current != null && current.emote == which && Math.abs(current.startTick - start) < 10
         ? current
         : new EmotesModule.Shared(which, start, snap.showCar == null ? null : new class_243(snap.showCar[0], snap.showCar[1], snap.showCar[2]), snap.showCar == null ? 0.0F : (float)snap.showCar[3]);
   }

   // Takes over a peer's player entity, remembering what the server last said so it can be put back
   private void place(Peer peer, class_742 entity, Moment m) {
      // Server state is snapshotted only when a new entity is taken over, so later packets held in
      // held can't overwrite it.
      if (peer.entity != entity) {
         this.release(peer, true);
         peer.entity = entity;
         peer.serverPos = entity.method_73189();
         peer.serverYaw = entity.method_36454();
         peer.serverPitch = entity.method_36455();
         peer.serverHead = entity.method_5791();
         peer.serverBody = entity.field_6283;
         peer.serverPose = entity.method_18376();
         peer.serverCrouch = entity.method_5715();
         peer.serverGlide = entity.method_6128();
         peer.serverSwim = entity.method_5681();
         peer.serverMain = entity.method_6047().method_7972();
         peer.serverOff = entity.method_6079().method_7972();
         peer.shownOff = null;
         peer.shownMain = null;
         // MIN_VALUE makes the first snapshot set the count without swinging.
         peer.swings = Integer.MIN_VALUE;
         this.overridden.add(entity.method_5628());
      }

      Snap a = m.a;
      Snap b = m.b;
      // Indices 3 to 6 (yaw, pitch, head and body yaw) are blended as angles.
      double[] body = lerp(a.body, b.body, m.f, 3, 4, 5, 6);
      class_243 pos = new class_243(body[0], body[1], body[2]);
      peer.seatedIn = a.seatIn;
      peer.flute = (float)a.flute;
      if (!a.sipping) {
         peer.sipSince = 0L;
      } else if (peer.sipSince == 0L) {
         peer.sipSince = System.nanoTime();
      }

      boolean inCar = "car".equals(a.seatIn) && a.carIndex >= 0 && a.sit >= 0;
      peer.carOwner = inCar ? a.rideOwner : null;
      peer.carIndex = inCar ? a.carIndex : -1;
      peer.carSeat = inCar ? a.sit : -1;
      peer.rideOwner = "ride".equals(a.seatIn) ? a.rideOwner : null;
      // A seat counts only for "jet" or "ride" with a seat spot and a valid seat, else -1.
      peer.sit = !"jet".equals(a.seatIn) && !"ride".equals(a.seatIn) || a.seat == null || !JetModule.validSeat(a.sit) ? -1 : a.sit;
      // A walking passenger's cabin spot is blended, while a seated one uses the fixed spot from
      // the earlier snapshot.
      peer.cabinAt = a.seat == null ? null : toFloats(a.sit < 0 && b.seat != null ? lerp(a.seat, b.seat, m.f) : a.seat);
      double[] cabin = this.cabinJet(peer, System.nanoTime() - DELAY);
      double[] car = this.carOf(peer, System.nanoTime() - DELAY);
      // Position priority: jet cabin, then car seat, then helicopter seat, and the body position
      // only when none applies.
      if (cabin != null) {
         pos = JetModule.sharedSeat(cabin, peer.cabinAt);
      } else if (car != null) {
         pos = CarsModule.seatIn(car, peer.carSeat);
      } else if ("heli".equals(a.seatIn) && a.heli != null && a.seat != null) {
         pos = HelicopterModule.sharedSeat(lerp(a.heli, b.heli, m.f, 3, 4, 5), toFloats(lerp(a.seat, b.seat, m.f)));
      }

      class_243 from = entity.method_73189();
      entity.method_33574(pos);
      // The entity's old position becomes its previous position so it slides smoothly to the new
      // one.
      entity.field_6014 = entity.field_6038 = from.field_1352;
      entity.field_6036 = entity.field_5971 = from.field_1351;
      entity.field_5969 = entity.field_5989 = from.field_1350;
      entity.field_5982 = entity.method_36454();
      entity.field_6004 = entity.method_36455();
      entity.field_6259 = entity.method_5791();
      entity.field_6220 = entity.field_6283;
      entity.method_36456((float)body[3]);
      entity.method_36457((float)body[4]);
      entity.method_5847((float)body[5]);
      entity.field_6283 = (float)body[6];
      if (cabin != null && peer.sit >= 0) {
         entity.field_6283 = entity.field_6220 = (float)cabin[3] + JetModule.seatYaw(peer.sit);
      }

      if (car != null) {
         entity.field_6283 = entity.field_6220 = (float)car[4];
      }

      entity.method_18799(class_243.field_1353);
      WalkAnimationStateAccessor walk = (WalkAnimationStateAccessor)entity.field_42108;
      walk.dradanor$setSpeedOld(peer.walkSpeed);
      peer.walkSpeed = (float)body[7];
      walk.dradanor$setSpeed(peer.walkSpeed);
      // The walk speed is carried per peer so the previous speed is last tick's value.
      walk.dradanor$setPosition((float)body[8]);
      class_4050 pose = class_4050.field_18076;

      try {
         if (a.pose != null) {
            // An unknown pose name leaves the default pose.
            pose = class_4050.valueOf(a.pose);
         }
      } catch (IllegalArgumentException ignored) {
      }

      entity.method_5660((a.flags & 1) != 0);
      ((EntitySharedFlagInvoker)entity).dradanor$setSharedFlag(7, (a.flags & 2) != 0);
      ((EntitySharedFlagInvoker)entity).dradanor$setSharedFlag(4, (a.flags & 4) != 0);
      entity.method_18380(pose);
      // Any change in the sender's swing count swings the main hand once.
      if (peer.swings != Integer.MIN_VALUE && a.swings != peer.swings) {
         entity.method_6104(class_1268.field_5808);
      }

      peer.swings = a.swings;
      // Items are rebuilt only when the id changes, not every tick.
      if (a.main != null && !a.main.equals(peer.shownMain)) {
         entity.method_5673(class_1304.field_6173, item(a.main));
         peer.shownMain = a.main;
      }

      if (a.off != null && !a.off.equals(peer.shownOff)) {
         entity.method_5673(class_1304.field_6171, item(a.off));
         peer.shownOff = a.off;
      }
   }

   /**
    * Narrows to float element by element, same length.
    */
   private static float[] toFloats(double[] values) {
      float[] out = new float[values.length];

      for (int i = 0; i < values.length; i++) {
         out[i] = (float)values[i];
      }

      return out;
   }

   /**
    * An unparsable or unregistered id gives class_1799.field_8037.
    */
   private static class_1799 item(String id) {
      class_2960 key = class_2960.method_12829(id);
      if (key == null) {
         return class_1799.field_8037;
      } else {
         return class_7923.field_41178.method_17966(key).map(class_1799::new).orElse(class_1799.field_8037);
      }
   }

   /**
    * Ends a takeover: clears the peer's seat state, stops holding packets, and when restore is set
    * and the entity still lives here puts back the saved server state and replays held packets in
    * arrival order.
    */
   private void release(Peer peer, boolean restore) {
      class_742 entity = peer.entity;
      peer.entity = null;
      peer.seatedIn = null;
      peer.rideOwner = null;
      peer.cabinAt = null;
      peer.sit = -1;
      peer.carOwner = null;
      peer.carSeat = -1;
      peer.carIndex = -1;
      peer.flute = -1.0F;
      peer.sipSince = 0L;
      if (entity != null) {
         this.overridden.remove(entity.method_5628());
         List<class_2596<?>> replay = this.held.remove(entity.method_5628());
         // Held packets are discarded, not replayed, when restore is off or the entity left the
         // level.
         if (restore && !entity.method_31481() && entity.method_73183() == this.mc.field_1687) {
            entity.method_5808(peer.serverPos.field_1352, peer.serverPos.field_1351, peer.serverPos.field_1350, peer.serverYaw, peer.serverPitch);
            entity.method_22862();
            entity.method_5847(peer.serverHead);
            entity.field_6259 = peer.serverHead;
            entity.field_6283 = entity.field_6220 = peer.serverBody;
            entity.method_5660(peer.serverCrouch);
            ((EntitySharedFlagInvoker)entity).dradanor$setSharedFlag(7, peer.serverGlide);
            ((EntitySharedFlagInvoker)entity).dradanor$setSharedFlag(4, peer.serverSwim);
            entity.method_18380(peer.serverPose);
            entity.method_5673(class_1304.field_6173, peer.serverMain);
            entity.method_5673(class_1304.field_6171, peer.serverOff);
            class_634 connection = this.mc.method_1562();
            // Apply the server updates that were held back while the entity was taken over
            if (replay != null && connection != null) {
               for (class_2596<?> packet : replay) {
                  try {
                     handle(packet, connection);
                  } catch (RuntimeException e) {
                     DradaNor.LOGGER.debug("Client Sync couldn't replay a packet", e);
                  }
               }
            }
         }
      }
   }

   /**
    * Frees the local player from any jet or car ride, then forgets every peer.
    */
   private void releaseAll(boolean restore) {
      if (this.riding != null && this.mc.field_1724 != null) {
         // method_5875(false) undoes the method_5875(true) set when boarding.
         this.mc.field_1724.method_5875(false);
      }

      this.riding = null;
      this.rideSeat = -1;
      if (this.carRide != null && this.mc.field_1724 != null) {
         this.mc.field_1724.method_5875(false);
      }

      this.carRide = null;

      for (Peer peer : this.peers.values()) {
         this.forget(peer, restore);
      }

      this.overridden.clear();
      this.held.clear();
   }

   private static void handle(class_2596<?> packet, class_634 connection) {
      packet.method_65081(connection);
   }

   /**
    * Cancels packets aimed at overridden entities and keeps up to 2000 per entity for release() to
    * replay; any beyond that are dropped.
    */
   @Override
   public void onPacketReceive(PacketEvent event) {
      if (!this.overridden.isEmpty()) {
         int id = entityOf(event.getPacket());
         if (id != Integer.MIN_VALUE && this.overridden.contains(id)) {
            event.cancel();
            List<class_2596<?>> list = this.held.computeIfAbsent(id, k -> Collections.synchronizedList(new ArrayList<>()));
            if (list.size() < 2000) {
               list.add(event.getPacket());
            }
         }
      }
   }

   /**
    * Extracts the target entity id from the packet types that move or change an entity, or
    * Integer.MIN_VALUE for any other packet.
    */
   private static int entityOf(class_2596<?> packet) {
      if (packet instanceof class_2684 move) {
         return ((MoveEntityPacketAccessor)move).dradanor$getEntityId();
      } else if (packet instanceof class_2726 head) {
         return ((RotateHeadPacketAccessor)head).dradanor$getEntityId();
      } else if (packet instanceof class_2777 teleport) {
         return teleport.comp_3237();
      } else if (packet instanceof class_10264 sync) {
         return sync.comp_3223();
      } else if (packet instanceof class_2744 equipment) {
         return equipment.method_11820();
      } else if (packet instanceof class_2739 data) {
         return data.comp_1127();
      } else {
         return packet instanceof class_2743 motion ? motion.method_11818() : Integer.MIN_VALUE;
      }
   }

   /**
    * Draws visible peers' vehicles and props at the delayed time, each only within 400 blocks of
    * the camera (160000 is 400 squared).
    */
   @Override
   public void onRender3D(Render3DEvent event) {
      long frame = System.nanoTime();
      // Frame time in seconds, zero on the first frame and capped at 0.1 s so a stall doesn't jump
      // the helicopter spin.
      float dt = this.lastFrame == 0L ? 0.0F : Math.min(0.1F, (float)(frame - this.lastFrame) / 1.0E9F);
      this.lastFrame = frame;
      if (this.showOthers.get()) {
         EmotesModule emote = DradaNor.getModules().get(EmotesModule.class);
         // When EmotesModule is off it won't draw shared show cars itself, so this module does.
         if (!emote.isEnabled() && !this.emotes.isEmpty()) {
            emote.drawShowCars(event);
         }

         long now = frame - DELAY - TICK;
         class_243 cam = event.camera().field_63078;
         TvModule tvModule = DradaNor.getModules().get(TvModule.class);

         for (Peer peer : this.peers.values()) {
            Moment m = at(peer, now);
            if (m != null && this.here(m.a)) {
               Snap a = m.a;
               Snap b = m.b;
               // Tells TvModule which peer's props are being drawn; reset to null after the loop.
               tvModule.drawingFor(peer.uuid);
               if (a.jet != null) {
                  double[] jet = lerp(a.jet, b.jet, m.f, 3, 4, 5);
                  if (near(cam, jet)) {
                     DradaNor.getModules().get(JetModule.class).drawShared(event, jet, a.jetLook);
                  }
               }

               if (a.heli != null) {
                  double[] heli = lerp(a.heli, b.heli, m.f, 3, 4, 5);
                  if (near(cam, heli)) {
                     DradaNor.getModules().get(HelicopterModule.class).drawShared(event, heli, a.heliLook, peer.heliSpin, dt);
                  }
               }

               if (a.cars != null) {
                  List<double[]> cars = a.cars;
                  if (b.cars != null && b.cars.size() == cars.size()) {
                     cars = new ArrayList<>();

                     for (int i = 0; i < a.cars.size(); i++) {
                        double[] from = a.cars.get(i);
                        double[] to = b.cars.get(i);
                        // Cars are blended only when the model value car[0] matches, with index 4
                        // as the angle.
                        cars.add(from[0] == to[0] ? lerp(from, to, m.f, 4) : from);
                     }
                  }

                  List<double[]> close = new ArrayList<>();

                  for (double[] car : cars) {
                     if (cam.method_1028(car[1], car[2], car[3]) < 160000.0) {
                        close.add(car);
                     }
                  }

                  DradaNor.getModules().get(CarsModule.class).drawShared(event, close, a.carLook);
               }

               if (a.hangar != null && near(cam, a.hangar)) {
                  DradaNor.getModules().get(HangarModule.class).drawShared(event, a.hangar, a.hangarLook);
               }

               if (a.yacht != null && near(cam, a.yacht)) {
                  DradaNor.getModules().get(YachtModule.class).drawShared(event, a.yacht, a.yachtLook);
               }

               if (a.mansion != null && near(cam, a.mansion)) {
                  DradaNor.getModules().get(MansionModule.class).drawShared(event, a.mansion, a.mansionLook);
               }
            }
         }

         tvModule.drawingFor(null);
         tvModule.drawPeers(event);
         DradaNor.getModules().get(FbiRaidModule.class).drawPeers(event);
      }
   }

   /**
    * Draws peers' emote effects and cosmetics when their own modules are disabled and wouldn't
    * draw them.
    */
   @Override
   public void onRender3DLate(Render3DEvent event) {
      if (this.showOthers.get()) {
         EmotesModule emote = DradaNor.getModules().get(EmotesModule.class);
         if (!emote.isEnabled() && !this.emotes.isEmpty()) {
            emote.renderEffects(event);
         }

         CosmeticsModule cosmetics = DradaNor.getModules().get(CosmeticsModule.class);
         if (!cosmetics.isEnabled() && !this.cosmeticsById.isEmpty()) {
            cosmetics.onRender3DLate(event);
         }
      }
   }

   /**
    * True within 400 blocks of the camera, compared as squared distance.
    */
   private static boolean near(class_243 cam, double[] s) {
      return cam.method_1028(s[0], s[1], s[2]) < 160000.0;
   }

   private record Looks(
      CosmeticsModule.Worn cosmetics, boolean cosmeticsOnFakes, RobloxHats.Worn hats, boolean hatsOnFakes, FurryModule.Worn furry
   ) {
   }

   /**
    * a and b bracket the playback time, f in 0..1 is how far between them; a and b are the same
    * snapshot when there is nothing to blend.
    */
   private record Moment(Snap a, Snap b, double f) {
   }

   /**
    * Keeps one peer's song playing with a volume read from the Peer every tick, starting at zero
    * until the first update.
    */
   private final class PeerSong extends class_1101 {
      private final Peer peer;

      PeerSong(class_2960 song, Peer peer) {
         super(class_3414.method_47908(song), class_3419.field_15250, ClientSyncModule.this.soundRandom);
         this.peer = peer;
         this.field_5440 = class_1113.class_1114.field_5478;
         this.field_18936 = true;
         this.field_5446 = false;
         this.field_5442 = 0.0F;
      }

      @Override
      public boolean method_4785() {
         return true;
      }

      public void method_16896() {
         this.field_5442 = this.peer.songVolume;
      }

      void end() {
         this.method_24876();
      }
   }

   /**
    * Per-peer buffers and replay state; only the tick and render code of the module touches it.
    */
   private static final class Peer {
      final UUID uuid;
      final ArrayDeque<Snap> snaps = new ArrayDeque<>();
      /**
       * MAX_VALUE marks that no clock offset has been measured yet.
       */
      long offset = Long.MAX_VALUE;
      long lastTs;
      long heard;
      class_742 entity;
      class_243 serverPos;
      float serverYaw;
      float serverPitch;
      float serverHead;
      float serverBody;
      class_4050 serverPose;
      boolean serverCrouch;
      boolean serverGlide;
      boolean serverSwim;
      class_1799 serverMain;
      class_1799 serverOff;
      String shownMain;
      String shownOff;
      /**
       * MIN_VALUE means no swing count has been seen since the takeover.
       */
      int swings = Integer.MIN_VALUE;
      float walkSpeed;
      final float[] heliSpin = new float[2];
      String seatedIn;
      UUID rideOwner;
      float[] cabinAt;
      int sit = -1;
      UUID carOwner;
      int carIndex = -1;
      int carSeat = -1;
      float flute = -1.0F;
      long sipSince;
      class_745 jetPilot;
      class_745 heliPilot;
      class_745 chauffeur;
      final List<class_745> valets = new ArrayList<>();
      final List<Float> valetWalk = new ArrayList<>();
      final List<class_745> fakes = new ArrayList<>();
      final List<Float> fakeWalk = new ArrayList<>();
      double[] solidJet;
      double[] solidHeli;
      double[] solidHangar;
      double[] solidYacht;
      double[] solidMansion;
      List<double[]> solidCars;
      PeerSong song;
      String songName;
      int songStarted;
      float songVolume;
      class_1657 emoter;

      Peer(UUID uuid) {
         this.uuid = uuid;
      }
   }

   /**
    * v holds nine values: position, yaw, head yaw, body yaw, walk speed, walk position, and a
    * crouch value above 0.5 for crouching.
    */
   private record SharedFake(
      String name, double[] v, String emote, int emoteTicks, UUID uuid, boolean accountSkin, String horns
   ) {
   }

   /**
    * rotation lies in 0..3 and mirror in 0..2, after floorMod in receive().
    */
   private record SharedSchem(String sha256, String name, int x, int y, int z, int rotation, int mirror) {
   }

   /**
    * One received snapshot; time is the sender's timestamp mapped onto local nanoTime and interval
    * is in nanoseconds.
    */
   private record Snap(
      UUID uuid,
      long ts,
      long time,
      String dim,
      boolean gone,
      String emote,
      int emoteTicks,
      double[] showCar,
      String song,
      double[] body,
      String pose,
      int flags,
      int swings,
      String main,
      String off,
      String seatIn,
      double[] seat,
      double[] jet,
      int[] jetLook,
      double[] heli,
      int[] heliLook,
      List<double[]> cars,
      int[] carLook,
      double[] hangar,
      int[] hangarLook,
      List<double[]> valets,
      List<SharedFake> fakes,
      JsonObject looks,
      double[] yacht,
      int[] yachtLook,
      double[] mansion,
      int[] mansionLook,
      List<SharedSchem> schems,
      JsonObject tv,
      JsonObject raid,
      long interval,
      UUID rideOwner,
      int sit,
      int carIndex,
      double flute,
      boolean sipping
   ) {
      /**
       * Copies the snapshot with only time changed; the arrays and lists inside are shared, not
       * copied.
       */
      Snap at(long time) {
         return new Snap(
            this.uuid,
            this.ts,
            time,
            this.dim,
            this.gone,
            this.emote,
            this.emoteTicks,
            this.showCar,
            this.song,
            this.body,
            this.pose,
            this.flags,
            this.swings,
            this.main,
            this.off,
            this.seatIn,
            this.seat,
            this.jet,
            this.jetLook,
            this.heli,
            this.heliLook,
            this.cars,
            this.carLook,
            this.hangar,
            this.hangarLook,
            this.valets,
            this.fakes,
            this.looks,
            this.yacht,
            this.yachtLook,
            this.mansion,
            this.mansionLook,
            this.schems,
            this.tv,
            this.raid,
            this.interval,
            this.rideOwner,
            this.sit,
            this.carIndex,
            this.flute,
            this.sipping
         );
      }
   }
}

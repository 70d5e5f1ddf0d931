package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.module.donut.StringListSetting;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.DonutGoliaths;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MediaBaseFinderModule extends dev.dradanor.module.Module {
   private static final String MEDIA_PREFIX = "📹";
   private static final String MEDIA_TEAM = "09-";
   private static final int SETTLE_TICKS = 60;
   private static final int SCAN_TICKS = 10;
   private static final long RTP_WINDOW_MS = 60000L;
   private final EnumSetting<MediaBaseFinderModule.Source> source = this.add(
      new EnumSetting(
         "Source", "Who to look for: media rank, your own list of names, or both", MediaBaseFinderModule.Source.MEDIA
      )
   );
   private final StringListSetting players = (StringListSetting) this.add(new StringListSetting("Players", "Names to look for"))
      .visibleWhen(() -> !this.source.is(MediaBaseFinderModule.Source.MEDIA));
   private final BoolSetting reportEmpty = this.add(new BoolSetting("Report Empty", "Also say when a goliath has no media", true));
   private final dev.dradanor.setting.BoolSetting title = this.add(new dev.dradanor.setting.BoolSetting("Title", "A big title on screen after an /rtp lands you near media", true));
   private final Queue<UUID> modeUpdates = new ConcurrentLinkedQueue<>();
   private final Set<String> proven = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
   private Set<String> here = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
   private String goliath = "-";
   private int settle;
   private int ticks;
   private int lastGoliath = Integer.MIN_VALUE;
   private boolean reported;
   private boolean afterRtp;
   private volatile long rtpAt;
   private net.minecraft.class_638 lastLevel;

   public MediaBaseFinderModule() {
      super("Media Base Finder", "Says which DonutSMP media (or players on your list) live on the goliath you land on", Category.MISC);
   }

   @Override
   protected void onEnable() {
      this.arrive();
   }

   @Override
   protected void onDisable() {
      this.modeUpdates.clear();
      this.proven.clear();
      this.here = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
      this.lastLevel = null;
   }

   private void arrive() {
      this.modeUpdates.clear();
      this.proven.clear();
      this.here = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
      this.settle = SETTLE_TICKS;
      this.reported = false;
      this.goliath = this.label();
      this.afterRtp = this.rtpAt != 0L && System.currentTimeMillis() - this.rtpAt < RTP_WINDOW_MS;
   }

   private int goliathId() {
      if (this.mc.field_1687 == null || this.mc.field_1724 == null) {
         return Integer.MIN_VALUE;
      } else if (this.mc.field_1687.method_27983() != net.minecraft.class_1937.field_25179) {
         return Integer.MIN_VALUE;
      } else {
         DonutGoliaths.Goliath g = DonutGoliaths.at(this.mc.field_1724.method_23317(), this.mc.field_1724.method_23321());
         return g == null ? -1 : g.region() * 1000 + g.index();
      }
   }

   private String label() {
      if (this.mc.field_1687 != null && this.mc.field_1724 != null) {
         if (this.mc.field_1687.method_27983() != net.minecraft.class_1937.field_25179) {
            return "this world";
         } else {
            DonutGoliaths.Goliath g = DonutGoliaths.at(this.mc.field_1724.method_23317(), this.mc.field_1724.method_23321());
            return g == null ? "this goliath" : g.label();
         }
      } else {
         return "this world";
      }
   }

   @Override
   public void onPacketSend(dev.dradanor.event.PacketEvent event) {
      String command = event.getPacket() instanceof net.minecraft.class_7472 plain
         ? plain.comp_808()
         : (event.getPacket() instanceof net.minecraft.class_9449 signed ? signed.comp_2532() : null);
      if (command != null) {
         String text = command.trim().toLowerCase(java.util.Locale.ROOT);
         if (text.equals("rtp") || text.startsWith("rtp ")) {
            this.rtpAt = System.currentTimeMillis();
         }
      }
   }

   @Override
   public void onPacketReceive(dev.dradanor.event.PacketEvent event) {
      if (event.getPacket() instanceof net.minecraft.class_2703 info
         && info.method_46327().contains(net.minecraft.class_2703.class_5893.field_29137)
         && !info.method_46327().contains(net.minecraft.class_2703.class_5893.field_29136)) {
         for (net.minecraft.class_2703.class_2705 entry : info.method_46329()) {
            if (entry != null && entry.comp_1106() != null) {
               this.modeUpdates.offer(entry.comp_1106());
            }
         }
      }
   }

   @Override
   public void onTick() {
      net.minecraft.class_634 connection = this.mc.method_1562();
      if (connection == null || this.mc.field_1724 == null || this.mc.field_1687 == null) {
         if (this.lastLevel != null) {
            this.arrive();
         }

         this.lastLevel = null;
      } else {
         int now = this.goliathId();
         if (this.mc.field_1687 != this.lastLevel || now != this.lastGoliath) {
            boolean first = this.lastLevel == null;
            this.lastLevel = this.mc.field_1687;
            this.lastGoliath = now;
            if (!first) {
               this.arrive();
            }
         }

         UUID id;
         while ((id = this.modeUpdates.poll()) != null) {
            net.minecraft.class_640 info = connection.method_2871(id);
            if (info != null && info.method_2955() != null && this.wanted(info.method_2966().name(), info.method_2955())) {
               this.proven.add(info.method_2966().name());
            }
         }

         if (this.settle > 0) {
            this.settle--;
         } else if (!this.reported || ++this.ticks % SCAN_TICKS == 0) {
            Set<String> found = this.scan(connection);
            this.goliath = this.label();
            if (!this.reported) {
               this.reported = true;
               this.here = found;
               this.rtpAt = 0L;
               if (found.isEmpty()) {
                  if (this.reportEmpty.get()) {
                     ChatUtil.info(
                        "No "
                           + (
                              this.source.is(MediaBaseFinderModule.Source.MEDIA)
                                 ? "media"
                                 : (this.source.is(MediaBaseFinderModule.Source.LIST) ? "listed players" : "media or listed players")
                           )
                           + " on "
                           + this.goliath
                     );
                  }
               } else {
                  this.announce(new ArrayList<>(found), found.size(), true);
               }
            } else {
               List<String> arrived = new ArrayList<>();
               Iterator<String> foundIterator = found.iterator();

               while (foundIterator.hasNext()) {
                  String name = foundIterator.next();
                  if (!this.here.contains(name)) {
                     arrived.add(name);
                  }
               }

               this.here = found;
               if (!arrived.isEmpty()) {
                  this.announce(arrived, found.size(), false);
               }
            }
         }
      }
   }

   private Set<String> scan(net.minecraft.class_634 connection) {
      Set<String> found = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
      String self = this.mc.field_1724.method_7334().name();
      Set<String> listed = this.listed();
      Iterator teamIterator = this.mc.field_1687.method_8428().method_1159().iterator();

      while (true) {
         net.minecraft.class_268 team;
         while (teamIterator.hasNext()) {
            team = (net.minecraft.class_268)teamIterator.next();
            boolean media = !this.source.is(MediaBaseFinderModule.Source.LIST) && isMedia(team);
            if (media || !listed.isEmpty()) {
               Iterator memberIterator = team.method_1204().iterator();

               members:
               while (true) {
                  while (true) {
                     if (!memberIterator.hasNext()) {
                        break members;
                     }

                     String member = (String)memberIterator.next();
                     if ((media || listed.contains(member)) && !member.equalsIgnoreCase(self)) {
                        net.minecraft.class_640 info = connection.method_2874(member);
                        // Tab-listed players only count once a game mode update has confirmed them
                        boolean visible = info == null || this.proven.contains(member);
                        if (visible) {
                           found.add(member);
                        }
                     }
                  }
               }
            }
         }

         return found;
      }
   }

   private Set<String> listed() {
      Set<String> out = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
      if (!this.source.is(MediaBaseFinderModule.Source.MEDIA)) {
         out.addAll(this.players.items());
      }

      return out;
   }

   private boolean wanted(String name, net.minecraft.class_268 team) {
      return !this.source.is(MediaBaseFinderModule.Source.LIST) && isMedia(team) ? true : this.listed().contains(name);
   }

   private static boolean isMedia(net.minecraft.class_268 team) {
      return team.method_1197().startsWith("09-") || team.method_1144().getString().contains("📹");
   }

   private void announce(List<String> names, int total, boolean summary) {
      String list = names.size() > 8
         ? String.join(", ", names.subList(0, 8)) + " +" + (names.size() - 8)
         : String.join(", ", names);
      String area = this.area();
      String noun = this.source.is(MediaBaseFinderModule.Source.MEDIA) ? "media base" : (this.source.is(MediaBaseFinderModule.Source.LIST) ? "listed base" : "base");
      String bases = total + " " + noun + (total == 1 ? "" : "s") + (area == null ? "" : " within " + area + " blocks");
      ChatUtil.info(summary ? bases + " on " + this.goliath + ": " + list : list + " joined " + this.goliath + ", now " + bases);
      if (summary && this.afterRtp && this.title.get()) {
         net.minecraft.class_329 titles = this.mc.field_1705;
         titles.method_34001(5, 60, 15);
         titles.method_34002(net.minecraft.class_2561.method_43470(area == null ? "on this goliath" : "within " + area + " blocks"));
         String heading = this.source.is(MediaBaseFinderModule.Source.MEDIA) ? "Media Base" : (this.source.is(MediaBaseFinderModule.Source.LIST) ? "Listed Base" : "Base");
         titles.method_34004(net.minecraft.class_2561.method_43470("§d" + total + " " + heading + (total == 1 ? "" : "s")));
         this.mc.method_1483().method_4873(net.minecraft.class_1109.method_47978(net.minecraft.class_3417.field_14622, 1.4F));
      }
   }

   private String area() {
      if (this.mc.field_1724 != null && this.mc.field_1687 != null) {
         if (this.mc.field_1687.method_27983() != net.minecraft.class_1937.field_25179) {
            return null;
         } else {
            DonutGoliaths.Goliath at = DonutGoliaths.at(this.mc.field_1724.method_23317(), this.mc.field_1724.method_23321());
            if (at == null) {
               return null;
            } else {
               int[] c = DonutGoliaths.CELLS[at.region()][at.index()];
               String w = blocks(c[2] - c[0]);
               String l = blocks(c[3] - c[1]);
               return w.equals(l) ? w : w + " x " + l;
            }
         }
      } else {
         return null;
      }
   }

   // Each grid square spans 12,500 blocks
   private static String blocks(int squares) {
      return String.format(java.util.Locale.ROOT, "%,d", squares * 12500);
   }

   public static enum Source {
      MEDIA,
      LIST,
      BOTH;

      private Source() {
      }
   }
}

package dev.dradanor.module.utility;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Mc;

public class MiddleClickExtraModule extends dev.dradanor.module.Module {
   private static final int START_TICKS = 4;
   private final EnumSetting<MiddleClickExtraModule.Mode> mode = this.add(
      new EnumSetting("Mode", "What middle click uses", MiddleClickExtraModule.Mode.PEARL)
   );
   private final BoolSetting swapBack = this.add(new BoolSetting("Swap Back", "Return to your slot afterwards", true));
   private final BoolSetting disableInCreative = this.add(
      new BoolSetting("Disable In Creative", "Keep normal pick block in creative", true)
   );
   private boolean using;
   private int useTicks;
   private int returnSlot = -1;

   public MiddleClickExtraModule() {
      super("Middle Click Extra", "Middle click to use pearls, XP, gapples and more", Category.PLAYER);
   }

   @Override
   protected void onDisable() {
      if (!this.nullCheck()) {
         this.stop();
      }
   }

   @Override
   public void onTick() {
      if (this.using) {
         while (this.mc.field_1690.field_1871.method_1436()) {
         }

         this.tickUse();
      } else {
         if (Mc.screen() == null && (!this.disableInCreative.get() || !this.mc.field_1724.method_68878())) {
            boolean clicked = false;

            while (this.mc.field_1690.field_1871.method_1436()) {
               clicked = true;
            }

            if (clicked && !DradaNor.getModules().get(FriendsModule.class).onMiddleClick()) {
               this.use();
            }
         }
      }
   }

   private void use() {
      net.minecraft.class_1792 item = this.mode.get().item;
      boolean held = this.mc.field_1724.method_6047().method_31574(item);
      if (!held) {
         int slot = InventoryUtil.findHotbar(stack -> stack.method_31574(item));
         if (slot == -1) {
            return;
         }

         this.returnSlot = this.mc.field_1724.method_31548().method_67532();
         InventoryUtil.select(slot);
      }

      if (this.mode.get().immediate) {
         this.mc.field_1761.method_2919(this.mc.field_1724, net.minecraft.class_1268.field_5808);
         this.mc.field_1724.method_6104(net.minecraft.class_1268.field_5808);
         this.stop();
      } else {
         this.mc.field_1690.field_1904.method_23481(true);
         this.using = true;
         this.useTicks = 0;
      }
   }

   private void tickUse() {
      this.useTicks++;
      boolean keepHolding = !(this.mc.field_1724.method_6047().method_7909() instanceof net.minecraft.class_1753)
         || net.minecraft.class_1753.method_7722(this.mc.field_1724.method_6048()) < 1.0F;
      if (this.useTicks > START_TICKS && !this.mc.field_1724.method_6115() || !keepHolding) {
         this.stop();
      } else {
         this.mc.field_1690.field_1904.method_23481(true);
      }
   }

   private void stop() {
      if (this.using) {
         this.mc.field_1690.field_1904.method_23481(false);
      }

      this.using = false;
      if (this.returnSlot != -1 && this.swapBack.get()) {
         InventoryUtil.select(this.returnSlot);
      }

      this.returnSlot = -1;
   }

   public static enum Mode {
      PEARL(net.minecraft.class_1802.field_8634, true),
      XP(net.minecraft.class_1802.field_8287, true),
      ROCKET(net.minecraft.class_1802.field_8639, true),
      WIND_CHARGE(net.minecraft.class_1802.field_49098, true),
      BOW(net.minecraft.class_1802.field_8102, false),
      GAPPLE(net.minecraft.class_1802.field_8463, false),
      ENCHANTED_GAPPLE(net.minecraft.class_1802.field_8367, false),
      CHORUS(net.minecraft.class_1802.field_8233, false);

      private final net.minecraft.class_1792 item;
      private final boolean immediate;

      private Mode(net.minecraft.class_1792 item, boolean immediate) {
         this.item = item;
         this.immediate = immediate;
      }
   }
}

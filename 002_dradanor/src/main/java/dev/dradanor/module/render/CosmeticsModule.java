package dev.dradanor.module.render;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;

/**
 * Cosmetics worn on your player: horns, Korblox leg and Headless. The phone's Roblox avatar page
 * switches them.
 */
public class CosmeticsModule extends Module {
    public enum Horns {OFF, FIERY, FROZEN, POISONED}

    private final EnumSetting<Horns> horns = add(new EnumSetting<>("Horns", "Horns worn on your head", Horns.OFF));
    private final BoolSetting korblox = add(new BoolSetting("Korblox", "The Korblox Deathspeaker leg", false));
    private final BoolSetting headless = add(new BoolSetting("Headless", "Hides your head", false));

    public CosmeticsModule() {
        super("Cosmetics", "Horns, Korblox and Headless on your player", Category.COSMETIC);
    }

    public Horns hornStyle() {
        return horns.get();
    }

    public boolean korbloxOn() {
        return korblox.get();
    }

    public boolean headlessOn() {
        return headless.get();
    }

    /** The next horn style, round to OFF. */
    public void cycleHorns() {
        horns.cycle();
    }

    public void toggleKorblox() {
        korblox.toggle();
    }

    public void toggleHeadless() {
        headless.toggle();
    }
}

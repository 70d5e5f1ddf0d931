package net.minecraft.client.renderer.entity.state;

/**
 * Stand-in for the game's HumanoidRenderState, written from this project's calls alone: a humanoid's
 * render state, with how far it leans into a swim.
 */
public class HumanoidRenderState extends ArmedEntityRenderState {
    public float leaningPitch;


    // --- riding, gliding and swimming (WalkStyleModule) ---
    public boolean hasVehicle;
    public boolean isGliding;
    public boolean isSwimming;

    // --- the armour worn, drawn by HumanoidArmorLayer ---
    public net.minecraft.world.item.ItemStack headEquipment = net.minecraft.world.item.ItemStack.EMPTY;
    public net.minecraft.world.item.ItemStack chestEquipment = net.minecraft.world.item.ItemStack.EMPTY;
    public net.minecraft.world.item.ItemStack legsEquipment = net.minecraft.world.item.ItemStack.EMPTY;
    public net.minecraft.world.item.ItemStack feetEquipment = net.minecraft.world.item.ItemStack.EMPTY;
}

package net.minecraft.client.renderer.entity.state;

/**
 * Stand-in for the game's EntityRenderState, written from this project's calls alone: what a renderer
 * knows of an entity for one frame.
 */
public class EntityRenderState {
    /** The entity's id. */
    public int id;

    // --- where and when the entity is drawn (TungSahurModule, FurryModule) ---
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public boolean isInvisible;

    // --- the outline drawn around the entity (CrystalChams, SelfVisuals) ---
    public int outlineColor;
    public float outlineAlpha = 1f;
    public final java.util.List<EntityRenderState> outlineRenderStates = new java.util.ArrayList<>();

    // --- what the dispatcher picks the renderer by, and the name tag shown over the entity (null: none) ---
    public net.minecraft.world.entity.EntityType<?> entityType;
    public net.minecraft.network.chat.Component nameTag;
}

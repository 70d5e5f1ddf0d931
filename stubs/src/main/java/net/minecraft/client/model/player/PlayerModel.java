package net.minecraft.client.model.player;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;

/**
 * Stand-in for the game's PlayerModel, written from this project's calls alone: a player's head, arms
 * and legs, posed for each frame.
 */
public class PlayerModel extends Model {
    public final ModelPart head;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public PlayerModel(ModelPart root) {
        super(root, RenderTypes::entityTranslucent);
        head = new ModelPart(root.layer());
        rightArm = new ModelPart(root.layer());
        leftArm = new ModelPart(root.layer());
        rightLeg = new ModelPart(root.layer());
        leftLeg = new ModelPart(root.layer());
    }

    /** Puts every part back in its resting pose for this frame, the arms and legs swung by its walk; callers pose them after. */
    public void setupAnim(AvatarRenderState state) {
        for (ModelPart part : new ModelPart[]{head, body, rightArm, leftArm, rightLeg, leftLeg}) {
            part.xRot = 0;
            part.yRot = 0;
            part.zRot = 0;
        }
        // Walking, each arm swings with the other side's leg, as far as the walk is fast.
        float swing = net.minecraft.util.Mth.cos(state.limbFrequency * 0.6662f) * state.walkAnimationSpeed;
        rightArm.xRot -= swing;
        leftArm.xRot += swing;
        rightLeg.xRot += swing * 1.4f;
        leftLeg.xRot -= swing * 1.4f;
    }

    // --- the body part (EmotesModule, FurryModule) ---
    public final ModelPart body = new ModelPart(root.layer());
}

/*
 * Tints colours in two ways. modify is handed one colour attribute and value at a time and blends
 * matching ones toward the chosen colour. gradeWorld writes the colour and strength into the
 * grading effect's uniform buffer and runs that effect over the main render target. Both return
 * early when the module is off, and tint keeps each result near the brightness of the colour it
 * replaces.
 */
package dev.dradanor.module.render;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.dradanor.mixin.GameRendererAccessor;
import dev.dradanor.mixin.PostEffectPassAccessor;
import dev.dradanor.mixin.PostEffectProcessorAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.Mc;

import java.nio.ByteBuffer;

import net.minecraft.class_12197;
import net.minecraft.class_12206;
import net.minecraft.class_276;
import net.minecraft.class_279;
import net.minecraft.class_283;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_9909;
import net.minecraft.class_9960;

import org.lwjgl.system.MemoryStack;

/** Tints the sky, fog, clouds and, if wanted, the whole world towards a colour. */
public class PinkSkyModule extends dev.dradanor.module.Module {
	/** The post effect that grades the whole frame. */
	private static final class_2960 GRADE = class_2960.method_60655("dradanor", "pink");

	private final ColorSetting color = add(new ColorSetting("Color", "The colour to tint towards", 0xFFFF77C8));
	private final NumberSetting strength = add(new NumberSetting("Strength", "How far the sky, fog and clouds are tinted", 0.80, 0.0, 1.0, 0.05));
	private final BoolSetting everything = add(new BoolSetting("Everything", "Tint the whole world: blocks, grass, mobs, water", true));
	private final NumberSetting everythingStrength = (NumberSetting) add(new NumberSetting("Everything Strength", "How pink the whole world gets", 0.75, 0.0, 1.0, 0.05))
			.visibleWhen(everything::get);
	private final BoolSetting sky = add(new BoolSetting("Sky", "Tint the sky", true));
	private final BoolSetting fog = add(new BoolSetting("Fog", "Tint the fog on the horizon", true));
	private final BoolSetting clouds = add(new BoolSetting("Clouds", "Tint the clouds", true));
	private final BoolSetting sunset = add(new BoolSetting("Sunset", "Tint sunrises and sunsets", true));
	private final BoolSetting water = add(new BoolSetting("Water Fog", "Tint the fog underwater", false));
	private final BoolSetting world = add(new BoolSetting("World Tint", "Tint the daylight falling on the world", false));
	private final NumberSetting worldStrength = (NumberSetting) add(new NumberSetting("World Strength", "How pink the daylight is", 0.35, 0.0, 1.0, 0.05))
			.visibleWhen(world::get);

	public PinkSkyModule() {
		super("Pink Sky", "Turns the sky and the whole world pink", Category.SKY);
	}

	/**
	 * Runs the pink grade over everything the game has drawn, with the colour and strength from the settings.
	 */
	public void gradeWorld() {
		// A missing effect or a missing PinkConfig buffer also skips the frame.
		if (!isEnabled() || !everything.get() || everythingStrength.get() <= 0) return;
		var effect = mc.method_62887().method_62941(GRADE, class_9960.field_53902);
		if (effect == null) return;
		// Only the first pass is given the colour.
		class_283 pass = ((PostEffectProcessorAccessor) effect).dradanor$getPasses().get(0);
		GpuBuffer buffer = ((PostEffectPassAccessor) pass).dradanor$getUniformBuffers().get("PinkConfig");
		if (buffer == null) return;

		int tint = color.get();
		try (MemoryStack stack = MemoryStack.stackPush()) {
			// This is one 16-byte vec4. It holds the colour's red, green and blue scaled to 0..1
			// with alpha dropped, and the strength in the fourth slot; the default 0xFFFF77C8
			// gives 1, 119/255 and 200/255.
			ByteBuffer data = Std140Builder.onStack(stack, 16)
					.putVec4(((tint >> 16) & 0xFF) / 255f, ((tint >> 8) & 0xFF) / 255f, (tint & 0xFF) / 255f,
							everythingStrength.getFloat())
					.get();
			RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(), data);
		}

		class_276 main = Mc.mainRenderTarget();
		// Each call builds a fresh graph that imports the main target as main. The effect adds its
		// passes using two of the target's fields, and the graph runs against the game renderer's
		// pool.
		var graph = new class_9909();
		var targets = class_279.class_9961.method_62241(class_279.field_53104,
				graph.method_61914("main", main));
		effect.method_62234(graph, main.field_1482, main.field_1481, targets);
		graph.method_61909(((GameRendererAccessor) mc.field_1773).dradanor$getPool());
	}

	/** Tints one colour attribute, if its setting is on. */
	public Object modify(class_12197<?> attribute, Object value) {
		// Values that are not Integer colours pass through untouched.
		if (!isEnabled() || !(value instanceof Integer argb)) return value;
		float amount;
		// Six attributes are recognised, each gated by its own switch. The daylight one uses World
		// Strength and the rest share Strength; any other attribute is returned unchanged.
		if (attribute == class_12206.field_63746) amount = sky.get() ? strength.getFloat() : 0;
		else if (attribute == class_12206.field_63742) amount = fog.get() ? strength.getFloat() : 0;
		else if (attribute == class_12206.field_64126) amount = clouds.get() ? strength.getFloat() : 0;
		else if (attribute == class_12206.field_64339) amount = sunset.get() ? strength.getFloat() : 0;
		else if (attribute == class_12206.field_63744) amount = water.get() ? strength.getFloat() : 0;
		else if (attribute == class_12206.field_64345) amount = world.get() ? worldStrength.getFloat() : 0;
		else return value;
		// A zero amount returns the original object. It comes from a switched-off attribute or a
		// zero strength.
		if (amount <= 0) return value;
		return tint(argb, color.get(), amount);
	}

	/**
	 * Moves the colour towards the tint, with the tint scaled to the original's brightness so light colours stay
	 * light and dark ones stay dark. The alpha is kept.
	 */
	private static int tint(int argb, int tint, float amount) {
		int r = (argb >> 16) & 0xFF;
		int g = (argb >> 8) & 0xFF;
		int b = argb & 0xFF;
		int tr = (tint >> 16) & 0xFF;
		int tg = (tint >> 8) & 0xFF;
		int tb = tint & 0xFF;
		// Stretch the tint up to the original's brightness, so a deep blue sky cannot mix down to near black.
		float scale = luminance(r, g, b) / Math.max(1f, luminance(tr, tg, tb));
		// The Math.max above keeps a black tint from dividing by zero. For a white original and
		// the default tint, scale is 255 / 168.9, about 1.51. Red and blue then overflow and are
		// capped at 255, while green becomes about 179.
		int nr = (int) class_3532.method_16439(amount, r, Math.min(255, tr * scale));
		int ng = (int) class_3532.method_16439(amount, g, Math.min(255, tg * scale));
		int nb = (int) class_3532.method_16439(amount, b, Math.min(255, tb * scale));
		// The mask keeps the original's top byte, and the channels, truncated by the int casts,
		// fill the lower three.
		return (argb & 0xFF000000) | (nr << 16) | (ng << 8) | nb;
	}

	private static float luminance(int r, int g, int b) {
		// The weights sum to 1, so white gives 255 and black gives 0.
		return 0.299f * r + 0.587f * g + 0.114f * b;
	}
}

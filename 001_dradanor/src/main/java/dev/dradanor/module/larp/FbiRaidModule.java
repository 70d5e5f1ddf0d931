package dev.dradanor.module.larp;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import dev.dradanor.DradaNor;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.ModuleManager;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.AccountSkins;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.Mc;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_10185;
import net.minecraft.class_1101;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_11659;
import net.minecraft.class_12079;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_745;
import net.minecraft.class_7920;
import net.minecraft.class_8685;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * .fbi raid: federal agents raid the mansion. SUVs roll up with lights
 * strobing, agents storm the house, bag evidence, cuff you, walk you out
 * and drive off.
 *
 * The whole raid is scripted from its seed, so a peer record (seed +
 * timing) replays the same raid on every client that sees it. Agents and
 * SUVs are client-side stand-ins.
 */
public class FbiRaidModule extends dev.dradanor.module.Module
{
	// ---- Settings ---------------------------------------------------
	private final BoolSetting randomRaids = add(new BoolSetting("Random Raids",
			"Now and then, while you're home in your mansion, the FBI raids it", true));
	/**
	 * Feeds the per-tick chance in onTick.
	 */
	private final NumberSetting everyMinutes = (NumberSetting) add(new NumberSetting("Average Minutes",
			"About how many minutes at home before a random raid", 45, 5, 240, 5))
			.visibleWhen(randomRaids::get);
	private final NumberSetting agentCount = add(new NumberSetting("Agents",
			"How many agents storm the house", 10, 4, 16, 1));
	private final NumberSetting suvCount = add(new NumberSetting("SUVs",
			"How many black SUVs pull up", 5, 2, 8, 1));
	private final BoolSetting seize = add(new BoolSetting("Seize Assets",
			"They take your cars, yacht, jet and helicopter, and freeze your bank and crypto for a few minutes (or until .fbi release)", true));
	private final BoolSetting music = add(new BoolSetting("Music",
			"Weiland's Bitcoin plays over the raid", true));
	private final BoolSetting cinematic = add(new BoolSetting("Cinematic",
			"Cuts to film shots through the raid: the convoy arriving, the breach, being surrounded and cuffed", true));
	private final BoolSetting flashbang = add(new BoolSetting("Flashbang",
			"A flashbang goes in when they breach the door", true));
	// Hidden: persists the freeze across restarts.
	private final BoolSetting frozen = (BoolSetting) add(new BoolSetting("Assets Frozen",
			"Your bank and crypto are frozen after a raid", false)).visibleWhen(() -> false);
	/**
	 * Sets releaseAt when assets are seized.
	 */
	private final NumberSetting releaseMinutes = (NumberSetting) add(new NumberSetting("Release After",
			"Minutes after a raid before the freeze lifts and everything they took comes back", 3, 1, 30, 1))
			.visibleWhen(seize::get);
	/**
	 * Not a setting, so only frozen survives a restart. A freeze with releaseAt 0 is lifted by the
	 * next checkRelease.
	 */
	private long releaseAt;
	private static final float
			PLINTH = 1.2f,       // standing height on the ground floor
			F2 = 5.7f,           // floor-2 deck
			FRONT = 4f, HX = 14f, BACK = -13f;
	/**
	 * Upper bound on height for counting you as home.
	 */
	private static final float ROOF = F2 + 3.7f;
	// The stair runs along x = STAIR_X from the ground floor to the upper deck.
	private static final float STAIR_X = -12.6f, STAIR_BOTTOM_Z = -11.8f, STAIR_TOP_Z = -4f;
	private static final float[] DOOR_OUT = {0, PLINTH, FRONT + 1.6f};  // on the front porch
	private static final float[] DOOR_IN  = {0, PLINTH, FRONT - 1.2f};  // in the foyer
	private static final float[] STEPS_FOOT = {0, 0, FRONT + 14.2f};    // foot of the front steps

	// ---- Timing (seconds) ------------------------------------------
	private static final double
			DRIVE_IN = 6.5, SUV_STAGGER = 0.7,
			SHOUT_OUTSIDE = 9.5, BREACH = 12.5, BANG = 13.1, ENTER_GAP = 0.32,
			RUN = 5.4, WALK = 3.0, ESCORT_SPEED = 2.6, CUFF_WALK = 1.6,
			CUFFS_AT = 2.2, ESCORT_AFTER_CUFFS = 2.4, LOAD = 1.2,
			DEPART_AFTER_LOAD = 2.5, DEPART_LENGTH = 12, FADE = 1.5,
			SEIZED_SHOWN = 7;

	/**
	 * 16 names, picked by seed plus agent index.
	 */
	private static final String[] SURNAMES = {"Miller", "Reyes", "Thompson", "Walsh", "Nguyen",
			"Carter", "Brooks", "Hayes", "Patel", "Murphy", "Diaz", "Kowalski", "Bennett", "Foster", "Grant", "Ortiz"};

	// Agent skins, picked per agent so a dozen of them are not all the same
	// face. Stable per agent, so every client picks the same one.
	private static final class_8685[] AGENT_SKINS = {
			skin("fbi_agent_1"), skin("fbi_agent_2"), skin("fbi_agent_3"),
			skin("fbi_agent_4"), skin("fbi_agent_5"), skin("fbi_agent_6")};

	private static class_8685 skin(String name) {
		return new class_8685(new class_12079.class_10726(
				class_2960.method_60655("dradanor", name),
				class_2960.method_60655("dradanor", "textures/larp/" + name + ".png")),
				null, null, class_7920.field_41123, true);
	}

	// Texture atlas for the agents' gear (pistol, camera, box, cuffs), drawn
	// on their arms through GearLayer.
	private static final class_2960 PISTOL =
			class_2960.method_60655("dradanor", "textures/larp/pistol.png");

	// First entity id of your own raid and of peer raids (ids count down).
	private static final int OWN_IDS = -41000;
	/**
	 * Each peer raid gets a block of 120 ids below this.
	 */
	private static final int PEER_IDS = -43000;
	// Agent activity codes.
	private static final int AIM = 1, PHOTO = 2, BAG = 3, CARRY = 4, SEATED = 5, HOLD = 6,
			ESCORT_LEFT = 7, ESCORT_RIGHT = 8;
	/**
	 * SEARCH is the length of the search phase; PHOTO_STOP is how long an agent holds a photo
	 * spot.
	 */
	private static final double SEARCH = 20.0, PHOTO_STOP = 4.2;
	// Flash + camera shutter rate while holding a frame (seconds, per agent).
	private static final double FLASH_EVERY = 1.3;
	// Where the photographers stand to take a picture: {position, aim point}.
	private static final float[][][] PHOTO_SPOTS = {
			{{-3.2f, PLINTH, -0.4f}, {-13.7f, 3.6000001f, -0.5f}},
			{{-3f, PLINTH, -6.2f}, {-3f, 2.2f, -12f}},
			{{2, PLINTH, -0.8f}, {2, 2.0f, -4f}},
			{{8.5f, PLINTH, -3f}, {11f, 2.0f, -7f}},
			{{-2.6f, PLINTH, 6.4f}, {-8.5f, PLINTH, 10f}},
			{{-9f, PLINTH, -3f}, {-12.6f, 2.7f, -8f}}};

	// ---- The script of one raid, all times relative to its start ------
	private record Leg(double start, float[][] path, double speed, int activity, float[] face, int suv, int seat)
	{
		static Leg walk(double start, float[][] path, double speed, int activity, float[] face)
		{
			return new Leg(start, path, speed, activity, face, -1, -1);
		}

		/**
		 * No path and speed 0, so arrives() is the start.
		 */
		static Leg sit(double start, int suv, int seat)
		{
			return new Leg(start, null, 0, SEATED, null, suv, seat);
		}

		double length()
		{
			return path == null ? 0 : FbiRaidModule.length(path, path.length);
		}

		/** When the walk finishes. */
		double arrives()
		{
			// Speed zero or below counts as arriving at the start.
			return speed <= 0 ? start : start + length() / speed;
		}
	}

	// ---- Ground height around the mansion -----------------------------
	private static float ground(float x, float z)
	{
		// Falls from PLINTH at z 16 to 0 at z 20.2: z 18.1 gives 0.6.
		if (x > 6.6f && x < 13.4f && z > 16f && z < 20.2f) // driveway ramp
			return PLINTH * (20.2f - z) / 4.2f;
		// The lot spans 18 to either side of the centre, and z from -16 to 16.
		if (x > -HX - 4 && x < HX + 4 && z > BACK - 3 && z <= 16f) // raised lot
			return PLINTH;
		return 0;
	}

	// Where the ledger sits upstairs.
	static final float[] LEDGER_SPOT = {0.7f, 6.47f, -12.05f};
	// How long the agent reaches for the ledger.
	private static final double LEDGER_REACH = 1.4;

	/**
	 * One stand spot: the slots it empties, where to stand, what to face.
	 */
	private record Reach(int[] slots, float[] stand, float[] face) {}

	/**
	 * A Reach placed in time, with the path walked to reach it.
	 */
	private record Grab(int[] slots, float[] stand, float[] face, float[][] approach,
						double walkStart, double reachStart, double length) {}

	/** Watch slot centres in model space. */
	static float[] slotAt(int i)
	{
		float u = F2 + 0.016f;
		// Wall slots are 0.6 apart across and 0.5 apart up. Slot 10 is row 1, column 2, at x =
		// -9.65.
		if (i < 24) // wall: 3 rows of 8
			return new float[]{-10.85f + i % 8 * 0.6f, u + 1.05f + i / 8 * 0.5f - 0.020f, -3.84f};
		// Slots 24..41 belong to vitrine 0 and 42..59 to vitrine 1, as in vitrineOf. Example: slot
		// 33 gives k 9, side 0, row 1, col 0, the first column of the second row of vitrine 0.
		int k = i - 24, side = k / 18, row = k % 18 / 9, col = k % 9; // two vitrines
		return new float[]{-12.55f + col * 0.64f, u + 0.86f + 0.035f,
				(side == 0 ? -2.6f : 0.6f) + 0.22f + row * 0.36f};
	}

	/** Stand spots for the bagging agents, in the order they work them. One
	 *  agent works everything; two split the wall and the vitrines. */
	private static List<Reach> reaches(int k, int team)
	{
		List<Reach> wall = new ArrayList<>(), corridor = new ArrayList<>(),
				walkway0 = new ArrayList<>(), walkway1 = new ArrayList<>();
		float back = -3.25f, mid0 = -1.35f, mid1 = 0.05f, u = F2;
		for (int c = 0; c < 8; c++)
		{
			float x = -10.85f + c * 0.6f;
			// Each wall reach empties one column, all three rows at once.
			wall.add(new Reach(new int[]{c, 8 + c, 16 + c},
					new float[]{x, u, back}, new float[]{x, u + 1.55f, -4f}));
		}
		for (int c = 8; c >= 0; c--)
		{
			float x = -12.55f + c * 0.64f;
			corridor.add(new Reach(new int[]{24 + c, 33 + c},
					new float[]{x, u, back}, new float[]{x, u + 0.9f, -2.2f}));
			// walkway0 repeats vitrine 0 columns 0..4, reached from the walkway side instead of
			// the back.
			if (c <= 4)
				walkway0.add(new Reach(new int[]{24 + c, 33 + c},
						new float[]{x, u, mid0}, new float[]{x, u + 0.9f, -2.2f}));
		}
		for (int c = 0; c < 9; c++)
		{
			float x = -12.55f + c * 0.64f;
			walkway1.add(new Reach(new int[]{42 + c, 51 + c},
					new float[]{x, u, mid1}, new float[]{x, u + 0.9f, 1.0f}));
		}
		// One agent covers all 60 slots: wall, then vitrine 0, then vitrine 1. With two agents,
		// agent 0 takes the wall plus vitrine 0 columns 8..5 (slots 29..32 and 38..41). Agent 1
		// takes vitrine 1, then vitrine 0 columns 4..0 from the walkway. Each slot is emptied
		// exactly once.
		List<Reach> out = new ArrayList<>();
		if (team <= 1)     // a single agent works everything
		{
			out.addAll(wall);
			out.addAll(corridor);
			out.addAll(walkway1);
		}
		else if (k == 0)
		{
			out.addAll(wall);
			out.addAll(corridor.subList(0, 4));
		}
		else
		{
			out.addAll(walkway1);
			out.addAll(walkway0);
		}
		return out;
	}

	/** One raid: the script plus the entities that play it. */
	private final class Scene
	{
		final class_243 origin;   // mansion origin in the world
		final float yaw;          // mansion facing
		final float[] target;     // model-space point the raid is about
		final float targetYaw;    // facing of that point in model space
		final long seed;
		final int agents, suvs;
		final String name;
		final boolean mine;
		final UUID owner;
		final int firstId;        // agent ids are firstId..firstId-n+1
		final long startMs;
		final List<float[][]> suvIn = new ArrayList<>();
		final List<float[][]> suvOut = new ArrayList<>();
		final List<float[]> parked = new ArrayList<>();
		int departing;
		final List<List<Leg>> legs = new ArrayList<>();
		final double[] agentArrive;
		final int[] agentSuv;
		final float[][] ring;
		float[][] escort;			// the perp walk path
		double lastArrive;
		double firstArrive = Double.MAX_VALUE;
		double cuffStart, searchStart, searchEnd, escortStart, loaded, depart, end;
		final List<double[]> bagging = new ArrayList<>(); // {start, end} per bagging agent
		final Map<Integer, List<Grab>> grabs = new HashMap<>();
		final double[] slotTaken = new double[60]; // MAX_VALUE = never taken this raid
		final double[] lidAt = {Double.MAX_VALUE, Double.MAX_VALUE}; // per vitrine
		int ledgerAgent = -1;
		double ledgerAt = Double.MAX_VALUE;
		final List<class_745> actors = new ArrayList<>();
		class_745 you;            // client-local stand-in for the raided player
		class_8685 yourSkin;
		Siren siren;
		final Set<String> said = new HashSet<>();
		boolean primed;                   // false until the first tick
		boolean silent;                   // a peer raid's first tick plays no sounds
		final Map<Integer, Long> flashes = new HashMap<>();
		// How far paths keep from the suspect.
		private static final float KEEP_CLEAR = 2.2f;

		Scene(class_243 origin, float yaw, float[] target, float targetYaw, long seed, int agents,
			  int suvs, String name, UUID owner, boolean mine, long startMs, int firstId)
		{
			this.origin = origin;
			this.yaw = yaw;
			this.target = target;
			this.targetYaw = targetYaw;
			this.seed = seed;
			this.agents = agents;
			this.suvs = suvs;
			this.name = name;
			this.owner = owner;
			this.mine = mine;
			this.startMs = startMs;
			this.firstId = firstId;
			agentArrive = new double[agents];
			agentSuv = new int[agents];
			ring = new float[agents][];
			plan();
		}

		double elapsed()
		{
			return (System.currentTimeMillis() - startMs) / 1000.0;
		}

		boolean upstairs() { return target[1] > 4.7f; }

		boolean inside()
		{
			return target[0] > -HX && target[0] < HX
					&& target[2] > BACK && target[2] < FRONT;
		}

		private void plan()
		{
			Arrays.fill(slotTaken, Double.MAX_VALUE); // slots whose turn never comes stay put
			// Every random choice in planning comes from this one seeded generator, drawn in a
			// fixed order. Adding, removing or reordering a draw changes the raid every peer
			// replays from the same record.
			Random rng = new Random(seed);
			// One SUV pulls right up the drive; with 3+ a second one leaves
			// with it at the end.
			departing = suvs >= 3 ? 2 : 1;
			// The rest park in front of the lot, in two staggered rows.
			float[] stayX = {-11.5f, 3.2f, -16f, 6.6f, -20.5f, 19f};
			for (int i = 0; i < suvs; i++)
			{
				float[] spot;
				// The fourth value is the parked yaw. At 180 a car's forward is -z, nose toward
				// the house.
				if (i == 0)
					spot = new float[]{HX - 4.0f, PLINTH, FRONT + 5f, 180};
				else if (i == 1 && departing > 1)
					spot = new float[]{-2.6f, 0, FRONT + 16.6f, 180};
				else
				{
					// k counts the SUVs that stay. Each gets up to ±0.3 in x and 1.2 in z of
					// seeded jitter, identical on every client.
					int k = i - departing;
					float x = stayX[k % stayX.length] + (rng.nextFloat() - 0.5f) * 0.6f;
					float z = FRONT + 16.6f + rng.nextFloat() * 1.2f
							+ (k >= stayX.length ? 3.6f : 0); // second row
					spot = new float[]{x, 0, z, 180};
				}
				parked.add(spot);
				suvIn.add(i == 0
						// Lead SUV comes down the road and up the driveway.
						? new float[][]{{HX - 4.0f, 0, FRONT + 66f}, {HX - 4.0f, 0, FRONT + 16.2f},
								{HX - 4.0f, PLINTH, FRONT + 12f},
								{spot[0], spot[1], spot[2]}}
						// The others drive straight in to their spots.
						: new float[][]{{spot[0], 0, FRONT + 71f},
								{spot[0], 0, spot[2] + 6f}, {spot[0], spot[1], spot[2]}});
				suvOut.add(i < departing
						? departure(spot, i == 0) : new float[][]{{spot[0], spot[1], spot[2], 0}});
			}

			// Agents get out of their SUVs; those parked on the road come up
			// the front steps.
			List<List<float[]>> approach = new ArrayList<>();
			double[] exitAt = new double[agents];
			for (int j = 0; j < agents; j++)
			{
				int suv = j % suvs;
				agentSuv[j] = suv;
				float[] p = parked.get(suv);
				// Example with 10 agents and 5 SUVs: agent 7 is SUV 2's second passenger and gets
				// out at 6.5 + 1.4 + 0.4 + 0.35 = 8.65 s.
				exitAt[j] = DRIVE_IN + suv * SUV_STAGGER + 0.4 + (j / suvs) * 0.35;
				List<float[]> path = new ArrayList<>();
				// Passengers alternate sides of their car by j / suvs.
				path.add(carSide(p, (j / suvs) % 2 == 0 ? 1 : -1, 1.3f));
				// Only SUVs parked at road level, height 0, need the front steps. The lead SUV
				// parks up on the lot at PLINTH.
				if (inside() && p[1] < 0.6f)
				{
					path.add(new float[]{STEPS_FOOT[0] + (j % 3 - 1) * 1.2f, 0, STEPS_FOOT[2]});
					path.add(new float[]{(j % 3 - 1) * 1.0f, PLINTH, FRONT + 11.4f});
				}
				approach.add(path);
			}
			// Stack spots by arrival order, so nobody walks through the ones
			// already stacked at the door.
			float[][] stackSpot = new float[agents][];
			int[] enterRank = new int[agents];
			if (inside())
			{
				Integer[] order = new Integer[agents];
				double[] reach = new double[agents];
				for (int j = 0; j < agents; j++)
				{
					order[j] = j;
					float[][] a = approach.get(j).toArray(new float[0][]);
					// Estimated time at the porch at RUN speed, used only to order the stack.
					reach[j] = exitAt[j] + (length(a, a.length)
							+ distance(a[a.length - 1], DOOR_OUT)) / RUN;
				}
				Arrays.sort(order, (x, y) -> Double.compare(reach[x], reach[y]));
				// Two columns either side of the door, kept balanced.
				int[] rows = new int[2];
				for (int j : order)
				{
					List<float[]> p = approach.get(j);
					int col = p.get(p.size() - 1)[0] >= 0 ? 1 : 0; // right column for +x
					if (rows[col] - rows[1 - col] >= 2) col = 1 - col; // keep columns even
					int row = rows[col]++;
					// Rows are 0.85 apart, the first at z = 5.9, each column 1.1 off the door's
					// centre.
					stackSpot[j] = new float[]{(col == 1 ? 1 : -1) * 1.1f, PLINTH,
							DOOR_OUT[2] + 0.3f + row * 0.85f};
				}
				// They go in front row first, left before right.
				Integer[] entering = new Integer[agents];
				for (int j = 0; j < agents; j++)
					entering[j] = j;
				Arrays.sort(entering, (x, y) -> {
					int byRow = Float.compare(stackSpot[x][2], stackSpot[y][2]);
					return byRow != 0 ? byRow : Float.compare(stackSpot[x][0], stackSpot[y][0]);
				});
				for (int k = 0; k < agents; k++)
					enterRank[entering[k]] = k;
			}
			// Outdoors there is no stack, so entry order is simply exit order.
			if (!inside())
			{
				Integer[] byExit = new Integer[agents];
				for (int j = 0; j < agents; j++) byExit[j] = j;
				Arrays.sort(byExit, (x, y) -> Double.compare(exitAt[x], exitAt[y]));
				for (int k = 0; k < agents; k++) enterRank[byExit[k]] = k;
			}

			// A ring of agents around the suspect. The first one in takes the
			// spot farthest from the entry, so later ones never cross them.
			double facing = Math.atan2(Math.cos(Math.toRadians(targetYaw)),
					-Math.sin(Math.toRadians(targetYaw)));
			float[][] spots = new float[agents][];
			double[] spotAngle = new double[agents];
			for (int i = 0; i < agents; i++)
			{
				// Angle 0 is facing, the direction of targetYaw's forward vector (-sin, cos), so
				// the first spot is straight in front of you. Spots are spread evenly with ±0.075
				// rad jitter. Radius alternates 2.5 and 2.85.
				spotAngle[i] = facing + 2 * Math.PI * i / agents
						+ (rng.nextFloat() - 0.5f) * 0.15f;
				float radius = 2.5f + (i % 2) * 0.35f;
				spots[i] = new float[]{
						target[0] + (float) Math.cos(spotAngle[i]) * radius, target[1],
						target[2] + (float) Math.sin(spotAngle[i]) * radius};
				spots[i] = RaidNav.nearestFree(spots[i], 1.5f); // never inside a wall
			}
			// The entry is where agents reach your floor: the porch for an outdoor raid, the stair
			// top upstairs, the foyer otherwise.
			float[] entry = !inside() ? DOOR_OUT : upstairs() ? new float[]{STAIR_X, F2, STAIR_TOP_Z} : DOOR_IN;
			Integer[] far = new Integer[agents];
			for (int i = 0; i < agents; i++) far[i] = i;
			Arrays.sort(far, (x, y) -> Double.compare(
					distance(spots[y], entry), distance(spots[x], entry)));
			int[] spotOf = new int[agents]; // agent j stands at spots[spotOf[j]]
			for (int j = 0; j < agents; j++)
			{
				// The agent with enterRank r takes far[r]. The first one in gets the spot farthest
				// from the entry, so no one walks through a spot already taken.
				spotOf[j] = far[enterRank[j]];
				ring[j] = spots[spotOf[j]];
			}

			// Roles by position in the ring, ordered by how close to the
			// suspect's front each agent stands.
			int guards = Math.max(2, Math.min(4, agents - 4));
			// guards = clamp(agents - 4, 2, 4): 4 agents give 2 guards, 10 give 4. Planning needs
			// at least 2 agents to fill roles 0 and 1.
			Integer[] frontmost = new Integer[agents];
			for (int j = 0; j < agents; j++) frontmost[j] = j;
			Arrays.sort(frontmost, (x, y) -> Double.compare(
					Math.abs(class_3532.method_15338(Math.toDegrees(spotAngle[spotOf[x]] - facing))),
					Math.abs(class_3532.method_15338(Math.toDegrees(spotAngle[spotOf[y]] - facing)))));
			int[] role = new int[agents];
			Arrays.fill(role, -1);
			role[frontmost[guards - 1]] = 0; // cuffs you and escorts on the left
			role[frontmost[0]] = 1;          // escorts on the right
			int next = 2;                     // follow the escort out
			// With 4 guards, frontmost[0] escorts on the right and frontmost[3] cuffs.
			// frontmost[1] and [2] become roles 2 and 3 and follow. With 2 guards there are no
			// followers. Everyone else keeps role -1 and searches.
			for (int g = 1; g < guards - 1; g++)
				role[frontmost[g]] = next++;

			// The storm: to the door stack (or straight to the ring outside),
			// then in to the ring with guns up.
			for (int j = 0; j < agents; j++)
			{
				List<Leg> mine = new ArrayList<>();
				legs.add(mine);
				List<float[]> to = new ArrayList<>(approach.get(j));
				if (inside())
				{
					to.add(stackSpot[j]);
					Leg stack = Leg.walk(exitAt[j], clear(to), RUN, 0, DOOR_IN);
					mine.add(stack);
					List<float[]> in = new ArrayList<>();
					in.add(stackSpot[j]);
					in.add(DOOR_IN);
					if (upstairs())
					{ in.add(new float[]{STAIR_X, PLINTH, STAIR_BOTTOM_Z});
					  in.add(new float[]{STAIR_X, F2, STAIR_TOP_Z}); }
					in.add(ring[j]);
					// An agent goes in no earlier than BREACH + 0.4 plus 0.32 s per place in the
					// entry order: the tenth moves at 12.9 + 2.88 = 15.78 s. It goes later if it
					// is still running to the stack.
					Leg storm = Leg.walk(Math.max(stack.arrives(),
							BREACH + 0.4 + enterRank[j] * ENTER_GAP), clear(in), RUN, AIM, null);
					mine.add(storm);
					agentArrive[j] = storm.arrives();
				}
				else
				{
					to.add(ring[j]);
					// Outdoor raid: straight from the car to the ring, 0.6 s after getting out.
					Leg storm = Leg.walk(exitAt[j] + 0.6, clear(to), RUN, AIM, null);
					mine.add(storm);
					agentArrive[j] = storm.arrives();
				}
				lastArrive = Math.max(lastArrive, agentArrive[j]);
				firstArrive = Math.min(firstArrive, agentArrive[j]);
			}

			searchStart = lastArrive + 1.3;
			// Cuffs never start before BREACH + 6 = 18.5 s, even when everyone arrives early.
			cuffStart = Math.max(lastArrive + 1.6, BREACH + 6);
			searchEnd = searchStart + SEARCH;
			// Example with lastArrive 18: searchStart 19.3, searchEnd 39.3, cuffStart 19.6, cuffs
			// at 23.4, escortStart = max(39.3, 24.4) + 1 = 40.3. With SEARCH at 20 s the search
			// usually sets the escort time.
			escortStart = Math.max(searchEnd, cuffStart + CUFF_WALK + CUFFS_AT + 1) + 1;
			// The perp walk goes out the front door to the lead SUV's rear door.
			float[] lead = parked.get(0);
			float[] rearDoor = carPoint(lead, 1.25f, -1.35f);
			List<float[]> out = new ArrayList<>();
			out.add(target);
			if (inside())
			{
				if (upstairs())
				{ out.add(new float[]{STAIR_X, F2, STAIR_TOP_Z});
				  out.add(new float[]{STAIR_X, PLINTH, STAIR_BOTTOM_Z}); }
				out.add(DOOR_IN);
				out.add(DOOR_OUT);
			}
			out.add(new float[]{rearDoor[0] - 0.6f, PLINTH, rearDoor[2] + 2.2f});
			out.add(rearDoor);
			// The escort path starts on you, so it is routed round walls only, not round you.
			escort = clear(out, false);
			// Example: a 26-block escort at 2.6 blocks/s takes 10 s, so loaded = escortStart +
			// 11.2.
			loaded = escortStart + length(escort, escort.length) / ESCORT_SPEED + LOAD;
			depart = loaded + DEPART_AFTER_LOAD;
			end = depart + DEPART_LENGTH;

			// The rest search: the first bag the watches (and one the ledger),
			// the others take photographs.
			int searchers = agents - guards;
			int watchTeam = Math.min(2, searchers);
			int staying = suvs - departing;
			int searcher = 0;
			for (int j = 0; j < agents; j++)
			{
				List<Leg> mine = legs.get(j);
				if (role[j] == 0) // steps behind you, cuffs you, escorts you out
				{
					// The spot 0.65 behind your facing.
					float[] behind = offset(targetYaw, 0, -0.65f);
					float[] spot = {target[0] + behind[0], target[1], target[2] + behind[2]};
					// Speed = distance / CUFF_WALK makes the step take CUFF_WALK seconds whatever
					// the distance. The 0.1 floor keeps speed above zero when both spots coincide,
					// since Leg.arrives treats speed ≤ 0 as arriving at the start.
					mine.add(Leg.walk(cuffStart, new float[][]{ring[j], spot},
							Math.max(0.1, distance(ring[j], spot) / CUFF_WALK), HOLD, null));
					mine.add(Leg.walk(escortStart, escort, ESCORT_SPEED, ESCORT_LEFT, null));
					mine.add(Leg.sit(loaded - 0.6, 0, 0));   // driver seat of the lead SUV
				}
				else if (role[j] == 1)    // escort on the right, front passenger seat
				{
					mine.add(Leg.walk(escortStart, escort, ESCORT_SPEED, ESCORT_RIGHT, null));
					mine.add(Leg.sit(loaded - 0.6, 0, 1));
				}
				else if (role[j] >= 2)    // follow the escort out
				{
					List<float[]> follow = new ArrayList<>();
					follow.add(ring[j]);
					for (int k = 1; k < escort.length - 1; k++)
						follow.add(escort[k]);
					// The first one rides behind in the lead car; the others take
					// the second SUV, or a post by a parked one.
					boolean back = role[j] == 2;
					float[] car = back ? carPoint(lead, -1.25f, -1.35f)
							: departing > 1 ? carSide(parked.get(1), -1, 1.3f) : post(role[j], staying);
					follow.add(car);
					mine.add(Leg.walk(escortStart + 1 + (role[j] - 2) * 0.8, clear(follow),
							WALK, 0, DOOR_OUT));
					if (back)
						mine.add(Leg.sit(loaded, 0, 2));
					else if (departing > 1)
						mine.add(Leg.sit(loaded + 0.4, 1, 0));
				}
				else
				{
					int k = searcher++;
					float[] at = ring[j];
					// Searchers set off 0.3 s apart.
					double t = searchStart + k * 0.3;
					if (k < watchTeam)
					{
						// Bag the watch collection upstairs, one stand spot at a
						// time, then carry the bag out to a car.
						List<Reach> plan = reaches(k, watchTeam);
						// The climb ends at the first reach's stand spot, so the first grab's
						// approach path below has zero length.
						float[] stand = plan.getFirst().stand(), face = plan.getFirst().face();
						List<float[]> up = new ArrayList<>();
						up.add(at);
						if (!upstairs())
						{ up.add(new float[]{STAIR_X, PLINTH, STAIR_BOTTOM_Z});
						  up.add(new float[]{STAIR_X, F2, STAIR_TOP_Z}); }
						up.add(stand);
						Leg climb = Leg.walk(t, clear(up), WALK, BAG, face);
						mine.add(climb);
						double bagEnd = searchEnd - 3.5;
						List<float[][]> walks = new ArrayList<>();
						double walking = 0;
						float[] from = stand;
						for (Reach r : plan)
						{ float[][] path = clear(List.of(from, r.stand()), false);
						  walks.add(path); walking += length(path, path.length) / WALK; from = r.stand(); }
						// Reach time per stand spot is held to 0.6..1.3 s. One agent has 26 stand
						// spots, so reaching alone takes at least 15.6 s plus walking, and can run
						// past bagEnd.
						double each = class_3532.method_15350(
								(bagEnd - climb.arrives() - walking) / plan.size(), 0.6, 1.3);
						double tt = climb.arrives();
						List<Grab> mineGrabs = new ArrayList<>();
						for (int r = 0; r < plan.size(); r++)
						{
							float[][] path = walks.get(r);
							double walk = length(path, path.length) / WALK;
							Grab g = new Grab(plan.get(r).slots(), plan.get(r).stand(), plan.get(r).face(),
									path, tt, tt + walk, each);
							for (int slot : g.slots())
							{
								// The sin reach peaks at half the reach time, so the watch leaves
								// its slot just before the arm is fully out. drawBagging starts
								// its flight 0.3 s before this.
								slotTaken[slot] = g.reachStart() + each * 0.45;
								int v = vitrineOf(slot);
								if (v < 0) continue; // wall slots have no lid
								// A lid starts opening LID_LEAD before the earliest grab from that
								// vitrine by either agent, hence the min.
								lidAt[v] = Math.min(lidAt[v], g.reachStart() - LID_LEAD);
							}
							mineGrabs.add(g);
							tt += walk + each;
						}
						grabs.put(j, mineGrabs);
						bagging.add(new double[]{climb.arrives(), tt});
						// The carry starts 0.3 s after the last grab really ends, whatever the
						// earlier target was.
						bagEnd = tt + 0.3;
						List<float[]> down = new ArrayList<>();
						down.add(plan.getLast().stand());
						down.add(new float[]{STAIR_X, F2, STAIR_TOP_Z});
						down.add(new float[]{STAIR_X, PLINTH, STAIR_BOTTOM_Z});
						down.add(DOOR_IN);
						down.add(DOOR_OUT);
						down.add(post(k, staying));
						Leg carry = Leg.walk(bagEnd, clear(down), WALK, CARRY, DOOR_OUT);
						mine.add(carry);
						mine.add(Leg.walk(carry.arrives(), new float[][]{post(k, staying)}, 1.0, 0, DOOR_OUT));
					}
					else if (k == watchTeam)
					{
						// One agent takes the ledger.
						float[] stand = {0.7f, F2, -10.85f}, face = LEDGER_SPOT;
						List<float[]> up = new ArrayList<>();
						up.add(at);
						if (!upstairs())
						{ up.add(new float[]{STAIR_X, PLINTH, STAIR_BOTTOM_Z});
						  up.add(new float[]{STAIR_X, F2, STAIR_TOP_Z}); }
						up.add(stand);
						Leg climb = Leg.walk(t, clear(up), WALK, BAG, face);
						mine.add(climb);
						ledgerAgent = j;
						// ledgerAt is the midpoint of the 1.4 s reach, where the sin reach peaks.
						ledgerAt = climb.arrives() + LID_LEAD;
						List<float[]> down = new ArrayList<>();
						down.add(stand);
						down.add(new float[]{STAIR_X, F2, STAIR_TOP_Z});
						down.add(new float[]{STAIR_X, PLINTH, STAIR_BOTTOM_Z});
						down.add(DOOR_IN);
						down.add(DOOR_OUT);
						down.add(post(k, staying));
						Leg leave = Leg.walk(climb.arrives() + LEDGER_REACH + 0.3,
								clear(down), WALK, BAG, DOOR_OUT);
						mine.add(leave);
						mine.add(Leg.walk(leave.arrives(), new float[][]{post(k, staying)}, 1.0, 0, DOOR_OUT));
					}
					else
					{
						// Photographers: two photo spots each, then out to a car.
						int n = PHOTO_SPOTS.length, first = (k - watchTeam) * 2;
						for (int s = 0; s < 2; s++)
						{
							// Photographer k takes spots 2(k - watchTeam) and the next, wrapping
							// over the six. The ledger agent is k == watchTeam, so the first
							// photographer starts at spot 2.
							float[][] spot = PHOTO_SPOTS[(first + s) % n];
							List<float[]> path = new ArrayList<>();
							path.add(at);
							if (upstairs() && s == 0)
							{ path.add(new float[]{STAIR_X, F2, STAIR_TOP_Z});
							  path.add(new float[]{STAIR_X, PLINTH, STAIR_BOTTOM_Z}); }
							boolean garage = spot[0][0] > 6f, terrace = spot[0][2] > FRONT;
							if (garage)
							{ path.add(new float[]{HX - 9, PLINTH, -1});
							  path.add(new float[]{HX - 7, PLINTH, -1}); }
							if (terrace)
							{ path.add(DOOR_IN); path.add(DOOR_OUT); }
							else if (at[2] > FRONT)
							{ path.add(DOOR_OUT); path.add(DOOR_IN); } // back in through the front door
							path.add(spot[0]);
							Leg go = Leg.walk(t, clear(path), WALK, PHOTO, spot[1]);
							// A walk that would end after searchEnd is dropped, and so is any
							// later spot.
							if (go.arrives() > searchEnd) break;
							mine.add(go);
							at = spot[0];
							t = go.arrives() + PHOTO_STOP;
						}
						List<float[]> leave = new ArrayList<>();
						leave.add(at);
						if (at[2] < FRONT)
						{
							if (at[0] > 6f)
							{ leave.add(new float[]{HX - 7, PLINTH, -1});
							  leave.add(new float[]{HX - 9, PLINTH, -1}); }
							leave.add(DOOR_IN);
							leave.add(DOOR_OUT);
						}
						leave.add(post(k, staying));
						// Leaving waits for searchEnd, staggered 0.3 s by k.
						Leg go = Leg.walk(Math.max(t, searchEnd + k * 0.3),
								clear(leave), WALK, 0, DOOR_OUT);
						mine.add(go);
					}
				}
			}
		}

		private float[][] clear(List<float[]> path)
		{
			return clear(path, true);
		}

		/** Routes each level leg around walls, and around the suspect when asked. */
		private float[][] clear(List<float[]> path, boolean avoidYou)
		{
			List<float[]> out = new ArrayList<>();
			out.add(path.get(0));
			for (int i = 1; i < path.size(); i++)
			{
				float[] a = path.get(i - 1), b = path.get(i);
				// Legs that change level by 0.3 or more are not routed round walls; they are only
				// bent round you.
				if (Math.abs(a[1] - b[1]) < 0.3f)
				{
					// Paths go round you only on your floor, and only when both ends keep
					// KEEP_CLEAR. A leg that starts or ends inside that circle cannot be routed
					// round it.
					boolean round = avoidYou && Math.abs(a[1] - target[1]) < 1.5f
							&& Math.hypot(a[0] - target[0], a[2] - target[2]) >= KEEP_CLEAR
							&& Math.hypot(b[0] - target[0], b[2] - target[2]) >= KEEP_CLEAR;
					float[] avoid = round ? target : null;
					if (!RaidNav.clear(a, b, avoid, KEEP_CLEAR))
					{
						List<float[]> turns = RaidNav.route(a, b, avoid, KEEP_CLEAR);
						// With no wall route found, the leg stays straight except for bending
						// round you.
						if (turns != null) out.addAll(turns);
						else if (avoidYou) detour(out, a, b, 0);
					}
				}
				else if (avoidYou) detour(out, a, b, 0);
				out.add(b);
			}
			return out.toArray(new float[0][]);
		}

		/** Bends a leg that passes too close to the suspect out around them. */
		private void detour(List<float[]> out, float[] a, float[] b, int depth)
		{
			// Recursion stops past depth 3, so one leg gets at most 1 + 2 + 4 + 8 = 15 waypoints.
			if (depth > 3) return;
			if (Math.abs(a[1] - target[1]) > 1.5f || Math.abs(b[1] - target[1]) > 1.5f) return;
			double ax = a[0] - target[0], az = a[2] - target[2];
			double dx = b[0] - a[0], dz = b[2] - a[2];
			if (Math.hypot(ax, az) < KEEP_CLEAR
					|| Math.hypot(b[0] - target[0], b[2] - target[2]) < KEEP_CLEAR) return;
			double len2 = dx * dx + dz * dz;
			if (len2 < 0.0001) return;
			// Closest point of the leg to the suspect.
			double t = class_3532.method_15350(-(ax * dx + az * dz) / len2, 0, 1);
			// (cx, cz) is the leg's closest point to you, relative to you. t is its fraction along
			// the leg.
			double cx = ax + dx * t, cz = az + dz * t;
			double d = Math.hypot(cx, cz);
			if (d >= KEEP_CLEAR) return;
			double nx, nz;
			if (d > 0.05)
			{
				nx = cx / d;
				nz = cz / d;
			}
			else
			{
				// Straight through the suspect: go round on the side of the end.
				double len = Math.sqrt(len2);
				nx = -dz / len;
				nz = dx / len;
				if (nx * (b[0] - target[0]) + nz * (b[2] - target[2]) < 0)
				{
					nx = -nx;
					nz = -nz;
				}
			}
			// 2.55 puts the waypoint outside KEEP_CLEAR (2.2), so both halves can be checked
			// again. Its height is interpolated at the same fraction t.
			float r = 2.55f;
			float[] w = {target[0] + (float) (nx * r), a[1] + (b[1] - a[1]) * (float) t,
					target[2] + (float) (nz * r)};
			detour(out, a, w, depth + 1);
			out.add(w);
			detour(out, w, b, depth + 1);
		}

		/** Where searcher k waits by one of the SUVs that stay. */
		private float[] post(int k, int staying)
		{
			// Example with 3 staying and k = 4: SUV 2 + 1 = 3, side -1 (4 / 3 = 1, odd), forward
			// 0.6 (4 / 6 = 0). With none staying, the post falls back to SUV suvs - 1.
			int suv = departing + Math.floorMod(k, Math.max(1, staying));
			if (suv >= suvs) suv = suvs - 1;
			int side = k / Math.max(1, staying) % 2 == 0 ? 1 : -1;
			return carPoint(parked.get(suv), side * 1.5f, 0.6f - k / Math.max(1, staying * 2) * 1.1f);
		}

		private float[] carSide(float[] car, int side, float out)
		{
			return carPoint(car, side * out, 0.3f);
		}

		/** A point in a car's frame: x to its right, z forward. */
		private float[] carPoint(float[] car, float x, float z)
		{
			// Yaw 0 faces +z with the right at -x. Example: the lead at x 10, z 9, yaw 180 gives
			// rearDoor (1.25, -1.35) → (11.25, 1.2, 10.35).
			double rad = Math.toRadians(car[3]);
			float fx = (float) -Math.sin(rad), fz = (float) Math.cos(rad);
			float rx = (float) -Math.cos(rad), rz = (float) -Math.sin(rad);
			return new float[]{car[0] + rx * x + fx * z, car[1], car[2] + rz * x + fz * z};
		}

		/** SUV i at time t: {x, y, z, yaw, pitch}. */
		float[] suv(int i, double t)
		{
			float[] p = parked.get(i);
			// Drive-ins are staggered 0.7 s by index, departures 0.8 s.
			double arrive = i * SUV_STAGGER;
			if (i < departing && t >= depart + i * 0.8)
			{
				float[][] path = suvOut.get(i);
				double d = Math.min(departed(path, t - depart - i * 0.8), length(path, path.length));
				float[] at = along(path, d);
				// At a standstill the parked yaw is kept, since zero distance gives no heading.
				if (d < 0.05) return onGround(at, p[3]);
				// While reversing, the path heading points backward, so 180 is added to keep the
				// nose the right way.
				return onGround(at, heading(path, d, p[3]) + (reversing(path, d) ? 180 : 0));
			}
			// Example: halfway through DRIVE_IN, f = 1 - 0.5^2.6 ≈ 0.83 of the path.
			double f = class_3532.method_15350((t - arrive) / DRIVE_IN, 0, 1);
			f = 1 - Math.pow(1 - f, 2.6); // brake into the spot
			float[][] path = suvIn.get(i);
			float[] at = along(path, f * length(path, path.length));
			// Once parked (f ≥ 1), the spot's own yaw is used rather than the last segment's.
			float facing = f >= 1 ? p[3] : heading(path, f * length(path, path.length), p[3]);
			return onGround(at, facing);
		}

		/** Leaving: reverse out in a quarter turn, then swing forward onto the
		 *  road. The fourth value marks the reversing points. */
		private float[][] departure(float[] spot, boolean lead)
		{
			List<float[]> out = new ArrayList<>();
			float x = spot[0], z = spot[2];
			// Flag 1 marks reversing points, read by departed() and reversing().
			out.add(new float[]{x, spot[1], z, 1});
			if (lead)
			{
				// The lead backs down the drive: lot edge, foot of the ramp, then 1.4 further onto
				// the road.
				out.add(new float[]{x, PLINTH, 16f, 1});
				out.add(new float[]{x, 0, 20.2f, 1});
				z = 21.6f;
				out.add(new float[]{x, 0, z, 1});
			}
			// s picks the turn side: the lead swings to +x, the rest to -x, round a centre at x -
			// s * r.
			float r = 3.5f, s = lead ? -1 : 1;
			for (int a = 3; a <= 90; a += 3)
			{
				double th = Math.toRadians(a);
				out.add(new float[]{x - s * r + s * r * (float) Math.cos(th), 0, z + r * (float) Math.sin(th), 1});
			}
			// The forward arc ends back on x, 2r = 7 past z, heading +z for the straight to z 140.
			for (int a = 3; a <= 90; a += 3)
			{
				double ph = Math.toRadians(a);
				out.add(new float[]{x - s * r + s * r * (float) Math.sin(ph), 0,
						z + 2 * r - r * (float) Math.cos(ph), 0});
			}
			out.add(new float[]{x, 0, 140, 0});
			return out.toArray(new float[0][]);
		}

		/** Sits a car on the ground: height and pitch from both axles. */
		private float[] onGround(float[] at, float yaw)
		{
			double rad = Math.toRadians(yaw);
			float fx = (float) -Math.sin(rad), fz = (float) Math.cos(rad);
			float axle = 1.55f;
			float front = ground(at[0] + fx * axle, at[2] + fz * axle);
			float rear = ground(at[0] - fx * axle, at[2] - fz * axle);
			// Pitch is in radians. Front at 1.2 and rear at 0 give y 0.6 and pitch atan2(1.2, 3.1)
			// ≈ 0.37.
			return new float[]{at[0], (front + rear) / 2, at[2], yaw, (float) Math.atan2(front - rear, axle * 2)};
		}

		/**
		 * Offsets are {x right, z forward}. prisoner() uses seat 3's offset.
		 */
		private final float[][] seats = {{-0.45f, 0.3f}, {0.45f, 0.3f}, {-0.45f, -1.35f}, {0.45f, -1.35f}};

		/** Agent j at time t: {x, y, z, yaw, aim, 1, seated, activity, arrival
		 *  (-1 while walking)} plus {reach, wall} while bagging; null before
		 *  the agent gets out. */
		float[] agent(int j, double t)
		{
			List<Leg> mine = legs.get(j);
			// Null before the first leg starts, with 0.01 s grace. tickScene then removes the
			// entity or does not spawn it.
			if (mine.isEmpty() || t < mine.get(0).start - 0.01) return null;
			Leg leg = mine.get(0);
			// Legs are appended in start order, so the last one with start ≤ t is the one playing.
			for (Leg l : mine)
				if (l.start <= t) leg = l;
			if (leg.activity == SEATED)
			{
				float[] car = suv(leg.suv, t);
				float[] at = carPoint(car, seats[leg.seat][0], seats[leg.seat][1]);
				// Seat z times sin(pitch): rear seats sit lower when the nose is up.
				float lift = seats[leg.seat][1] * (float) Math.sin(car.length > 4 ? car[4] : 0);
				return new float[]{at[0], car[1] + 0.05f + lift, at[2], car[3], 0, 1, 1, SEATED, 0};
			}
			if (leg.activity == ESCORT_LEFT || leg.activity == ESCORT_RIGHT)
			{
				double d = Math.min((t - leg.start) * leg.speed, leg.length());
				float[] at = along(escort, d);
				float heading = heading(escort, d, targetYaw);
				// Escorts walk 0.55 to your left or right and 0.25 behind you.
				float[] side = offset(heading, leg.activity == ESCORT_LEFT ? -0.55f : 0.55f, -0.25f);
				return new float[]{at[0] + side[0], at[1], at[2] + side[2], heading, 0, 1, 0, 0, 0};
			}
			if (leg.activity == BAG && t >= leg.arrives() && grabs.containsKey(j))
				return bagging(j, t);
			// The ledger agent has no grabs; it reaches for LEDGER_REACH seconds on arrival.
			if (j == ledgerAgent && leg.activity == BAG && t >= leg.arrives()
					&& t < leg.arrives() + LEDGER_REACH)
			{
				float[] at = along(leg.path, leg.length());
				// 0 at the start and end of the reach, 1 at its middle.
				float reach = (float) Math.sin(Math.PI * (t - leg.arrives()) / LEDGER_REACH);
				return new float[]{at[0], at[1], at[2], lookYaw(at, LEDGER_SPOT), 0, 1, 0, BAG, -1, reach, 0};
			}
			double total = leg.length();
			double d = Math.min((t - leg.start) * leg.speed, total);
			float[] at = along(leg.path, d);
			boolean moving = d < total - 0.01;
			float facing;
			if (leg.activity == HOLD) facing = targetYaw;
			else if (moving) facing = heading(leg.path, d, targetYaw);
			else facing = lookYaw(at, leg.face != null ? leg.face : target);
			boolean aim = leg.activity == AIM;
			// Index 8 is the arrival time once standing, -1 while moving. The photo flashes key on
			// it.
			return new float[]{at[0], at[1], at[2], facing, aim ? 1 : 0, 1, 0, leg.activity,
					moving ? -1 : (float) leg.arrives()};
		}

		/** A bagging agent: walking to the next stand spot, or reaching in. */
		private float[] bagging(int j, double t)
		{
			List<Grab> list = grabs.get(j);
			Grab g = list.getFirst();
			for (Grab x : list)
				if (x.walkStart() <= t) g = x;
			if (t < g.reachStart())
			{
				// along() holds the last point once d passes the path's end.
				double d = (t - g.walkStart()) * WALK;
				float[] at = along(g.approach(), d);
				return new float[]{at[0], at[1], at[2],
						heading(g.approach(), d, lookYaw(g.stand(), g.face())), 0, 1, 0, BAG, -1, 0, 0};
			}
			double k = class_3532.method_15350((t - g.reachStart()) / g.length(), 0, 1);
			float reach = (float) Math.sin(Math.PI * k);
			return new float[]{g.stand()[0], g.stand()[1], g.stand()[2], lookYaw(g.stand(), g.face()),
					0, 1, 0, BAG, -1, reach, g.slots()[0] < 24 ? 1 : 0};
		}

		int watchesTaken(double t)
		{
			int n = 0;
			for (double at : slotTaken)
				if (at <= t) n++;
			return n;
		}

		/** How far vitrine v's lid is open, 0 to 1. */
		float lid(int v, double t)
		{
			// Smoothstep over LID_LIFT: 0.3 s in gives 0.5. A lidAt left at MAX_VALUE keeps the
			// lid shut.
			float k = (float) class_3532.method_15350((t - lidAt[v]) / LID_LIFT, 0, 1);
			return k * k * (3 - 2 * k);
		}

		boolean watchGone(int slot, double t)
		{
			return slot >= 0 && slot < slotTaken.length && slotTaken[slot] <= t;
		}

		/** Your stand-in from the escort on: {x, y, z, yaw, seated}. */
		float[] prisoner(double t)
		{
			if (t < escortStart) return null;
			double d = Math.min((t - escortStart) * ESCORT_SPEED, length(escort, escort.length));
			// Switches to the seat at loaded - 0.6, the same moment the escorts' sit legs begin.
			if (t < loaded - 0.6)
			{
				float[] at = along(escort, d);
				return new float[]{at[0], at[1], at[2], heading(escort, d, targetYaw), 0};
			}
			float[] car = suv(0, t);
			// The rear seat at (0.45, -1.35) is beside rearDoor at (1.25, -1.35).
			float[] seat = carPoint(car, 0.45f, -1.35f);
			float lift = -1.35f * (float) Math.sin(car.length > 4 ? car[4] : 0);
			return new float[]{seat[0], car[1] + 0.05f + lift, seat[2], car[3], 1};
		}

		/** Offset to the right and forward of a facing. */
		private float[] offset(float facing, float right, float forward)
		{
			double rad = Math.toRadians(facing);
			float fx = (float) -Math.sin(rad), fz = (float) Math.cos(rad);
			float rx = (float) -Math.cos(rad), rz = (float) -Math.sin(rad);
			return new float[]{rx * right + fx * forward, 0, rz * right + fz * forward};
		}

		/** Model-space point to world. */
		class_243 world(float[] p)
		{
			// Rotates by -yaw, then adds the origin. toModel undoes it by subtracting, then
			// rotating by +yaw.
			Vector3f v = new Vector3f(p[0], p[1], p[2])
					.rotate(new Quaternionf().rotateY((float) Math.toRadians(-yaw)));
			return origin.method_1031(v.x, v.y, v.z);
		}

		float worldYaw(float modelYaw) { return modelYaw + yaw; }
	}

	// ---- Path helpers ------------------------------------------------
	private static double length(float[][] path, int points)
	{
		double total = 0;
		// Counts only the first `points` points; length(path, path.length) is the whole path.
		for (int i = 1; i < Math.min(points, path.length); i++)
			total += distance(path[i - 1], path[i]);
		return total;
	}

	private static double distance(float[] a, float[] b)
	{
		float dx = b[0] - a[0], dy = b[1] - a[1], dz = b[2] - a[2];
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/** Point at a distance along a path. */
	private static float[] along(float[][] path, double d)
	{
		for (int i = 1; i < path.length; i++)
		{
			double seg = distance(path[i - 1], path[i]);
			// Past the end, the last segment is used with f capped at 1, so the result holds the
			// final point. A zero-length segment returns its end.
			if (d <= seg || i == path.length - 1)
			{
				float f = seg <= 0 ? 1 : (float) Math.min(1, d / seg);
				return new float[]{
						class_3532.method_16439(f, path[i - 1][0], path[i][0]),
						class_3532.method_16439(f, path[i - 1][1], path[i][1]),
						class_3532.method_16439(f, path[i - 1][2], path[i][2])};
			}
			d -= seg;
		}
		return path[path.length - 1];
	}

	/** Facing of the segment currently being walked (model space). */
	private static float heading(float[][] path, double d, float fallback)
	{
		for (int i = 1; i < path.length; i++)
		{
			double seg = distance(path[i - 1], path[i]);
			if (d <= seg || i == path.length - 1)
			{
				float dx = path[i][0] - path[i - 1][0];
				float dz = path[i][2] - path[i - 1][2];
				if (dx * dx + dz * dz < 0.0001) return fallback;
				// Same yaw convention as lookYaw and carPoint: 0 faces +z, 90 faces -x.
				return (float) Math.toDegrees(Math.atan2(-dx, dz));
			}
			d -= seg;
		}
		return fallback;
	}

	/** Distance driven along a departure path, tau seconds after leaving. */
	private static double departed(float[][] path, double tau)
	{
		if (tau <= 0) return 0;
		// The reversing part runs up to the last reversing point.
		int lastRev = 0;
		// Only departure paths carry a fourth value. lastRev lands on the last point of the
		// reversing arc, so back covers the backing-out stretch. round covers the forward arc and
		// leaves out the final straight.
		for (int k = 0; k < path.length; k++) if (path[k].length > 3 && path[k][3] > 0.5f) lastRev = k;
		// Backing out takes back / 3.5 seconds, held between 2.2 and 5 s, and eases in and out.
		double back = length(path, lastRev + 1);
		double round = length(path, path.length - 1) - back;
		// Ease out in reverse, then speed up through the turn.
		double backTime = class_3532.method_15350(back / 3.5, 2.2, 5.0), roundTime = 2.2;
		if (tau < backTime)
			return back * smooth(tau / backTime);
		tau -= backTime;
		if (tau < roundTime)
			return back + round * (tau / roundTime) * (tau / roundTime);
		tau -= roundTime;
		// Past the turn the car keeps the speed it left the turn at, 2 * round / roundTime, and
		// gains 6 blocks/s every second. A quarter turn of radius 3.5 is about 5.5 long, so it
		// leaves the turn at about 5 blocks/s.
		return back + round + 2 * round / roundTime * tau + 3 * tau * tau; // accelerate away
	}

	private static boolean reversing(float[][] path, double d)
	{
		for (int i = 1; i < path.length; i++)
		{
			double seg = distance(path[i - 1], path[i]);
			if (d <= seg || i == path.length - 1)
				return path[i].length > 3 && path[i][3] > 0.5f;
			d -= seg;
		}
		return false;
	}

	/** Yaw looking from one point to another. */
	private static float lookYaw(float[] from, float[] to)
	{
		return (float) Math.toDegrees(Math.atan2(-(to[0] - from[0]), to[2] - from[2]));
	}

	// ---- Instance state ----------------------------------------------
	private Scene own;
	private final Map<UUID, Scene> peers = new HashMap<>();
	private long homeTicks;

	private boolean handHidden;
	private class_1113 song;
	private long raidDueAt; // when a tipped-off raid starts
	private static final long TIP_LEAD_MS = 20_000, WARNED_LEAD_MS = 6_000;
	/**
	 * Looked up once per run. If the class is absent, both stay null and keepVisible does nothing.
	 */
	private static Method cullTimeout, cullSet;
	private static boolean cullLooked;
	// Vitrine lids open over LID_LIFT seconds, LID_LEAD before the first grab.
	private static final double LID_LIFT = 0.6, LID_LEAD = 0.7;

	public FbiRaidModule()
	{
		super("FBI Raid", "The feds raid your mansion: SUVs, agents, cuffs and a perp walk. Comes now and then while you're home, or .fbi raid", Category.LARP);
		// The agents' gear is drawn by a layer on every player renderer.
		LivingEntityFeatureRendererRegistrationCallback.EVENT.register(
				(type, renderer, helper, context) -> {
					if ((Object) renderer instanceof class_1007<?> player)
						helper.register(new GearLayer(asContext(player)));
				});
	}

	@SuppressWarnings("unchecked")
	private static class_3883<class_10055, class_591> asContext(class_1007<?> renderer)
	{
		// The unchecked cast goes through Object so the compiler accepts it.
		return (class_3883<class_10055, class_591>) (Object) renderer;
	}

	@Override
	public String getInfo()
	{
		if (own != null) return "Raided";
		return frozen.get() ? "Frozen" : null;
	}

	/** Whether your bank and crypto are frozen right now. */
	public static boolean assetsFrozen()
	{
		FbiRaidModule m = DradaNor.getModules() == null ? null
				: DradaNor.getModules().get(FbiRaidModule.class);
		if (m == null) return false;
		// A query lifts an expired freeze too, not only the tick.
		m.checkRelease();
		return m.frozen.get();
	}

	/** Lifts the freeze once its time is up. A freeze without a release
	 *  time (releaseAt == 0) is lifted straight away. */
	private void checkRelease()
	{
		// Never lifts during your own raid, nor without a player.
		if (!frozen.get() || own != null || mc.field_1724 == null) return;
		if (releaseAt == 0) { frozen.set(false); return; }
		if (System.currentTimeMillis() >= releaseAt) release();
	}

	private void release()
	{
		frozen.set(false);
		releaseAt = 0;
		LarpSave.restore();
		Mc.addChat(class_2561.method_43470(
				"<Lawyer> Good news. The judge lifted the freeze; your accounts are open again and they're bringing everything back."));
	}

	/** Whether the raid is holding on to saved state. */
	public boolean holdsSaves()
	{
		return own != null || frozen.get();
	}

	public void command(String[] args)
	{
		String action = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "help";
		switch (action)
		{
			case "raid", "start", "now" ->
			{
				// A pending tip-off blocks a second command.
				String problem = raidDueAt > 0 ? "They're already on their way" : cantRaid();
				if (problem == null)
				{
					if (!isEnabled()) setEnabled(true);
					tipOff();
					// The command gives 6 s warning; a random raid gives 20 s.
					raidDueAt = System.currentTimeMillis() + WARNED_LEAD_MS;
				}
				else ChatUtil.info(problem);
			}
			// Clears a pending raid first, so a tip-off already sent does not start one later.
			case "stop", "end", "abort" -> { raidDueAt = 0; finish(false); ChatUtil.info("Raid called off"); }
			case "release", "bail", "free" -> release();
			default -> ChatUtil.info("Usage: .fbi <raid|stop|release>");
		}
	}

	private void playSong()
	{
		if (!music.get()) return;
		stopSong();
		song = new class_1109(class_2960.method_60655("dradanor", "emote.bitcoin"),
				class_3419.field_15250, 0.8f, 1, class_1113.method_43221(), false, 0,
				class_1113.class_1114.field_5478, 0, 0, 0, true);
		mc.method_1483().method_4873(song);
	}

	private void stopSong()
	{
		if (song != null) mc.method_1483().method_4870(song);
		song = null;
	}

	/** Why a raid cannot start right now, or null if it can. */
	private String cantRaid()
	{
		if (mc.field_1724 == null) return "Not in a world";
		if (own != null) return "You're already being raided";
		MansionModule mansion = DradaNor.getModules().get(MansionModule.class);
		class_243 origin = mansion.origin();
		if (!mansion.isEnabled() || origin == null)
			return "The FBI raids your mansion: build it first (.mansion spawn)";
		float[] target = toModel(origin, mansion.facing(), mc.field_1724.method_73189());
		if (Math.abs(target[0]) > 40 || Math.abs(target[2]) > 40)
			return "You need to be at your mansion";
		return null;
	}

	/** Starts a raid on you where you stand.
	 *  @return null if it started, otherwise why not. */
	private String start()
	{
		String problem = cantRaid();
		// Without a player there is nothing to report.
		if (problem != null) return mc.field_1724 == null ? null : problem;
		MansionModule mansion = DradaNor.getModules().get(MansionModule.class);
		class_243 origin = mansion.origin();
		float[] target = toModel(origin, mansion.facing(), mc.field_1724.method_73189());
		if (!isEnabled()) setEnabled(true);
		// Snap to the floor you are on: upstairs in the house, or the lot.
		boolean house = target[0] > -HX && target[0] < HX && target[2] > BACK && target[2] < FRONT;
		// Inside the house above 4.2 you snap onto the deck at 5.7. On the lot (|x| < 18) below
		// 2.2 you snap onto PLINTH. Anywhere else the height is kept.
		if (house && target[1] > 4.2f) target[1] = F2;
		else if (Math.abs(target[0]) < 18 && target[2] > BACK - 3 && target[2] < FRONT + 12
				&& target[1] < 2.2f)
			target[1] = PLINTH;
		// Lift you onto that floor if you are below it.
		class_243 floor = mansion.world(target[0], target[1], target[2]);
		// Only lifts, never lowers.
		if (mc.field_1724.method_23318() < floor.field_1351 - 0.05)
		{
			mc.field_1724.method_5814(mc.field_1724.method_23317(), floor.field_1351,
					mc.field_1724.method_23321());
			mc.field_1724.method_18799(class_243.field_1353);
		}
		// Your facing relative to the mansion, in model space.
		float targetYaw = mc.field_1724.method_36454() - mansion.facing();
		// The nanoTime seed makes every raid differ; peers replay it from this seed.
		own = new Scene(origin, mansion.facing(), target, targetYaw, System.nanoTime(),
				agentCount.getInt(), suvCount.getInt(), mc.field_1724.method_7334().name(),
				mc.field_1724.method_5667(), true, System.currentTimeMillis(), OWN_IDS);
		own.yourSkin = mc.field_1724.method_52814();
		playSong();
		homeTicks = 0;
		return null;
	}

	/** Inverse of Scene.world: world point to model space. */
	private static float[] toModel(class_243 origin, float yaw, class_243 world)
	{
		Vector3f v = new Vector3f((float) (world.field_1352 - origin.field_1352),
				(float) (world.field_1351 - origin.field_1351),
				(float) (world.field_1350 - origin.field_1350))
				.rotate(new Quaternionf().rotateY((float) Math.toRadians(yaw)));
		return new float[]{v.x, v.y, v.z};
	}

	// ---- Per-tick simulation ------------------------------------------

	@Override
	protected void onDisable()
	{
		finish(false);
	}

	@Override
	public void onTick()
	{
		checkRelease();
		if (own != null)
		{
			// End the raid if the world changed under it.
			if (mc.field_1687 == null || (own.actors.stream().anyMatch(a -> a.method_73183() != mc.field_1687)
					&& !own.actors.isEmpty()))
			{ finish(false); return; }
			tickScene(own);
			// Hold you in place while they have you.
			if (held() && mc.field_1724 != null)
				mc.field_1724.method_18800(0, Math.min(0, mc.field_1724.method_18798().field_1351), 0);
			double t = own.elapsed();
			// The scene ends FADE + SEIZED_SHOWN = 8.5 s after end. The seize fires at depart +
			// DEPART_LENGTH - 3, which is end - 3, before the fade begins.
			if (t >= own.end + FADE + SEIZED_SHOWN) finish(true);
			else if (t >= own.depart + DEPART_LENGTH - 3
					&& !own.said.contains("seize"))
			{
				own.said.add("seize");
				if (seize.get()) seizeAssets();
			}
			return;
		}
		if (raidDueAt > 0)
		{
			// raidDueAt is cleared even if start() refuses, so it is not retried every tick.
			if (System.currentTimeMillis() >= raidDueAt) { raidDueAt = 0; start(); }
			return; // already on their way
		}
		if (!randomRaids.get() || mc.field_1724 == null) return;
		MansionModule mansion = DradaNor.getModules().get(MansionModule.class);
		if (!mansion.isEnabled() || mansion.origin() == null) return;
		float[] at = toModel(mansion.origin(), mansion.facing(), mc.field_1724.method_73189());
		boolean home = at[0] > -HX && at[0] < HX && at[2] > BACK && at[2] < FRONT
				&& at[1] > -1 && at[1] < ROOF;
		if (!home) return;
		homeTicks++;
		// A fixed per-tick chance matching the average, only after a minute home.
		double perTick = 1.0 / (everyMinutes.get() * 60.0 * 20.0);
		// Example: 45 minutes gives 1/54,000 per tick, 54,000 ticks on average at 20 ticks/s, once
		// the first 1,200 ticks at home are past. homeTicks is reset only when a raid starts.
		if (homeTicks > 20 * 60 && Math.random() < perTick)
		{
			tipOff();
			raidDueAt = System.currentTimeMillis() + TIP_LEAD_MS;
		}
	}

	/** A warning text on the phone before they arrive. */
	private void tipOff()
	{
		PhoneModule phone = DradaNor.getModules().get(PhoneModule.class);
		if (phone != null && phone.isEnabled())
			phone.receive("Plug", "the feds are coming");
	}

	private void tickScene(Scene scene)
	{
		double t = scene.elapsed();

		// Agents: spawn, move, despawn.
		for (int j = 0; j < scene.agents; j++)
		{
			float[] a = scene.agent(j, t);
			class_745 actor = actor(scene, j);
			if (a == null)
			{
				if (actor != null) remove(scene, actor);
			}
			else
			{
				if (actor == null) actor = spawn(scene, j, a);
				place(actor, scene.world(a), scene.worldYaw(a[3]), aimPitch(scene, a));
				keepVisible(actor);
			}
		}

		if (scene.you != null)
			keepVisible(scene.you);
		if (scene.mine && mc.field_1724 != null && scene.inside())
			keepVisible(mc.field_1724);
		// From the escort on, a stand-in takes the real player's place and
		// the real player is hidden.
		float[] p = scene.prisoner(t);
		if (p != null)
		{
			if (scene.you == null)
			{
				// One UUID per raided player, derived from the owner, so every client makes the
				// same one.
				scene.you = new class_745(mc.field_1687, new GameProfile(
						UUID.nameUUIDFromBytes(("dradanor raid " + scene.owner).getBytes()), scene.name));
				// firstId - 99 lies outside every agent window in aiming, activityOf and agentNow,
				// but still inside isActor's ranges.
				scene.you.method_5838(scene.firstId - 99);
				class_243 at = scene.world(p);
				scene.you.method_5808(at.field_1352, at.field_1351, at.field_1350,
						scene.worldYaw(p[3]), 0);
				mc.field_1687.method_53875(scene.you);
				// A peer's stand-in wears their skin if they are loaded here,
				// otherwise the skin looked up by name.
				if (!scene.mine)
				{
					class_1657 peer = mc.field_1687.method_18470(scene.owner);
					if (peer instanceof class_742 client) scene.yourSkin = client.method_52814();
					else scene.yourSkin = AccountSkins.get(scene.name);
				}
			}
			place(scene.you, scene.world(p), scene.worldYaw(p[3]), 8);
			class_1657 victim = scene.mine ? mc.field_1724 : mc.field_1687.method_18470(scene.owner);
			// Hidden again every tick from the escort on; finish and clear undo it.
			if (victim != null) victim.method_5648(true);
		}

		if (scene.siren == null && t < scene.end)
		{
			// One siren per scene, created on the first tick before end.
			scene.siren = new Siren(scene);
			mc.method_1483().method_4873(scene.siren);
		}

		// Sounds and shouts. A peer raid's first tick marks everything that
		// already happened as said, without playing it.
		scene.silent = !scene.mine && !scene.primed;
		// silent is worked out before primed is set, so only the very first tick of a peer scene
		// is silent. Your own raid is never silent.
		scene.primed = true;
		class_243 door = scene.world(DOOR_OUT), here = scene.world(scene.target);
		// Breach and flashbang happen only in indoor raids.
		once(scene, "breach", t >= BREACH && scene.inside(), () -> sound(door, LarpSounds.FBI_BREACH, 1.4f));
		once(scene, "bang", t >= BANG && scene.inside() && flashbang.get(), () ->
		{
			sound(scene.world(DOOR_IN), LarpSounds.FBI_FLASHBANG, 2);
			// Only blinds you when you are downstairs.
			if (scene.mine && !scene.upstairs()) flashAt = System.currentTimeMillis();
		});
		once(scene, "down", t >= handsUpAt(scene), () -> say(scene, "HANDS UP!"));
		// Evidence photos: a flash every FLASH_EVERY seconds while an agent
		// holds a photo spot, with a shutter sound now and then.
		for (int j = 0; j < scene.agents; j++)
		{
			float[] a = scene.agent(j, t);
			if (a == null || a[7] != PHOTO || a[8] < 0) continue;
			// % binds tighter than -, so each agent's offset is (j * 0.37) mod FLASH_EVERY. Agent
			// 4 gets 1.48 % 1.3 = 0.18 s, which keeps agents at the same spot from flashing
			// together.
			double dwell = t - a[8] - j * 0.37 % FLASH_EVERY;
			if (dwell < 0.4) continue;
			long shot = (long) (dwell / FLASH_EVERY);
			int id = scene.firstId - j;
			class_243 eye = scene.world(a).method_1031(0, 1.55, 0);
			// The shutter is heard only from even agents, on every third shot.
			boolean heard = shot % 3 == 0 && j % 2 == 0;
			// The key holds the agent, its arrival time at the spot in tenths of a second, and the
			// shot number. Each shot at each spot fires once, and a new spot starts a fresh count.
			once(scene, "f" + j + ":" + (long) (a[8] * 10) + ":" + shot, true, () ->
			{
				scene.flashes.put(id, System.currentTimeMillis());
				if (heard) sound(eye, LarpSounds.SHUTTER, 0.3f);
			});
		}
		once(scene, "cuffs", t >= scene.cuffStart + CUFF_WALK + CUFFS_AT, () ->
		{
			sound(here, LarpSounds.FBI_CUFFS, 1);
			say(scene, "YOU'RE UNDER ARREST FOR FRAUD AND EXTORTION");
		});
		once(scene, "door", t >= scene.loaded, () -> sound(scene.world(scene.suv(0, t)), LarpSounds.FBI_DOOR, 1.2f));
	}

	private void once(Scene scene, String key, boolean when, Runnable action)
	{
		if (when && scene.said.add(key) && !scene.silent) action.run();
	}

	private void say(Scene scene, String line)
	{
		// A peer's raid is only heard within 48 blocks.
		if (!scene.mine && (mc.field_1724 == null
				|| mc.field_1724.method_73189().method_1022(scene.world(scene.target)) > 48))
			return;
		Mc.addChat(class_2561.method_43470("<FBI> " + line));
	}

	private void sound(class_243 at, class_3414 sound, float volume)
	{
		if (mc.field_1687 != null)
			mc.field_1687.method_8486(at.field_1352, at.field_1351, at.field_1350, sound,
					class_3419.field_15254, volume, 1, false);
	}

	/** Pitch an aiming agent's head at the suspect. */
	private float aimPitch(Scene scene, float[] a)
	{
		if (a[4] < 0.5f) return 0;
		double dx = scene.target[0] - a[0], dz = scene.target[2] - a[2];
		// From the agent's eye height, 1.62, to 1.5 above your feet.
		double dy = (scene.target[1] + 1.5) - (a[1] + 1.62);
		return (float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
	}

	// ---- Agent entities -----------------------------------------------

	private class_745 actor(Scene scene, int j)
	{
		int id = scene.firstId - j;
		for (class_745 a : scene.actors)
			if (a.method_5628() == id) return a;
		return null;
	}

	private class_745 spawn(Scene scene, int j, float[] a)
	{
		// The double modulo keeps the index non-negative for a negative seed. Name and UUID depend
		// only on seed and j, so every client agrees.
		String name = "SA " + SURNAMES[(int) (((scene.seed + j) % SURNAMES.length + SURNAMES.length) % SURNAMES.length)];
		// seed + j here appends j's digits to the seed as text.
		class_745 actor = new class_745(mc.field_1687, new GameProfile(
				UUID.nameUUIDFromBytes(("dradanor fbi " + scene.seed + j).getBytes()), name));
		actor.method_5838(scene.firstId - j);
		class_243 at = scene.world(a);
		actor.method_5808(at.field_1352, at.field_1351, at.field_1350, scene.worldYaw(a[3]), 0);
		actor.method_22862();
		mc.field_1687.method_53875(actor);
		scene.actors.add(actor);
		return actor;
	}

	private void remove(Scene scene, class_745 actor)
	{
		if (mc.field_1687 != null)
			mc.field_1687.method_2945(actor.method_5628(), class_1297.class_5529.field_26999);
		scene.actors.remove(actor);
	}

	/** Places everyone sitting in a moving SUV exactly for this frame, so
	 *  they ride with the car instead of trailing it. */
	public void placeFrame()
	{
		if (mc.field_1687 == null) return;
		for (Scene s : allScenes())
		{
			double t = s.elapsed();
			for (int j = 0; j < s.agents; j++)
			{
				float[] a = s.agent(j, t);
				if (a == null || (int) a[7] != SEATED) continue;
				class_745 actor = actor(s, j);
				if (actor != null) pin(actor, s.world(a), s.worldYaw(a[3]));
			}
			float[] p = s.prisoner(t);
			if (p != null && p[4] > 0.5f && s.you != null)
				pin(s.you, s.world(p), s.worldYaw(p[3]));
		}
	}

	/** Sets position and rotation with the previous values equal, leaving
	 *  nothing to interpolate. */
	private static void pin(class_745 e, class_243 at, float yaw)
	{
		e.method_5814(at.field_1352, at.field_1351, at.field_1350);
		e.field_6014 = e.field_6038 = at.field_1352;
		e.field_6036 = e.field_5971 = at.field_1351;
		e.field_5969 = e.field_5989 = at.field_1350;
		e.method_36456(yaw); e.field_5982 = e.field_6220 = e.field_6283 = e.field_6259 = e.field_6241 = yaw;
	}

	// Keeps the Entity Culling mod, if present, from culling the raid's
	// entities; looked up by reflection.
	private static void keepVisible(class_1297 entity)
	{
		if (!cullLooked)
		{
			cullLooked = true;
			try
			{
				Class<?> cullable = Class.forName("dev.tr7zw.entityculling.access.Cullable");
				cullTimeout = cullable.getMethod("setTimeout");
				cullSet = cullable.getMethod("setCulled", boolean.class);
			}
			catch (Throwable ignored) {}
		}
		if (cullTimeout != null && cullTimeout.getDeclaringClass().isInstance(entity))
		{
			try
			{
				cullSet.invoke(entity, false);
				cullTimeout.invoke(entity);
			}
			catch (Throwable ignored) {}
		}
	}

	private static void place(class_745 actor, class_243 pos, float yaw, float pitch)
	{
		actor.method_66233().method_66267(pos, yaw, pitch);
		actor.method_5683(yaw, 3);
	}

	// ---- Teardown -----------------------------------------------------

	private void finish(boolean ranItsCourse)
	{
		if (own == null) return;
		stopSong();
		clear(own);
		if (mc.field_1724 != null) mc.field_1724.method_5648(false);
		showHand(true);
		own = null;
	}

	private void clear(Scene scene)
	{
		// Iterates over a copy, since remove() edits actors.
		for (class_745 a : new ArrayList<>(scene.actors)) remove(scene, a);
		if (scene.you != null && mc.field_1687 != null)
			mc.field_1687.method_2945(scene.you.method_5628(), class_1297.class_5529.field_26999);
		scene.you = null;
		// done makes the siren stop on its next tick.
		if (scene.siren != null) scene.siren.done = true;
		if (!scene.mine && mc.field_1687 != null)
		{
			class_1657 peer = mc.field_1687.method_18470(scene.owner);
			if (peer != null) peer.method_5648(false);
		}
	}

	private void seizeAssets()
	{
		frozen.set(true);
		// Example: 3 minutes gives 180,000 ms.
		releaseAt = System.currentTimeMillis() + (long) (releaseMinutes.get() * 60_000);
		ModuleManager mgr = DradaNor.getModules();
		mgr.get(CarsModule.class).command(new String[]{"car", "clear"});
		if (mgr.get(YachtModule.class).isEnabled())
			mgr.get(YachtModule.class).command(new String[]{"yacht", "remove"});
		if (mgr.get(JetModule.class).isEnabled())
			mgr.get(JetModule.class).command(new String[]{"jet", "remove"});
		if (mgr.get(HelicopterModule.class).isEnabled())
			mgr.get(HelicopterModule.class).command(new String[]{"heli", "remove"});
	}

	// ---- Peer raids ---------------------------------------------------

	/** Your running raid as a record for peers, or null. */
	public JsonObject shareState()
	{
		Scene scene = own;
		// Null once past end, so peers stop receiving it; syncPeers drops a scene at end + 1
		// anyway.
		if (!isEnabled() || scene == null || scene.elapsed() > scene.end) return null;
		JsonObject o = new JsonObject();
		JsonArray org = new JsonArray();
		for (double v : new double[]{scene.origin.field_1352, scene.origin.field_1351, scene.origin.field_1350, scene.yaw})
			org.add(v);
		o.add("o", org);
		JsonArray tgt = new JsonArray();
		for (double v : new double[]{scene.target[0], scene.target[1], scene.target[2], scene.targetYaw})
			tgt.add(Math.round(v * 100) / 100.0);
		o.add("t", tgt);
		o.addProperty("e", Math.round(scene.elapsed() * 1000) / 1000.0);
		o.addProperty("s", scene.seed);
		o.addProperty("a", scene.agents);
		o.addProperty("v", scene.suvs);
		o.addProperty("n", scene.name);
		return o;
	}

	/** Runs every peer raid, starting new ones at their elapsed time plus
	 *  the age of the record. */
	public void syncPeers(Map<UUID, JsonObject> raids, Map<UUID, Double> secondsSince)
	{
		// Drop raids that are over or no longer reported.
		for (Iterator<Map.Entry<UUID, Scene>> it = peers.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry<UUID, Scene> entry = it.next();
			Scene scene = entry.getValue();
			// A scene is dropped when it is no longer reported, or 1 s after its end.
			if (!raids.containsKey(entry.getKey()) || scene.elapsed() > scene.end + 1)
			{
				clear(scene);
				it.remove();
			}
		}
		int slot = 0;
		for (Map.Entry<UUID, JsonObject> entry : raids.entrySet())
		{
			// slot counts this call's entries in map order, skipping blocks a live scene holds. A
			// scene keeps the ids it was created with.
			slot++;
			Scene scene = peers.get(entry.getKey());
			if (scene == null)
			{
				while (peerIdsUsed(PEER_IDS - slot * 120)) slot++;
				scene = parse(entry.getKey(), entry.getValue(),
						secondsSince.getOrDefault(entry.getKey(), 0.0), PEER_IDS - slot * 120);
				if (scene == null) continue;
				peers.put(entry.getKey(), scene);
			}
			tickScene(scene);
		}
	}

	private boolean peerIdsUsed(int firstId)
	{
		for (Scene s : peers.values())
			if (s.firstId == firstId) return true;
		return false;
	}

	private Scene parse(UUID owner, JsonObject o, double since, int firstId)
	{
		try
		{
			JsonArray org = o.getAsJsonArray("o"), tgt = o.getAsJsonArray("t");
			// The record's elapsed time plus its age; a negative age is ignored.
			double e = o.get("e").getAsDouble() + Math.max(0, since);
			// Counts are clamped to the settings' maximums; the name is cut to 16 characters.
			int agents = class_3532.method_15340(o.get("a").getAsInt(), 1, 16);
			int suvs = class_3532.method_15340(o.get("v").getAsInt(), 1, 8);
			String name = o.has("n") ? o.get("n").getAsString() : "them";
			if (name.length() > 16) name = name.substring(0, 16);
			class_243 at = new class_243(org.get(0).getAsDouble(), org.get(1).getAsDouble(), org.get(2).getAsDouble());
			float[] t = {tgt.get(0).getAsFloat(), tgt.get(1).getAsFloat(), tgt.get(2).getAsFloat()};
			// Refuse broken records and targets far from the mansion.
			if (!Double.isFinite(at.field_1352) || Math.abs(t[0]) > 64 || Math.abs(t[2]) > 64) return null;
			// startMs is back-dated by e, so elapsed() carries on from the sender's moment.
			return new Scene(at, org.get(3).getAsFloat(), t, tgt.get(3).getAsFloat(), o.get("s").getAsLong(),
					agents, suvs, name, owner, false,
					System.currentTimeMillis() - (long) (e * 1000), firstId);
		}
		catch (RuntimeException ex)
		{
			// A missing field, a wrong type, or a failure while planning drops the record; it is
			// parsed again on the next sync.
			return null;
		}
	}

	public void clearPeers()
	{
		// An empty sync drops and clears every peer scene.
		syncPeers(Map.of(), Map.of());
	}

	/** Whether an entity id lies in the raid's id ranges. */
	public boolean isActor(class_1297 entity)
	{
		if (entity == null) return false;
		int id = entity.method_5628();
		return id <= OWN_IDS && id > OWN_IDS - 200 || id <= PEER_IDS && id > PEER_IDS - 2000;
	}

	// ---- Identity + render state -----------------------------------------

	/** Skin for a raid entity: the raided player's skin for the stand-in,
	 *  an agent skin for the agents. */
	public class_8685 skinFor(class_742 player, class_8685 textures)
	{
		Scene scene = sceneOf(player);
		if (scene == null) return textures;
		if (player == scene.you)
			return scene.yourSkin != null ? scene.yourSkin : textures;
		// The same seed and id pick the same skin on every client.
		return AGENT_SKINS[Math.floorMod(player.method_5628() + (int) scene.seed, AGENT_SKINS.length)];
	}

	/** Whether this id is your stand-in in your own raid. */
	public boolean isYourStandIn(int id)
	{
		return own != null && own.you != null && own.you.method_5628() == id;
	}

	private Scene sceneOf(class_1297 entity)
	{
		if (!isActor(entity)) return null;
		if (own != null && (own.actors.contains(entity) || own.you == entity)) return own;
		for (Scene scene : peers.values())
			if (scene.actors.contains(entity) || scene.you == entity) return scene;
		return null;
	}

	/** Whether the agent with this id is aiming right now. */
	private boolean aiming(int id)
	{
		Scene scene = null;
		if (own != null && id <= own.firstId && id > own.firstId - 99) scene = own;
		else for (Scene s : peers.values())
			if (id <= s.firstId && id > s.firstId - 99) scene = s;
		if (scene == null) return false;
		float[] a = scene.agent(scene.firstId - id, scene.elapsed());
		return a != null && a[4] > 0.5f;
	}

	/** Activity code of the agent with this id, or -1. */
	private int activityOf(int id)
	{
		for (Scene s : allScenes())
			if (id <= s.firstId && id > s.firstId - 99)
			{
				float[] a = s.agent(s.firstId - id, s.elapsed());
				return a == null ? -1 : (int) a[7];
			}
		return -1;
	}

	// ---- State for the mansion's renderer -------------------------------

	/** Watches taken so far: from your raid (owner null) or a peer's. */
	public int watchesTaken(UUID owner)
	{
		if (owner == null)
		{
			if (own != null) return own.watchesTaken(own.elapsed());
			// With no raid running, a freeze shows the whole collection gone, both lids open and
			// the ledger gone.
			return frozen.get() ? 60 : 0;
		}
		Scene scene = peers.get(owner);
		return scene == null ? 0 : scene.watchesTaken(scene.elapsed());
	}

	/** Whether the ledger has been taken. */
	public boolean ledgerGone(UUID owner)
	{
		if (owner == null)
		{
			if (own != null) return own.elapsed() >= own.ledgerAt;
			return frozen.get();
		}
		Scene scene = peers.get(owner);
		return scene != null && scene.elapsed() >= scene.ledgerAt;
	}

	/** Vitrine a slot belongs to: -1 for the wall slots, else 0 or 1. */
	static int vitrineOf(int slot)
	{
		return slot < 24 ? -1 : slot < 42 ? 0 : 1;
	}

	/** How far vitrine v's lid is open, 0 to 1. */
	public float caseLid(UUID owner, int v)
	{
		if (owner == null)
		{
			if (own != null) return own.lid(v, own.elapsed());
			return frozen.get() ? 1 : 0;
		}
		Scene scene = peers.get(owner);
		return scene == null ? 0 : scene.lid(v, scene.elapsed());
	}

	public boolean watchGone(UUID owner, int slot)
	{
		if (owner == null)
		{
			if (own != null) return own.watchGone(slot, own.elapsed());
			return frozen.get();
		}
		Scene scene = peers.get(owner);
		return scene != null && scene.watchGone(slot, scene.elapsed());
	}

	private float[] agentNow(int id)
	{
		for (Scene s : allScenes())
			if (id <= s.firstId && id > s.firstId - 99)
				return s.agent(s.firstId - id, s.elapsed());
		return null;
	}

	private static double handsUpAt(Scene scene)
	{
		// Hands go up no earlier than 13.6 s, 0.5 s after the flashbang, otherwise 1.5 s before
		// the first agent reaches the ring.
		return Math.max(13.6, scene.firstArrive - 1.5);
	}

	/** Your arms: up when they shout, then behind your back once cuffed,
	 *  until the escort starts. */
	private static void poseYou(class_591 model, Scene scene)
	{
		double t = scene.elapsed();
		double up = handsUpAt(scene);
		// Arms start going behind the back 0.3 s before the cuffs sound.
		double cuffed = scene.cuffStart + CUFF_WALK + CUFFS_AT - 0.3;
		if (t < up || t >= scene.escortStart) return;
		float raise = (float) class_3532.method_15350((t - up) / 0.45, 0, 1);
		float down = (float) class_3532.method_15350((t - cuffed) / 0.6, 0, 1);
		raise = raise * raise * (3 - 2 * raise);
		down = down * down * (3 - 2 * down);
		float upX = (float) -Math.PI, upZ = -0.14f;
		float backX = 0.55f, backY = 0.25f, backZ = 0.35f;
		float x = class_3532.method_16439(down, upX, backX);
		float y = class_3532.method_16439(down, 0, backY);
		float z = class_3532.method_16439(down, upZ, backZ);
		// raise blends from the model's own pose over 0.45 s. down moves the arms from up to
		// behind the back over 0.6 s.
		model.field_3401.field_3654 = class_3532.method_16439(raise, model.field_3401.field_3654, x);
		model.field_3401.field_3675 = class_3532.method_16439(raise, model.field_3401.field_3675, -y);
		model.field_3401.field_3674 = class_3532.method_16439(raise, model.field_3401.field_3674, z);
		model.field_27433.field_3654 = class_3532.method_16439(raise, model.field_27433.field_3654, x);
		model.field_27433.field_3675 = class_3532.method_16439(raise, model.field_27433.field_3675, y);
		model.field_27433.field_3674 = class_3532.method_16439(raise, model.field_27433.field_3674, -z);
		if (down > 0)
			model.field_3398.field_3654 = class_3532.method_16439(down, model.field_3398.field_3654, 0.35f);
	}

	private boolean agentSeated(int id)
	{
		for (Scene s : allScenes())
			if (id <= s.firstId && id > s.firstId - 99)
			{
				float[] a = s.agent(s.firstId - id, s.elapsed());
				return a != null && a.length > 6 && a[6] > 0.5f;
			}
		return false;
	}

	/** 0 if this is no stand-in, 1 walking cuffed, 2 seated in the SUV. */
	private int prisonerPose(int id)
	{
		for (Scene s : allScenes())
			if (s.you != null && s.you.method_5628() == id)
			{
				float[] p = s.prisoner(s.elapsed());
				return p == null ? 0 : p[4] > 0.5f ? 2 : 1;
			}
		return 0;
	}

	private List<Scene> allScenes()
	{
		List<Scene> all = new ArrayList<>(peers.values());
		if (own != null) all.add(own);
		return all;
	}

	/** Poses the raided players, the agents and the stand-ins. */
	public void pose(class_591 model, class_10055 state)
	{
		if (own != null && mc.field_1724 != null && state.field_53528 == mc.field_1724.method_5628())
		{
			poseYou(model, own);
			return;
		}
		if (mc.field_1687 != null && state.field_53528 >= 0)
			for (Scene s : peers.values())
			{
				class_1657 owner = mc.field_1687.method_18470(s.owner);
				if (owner != null && owner.method_5628() == state.field_53528)
				{
					poseYou(model, s);
					return;
				}
			}
		int id = state.field_53528;
		if (id > OWN_IDS || id <= PEER_IDS - 2000) return;
		if (aiming(id))
		{
			// Arm angles follow head pitch, so the pistol tracks the look.
			model.field_3401.field_3654 = model.field_3398.field_3654 - 1.5f;
			model.field_3401.field_3675 = model.field_3398.field_3675 - 0.12f;
			model.field_3401.field_3674 = 0;
			model.field_27433.field_3654 = model.field_3398.field_3654 - 1.45f;
			model.field_27433.field_3675 = model.field_3398.field_3675 + 0.5f;
			model.field_27433.field_3674 = 0;
			return;
		}
		int activity = activityOf(id);
		if (activity == PHOTO)
		{
			model.field_3401.field_3654 = model.field_3398.field_3654 - 1.55f;
			model.field_3401.field_3675 = model.field_3398.field_3675 - 0.35f;
			model.field_3401.field_3674 = 0;
			model.field_27433.field_3654 = model.field_3398.field_3654 - 1.45f;
			model.field_27433.field_3675 = model.field_3398.field_3675 + 0.55f;
			model.field_27433.field_3674 = 0;
			return;
		}
		if (activity == BAG)
		{
			float[] a = agentNow(id);
			float reach = a != null && a.length > 9 ? a[9] : 0;
			boolean wall = a != null && a.length > 10 && a[10] > 0.5f;
			model.field_3401.field_3654 = -0.3f - reach * (wall ? 1.9f : 1.2f);
			model.field_3401.field_3675 = -0.05f;
			model.field_3401.field_3674 = 0;
			model.field_27433.field_3654 = -0.35f;
			model.field_27433.field_3675 = 0.1f;
			model.field_27433.field_3674 = -0.05f;
			model.field_3398.field_3654 = wall ? -0.15f : 0.45f;
			return;
		}
		if (activity != CARRY && activity != HOLD)
		{
			if (agentSeated(id))
			{
				model.field_3392.field_3654 = -1.45f;
				model.field_3397.field_3654 = -1.45f;
				model.field_3392.field_3675 = 0.1f;
				model.field_3397.field_3675 = -0.1f;
				model.field_3401.field_3654 = -0.55f;
				model.field_27433.field_3654 = -0.55f;
				return;
			}
			int prisoner = prisonerPose(id);
			if (prisoner == 0) return;
			// Cuffed behind the back, head down.
			model.field_3401.field_3654 = 0.55f;
			model.field_3401.field_3675 = -0.25f;
			model.field_3401.field_3674 = 0.35f;
			model.field_27433.field_3654 = 0.55f;
			model.field_27433.field_3675 = 0.25f;
			model.field_27433.field_3674 = -0.35f;
			model.field_3398.field_3654 = 0.35f;
			if (prisoner == 2)
			{
				model.field_3392.field_3654 = -1.45f;
				model.field_3397.field_3654 = -1.45f;
				model.field_3392.field_3675 = 0.1f;
				model.field_3397.field_3675 = -0.1f;
			}
			return;
		}
		// Carrying a box, or holding you for the cuffs.
		float reach = activity == CARRY ? -0.95f : activity == BAG ? -0.75f : -0.6f;
		model.field_3401.field_3654 = reach;
		model.field_27433.field_3654 = reach;
		model.field_3401.field_3675 = activity == HOLD ? -0.2f : -0.12f;
		model.field_27433.field_3675 = activity == HOLD ? 0.2f : 0.12f;
		model.field_3401.field_3674 = 0;
		model.field_27433.field_3674 = 0;
	}

	/** Draws the gear in the raid's hands: camera, evidence bag, box,
	 *  pistol and cuffs. */
	private class GearLayer extends class_3887<class_10055, class_591>
	{
		GearLayer(class_3883<class_10055, class_591> context)
		{
			super(context);
		}

		@Override
		public void method_4199(class_4587 matrices, class_11659 queue, int light, class_10055 state,
								float headYaw, float headPitch)
		{
			if (state.field_53528 > OWN_IDS || state.field_53528 <= PEER_IDS - 2000) return;
			boolean aim = FbiRaidModule.this.aiming(state.field_53528);
			boolean cuffed = FbiRaidModule.this.prisonerPose(state.field_53528) > 0;
			int activity = FbiRaidModule.this.activityOf(state.field_53528);
			if (activity == PHOTO)
			{
				matrices.method_22903();
				method_17165().field_3401.method_22703(matrices);
				queue.method_73483(matrices, FbiRaidModule.layer(), (pose, c) ->
				{
					cuboid(pose, c, light, -0.1f, 0.56f, -0.22f, 0.26f, 0.72f, -0.02f, SLIDE);
					cuboid(pose, c, light, 0, 0.72f, -0.18f, 0.14f, 0.82f, -0.05f, FRAME);
					cuboid(pose, c, light, 0.02f, 0.821f, -0.165f, 0.12f, 0.823f, -0.065f, BORE);
				});
				matrices.method_22909();
				return;
			}
			if (activity == BAG)
			{
				matrices.method_22903();
				method_17165().field_27433.method_22703(matrices);
				queue.method_73483(matrices, FbiRaidModule.bagLayer(),
						(pose, c) -> cuboid(pose, c, light, -0.04f, 0.6f, -0.16f, 0.16f, 1.08f, 0.16f, FULL));
				matrices.method_22909();
				return;
			}
			if (activity == CARRY)
			{
				matrices.method_22903();
				method_17165().field_3401.method_22703(matrices);
				queue.method_73483(matrices, FbiRaidModule.layer(),
						(pose, c) -> cuboid(pose, c, light, -0.05f, 0.55f, -0.5f, 0.75f, 0.95f, 0.05f, BOX));
				matrices.method_22909();
				return;
			}
			if (!aim && !cuffed) return;
			if (aim)
			{
				matrices.method_22903();
				method_17165().field_3401.method_22703(matrices);
				queue.method_73483(matrices, FbiRaidModule.layer(), (pose, c) -> drawPistol(pose, c, light));
				matrices.method_22909();
			}
			if (cuffed)
			{
				for (boolean right : new boolean[]{true, false})
				{
					matrices.method_22903();
					(right ? method_17165().field_3401 : method_17165().field_27433).method_22703(matrices);
					queue.method_73483(matrices, FbiRaidModule.layer(),
							(pose, c) -> cuboid(pose, c, light, -0.15f, 0.55f, -0.15f, 0.15f, 0.62f, 0.15f, METAL));
					matrices.method_22909();
				}
			}
		}
	}

	private static class_1921 layer()
	{
		return class_12249.method_75994(PISTOL);
	}

	private static final class_2960 EVIDENCE_BAG =
			class_2960.method_60655("dradanor", "textures/larp/evidence_bag.png");
	private static final float[] FULL = {0, 0, 1, 1};

	private static class_1921 bagLayer()
	{
		return class_12249.method_75994(EVIDENCE_BAG);
	}

	// Regions of the gear texture.
	private static final float[] SLIDE = {0, 0, 0.5f, 0.5f}, FRAME = {0.5f, 0, 1, 0.5f},
			METAL = {0, 0.5f, 0.5f, 1}, BORE = {0.75f, 0.75f, 1, 1}, BOX = {0.5f, 0.5f, 0.75f, 0.75f};
	// How long a taken piece flies into the bag (seconds).
	private static final double BAG_FLIGHT = 0.5;

	private static void drawPistol(class_4587.class_4665 pose, class_4588 c, int light)
	{
		cuboid(pose, c, light, -0.05f, 0.58f, -0.20f, 0.05f, 0.92f, -0.10f, SLIDE);
		cuboid(pose, c, light, -0.045f, 0.60f, -0.10f, 0.045f, 0.86f, -0.05f, FRAME);
		cuboid(pose, c, light, -0.04f, 0.60f, -0.05f, 0.04f, 0.70f, 0.10f, FRAME);
		cuboid(pose, c, light, -0.015f, 0.88f, -0.225f, 0.015f, 0.91f, -0.200f, METAL);
		cuboid(pose, c, light, -0.025f, 0.921f, -0.17f, 0.025f, 0.923f, -0.13f, BORE);
	}

	private static void cuboid(class_4587.class_4665 pose, class_4588 c, int light,
							   float x1, float y1, float z1, float x2, float y2, float z2, float[] uv)
	{
		float[][][] faces = {
				{{x1, y1, z1}, {x2, y1, z1}, {x2, y2, z1}, {x1, y2, z1}}, {{x2, y1, z2}, {x1, y1, z2}, {x1, y2, z2}, {x2, y2, z2}},
				{{x1, y1, z2}, {x1, y1, z1}, {x1, y2, z1}, {x1, y2, z2}}, {{x2, y1, z1}, {x2, y1, z2}, {x2, y2, z2}, {x2, y2, z1}},
				{{x1, y1, z2}, {x2, y1, z2}, {x2, y1, z1}, {x1, y1, z1}}, {{x1, y2, z1}, {x2, y2, z1}, {x2, y2, z2}, {x1, y2, z2}}};
		float[][] normals = {{0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}, {0, -1, 0}, {0, 1, 0}};
		// uv is {u1, v1, u2, v2} of one texture region; every face maps to the whole region.
		float[][] corners = {{uv[0], uv[1]}, {uv[2], uv[1]}, {uv[2], uv[3]}, {uv[0], uv[3]}};
		for (int f = 0; f < 6; f++)
			for (int k = 0; k < 4; k++)
				c.method_56824(pose, faces[f][k][0], faces[f][k][1], faces[f][k][2])
						.method_39415(-1).method_22913(corners[k][0], corners[k][1])
						.method_22922(class_4608.field_21444).method_60803(light)
						.method_60831(pose, normals[f][0], normals[f][1], normals[f][2]);
	}

	@Override
	public void onRender3D(dev.dradanor.event.Render3DEvent event)
	{
		if (own != null)
		{
			drawScene(event, own);
			drawFlashes(event, own);
			drawBagging(event, own);
		}
		if (frozen.get()) drawTape(event);
	}

	/** Draws the peer raids. */
	public void drawPeers(dev.dradanor.event.Render3DEvent event)
	{
		for (Scene scene : peers.values())
		{
			drawScene(event, scene);
			drawFlashes(event, scene);
			drawBagging(event, scene);
		}
	}

	/** The ledger and the watches flying into the agents' bags. */
	private void drawBagging(dev.dradanor.event.Render3DEvent event, Scene scene)
	{
		double t = scene.elapsed();
		class_243 cam = event.camera().field_63078;
		if (scene.ledgerAgent >= 0)
		{
			// The flight starts 0.3 s before ledgerAt and lasts BAG_FLIGHT, ending 0.2 s after.
			double since = t - scene.ledgerAt + 0.3;
			float[] a = scene.agent(scene.ledgerAgent, t);
			if (since >= 0 && since <= BAG_FLIGHT && a != null)
			{
				double rad = Math.toRadians(a[3]);
				float fx = (float) -Math.sin(rad), fz = (float) Math.cos(rad);
				float lx = (float) Math.cos(rad), lz = (float) Math.sin(rad);
				// The bag is 0.30 forward, 0.38 to the agent's left and 0.82 up.
				float[] bag = {a[0] + fx * 0.30f + lx * 0.38f, a[1] + 0.82f, a[2] + fz * 0.30f + lz * 0.38f};
				// Smoothstep along the line, plus a 0.30 sine arc upward.
				float k = (float) (since / BAG_FLIGHT), s = k * k * (3 - 2 * k);
				float x = LEDGER_SPOT[0] + (bag[0] - LEDGER_SPOT[0]) * s,
						z = LEDGER_SPOT[2] + (bag[2] - LEDGER_SPOT[2]) * s,
						y = LEDGER_SPOT[1] + (bag[1] - LEDGER_SPOT[1]) * s
								+ 0.30f * (float) Math.sin(Math.PI * k);
				class_243 o = scene.origin;
				ShapeBuilder lb = new ShapeBuilder(FxRender.solidDetail(event),
						event.matrices().method_23760(),
						new Quaternionf().rotateY((float) Math.toRadians(-scene.yaw)),
						(float) (o.field_1352 - cam.field_1352),
						(float) (o.field_1351 - cam.field_1351),
						(float) (o.field_1350 - cam.field_1350)).soft().lit(0.9f);
				MansionModule.drawLedger(lb, x, y, z);
			}
		}
		if (scene.grabs.isEmpty()) return;
		// Skip when farther than 30 blocks from the collection.
		if (cam.method_1025(scene.world(new float[]{-9.5f, F2, -1f})) > 900) return;
		ShapeBuilder b = null;
		for (Map.Entry<Integer, List<Grab>> e : scene.grabs.entrySet())
			for (Grab g : e.getValue())
				for (int slot : g.slots())
				{
					// Same timing as the ledger: from 0.3 s before the slot empties, for 0.5 s.
					double since = t - scene.slotTaken[slot] + 0.3;
					if (since < 0 || since > BAG_FLIGHT) continue;
					float[] a = scene.agent(e.getKey(), t);
					if (a == null) continue;
					double rad = Math.toRadians(a[3]);
					float fx = (float) -Math.sin(rad), fz = (float) Math.cos(rad),
							lx = (float) Math.cos(rad), lz = (float) Math.sin(rad);
					float[] bag = {a[0] + fx * 0.30f + lx * 0.38f, a[1] + 0.82f, a[2] + fz * 0.30f + lz * 0.38f};
					float[] from = slotAt(slot);
					float k = (float) (since / BAG_FLIGHT), s = k * k * (3 - 2 * k);
					float[] at = {from[0] + (bag[0] - from[0]) * s,
							from[1] + (bag[1] - from[1]) * s
									// higher arc out of the vitrines
									+ (vitrineOf(slot) >= 0 ? 0.55f : 0.30f) * (float) Math.sin(Math.PI * k),
							from[2] + (bag[2] - from[2]) * s};
					if (b == null)
					{
						class_243 o = scene.origin;
						b = new ShapeBuilder(FxRender.solidDetail(event),
								event.matrices().method_23760(),
								new Quaternionf().rotateY((float) Math.toRadians(-scene.yaw)),
								(float) (o.field_1352 - cam.field_1352),
								(float) (o.field_1351 - cam.field_1351),
								(float) (o.field_1350 - cam.field_1350)).soft().lit(0.9f);
					}
					// The watch spins half a turn on its way.
					float spin = (float) (k * Math.PI);
					float[] right = {(float) Math.cos(spin), 0, (float) Math.sin(spin)};
					Watches.draw(b, at, right, new float[]{0, 1, 0}, 0.15f,
							Watches.COLLECTION.get(slot % Watches.COLLECTION.size()), 600);
				}
	}

	// Blacked-out paint and trim for the SUVs, in CarsModule's look format.
	private static final int[] FBI_LOOK = {0xFF0A0B0D, 0xFF1C1D21, 0xFF0A0B0D, 0xFF0A0B0D, 0xFF000000, 0, 8};
	private long flashAt;
	// How long after the flashbang the film cuts in.
	private static final double FLOOD_CUT = 1.8;

	/** The SUVs and their strobing emergency lights. */
	private void drawScene(dev.dradanor.event.Render3DEvent event, Scene scene)
	{
		double t = scene.elapsed();
		if (t > scene.end + 1) return;
		List<double[]> cars = new ArrayList<>();
		List<float[]> positions = new ArrayList<>();
		for (int i = 0; i < scene.suvs; i++)
		{
			float[] s = scene.suv(i, t);
			class_243 at = scene.world(s);
			if (event.camera().field_63078.method_1025(at) > 200 * 200) continue;
			cars.add(new double[]{0, at.field_1352, at.field_1351, at.field_1350, scene.worldYaw(s[3]), 100, 100, s[4]});
			positions.add(new float[]{(float) at.field_1352, (float) at.field_1351, (float) at.field_1350,
					scene.worldYaw(s[3]), i, s[4]});
		}
		if (cars.isEmpty()) return;
		DradaNor.getModules().get(CarsModule.class).drawShared(event, cars, FBI_LOOK);
		class_4588 glow = FxRender.textured(event, FxRender.GLOW, true, false);
		class_243 cam = event.camera().field_63078;
		long ms = System.currentTimeMillis();
		for (float[] p : positions)
		{
			// Red and blue swap sides every 350 ms, double-flashing.
			long beat = (ms + (long) p[4] * 137) % 700;
			// A 700 ms cycle, offset 137 ms per SUV index so the cars do not flash together. Red
			// is on the left for the first half.
			boolean red = beat < 350;
			// Double flash: on for 0–70 and 140–210 ms of each 350.
			boolean on = beat % 350 < 70 || beat % 350 > 140 && beat % 350 < 210;
			double rad = Math.toRadians(p[3]);
			float fx = (float) -Math.sin(rad), fz = (float) Math.cos(rad);
			float rx = (float) -Math.cos(rad), rz = (float) -Math.sin(rad);
			float x = (float) (p[0] - cam.field_1352);
			float y = (float) (p[1] - cam.field_1351);
			float z = (float) (p[2] - cam.field_1350);
			int left = red ? 0xFFFF2020 : 0xFF2050FF;
			int right = red ? 0xFF2050FF : 0xFFFF2020;
			// Grille, windscreen, side and rear lights in the car's frame.
			float[][] spots = {{-0.45f, 0.78f, 2.68f}, {-0.15f, 0.78f, 2.69f}, {0.15f, 0.78f, 2.69f},
					{0.45f, 0.78f, 2.68f}, {-0.72f, 0.92f, 2.7f}, {0.72f, 0.92f, 2.7f}, {-0.55f, 1.62f, 0.95f},
					{-0.2f, 1.64f, 0.93f}, {0.2f, 1.64f, 0.93f}, {0.55f, 1.62f, 0.95f}, {-1.05f, 1.25f, 0.7f},
					{1.05f, 1.25f, 0.7f}, {-1.03f, 0.75f, -0.5f}, {1.03f, 0.75f, -0.5f}, {-0.55f, 1.55f, -2.3f},
					{-0.2f, 1.58f, -2.32f}, {0.2f, 1.58f, -2.32f}, {0.55f, 1.55f, -2.3f}, {-0.62f, 0.7f, -2.68f},
					{0.62f, 0.7f, -2.68f}};
			for (int k = 0; k < spots.length; k++)
			{
				boolean leftSide = spots[k][0] < 0;
				int color = leftSide ? left : right;
				// Every third light follows the double flash. The rest are lit 120 ms in each 350,
				// shifted 53 ms per index.
				boolean lit = k % 3 == 0 ? on : (beat + k * 53) % 350 < 120;
				if (!lit) continue;
				// Tilt with the car's pitch.
				float tilt = p[5];
				// Rotates the offset about the car's right axis by its pitch, so lights follow the
				// slope.
				float sy = spots[k][1] * (float) Math.cos(tilt) + spots[k][2] * (float) Math.sin(tilt);
				float sz = spots[k][2] * (float) Math.cos(tilt) - spots[k][1] * (float) Math.sin(tilt);
				float lx = x + rx * spots[k][0] + fx * sz;
				float ly = y + sy;
				float lz = z + rz * spots[k][0] + fz * sz;
				FxRender.billboard(event, glow, lx, ly, lz, 0.55f, 0, FxRender.fade(color, 0.85f));
				FxRender.billboard(event, glow, lx, ly, lz, 0.18f, 0, 0xF0FFFFFF);
			}
			if (on)
			{
				int wash = FxRender.fade(red ? 0xFFFF2020 : 0xFF2050FF, 0.25f);
				FxRender.billboard(event, glow, x, y + 0.6f, z, 4.5f, 0, wash);
			}
		}
	}

	/** Camera flashes of the photographing agents. */
	private void drawFlashes(dev.dradanor.event.Render3DEvent event, Scene scene)
	{
		if (scene.flashes.isEmpty()) return;
		long now = System.currentTimeMillis();
		class_243 cam = event.camera().field_63078;
		class_4588 glow = FxRender.textured(event, FxRender.GLOW, true, false);
		for (class_745 actor : scene.actors)
		{
			Long at = scene.flashes.get(actor.method_5628());
			// A flash lasts 160 ms, fading linearly.
			if (at == null || now - at > 160) continue;
			float strength = 1 - (now - at) / 160f;
			// 0.6 ahead of the eye along the look.
			class_243 p = actor.method_33571().method_1019(actor.method_5828(1).method_1021(0.6));
			float x = (float) (p.field_1352 - cam.field_1352);
			float y = (float) (p.field_1351 - cam.field_1351);
			float z = (float) (p.field_1350 - cam.field_1350);
			FxRender.billboard(event, glow, x, y, z, 0.60f, 0, FxRender.fade(0xFFDDEEFF, 0.60f * strength));
			FxRender.billboard(event, glow, x, y, z, 0.22f, 0, FxRender.fade(0xFFFFFFFF, strength));
		}
	}

	/** Crossed tape and a notice on the front door while the assets are frozen. */
	private void drawTape(dev.dradanor.event.Render3DEvent event)
	{
		MansionModule mansion = DradaNor.getModules().get(MansionModule.class);
		if (!mansion.isEnabled() || mansion.origin() == null) return;
		class_243 o = mansion.origin(), cam = event.camera().field_63078;
		if (cam.method_1025(o) > 120 * 120) return;
		float ox = (float) (o.field_1352 - cam.field_1352),
				oy = (float) (o.field_1351 - cam.field_1351),
				oz = (float) (o.field_1350 - cam.field_1350);
		Quaternionf turn = new Quaternionf().rotateY((float) Math.toRadians(-mansion.facing()));
		ShapeBuilder b = new ShapeBuilder(FxRender.solidQuads(event),
				event.matrices().method_23760(), turn, ox, oy, oz).lit(0.5f);
		float z = FRONT + 0.2f; // just in front of the door
		for (int side = -1; side <= 1; side += 2)
			for (int k = 0; k < 10; k++)
			{
				float f1 = k / 10f, f2 = (k + 1) / 10f;
				// Each strip runs 10 segments from x = ±1.4 at height 1.6 to ∓1.4 at 3.8,
				// alternating colours.
				float x1 = side * (1.4f - 2.8f * f1), x2 = side * (1.4f - 2.8f * f2);
				float y1 = 1.6f + 2.2f * f1, y2 = 1.6f + 2.2f * f2;
				int color = k % 2 == 0 ? 0xFFF2C418 : 0xFF141414;
				// The two strips sit 0.02 apart in z, so where they cross they do not fight.
				b.quad(new float[]{x1, y1 - 0.08f, z + side * 0.01f},
						new float[]{x2, y2 - 0.08f, z + side * 0.01f},
						new float[]{x2, y2 + 0.08f, z + side * 0.01f},
						new float[]{x1, y1 + 0.08f, z + side * 0.01f}, color);
			}
		// The notice: paper, header bar and lines of text.
		b.box(-0.35f, 2.5f, z + 0.03f, 0.35f, 3.35f, z + 0.035f, 0xFFF4F4F0);
		b.box(-0.33f, 3.15f, z + 0.035f, 0.33f, 3.30f, z + 0.04f, 0xFF1B2440);
		for (float y = 2.6f; y < 3.1f; y += 0.08f)
			b.box(-0.28f, y, z + 0.035f, 0.28f, y + 0.025f, z + 0.04f, 0xFF8A8A8A);
	}

	/** The camera shot for this moment of your raid, or null for the normal
	 *  camera. */
	public CinematicCameraModule.View view(float tickProgress)
	{
		Scene scene = own;
		CinematicCameraModule.View view = scene == null || mc.field_1687 == null ? null
				: shot(scene, scene.elapsed());
		// handHidden follows the latest shot; finish shows the hand again.
		showHand(view == null);
		return view;
	}

	private CinematicCameraModule.View shot(Scene scene, double t)
	{
		// Shots in order: convoy from 0.8 s to 10.7 s indoors (8.7 s outdoors), door stack to 11.9
		// s, then from 14.9 s to lastArrive + 0.3, orbit 4.5 s, cuffs 1.3 s before to 1.8 s after,
		// bagging 4 s, perp walk, departure. The first match wins an overlap.
		boolean films = cinematic.get();
		boolean inside = scene.inside();
		float[] you = scene.target;
		// The convoy arriving: a wide on the lead SUV, then over to the door.
		if (films && t >= 0.8 && t < (inside ? SHOUT_OUTSIDE + 1.2 : SHOUT_OUTSIDE - 0.8))
		{
			double k = class_3532.method_15350((t - 0.8) / 9, 0, 1);
			float[] pos = lerp(new float[]{-19f, 2.2f, FRONT + 27f},
					new float[]{-HX, 3.2f, FRONT + 20f}, smooth(k));
			float[] lead = scene.suv(0, t);
			float[] look = t < DRIVE_IN
					? new float[]{lead[0], lead[1] + 1.0f, lead[2]}
					: lerp(new float[]{lead[0], lead[1] + 1.0f, lead[2]},
					new float[]{0, 2.8000002f, FRONT + 1}, smooth(class_3532.method_15350(
							(t - DRIVE_IN) / 2.5, 0, 1)));
			return look(scene, pos, look);
		}
		if (films && inside && t >= SHOUT_OUTSIDE + 1.2 && t < SHOUT_OUTSIDE + 2.4)
		{
			// The stack at the front door.
			double k = class_3532.method_15350((t - SHOUT_OUTSIDE - 1.2)
					/ (SHOUT_OUTSIDE + 2.4 - (SHOUT_OUTSIDE + 1.2)), 0, 1);
			float[] pos = lerp(new float[]{4.2f, PLINTH + 0.45f, FRONT + 6.2f},
					new float[]{3f, PLINTH + 0.6f, FRONT + 4.4f}, smooth(k));
			return look(scene, pos, new float[]{0, 2.5f, FRONT + 0.6f});
		}
		// BANG + FLOOD_CUT = 14.9 s. onRender2D fades the whiteout from 1800 ms after the flash,
		// so FLOOD_CUT and that 1800 must stay equal.
		if (films && inside && t >= BANG + FLOOD_CUT && t < scene.lastArrive + 0.3)
		{
			// After the flashbang: follow the agents from the door to you (or
			// the stair).
			double k = class_3532.method_15350((t - BANG - FLOOD_CUT)
					/ Math.max(1, scene.lastArrive + 0.3 - BANG - FLOOD_CUT), 0, 1);
			float[] goal = scene.upstairs() ? new float[]{STAIR_X, PLINTH, STAIR_BOTTOM_Z} : you;
			float side = goal[0] <= 0 ? 1 : -1;
			float[] pos = keepInGround(new float[]{
					(DOOR_IN[0] + goal[0]) / 2 + side * 4.5f, 4.2f,
					(DOOR_IN[2] + goal[2]) / 2 - 1.5f});
			float[] look = lerp(new float[]{DOOR_IN[0], PLINTH + 1.2f, DOOR_IN[2]},
					new float[]{goal[0], PLINTH + 1.0f, goal[2]}, smooth(k));
			return look(scene, pos, look);
		}
		double ringFrom = scene.lastArrive + 0.3;
		if (films && t >= ringFrom && t < ringFrom + 4.5)
		{
			// Surrounded: a slow orbit around you.
			double k = (t - ringFrom) / 4.5;
			// Sweeps 140 degrees over 4.5 s, starting 200 degrees round from your facing, sinking
			// 0.5.
			double a = Math.toRadians(scene.targetYaw + 200 + 140 * smooth(k));
			float r = 3.4f;
			float[] pos = {you[0] - (float) Math.sin(a) * r, you[1] + 2.3f - 0.5f * (float) k,
					you[2] + (float) Math.cos(a) * r};
			return look(scene, keepIn(scene, pos), new float[]{you[0], you[1] + 1.1f, you[2]});
		}
		double cuffs = scene.cuffStart + CUFF_WALK + CUFFS_AT;
		if (films && t >= cuffs - 1.3 && t < cuffs + 1.8)
		{
			// Cuffs: from the side.
			double rad = Math.toRadians(scene.targetYaw);
			float fx = (float) -Math.sin(rad), fz = (float) Math.cos(rad);
			float rx = -fz, rz = fx;
			float[] pos = {you[0] + fx * 1.1f + rx * 2.5f, you[1] + 1.3f,
					you[2] + fz * 1.1f + rz * 2.5f};
			return look(scene, keepIn(scene, pos), new float[]{you[0], you[1] + 1.05f, you[2]});
		}
		if (films && !scene.bagging.isEmpty())
		{
			// A few seconds of the watches being bagged upstairs.
			double bagFrom = scene.bagging.get(0)[0] + 2.5;
			// Only before the escort, starting 2.5 s after the first bagging agent arrives.
			if (t >= bagFrom && t < bagFrom + 4 && t < scene.escortStart - 0.5)
			{
				double k = (t - bagFrom) / 4;
				float[] pos = lerp(new float[]{-6.3f, 7.8999996f, -1.4f},
						new float[]{-6.6f, 7.6f, -1.6f}, smooth(k));
				return look(scene, pos, new float[]{-10.5f, 6.5f, -1.6f});
			}
		}
		if (t < scene.escortStart) return null;
		float[] p = scene.prisoner(t);
		if (t < scene.loaded && p != null)
		{
			// The perp walk: behind you in the house, from the porch outside
			// it, then ahead of you to the car.
			float[] chest = {p[0], p[1] + 1.1f, p[2]};
			double rad = Math.toRadians(p[3]);
			float fx = (float) -Math.sin(rad), fz = (float) Math.cos(rad);
			float rx = -fz, rz = fx;
			float[] pos;
			// Inside the house the camera is behind you. Out to z 7.5 it is fixed on the porch,
			// then ahead of you.
			if (p[2] < FRONT - 0.6f && p[0] > -HX && p[0] < HX && p[2] > BACK)
				pos = keepIn(scene, new float[]{
						chest[0] - fx * 3.2f + rx * 1.3f, chest[1] + 0.6f,
						chest[2] - fz * 3.2f + rz * 1.3f});
			else if (scene.inside() && p[2] < 7.5f)
				pos = new float[]{2.6f, PLINTH + 0.35f, FRONT + 5.2f};
			else
				pos = new float[]{chest[0] + fx * 3.0f + rx * 1.0f, chest[1] + 0.35f,
						chest[2] + fz * 3.0f + rz * 1.0f};
			return look(scene, pos, chest);
		}
		float[] lead = scene.suv(0, t);
		float[] car = {lead[0], lead[1] + 1.0f, lead[2]};
		// The lead SUV driving off: held, then rising.
		if (t < scene.depart + 2.5)
			return look(scene, new float[]{HX + 4.5f, 2.6f, FRONT + 30f}, car);
		// Over 5.5 s it rises 9 and pulls back 6.
		double k = class_3532.method_15350((t - scene.depart - 2.5) / 5.5, 0, 1);
		return look(scene, new float[]{HX, 2.4f + 9f * (float) smooth(k),
				FRONT + 30f + 6f * (float) k}, car);
	}

	private CinematicCameraModule.View look(Scene scene, float[] pos, float[] at)
	{
		class_243 from = scene.world(pos), to = scene.world(at);
		class_243 d = to.method_1020(from);
		// Same yaw convention as lookYaw; pitch is negative when looking up.
		float yaw = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
		float pitch = (float) Math.toDegrees(-Math.atan2(d.field_1351,
				Math.sqrt(d.field_1352 * d.field_1352 + d.field_1350 * d.field_1350)));
		return new CinematicCameraModule.View(from, yaw, pitch);
	}

	/** Keeps a camera position inside the room of an indoor raid, so it is
	 *  not inside a wall or floor. */
	private static float[] keepIn(Scene scene, float[] p)
	{
		// Outdoor raids are left unclamped.
		if (!scene.inside()) return p;
		boolean up = scene.upstairs();
		float floor = up ? F2 : PLINTH, ceiling = up ? 9.25f : 5.25f;
		float maxX = scene.target[0] < 6 ? FRONT + 1.55f : HX - 0.45f;
		float minX = scene.target[0] < 6 ? -HX + 0.45f : FRONT + 2.45f;
		return new float[]{
				class_3532.method_15363(p[0], minX, maxX),
				class_3532.method_15363(p[1], floor + 0.4f, ceiling),
				class_3532.method_15363(p[2], BACK + 0.45f, FRONT - 0.45f)};
	}

	/** Keeps a camera position inside the ground floor. */
	private static float[] keepInGround(float[] p)
	{
		return new float[]{
				class_3532.method_15363(p[0], -HX + 0.45f, FRONT + 1.55f),
				class_3532.method_15363(p[1], PLINTH + 0.4f, 5.25f),
				class_3532.method_15363(p[2], BACK + 0.45f, FRONT - 0.45f)};
	}

	private static float[] lerp(float[] a, float[] b, double k)
	{
		return new float[]{(float) (a[0] + (b[0] - a[0]) * k), (float) (a[1] + (b[1] - a[1]) * k),
				(float) (a[2] + (b[2] - a[2]) * k)};
	}

	private static double smooth(double k)
	{
		return k * k * (3 - 2 * k);
	}

	public boolean filming()
	{
		Scene scene = own;
		return scene != null && mc.field_1687 != null && shot(scene, scene.elapsed()) != null;
	}

	private void showHand(boolean show)
	{
		handHidden = !show;
	}

	/** Whether to hide your hand: while a shot is on. */
	public boolean hidesHand()
	{
		return handHidden && own != null;
	}

	/** Whether to hide the HUD: while they have you. */
	public boolean hidesHud()
	{
		return held();
	}

	/** They have you from the breach on, or whenever a shot is on. */
	private boolean held()
	{
		// From BREACH at 12.5 s, or whenever a shot is on.
		return own != null && (own.elapsed() >= BREACH || filming());
	}

	public boolean seizedScreenShowing()
	{
		return own != null && own.elapsed() >= own.end;
	}

	// ---- Input and HUD ------------------------------------------------

	/** No moving or jumping while they have you. */
	@Override
	public void onMovementInput()
	{
		if (!held()) return;
		mc.field_1724.field_3913.field_54155 = class_10185.field_54098;
		mc.field_1724.field_6212 = 0;
		mc.field_1724.field_6250 = 0;
		mc.field_1724.method_6100(false);
	}

	@Override
	public void onRender2D(class_332 context, float tickDelta)
	{
		int w = context.method_51421(), h = context.method_51443();

		// Flashbang whiteout, faded out quickly once the film cuts in.
		long sinceFlash = System.currentTimeMillis() - flashAt;
		if (sinceFlash < 3500)
		{
			// Full white for 400 ms, falling to none at 3500 ms.
			float a = sinceFlash < 400 ? 1 : 1 - (sinceFlash - 400) / 3100f;
			// 1800 ms matches FLOOD_CUT. Once the film is on, the white is gone within 500 ms.
			long sinceCut = sinceFlash - 1800;
			if (sinceCut > 0 && filming())
				a *= Math.max(0, 1 - sinceCut / 500f);
			context.method_25294(0, 0, w, h, (int) (class_3532.method_15363(a, 0, 1) * 255) << 24 | 0xFFFFFF);
		}

		Scene scene = own;
		if (scene == null) return;
		double t = scene.elapsed();

		if (filming())
		{
			// Letterbox bars.
			int bar = (int) (h * 0.13f);
			// Bars are 13% of the screen height each.
			context.method_25294(0, 0, w, bar, 0xFF000000);
			context.method_25294(0, h - bar, w, h, 0xFF000000);
		}
		double fadeFrom = scene.end - FADE;
		if (t >= fadeFrom)
		{
			float a = (float) class_3532.method_15350((t - fadeFrom) / FADE, 0, 1);
			context.method_25294(0, 0, w, h, (int) (a * 255) << 24);
		}
		// The seized screen fades in over 0.8 s.
		if (t >= scene.end) seizedScreen(context, w, h, (float) class_3532.method_15350((t - scene.end) / 0.8, 0, 1));
	}

	/** The "assets seized" screen after the cars have gone. */
	private void seizedScreen(class_332 context, int w, int h, float alpha)
	{
		int a = (int) (alpha * 255) << 24;
		// The background is opaque at once; only the text fades in.
		context.method_25294(0, 0, w, h, 0xFF000000);
		class_327 font = mc.field_1772;
		ModuleManager mgr = DradaNor.getModules();
		double crypto = mgr.get(LedgerModule.class).total();
		double bank = mgr.get(PhoneModule.class).bankBalance() + mgr.get(PhoneModule.class).portfolio();
		String[] lines = {
				"by the Federal Bureau of Investigation, under a seizure warrant",
				"issued by the United States District Court",
				"",
				"Ledger hardware wallet and seed phrase     " + LedgerModule.usd(crypto),
				"Bank and brokerage accounts     " + LedgerModule.usd(bank),
				"Watch collection (60 pieces)",
				"Real estate, vehicles, yacht and aircraft"};
		String title = "ASSETS SEIZED";
		// Title at triple size.
		context.method_51448().pushMatrix();
		context.method_51448().translate(w / 2f, h * 0.24f);
		context.method_51448().scale(3f, 3f);
		// x is half the width, negated, after the 3x scale, so the title is centred.
		context.method_51433(font, title, -font.method_1727(title) / 2, 0, a | 0xE23B3B, false);
		context.method_51448().popMatrix();
		int y = (int) (h * 0.24f) + 40;
		for (String line : lines)
		{
			context.method_51433(font, line, (w - font.method_1727(line)) / 2, y, a | 0xF0F0F0, false);
			y += 13;
		}
	}

	/** Looping siren that follows the lead SUV, quiet while it is parked. */
	private final class Siren extends class_1101
	{
		private final Scene scene;
		private boolean done;

		Siren(Scene scene)
		{
			super(LarpSounds.FBI_SIREN, class_3419.field_15254, class_5819.method_43047());
			this.scene = scene;
			this.field_5446 = true;
			this.field_5451 = 0;
			this.field_5440 = class_1113.class_1114.field_5476;
			this.field_5442 = 1;
			move();
		}

		private void move()
		{
			class_243 at = scene.world(scene.suv(0, scene.elapsed()));
			field_5439 = at.field_1352;
			field_5450 = at.field_1351 + 1;
			field_5449 = at.field_1350;
		}

		@Override
		public boolean method_4785()
		{
			return true;
		}

		@Override
		public void method_16896()
		{
			double t = scene.elapsed();
			if (done || t > scene.end)
			{
				method_24876();
				return;
			}
			move();
			// 8 s is DRIVE_IN 6.5 plus the lead's margin.
			double parked = 8.0;
			// field_5442 moves 0.05 per tick, 20 ticks between 0 and 1.
			if (t > parked && t < scene.depart)
				field_5442 = Math.max(0, field_5442 - 0.05f); // fades out once parked
			else
				field_5442 = Math.min(1, field_5442 + 0.05f);
		}
	}
}

package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;

/**
 * Stand-in for the game's MultiPlayerGameMode, written from this project's calls alone (see stubs/README.md).
 */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    // The hotbar slot last told to the server.
    private int carriedIndex;

    /** Tells the server the selected hotbar slot if it changed since last told. */
    private void ensureHasSentCarriedItem() {
        int selected = minecraft.player.getInventory().getSelectedSlot();
        if (selected != carriedIndex) {
            carriedIndex = selected;
            connection.send(new ServerboundSetCarriedItemPacket(carriedIndex));
        }
    }

    // The block being broken, how far along (0 to 1), and the ticks to wait before the next one.
    private BlockPos destroyBlockPos = new BlockPos(-1, -1, -1);
    private float destroyProgress;
    private int destroyDelay;

    /** Clicks a slot of the player's open menu (when it is that menu) and tells the server. */
    public void handleInventoryMouseClick(int containerId, int slotNum, int buttonNum, net.minecraft.world.inventory.ClickType clickType,
            net.minecraft.world.entity.player.Player player) {
        if (player.containerMenu == null || player.containerMenu.containerId != containerId) return;
        player.containerMenu.clicked(slotNum, buttonNum, clickType, player);
        connection.send(new net.minecraft.network.protocol.game.ServerboundContainerClickPacket(containerId, slotNum, buttonNum, clickType));
    }

    /** Attacks an entity: tells the server; the attack strength starts filling again. */
    public void attack(net.minecraft.world.entity.player.Player player, net.minecraft.world.entity.Entity target) {
        ensureHasSentCarriedItem();
        connection.send(net.minecraft.network.protocol.game.ServerboundInteractPacket.createAttackPacket(target, player.isShiftKeyDown()));
        // The server's part, played here: a living target loses the attacker's damage, scaled by the charge.
        if (target instanceof net.minecraft.world.entity.LivingEntity living) living.setHealth(living.getHealth()
                - (float) player.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE) * player.getAttackStrengthScale(0.5f));
        player.resetAttackStrengthTicker();
    }

    /** Right-clicks a block face: tells the server; a held block item is placed against the face
     * (or into the clicked block when that can be replaced) when nothing stands there. */
    public net.minecraft.world.InteractionResult useItemOn(net.minecraft.client.player.LocalPlayer player,
            net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        ensureHasSentCarriedItem();
        connection.send(new net.minecraft.network.protocol.game.ServerboundUseItemOnPacket(hand, hit));
        net.minecraft.world.item.ItemStack stack = player.getItemInHand(hand);
        // Glowstone charges a respawn anchor that is not full.
        net.minecraft.world.level.block.state.BlockState clicked = minecraft.level.getBlockState(hit.getBlockPos());
        if (stack.is(net.minecraft.world.item.Items.GLOWSTONE) && clicked.is(net.minecraft.world.level.block.Blocks.RESPAWN_ANCHOR)
                && clicked.getValue(net.minecraft.world.level.block.RespawnAnchorBlock.CHARGE) < 4) {
            minecraft.level.setBlock(hit.getBlockPos(), clicked.setValue(net.minecraft.world.level.block.RespawnAnchorBlock.CHARGE,
                    clicked.getValue(net.minecraft.world.level.block.RespawnAnchorBlock.CHARGE) + 1), 3);
            if (!player.hasInfiniteMaterials()) stack.shrink(1);
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        // A chest, furnace or dispenser is opened (the server answers), not built against.
        if (clicked.getBlock() instanceof net.minecraft.world.level.block.ChestBlock || clicked.is(net.minecraft.world.level.block.Blocks.FURNACE)
                || clicked.getBlock() instanceof net.minecraft.world.level.block.DispenserBlock)
            return net.minecraft.world.InteractionResult.SUCCESS;
        if (!(stack.getItem() instanceof net.minecraft.world.item.BlockItem item)) return net.minecraft.world.InteractionResult.PASS;
        return place(player, hit, item.getBlock(), stack);
    }

    /** Uses the item in a hand: tells the server; a bucket pours where the player looks (an empty one scoops up a
     * source), a bow, crossbow, shield or food the player may eat starts being used, a splash potion is thrown, a fishing
     * rod casts or reels in; other items do nothing on the client. */
    public net.minecraft.world.InteractionResult useItem(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        ensureHasSentCarriedItem();
        connection.send(new net.minecraft.network.protocol.game.ServerboundUseItemPacket(hand, player.getYRot(), player.getXRot()));
        net.minecraft.world.item.ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)) return net.minecraft.world.InteractionResult.PASS;
        net.minecraft.world.level.block.Block fluid = stack.is(net.minecraft.world.item.Items.WATER_BUCKET) ? net.minecraft.world.level.block.Blocks.WATER
                : stack.is(net.minecraft.world.item.Items.LAVA_BUCKET) ? net.minecraft.world.level.block.Blocks.LAVA : null;
        if (fluid != null) {
            if (!(player.pick(player.blockInteractionRange(), 1f, false) instanceof net.minecraft.world.phys.BlockHitResult hit)
                    || hit.getType() != net.minecraft.world.phys.HitResult.Type.BLOCK) return net.minecraft.world.InteractionResult.PASS;
            net.minecraft.world.InteractionResult result = place(player, hit, fluid, null);
            if (result.consumesAction()) player.setItemInHand(hand, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.BUCKET));
            return result;
        }
        // An empty bucket scoops up the water or lava source it is pointed at.
        if (stack.is(net.minecraft.world.item.Items.BUCKET) && player.pick(player.blockInteractionRange(), 1f, true) instanceof net.minecraft.world.phys.BlockHitResult hit
                && hit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK && minecraft.level.getFluidState(hit.getBlockPos()).isSource()) {
            boolean water = minecraft.level.getFluidState(hit.getBlockPos()).getType() == net.minecraft.world.level.material.Fluids.WATER;
            minecraft.level.setBlock(hit.getBlockPos(), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
            player.setItemInHand(hand, new net.minecraft.world.item.ItemStack(water ? net.minecraft.world.item.Items.WATER_BUCKET : net.minecraft.world.item.Items.LAVA_BUCKET));
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        net.minecraft.world.food.FoodProperties food = stack.get(net.minecraft.core.component.DataComponents.FOOD);
        if (stack.getItem() instanceof net.minecraft.world.item.BowItem || stack.getItem() instanceof net.minecraft.world.item.CrossbowItem
                || stack.has(net.minecraft.core.component.DataComponents.BLOCKS_ATTACKS)
                || food != null && (food.canAlwaysEat() || player.getFoodData().needsFood())) {
            player.startUsingItem(hand);
            return net.minecraft.world.InteractionResult.CONSUME;
        }
        if (stack.getItem() instanceof net.minecraft.world.item.TridentItem trident) return trident.use(minecraft.level, player, hand);
        // A splash potion is thrown (the server makes it fly): one is used up unless creative.
        if (stack.is(net.minecraft.world.item.Items.SPLASH_POTION)) {
            if (!player.isCreative()) stack.shrink(1);
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        if (stack.getItem() instanceof net.minecraft.world.item.FishingRodItem) {
            fish(player);
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        return net.minecraft.world.InteractionResult.PASS;
    }

    // The server's part, played here, its reply arriving on the next tick: a rod with no hook out casts the player's
    // hook into the level at the player's eyes; with one out, the hook is reeled in and leaves the level.
    private void fish(net.minecraft.world.entity.player.Player player) {
        net.minecraft.world.entity.projectile.FishingHook out = player.fishHook;
        minecraft.schedule(() -> {
            if (out != null) {
                connection.getConnection().channelRead0(null, new net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket(out.getId()));
                return;
            }
            net.minecraft.world.entity.projectile.FishingHook hook = new net.minecraft.world.entity.projectile.FishingHook(net.minecraft.world.entity.EntityType.FISHING_BOBBER, minecraft.level);
            hook.setOwner(player);
            hook.snapTo(player.getX(), player.getEyeY(), player.getZ(), player.getYRot(), player.getXRot());
            minecraft.level.addEntity(hook);
            connection.getConnection().channelRead0(null, new net.minecraft.network.protocol.game.ClientboundAddEntityPacket(hook.getId(), hook.getType(), hook.getX(), hook.getY(), hook.getZ()));
        });
    }

    // Puts the block in the clicked block if it can be replaced, else against the clicked face; one of the
    // stack is used. A fluid (no stack) may be poured where entities stand, a block may not.
    private net.minecraft.world.InteractionResult place(net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit,
            net.minecraft.world.level.block.Block block, net.minecraft.world.item.ItemStack stack) {
        net.minecraft.world.level.Level level = player.level();
        BlockPos pos = level.getBlockState(hit.getBlockPos()).canBeReplaced() ? hit.getBlockPos() : hit.getBlockPos().relative(hit.getDirection());
        if (!level.getBlockState(pos).canBeReplaced()
                || stack != null && block.hasCollision() && !level.getEntities(null, new net.minecraft.world.phys.AABB(pos), e -> e.blocksBuilding).isEmpty())
            return net.minecraft.world.InteractionResult.FAIL;
        level.setBlock(pos, block.defaultBlockState(), 3);
        if (stack != null) stack.shrink(1);
        return net.minecraft.world.InteractionResult.SUCCESS;
    }

    // --- the local game mode (ServerLarpModule) ---
    private net.minecraft.world.level.GameType localPlayerMode = net.minecraft.world.level.GameType.SURVIVAL;

    public net.minecraft.world.level.GameType getPlayerMode() {
        return localPlayerMode;
    }

    /** Sets the mode on this client only, and the abilities that come with it. */
    public void setLocalMode(net.minecraft.world.level.GameType mode) {
        localPlayerMode = mode;
        if (minecraft.player != null) {
            net.minecraft.world.entity.player.Abilities abilities = minecraft.player.getAbilities();
            abilities.instabuild = mode == net.minecraft.world.level.GameType.CREATIVE;
            abilities.invulnerable = mode == net.minecraft.world.level.GameType.CREATIVE || mode == net.minecraft.world.level.GameType.SPECTATOR;
            abilities.mayfly = abilities.invulnerable;
            if (!abilities.mayfly) abilities.flying = false;
        }
    }

    // --- breaking blocks by mining (mining modules) ---
    private boolean isDestroying;

    /** Starts mining the block: tells the server; a block that one tick breaks (or any in creative) breaks now. */
    public boolean startDestroyBlock(BlockPos pos, net.minecraft.core.Direction face) {
        net.minecraft.world.level.block.state.BlockState state = minecraft.level.getBlockState(pos);
        if (state.isAir()) return false;
        ensureHasSentCarriedItem();
        connection.send(new net.minecraft.network.protocol.game.ServerboundPlayerActionPacket(
                net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, pos, face));
        if (minecraft.player.isCreative() || state.getDestroyProgress(minecraft.player, minecraft.level, pos) >= 1f) {
            destroyBlock(pos);
            isDestroying = false;
            return true;
        }
        isDestroying = true;
        destroyBlockPos = pos.immutable();
        destroyProgress = 0f;
        return true;
    }

    /** One tick of mining the block: adds the tick's progress; at full the server is told and the block breaks. */
    public boolean continueDestroyBlock(BlockPos pos, net.minecraft.core.Direction face) {
        if (destroyDelay > 0) {
            destroyDelay--;
            return true;
        }
        if (!isDestroying || !pos.equals(destroyBlockPos)) return startDestroyBlock(pos, face);
        net.minecraft.world.level.block.state.BlockState state = minecraft.level.getBlockState(pos);
        if (state.isAir()) {
            isDestroying = false;
            return false;
        }
        destroyProgress += state.getDestroyProgress(minecraft.player, minecraft.level, pos);
        if (destroyProgress >= 1f) {
            isDestroying = false;
            connection.send(new net.minecraft.network.protocol.game.ServerboundPlayerActionPacket(
                    net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK, pos, face));
            destroyBlock(pos);
            destroyProgress = 0f;
            destroyDelay = 5;
        }
        return true;
    }

    /** Gives up mining the block being mined: tells the server. */
    public void stopDestroyBlock() {
        if (isDestroying) {
            connection.send(new net.minecraft.network.protocol.game.ServerboundPlayerActionPacket(
                    net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK, destroyBlockPos, net.minecraft.core.Direction.DOWN));
        }
        isDestroying = false;
        destroyProgress = 0f;
    }

    /** Whether a block is being mined. */
    public boolean isDestroying() {
        return isDestroying;
    }

    /** Breaks the block on the client: it becomes air. */
    public boolean destroyBlock(BlockPos pos) {
        return minecraft.level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 11);
    }

    /** Whether a block is being broken and not finished yet. */
    public boolean isBreakingBlock() {
        return destroyProgress > 0;
    }

    // --- using an entity (AutoShearModule) ---
    /** Right-clicks an entity with a hand: tells the server, which uses it (a vehicle takes the player in). */
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.entity.Entity entity,
            net.minecraft.world.InteractionHand hand) {
        ensureHasSentCarriedItem();
        connection.send(net.minecraft.network.protocol.game.ServerboundInteractPacket.interact(entity, player.isShiftKeyDown(), hand));
        return entity.interact(player, hand);
    }

    // --- letting go of the use key, picking with the middle click (Minecraft.handleKeybinds; ClientPlayerInteractionManagerMixin) ---
    /** Stops using the held item: tells the server, and the player lets go. */
    public void releaseUsingItem(net.minecraft.world.entity.player.Player player) {
        ensureHasSentCarriedItem();
        int sent = connection.getConnection().sent().size();
        connection.send(new net.minecraft.network.protocol.game.ServerboundPlayerActionPacket(
                net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action.RELEASE_USE_ITEM, BlockPos.ZERO, net.minecraft.core.Direction.DOWN));
        if (player.getUseItem().getItem() instanceof net.minecraft.world.item.TridentItem trident)
            trident.releaseUsing(player.getUseItem(), minecraft.level, player, player.getUseItemRemainingTicks());
        if (connection.getConnection().sent().size() > sent) shootBow(player);
        // A crossbow held for its charge duration loads one arrow, used up unless creative.
        net.minecraft.world.item.ItemStack crossbow = player.getUseItem(), ammo = player.getProjectile(crossbow);
        if (crossbow.getItem() instanceof net.minecraft.world.item.CrossbowItem && (!ammo.isEmpty() || player.isCreative())
                && player.getTicksUsingItem() >= net.minecraft.world.item.CrossbowItem.getChargeDuration(crossbow, player)) {
            crossbow.set(net.minecraft.core.component.DataComponents.CHARGED_PROJECTILES, java.util.List.of(ammo.isEmpty()
                    ? new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.ARROW) : ammo.copyWithCount(1)));
            if (!player.isCreative()) ammo.shrink(1);
        }
        player.stopUsingItem();
    }

    // The server's part, played here when the release reached it, its reply arriving on the next tick: a bow drawn
    // far enough shoots an arrow where the player last looked in a move packet (three times the draw fast), one arrow used up unless creative.
    private void shootBow(net.minecraft.world.entity.player.Player player) {
        net.minecraft.world.item.ItemStack bow = player.getUseItem(), ammo = player.getProjectile(bow);
        float power = net.minecraft.world.item.BowItem.getPowerForTime(player.getTicksUsingItem());
        if (!(bow.getItem() instanceof net.minecraft.world.item.BowItem) || power < 0.1f || ammo.isEmpty() && !player.isCreative()) return;
        net.minecraft.world.item.ItemStack shot = ammo.isEmpty() ? new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.ARROW) : ammo;
        net.minecraft.world.entity.projectile.AbstractArrow arrow = ((net.minecraft.world.item.ArrowItem) shot.getItem()).createArrow(minecraft.level, shot, player, bow);
        net.minecraft.client.player.LocalPlayer sender = (net.minecraft.client.player.LocalPlayer) player;
        arrow.shootFromRotation(player, sender.xRotLast, sender.yRotLast, 0, power * 3, 1);
        boolean creative = player.isCreative();
        minecraft.schedule(() -> {
            if (!creative) ammo.shrink(1);
            minecraft.level.addEntity(arrow);
            connection.getConnection().channelRead0(null, new net.minecraft.network.protocol.game.ClientboundAddEntityPacket(arrow.getId(), arrow.getType(), arrow.getX(), arrow.getY(), arrow.getZ()));
        });
    }

    /** Asks the server for the item of the block at {@code pos} (with its data when asked). */
    public void handlePickItemFromBlock(BlockPos pos, boolean includeData) {
        connection.send(new net.minecraft.network.protocol.game.ServerboundPickItemFromBlockPacket(pos, includeData));
    }

    /** Asks the server for the item of {@code entity} (with its data when asked). */
    public void handlePickItemFromEntity(net.minecraft.world.entity.Entity entity, boolean includeData) {
        connection.send(new net.minecraft.network.protocol.game.ServerboundPickItemFromEntityPacket(entity.getId(), includeData));
    }
}

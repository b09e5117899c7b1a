// Stand-in for Minecraft's ServerPlayerGameMode: a server player's game mode, and the host's
// player actions (one method each).
package net.minecraft.server.level;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }
    public void changeGameModeForPlayer(GameType type) { gameModeForPlayer = type; }
    public boolean isCreative() { return gameModeForPlayer == GameType.CREATIVE; }

    /** Action: right-click with the item in hand: Item.use, and the stack it hands back goes to the hand (an emptied one as EMPTY). */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty()) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.getItem().use(player.level(), player, hand);
        player.setItemInHand(hand, result.getObject().isEmpty() ? ItemStack.EMPTY : result.getObject());
        return result.getResult();
    }

    /** Action: the player touches an item entity: ItemEntityPickupEvent.Pre; unless it says FALSE, the stack goes into
     * the inventory as far as it fits (TRUE: even during the pick-up delay), and an emptied entity is discarded. */
    public void pickUp(ItemEntity entity) {
        if (entity.isRemoved()) return;
        TriState can = NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(player, entity)).canPickup();
        if (can == TriState.FALSE || (can == TriState.DEFAULT && entity.hasPickUpDelay())) return;
        player.getInventory().add(entity.getItem());
        if (entity.getItem().isEmpty()) entity.discard();
    }

    /** Action: the player kills a mob: it dies of the player's attack (drops, LivingDropsEvent) and leaves the level. */
    public void killMob(LivingEntity victim) {
        victim.die(new DamageSource("player", player, player));
        victim.discard();
    }

    /** Action: the player logs in; the client (if the host made one) joins with it; then PlayerLoggedInEvent. */
    public void logIn() {
        player.server.getPlayerList().placeNewPlayer(player);
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) mc.joinWorld(player, player.level());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Action: the player types a command line (leading '/' optional), run with their operator level; returns its result. */
    public int runCommand(String line) {
        int permission = player.server.getPlayerList().getPermissionLevel(player);
        return player.server.getCommands().performPrefixedCommand(new CommandSourceStack(player, permission), line);
    }

    /** Right-click on an entity: EntityInteractSpecific, then EntityInteract; unless one is cancelled, a
     * villager with offers opens its merchant menu. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        var at = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, hand, target));
        if (at.isCanceled()) return at.getCancellationResult();
        var on = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, target));
        if (on.isCanceled()) return on.getCancellationResult();
        if (!(target instanceof AbstractVillager villager) || villager.getOffers().isEmpty()) return InteractionResult.PASS;
        player.openMenu((id, inventory, p) -> new MerchantMenu(id, inventory, villager));
        return InteractionResult.SUCCESS;
    }

    /** Picking a trade in the merchant screen. */
    public void selectTrade(int index) {
        if (player.containerMenu instanceof MerchantMenu menu) menu.setSelectionHint(index);
    }

    /** Picks up the stack of one slot of the open menu and puts it on another: merged onto the same item, else swapped. */
    public void moveItem(int from, int to) {
        Slot a = player.containerMenu.getSlot(from), b = player.containerMenu.getSlot(to);
        ItemStack moving = a.getItem(), there = b.getItem();
        if (!there.isEmpty() && ItemStack.isSameItemSameComponents(moving, there)) {
            int n = Math.min(moving.getCount(), there.getMaxStackSize() - there.getCount());
            b.set(there.copyWithCount(there.getCount() + n));
            a.set(moving.getCount() == n ? ItemStack.EMPTY : moving.copyWithCount(moving.getCount() - n));
        } else {
            a.set(there);
            b.set(moving);
        }
    }

    /** Takes the result of a trade in the open merchant menu; empty when nothing is paid for. */
    public ItemStack takeTradeResult() {
        return player.containerMenu instanceof MerchantMenu menu ? menu.quickMoveStack(player, 2) : ItemStack.EMPTY;
    }

    /** Closes the open menu: PlayerContainerEvent.Close, then the menu's removed(); back to the inventory menu. */
    public void closeContainer() {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == player.inventoryMenu) return;
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(player, menu));
        menu.removed(player);
        player.containerMenu = player.inventoryMenu;
    }

    /** Action: right-click on a block: RightClickBlock first; unless cancelled, the block's use with the held
     * item, then (main hand, unless sneaking with something in hand) its own use, e.g. opening a container. */
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos()));
        if (event.isCanceled()) return event.getCancellationResult();
        Level level = player.level();
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean handsFull = !player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty() || !player.getItemInHand(InteractionHand.OFF_HAND).isEmpty();
        if (player.isShiftKeyDown() && handsFull) return InteractionResult.PASS;
        ItemInteractionResult withItem = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
        if (withItem.consumesAction()) return InteractionResult.SUCCESS;
        if (withItem != ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION || hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        return state.useWithoutItem(level, player, hit);
    }

    /** Action: left-click on a block: LeftClickBlock first; unless cancelled, a creative player destroys the
     * block at once and a survival player starts breaking it (a spectator can do neither). True if either happened. */
    public boolean startDestroyBlock(BlockPos pos) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos)).isCanceled()) return false;
        if (isCreative()) return player.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        return gameModeForPlayer != GameType.SPECTATOR;
    }

    /** Action: places the held block item's block at an empty pos, facing that way (a chest joins a single chest
     * beside it facing the same way); then BlockEvent.EntityPlaceEvent, whose cancelling removes it again;
     * a survival player uses up one item. */
    public boolean placeBlock(BlockPos pos, Direction facing) {
        Level level = player.level();
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (!(held.getItem() instanceof BlockItem item) || !level.getBlockState(pos).isAir()) return false;
        BlockState state = item.getBlock().defaultBlockState();
        if (item.getBlock() instanceof ChestBlock chest) state = chest.getStateForPlacement(level, pos, facing);
        else for (Property<?> p : state.getProperties())
            if (p instanceof DirectionProperty d && d.getPossibleValues().contains(facing)) state = state.setValue(d, facing);
        level.setBlock(pos, state, 3);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, player)).isCanceled()) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            return false;
        }
        if (!isCreative()) held.shrink(1);
        return true;
    }

    /** Action: the player goes to another level (the client of this player follows); then
     * PlayerChangedDimensionEvent. */
    public void changeDimension(ServerLevel to) {
        player.serverLevel().removePlayerImmediately(player);
        to.addNewPlayer(player);
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.player == player) mc.level = to;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
    }
}

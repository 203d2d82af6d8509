// Stand-in for a player at the keyboard: holds items, sneaks, right-clicks, and works the open screen with mouse and keys.
package standin;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import mezz.jei.api.constants.RecipeTypes;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class PlayerHandle {
    private final Game game;
    public final ServerPlayer server;
    public final LocalPlayer client;

    PlayerHandle(Game game, ServerPlayer server, LocalPlayer client) {
        this.game = game;
        this.server = server;
        this.client = client;
    }

    public void hold(ItemStack stack) {
        server.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    public void holdOffhand(ItemStack stack) {
        server.setItemInHand(InteractionHand.OFF_HAND, stack);
    }

    public ItemStack held() {
        return server.getItemInHand(InteractionHand.MAIN_HAND);
    }

    public void give(ItemStack stack) {
        server.getInventory().add(stack);
    }

    public void sneak(boolean sneaking) {
        server.setShiftKeyDown(sneaking);
        client.setShiftKeyDown(sneaking);
    }

    /** Right-click on a block face, as the game and NeoForge handle it on the server. */
    public InteractionResult useOn(BlockPos pos, Direction face) {
        // Unlike NeoForge's server handling, no RightClickBlock event is posted and the item's
        // onItemUseFirst is not called before the block is tried.
        ItemStack stack = held();
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        ItemStack offhand = server.getItemInHand(InteractionHand.OFF_HAND);
        boolean handsBypass = bypassesSneak(stack, pos) && bypassesSneak(offhand, pos);
        boolean secondaryUse = server.isShiftKeyDown() && !(stack.isEmpty() && offhand.isEmpty());
        if (!secondaryUse || handsBypass) {
            BlockState state = game.level.getBlockState(pos);
            ItemInteractionResult itemResult = state.useItemOn(stack, game.level, server, InteractionHand.MAIN_HAND, hit);
            if (itemResult.consumesAction()) {
                return itemResult.result();
            }
            if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
                InteractionResult blockResult = state.useWithoutItem(game.level, server, hit);
                if (blockResult.consumesAction()) {
                    return blockResult;
                }
            }
        }
        if (!stack.isEmpty()) {
            InteractionResult itemResult = stack.getItem().useOn(new UseOnContext(server, InteractionHand.MAIN_HAND, hit));
            if (itemResult != InteractionResult.PASS) {
                return itemResult;
            }
            // In the game the client sends this use in the air itself after the block use comes
            // back without consuming the action; here it follows within the same call.
            return use();
        }
        return InteractionResult.PASS;
    }

    private boolean bypassesSneak(ItemStack stack, BlockPos pos) {
        return stack.isEmpty() || stack.getItem().doesSneakBypassUse(stack, game.level, pos, server);
    }

    /** Right-click in the air with the main hand item. */
    public InteractionResult use() {
        ItemStack stack = held();
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        // No cooldown check and no RightClickItem event come before the use, unlike the server's
        // own handling.
        InteractionResultHolder<ItemStack> result = stack.getItem().use(game.level, server, InteractionHand.MAIN_HAND);
        hold(result.getObject());
        return result.getResult();
    }

    public List<String> messages() {
        // Chat to the player is kept on this stub's ServerPlayer; the real one sends it over the
        // connection and stores none.
        return server.messages.stream().map(Component::getString).toList();
    }

    public String lastMessage() {
        return server.messages.isEmpty() ? "" : server.messages.get(server.messages.size() - 1).getString();
    }

    public List<String> tooltip(ItemStack stack) {
        return stack.getTooltipLines(Item.TooltipContext.of(game.clientLevel), client, TooltipFlag.NORMAL).stream()
                .map(Component::getString).toList();
    }

    public Screen screen() {
        return Minecraft.getInstance().screen;
    }

    private AbstractContainerScreen<?> containerScreen() {
        return (AbstractContainerScreen<?>) screen();
    }

    /** Draws the open screen into a recording GuiGraphics. */
    public GuiGraphics render() {
        GuiGraphics graphics = new GuiGraphics();
        // The mouse is at 0,0 and the partial tick is 0, where the game passes the real cursor
        // position and frame time.
        screen().render(graphics, 0, 0, 0);
        return graphics;
    }

    public void shift(boolean down) {
        Keyboard.shift = down;
    }

    public void control(boolean down) {
        Keyboard.control = down;
    }

    /** A mouse click on a slot of the open screen (0 left, 1 right, 2 middle), with the keys now held. */
    public void clickSlot(int slotIndex, int button) {
        Slot slot = client.containerMenu.getSlot(slotIndex);
        containerScreen().mouseClicked(containerScreen().getGuiLeft() + slot.x + 8, containerScreen().getGuiTop() + slot.y + 8, button);
    }

    public void click(double x, double y, int button) {
        screen().mouseClicked(x, y, button);
    }

    /** The mouse wheel over a slot; positive is up. */
    public void scrollOverSlot(int slotIndex, double amount) {
        Slot slot = client.containerMenu.getSlot(slotIndex);
        containerScreen().mouseScrolled(containerScreen().getGuiLeft() + slot.x + 8, containerScreen().getGuiTop() + slot.y + 8, 0, amount);
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            screen().charTyped(c, 0);
        }
    }

    public void pressKey(int key) {
        screen().keyPressed(key, 0, 0);
    }

    public void releaseShift() {
        Keyboard.shift = false;
        screen().keyReleased(InputConstants.KEY_LSHIFT, 0, 0);
    }

    public void closeMenu() {
        screen().onClose();
    }

    /** A click in the recipe book on the open menu; shift places as many as possible. */
    public void placeRecipe(ResourceLocation recipeId, boolean shift) {
        RecipeHolder<?> recipe = game.server.getRecipeManager().byKey(recipeId).orElseThrow();
        Minecraft.getInstance().gameMode.handlePlaceRecipe(client.containerMenu.containerId, recipe, shift, client);
    }

    /** JEI's transfer button for a crafting recipe, on the open menu. */
    public boolean pressJeiTransfer(ResourceLocation recipeId) {
        RecipeHolder<?> recipe = game.server.getRecipeManager().byKey(recipeId).orElseThrow();
        return ModLoader.JEI.pressTransfer(client.containerMenu, RecipeTypes.CRAFTING, recipe, client, false);
    }

    /** Looks at a block: the highlight event fires and the line boxes drawn for it are returned. */
    public List<LevelRenderer.LineBox> lookAt(BlockPos pos) {
        LevelRenderer.BOXES.clear();
        client.setPos(pos.getX() + 0.5, pos.getY() + 2.0, pos.getZ() + 0.5);
        Camera camera = new Camera(client, new Vec3(client.getX(), client.getY() + 1.62, client.getZ()));
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        NeoForge.EVENT_BUS.post(new RenderHighlightEvent.Block(camera, hit, new PoseStack(), type -> new com.mojang.blaze3d.vertex.VertexConsumer() {
        }));
        return List.copyOf(LevelRenderer.BOXES);
    }
}

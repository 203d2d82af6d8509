/*
 * Registers the client screens for the crafting terminal and storage controller menus, and draws a
 * blue outline around a crafting terminal with a manual link when the player looks at it. Screen
 * registration runs by itself during mod loading through the subscriber annotation. The highlight
 * listener is attached only when init is called. On each highlight event, the listener looks up
 * the targeted block entity and, for a linked terminal, draws a translucent blue line box over the
 * block.
 */
package com.galratia.client;

import com.galratia.Content;
import com.galratia.block.entity.CraftingTerminalBlockEntity;
import com.galratia.screen.CraftingTerminalScreen;
import com.galratia.screen.StorageControllerScreen;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-only subscriber on the mod bus, so registerScreens runs during mod loading and never on a
 * dedicated server.
 */
@EventBusSubscriber(modid = "galratia", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class ClientSetup {

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(Content.craftingTerminalMenu.get(), CraftingTerminalScreen::new);
        event.register(Content.storageControllerMenu.get(), StorageControllerScreen::new);
    }

    /**
     * Must be called explicitly, because the highlight event is posted on the game event bus
     * rather than the mod bus this class is subscribed to.
     */
    public static void init() {
        // Register event listener for block highlight rendering
        NeoForge.EVENT_BUS.addListener(ClientSetup::onRenderBlockHighlight);
    }

    private static void onRenderBlockHighlight(RenderHighlightEvent.Block event) {
        BlockHitResult hitResult = event.getTarget();
        BlockPos blockPos = hitResult.getBlockPos();
        // The block entity is read from the level of the camera's entity, so it is the client-side
        // copy of the terminal.
        BlockEntity be = event.getCamera().getEntity().level().getBlockEntity(blockPos);

        // Show blue outline for Crafting Terminals with manual links
        boolean shouldRenderBlueOutline = false;
        if (be instanceof CraftingTerminalBlockEntity terminal) {
            if (terminal.hasManualLink()) {
                shouldRenderBlueOutline = true;
            }
        }

        if (shouldRenderBlueOutline) {
            // Render blue outline
            PoseStack poseStack = event.getPoseStack();
            poseStack.pushPose();
            // Moves the pose to the block's position relative to the camera; for example, a block
            // at x 10 with the camera at x 8.5 is drawn at x 1.5.
            poseStack.translate(blockPos.getX() - event.getCamera().getPosition().x,
                    blockPos.getY() - event.getCamera().getPosition().y,
                    blockPos.getZ() - event.getCamera().getPosition().z);
            VertexConsumer consumer = event.getMultiBufferSource().getBuffer(RenderType.lines());
            // Draws the full unit cube's bounds in colour red 0, green 0.5, blue 1, with alpha
            // 0.8.
            LevelRenderer.renderLineBox(poseStack, consumer,
                    Shapes.block().bounds(),
                    0f, 0.5f, 1f, 0.8f);
            // Restores the pose so later highlight rendering is not offset by this translation.
            poseStack.popPose();
        }
    }
}

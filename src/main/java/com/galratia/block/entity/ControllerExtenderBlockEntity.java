package com.galratia.block.entity;

import com.galratia.Content;
import com.galratia.M3ore;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Block entity that relays a storage controller's item handler to its own position. The link is
 * stored as a controller position; it counts as live only while a controller sits there and the
 * extender lies inside that controller's cubic range.
 */
public class ControllerExtenderBlockEntity extends BlockEntity {
    
    private BlockPos linkedControllerPos = null;
    /**
     * Base link radius in blocks per axis; the effective radius is this times the controller's
     * range multiplier, e.g. a multiplier of 2 gives 16.
     */
    private static final int MAX_LINK_DISTANCE = 8;
    
    public ControllerExtenderBlockEntity(BlockPos pos, BlockState blockState) {
        super(Content.CONTROLLER_EXTENDER_ENTITY.get(), pos, blockState);
    }
    
    /**
     * Link this extender to a controller
     * @param controllerPos The position of the controller to link to
     * @return true if linking was successful, false otherwise
     */
    public boolean linkToController(BlockPos controllerPos) {
        // Without a level the controller cannot be looked up, so linking fails without touching
        // the stored position.
        if (this.level == null) return false;
        
        BlockEntity blockEntity = this.level.getBlockEntity(controllerPos);
        if (blockEntity instanceof StorageControllerBlockEntity controller) {
            // Calculate max range based on controller's range multiplier
            int maxRange = MAX_LINK_DISTANCE * controller.getRangeMultiplier();
            
            // Check if within range using Chebyshev distance (cubic)
            int dx = Math.abs(this.worldPosition.getX() - controllerPos.getX());
            // The check is per axis (Chebyshev), so the reachable region is a cube and not a
            // sphere. With range 8, the offset (8, 8, 8) is in range and (9, 0, 0) is not.
            int dy = Math.abs(this.worldPosition.getY() - controllerPos.getY());
            int dz = Math.abs(this.worldPosition.getZ() - controllerPos.getZ());
            
            M3ore.LOGGER.info("Linking extender at {} to controller at {}", this.worldPosition, controllerPos);
            M3ore.LOGGER.info("Delta: dx={}, dy={}, dz={}, Max range: {} ({}x{})", 
                dx, dy, dz, maxRange, MAX_LINK_DISTANCE, controller.getRangeMultiplier());
            
            // Must be within cubic range in all dimensions
            if (dx <= maxRange && dy <= maxRange && dz <= maxRange) {
                // Only reached after the range check passes, so a failed attempt leaves any
                // earlier link in place.
                this.linkedControllerPos = controllerPos;
                this.setChanged();
                
                // Trigger client synchronization if on server
                if (!this.level.isClientSide) {
                    // UPDATE_ALL notifies neighbours and sends the change to clients, so they receive
                    // the new link through getUpdateTag.
                    this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
                    // Add this extender to the controller's linked extenders
                    controller.addLinkedExtender(this.worldPosition);
                }
                
                // On the client this also returns true, but the controller's extender list is only
                // updated on the server.
                M3ore.LOGGER.info("Extender at {} linked to controller at {}", this.worldPosition, controllerPos);
                return true;
            } else {
                M3ore.LOGGER.warn("Extender at {} is outside controller's cubic range (dx={}, dy={}, dz={}, max={})", 
                    this.worldPosition, dx, dy, dz, maxRange);
            }
        } else {
            M3ore.LOGGER.warn("Attempted to link extender at {} to non-controller at {}", this.worldPosition, controllerPos);
        }
        
        return false;
    }
    
    /**
     * Unlink this extender from its controller
     */
    public void unlinkFromController() {
        // Remove this extender from the controller's linked extenders (server-side only)
        if (this.linkedControllerPos != null && this.level != null && !this.level.isClientSide) {
            // The controller may be gone or replaced. In that case the local link is still cleared
            // below, and no other state is touched.
            BlockEntity blockEntity = this.level.getBlockEntity(this.linkedControllerPos);
            if (blockEntity instanceof StorageControllerBlockEntity controller) {
                controller.removeLinkedExtender(this.worldPosition);
            }
        }
        
        // Cleared on both sides, even when no controller was found, so unlinking always succeeds
        // locally.
        this.linkedControllerPos = null;
        this.setChanged();
        
        // Trigger client synchronization (only on server)
        if (this.level != null && !this.level.isClientSide) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }
    
    /**
     * Get the position of the linked controller
     */
    @Nullable
    public BlockPos getLinkedControllerPos() {
        return linkedControllerPos;
    }
    
    /**
     * Get the linked controller block entity if it exists and is in range
     */
    @Nullable
    public StorageControllerBlockEntity getLinkedController() {
        // The range is checked again on every call because the controller's multiplier can change
        // after linking. A shrunken range hides the link without erasing the stored position.
        if (linkedControllerPos == null || this.level == null) {
            return null;
        }
        
        BlockEntity blockEntity = this.level.getBlockEntity(linkedControllerPos);
        if (blockEntity instanceof StorageControllerBlockEntity controller) {
            // Calculate max range based on controller's range multiplier
            int maxRange = MAX_LINK_DISTANCE * controller.getRangeMultiplier();
            
            // Check if still within range (cubic)
            int dx = Math.abs(this.worldPosition.getX() - linkedControllerPos.getX());
            int dy = Math.abs(this.worldPosition.getY() - linkedControllerPos.getY());
            int dz = Math.abs(this.worldPosition.getZ() - linkedControllerPos.getZ());
            
            if (dx <= maxRange && dy <= maxRange && dz <= maxRange) {
                return controller;
            }
        }
        
        return null;
    }
    
    /**
     * Check if this extender is currently linked to a valid controller
     */
    public boolean isLinked() {
        // This reflects the live state, not just whether a position is stored. It is false when
        // the controller is missing or out of range, even though getLinkedControllerPos stays
        // non-null.
        return getLinkedController() != null;
    }
    
    /**
     * Get the item handler from the linked controller (if available)
     */
    @Nullable
    public IItemHandler getItemHandler(@Nullable Direction side) {
        // The side is ignored; every face exposes the same controller handler, or null when the
        // link is not live.
        StorageControllerBlockEntity controller = getLinkedController();
        if (controller != null) {
            return controller.getItemHandler();
        }
        return null;
    }
    
    /**
     * Get the range of the linked controller (or 0 if not linked)
     */
    public int getLinkRange() {
        StorageControllerBlockEntity controller = getLinkedController();
        if (controller != null) {
            // This is the same range used for validation, so a caller can compare it against
            // distances itself.
            return MAX_LINK_DISTANCE * controller.getRangeMultiplier();
        }
        return 0;
    }
    
    @Override
    protected void saveAdditional(@NotNull CompoundTag tag, HolderLookup.@NotNull Provider registries) {
        super.saveAdditional(tag, registries);
        if (linkedControllerPos != null) {
            tag.put("ControllerPos", NbtUtils.writeBlockPos(linkedControllerPos));
        }
    }
    
    @Override
    protected void loadAdditional(@NotNull CompoundTag tag, HolderLookup.@NotNull Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("ControllerPos")) {
            // If the stored position cannot be parsed, this becomes null, so the extender loads as
            // unlinked.
            this.linkedControllerPos = NbtUtils.readBlockPos(tag, "ControllerPos").orElse(null);
        } else {
            // Explicitly cleared so an update tag without the key removes a link the client held
            // before.
            this.linkedControllerPos = null;
        }
    }
    
    // Client-server synchronization
    @Override
    public @NotNull CompoundTag getUpdateTag(HolderLookup.@NotNull Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Uses the same data as disk saves, so clients learn the linked controller position.
        saveAdditional(tag, registries);
        return tag;
    }
    
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // Built from getUpdateTag, so a link made while a client has the chunk loaded reaches it.
        return ClientboundBlockEntityDataPacket.create(this);
    }
    
    @Override
    public void handleUpdateTag(@NotNull CompoundTag tag, HolderLookup.@NotNull Provider lookupProvider) {
        // Skips the superclass handling and only reads this entity's data, so the tag written by
        // getUpdateTag is applied directly.
        loadAdditional(tag, lookupProvider);
    }
}

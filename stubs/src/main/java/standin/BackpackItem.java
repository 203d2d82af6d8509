// Stand-in for another mod's backpack item: its stack exposes its own 27 slots as an item handler, kept in the stack's custom data.
package standin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.ItemStackHandler;

public class BackpackItem extends Item {
    public BackpackItem() {
        super(new Properties().stacksTo(1));
    }

    /** Backpack items let a sneaking right-click reach the block, as such items do. */
    @Override
    public boolean doesSneakBypassUse(ItemStack stack, Level level, BlockPos pos, Player player) {
        return true;
    }

    /** The contents of one backpack stack; every change is written back into the stack. */
    public static ItemStackHandler contents(ItemStack backpack) {
        ItemStackHandler handler = new ItemStackHandler(27) {
            @Override
            protected void onContentsChanged(int slot) {
                CompoundTag tag = new CompoundTag();
                tag.put("Inventory", serializeNBT(RegistryAccess.BUILT_IN));
                backpack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            }
        };
        CustomData data = backpack.get(DataComponents.CUSTOM_DATA);
        if (data != null) {
            handler.deserializeNBT(RegistryAccess.BUILT_IN, data.copyTag().getCompound("Inventory"));
        }
        return handler;
    }
}

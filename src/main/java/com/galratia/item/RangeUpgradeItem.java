/*
 * A non-stacking upgrade item that holds a tier and a range multiplier, both fixed when it is
 * constructed, and shows both in its tooltip.
 */
package com.galratia.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class RangeUpgradeItem extends Item
{
    private final int tier;
    private final int multiplier;

    public RangeUpgradeItem(int tier, int multiplier)
    {
        super(new Properties().stacksTo(1));
        this.tier = tier;
        this.multiplier = multiplier;
    }

    public int getTier()
    {
        return tier;
    }

    public int getMultiplier()
    {
        return multiplier;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag)
    {
        // The multiplier is passed as a string with "x" appended, so 4 becomes "4x" as the
        // translation argument, while the tier is passed as a number.
        tooltip.add(Component.translatable("item.galratia.range_upgrade.tooltip", multiplier + "x"));
        tooltip.add(Component.translatable("item.galratia.range_upgrade.tier", tier));
    }
}

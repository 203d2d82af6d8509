/*
 * A JEI plugin, found through its annotation, that makes the crafting terminal a catalyst for
 * vanilla crafting recipes and registers the handler that moves those recipes into the terminal's
 * grid.
 */
package com.galratia.integration.jei;

import com.galratia.Content;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

@JeiPlugin
public class JEIIntegration implements IModPlugin {

    @Override
    public ResourceLocation getPluginUid() {
        // This identifier must be unique among all loaded JEI plugins.
        return ResourceLocation.fromNamespaceAndPath("galratia", "jei_plugin");
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Shows the crafting terminal item beside vanilla crafting recipes in JEI.
        registration.addRecipeCatalyst(VanillaTypes.ITEM_STACK, new ItemStack(Content.craftingTerminal.get()),
                RecipeTypes.CRAFTING);
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        // Pairs the handler with the crafting recipe type, which matches what the handler returns
        // from getRecipeType.
        registration.addRecipeTransferHandler(
                new CraftingTerminalRecipeTransferHandler(),
                RecipeTypes.CRAFTING
        );
    }

}

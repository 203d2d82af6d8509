// Stand-in for Minecraft's MinecraftServer: owns the overworld and the recipes.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeManager;

public class MinecraftServer {
    private final RecipeManager recipeManager;
    private final ServerLevel overworld;

    public MinecraftServer(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
        this.overworld = new ServerLevel(this);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public RegistryAccess registryAccess() {
        // A fixed built-in set; Minecraft returns the server's loaded registries.
        return RegistryAccess.BUILT_IN;
    }
}

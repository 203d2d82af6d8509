// Stand-in for JEI's runtime: keeps what plugins registered and presses the transfer button for a recipe.
package standin;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class JeiRuntime implements IRecipeCatalystRegistration, IRecipeTransferRegistration {
    public record Catalyst(Object ingredient, List<RecipeType<?>> recipeTypes) {
    }

    public record TransferHandler(IRecipeTransferHandler<?, ?> handler, RecipeType<?> recipeType) {
    }

    public final List<IModPlugin> plugins = new ArrayList<>();
    public final List<Catalyst> catalysts = new ArrayList<>();
    public final List<TransferHandler> transferHandlers = new ArrayList<>();

    void load(IModPlugin plugin) {
        plugins.add(plugin);
        plugin.registerRecipeCatalysts(this);
        plugin.registerRecipeTransferHandlers(this);
    }

    @Override
    public <T> void addRecipeCatalyst(IIngredientType<T> ingredientType, T ingredient, RecipeType<?>... recipeTypes) {
        // The ingredient type is dropped, unlike JEI.
        catalysts.add(new Catalyst(ingredient, List.of(recipeTypes)));
    }

    @Override
    public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> handler, RecipeType<R> recipeType) {
        transferHandlers.add(new TransferHandler(handler, recipeType));
    }

    /** JEI's "+" button: asks the handler for the open menu whether it can transfer, then transfers. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean pressTransfer(AbstractContainerMenu menu, RecipeType<?> recipeType, Object recipe, Player player, boolean maxTransfer) {
        for (TransferHandler entry : transferHandlers) {
            IRecipeTransferHandler handler = entry.handler();
            if (entry.recipeType() == recipeType && handler.getContainerClass().isInstance(menu)) {
                // The handler gets an empty slots view, not one built from the recipe's slots as
                // in JEI.
                IRecipeSlotsView view = new IRecipeSlotsView() {
                };
                IRecipeTransferError error = handler.transferRecipe(menu, recipe, view, player, maxTransfer, false);
                // Any error stops the press, even a cosmetic one that JEI still lets through.
                if (error == null) {
                    handler.transferRecipe(menu, recipe, view, player, maxTransfer, true);
                    return true;
                }
                return false;
            }
        }
        return false;
    }
}

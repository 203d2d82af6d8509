// Stand-in for JEI's IRecipeTransferError.
package mezz.jei.api.recipe.transfer;

public interface IRecipeTransferError {
}

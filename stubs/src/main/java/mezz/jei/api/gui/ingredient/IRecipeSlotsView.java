// Stand-in for JEI's IRecipeSlotsView: the recipe's slots as JEI shows them.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}

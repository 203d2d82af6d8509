/*
 * Side button that shows the sorting direction stored in the menu's sorting field, as a sprite and
 * a gray tooltip line. It keeps no state of its own: each render reads menu.sorting again, so it
 * follows whatever the press action, or anything else, writes there.
 */
package com.galratia.screen.widget;

import com.galratia.menu.CraftingTerminalMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

/**
 * A side button widget for changing the sorting direction.
 */
public class SortingDirectionSideButtonWidget extends AbstractSideButtonWidget {
    private static final MutableComponent TITLE = Component.translatable("gui.galratia.sorting.direction");

    private static final List<MutableComponent> SUBTEXT_ASCENDING = List.of(Component.translatable("gui.galratia.sorting.direction.ascending").withStyle(ChatFormatting.GRAY));
    private static final List<MutableComponent> SUBTEXT_DESCENDING = List.of(Component.translatable("gui.galratia.sorting.direction.descending").withStyle(ChatFormatting.GRAY));

    private static final ResourceLocation ASCENDING = ResourceLocation.fromNamespaceAndPath("galratia", "textures/gui/widgets/sorting_direction_ascending.png");
    private static final ResourceLocation DESCENDING = ResourceLocation.fromNamespaceAndPath("galratia", "textures/gui/widgets/sorting_direction_descending.png");

    private final CraftingTerminalMenu menu;

    /**
     * Create a new sorting direction side button.
     *
     * @param menu Crafting terminal menu
     */
    public SortingDirectionSideButtonWidget(CraftingTerminalMenu menu, OnPress pressAction) {
        super(pressAction);

        this.menu = menu;
    }

    @Override
    protected ResourceLocation getSprite() {
        // Bit 256 set means descending; the low eight bits hold the sorting type and are ignored
        // here, so 1 reads as ascending and 257 as descending.
        boolean reversed = (menu.sorting & 256) != 0;

        return reversed ? DESCENDING: ASCENDING;
    }

    @Override
    protected MutableComponent getTitle() {
        return TITLE;
    }

    @Override
    protected List<MutableComponent> getSubText() {
        // Same bit test as getSprite, so the tooltip line always agrees with the icon.
        boolean reversed = (menu.sorting & 256) != 0;

        return reversed ? SUBTEXT_DESCENDING : SUBTEXT_ASCENDING;
    }
}

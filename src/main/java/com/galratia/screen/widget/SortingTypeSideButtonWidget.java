/*
 * Side button that shows the sorting type stored in the low eight bits of the menu's sorting
 * field, as one of four sprites and a matching gray tooltip line. Like the direction button, it
 * keeps no copy of the value; each render decodes menu.sorting, and the press action passed in
 * decides what a click changes.
 */
package com.galratia.screen.widget;

import com.galratia.inventory.SortingTypes;
import com.galratia.menu.CraftingTerminalMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

/**
 * A side button widget for changing the sorting type.
 */
public class SortingTypeSideButtonWidget extends AbstractSideButtonWidget {
    private static final MutableComponent TITLE = Component.translatable("gui.galratia.sorting.type");

    private static final List<MutableComponent> SUBTEXT_QUANTITY = List.of(Component.translatable("gui.galratia.sorting.type.quantity").withStyle(ChatFormatting.GRAY));
    private static final List<MutableComponent> SUBTEXT_NAME = List.of(Component.translatable("gui.galratia.sorting.type.name").withStyle(ChatFormatting.GRAY));
    private static final List<MutableComponent> SUBTEXT_MOD = List.of(Component.translatable("gui.galratia.sorting.type.mod").withStyle(ChatFormatting.GRAY));
    private static final List<MutableComponent> SUBTEXT_ID = List.of(Component.translatable("gui.galratia.sorting.type.id").withStyle(ChatFormatting.GRAY));

    private static final ResourceLocation QUANTITY = ResourceLocation.fromNamespaceAndPath("galratia", "textures/gui/widgets/sorting_type_quantity.png");
    private static final ResourceLocation NAME = ResourceLocation.fromNamespaceAndPath("galratia", "textures/gui/widgets/sorting_type_name.png");
    private static final ResourceLocation MOD = ResourceLocation.fromNamespaceAndPath("galratia", "textures/gui/widgets/sorting_type_mod.png");
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("galratia", "textures/gui/widgets/sorting_type_id.png");

    private final CraftingTerminalMenu menu;

    /**
     * Create a new sorting type side button.
     *
     * @param menu Crafting terminal menu
     */
    public SortingTypeSideButtonWidget(CraftingTerminalMenu menu, OnPress pressAction) {
        super(pressAction);

        this.menu = menu;
    }

    @Override
    protected ResourceLocation getSprite() {
        // The mask drops the direction bit at 256, and the modulo wraps any type number past the
        // end of VALUES back into range, so a sorting value of 257 reads as VALUES[1].
        int type = menu.sorting & 255;
        SortingTypes sortType = SortingTypes.VALUES[type % SortingTypes.VALUES.length];

        // A switch expression with no default must name every SortingTypes constant, so adding a
        // constant stops this and getSubText from compiling until each has a sprite and a tooltip
        // line.
        return switch (sortType) {
            case QUANTITY -> QUANTITY;
            case NAME -> NAME;
            case MOD -> MOD;
            case ID -> ID;
        };
    }

    @Override
    protected MutableComponent getTitle() {
        return TITLE;
    }

    @Override
    protected List<MutableComponent> getSubText() {
        // Decoded the same way as in getSprite, so the tooltip names the type whose icon is shown.
        int type = menu.sorting & 255;
        SortingTypes sortType = SortingTypes.VALUES[type % SortingTypes.VALUES.length];

        return switch (sortType) {
            case QUANTITY -> SUBTEXT_QUANTITY;
            case NAME -> SUBTEXT_NAME;
            case MOD -> SUBTEXT_MOD;
            case ID -> SUBTEXT_ID;
        };
    }
}

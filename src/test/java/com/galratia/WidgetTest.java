/*
 * Exercises two side-button widgets on their own, outside any screen: EnumCycleButton stepping
 * through SortingTypes, with shift reversing the step, and ToggleButton swapping its icon and
 * tooltip. Each test starts a Game first and records every value the button hands to its callback.
 */
package com.galratia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.galratia.inventory.SortingTypes;
import com.galratia.screen.widget.EnumCycleButton;
import com.galratia.screen.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

import standin.Game;
import standin.Keyboard;

class WidgetTest {
    @Test
    void enumCycleButtonCyclesForwardAndWithShiftBackward() {
        Game.start();
        List<SortingTypes> seen = new ArrayList<>();
        // Starting from NAME, two presses go forward to QUANTITY then MOD; with shift held, three
        // presses step back through QUANTITY and NAME and wrap round to ID, the last value.
        EnumCycleButton<SortingTypes> button = new EnumCycleButton<>(0, 0, Component.literal("Sort"), "sort", SortingTypes.VALUES, seen::add);
        button.onPress();
        button.onPress();
        try {
            Keyboard.shift = true;
            button.onPress();
            button.onPress();
            button.onPress();
        } finally {
            // Reset in finally because the flag is static and would otherwise stay set if a press
            // threw.
            Keyboard.shift = false;
        }
        assertEquals(List.of(SortingTypes.QUANTITY, SortingTypes.MOD, SortingTypes.QUANTITY, SortingTypes.NAME, SortingTypes.ID), seen);
        assertEquals(SortingTypes.ID, button.getState());
        // The icon path combines the prefix sort given to the constructor with the current state.
        assertEquals("galratia:icons/sort_id", button.getIcon().toString());
    }

    @Test
    void toggleButtonFlipsIconAndTooltip() {
        Game.start();
        ResourceLocation off = ResourceLocation.fromNamespaceAndPath("galratia", "off");
        ResourceLocation on = ResourceLocation.fromNamespaceAndPath("galratia", "on");
        Tooltip offTip = Tooltip.create(Component.literal("Off"));
        Tooltip onTip = Tooltip.create(Component.literal("On"));
        List<Boolean> seen = new ArrayList<>();
        ToggleButton button = ToggleButton.builder(0, 0).iconOff(off).iconOn(on).build(seen::add);
        button.setTooltip(offTip, onTip);
        assertSame(off, button.getIcon());
        assertSame(offTip, button.getTooltip());

        // A mouse click inside the button and a direct onPress toggle the same way, and the
        // callback receives the new state each time: true, then false.
        button.mouseClicked(10, 10, 0);
        assertSame(on, button.getIcon());
        assertSame(onTip, button.getTooltip());
        button.onPress();
        assertSame(off, button.getIcon());
        assertSame(offTip, button.getTooltip());
        assertEquals(List.of(true, false), seen);
    }
}

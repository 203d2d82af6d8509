/*
 * Cycles through a fixed array of enum constants, one step per press, and shows an icon chosen for
 * each constant. The constructor builds each icon path from the prefix and the constant's
 * lowercased name, then starts at the first constant. onPress finds the current constant and moves
 * one step forward, or back with Shift, wrapping at both ends. It then calls setState and the
 * onCycle callback. setState keeps the icon and tooltip matched to the current constant.
 */
package com.galratia.screen.widget;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public class EnumCycleButton<T extends Enum<T>> extends IconButton {
    private T state;

    private final T[] values;
    private final Consumer<T> onCycle;
    /**
     * Only setState reads this, and only when the state actually changes, so a factory set after
     * construction takes effect at the next change.
     */
    public Function<T, Tooltip> tooltipFactory;

    private final Function<T, ResourceLocation> iconFunction;

    public EnumCycleButton(int x, int y, Component name, String iconPrefix, T[] values, Consumer<T> onCycle) {
        super(x, y, name, null, (Button btn) -> {});

        this.values = values;
        this.onCycle = onCycle;

        this.iconFunction = (val) -> {
            return ResourceLocation.fromNamespaceAndPath("galratia", "icons/" + iconPrefix + "_" + val.name().toLowerCase(Locale.ROOT));
        };

        if (values.length > 0) {
            setState(values[0]);
        }
    }

    @Override
    public void onPress() {
        if (values.length == 0) {
            return;
        }

        int currentIndex = -1;

        for (int i = 0; i < values.length; i++) {
            if (values[i] == state) {
                currentIndex = i;
                break;
            }
        }

        // Shift cycles backwards.
        int direction = Screen.hasShiftDown() ? -1 : 1;
        // Adding values.length keeps the sum non-negative, because Java's % keeps the dividend's
        // sign: with four values, Shift on index 0 gives (0 - 1 + 4) % 4 = 3, the last value.
        int nextIndex = (currentIndex + direction + values.length) % values.length;

        setState(values[nextIndex]);

        if (onCycle != null) {
            onCycle.accept(state);
        }
    }

    @Override
    protected MutableComponent createNarrationMessage() {
        return wrapDefaultNarrationMessage(getMessage().copy().append(" ").append(Component.literal(state.name())));
    }

    @Override
    public ResourceLocation getIcon() {
        return iconFunction.apply(state);
    }

    public void setState(T state) {
        if (this.state != state && tooltipFactory != null) {
            this.setTooltip(tooltipFactory.apply(state));
        }

        this.state = state;
        this.icon = this.getIcon();
    }

    public T getState() {
        return state;
    }
}

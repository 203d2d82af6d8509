/*
 * Two-state icon button, created through its Builder and starting in the off state. A press flips
 * the state, swaps in the matching icon, reports the new state to the callback and then refreshes
 * the tooltip. setState does the same without calling the callback, so other code can set the
 * button to match outside state.
 */
package com.galratia.screen.widget;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * A button widget that toggles between two icons.
 */
public class ToggleButton extends IconButton {
    private boolean state;
    private final ResourceLocation iconOff;
    private final ResourceLocation iconOn;
    private final Consumer<Boolean> onToggle;
    private Tooltip tooltipOff;
    private Tooltip tooltipOn;

    private ToggleButton(int x, int y, Component message, ResourceLocation iconOff, ResourceLocation iconOn, Consumer<Boolean> onToggle) {
        // The parent gets iconOff and a no-op press handler, because onPress is overridden here
        // and the state starts false.
        super(x, y, message, iconOff, btn -> {});

        this.iconOff = iconOff;
        this.iconOn = iconOn;
        this.onToggle = onToggle;

        this.state = false;
    }

    @Override
    public void onPress() {
        state = !state;

        this.icon = state ? iconOn : iconOff;

        if (onToggle != null) {
            onToggle.accept(state);
        }

        updateTooltip();
    }

    public void setState(boolean state) {
        this.state = state;
        this.icon = state ? iconOn : iconOff;

        updateTooltip();
    }

    public boolean getState() {
        return state;
    }

    public void setTooltip(Tooltip off, Tooltip on) {
        this.tooltipOff = off;
        this.tooltipOn = on;

        updateTooltip();
    }

    /**
     * A null tooltip for the current state leaves the previous tooltip in place rather than
     * clearing it.
     */
    private void updateTooltip() {
        if (state && tooltipOn != null) {
            this.setTooltip(tooltipOn);
        } else if (!state && tooltipOff != null) {
            this.setTooltip(tooltipOff);
        }
    }

    public static Builder builder(int x, int y) {
        return new Builder(x, y);
    }

    public static class Builder {
        private final int x;
        private final int y;
        /**
         * Unset fields keep these defaults: an empty name, and null for either icon, which the
         * button then stores as its icon for that state.
         */
        private Component name = Component.empty();
        private ResourceLocation iconOff;
        private ResourceLocation iconOn;

        public Builder(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public Builder name(Component name) {
            this.name = name;

            return this;
        }

        public Builder iconOff(ResourceLocation icon) {
            this.iconOff = icon;

            return this;
        }

        public Builder iconOn(ResourceLocation icon) {
            this.iconOn = icon;

            return this;
        }

        /**
         * Each call creates a new button from the current fields, so one builder can make several
         * buttons.
         */
        public ToggleButton build(Consumer<Boolean> onToggle) {
            return new ToggleButton(x, y, name, iconOff, iconOn, onToggle);
        }
    }
}

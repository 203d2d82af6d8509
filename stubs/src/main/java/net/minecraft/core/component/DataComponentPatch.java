// Stand-in for Minecraft's DataComponentPatch: the components a stack holds beyond its item's defaults.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Holds set values only; Minecraft's patch can also record removed components.
 */
public final class DataComponentPatch {
    private final Map<DataComponentType<?>, Object> values;

    public DataComponentPatch(Map<DataComponentType<?>, Object> values) {
        this.values = new LinkedHashMap<>(values);
    }

    public Map<DataComponentType<?>, Object> values() {
        return values;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(values);
    }
}

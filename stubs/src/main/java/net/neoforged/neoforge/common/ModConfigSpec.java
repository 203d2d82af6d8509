// Stand-in for NeoForge's ModConfigSpec: named int values with defaults and ranges, filled from a config file.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;

public class ModConfigSpec {
    private final List<IntValue> values;

    private ModConfigSpec(List<IntValue> values) {
        this.values = values;
    }

    public List<IntValue> getValues() {
        return values;
    }

    /** Loads values by dotted path; a missing, malformed or out-of-range value falls back to its default. */
    public void acceptConfig(Map<String, String> byPath) {
        for (IntValue value : values) {
            value.current = value.defaultValue;
            String raw = byPath.get(value.path);
            if (raw != null) {
                try {
                    int parsed = Integer.parseInt(raw.trim());
                    if (parsed >= value.min && parsed <= value.max) {
                        value.current = parsed;
                    }
                } catch (NumberFormatException ignored) {
                    // Kept at the default, as NeoForge corrects invalid entries.
                }
            }
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<IntValue> values = new ArrayList<>();

        /**
         * The comment text is discarded here, whereas NeoForge attaches it to the next value
         * defined and writes it into the config file.
         */
        public Builder comment(String... comment) {
            return this;
        }

        public Builder push(String section) {
            path.add(section);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            IntValue value = new IntValue(String.join(".", full), defaultValue, min, max);
            values.add(value);
            return value;
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T holder = consumer.apply(this);
            return Pair.of(holder, build());
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class IntValue {
        private final String path;
        private final int defaultValue;
        private final int min;
        private final int max;
        private int current;

        IntValue(String path, int defaultValue, int min, int max) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.current = defaultValue;
        }

        public String getPath() {
            return path;
        }

        /**
         * Before acceptConfig this gives the default, whereas NeoForge throws if a value is read
         * before its config is loaded.
         */
        public Integer get() {
            return current;
        }
    }
}

/*
 * Defines the mod's common config, with two integer settings under a "common" section. A static
 * initializer builds the settings object and its spec together, and the getters read the values
 * currently loaded.
 */
package com.galratia;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class Config {

    public static final Common COMMON;
    public static final ModConfigSpec COMMON_SPEC;

    static {
        // The builder runs the Common constructor and then returns that instance paired with the
        // finished spec, so both fields are set the first time Config is touched.
        Pair<Common, ModConfigSpec> specPair = new ModConfigSpec.Builder().configure(Common::new);
        COMMON_SPEC = specPair.getRight();
        COMMON = specPair.getLeft();
    }

    public static class Common {
        public final ModConfigSpec.IntValue storageControllerScanRange;
        public final ModConfigSpec.IntValue maxPipeDistance;

        public Common(ModConfigSpec.Builder builder) {
            builder.comment("M3ORE Simple Storage Configuration")
                    .push("common");

            storageControllerScanRange = builder
                    .comment("Range of the storage controller scan in blocks (creates a cube of range*2)")
                    .defineInRange("storageControllerScanRange", 32, 8, 64);

            maxPipeDistance = builder
                    .comment("Maximum distance pipes can connect from controller to terminal")
                    .defineInRange("maxPipeDistance", 64, 16, 256);

            // Closes the "common" section opened by push, so both values are keyed under it.
            builder.pop();
        }
    }

    // Convenience getters
    public static int getStorageControllerScanRange() {
        return COMMON.storageControllerScanRange.get();
    }

    public static int getMaxPipeDistance() {
        return COMMON.maxPipeDistance.get();
    }
}

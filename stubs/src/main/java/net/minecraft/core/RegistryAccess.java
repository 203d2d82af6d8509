// Stand-in for Minecraft's RegistryAccess: the built-in registries handed to codecs and saves.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILT_IN = new RegistryAccess() {
    };
}

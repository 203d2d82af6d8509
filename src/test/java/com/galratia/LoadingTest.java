/*
 * Starts the game and checks what the mod registers: its counts of blocks, items, block entity
 * types and menus, its creative tab, 15 network payload types, both menu screens, and the JEI
 * plugin with its crafting catalyst. A second test writes a common config file, loads it, and
 * checks that in-range values are read as written and out-of-range ones are replaced.
 */
package com.galratia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import mezz.jei.api.constants.RecipeTypes;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;
import standin.ModLoader;
import standin.JeiRuntime;

class LoadingTest {
    private static long ours(MappedRegistry<?> registry) {
        // Counts only ids in the galratia namespace, so vanilla entries in the same registry are
        // ignored.
        return registry.keySet().stream().filter(id -> id.getNamespace().equals("galratia")).count();
    }

    @Test
    void modLoadsItsContentPayloadsScreensAndJeiPlugin() {
        Game.start();
        assertEquals(3, ours(BuiltInRegistries.BLOCK));
        assertEquals(9, ours(BuiltInRegistries.ITEM));
        assertEquals(3, ours(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertEquals(2, ours(BuiltInRegistries.MENU));

        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("galratia", "tab"));
        List<ItemStack> shown = tab.getDisplayItems();
        // All nine mod items appear in the tab, and the tab's icon is the same item as its first
        // entry.
        assertEquals(9, shown.stream().filter(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getNamespace().equals("galratia")).count());
        assertEquals(shown.get(0).getItem(), tab.getIconItem().getItem());

        assertEquals(15, PayloadRegistrar.REGISTERED.keySet().stream().filter(id -> id.getNamespace().equals("galratia")).count());
        assertTrue(RegisterMenuScreensEvent.SCREENS.containsKey(Content.craftingTerminalMenu.get()));
        assertTrue(RegisterMenuScreensEvent.SCREENS.containsKey(Content.storageControllerMenu.get()));

        assertTrue(ModLoader.JEI.plugins.stream().anyMatch(p -> p.getPluginUid().toString().equals("galratia:jei_plugin")));
        JeiRuntime.Catalyst catalyst = ModLoader.JEI.catalysts.stream()
                .filter(c -> c.ingredient() instanceof ItemStack s && s.is(Content.craftingTerminal.get().asItem()))
                .findFirst().orElseThrow();
        assertTrue(catalyst.recipeTypes().contains(RecipeTypes.CRAFTING));
    }

    @Test
    void configIsReadAndOutOfRangeFallsBackToDefaults(@TempDir Path dir) throws Exception {
        Game.start();
        Path empty = Files.createDirectory(dir.resolve("empty"));
        Path file = dir.resolve("galratia-common.toml");
        try {
            // Both values are inside their allowed ranges and are read as written.
            Files.writeString(file, "[common]\nstorageControllerScanRange = 16\nmaxPipeDistance = 128\n");
            ModLoader.loadConfigs(dir);
            assertEquals(16, Config.getStorageControllerScanRange());
            assertEquals(128, Config.getMaxPipeDistance());

            // 65 and 15 are rejected and read back as 32 and 64 instead.
            Files.writeString(file, "[common]\nstorageControllerScanRange = 65\nmaxPipeDistance = 15\n");
            ModLoader.loadConfigs(dir);
            assertEquals(32, Config.getStorageControllerScanRange());
            assertEquals(64, Config.getMaxPipeDistance());
        } finally {
            // Config is read through static getters, so the test reloads from a directory with no
            // config file to keep these values from reaching later tests.
            ModLoader.loadConfigs(empty);
        }
    }
}

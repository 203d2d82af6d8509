/*
 * Mod entry point, whose constructor receives the mod container and mod event bus at load. It
 * registers the common config spec and adds listeners for setup and capability registration. It
 * then forces Content's static registration before Platform hooks its registries to the bus, and
 * runs client setup only on the client distribution.
 */
package com.galratia;

import com.galratia.block.ControllerExtenderBlock;
import com.galratia.block.StorageControllerBlock;
import com.galratia.client.ClientSetup;
import com.galratia.platform.Platform;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(M3ore.MODID)
public class M3ore {
    public static final String MODID = "galratia";
    public static final Logger LOGGER = LoggerFactory.getLogger(M3ore.class);

    public M3ore(ModContainer container, IEventBus modEventBus) {
        LOGGER.info("Simplified Storage initializing...");

        // Register config
        container.registerConfig(ModConfig.Type.COMMON, Config.COMMON_SPEC);

        // Event listeners
        modEventBus.addListener(this::commonSetup);
        // Capabilities reference the registered block entity types, so they are attached in this
        // event rather than in the constructor.
        modEventBus.addListener(this::registerCapabilities);

        // Initialize content (triggers static initializers)
        Content.init();

        // Register deferred registries (neoforge)
        Platform.register(modEventBus);

        // Client-only setup
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // The distribution check keeps ClientSetup from running on a dedicated server.
            ClientSetup.init();
        }

        LOGGER.info("M3ORE Simple Storage initialized");
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // Common setup work (runs on both client and server)
        LOGGER.info("M3ORE Simple Storage common setup");
    }

    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Each block registers its own capabilities; the storage controller exposes its item
        // handler on every side.
        StorageControllerBlock.registerCapabilities(event);
        ControllerExtenderBlock.registerCapabilities(event);
    }
}

// Stand-in for NeoForge's mod loader: finds mods.toml on the class path, scans the classes beside it, builds each mod with its bus and fires the loading events.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.items.wrapper.InvWrapper;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");

    public static final List<ModContainer> MODS = new ArrayList<>();
    public static final Map<String, Object> INSTANCES = new HashMap<>();
    public static final JeiRuntime JEI = new JeiRuntime();
    public static final ResourceLocation BACKPACK_ID = ResourceLocation.fromNamespaceAndPath("backpacks", "backpack");
    private static boolean loaded;

    private ModLoader() {
    }

    /** Loads vanilla content and every mod on the class path, once per JVM. */
    public static synchronized void loadOnce() {
        if (loaded) {
            return;
        }
        loaded = true;
        bootstrapVanilla();
        try {
            List<Class<?>> jeiPlugins = new ArrayList<>();
            Enumeration<URL> tomls = ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                URL toml = tomls.nextElement();
                String text;
                try (var in = toml.openStream()) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                List<Class<?>> classes = classesBeside(toml);
                for (String section : text.split("(?m)^\\s*(?=\\[)")) {
                    Matcher matcher = MOD_ID.matcher(section);
                    if (section.startsWith("[[mods]]") && matcher.find()) {
                        constructMod(matcher.group(1), classes);
                    }
                }
                classes.stream().filter(c -> c.isAnnotationPresent(JeiPlugin.class)).forEach(jeiPlugins::add);
            }
            loadConfigs(Paths.get("config"));
            // Each mod gets all its events before the next mod gets any, whereas NeoForge sends
            // each lifecycle event to every mod before firing the next event.
            for (ModContainer mod : MODS) {
                IEventBus bus = mod.getEventBus();
                for (MappedRegistry<?> registry : BuiltInRegistries.ALL) {
                    bus.post(new RegisterEvent(registry));
                }
                bus.post(new RegisterCapabilitiesEvent());
                bus.post(new RegisterPayloadHandlersEvent());
                bus.post(new FMLCommonSetupEvent());
                if (FMLEnvironment.dist == Dist.CLIENT) {
                    bus.post(new RegisterMenuScreensEvent());
                }
            }
            for (Class<?> plugin : jeiPlugins) {
                JEI.load((IModPlugin) plugin.getDeclaredConstructor().newInstance());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mod loading failed", e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Vanilla's own content, the other mod's backpack, and the item handlers NeoForge gives them. */
    private static void bootstrapVanilla() {
        Items.AIR.getDefaultMaxStackSize();
        BackpackItem backpack = BuiltInRegistries.ITEM.register(BACKPACK_ID, new BackpackItem());
        RegisterCapabilitiesEvent vanilla = new RegisterCapabilitiesEvent();
        vanilla.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.CHEST, (chest, side) -> new InvWrapper(chest));
        vanilla.registerItem(Capabilities.ItemHandler.ITEM, (stack, context) -> BackpackItem.contents(stack), backpack);
        Language.getInstance().load("minecraft");
        Language.getInstance().load(BACKPACK_ID.getNamespace());
    }

    private static void constructMod(String modId, List<Class<?>> classes) throws ReflectiveOperationException {
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId, modBus);
        MODS.add(container);
        Language.getInstance().load(modId);
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))
                    && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            }
        }
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                // This takes the first declared constructor and passes null for any parameter
                // other than the bus, container or dist. NeoForge looks for a constructor whose
                // parameters it can all supply and fails if none fits.
                Constructor<?> constructor = type.getDeclaredConstructors()[0];
                Object[] args = Arrays.stream(constructor.getParameterTypes()).map(param -> param == IEventBus.class ? modBus
                        : param == ModContainer.class ? container : param == Dist.class ? FMLEnvironment.dist : null).toArray();
                INSTANCES.put(modId, constructor.newInstance(args));
            }
        }
    }

    /** Reads each mod's config file from the folder (NeoForge reads it again when it changes); without a file the defaults stay. */
    public static void loadConfigs(Path folder) {
        for (ModContainer mod : MODS) {
            for (ModConfig config : mod.getConfigs()) {
                Map<String, String> values = new HashMap<>();
                Path file = folder.resolve(config.fileName());
                // Without a file the defaults are used but no file is written, whereas NeoForge
                // creates the file with the defaults.
                if (Files.exists(file)) {
                    try {
                        String section = "";
                        for (String line : Files.readAllLines(file)) {
                            line = line.replaceAll("#.*", "").trim();
                            if (line.startsWith("[") && line.endsWith("]")) {
                                section = line.substring(1, line.length() - 1).trim() + ".";
                            } else if (line.contains("=")) {
                                // Values stay raw strings, quotes included, and a '#' inside a
                                // quoted string cuts the line; NeoForge parses the file as TOML.
                                values.put(section + line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
                            }
                        }
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
                config.spec().acceptConfig(values);
            }
        }
    }

    private static List<Class<?>> classesBeside(URL toml) throws IOException, ClassNotFoundException {
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                jar.stream().map(entry -> entry.getName()).filter(name -> name.endsWith(".class")).forEach(names::add);
            }
        } else {
            Path root;
            try {
                root = Paths.get(toml.toURI()).getParent().getParent();
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> files = Files.walk(root)) {
                files.map(path -> root.relativize(path).toString().replace('\\', '/')).filter(name -> name.endsWith(".class")).forEach(names::add);
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            if (!name.contains("module-info")) {
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, ModLoader.class.getClassLoader()));
            }
        }
        return classes;
    }
}

// Stand-in for the Minecraft game: a server level with its client copy, players, ticks, restarts; main prints what the mod registered.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class Game {
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ClientLevel clientLevel;
    public final List<PlayerHandle> players = new ArrayList<>();

    private Game() {
        RecipeManager recipes = vanillaRecipes();
        server = new MinecraftServer(recipes);
        level = server.overworld();
        clientLevel = new ClientLevel(recipes);
        level.setClientCopy(clientLevel);
        Minecraft.getInstance().level = clientLevel;
        Minecraft.getInstance().player = null;
        Minecraft.getInstance().setScreen(null);
        LevelRenderer.BOXES.clear();
    }

    /** Loads the mod (once per JVM) and gives a fresh world. */
    public static Game start() {
        ModLoader.loadOnce();
        return new Game();
    }

    private static RecipeManager vanillaRecipes() {
        RecipeManager recipes = new RecipeManager();
        // Any log from the logs tag works here, whereas vanilla's oak_planks recipe takes only the
        // oak_logs tag.
        recipes.add(new RecipeHolder<>(ResourceLocation.withDefaultNamespace("oak_planks"),
                new ShapelessRecipe(new ItemStack(Items.OAK_PLANKS, 4), NonNullList.of(Ingredient.EMPTY, Ingredient.of(ItemTags.LOGS)))));
        recipes.add(new RecipeHolder<>(ResourceLocation.withDefaultNamespace("stick"),
                new ShapedRecipe(1, 2, NonNullList.of(Ingredient.EMPTY, Ingredient.of(ItemTags.PLANKS), Ingredient.of(ItemTags.PLANKS)),
                        new ItemStack(Items.STICK, 4))));
        Ingredient planks = Ingredient.of(ItemTags.PLANKS);
        recipes.add(new RecipeHolder<>(ResourceLocation.withDefaultNamespace("crafting_table"),
                new ShapedRecipe(2, 2, NonNullList.of(Ingredient.EMPTY, planks, planks, planks, planks), new ItemStack(Items.CRAFTING_TABLE))));
        return recipes;
    }

    public PlayerHandle join(String name) {
        ServerPlayer serverPlayer = new ServerPlayer(server, level, name);
        LocalPlayer client = new LocalPlayer(clientLevel, name, serverPlayer);
        serverPlayer.setClient(client);
        // Only the latest joined player is the client player, so sendToPlayer reaches only that
        // player; a real game runs each client in its own process.
        Minecraft.getInstance().player = client;
        PlayerHandle handle = new PlayerHandle(this, serverPlayer, client);
        players.add(handle);
        return handle;
    }

    /** Places a block in the server level and its client copy; the client's block entity gets the update tag, as on chunk load. */
    public void place(BlockPos pos, Block block) {
        BlockState state = block.defaultBlockState();
        level.setBlock(pos, state, 3);
        clientLevel.setBlock(pos, state, 3);
        syncToClient(pos);
    }

    public void breakBlock(BlockPos pos) {
        level.removeBlock(pos, false);
        clientLevel.removeBlock(pos, false);
    }

    private void syncToClient(BlockPos pos) {
        BlockEntity server = level.getBlockEntity(pos);
        BlockEntity client = clientLevel.getBlockEntity(pos);
        if (server != null && client != null) {
            client.handleUpdateTag(server.getUpdateTag(RegistryAccess.BUILT_IN), RegistryAccess.BUILT_IN);
        }
    }

    /** One game tick: each server player's open menu broadcasts, then the client screen ticks. */
    public void tick() {
        // The level itself is not ticked here, unlike in a vanilla server tick, which also runs
        // the level's block entity tickers.
        for (PlayerHandle player : players) {
            player.server.tick();
        }
        if (Minecraft.getInstance().screen != null) {
            Minecraft.getInstance().screen.tick();
        }
    }

    public void tick(int times) {
        for (int i = 0; i < times; i++) {
            tick();
        }
    }

    /** A server restart: menus close, every block entity and dirty saved data is saved and built again from what was saved. */
    public void saveAndReload() {
        // Players stay the same objects across this restart, so their inventories carry over
        // without being saved, unlike a real server restart.
        for (PlayerHandle player : players) {
            player.server.closeContainer();
        }
        Map<BlockPos, BlockEntity> entities = level.blockEntities();
        List<BlockPos> positions = new ArrayList<>(entities.keySet());
        List<CompoundTag> saved = new ArrayList<>();
        for (BlockPos pos : positions) {
            saved.add(entities.get(pos).saveWithoutMetadata(RegistryAccess.BUILT_IN));
        }
        level.getDataStorage().save();
        level.getDataStorage().unload();
        for (int i = 0; i < positions.size(); i++) {
            BlockPos pos = positions.get(i);
            level.removeBlockEntity(pos);
            clientLevel.removeBlockEntity(pos);
            BlockState state = level.getBlockState(pos);
            BlockEntity fresh = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
            fresh.loadWithComponents(saved.get(i), RegistryAccess.BUILT_IN);
            level.setBlockEntity(fresh);
            clientLevel.setBlockEntity(((EntityBlock) state.getBlock()).newBlockEntity(pos, state));
            syncToClient(pos);
        }
    }

    public static void main(String[] args) {
        start();
        for (ModContainer mod : ModLoader.MODS) {
            String ns = mod.getModId();
            System.out.println("Mod " + ns);
            printRegistry("Blocks", BuiltInRegistries.BLOCK, ns);
            printRegistry("Items", BuiltInRegistries.ITEM, ns);
            printRegistry("Block entity types", BuiltInRegistries.BLOCK_ENTITY_TYPE, ns);
            printRegistry("Menus", BuiltInRegistries.MENU, ns);
            for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
                if (id.getNamespace().equals(ns)) {
                    CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
                    System.out.println("Creative tab " + id + " \"" + tab.getDisplayName().getString() + "\", icon "
                            + BuiltInRegistries.ITEM.getKey(tab.getIconItem().getItem()));
                    tab.getDisplayItems().forEach(stack -> System.out.println("  " + BuiltInRegistries.ITEM.getKey(stack.getItem())
                            + " \"" + stack.getHoverName().getString() + "\""));
                }
            }
            for (ModConfig config : mod.getConfigs()) {
                System.out.println("Config " + config.fileName());
                for (ModConfigSpec.IntValue value : config.spec().getValues()) {
                    System.out.println("  " + value.getPath() + " = " + value.get());
                }
            }
        }
        System.out.println("Payloads (" + PayloadRegistrar.REGISTERED.size() + ")");
        PayloadRegistrar.REGISTERED.forEach((id, registration) -> System.out.println("  " + id + " " + registration.flow()));
        System.out.println("Screens (" + RegisterMenuScreensEvent.SCREENS.size() + ")");
        RegisterMenuScreensEvent.SCREENS.keySet().forEach(type -> System.out.println("  " + BuiltInRegistries.MENU.getKey(type)));
        ModLoader.JEI.plugins.forEach(plugin -> System.out.println("JEI plugin " + plugin.getPluginUid()));
        ModLoader.JEI.catalysts.forEach(catalyst -> System.out.println("  catalyst " + catalyst.ingredient()));
    }

    private static <T> void printRegistry(String title, MappedRegistry<T> registry, String namespace) {
        List<ResourceLocation> ids = registry.keySet().stream().filter(id -> id.getNamespace().equals(namespace)).toList();
        System.out.println(title + " (" + ids.size() + ")");
        ids.forEach(id -> System.out.println("  " + id));
    }
}

/*
 * Stores each player's terminal sorting mode, keyed by player UUID, as saved data in the
 * overworld's data storage. get returns the one shared instance, loading it from disk or creating
 * it when absent. load rebuilds the map from a "Players" compound whose keys are UUID strings, and
 * save writes the map back in the same shape. Reading a mode inserts a default entry without
 * marking the data dirty, while setSorting marks it dirty so the change is written on the next
 * save.
 */
package com.galratia.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Saved data for player terminal settings (sorting modes, etc.).
 * This persists player preferences across sessions and server restarts.
 */
public class PlayerTerminalSettings extends SavedData {
    private static final String DATA_NAME = "galratia_player_terminal_settings";

    /**
     * Entries are created on first lookup through getOrCreate, so the map holds every player
     * queried since load.
     */
    private final Map<UUID, PlayerSettings> playerSettings = new HashMap<>();

    public PlayerTerminalSettings() {
        // Empty constructor
    }

    public static class PlayerSettings {
        /**
         * Zero is the default for new players, and it is also what load produces when the
         * "SortingMode" key is missing, because getInt returns 0 for absent keys.
         */
        public int sortingMode = 0;

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putInt("SortingMode", sortingMode);
            return tag;
        }

        public static PlayerSettings load(CompoundTag tag) {
            PlayerSettings settings = new PlayerSettings();
            settings.sortingMode = tag.getInt("SortingMode");
            return settings;
        }
    }

    /**
     * Get or create the saved data instance, stored in the overworld's data storage.
     */
    public static PlayerTerminalSettings get(ServerPlayer player) {
        DimensionDataStorage storage =
                player.server.overworld().getDataStorage();
        // Returns the cached instance if one exists; otherwise it reads the saved file through
        // load or builds an empty instance with the constructor.
        return storage.computeIfAbsent(
                new SavedData.Factory<>(PlayerTerminalSettings::new, PlayerTerminalSettings::load),
                DATA_NAME
        );
    }

    private static PlayerTerminalSettings load(CompoundTag tag, HolderLookup.Provider provider) {
        PlayerTerminalSettings data = new PlayerTerminalSettings();
        CompoundTag playersTag = tag.getCompound("Players");
        for (String uuidString : playersTag.getAllKeys()) {
            // A key that is not a valid UUID string makes fromString throw, which aborts the whole
            // load.
            UUID playerUUID = UUID.fromString(uuidString);
            PlayerSettings settings = PlayerSettings.load(playersTag.getCompound(uuidString));
            data.playerSettings.put(playerUUID, settings);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        CompoundTag playersTag = new CompoundTag();
        for (Map.Entry<UUID, PlayerSettings> entry : playerSettings.entrySet()) {
            playersTag.put(entry.getKey().toString(), entry.getValue().save());
        }
        tag.put("Players", playersTag);
        return tag;
    }

    /**
     * Get or create settings for a player.
     */
    public PlayerSettings getOrCreate(UUID playerUUID) {
        // The created entry is not marked dirty, so a player who is only read and never changed is
        // not written out until some other change triggers a save.
        return playerSettings.computeIfAbsent(playerUUID, k -> new PlayerSettings());
    }

    /**
     * Get sorting mode for a player.
     */
    public int getSorting(UUID playerUUID) {
        return getOrCreate(playerUUID).sortingMode;
    }

    /**
     * Set sorting mode for a player.
     */
    public void setSorting(UUID playerUUID, int sorting) {
        getOrCreate(playerUUID).sortingMode = sorting;
        // Without setDirty, the data storage would not save the new mode, and it would be lost on
        // restart.
        setDirty();
    }

}

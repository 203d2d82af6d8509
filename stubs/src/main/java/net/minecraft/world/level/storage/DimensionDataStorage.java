// Stand-in for Minecraft's DimensionDataStorage: one saved-data instance per name, written and read through its own save and load.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    /** What a save wrote, by name: the stand-in's data folder. */
    private final Map<String, CompoundTag> disk = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag saved = disk.get(name);
            data = saved != null ? factory.deserializer().apply(saved.getCompound("data"), RegistryAccess.BUILT_IN) : factory.constructor().get();
            cache.put(name, data);
        }
        return (T) data;
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                CompoundTag file = new CompoundTag();
                file.put("data", data.save(new CompoundTag(), RegistryAccess.BUILT_IN));
                disk.put(name, file);
                data.setDirty(false);
            }
        });
    }

    /** Drops the loaded instances, so the next lookup loads from what was saved. */
    public void unload() {
        cache.clear();
    }
}

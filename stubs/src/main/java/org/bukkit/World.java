// Stand-in for the Bukkit server API.
package org.bukkit;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Villager;
import org.bukkit.event.entity.CreatureSpawnEvent;

public class World {
    final Map<UUID, Entity> entities = new LinkedHashMap<>();
    final Set<List<Integer>> unloadedChunks = new HashSet<>();
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isChunkLoaded(int x, int z) {
        return !unloadedChunks.contains(List.of(x, z));
    }

    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = type == EntityType.VILLAGER ? new Villager(location) : new Entity(location);
        entities.put(entity.getUniqueId(), entity);
        System.out.println("Spawned " + type + " " + entity.getUniqueId() + " at " + location);
        // Fired after the entity is stored and cannot be cancelled, while Bukkit's
        // CreatureSpawnEvent is cancellable and comes before the spawn.
        Bukkit.getServer().getPluginManager().callEvent(new CreatureSpawnEvent(entity));
        return entity;
    }
}

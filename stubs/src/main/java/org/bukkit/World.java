// Stand-in for the Bukkit server API.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Villager;
import org.bukkit.event.entity.CreatureSpawnEvent;

public class World {
    final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Makes the entity, loads it and fires CreatureSpawnEvent. */
    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = type == EntityType.VILLAGER ? new Villager(location) : new Entity(location);
        entities.put(entity.getUniqueId(), entity);
        System.out.println("Spawned " + type + " " + entity.getUniqueId() + " at " + location);
        Bukkit.getServer().getPluginManager().callEvent(new CreatureSpawnEvent(entity));
        return entity;
    }
}

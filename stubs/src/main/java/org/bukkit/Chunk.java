// Stand-in for the Bukkit server API.
package org.bukkit;

import org.bukkit.entity.Entity;

public class Chunk {
    private final Entity[] entities;

    public Chunk(Entity[] entities) {
        this.entities = entities;
    }

    public Entity[] getEntities() {
        return entities;
    }
}

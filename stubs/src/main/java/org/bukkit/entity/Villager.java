// Stand-in for the Bukkit server API.
package org.bukkit.entity;

import org.bukkit.Location;

public class Villager extends Entity {
    public Villager(Location location) {
        super(location);
    }
}

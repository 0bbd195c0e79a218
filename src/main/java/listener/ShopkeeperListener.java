/*
 * Keeps the shared location map in step with villagers. Every villager spawn is recorded, a
 * tracked villager's death drops its entry, and a chunk unload refreshes the stored positions of
 * tracked villagers in that chunk to where they stand. A respawn therefore uses the last position
 * seen at unload rather than the spawn point.
 */
package listener;

import com.dallavex.shopkeepers_protection.ShopkeeperProtectionPlugin;

import java.util.Arrays;

import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.world.ChunkUnloadEvent;

public class ShopkeeperListener implements Listener {
    private final ShopkeeperProtectionPlugin plugin;

    public ShopkeeperListener(ShopkeeperProtectionPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onEntitySpawn(CreatureSpawnEvent event) {
        if (event.getEntity() instanceof Villager) {
            Villager villager = (Villager) event.getEntity();
            // Spawns of any cause are tracked, including the plugin's own respawns, whose entry
            // respawnShopkeeper then overwrites with the stored location.
            plugin.getShopkeeperLocations().put(villager.getUniqueId(), villager.getLocation());
        }
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        if (event.getEntity() instanceof Villager) {
            Villager villager = (Villager) event.getEntity();
            // Dropping the entry on death keeps the check task from respawning a villager that was
            // killed.
            if (plugin.getShopkeeperLocations().containsKey(villager.getUniqueId())) {
                plugin.getShopkeeperLocations().remove(villager.getUniqueId());
            }
        }
    }

    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) {
        Arrays.stream(event.getChunk().getEntities())
                .filter(entity -> entity instanceof Villager)
                .map(entity -> (Villager) entity)
                .filter(villager -> plugin.getShopkeeperLocations().containsKey(villager.getUniqueId()))
                .forEach(villager -> {
                    // A villager that spawned at x 10 and walked to x 14 is stored at x 14 when
                    // its chunk unloads.
                    plugin.getShopkeeperLocations().put(villager.getUniqueId(), villager.getLocation());
                });
    }
}

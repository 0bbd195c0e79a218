/*
 * Cancels damage to any villager whose UUID is a key in the plugin's shared location map, and
 * leaves other entities and untracked villagers alone. Membership is read live on each event, so
 * villagers that other listeners add or drop are covered or exposed at once.
 */
package com.dallavex.shopkeepers_protection;

import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

public class ShopkeeperProtectionListener implements Listener {
    private final ShopkeeperProtectionPlugin plugin;

    public ShopkeeperProtectionListener(ShopkeeperProtectionPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Villager && plugin.getShopkeeperLocations().containsKey(event.getEntity().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (event.getEntity() instanceof Villager && plugin.getShopkeeperLocations().containsKey(event.getEntity().getUniqueId())) {
            event.setCancelled(true);
        }
    }
}

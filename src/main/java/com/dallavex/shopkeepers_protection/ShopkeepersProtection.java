/*
 * Keeps a saved map from villager entity IDs to locations and respawns villagers that have gone
 * missing. On enable it loads the map from shopkeepers.yml, registers the listener with this
 * plugin, and starts a repeating check that covers ten entries per run. On disable it writes the
 * map back to the same file.
 */
package com.dallavex.shopkeepers_protection;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import listener.ShopkeeperListener;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Villager;
import org.bukkit.scheduler.BukkitRunnable;

public class ShopkeepersProtection extends ShopkeeperProtectionPlugin {
    /**
     * getShopkeeperLocations returns this map itself, not a copy. Keys are entity UUIDs, so a
     * respawn moves an entry to a new key.
     */
    private final Map<UUID, Location> shopkeeperLocations = new ConcurrentHashMap<>();
    private File shopkeeperFile;
    private FileConfiguration shopkeeperConfig;

    @Override
    public void onEnable() {
        initializeConfig();
        getServer().getPluginManager().registerEvents(new ShopkeeperListener(this), this);
        // runTask runs the console command on a later server tick, after onEnable has returned.
        Bukkit.getScheduler().runTask(this, () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "shopkeeper reload"));
        startShopkeeperCheckTask();
    }

    @Override
    public void onDisable() {
        saveShopkeepers();
    }

    private void initializeConfig() {
        shopkeeperFile = new File(getDataFolder(), "shopkeepers.yml");
        if (!shopkeeperFile.exists()) {
            shopkeeperFile.getParentFile().mkdirs();
            try { shopkeeperFile.createNewFile(); } catch (IOException ignored) {}
        }
        shopkeeperConfig = YamlConfiguration.loadConfiguration(shopkeeperFile);
        loadShopkeepers();
    }

    private void loadShopkeepers() {
        if (shopkeeperConfig.contains("shopkeepers")) {
            for (String key : shopkeeperConfig.getConfigurationSection("shopkeepers").getKeys(false)) {
                try {
                    // A key that is not a valid UUID makes fromString throw
                    // IllegalArgumentException, and that entry is skipped.
                    UUID uuid = UUID.fromString(key);
                    Location location = shopkeeperConfig.getLocation("shopkeepers." + key);
                    if (location != null) shopkeeperLocations.put(uuid, location);
                } catch (IllegalArgumentException ignored) {}
            }
        }
    }

    private void saveShopkeepers() {
        // Clearing the section first means entries removed from the map since loading are not kept
        // in the file.
        shopkeeperConfig.set("shopkeepers", null);
        for (Map.Entry<UUID, Location> entry : shopkeeperLocations.entrySet()) {
            shopkeeperConfig.set("shopkeepers." + entry.getKey(), entry.getValue());
        }
        try {
            shopkeeperConfig.save(shopkeeperFile);
        } catch (IOException ignored) {}
    }

    private void startShopkeeperCheckTask() {
        new BukkitRunnable() {
            private int checked;

            @Override
            public void run() {
                int batchSize = 10; // Проверяем по 10 записей за раз
                // checked is an offset into the key order and wraps to zero once it reaches the
                // size. With 25 entries the runs cover 0–9, 10–19 and 20–24, leaving checked at
                // 30, so the next run starts again at 0.
                if (checked >= shopkeeperLocations.size()) checked = 0;
                shopkeeperLocations.keySet().stream()
                        .skip(checked)
                        .limit(batchSize)
                        .forEach(uuid -> {
                            Entity entity = Bukkit.getEntity(uuid);
                            if (entity == null || !(entity instanceof Villager)) {
                                respawnShopkeeper(uuid);
                            }
                        });
                checked += batchSize;
            }
        }.runTaskTimer(this, 0L, 1000L); // Интервал 50 секунд
    }

    public void respawnShopkeeper(UUID uuid) {
        Location location = shopkeeperLocations.get(uuid);
        if (location != null) {
            try {
                // Shifting a block coordinate right by 4 gives its chunk coordinate, so -17
                // becomes -2. In an unloaded chunk nothing spawns and the entry stays for a later
                // run.
                if (!location.getWorld().isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4)) return;
                Villager villager = (Villager) location.getWorld().spawnEntity(location, EntityType.VILLAGER);
                // The new villager has a new UUID, so its location is stored under that ID before
                // the old key is removed.
                shopkeeperLocations.put(villager.getUniqueId(), location);
                shopkeeperLocations.remove(uuid);
            } catch (Exception ignored) {}
        }
    }

    public Map<UUID, Location> getShopkeeperLocations() {
        return shopkeeperLocations;
    }
}

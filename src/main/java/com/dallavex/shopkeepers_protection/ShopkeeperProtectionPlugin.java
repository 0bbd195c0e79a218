/*
 * Keeps a live map from villager UUID to location. The map is loaded from shopkeepers.yml in the
 * data folder on enable, written back on disable, and shared with the listeners that update it and
 * cancel damage. A repeating task checks ten keys every 100 ticks. For each key with no loaded
 * villager behind it, the task spawns a new villager at the stored spot and moves the entry to the
 * new UUID. The skpro check command runs the same test over all keys at once and reports to the
 * sender.
 */
package com.dallavex.shopkeepers_protection;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import listener.ShopkeeperListener;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Villager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class ShopkeeperProtectionPlugin extends JavaPlugin implements TabExecutor {
    /**
     * A concurrent map because respawns add and remove keys while a stream or loop is iterating
     * its key set; its weakly consistent iterators allow that without a
     * ConcurrentModificationException.
     */
    private final Map<UUID, Location> shopkeeperLocations = new ConcurrentHashMap<>();
    private File shopkeeperFile;
    private FileConfiguration shopkeeperConfig;

    @Override
    public void onEnable() {
        // Loading comes before listener registration, so stored entries are in the map before the
        // first event or check.
        initializeConfig();
        getServer().getPluginManager().registerEvents(new ShopkeeperListener(this), this);
        getServer().getPluginManager().registerEvents(new ShopkeeperProtectionListener(this), this);

        Bukkit.getScheduler().runTaskLater(this, () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "shopkeeper reload"), 20L); // 1 second delay

        startShopkeeperCheckTask(); // Start the shopkeeper check task
        // Requires skpro to be declared in the plugin descriptor, or getCommand returns null here.
        getCommand("skpro").setExecutor(this);
    }

    @Override
    public void onDisable() {
        saveShopkeepers();
    }

    private void initializeConfig() {
        shopkeeperFile = new File(getDataFolder(), "shopkeepers.yml");
        if (!shopkeeperFile.exists()) {
            shopkeeperFile.getParentFile().mkdirs();
            try {
                shopkeeperFile.createNewFile();
            } catch (IOException ignored) {}
        }
        // An empty file created on first run loads as an empty configuration, so the map starts
        // empty.
        shopkeeperConfig = YamlConfiguration.loadConfiguration(shopkeeperFile);
        loadShopkeepers();
    }

    private void loadShopkeepers() {
        if (shopkeeperConfig.contains("shopkeepers")) {
            // Only top-level keys under shopkeepers are read; a key that is not a UUID throws and
            // is skipped, and a null location is also skipped.
            for (String key : shopkeeperConfig.getConfigurationSection("shopkeepers").getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(key);
                    Location location = shopkeeperConfig.getLocation("shopkeepers." + key);
                    if (location != null) {
                        shopkeeperLocations.put(uuid, location);
                    }
                } catch (IllegalArgumentException ignored) {}
            }
        }
    }

    private void saveShopkeepers() {
        // Clearing the section first drops UUIDs that left the map since load, such as ones
        // replaced by a respawn; otherwise they would reload next start.
        shopkeeperConfig.set("shopkeepers", null); // Clear previous entries
        for (Map.Entry<UUID, Location> entry : shopkeeperLocations.entrySet()) {
            shopkeeperConfig.set("shopkeepers." + entry.getKey(), entry.getValue());
        }
        try {
            // A failed save is silent, and entries changed since the last successful save are
            // lost.
            shopkeeperConfig.save(shopkeeperFile);
        } catch (IOException ignored) {}
    }

    private void startShopkeeperCheckTask() {
        new BukkitRunnable() {
            // Offset into the key order, kept across runs so that successive runs walk the whole
            // map.
            private int checked;

            @Override
            public void run() {
                int batchSize = 10; // Number of shopkeepers to check per run
                // With 25 keys, runs start at offsets 0, 10 and 20 and check 10, 10 and 5 keys;
                // checked then reaches 30 and resets to 0. Positions follow the map's current
                // iteration order, which can shift as respawns swap keys.
                if (checked >= shopkeeperLocations.size()) {
                    checked = 0;
                }
                // Each run examines at most ten keys, going on where the last run ended.
                shopkeeperLocations.keySet().stream()
                        .skip(checked)
                        .limit(batchSize)
                        .forEach(uuid -> {
                            Entity entity = Bukkit.getEntity(uuid);
                            // Bukkit.getEntity gives null for a villager whose chunk is not
                            // loaded, but respawnShopkeeper returns early for unloaded chunks, so
                            // no duplicate is spawned.
                            if (entity == null || !(entity instanceof Villager)) {
                                // Respawn shopkeeper if not found or not a villager
                                respawnShopkeeper(uuid);
                            }
                        });
                // Advances by the full batch even when fewer keys remained; the reset above
                // catches the overrun.
                checked += batchSize;
            }
        }.runTaskTimer(this, 0L, 100L); // Run every 5 seconds (20 ticks = 1 second, so 100 ticks = 5 seconds)
    }

    /**
     * Spawns a fresh villager at the stored location and moves the entry to the new villager's
     * UUID. An unknown UUID, or a place in an unloaded chunk, does nothing. Any exception, such as
     * a null world, leaves the map unchanged.
     */
    public void respawnShopkeeper(UUID uuid) {
        Location location = shopkeeperLocations.get(uuid);
        if (location != null) {
            try {
                // The shift by 4 turns block coordinates into chunk coordinates: block x 37 gives
                // chunk 2, and block x -1 gives chunk -1 because the shift floors.
                if (!location.getWorld().isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4)) {
                    return;
                }
                // Spawn the shopkeeper entity at the recorded location
                Villager villager = (Villager) location.getWorld().spawnEntity(location, EntityType.VILLAGER);

                // Track the new villager in place of the vanished one
                shopkeeperLocations.put(villager.getUniqueId(), location);
                // Removal comes after the put, so the location is always held under one key or the
                // other.
                shopkeeperLocations.remove(uuid);
            } catch (Exception ignored) {
            }
        }
    }

    public Map<UUID, Location> getShopkeeperLocations() {
        // Returns the live map, not a copy; the listeners read and mutate it directly.
        return shopkeeperLocations;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any other arguments return false, which makes Bukkit show the command's usage.
        if (command.getName().equalsIgnoreCase("skpro") && args.length > 0 && args[0].equalsIgnoreCase("check")) {
            if (sender.hasPermission("skpro.check")) {
                checkShopkeepers(sender);
                return true;
            } else {
                sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
                return true;
            }
        }
        return false;
    }

    private void checkShopkeepers(CommandSender sender) {
        boolean allPresent = true;
        // Unlike the timer task, this loop checks every key in one pass; keys added by respawns
        // during the loop may or may not be visited.
        for (UUID uuid : shopkeeperLocations.keySet()) {
            Entity entity = Bukkit.getEntity(uuid);
            if (entity == null || !(entity instanceof Villager)) {
                allPresent = false;
                sender.sendMessage(ChatColor.GREEN + " ^nazwa shopkeepera Vanished .. respawning...");
                respawnShopkeeper(uuid);
            }
        }

        // Also true for an empty map, so the all-present message is sent.
        if (allPresent) {
            sender.sendMessage(ChatColor.RED + "All of shopkeepers are on their place");
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (command.getName().equalsIgnoreCase("skpro") && args.length == 1) {
            // Offers only check, whatever prefix has been typed.
            return Arrays.asList("check");
        }
        return Collections.emptyList();
    }
}

/*
 * Drives the plugin through the stub server, checking both the map from getShopkeeperLocations and
 * the text the server prints. Each test builds a fresh server over a temporary plugins folder and
 * enables the plugin from the test class loader. The console helper runs lines with standard
 * output captured, and a digits-only line advances the scheduler that many ticks, so timed tasks
 * are checked tick by tick.
 */
package com.dallavex.shopkeepers_protection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShopkeeperProtectionPluginTest {
    @TempDir
    File plugins;
    private Server server;
    private Map<UUID, Location> tracked;

    @BeforeEach
    void start() throws Exception {
        server = new Server(plugins);
        // Fetched once, and the tests read it again after later commands.
        tracked = ((ShopkeeperProtectionPlugin) server.enable(getClass().getClassLoader())).getShopkeeperLocations();
    }

    private Entity spawn(EntityType type, double x, double z) {
        return server.getWorld("world").spawnEntity(new Location(server.getWorld("world"), x, 64, z), type);
    }

    /** A number runs that many ticks. */
    private String console(String... lines) {
        // Output is captured because the stub server and its console sender print through
        // System.out.
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        for (String line : lines) {
            if (line.matches("\\d+")) {
                for (int i = 0; i < Integer.parseInt(line); i++) {
                    Bukkit.getScheduler().tick();
                }
            } else {
                server.run(line);
            }
        }
        System.setOut(stdout);
        return out.toString();
    }

    private long loaded() {
        // Removed, killed or unloaded entities give null from Bukkit.getEntity, so they drop out
        // of this count.
        return tracked.keySet().stream().filter(uuid -> Bukkit.getEntity(uuid) != null).count();
    }

    @Test
    void enableCreatesTheFile() {
        assertTrue(new File(plugins, "ShopkeepersProtection/shopkeepers.yml").exists());
    }

    @Test
    void spawnedVillagersAreTrackedAtTheirSpawnPlace() {
        Entity villager = spawn(EntityType.VILLAGER, 1, 2);
        spawn(EntityType.ZOMBIE, 3, 4);
        assertEquals(Map.of(villager.getUniqueId(), villager.getLocation()), tracked);
    }

    @Test
    void onlyTrackedVillagersAreShielded() {
        UUID villager = spawn(EntityType.VILLAGER, 1, 2).getUniqueId();
        UUID zombie = spawn(EntityType.ZOMBIE, 3, 4).getUniqueId();
        // The zombie is not tracked, so only its damage goes through, while both hits on the
        // villager are cancelled, the direct one and the one from the zombie.
        assertEquals("Damage cancelled\nDamage cancelled\nDamage dealt\n",
                console("damage " + villager, "damage " + villager + " by " + zombie, "damage " + zombie));
    }

    @Test
    void deadVillagerIsDroppedAndNotRespawned() {
        assertFalse(console("kill " + spawn(EntityType.VILLAGER, 1, 2).getUniqueId(), "101").contains("Spawned"));
        assertTrue(tracked.isEmpty());
    }

    @Test
    void chunkUnloadStoresWhereTheVillagerStandsAndItIsNotRespawnedWhileUnloaded() {
        UUID uuid = spawn(EntityType.VILLAGER, 1, 1).getUniqueId();
        // Position 5, 9 gives blocks 5 and 9, and 5 >> 4 and 9 >> 4 are both 0, so unloading chunk
        // 0 0 takes the teleported villager and its new spot is the one stored.
        assertFalse(console("tp " + uuid + " 5 64 9", "unload 0 0", "101").contains("Spawned"));
        assertEquals("[world 5.0 64.0 9.0]", tracked.values().toString());
    }

    @Test
    void checkTaskChecksTenVillagersEveryHundredTicksGoingOnWhereTheLastRunEnded() {
        for (int i = 0; i < 12; i++) {
            spawn(EntityType.VILLAGER, i, i);
        }
        tracked.keySet().stream().skip(10).forEach(uuid -> console("remove " + uuid));
        assertFalse(console("100").contains("Spawned"));
        // Splitting on Spawned yields one piece more than the matches, so two spawn lines give
        // three pieces.
        assertEquals(2, console("1").split("Spawned").length - 1);
        assertEquals(12, tracked.size());
        assertEquals(12, loaded());
    }

    @Test
    void skproCheckRespawnsTheVanishedOrSaysAllAreInPlace() {
        console("remove " + spawn(EntityType.VILLAGER, 1, 1).getUniqueId());
        List<String> refused = new ArrayList<>();
        server.dispatchCommand(new CommandSender() {
            public boolean hasPermission(String permission) {
                return false;
            }

            public void sendMessage(String message) {
                refused.add(message);
            }
        }, "skpro check");
        assertEquals(List.of("\u00a7cYou do not have permission to use this command."), refused);
        assertEquals(0, loaded());
        assertTrue(console("skpro check").contains("Vanished .. respawning..."));
        assertEquals(1, loaded());
        // A bare skpro and an unknown argument each print the usage line, which Command.execute
        // sends only when the executor returns false.
        assertEquals("All of shopkeepers are on their place\n/skpro check\n/skpro check\n",
                console("skpro check", "skpro", "skpro other"));
    }

    @Test
    void tabCompletesCheckForTheFirstArgumentOnly() {
        // A trailing tab asks for completions: "skpro " gives the arguments [""] and the
        // suggestion check, while "skpro check " gives two arguments and an empty list, which
        // prints as a blank line.
        assertEquals("check\n\n", console("skpro \t", "skpro check \t"));
    }

    @Test
    void stopSavesPlacesAndEnableLoadsThemSkippingBadKeysAndEntriesWithoutPlace() throws Exception {
        UUID uuid = spawn(EntityType.VILLAGER, 1, 2).getUniqueId();
        server.stop();
        File file = new File(plugins, "ShopkeepersProtection/shopkeepers.yml");
        String saved = Files.readString(file.toPath());
        // The stub writes the place as a key-sorted map, which SnakeYAML dumps in flow style on
        // one line.
        assertEquals("shopkeepers:\n  " + uuid + ": {world: world, x: 1.0, y: 64.0, z: 2.0}\n", saved);
        // Adds a key that is not a UUID and an entry whose value is a plain string rather than a
        // place.
        Files.writeString(file.toPath(), saved + "  not-a-uuid: {world: world, x: 1, y: 2, z: 3}\n  "
                + UUID.randomUUID() + ": nowhere\n");
        start();
        assertEquals("{" + uuid + "=world 1.0 64.0 2.0}", tracked.toString());
        server.stop();
        assertEquals(saved, Files.readString(file.toPath()));
    }

    @Test
    void shopkeeperReloadIsDispatchedAtTickTwenty() {
        assertEquals("", console("19"));
        // Nothing here registers a shopkeeper command, so the dispatch on tick 20 shows up as the
        // server's unknown-command reply.
        assertEquals("Unknown command: shopkeeper reload\n", console("1"));
    }
}

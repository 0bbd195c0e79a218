// Stand-in for the Bukkit server API: one world, the plug-ins loaded from plugins/, and a console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    final World world = new World("world");
    final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final File pluginsFolder;
    final CommandSender console = new CommandSender() {
        public boolean hasPermission(String permission) {
            return true;
        }

        public void sendMessage(String message) {
            System.out.println(message.replaceAll("\u00a7.", ""));
        }
    };

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        for (File jar : server.pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"))) {
            server.enable(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        ScheduledExecutorService tickThread = Executors.newSingleThreadScheduledExecutor();
        tickThread.scheduleAtFixedRate(server.scheduler::tick, 50, 50, TimeUnit.MILLISECONDS);
        new BufferedReader(new InputStreamReader(System.in)).lines().takeWhile(line -> !line.trim().equals("stop"))
                .forEach(line -> tickThread.execute(() -> server.run(line)));
        tickThread.submit(server::stop).get();
        System.exit(0);
    }

    public JavaPlugin enable(ClassLoader loader) throws Exception {
        JavaPlugin plugin = JavaPlugin.load(loader, pluginsFolder);
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    public void run(String line) {
        if (line.endsWith("\t")) {
            String[] words = line.substring(0, line.length() - 1).split(" ", -1);
            Command command = getCommand(words[0]);
            System.out.println(command == null ? "" : String.join(" ",
                    command.tabComplete(console, words[0], Arrays.copyOfRange(words, 1, words.length))));
        } else if (!line.isBlank()) {
            dispatchCommand(console, line.trim());
        }
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" +");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        try {
            // Matches the name exactly, case included, while Bukkit's command map lowercases the
            // label first.
            Command command = getCommand(words[0]);
            if (command != null) {
                command.execute(sender, words[0], args);
                return true;
            }
            switch (words[0]) {
                case "summon" -> world.spawnEntity(location(args), EntityType.valueOf(args[0].toUpperCase()));
                case "tp" -> entity(args[0]).teleport(location(args));
                case "damage" -> {
                    EntityDamageEvent event = args.length > 2
                            ? new EntityDamageByEntityEvent(entity(args[2]), entity(args[0]))
                            : new EntityDamageEvent(entity(args[0]));
                    pluginManager.callEvent(event);
                    sender.sendMessage(event.isCancelled() ? "Damage cancelled" : "Damage dealt");
                }
                case "kill" -> {
                    pluginManager.callEvent(new EntityDeathEvent(entity(args[0])));
                    world.entities.remove(UUID.fromString(args[0]));
                }
                case "remove" -> world.entities.remove(entity(args[0]).getUniqueId());
                case "unload" -> {
                    world.unloadedChunks.add(List.of(Integer.parseInt(args[0]), Integer.parseInt(args[1])));
                    // Collects every entity in any unloaded chunk, not just the one named, into
                    // one event, while Bukkit fires a ChunkUnloadEvent for each chunk with only
                    // that chunk's entities.
                    Entity[] standing = world.entities.values().stream()
                            .filter(entity -> !world.isChunkLoaded(entity.getLocation().getBlockX() >> 4,
                                    entity.getLocation().getBlockZ() >> 4))
                            .toArray(Entity[]::new);
                    pluginManager.callEvent(new ChunkUnloadEvent(new Chunk(standing)));
                    // Unloaded entities are deleted and nothing loads a chunk again, while on
                    // Bukkit they stay with the chunk and return when it loads.
                    Arrays.stream(standing).forEach(entity -> world.entities.remove(entity.getUniqueId()));
                }
                default -> {
                    sender.sendMessage("Unknown command: " + commandLine);
                    return false;
                }
            }
            return true;
        } catch (RuntimeException e) {
            sender.sendMessage("Cannot run " + commandLine + ": " + e);
            return false;
        }
    }

    private Command getCommand(String name) {
        return plugins.stream().map(plugin -> plugin.getCommand(name)).filter(Objects::nonNull)
                .findFirst().orElse(null);
    }

    private Entity entity(String uuid) {
        return Objects.requireNonNull(world.entities.get(UUID.fromString(uuid)), "no loaded entity " + uuid);
    }

    private Location location(String[] args) {
        return new Location(world, Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }
}

// Stand-in for the Bukkit server API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Map<Long, List<Runnable>> due = new HashMap<>();
    private long currentTick;

    public void runTask(JavaPlugin plugin, Runnable task) {
        runTaskLater(plugin, task, 1);
    }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        due.computeIfAbsent(currentTick + Math.max(delay, 1), tick -> new ArrayList<>()).add(task);
    }

    /**
     * Tasks cannot be cancelled here and no handle is returned, while Bukkit's scheduler returns a
     * BukkitTask for that.
     */
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        runTaskLater(plugin, () -> {
            runTaskTimer(plugin, task, period, period);
            task.run();
        }, delay);
    }

    public void tick() {
        due.getOrDefault(++currentTick, List.of()).forEach(Runnable::run);
        due.remove(currentTick);
    }
}

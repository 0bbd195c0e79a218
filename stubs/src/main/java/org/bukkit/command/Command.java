// Stand-in for the Bukkit server API.
package org.bukkit.command;

import java.util.List;

public class Command {
    private final String name;
    private final String usage;
    private TabExecutor executor;

    public Command(String name, String usage) {
        this.name = name;
        this.usage = usage;
    }

    public String getName() {
        return name;
    }

    public void setExecutor(TabExecutor executor) {
        this.executor = executor;
    }

    public void execute(CommandSender sender, String label, String[] args) {
        // There is no permission check here, while Bukkit's PluginCommand tests any permission
        // that is set before calling the executor.
        if (!executor.onCommand(sender, this, label, args)) {
            sender.sendMessage(usage.replace("<command>", label));
        }
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return executor.onTabComplete(sender, this, alias, args);
    }
}

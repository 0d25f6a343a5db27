// Stand-in for Paper's API (stubs/): a command that plugin.yml declares, run through the executor and completer its plug-in sets.
package org.bukkit.command;

import java.util.List;

public final class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        List<String> completions = completer == null ? null : completer.onTabComplete(sender, this, label, args);
        return completions == null ? List.of() : completions;
    }
}

// Stand-in for Paper's API (stubs/): runs a command.
package org.bukkit.command;

import org.jetbrains.annotations.NotNull;

public interface CommandExecutor {
    boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args);
}

// Stand-in for Paper's API (stubs/): a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();

    boolean isCancelled();
}

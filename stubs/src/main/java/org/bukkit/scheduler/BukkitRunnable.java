// Stand-in for Paper's API (stubs/): a task that can schedule and cancel itself on its plug-in's server.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        task = plugin.getServer().runTaskTimer(this, delay, period);
        return task;
    }

    public void cancel() {
        task.cancel();
    }
}

/*
 * Tracks per-player selection sessions as countdown tasks keyed by UUID; a key present in that map
 * is what counts as an active session. start replaces any running session, and the task ends
 * itself on timeout, logout or removal of its key. A second map keeps the last inspection result
 * per player, which only remember replaces.
 */
package dev.minelor.obx.insight.session;

import dev.minelor.obx.insight.config.MessageService;
import dev.minelor.obx.insight.inspection.InspectionResult;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public final class InspectionSessionManager {
    private final JavaPlugin plugin;
    private final MessageService messages;
    private final Map<UUID, BukkitTask> sessions = new HashMap<>();
    private final Map<UUID, InspectionResult> previous = new HashMap<>();

    public InspectionSessionManager(JavaPlugin plugin, MessageService messages) {
        this.plugin = plugin;
        this.messages = messages;
    }

    public void start(Player player) {
        // Stopping any earlier timer first keeps one countdown per player.
        cancel(player, false);
        int timeout = plugin.getConfig().getInt("inspection.activation-timeout", 30);
        player.sendMessage(messages.component("inspection-enabled", Map.of("timeout", String.valueOf(timeout))));
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.8F, 1.2F);

        // Runs every 20 ticks (once a second at the normal tick rate) with no initial delay. With
        // a timeout of 30, the action bar shows 30 down to 1, then the 31st run expires the
        // session. A timeout of 0 or less expires it on the first run.
        BukkitTask task = new BukkitRunnable() {
            private int remaining = timeout;

            @Override
            public void run() {
                // A missing key means cancel or consume removed the session. The task stops
                // without a message in that case.
                if (!player.isOnline() || !sessions.containsKey(player.getUniqueId())) {
                    cancel();
                    return;
                }
                if (remaining <= 0) {
                    sessions.remove(player.getUniqueId());
                    player.sendMessage(messages.component("inspection-expired"));
                    cancel();
                    return;
                }
                player.sendActionBar(messages.component("inspection-action-bar", Map.of("timeout", String.valueOf(remaining))));
                remaining--;
            }
        }.runTaskTimer(plugin, 0L, 20L);

        // The first run is scheduled, not run inline, so this put lands before the task's first
        // containsKey check.
        sessions.put(player.getUniqueId(), task);
    }

    public boolean isActive(Player player) {
        return sessions.containsKey(player.getUniqueId());
    }

    public void consume(Player player) {
        cancel(player, false);
    }

    /**
     * notify only matters when a session existed. Cancelling an inactive player does nothing and
     * sends no message.
     */
    public void cancel(Player player, boolean notify) {
        BukkitTask task = sessions.remove(player.getUniqueId());
        if (task != null) {
            task.cancel();
            if (notify) {
                player.sendMessage(messages.component("inspection-cancelled"));
            }
        }
    }

    public void remember(Player player, InspectionResult result) {
        previous.put(player.getUniqueId(), result);
    }

    public InspectionResult previous(Player player) {
        return previous.get(player.getUniqueId());
    }
}

// Stand-in for Paper's server (stubs/): runs typed commands, delivers clicks to listeners, ticks timers, prints what players receive.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Paper's server is an interface, and its timers go through a scheduler that takes the owning
 * plug-in; this stub is a class that takes timers without a plug-in and adds click, tick and print
 * so a caller can drive clicks and game ticks by hand.
 */
public final class Server {
    private static final PlainTextComponentSerializer PLAIN_TEXT = PlainTextComponentSerializer.plainText();

    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager(this);
    private final List<Task> tasks = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(Component message) {
            print("console", message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private long currentTick;

    public Server(PrintStream out) {
        this.out = out;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public String getName() {
        return "Paper stand-in";
    }

    public String getVersion() {
        return "26.1.2-stand-in (MC: 26.1.2)";
    }

    public String getMinecraftVersion() {
        return "26.1.2";
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title);
    }

    /**
     * One line a message, as plain text behind its channel, e.g. "[chat] ...".
     */
    public void print(String channel, Component message) {
        out.println("[" + channel + "] " + PLAIN_TEXT.serialize(message));
    }

    /**
     * Runs "inspect reload" and the like through the command its plug-in declared.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.strip().split(" +");
        PluginCommand command = command(words[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * A trailing space starts a new, empty argument, as in a chat box.
     */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.stripLeading().split(" ", -1);
        PluginCommand command = command(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private PluginCommand command(String label) {
        // Only commands that loaded plug-ins declare are found here, so the server's built-in
        // commands do not exist in this stub.
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            PluginCommand command = plugin.getCommand(label);
            if (command != null) {
                return command;
            }
        }
        return null;
    }

    /**
     * Clicks a slot of the open menu (top) or of the player's own inventory below it. A click that
     * no listener cancels picks the item up onto the cursor, out of its slot.
     */
    public InventoryClickEvent click(Player player, boolean top, int slot, boolean leftClick) {
        InventoryView view = player.getOpenInventory();
        Inventory clicked = top ? view.getTopInventory() : view.getBottomInventory();
        int rawSlot = top ? slot : view.getTopInventory().getSize() + slot;
        InventoryClickEvent event = new InventoryClickEvent(view, player, clicked, slot, rawSlot, leftClick);
        pluginManager.callEvent(event);
        ItemStack item = clicked.getItem(slot);
        // In this stub any click that is not cancelled empties the whole slot, left or right,
        // whereas in Minecraft a right click picks up only half the stack.
        if (!event.isCancelled() && item != null) {
            clicked.setItem(slot, null);
            print("cursor", Component.text("picked up " + item.getType().getKey() + " x" + item.getAmount()));
        }
        return event;
    }

    /**
     * A delay of 0 still waits for the next tick, as on a real server.
     */
    public BukkitTask runTaskTimer(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + Math.max(1, delay), Math.max(1, period));
        tasks.add(task);
        return task;
    }

    public void tick(long ticks) {
        for (long count = 0; count < ticks; count++) {
            currentTick++;
            for (Task task : List.copyOf(tasks)) {
                if (!task.cancelled && task.nextRun <= currentTick) {
                    task.nextRun += task.period;
                    task.runnable.run();
                }
            }
            tasks.removeIf(Task::isCancelled);
        }
    }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        private Task(Runnable runnable, long nextRun, long period) {
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}

// Stand-in for Paper's API (stubs/): an online player who starts with every permission; what they receive is printed a line each.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/**
 * Unlike a real player, this stub is always online, stands at a fixed location and holds every
 * permission until setPermission revokes it, and it prints messages, action bars and sounds
 * through the server instead of sending them.
 */
public final class Player implements CommandSender {
    private final Server server;
    private final UUID uniqueId;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Set<String> revoked = new HashSet<>();
    private InventoryView openView;

    public Player(Server server, String name) {
        this.server = server;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // With no menu open, the view's top is the player's own crafting grid.
        this.openView = new InventoryView(new Inventory(null, 5, Component.text("Crafting")), inventory);
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isOnline() {
        return true;
    }

    @Override
    public boolean hasPermission(String permission) {
        return !revoked.contains(permission);
    }

    /**
     * Revokes a node (false) or grants it back (true).
     */
    public void setPermission(String permission, boolean value) {
        if (value) {
            revoked.remove(permission);
        } else {
            revoked.add(permission);
        }
    }

    @Override
    public void sendMessage(Component message) {
        server.print("chat", message);
    }

    public void sendActionBar(Component message) {
        server.print("action bar", message);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("sound", Component.text(sound.name().toLowerCase(Locale.ROOT) + " volume " + volume + " pitch " + pitch));
    }

    public Location getLocation() {
        return new Location(0, 64, 0);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(top, inventory);
        server.print("menu", openView.title());
        return openView;
    }

    public InventoryView getOpenInventory() {
        return openView;
    }
}

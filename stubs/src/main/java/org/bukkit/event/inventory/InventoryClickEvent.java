// Stand-in for Paper's API (stubs/): a click on a slot of the view that a player has open.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Paper's event, this stub keeps only a left-click flag instead of a click type and action,
 * and getWhoClicked gives a Player, not a HumanEntity.
 */
public final class InventoryClickEvent {
    private final InventoryView view;
    private final Player player;
    private final Inventory clickedInventory;
    private final int slot;
    private final int rawSlot;
    private final boolean leftClick;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, Player player, Inventory clickedInventory, int slot, int rawSlot, boolean leftClick) {
        this.view = view;
        this.player = player;
        this.clickedInventory = clickedInventory;
        this.slot = slot;
        this.rawSlot = rawSlot;
        this.leftClick = leftClick;
    }

    public InventoryView getView() {
        return view;
    }

    public Player getWhoClicked() {
        return player;
    }

    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    public ItemStack getCurrentItem() {
        return clickedInventory.getItem(slot);
    }

    public boolean isLeftClick() {
        return leftClick;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}

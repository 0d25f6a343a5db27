// Stand-in for Paper's API (stubs/): numbered slots of items with a holder and a title.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return items.length;
    }

    /**
     * An empty slot gives null. The stack itself is returned, so changing it changes the slot.
     */
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType() == Material.AIR ? null : item;
    }
}

// Stand-in for Paper's API (stubs/): a player's 36 slots, 4 armour slots and the off hand (slot 40); the main hand is slot 0.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;

public final class PlayerInventory extends Inventory {
    public static final int OFF_HAND_SLOT = 40;

    public PlayerInventory() {
        super(null, 41, Component.text("Inventory"));
    }

    public ItemStack getItemInMainHand() {
        return orAir(getItem(0));
    }

    public ItemStack getItemInOffHand() {
        return orAir(getItem(OFF_HAND_SLOT));
    }

    // An empty hand comes back as AIR, never as null.
    private static ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR) : item;
    }
}

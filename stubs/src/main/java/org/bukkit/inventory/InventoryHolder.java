// Stand-in for Paper's API (stubs/): what owns an inventory, such as a plug-in's menu.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}

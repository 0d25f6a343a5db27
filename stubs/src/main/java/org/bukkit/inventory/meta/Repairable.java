// Stand-in for Paper's API (stubs/): meta with an anvil repair cost.
package org.bukkit.inventory.meta;

public interface Repairable extends ItemMeta {
    boolean hasRepairCost();

    int getRepairCost();
}

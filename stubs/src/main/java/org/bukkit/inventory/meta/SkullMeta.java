// Stand-in for Paper's API (stubs/): a player head; no stand-in item carries it.
package org.bukkit.inventory.meta;

public interface SkullMeta extends ItemMeta {
    boolean hasOwner();
}

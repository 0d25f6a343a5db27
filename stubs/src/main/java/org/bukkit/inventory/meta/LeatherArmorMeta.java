// Stand-in for Paper's API (stubs/): dyed leather armour; no stand-in item carries it, so its colour is left untyped.
package org.bukkit.inventory.meta;

public interface LeatherArmorMeta extends ItemMeta {
    Object getColor();
}

// Stand-in for Paper's API (stubs/): a firework rocket; no stand-in item carries it.
package org.bukkit.inventory.meta;

public interface FireworkMeta extends ItemMeta {
    int getPower();

    int getEffectsSize();
}

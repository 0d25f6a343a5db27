// Stand-in for Paper's API (stubs/): a filled map; no stand-in item carries it.
package org.bukkit.inventory.meta;

public interface MapMeta extends ItemMeta {
    boolean hasMapView();
}

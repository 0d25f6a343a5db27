// Stand-in for Paper's API (stubs/): a potion's custom effects; no stand-in item carries it.
package org.bukkit.inventory.meta;

import java.util.List;

public interface PotionMeta extends ItemMeta {
    List<?> getCustomEffects();
}

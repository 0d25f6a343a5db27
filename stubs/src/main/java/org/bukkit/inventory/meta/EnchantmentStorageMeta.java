// Stand-in for Paper's API (stubs/): an enchanted book's stored enchantments; no stand-in item carries it.
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public interface EnchantmentStorageMeta extends ItemMeta {
    Map<Enchantment, Integer> getStoredEnchants();
}

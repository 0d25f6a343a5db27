// Stand-in for Paper's API (stubs/): meta of an item that wears out.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    boolean hasDamage();

    int getDamage();

    void setDamage(int damage);
}

// Stand-in for Paper's API (stubs/): a few enchantments with their standard maximum levels.
package org.bukkit.enchantments;

import java.util.Locale;

import org.bukkit.NamespacedKey;

public enum Enchantment {
    SHARPNESS(5),
    UNBREAKING(3),
    MENDING(1),
    EFFICIENCY(5),
    PROTECTION(4),
    FORTUNE(3),
    LOOTING(3),
    FIRE_ASPECT(2),
    KNOCKBACK(2),
    POWER(5),
    SILK_TOUCH(1);

    private final int maxLevel;

    Enchantment(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    public int getMaxLevel() {
        return maxLevel;
    }
}

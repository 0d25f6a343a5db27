// Stand-in for Paper's API (stubs/): a few attributes that modifiers can change.
package org.bukkit.attribute;

import java.util.Locale;

import org.bukkit.NamespacedKey;

public enum Attribute {
    ATTACK_DAMAGE,
    ATTACK_SPEED;

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}

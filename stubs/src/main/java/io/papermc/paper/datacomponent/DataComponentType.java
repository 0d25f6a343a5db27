// Stand-in for Paper's API (stubs/): a kind of data component an item can carry.
package io.papermc.paper.datacomponent;

import org.bukkit.NamespacedKey;

public interface DataComponentType {
    NamespacedKey getKey();

    boolean isPersistent();

    interface Valued<T> extends DataComponentType {
    }
}

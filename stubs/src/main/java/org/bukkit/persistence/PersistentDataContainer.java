// Stand-in for Paper's API (stubs/): keyed values that plug-ins store on an item.
package org.bukkit.persistence;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;

public final class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public Set<NamespacedKey> getKeys() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(values.keySet()));
    }

    /**
     * True only when the key holds a value of that type.
     */
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        return has(key, type) ? type.getComplexType().cast(values.get(key)) : null;
    }

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // Paper rejects a null value with IllegalArgumentException; here null is stored, and has()
        // then reports false for that key.
        values.put(key, type.getComplexType().cast(value));
    }

    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}

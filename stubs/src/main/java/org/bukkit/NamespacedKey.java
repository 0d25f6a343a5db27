// Stand-in for Paper's API (stubs/): a "namespace:key" pair.
package org.bukkit;

import java.util.Locale;

public record NamespacedKey(String namespace, String key) {

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    /**
     * "shop:price" gives shop and price; a bare "price" falls into the minecraft namespace.
     */
    public static NamespacedKey fromString(String text) {
        String lowered = text.toLowerCase(Locale.ROOT);
        int colon = lowered.indexOf(':');
        return colon < 0 ? minecraft(lowered) : new NamespacedKey(lowered.substring(0, colon), lowered.substring(colon + 1));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}

// Stand-in for Paper's API (stubs/): the data components the stand-in derives from an item's meta.
package io.papermc.paper.datacomponent;

import com.google.common.collect.Multimap;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.kyori.adventure.text.Component;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Only six component types exist in this stub, far fewer than in Paper, and each one gets its
 * value by reading an ItemMeta, giving null where the meta leaves it unset, rather than from the
 * item's own component data.
 */
public final class DataComponentTypes {
    public static final DataComponentType.Valued<Component> CUSTOM_NAME =
            type("custom_name", meta -> meta.hasDisplayName() ? meta.displayName() : null);
    public static final DataComponentType.Valued<List<Component>> LORE =
            type("lore", meta -> meta.hasLore() ? meta.lore() : null);
    public static final DataComponentType.Valued<Map<Enchantment, Integer>> ENCHANTMENTS =
            type("enchantments", meta -> meta.getEnchants().isEmpty() ? null : meta.getEnchants());
    public static final DataComponentType.Valued<Integer> DAMAGE =
            type("damage", meta -> meta instanceof Damageable damageable && damageable.hasDamage() ? damageable.getDamage() : null);
    public static final DataComponentType.Valued<Multimap<Attribute, AttributeModifier>> ATTRIBUTE_MODIFIERS =
            type("attribute_modifiers", ItemMeta::getAttributeModifiers);
    public static final DataComponentType.Valued<PersistentDataContainer> CUSTOM_DATA =
            type("custom_data", meta -> meta.getPersistentDataContainer().getKeys().isEmpty() ? null : meta.getPersistentDataContainer());

    public static final List<DataComponentType.Valued<?>> ALL = List.of(CUSTOM_NAME, LORE, ENCHANTMENTS, DAMAGE, ATTRIBUTE_MODIFIERS, CUSTOM_DATA);

    private DataComponentTypes() {
    }

    /**
     * The component's value on that meta, or null when the meta does not set it.
     */
    @SuppressWarnings("unchecked")
    public static <T> T read(DataComponentType.Valued<T> type, ItemMeta meta) {
        return ((Type<T>) type).reader().apply(meta);
    }

    private static <T> Type<T> type(String key, Function<ItemMeta, T> reader) {
        return new Type<>(NamespacedKey.minecraft(key), reader);
    }

    private record Type<T>(NamespacedKey getKey, Function<ItemMeta, T> reader) implements DataComponentType.Valued<T> {
        @Override
        public boolean isPersistent() {
            return true;
        }
    }
}

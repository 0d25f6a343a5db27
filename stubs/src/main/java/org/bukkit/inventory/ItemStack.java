// Stand-in for Paper's API (stubs/): a stack of one material; its meta is null until something is set on it.
package org.bukkit.inventory;

import io.papermc.paper.datacomponent.DataComponentType;
import io.papermc.paper.datacomponent.DataComponentTypes;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.BasicItemMeta;
import org.bukkit.inventory.meta.ItemMeta;

public final class ItemStack {
    private final Material type;
    private final int amount;
    private BasicItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.copy();
        return copy;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /**
     * A copy: a fresh empty meta when none is set, null for air.
     */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) {
            return null;
        }
        return meta == null ? new BasicItemMeta() : meta.copy();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : ((BasicItemMeta) itemMeta).copy();
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return meta == null ? Map.of() : meta.getEnchants();
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        if (meta == null) {
            meta = new BasicItemMeta();
        }
        meta.addEnchant(enchantment, level, true);
    }

    /**
     * The components that the item's own meta sets; a material's defaults are not listed.
     */
    public Set<DataComponentType> getDataTypes() {
        Set<DataComponentType> types = new LinkedHashSet<>();
        for (DataComponentType.Valued<?> type : DataComponentTypes.ALL) {
            if (getData(type) != null) {
                types.add(type);
            }
        }
        return types;
    }

    public boolean hasData(DataComponentType type) {
        return getDataTypes().contains(type);
    }

    public <T> T getData(DataComponentType.Valued<T> type) {
        return meta == null ? null : DataComponentTypes.read(type, meta);
    }

    // Every component the stand-in reports is set by the item itself, so each one is an override.
    public boolean isDataOverridden(DataComponentType type) {
        return hasData(type);
    }

    public Map<String, Object> serialize() {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("type", type.name());
        if (amount != 1) {
            values.put("amount", amount);
        }
        if (meta != null) {
            values.put("meta", meta.serialize());
        }
        return values;
    }
}

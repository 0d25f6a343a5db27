// Stand-in for Paper's API (stubs/): the materials that the plug-in, its menus and the console use.
package org.bukkit;

import io.papermc.paper.datacomponent.DataComponentType;
import io.papermc.paper.datacomponent.DataComponentTypes;

import java.util.Locale;

public enum Material {
    AIR(64, 0),
    STONE(64, 0),
    DIAMOND(64, 0),
    STICK(64, 0),
    APPLE(64, 0),
    ENDER_PEARL(16, 0),
    DIAMOND_SWORD(1, 1561),
    NETHERITE_SWORD(1, 2031),
    IRON_PICKAXE(1, 250),
    BOW(1, 384),
    RECOVERY_COMPASS(64, 0),
    NAME_TAG(64, 0),
    ENCHANTED_BOOK(1, 0),
    COMPARATOR(64, 0),
    ENDER_CHEST(64, 0),
    SPYGLASS(1, 0),
    COMMAND_BLOCK(64, 0),
    BOOK(64, 0),
    WRITABLE_BOOK(1, 0),
    PAPER(64, 0),
    ARROW(64, 0),
    BARRIER(64, 0),
    CLOCK(64, 0);

    private final int maxStackSize;
    private final short maxDurability;

    Material(int maxStackSize, int maxDurability) {
        this.maxStackSize = maxStackSize;
        this.maxDurability = (short) maxDurability;
    }

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    /**
     * Every item carries empty lore, enchantments and attribute modifiers by default; damage only
     * items that wear out. A custom name and custom data are never defaults.
     */
    public boolean hasDefaultData(DataComponentType type) {
        if (type == DataComponentTypes.DAMAGE) {
            return maxDurability > 0;
        }
        return type != DataComponentTypes.CUSTOM_NAME && type != DataComponentTypes.CUSTOM_DATA;
    }
}

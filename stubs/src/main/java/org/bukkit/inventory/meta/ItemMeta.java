// Stand-in for Paper's API (stubs/): what an item carries beyond its material and amount.
package org.bukkit.inventory.meta;

import com.google.common.collect.Multimap;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Declares only part of Paper's ItemMeta: setters such as setUnbreakable and addItemFlags, which
 * the real interface has, are absent.
 */
public interface ItemMeta {
    boolean hasDisplayName();

    Component displayName();

    void displayName(Component displayName);

    boolean hasLore();

    List<Component> lore();

    void lore(List<Component> lore);

    Map<Enchantment, Integer> getEnchants();

    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    Set<ItemFlag> getItemFlags();

    boolean isUnbreakable();

    boolean hasEnchantmentGlintOverride();

    boolean getEnchantmentGlintOverride();

    boolean hasCustomModelDataComponent();

    CustomModelDataComponent getCustomModelDataComponent();

    boolean hasAttributeModifiers();

    Multimap<Attribute, AttributeModifier> getAttributeModifiers();

    boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier);

    PersistentDataContainer getPersistentDataContainer();
}

// Stand-in for Paper's API (stubs/): the one meta every stand-in item gets: name, lore, enchantments, modifiers, damage and persistent data.
package org.bukkit.inventory.meta;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import io.papermc.paper.datacomponent.DataComponentType;
import io.papermc.paper.datacomponent.DataComponentTypes;

import java.util.Collections;
import java.util.LinkedHashMap;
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
 * Holds only name, lore, enchantments, modifiers, damage and persistent data; repair cost is
 * always unset and 0, whereas Paper's meta can store one.
 */
public final class BasicItemMeta implements Damageable, Repairable {
    private Component displayName;
    private List<Component> lore;
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private final Multimap<Attribute, AttributeModifier> modifiers = ArrayListMultimap.create();
    private final PersistentDataContainer container;
    private int damage;

    public BasicItemMeta() {
        this.container = new PersistentDataContainer();
    }

    private BasicItemMeta(BasicItemMeta other) {
        this.displayName = other.displayName;
        this.lore = other.lore;
        this.enchants.putAll(other.enchants);
        this.modifiers.putAll(other.modifiers);
        this.container = other.container.copy();
        this.damage = other.damage;
    }

    /**
     * Items hand out and take in copies, as the server does, so an edit shows only once it is set
     * back on the item.
     */
    public BasicItemMeta copy() {
        return new BasicItemMeta(this);
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<Component> lore() {
        return lore;
    }

    @Override
    public void lore(List<Component> lore) {
        this.lore = lore == null ? null : List.copyOf(lore);
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return Collections.unmodifiableMap(enchants);
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // Paper returns true only when the meta changed and also rejects levels below the
        // enchantment's start level; here re-adding the same level still returns true, and only
        // the maximum is checked.
        if (!ignoreLevelRestriction && level > enchantment.getMaxLevel()) {
            return false;
        }
        enchants.put(enchantment, level);
        return true;
    }

    // Nothing in the stand-in hides tooltip parts, sets unbreakable, a glint or custom model data.
    @Override
    public Set<ItemFlag> getItemFlags() {
        return Set.of();
    }

    @Override
    public boolean isUnbreakable() {
        return false;
    }

    @Override
    public boolean hasEnchantmentGlintOverride() {
        return false;
    }

    @Override
    public boolean getEnchantmentGlintOverride() {
        throw new IllegalStateException("No glint override is set.");
    }

    @Override
    public boolean hasCustomModelDataComponent() {
        return false;
    }

    @Override
    public CustomModelDataComponent getCustomModelDataComponent() {
        throw new IllegalStateException("No custom model data is set.");
    }

    @Override
    public boolean hasAttributeModifiers() {
        return !modifiers.isEmpty();
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers() {
        return modifiers.isEmpty() ? null : ImmutableMultimap.copyOf(modifiers);
    }

    @Override
    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        // Paper throws IllegalArgumentException when the modifier is already present; here a
        // duplicate is added again, since an ArrayListMultimap keeps duplicates and its put always
        // returns true.
        return modifiers.put(attribute, modifier);
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    @Override
    public boolean hasDamage() {
        return damage > 0;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public boolean hasRepairCost() {
        return false;
    }

    @Override
    public int getRepairCost() {
        return 0;
    }

    /**
     * Only what is set, keyed by its component name, as the data components read it.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> values = new LinkedHashMap<>();
        for (DataComponentType.Valued<?> type : DataComponentTypes.ALL) {
            Object value = DataComponentTypes.read(type, this);
            if (value != null) {
                values.put(type.getKey().getKey(), value);
            }
        }
        return values;
    }
}

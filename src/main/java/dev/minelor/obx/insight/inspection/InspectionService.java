/*
 * Builds a read-only inspection report for an item stack. inspect clones the stack, reads its meta
 * once, and passes both through a fixed sequence of section builders. Each builder returns an
 * InspectionSection of display lines and appends human-readable warnings to one shared findings
 * list. Overview, appearance, enchantments and attributes always run; components, persistent data,
 * specialized meta and raw data run only when their "features." config flag is true or absent.
 * classify runs after every section and reads the collected findings, so it can only see warnings
 * that earlier sections produced.
 */
package dev.minelor.obx.insight.inspection;

import com.google.common.collect.Multimap;

import io.papermc.paper.datacomponent.DataComponentType;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.Repairable;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class InspectionService {
    /**
     * The section serializer keeps formatting as section-sign codes for display, while the plain
     * serializer strips all styling so the bare text of a name can be compared.
     */
    private static final LegacyComponentSerializer LEGACY_TEXT = LegacyComponentSerializer.legacySection();
    private static final PlainTextComponentSerializer PLAIN_TEXT = PlainTextComponentSerializer.plainText();

    private final JavaPlugin plugin;
    /**
     * Cached once at construction and used only to match persistent-data namespaces against
     * installed plugins.
     */
    private final PluginManager pluginManager;

    public InspectionService(JavaPlugin plugin) {
        this.plugin = plugin;
        this.pluginManager = plugin.getServer().getPluginManager();
    }

    /**
     * The clone is what gets read and stored in the result, so later edits to the caller's stack
     * do not change the report. meta is null for stacks without meta, and every section builder
     * accepts that. Sections are added in display order, and findings accumulate in that same
     * order.
     */
    public InspectionResult inspect(ItemStack item) {
        ItemStack snapshot = item.clone();
        ItemMeta meta = snapshot.getItemMeta();
        List<String> findings = new ArrayList<>();
        List<InspectionSection> sections = new ArrayList<>();
        sections.add(overview(snapshot, meta, findings));
        sections.add(appearance(snapshot, meta, findings));
        sections.add(enchantments(snapshot, meta, findings));
        sections.add(attributes(meta, findings));
        if (featureEnabled("components")) {
            sections.add(components(snapshot, findings));
        }
        if (featureEnabled("persistent-data")) {
            sections.add(persistentData(meta, findings));
        }
        if (featureEnabled("specialized-meta")) {
            sections.add(specialized(meta, findings));
        }
        if (featureEnabled("raw-data")) {
            sections.add(raw(snapshot, meta));
        }
        // Both lists are copied into unmodifiable lists, so neither the caller nor this service
        // can change the result's sections or findings afterwards.
        return new InspectionResult(
            snapshot,
            Instant.now(),
            readable(snapshot.getType().name()),
            snapshot.getType().getKey().toString(),
            classify(meta, findings),
            List.copyOf(sections),
            List.copyOf(findings)
        );
    }

    private InspectionSection overview(ItemStack item, ItemMeta meta, List<String> findings) {
        List<String> lines = new ArrayList<>();
        lines.add("Material: " + readable(item.getType().name()));
        lines.add("Key: " + item.getType().getKey());
        lines.add("Amount: " + item.getAmount());
        lines.add("Maximum Stack: " + item.getMaxStackSize());
        lines.add("Custom: " + (item.hasItemMeta() ? "Yes" : "No"));
        // Durability is shown only for materials with a positive maximum. Remaining durability is
        // clamped at zero: max 250 with damage 40 gives "210 / 250", and damage 260 gives "0 /
        // 250" rather than a negative number.
        if (meta instanceof Damageable damageable && item.getType().getMaxDurability() > 0) {
            int max = item.getType().getMaxDurability();
            int remaining = Math.max(0, max - damageable.getDamage());
            lines.add("Durability: " + remaining + " / " + max);
        }
        if (meta != null) {
            lines.add("Unbreakable: " + yesNo(meta.isUnbreakable()));
            if (!meta.getItemFlags().isEmpty()) {
                lines.add("Item Flags: " + meta.getItemFlags().size());
            }
            if (meta.hasEnchantmentGlintOverride()) {
                lines.add("Glint Override: " + meta.getEnchantmentGlintOverride());
                findings.add("Enchantment glint override is present.");
            }
            if (hasCustomModelData(meta)) {
                lines.add("Custom Model Data: " + customModelData(meta));
                findings.add("Custom model data is present.");
            }
        }
        // A stack without meta reports zero differences rather than calling countDifferences with
        // null.
        int differences = meta == null ? 0 : countDifferences(item, meta);
        lines.add("Differences from vanilla: " + differences);
        return new InspectionSection("overview", "Overview", Material.RECOVERY_COMPASS, lines, 0);
    }

    private InspectionSection appearance(ItemStack item, ItemMeta meta, List<String> findings) {
        List<String> lines = new ArrayList<>();
        // With no meta the section is still returned, but with no lines, so the section list keeps
        // the same shape.
        if (meta == null) {
            return new InspectionSection("appearance", "Appearance", Material.NAME_TAG, lines, 0);
        }
        if (meta.hasDisplayName()) {
            Component displayName = meta.displayName();
            lines.add("Display Name: " + LEGACY_TEXT.serialize(displayName));
            lines.add("Plain Name: " + PLAIN_TEXT.serialize(displayName));
            findings.add("Custom display name detected.");
        } else {
            lines.add("Display Name: Default");
        }
        // Both checks are needed because lore() is read separately and may still be null. The null
        // check keeps the size call below from failing.
        if (meta.hasLore() && meta.lore() != null) {
            List<Component> lore = meta.lore();
            lines.add("Lore Lines: " + lore.size());
            // Lore lines are numbered from 1 for display, while the list index starts at 0.
            for (int index = 0; index < lore.size(); index++) {
                lines.add((index + 1) + ". " + LEGACY_TEXT.serialize(lore.get(index)));
            }
        } else {
            lines.add("Lore: None");
        }
        if (!meta.getItemFlags().isEmpty()) {
            lines.add("Item Flags:");
            for (ItemFlag flag : meta.getItemFlags()) {
                lines.add("- " + flag.name());
            }
            // Any flag at all triggers this finding, whichever flags are set.
            findings.add("Hidden tooltip data may be present.");
        }
        if (hasCustomModelData(meta)) {
            lines.add("Custom Model Data: " + customModelData(meta));
        }
        lines.add("Material Model: " + item.getType().getKey());
        return new InspectionSection("appearance", "Appearance", Material.NAME_TAG, lines, 0);
    }

    private InspectionSection enchantments(ItemStack item, ItemMeta meta, List<String> findings) {
        List<String> lines = new ArrayList<>();
        // Enchantments applied to the stack and those stored in a book both go into one list,
        // tagged "Active" or "Stored". Each enchantment adds four or five lines, so an empty list
        // means neither source had any.
        for (Map.Entry<Enchantment, Integer> entry : item.getEnchantments().entrySet()) {
            addEnchantment(lines, findings, entry.getKey(), entry.getValue(), "Active");
        }
        if (meta instanceof EnchantmentStorageMeta storageMeta) {
            for (Map.Entry<Enchantment, Integer> entry : storageMeta.getStoredEnchants().entrySet()) {
                addEnchantment(lines, findings, entry.getKey(), entry.getValue(), "Stored");
            }
        }
        if (lines.isEmpty()) {
            lines.add("No enchantments found.");
        }
        return new InspectionSection("enchantments", "Enchantments", Material.ENCHANTED_BOOK, lines, 0);
    }

    private void addEnchantment(List<String> lines, List<String> findings, Enchantment enchantment, int level, String type) {
        int max = enchantment.getMaxLevel();
        lines.add(readable(enchantment.getKey().getKey()) + " " + level);
        lines.add("Key: " + enchantment.getKey());
        lines.add("Type: " + type);
        lines.add("Standard Maximum: " + max);
        // Only a level strictly above the enchantment's own maximum is flagged. For example, level
        // 10 against a maximum of 5 is unsafe, while level 5 is valid.
        if (level > max) {
            lines.add("Status: Unsafe level");
            findings.add("Enchantment level exceeds normal maximum: " + enchantment.getKey());
        } else {
            lines.add("Status: Valid");
        }
    }

    private InspectionSection attributes(ItemMeta meta, List<String> findings) {
        List<String> lines = new ArrayList<>();
        // Two early exits share the same message: one for missing meta or no modifiers, and one
        // for a modifier map that comes back null or empty.
        if (meta == null || !meta.hasAttributeModifiers()) {
            lines.add("No modifiers found.");
            return new InspectionSection("attributes", "Attributes", Material.NETHERITE_SWORD, lines, 0);
        }
        Multimap<Attribute, AttributeModifier> modifiers = meta.getAttributeModifiers();
        if (modifiers == null || modifiers.isEmpty()) {
            lines.add("No modifiers found.");
            return new InspectionSection("attributes", "Attributes", Material.NETHERITE_SWORD, lines, 0);
        }
        // entries yields every attribute and modifier pair, so an attribute carrying two modifiers
        // produces two separate four-line blocks.
        for (Map.Entry<Attribute, AttributeModifier> entry : modifiers.entries()) {
            Attribute attribute = entry.getKey();
            AttributeModifier modifier = entry.getValue();
            lines.add(readable(attribute.getKey().getKey()));
            lines.add("Amount: " + modifier.getAmount());
            lines.add("Operation: " + readable(modifier.getOperation().name()));
            // The slot group is compared by its text, case-insensitively, so only a group printing
            // as "any" raises the every-slot finding.
            String slotGroup = modifier.getSlotGroup().toString();
            lines.add("Slot Group: " + readable(slotGroup));
            if (slotGroup.equalsIgnoreCase("any")) {
                findings.add("Attribute modifier applies to every slot.");
            }
        }
        return new InspectionSection("attributes", "Attributes", Material.NETHERITE_SWORD, lines, 0);
    }

    private InspectionSection components(ItemStack item, List<String> findings) {
        List<String> lines = new ArrayList<>();
        // Types are sorted by their key string, so the listing order is stable between inspections
        // of the same item.
        List<DataComponentType> types = item.getDataTypes()
            .stream()
            .sorted(Comparator.comparing(type -> type.getKey().toString()))
            .toList();
        if (types.isEmpty()) {
            lines.add("No explicit data components found.");
            return new InspectionSection("components", "Components", Material.COMPARATOR, lines, 0);
        }
        for (DataComponentType type : types) {
            lines.add(type.getKey().toString());
            lines.add("Persistent: " + yesNo(type.isPersistent()));
            lines.add("Source: " + (item.isDataOverridden(type) ? "Explicit override" : "Default or inherited"));
            lines.add("Default Present: " + yesNo(hasDefaultData(item.getType(), type)));
            lines.add("Value: " + componentValue(item, type));
        }
        // The finding reports the count of every component type returned for the stack, including
        // types that are only default or inherited.
        findings.add("Explicit data components detected: " + types.size());
        return new InspectionSection("components", "Components", Material.COMPARATOR, lines, 0);
    }

    /**
     * Valued types are read as Object, since only toString is used. Types without a value report
     * presence only.
     */
    private String componentValue(ItemStack item, DataComponentType type) {
        if (type instanceof DataComponentType.Valued<?> valued) {
            Object value = item.getData(valued);
            return value == null ? "None" : value.toString();
        }
        return item.hasData(type) ? "Present" : "Not present";
    }

    /**
     * An IllegalArgumentException from the lookup is reported as "No", so one unsupported type
     * cannot abort the whole components section.
     */
    private boolean hasDefaultData(Material material, DataComponentType type) {
        try {
            return material.hasDefaultData(type);
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }

    private InspectionSection persistentData(ItemMeta meta, List<String> findings) {
        List<String> lines = new ArrayList<>();
        if (meta == null) {
            lines.add("No persistent data found.");
            return new InspectionSection("persistent-data", "Persistent Data", Material.ENDER_CHEST, lines, 0);
        }
        PersistentDataContainer container = meta.getPersistentDataContainer();
        // A stack whose container has no keys gets the same message as a stack with no meta.
        if (container.getKeys().isEmpty()) {
            lines.add("No persistent data found.");
            return new InspectionSection("persistent-data", "Persistent Data", Material.ENDER_CHEST, lines, 0);
        }
        // For each key, the type is detected first and that label then selects how preview reads
        // the value, so the two methods must use identical labels.
        for (NamespacedKey key : container.getKeys()) {
            String type = detectType(container, key);
            String value = preview(container, key, type);
            lines.add(key.toString());
            lines.add("Namespace: " + key.getNamespace());
            lines.add("Type: " + type);
            lines.add("Value: " + value);
            // Keys in the minecraft and bukkit namespaces are not matched. Any other namespace is
            // looked up as a plugin name, and a miss adds a finding whose "PDC namespace" text is
            // what classify searches for.
            if (!key.getNamespace().equals("minecraft") && !key.getNamespace().equals("bukkit")) {
                Plugin plugin = pluginManager.getPlugin(key.getNamespace());
                if (plugin == null) {
                    lines.add("Installed match: None");
                    findings.add("PDC namespace does not match an installed plugin: " + key.getNamespace());
                } else {
                    lines.add("Installed match: " + plugin.getName() + " v" + plugin.getPluginMeta().getVersion());
                }
            }
        }
        return new InspectionSection("persistent-data", "Persistent Data", Material.ENDER_CHEST, lines, 0);
    }

    private InspectionSection specialized(ItemMeta meta, List<String> findings) {
        List<String> lines = new ArrayList<>();
        if (meta == null) {
            lines.add("No specialized metadata found.");
            return new InspectionSection("specialized", "Specialized Data", Material.SPYGLASS, lines, 0);
        }
        // Each instanceof check is independent, so one meta can add lines from several groups. For
        // example, an item that is both Damageable and Repairable shows damage and repair cost.
        if (meta instanceof Damageable damageable && damageable.hasDamage()) {
            lines.add("Damage: " + damageable.getDamage());
        }
        if (meta instanceof Repairable repairable && repairable.hasRepairCost()) {
            lines.add("Repair Cost: " + repairable.getRepairCost());
        }
        if (meta instanceof LeatherArmorMeta leatherArmorMeta) {
            lines.add("Leather Color: " + leatherArmorMeta.getColor());
        }
        if (meta instanceof PotionMeta potionMeta) {
            lines.add("Potion Effects: " + potionMeta.getCustomEffects().size());
        }
        if (meta instanceof BookMeta bookMeta) {
            lines.add("Book Title: " + (bookMeta.hasTitle() ? bookMeta.getTitle() : "None"));
            lines.add("Book Author: " + (bookMeta.hasAuthor() ? bookMeta.getAuthor() : "None"));
            lines.add("Book Pages: " + bookMeta.getPageCount());
        }
        if (meta instanceof FireworkMeta fireworkMeta) {
            lines.add("Firework Power: " + fireworkMeta.getPower());
            lines.add("Firework Effects: " + fireworkMeta.getEffectsSize());
        }
        if (meta instanceof SkullMeta skullMeta) {
            lines.add("Skull Profile: " + (skullMeta.hasOwner() ? "Present" : "None"));
        }
        if (meta instanceof MapMeta mapMeta) {
            lines.add("Map View: " + (mapMeta.hasMapView() ? "Present" : "None"));
        }
        if (meta instanceof BlockStateMeta blockStateMeta) {
            // Only the type of the stored block state is shown, not its contents.
            lines.add("Block State: " + (blockStateMeta.hasBlockState() ? blockStateMeta.getBlockState().getType() : "None"));
        }
        // The finding is raised only when at least one specialized line was written.
        if (lines.isEmpty()) {
            lines.add("No specialized metadata found.");
        } else {
            findings.add("Specialized item metadata detected.");
        }
        return new InspectionSection("specialized", "Specialized Data", Material.SPYGLASS, lines, 0);
    }

    /**
     * Only the key names of the serialized map are listed, not their values.
     */
    private InspectionSection raw(ItemStack item, ItemMeta meta) {
        List<String> lines = new ArrayList<>();
        lines.add("ItemStack Class: " + item.getClass().getName());
        lines.add("Meta Class: " + (meta == null ? "None" : meta.getClass().getName()));
        lines.add("Serialized Keys: " + item.serialize().keySet());
        return new InspectionSection("raw", "Raw Data", Material.COMMAND_BLOCK, lines, 0);
    }

    private boolean featureEnabled(String key) {
        // A missing flag defaults to true, so every optional section is shown unless the config
        // explicitly disables it.
        return plugin.getConfig().getBoolean("features." + key, true);
    }

    /**
     * Checks run in priority order. An unmatched plugin namespace wins outright. Next, explicit
     * meta without custom model data or attribute modifiers is "Modified", and explicit meta with
     * either is "Custom". For example, a renamed sword is Modified, and the same sword with custom
     * model data is Custom. Because the namespace check uses findings, it only fires when the
     * persistent-data section ran.
     */
    private String classify(ItemMeta meta, List<String> findings) {
        if (findings.stream().anyMatch(finding -> finding.contains("PDC namespace"))) {
            return "Plugin-Tagged";
        }
        if (meta != null && hasExplicitMeta(meta)) {
            if (!hasCustomModelData(meta) && !meta.hasAttributeModifiers()) {
                return "Modified";
            }
            return "Custom";
        }
        return "Vanilla";
    }

    /**
     * Eight independent checks each add at most one, so the result is between 0 and 8. A named,
     * lored and enchanted item scores 3. Enchantments are read from the stack, so stored book
     * enchantments do not count here.
     */
    private int countDifferences(ItemStack item, ItemMeta meta) {
        int differences = 0;
        if (meta.hasDisplayName()) {
            differences++;
        }
        if (meta.hasLore()) {
            differences++;
        }
        if (!item.getEnchantments().isEmpty()) {
            differences++;
        }
        if (!meta.getItemFlags().isEmpty()) {
            differences++;
        }
        if (hasCustomModelData(meta)) {
            differences++;
        }
        if (meta.isUnbreakable()) {
            differences++;
        }
        if (meta.hasAttributeModifiers()) {
            differences++;
        }
        if (!meta.getPersistentDataContainer().getKeys().isEmpty()) {
            differences++;
        }
        return differences;
    }

    /**
     * Counts more signals than countDifferences, adding glint override, damage and repair cost,
     * but leaves out enchantments. An item whose only change is an applied enchantment therefore
     * classifies as Vanilla.
     */
    private boolean hasExplicitMeta(ItemMeta meta) {
        return meta.hasDisplayName() || meta.hasLore() || hasCustomModelData(meta) || meta.isUnbreakable() || meta.hasAttributeModifiers() ||
            meta.hasEnchantmentGlintOverride() || !meta.getItemFlags().isEmpty() || !meta.getPersistentDataContainer().getKeys().isEmpty()
            || meta instanceof Damageable damageable && damageable.hasDamage()
            || meta instanceof Repairable repairable && repairable.hasRepairCost();
    }

    /**
     * Types are probed in a fixed order, and the first one the container reports for the key wins.
     * A key matching none of them is labelled "Unknown", which preview then shows as "Unsupported
     * value".
     */
    private String detectType(PersistentDataContainer container, NamespacedKey key) {
        if (container.has(key, PersistentDataType.STRING)) {
            return "String";
        }
        if (container.has(key, PersistentDataType.INTEGER)) {
            return "Integer";
        }
        if (container.has(key, PersistentDataType.LONG)) {
            return "Long";
        }
        if (container.has(key, PersistentDataType.DOUBLE)) {
            return "Double";
        }
        if (container.has(key, PersistentDataType.FLOAT)) {
            return "Float";
        }
        if (container.has(key, PersistentDataType.BYTE)) {
            return "Byte";
        }
        if (container.has(key, PersistentDataType.SHORT)) {
            return "Short";
        }
        if (container.has(key, PersistentDataType.BYTE_ARRAY)) {
            return "Byte Array";
        }
        if (container.has(key, PersistentDataType.INTEGER_ARRAY)) {
            return "Integer Array";
        }
        if (container.has(key, PersistentDataType.LONG_ARRAY)) {
            return "Long Array";
        }
        if (container.has(key, PersistentDataType.TAG_CONTAINER)) {
            return "Container";
        }
        return "Unknown";
    }

    /**
     * Scalar values are printed through String.valueOf, so a null read prints "null". Arrays are
     * summarised by length only, and nested containers are not expanded.
     */
    private String preview(PersistentDataContainer container, NamespacedKey key, String type) {
        return switch (type) {
            case "String" -> String.valueOf(container.get(key, PersistentDataType.STRING));
            case "Integer" -> String.valueOf(container.get(key, PersistentDataType.INTEGER));
            case "Long" -> String.valueOf(container.get(key, PersistentDataType.LONG));
            case "Double" -> String.valueOf(container.get(key, PersistentDataType.DOUBLE));
            case "Float" -> String.valueOf(container.get(key, PersistentDataType.FLOAT));
            case "Byte" -> String.valueOf(container.get(key, PersistentDataType.BYTE));
            case "Short" -> String.valueOf(container.get(key, PersistentDataType.SHORT));
            case "Byte Array" -> length(container.get(key, PersistentDataType.BYTE_ARRAY));
            case "Integer Array" -> length(container.get(key, PersistentDataType.INTEGER_ARRAY));
            case "Long Array" -> length(container.get(key, PersistentDataType.LONG_ARRAY));
            case "Container" -> "Nested container";
            default -> "Unsupported value";
        };
    }

    /**
     * A null array is reported as zero elements rather than failing.
     */
    private String length(byte[] value) {
        return value == null ? "0 bytes" : value.length + " bytes";
    }

    private String length(int[] value) {
        return value == null ? "0 values" : value.length + " values";
    }

    private String length(long[] value) {
        return value == null ? "0 values" : value.length + " values";
    }

    /**
     * Lowercases the text, turns underscores into spaces and capitalises the first letter after
     * each space. For example, "DIAMOND_SWORD" becomes "Diamond Sword" and "ADD_NUMBER" becomes
     * "Add Number". Repeated underscores keep their repeated spaces.
     */
    private String readable(String value) {
        String normalized = value.toLowerCase().replace('_', ' ');
        StringBuilder builder = new StringBuilder();
        boolean capitalize = true;
        for (char character : normalized.toCharArray()) {
            if (character == ' ') {
                capitalize = true;
                builder.append(character);
            } else if (capitalize) {
                builder.append(Character.toUpperCase(character));
                capitalize = false;
            } else {
                builder.append(character);
            }
        }
        return builder.toString();
    }

    private String yesNo(boolean value) {
        return value ? "Yes" : "No";
    }

    /**
     * Null-safe, so classify and the section builders can call it before checking meta themselves.
     */
    private boolean hasCustomModelData(ItemMeta meta) {
        return meta != null && meta.hasCustomModelDataComponent();
    }

    /**
     * Callers check hasCustomModelData first, so the component is expected to exist here.
     */
    @SuppressWarnings("deprecation")
    private String customModelData(ItemMeta meta) {
        CustomModelDataComponent component = meta.getCustomModelDataComponent();
        List<Float> floats = component.getFloats();
        // A single whole-number float is shown as an integer, so [1234.0] prints "1234". A
        // fractional value such as 12.5, several floats, or no floats fall back to the component's
        // own text.
        if (floats.size() == 1 && floats.get(0) % 1 == 0) {
            return String.valueOf(floats.get(0).intValue());
        }
        return component.toString();
    }
}

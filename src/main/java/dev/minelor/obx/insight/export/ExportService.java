/*
 * Turns an InspectionResult into four export forms: a JSON file on disk, a plain-text report,
 * MiniMessage display text, and a /give command with metadata. The JSON and raw-text paths pass
 * each section's lines through redact. redact reads the plugin config on every call and carries a
 * per-section flag, so a sensitive key line can hide the Value line that follows it. The
 * give-command path emits only the material and amount, so omittedGiveCommandFields decides
 * whether that export is marked complete or partial. formatEnabled maps a format name to its
 * config switch.
 */
package dev.minelor.obx.insight.export;

import dev.minelor.obx.insight.inspection.InspectionResult;
import dev.minelor.obx.insight.inspection.InspectionSection;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class ExportService {
    /**
     * Timestamp for export file names, formatted in the server's default time zone. The pattern
     * holds no colons.
     */
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd-HHmmss")
            .withZone(ZoneId.systemDefault());

    private final JavaPlugin plugin;
    private final PlainTextComponentSerializer plainText = PlainTextComponentSerializer.plainText();
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    public ExportService(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Writes the JSON export under the plugin data folder, in the directory named by
     * exports.directory (default "exports"), creating it if needed, and returns the written path.
     * The file name is the material key with "minecraft:" removed, then the inspection time. For
     * example, "minecraft:diamond_sword" gives "diamond_sword-" followed by the FILE_TIME stamp
     * and ".json". Files.writeString replaces an existing file of the same name.
     */
    public Path exportJson(InspectionResult result) throws IOException {
        String directoryName = plugin.getConfig().getString("exports.directory", "exports");
        Path directory = plugin.getDataFolder().toPath().resolve(directoryName);
        Files.createDirectories(directory);
        String material = result.materialKey().replace("minecraft:", "");
        String fileName = material + "-" + FILE_TIME.format(result.inspectedAt()) + ".json";
        Path file = directory.resolve(fileName);
        Files.writeString(file, toJson(result), StandardCharsets.UTF_8);
        return file;
    }

    /**
     * Builds the JSON by hand, two spaces per indent level through append, escaping each string
     * value. Commas are placed by comparing the index with the list size. With three findings,
     * items 0 and 1 get a trailing comma and item 2 gets none, and an empty list yields just the
     * brackets.
     */
    private String toJson(InspectionResult result) {
        StringBuilder json = new StringBuilder();
        json.append("{\n");
        append(json, 1, "\"schema\": 1,");
        append(json, 1, "\"plugin\": \"OBX Insight\",");
        append(json, 1, "\"serverVersion\": \"" + escape(plugin.getServer().getMinecraftVersion()) + "\",");
        append(json, 1, "\"material\": \"" + escape(result.materialKey()) + "\",");
        append(json, 1, "\"amount\": " + result.snapshot().getAmount() + ",");
        append(json, 1, "\"classification\": \"" + escape(result.classification()) + "\",");
        append(json, 1, "\"findings\": [");
        for (int i = 0; i < result.findings().size(); i++) {
            String suffix = i + 1 == result.findings().size() ? "" : ",";
            append(json, 2, "\"" + escape(result.findings().get(i)) + "\"" + suffix);
        }
        append(json, 1, "],");
        append(json, 1, "\"sections\": {");
        for (int i = 0; i < result.sections().size(); i++) {
            InspectionSection section = result.sections().get(i);
            append(json, 2, "\"" + escape(section.id()) + "\": [");
            // Reset for each section, so a pending redaction never carries from one section's last
            // line into the next section.
            boolean redactNextValue = false;
            for (int line = 0; line < section.lines().size(); line++) {
                String suffix = line + 1 == section.lines().size() ? "" : ",";
                String value = section.lines().get(line);
                RedactedLine redacted = redact(section.id(), value, redactNextValue);
                redactNextValue = redacted.redactNextValue();
                append(json, 3, "\"" + escape(redacted.line()) + "\"" + suffix);
            }
            String suffix = i + 1 == result.sections().size() ? "" : ",";
            append(json, 2, "]" + suffix);
        }
        append(json, 1, "}");
        json.append("}\n");
        return json.toString();
    }

    public String giveCommand(InspectionResult result) {
        return giveCommandExport(result).command();
    }

    /**
     * Builds the /give command from the material key and amount only. Any meta, enchantments or
     * non-empty detail sections are listed as omitted and switch the result to PARTIAL, which adds
     * a third warning and the "partial-basic" syntax label. The returned lists are unmodifiable
     * copies.
     */
    public GiveCommandExport giveCommandExport(InspectionResult result) {
        List<String> omittedFields = omittedGiveCommandFields(result);
        ExportCompleteness completeness = omittedFields.isEmpty()
                ? ExportCompleteness.COMPLETE
                : ExportCompleteness.PARTIAL;
        List<String> warnings = new ArrayList<>();
        warnings.add("Generated for Minecraft " + plugin.getServer().getMinecraftVersion() + ".");
        warnings.add("Compatibility with other versions is not guaranteed.");
        if (completeness == ExportCompleteness.PARTIAL) {
            warnings.add("Some item metadata was omitted from the command.");
        }
        // The material key is lowercased with Locale.ROOT, so the command text does not depend on
        // the server's default locale.
        String command = "/give @s " + result.materialKey().toLowerCase(Locale.ROOT) + " "
                + result.snapshot().getAmount();
        // sensitiveValuesRedacted reports the current config switch, and fingerprint ties the
        // metadata to the exact serialized item.
        GiveCommandMetadata metadata = new GiveCommandMetadata(
                1,
                "OBX Insight",
                plugin.getPluginMeta().getVersion(),
                plugin.getServer().getName(),
                plugin.getServer().getVersion(),
                plugin.getServer().getMinecraftVersion(),
                completeness == ExportCompleteness.COMPLETE ? "vanilla-basic" : "partial-basic",
                "@s",
                result.materialKey(),
                result.snapshot().getAmount(),
                true,
                completeness == ExportCompleteness.COMPLETE,
                plugin.getConfig().getBoolean("exports.redact-sensitive-values", true),
                ZonedDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
                fingerprint(result)
        );
        return new GiveCommandExport(command, metadata, List.copyOf(omittedFields), List.copyOf(warnings));
    }

    /**
     * Header with material, amount and classification, then each section's title with its lines as
     * "- " bullets. Lines pass through the same redaction as the JSON export, and the flag is
     * reset per section.
     */
    public String rawText(InspectionResult result) {
        StringBuilder raw = new StringBuilder();
        raw.append("OBX Insight Raw Item Data\n");
        raw.append("Material: ").append(result.materialKey()).append('\n');
        raw.append("Amount: ").append(result.snapshot().getAmount()).append('\n');
        raw.append("Classification: ").append(result.classification()).append('\n');
        for (InspectionSection section : result.sections()) {
            raw.append('\n').append(section.title()).append('\n');
            boolean redactNextValue = false;
            for (String line : section.lines()) {
                RedactedLine redacted = redact(section.id(), line, redactNextValue);
                redactNextValue = redacted.redactNextValue();
                raw.append("- ").append(redacted.line()).append('\n');
            }
        }
        return raw.toString();
    }

    /**
     * Gives the display name both as MiniMessage markup and as plain text, and each lore line as
     * MiniMessage. The fixed message is returned when the item has no meta, or when it has neither
     * a display name nor any lore line, because the builder then stays empty.
     */
    public String miniMessageText(InspectionResult result) {
        ItemMeta meta = result.snapshot().getItemMeta();
        if (meta == null) {
            return "No display text found.";
        }
        StringBuilder text = new StringBuilder();
        Component displayName = meta.displayName();
        if (displayName != null) {
            text.append("Display Name: ").append(miniMessage.serialize(displayName)).append('\n');
            text.append("Plain Name: ").append(plainText.serialize(displayName)).append('\n');
        }
        if (meta.lore() != null && !meta.lore().isEmpty()) {
            text.append("Lore:\n");
            for (Component line : meta.lore()) {
                text.append("- ").append(miniMessage.serialize(line)).append('\n');
            }
        }
        return text.isEmpty() ? "No display text found." : text.toString();
    }

    private void append(StringBuilder json, int indent, String line) {
        json.append("  ".repeat(indent)).append(line).append('\n');
    }

    /**
     * Backslashes are escaped first, so the backslashes added for quotes and line breaks are not
     * doubled again. For example, a"b becomes a\"b.
     */
    private String escape(String value) {
        return value.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Changes only lines of the persistent-data and raw sections, and only while
     * exports.redact-sensitive-values is on (default on). The boolean in the result is the flag to
     * pass with the next line. For example, with "token" in security.hidden-key-patterns, "Key:
     * shop:token" is kept but sets the flag, "Namespace: shop" passes through, and "Value: 42"
     * becomes "Value: [REDACTED]" and clears the flag.
     */
    private RedactedLine redact(String sectionId, String line, boolean redactValue) {
        if (!plugin.getConfig().getBoolean("exports.redact-sensitive-values", true)) {
            return new RedactedLine(line, false);
        }
        if (!sectionId.equals("persistent-data") && !sectionId.equals("raw")) {
            return new RedactedLine(line, false);
        }
        boolean sensitive = isSensitive(line);
        // A pending flag is used up only by a "Value: " line. Any other line falls through and
        // keeps it, so the "Namespace: " and "Type: " lines between a key and its value do not
        // drop it; a sensitive line sets it.
        if (redactValue && line.startsWith("Value: ")) {
            return new RedactedLine("Value: [REDACTED]", false);
        }
        // A Value line that itself matches a hidden namespace or pattern is hidden even without a
        // pending flag.
        if (sensitive && line.startsWith("Value: ")) {
            return new RedactedLine("Value: [REDACTED]", false);
        }
        return new RedactedLine(line, redactValue || sensitive);
    }

    /**
     * Matches case-insensitively against the whole line. A hidden namespace matches only at the
     * start of the line followed by ":", while a key pattern matches anywhere in it. Blank config
     * entries are skipped, and both lists are re-read from config on each call.
     */
    private boolean isSensitive(String value) {
        String lowered = value.toLowerCase(Locale.ROOT);
        for (String namespace : plugin.getConfig().getStringList("security.hidden-namespaces")) {
            if (!namespace.isBlank() && lowered.startsWith(namespace.toLowerCase(Locale.ROOT) + ":")) {
                return true;
            }
        }
        for (String pattern : plugin.getConfig().getStringList("security.hidden-key-patterns")) {
            if (!pattern.isBlank() && lowered.contains(pattern.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Format names are matched case-insensitively. Each known name reads its own config switch,
     * defaulting to true, and any other name is reported as disabled.
     */
    public boolean formatEnabled(String format) {
        return switch (format.toLowerCase(Locale.ROOT)) {
            case "json" -> plugin.getConfig().getBoolean("exports.json", true);
            case "raw" -> plugin.getConfig().getBoolean("exports.raw-data", true);
            case "minimessage" -> plugin.getConfig().getBoolean("exports.mini-message", true);
            case "give" -> plugin.getConfig().getBoolean("exports.give-command", true);
            default -> false;
        };
    }

    /**
     * Any item meta or enchantment marks the command partial. A section counts as omitted unless
     * it is overview, appearance or raw, is empty, or starts with a "No " line. distinct drops
     * repeats, such as a section whose id is already in the list.
     */
    private List<String> omittedGiveCommandFields(InspectionResult result) {
        List<String> omitted = new ArrayList<>();
        if (result.snapshot().hasItemMeta()) {
            omitted.add("item-meta");
        }
        if (!result.snapshot().getEnchantments().isEmpty()) {
            omitted.add("active-enchantments");
        }
        for (InspectionSection section : result.sections()) {
            if (section.id().equals("overview")) {
                continue;
            }
            if (section.id().equals("appearance") || section.id().equals("raw")) {
                continue;
            }
            if (section.lines().isEmpty() || section.lines().getFirst().startsWith("No ")) {
                continue;
            }
            omitted.add(section.id());
        }
        return omitted.stream().distinct().toList();
    }

    /**
     * Hashes the string form of the item's serialized map with SHA-256 and keeps the first 8 bytes
     * as 16 lowercase hex digits, giving "sha256:" plus 16 characters. "%02x" prints each byte,
     * negative ones included, as two digits. If no SHA-256 provider is available, the result is
     * "unknown".
     */
    private String fingerprint(InspectionResult result) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(result.snapshot().serialize().toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder("sha256:");
            for (int i = 0; i < Math.min(8, hash.length); i++) {
                builder.append("%02x".formatted(hash[i]));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException exception) {
            return "unknown";
        }
    }

    /**
     * GiveCommandExport.completeness() returns UNSUPPORTED for an incomplete export whose command
     * is blank.
     */
    public enum ExportCompleteness {
        COMPLETE,
        PARTIAL,
        UNSUPPORTED
    }

    public record GiveCommandExport(
            String command,
            GiveCommandMetadata metadata,
            List<String> omittedFields,
            List<String> warnings
    ) {
        /**
         * Derived from the metadata rather than from the omitted list. Complete metadata gives
         * COMPLETE; otherwise a blank command gives UNSUPPORTED and anything else gives PARTIAL.
         */
        public ExportCompleteness completeness() {
            if (metadata.complete()) {
                return ExportCompleteness.COMPLETE;
            }
            return command.isBlank() ? ExportCompleteness.UNSUPPORTED : ExportCompleteness.PARTIAL;
        }
    }

    public record GiveCommandMetadata(
            int schemaVersion,
            String generatedBy,
            String pluginVersion,
            String serverImplementation,
            String serverVersion,
            String minecraftVersion,
            String commandSyntax,
            String targetSelector,
            String material,
            int amount,
            boolean versionSpecific,
            boolean complete,
            boolean sensitiveValuesRedacted,
            String generatedAt,
            String fingerprint
    ) {
    }

    /**
     * A line after redaction, plus whether the next Value line must be hidden.
     */
    private record RedactedLine(String line, boolean redactNextValue) {
    }
}

/*
 * Handles /inspect and its subcommands. With no arguments a player starts an inventory session.
 * Subcommands inspect the held item, reopen or export the player's last result, reload
 * configuration and messages, or show version details. A hand inspection passes the item to
 * InspectionService, stores the result with sessions.remember and opens the menu; reopen and
 * export read it back through sessions.previous. Player permission checks go through has, which
 * also accepts obxinsight.admin and sends the no-permission message on failure. Every branch
 * returns true, so Bukkit never prints the plugin.yml usage text.
 */
package dev.minelor.obx.insight.command;

import dev.minelor.obx.insight.config.MessageService;
import dev.minelor.obx.insight.export.ExportService;
import dev.minelor.obx.insight.inspection.InspectionResult;
import dev.minelor.obx.insight.inspection.InspectionService;
import dev.minelor.obx.insight.menu.InspectionMenu;
import dev.minelor.obx.insight.session.InspectionSessionManager;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InspectCommand implements CommandExecutor, TabCompleter {

    private final JavaPlugin plugin;
    private final MessageService messages;
    private final InspectionSessionManager sessions;
    private final InspectionService inspectionService;
    private final InspectionMenu menu;
    private final ExportService exportService;

    public InspectCommand(
            JavaPlugin plugin,
            MessageService messages,
            InspectionSessionManager sessions,
            InspectionService inspectionService,
            InspectionMenu menu,
            ExportService exportService
    ) {
        this.plugin = plugin;
        this.messages = messages;
        this.sessions = sessions;
        this.inspectionService = inspectionService;
        this.menu = menu;
        this.exportService = exportService;
    }

    @Override
    public boolean onCommand(
            @NotNull CommandSender sender,
            @NotNull Command command,
            @NotNull String label,
            @NotNull String[] args
    ) {
        // With no arguments, non-players get the usage block; a player needs both obxinsight.use
        // and obxinsight.inspect.inventory before a session starts.
        if (args.length == 0) {
            if (!(sender instanceof Player player)) {
                sendConsoleSafeBlock(sender, "inspect-usage", "inspect usage");
                return true;
            }
            if (!has(player, "obxinsight.use")) {
                return true;
            }
            if (!has(player, "obxinsight.inspect.inventory")) {
                return true;
            }
            sessions.start(player);
            return true;
        }

        // Lowercasing with Locale.ROOT lets "HAND" match "hand" whatever the server locale is; the
        // unknown-argument reply still echoes the argument as typed.
        return switch (args[0].toLowerCase(Locale.ROOT)) {
            case "hand" -> inspectHand(sender, false);
            case "offhand" -> inspectHand(sender, true);
            case "help" -> {
                sendConsoleSafeBlock(sender, "inspect-usage", "inspect usage");
                yield true;
            }
            case "reopen" -> reopen(sender);
            case "export" -> export(sender, args);
            case "reload" -> reload(sender);
            case "version" -> version(sender);
            default -> {
                sender.sendMessage(messages.component("unknown-argument", Map.of("argument", args[0])));
                yield true;
            }
        };
    }

    /**
     * The offhand flag picks both the inventory slot and the matching empty/success message keys.
     */
    private boolean inspectHand(CommandSender sender, boolean offhand) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(messages.component("player-only"));
            return true;
        }
        if (!has(player, "obxinsight.use")) {
            return true;
        }
        if (!has(player, "obxinsight.inspect.hand")) {
            return true;
        }

        ItemStack item = offhand ? player.getInventory().getItemInOffHand() : player.getInventory().getItemInMainHand();
        // Checking for AIR as well as null makes an empty hand report an empty-hand message rather
        // than inspecting nothing.
        if (item == null || item.getType() == Material.AIR) {
            player.sendMessage(messages.component(offhand ? "inspect-offhand-empty" : "inspect-hand-empty"));
            return true;
        }

        inspect(player, item, offhand ? "inspect-offhand-success" : "inspect-hand-success");
        return true;
    }

    private boolean reopen(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(messages.component("player-only"));
            return true;
        }
        if (!has(player, "obxinsight.use")) {
            return true;
        }

        // previous returns null when nothing has been remembered for this player, which gets its
        // own message instead of opening an empty menu.
        InspectionResult result = sessions.previous(player);
        if (result == null) {
            player.sendMessage(messages.component("inspect-reopen-empty"));
            return true;
        }
        player.sendMessage(messages.component("inspect-reopen-success"));
        menu.open(player, result);
        return true;
    }

    /**
     * Checks run in a fixed order: player sender, base export permission, the features.exports
     * toggle (default true), a remembered result, a format argument, a known format, that format
     * being enabled, then the format's own permission. Each failure sends one message and stops.
     */
    private boolean export(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(messages.component("player-only"));
            return true;
        }
        if (!has(player, "obxinsight.export")) {
            return true;
        }
        if (!plugin.getConfig().getBoolean("features.exports", true)) {
            player.sendMessage(messages.component("inspect-export-failed", Map.of("error-id", "exports-disabled")));
            return true;
        }

        InspectionResult result = sessions.previous(player);
        if (result == null) {
            player.sendMessage(messages.component("inspect-export-empty"));
            return true;
        }
        if (args.length < 2) {
            player.sendMessage(messages.component("inspect-export-usage"));
            return true;
        }

        String format = args[1].toLowerCase(Locale.ROOT);
        String formatPermission = exportPermission(format);
        // A null permission marks an unknown format, so unsupported names are rejected before the
        // enabled and permission checks.
        if (formatPermission == null) {
            player.sendMessage(messages.component("inspect-export-invalid-format", Map.of("format", format)));
            return true;
        }
        if (!exportService.formatEnabled(format)) {
            // The error id is built from the format, e.g. "json" gives "json-disabled".
            player.sendMessage(messages.component("inspect-export-failed", Map.of("error-id", format + "-disabled")));
            return true;
        }
        if (!has(player, formatPermission)) {
            return true;
        }

        // Only json writes a file and reports its file name; raw and minimessage print the text to
        // chat in gray, and give prints the command followed by a completeness summary.
        try {
            switch (format) {
                case "json" -> {
                    Path path = exportService.exportJson(result);
                    player.sendMessage(messages.component("inspect-export-file-success", Map.of(
                            "file", path.getFileName().toString()
                    )));
                }
                case "raw" -> {
                    player.sendMessage(Component.text(exportService.rawText(result), NamedTextColor.GRAY));
                    player.sendMessage(messages.component("inspect-export-success", Map.of(
                            "format", "raw",
                            "destination", "chat"
                    )));
                }
                case "minimessage" -> {
                    player.sendMessage(Component.text(exportService.miniMessageText(result), NamedTextColor.GRAY));
                    player.sendMessage(messages.component("inspect-export-success", Map.of(
                            "format", "minimessage",
                            "destination", "chat"
                    )));
                }
                case "give" -> {
                    ExportService.GiveCommandExport give = exportService.giveCommandExport(result);
                    player.sendMessage(Component.text(give.command(), NamedTextColor.GRAY));
                    // Only COMPLETE selects the success key; any other completeness selects the
                    // partial key, which also reports how many fields were left out.
                    String messageKey = give.completeness() == ExportService.ExportCompleteness.COMPLETE
                            ? "inspect-export-give-success"
                            : "inspect-export-give-partial";
                    player.sendMessage(messages.component(messageKey, Map.of(
                            "minecraft-version", give.metadata().minecraftVersion(),
                            "completeness", readable(give.completeness().name()),
                            "omitted-count", String.valueOf(give.omittedFields().size())
                    )));
                }
                default -> player.sendMessage(messages.component("inspect-export-invalid-format", Map.of("format", format)));
            }
        } catch (IOException exception) {
            // An eight-character prefix of a random UUID is both logged with the exception message
            // and shown to the player, so a report can be matched to its log line.
            String errorId = UUID.randomUUID().toString().substring(0, 8);
            plugin.getLogger().warning("Failed to export inspection report (" + errorId + "): " + exception.getMessage());
            player.sendMessage(messages.component("inspect-export-failed", Map.of("error-id", errorId)));
        }
        return true;
    }

    private boolean reload(CommandSender sender) {
        // Reload checks hasPermission directly instead of has, so console senders can use it and
        // obxinsight.admin alone does not grant it.
        if (!sender.hasPermission("obxinsight.reload")) {
            sender.sendMessage(messages.component("no-permission"));
            return true;
        }
        // The config file is re-read before the messages are reloaded.
        plugin.reloadConfig();
        messages.reload();
        sendConsoleSafeBlock(sender, "inspect-reload-success", "reload status");
        return true;
    }

    private boolean version(CommandSender sender) {
        // Version details need no permission and are sent to any sender; the plugin size is
        // measured from disk on every call.
        sendConsoleSafeBlock(sender, "insight-version", "insight version", Map.of(
                "plugin-version", plugin.getPluginMeta().getVersion(),
                "release-date", "July 2026",
                "plugin-size", pluginSize(),
                "server-software", plugin.getServer().getName(),
                "minecraft-version", plugin.getServer().getMinecraftVersion()
        ));
        return true;
    }

    private void inspect(Player player, ItemStack item, String successKey) {
        if (item == null || item.getType() == Material.AIR) {
            player.sendMessage(messages.component("inspect-hand-empty"));
            return;
        }
        InspectionResult result = inspectionService.inspect(item);
        // The result is remembered before the menu opens, so reopen and export can reach it after
        // the menu closes.
        sessions.remember(player, result);
        player.sendMessage(messages.component(successKey, Map.of("item", result.materialName())));
        menu.open(player, result);
    }

    private boolean has(Player player, String permission) {
        // obxinsight.admin passes every check made here; a failed check already informs the
        // player, so callers just return.
        if (player.hasPermission(permission) || player.hasPermission("obxinsight.admin")) {
            return true;
        }
        player.sendMessage(messages.component("no-permission"));
        return false;
    }

    private void sendConsoleSafeBlock(CommandSender sender, String messageKey, String loadingName) {
        sendConsoleSafeBlock(sender, messageKey, loadingName, Map.of());
    }

    // Non-player senders get a "Loading ..." header line before the message block.
    private void sendConsoleSafeBlock(CommandSender sender, String messageKey, String loadingName, Map<String, String> placeholders) {
        Component message = messages.component(messageKey, placeholders);
        if (sender instanceof Player) {
            sender.sendMessage(message);
            return;
        }
        sender.sendMessage(Component.text("Loading " + loadingName + " . . .", NamedTextColor.DARK_GRAY)
                .append(Component.newline())
                .append(message));
    }

    @Override
    public @Nullable List<String> onTabComplete(
            @NotNull CommandSender sender,
            @NotNull Command command,
            @NotNull String label,
            @NotNull String[] args
    ) {
        // The first argument completes subcommand names, and the second completes export formats
        // only after "export" in any case.
        if (args.length == 1) {
            return match(args[0], List.of("hand", "offhand", "reopen", "export", "reload", "version", "help"));
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("export")) {
            return match(args[1], List.of("json", "raw", "minimessage", "give"));
        }
        return List.of();
    }

    /**
     * Only the prefix is lowercased because every candidate is lowercase already; an empty prefix
     * matches every value, and "RE" matches reopen and reload.
     */
    private List<String> match(String prefix, List<String> values) {
        String lowerPrefix = prefix.toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (String value : values) {
            if (value.startsWith(lowerPrefix)) {
                matches.add(value);
            }
        }
        return matches;
    }

    /**
     * The size is that of the code source the plugin class was loaded from. A location that is not
     * a regular file, such as a classes directory, reports "Development classes", and a failure
     * while resolving or reading it reports "Unknown".
     */
    private String pluginSize() {
        try {
            Path path = Path.of(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
            if (!Files.isRegularFile(path)) {
                return "Development classes";
            }
            return readableBytes(Files.size(path));
        } catch (IOException | NullPointerException | SecurityException | URISyntaxException ignored) {
            return "Unknown";
        }
    }

    /**
     * Uses binary units with one decimal place in the default locale: 512 gives "512 B", 1536
     * gives "1.5 KiB" and 3145728 gives "3.0 MiB".
     */
    private String readableBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        double kib = bytes / 1024.0;
        if (kib < 1024.0) {
            return "%.1f KiB".formatted(kib);
        }
        return "%.1f MiB".formatted(kib / 1024.0);
    }

    /**
     * Maps each supported export format to its permission node; null means the format is not
     * supported.
     */
    private String exportPermission(String format) {
        return switch (format) {
            case "json" -> "obxinsight.export.json";
            case "raw" -> "obxinsight.export.raw";
            case "minimessage" -> "obxinsight.export.minimessage";
            case "give" -> "obxinsight.export.give";
            default -> null;
        };
    }

    /**
     * Turns an enum-style name into title case: "SOME_VALUE" becomes "some value" and then "Some
     * Value", with a capital after each space.
     */
    private String readable(String value) {
        String normalized = value.toLowerCase(Locale.ROOT).replace('_', ' ');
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
}

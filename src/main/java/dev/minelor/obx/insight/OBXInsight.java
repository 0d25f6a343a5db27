/*
 * Starts the plugin on enable and prints console banners on enable and disable. It writes the
 * default config, loads messages, then builds the inspection service, menu, session manager and
 * export service. It hands those same instances to one InspectCommand and to a click listener, so
 * both work from a single session store and menu. ANSI-coloured banner text goes through
 * ConsoleBanner.
 */
package dev.minelor.obx.insight;

import dev.minelor.obx.insight.command.InspectCommand;
import dev.minelor.obx.insight.config.MessageService;
import dev.minelor.obx.insight.export.ExportService;
import dev.minelor.obx.insight.inspection.InspectionService;
import dev.minelor.obx.insight.listener.InspectionClickListener;
import dev.minelor.obx.insight.menu.InspectionMenu;
import dev.minelor.obx.insight.session.InspectionSessionManager;
import dev.minelor.obx.insight.util.ConsoleBanner;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class OBXInsight extends JavaPlugin {

    /**
     * Raw ANSI escape codes for console colouring; each helper below ends its span with RESET so
     * the colour does not carry over into later console output.
     */
    private static final String RESET = "\u001B[0m";
    private static final String GRAY = "\u001B[90m";
    private static final String RED = "\u001B[31m";
    private static final String PURPLE = "\u001B[35m";
    private static final String BRIGHT_PURPLE = "\u001B[95m";
    private static final String BOLD = "\u001B[1m";
    /**
     * Border line printed above and below each banner's title and at its end.
     */
    private static final String RULE = "---------------------------------------------------------------";

    private MessageService messages;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when no file exists yet, so the reads that follow see
        // at least the defaults.
        saveDefaultConfig();
        messages = new MessageService(this);
        // Messages are loaded before any component that receives this service is built or
        // registered.
        messages.reload();

        InspectionService inspectionService = new InspectionService(this);
        InspectionMenu menu = new InspectionMenu(this, messages);
        InspectionSessionManager sessions = new InspectionSessionManager(this, messages);
        ExportService exportService = new ExportService(this);
        // The command gets the same session manager, menu and services as the listener registered
        // below, so a result remembered through one is visible to the other.
        InspectCommand inspectCommand = new InspectCommand(this, messages, sessions, inspectionService, menu, exportService);

        PluginCommand command = getCommand("inspect");
        // getCommand returns null when the command is not declared in plugin.yml; failing here
        // aborts enable instead of leaving a command with no executor.
        if (command == null) {
            throw new IllegalStateException("Command 'inspect' is missing from plugin.yml.");
        }

        // The one InspectCommand instance serves as both executor and tab completer.
        command.setExecutor(inspectCommand);
        command.setTabCompleter(inspectCommand);

        getServer().getPluginManager().registerEvents(
                new InspectionClickListener(sessions, inspectionService, menu, messages, exportService, getLogger()),
                this
        );

        logStartupBanner();
    }

    @Override
    public void onDisable() {
        logShutdownBanner();
    }

    private void logStartupBanner() {
        // The version shown comes from the plugin metadata rather than a constant.
        String version = getPluginMeta().getVersion();
        ConsoleBanner.print(String.join(System.lineSeparator(),
                gray(RULE),
                "              " + brightBold("OBX Insight"),
                gray(RULE),
                "",
                label("Version") + purple(version),
                label("Author") + purple("Example Author"),
                label("Platform") + purple("Paper 26.1.2+"),
                label("Java") + purple("25"),
                label("Released") + purple("July 2026"),
                "",
                label("Website") + brightPurple("https://insight.example"),
                label("Support") + brightPurple("https://support.example"),
                "",
                gray(RULE)
        ));
    }

    private void logShutdownBanner() {
        ConsoleBanner.print(String.join(System.lineSeparator(),
                gray(RULE),
                "              " + brightBold("OBX Insight"),
                gray(RULE),
                "",
                label("Status") + red("Shutting down..."),
                label("Saving") + purple("Runtime state"),
                label("Cleaning") + purple("Resources"),
                "",
                label("Result") + red("Shutdown complete."),
                "",
                gray(RULE)
        ));
    }

    /**
     * Left-pads the label to nine characters so the colons line up, e.g. "Version" becomes "
     * Version  : " in gray.
     */
    private static String label(String label) {
        return gray(" " + String.format("%-9s", label) + ": ");
    }

    private static String gray(String text) {
        return GRAY + text + RESET;
    }

    private static String purple(String text) {
        return PURPLE + text + RESET;
    }

    private static String brightPurple(String text) {
        return BRIGHT_PURPLE + text + RESET;
    }

    /**
     * Bold and bright purple are stacked, and the single RESET clears both.
     */
    private static String brightBold(String text) {
        return BRIGHT_PURPLE + BOLD + text + RESET;
    }

    private static String red(String text) {
        return RED + text + RESET;
    }
}

/*
 * Routes inventory clicks for the inspection feature, in two modes. While a menu built on
 * InspectionMenuHolder is open, every click is cancelled and left clicks on the top inventory are
 * read as buttons by raw slot, opening sections, findings, page moves, the stored result or a JSON
 * export. Otherwise, if the player has an active selection session, the click is cancelled and an
 * item in the player's own inventory becomes the inspection target. Picking an item ends the
 * session, inspects the item, stores the result for later reopening and opens the main menu. Every
 * permission check also passes for holders of the admin node.
 */
package dev.minelor.obx.insight.listener;

import dev.minelor.obx.insight.config.MessageService;
import dev.minelor.obx.insight.export.ExportService;
import dev.minelor.obx.insight.inspection.InspectionResult;
import dev.minelor.obx.insight.inspection.InspectionService;
import dev.minelor.obx.insight.menu.InspectionMenu;
import dev.minelor.obx.insight.menu.InspectionMenuHolder;
import dev.minelor.obx.insight.session.InspectionSessionManager;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class InspectionClickListener implements Listener {
    private final InspectionSessionManager sessions;
    private final InspectionService inspectionService;
    private final InspectionMenu menu;
    private final MessageService messages;
    private final ExportService exportService;
    private final Logger logger;

    public InspectionClickListener(InspectionSessionManager sessions,
                                   InspectionService inspectionService,
                                   InspectionMenu menu,
                                   MessageService messages,
                                   ExportService exportService,
                                   Logger logger) {
        this.sessions = sessions;
        this.inspectionService = inspectionService;
        this.menu = menu;
        this.messages = messages;
        this.exportService = exportService;
        this.logger = logger;
    }

    /**
     * The holder check comes first and covers clicks in both halves of the view. The cancel keeps
     * items from moving out of the menu even when the click is not a button.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getView().getTopInventory().getHolder() instanceof InspectionMenuHolder holder) {
            event.setCancelled(true);
            handleMenuClick(event, holder);
            return;
        }

        if (!(event.getWhoClicked() instanceof Player player) || !sessions.isActive(player)) {
            return;
        }

        // Cancelling before the permission and inventory checks stops the click in any inventory
        // while a session is active, even when nothing is inspected.
        event.setCancelled(true);
        if (!has(player, "obxinsight.inspect.inventory")) {
            player.sendMessage(messages.component("no-permission"));
            return;
        }

        // Clicks on a chest or other top inventory are ignored, but the session stays active so
        // the player can still pick from their own inventory.
        if (!(event.getClickedInventory() instanceof PlayerInventory)) {
            return;
        }

        ItemStack item = event.getCurrentItem();
        if (item == null || item.getType() == Material.AIR) {
            player.sendMessage(messages.component("inspect-selection-empty"));
            return;
        }

        // The countdown is stopped silently before inspecting, so one selection uses up the
        // session and the timeout message cannot fire later.
        sessions.consume(player);
        InspectionResult result = inspectionService.inspect(item);
        // This overwrites the single stored result, so slot 36 later reopens the most recently
        // inspected item.
        sessions.remember(player, result);
        player.sendMessage(messages.component("inspect-selection-success", Map.of("item", result.materialName())));
        menu.open(player, result);
    }

    private void handleMenuClick(InventoryClickEvent event, InspectionMenuHolder holder) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // getClickedInventory is null for clicks outside the window. Only left clicks inside the
        // top inventory act as buttons, so raw slots here equal menu slots.
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getView().getTopInventory()) || !event.isLeftClick()) {
            return;
        }

        int slot = event.getRawSlot();

        // Detail and findings views share one navigation layout, so they are handled before the
        // main-view slot map.
        if (holder.isDetailView() || holder.isFindingsView()) {
            handleDetailNavigation(player, holder, slot);
            return;
        }

        if (!holder.isMainView()) {
            return;
        }

        // The four sections in the top row need no permission and pass a null feature key. The
        // second row names a feature key and a permission node that openSection checks in that
        // order.
        switch (slot) {
            case 10 -> openSection(player, holder.result(), "overview", null, null);
            case 12 -> openSection(player, holder.result(), "appearance", null, null);
            case 14 -> openSection(player, holder.result(), "enchantments", null, null);
            case 16 -> openSection(player, holder.result(), "attributes", null, null);
            case 28 -> openSection(player, holder.result(), "components", "components", "obxinsight.inspect.components");
            case 30 -> openSection(player, holder.result(), "persistent-data", "persistent-data", "obxinsight.inspect.pdc");
            case 32 -> openSection(player, holder.result(), "specialized", "specialized-meta", "obxinsight.inspect.specialized");
            case 34 -> openSection(player, holder.result(), "raw", "raw-data", "obxinsight.inspect.raw");
            case 40 -> openFindings(player, holder.result());
            case 36 -> reopenPrevious(player);
            case 44 -> exportJson(player, holder.result());
            default -> {
            }
        }
    }

    /**
     * Page moves are clamped to 0..lastPage. For example, on page 0, slot 46 gives max(0, -1) = 0;
     * on page 3 with lastPage 3, slot 52 gives min(3, 4) = 3. In both cases the same page is
     * reopened.
     */
    private void handleDetailNavigation(Player player, InspectionMenuHolder holder, int slot) {
        int page = holder.page();
        int lastPage = menu.lastPage(holder);
        switch (slot) {
            case 45 -> openPage(player, holder, 0);
            case 46 -> openPage(player, holder, Math.max(0, page - 1));
            case 52 -> openPage(player, holder, Math.min(lastPage, page + 1));
            case 53 -> openPage(player, holder, lastPage);
            case 49 -> menu.open(player, holder.result());
            default -> {
            }
        }
    }

    /**
     * Reopens the same kind of view at the new page. Detail views keep their sectionId from the
     * holder.
     */
    private void openPage(Player player, InspectionMenuHolder holder, int page) {
        if (holder.isFindingsView()) {
            menu.openFindings(player, holder.result(), page);
        } else if (holder.isDetailView()) {
            menu.openSection(player, holder.result(), holder.sectionId(), page);
        }
    }

    /**
     * The checks run in a fixed order: feature flag, then permission (skipped when it is null),
     * then whether the result has the section. A player without permission for a disabled section
     * sees the disabled message, not no-permission.
     */
    private void openSection(Player player, InspectionResult result, String sectionId, String featureKey, String permission) {
        if (!menu.featureEnabled(featureKey)) {
            player.sendMessage(Component.text("This inspection section is disabled.", NamedTextColor.GRAY));
            return;
        }
        if (permission != null && !has(player, permission)) {
            player.sendMessage(messages.component("no-permission"));
            return;
        }
        if (result.section(sectionId) == null) {
            player.sendMessage(Component.text("This inspection section is not supported on this platform.", NamedTextColor.GRAY));
            return;
        }
        menu.openSection(player, result, sectionId);
    }

    private void openFindings(Player player, InspectionResult result) {
        if (!has(player, "obxinsight.inspect.findings")) {
            player.sendMessage(messages.component("no-permission"));
            return;
        }
        menu.openFindings(player, result);
    }

    /**
     * Opens whatever remember last stored for this player, which may be the result already on
     * screen.
     */
    private void reopenPrevious(Player player) {
        InspectionResult previous = sessions.previous(player);
        if (previous == null) {
            player.sendMessage(messages.component("inspect-reopen-empty"));
            return;
        }
        player.sendMessage(messages.component("inspect-reopen-success"));
        menu.open(player, previous);
    }

    private void exportJson(Player player, InspectionResult result) {
        if (!menu.featureEnabled("exports")) {
            player.sendMessage(Component.text("Exports are disabled.", NamedTextColor.GRAY));
            return;
        }
        // Both the general export node and the JSON node are required, unless the player has the
        // admin node.
        if (!has(player, "obxinsight.export") || !has(player, "obxinsight.export.json")) {
            player.sendMessage(messages.component("no-permission"));
            return;
        }
        if (!exportService.formatEnabled("json")) {
            player.sendMessage(Component.text("JSON exports are disabled.", NamedTextColor.GRAY));
            return;
        }
        try {
            Path path = exportService.exportJson(result);
            player.sendMessage(messages.component("inspect-export-file-success", Map.of("file", path.getFileName().toString())));
        } catch (IOException exception) {
            // The first eight characters of a random UUID tag both the log line and the player's
            // message, so a reported failure can be matched to the server log. Only the exception
            // message is logged.
            String errorId = UUID.randomUUID().toString().substring(0, 8);
            logger.warning("Failed to export inspection report (" + errorId + "): " + exception.getMessage());
            player.sendMessage(messages.component("inspect-export-failed", Map.of("error-id", errorId)));
        }
    }

    /**
     * The admin node grants every check that goes through this method.
     */
    private boolean has(Player player, String permission) {
        return player.hasPermission(permission) || player.hasPermission("obxinsight.admin");
    }
}

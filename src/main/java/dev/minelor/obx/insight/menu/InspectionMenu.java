/*
 * Builds the chest views for an InspectionResult. open fills the main view with a header in slot
 * 4, a button at a fixed slot for each section the result holds, and three action buttons.
 * openSection and openFindings both go through openPage, which shows one list 45 lines to a page
 * with a navigation row under it. Each view gets a new InspectionMenuHolder that records the
 * result, the view kind, the section id and the page. create passes that holder to the new
 * inventory and then stores the inventory back in it, so the holder and its inventory refer to
 * each other.
 */
package dev.minelor.obx.insight.menu;

import dev.minelor.obx.insight.config.MessageService;
import dev.minelor.obx.insight.inspection.InspectionResult;
import dev.minelor.obx.insight.inspection.InspectionSection;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Builds the three 54-slot views of a result: the main view with its buttons, and one section's
 * lines or the findings, 45 to a page with the navigation row below. The slot numbers are the
 * ones InspectionClickListener reads.
 */
public final class InspectionMenu {
    /**
     * Six rows of nine: slots 0 to 44 hold content and 45 to 53 form the bottom row.
     */
    private static final int SIZE = 54;
    /**
     * The first five rows, slots 0 to 44, so a page never reaches the navigation row.
     */
    private static final int PAGE_SIZE = 45;
    /**
     * Slots 10 to 16 and 28 to 34 are every other column of the second and fourth rows. Map.of has
     * no fixed iteration order, but each button has its own slot, so the placing order does not
     * matter.
     */
    private static final Map<Integer, String> SECTION_SLOTS = Map.of(
            10, "overview",
            12, "appearance",
            14, "enchantments",
            16, "attributes",
            28, "components",
            30, "persistent-data",
            32, "specialized",
            34, "raw"
    );

    /**
     * Used both to create the inventories and to read the live configuration in featureEnabled.
     */
    private final JavaPlugin plugin;
    private final MessageService messages;

    public InspectionMenu(JavaPlugin plugin, MessageService messages) {
        this.plugin = plugin;
        this.messages = messages;
    }

    /**
     * The main view always starts with no section id and page 0.
     */
    public void open(Player player, InspectionResult result) {
        InspectionMenuHolder holder = new InspectionMenuHolder(result, "main", null, 0);
        Inventory inventory = create(holder, messages.component("menu-main-title", Map.of("item", result.materialName())));
        // Slot 4 is the middle of the top row; its icon is the material of the inspected snapshot.
        inventory.setItem(4, button(result.snapshot().getType(), result.materialName(),
                List.of("Key: " + result.materialKey(), "Classification: " + result.classification())));
        SECTION_SLOTS.forEach((slot, sectionId) -> {
            InspectionSection section = result.section(sectionId);
            // A section that its feature switch left out gets no button; the listener answers a
            // click on the empty slot.
            if (section != null) {
                // The lore gives only the line count, for example "12 lines" for a section with
                // twelve lines.
                inventory.setItem(slot, button(section.icon(), section.title(), List.of(section.lines().size() + " lines")));
            }
        });
        // Slots 36, 40 and 44 are the left, middle and right ends of the fifth row.
        inventory.setItem(36, button(Material.CLOCK, "Reopen previous", List.of()));
        inventory.setItem(40, button(Material.BOOK, "Findings", List.of(result.findings().size() + " findings")));
        inventory.setItem(44, button(Material.WRITABLE_BOOK, "Export JSON", List.of()));
        player.openInventory(inventory);
    }

    public void openSection(Player player, InspectionResult result, String sectionId) {
        openSection(player, result, sectionId, 0);
    }

    public void openSection(Player player, InspectionResult result, String sectionId, int page) {
        // sectionId must name a section the result holds, because its title is read directly from
        // result.section.
        openPage(player, new InspectionMenuHolder(result, "detail", sectionId, page), result.section(sectionId).title());
    }

    public void openFindings(Player player, InspectionResult result) {
        openFindings(player, result, 0);
    }

    public void openFindings(Player player, InspectionResult result, int page) {
        // The page is not clamped here; a page past the end gets no paper items and shows only the
        // navigation row.
        openPage(player, new InspectionMenuHolder(result, "findings", null, page), "Findings");
    }

    /**
     * 0 when the lines fit on one page or there are none.
     */
    public int lastPage(InspectionMenuHolder holder) {
        // Integer division counts the full pages before the last line. 45 lines give 44 / 45 = 0,
        // 46 lines give 45 / 45 = 1, and 0 lines give -1 / 45, which Java truncates to 0.
        return Math.max(0, (lines(holder).size() - 1) / PAGE_SIZE);
    }

    /**
     * A null key is one of the four sections that no switch turns off.
     */
    public boolean featureEnabled(String key) {
        // A switch missing from the file defaults to true. The config is read on every call, so a
        // reload takes effect at once.
        return key == null || plugin.getConfig().getBoolean("features." + key, true);
    }

    private List<String> lines(InspectionMenuHolder holder) {
        // The findings view reads the findings list; every other paged view reads the lines of the
        // holder's section.
        return holder.isFindingsView() ? holder.result().findings() : holder.result().section(holder.sectionId()).lines();
    }

    private void openPage(Player player, InspectionMenuHolder holder, String name) {
        List<String> lines = lines(holder);
        // The page shown in the title is one-based. Page 0 of a 60-line list reads "1" of "2",
        // because lastPage gives 1.
        Inventory inventory = create(holder, messages.component(holder.isFindingsView() ? "menu-findings-title" : "menu-section-title", Map.of(
                "section", name,
                "page", String.valueOf(holder.page() + 1),
                "pages", String.valueOf(lastPage(holder) + 1)
        )));
        int first = holder.page() * PAGE_SIZE;
        for (int index = first; index < Math.min(lines.size(), first + PAGE_SIZE); index++) {
            inventory.setItem(index - first, button(Material.PAPER, lines.get(index), List.of()));
        }
        // Slots 45, 46, 49, 52 and 53 hold the navigation buttons; 47, 48, 50 and 51 stay empty.
        inventory.setItem(45, button(Material.ARROW, "First page", List.of()));
        inventory.setItem(46, button(Material.ARROW, "Previous page", List.of()));
        inventory.setItem(49, button(Material.BARRIER, "Back", List.of()));
        inventory.setItem(52, button(Material.ARROW, "Next page", List.of()));
        inventory.setItem(53, button(Material.ARROW, "Last page", List.of()));
        player.openInventory(inventory);
    }

    private Inventory create(InspectionMenuHolder holder, Component title) {
        // The holder is needed to create the inventory, so it can be handed the inventory only
        // afterwards.
        Inventory inventory = plugin.getServer().createInventory(holder, SIZE, title);
        holder.inventory(inventory);
        return inventory;
    }

    private ItemStack button(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Names go in as plain text components, so a line such as a display name is shown as
        // written and not parsed as MiniMessage.
        meta.displayName(Component.text(name, NamedTextColor.WHITE));
        // The type witness makes the stream yield List<Component>, which meta.lore takes.
        meta.lore(lore.stream().<Component>map(line -> Component.text(line, NamedTextColor.GRAY)).toList());
        item.setItemMeta(meta);
        return item;
    }
}

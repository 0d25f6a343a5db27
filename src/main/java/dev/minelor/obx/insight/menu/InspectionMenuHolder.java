/*
 * Marks an inventory as an inspection menu and carries the state that click handling needs: the
 * inspected result, a view kind given as a string ("main", "detail" or "findings"), the section
 * shown and the page. Everything but the inventory is fixed at construction.
 */
package dev.minelor.obx.insight.menu;

import dev.minelor.obx.insight.inspection.InspectionResult;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public final class InspectionMenuHolder implements InventoryHolder {
    private final InspectionResult result;
    private final String view;
    private final String sectionId;
    private final int page;
    private Inventory inventory;

    public InspectionMenuHolder(InspectionResult result, String view, String sectionId, int page) {
        this.result = result;
        this.view = view;
        this.sectionId = sectionId;
        this.page = page;
    }

    public InspectionResult result() {
        return result;
    }

    public String view() {
        return view;
    }

    public String sectionId() {
        return sectionId;
    }

    public int page() {
        return page;
    }

    public boolean isMainView() {
        return view.equals("main");
    }

    public boolean isDetailView() {
        return view.equals("detail");
    }

    public boolean isFindingsView() {
        return view.equals("findings");
    }

    /**
     * getInventory returns only what was passed here, so the menu code needs to call this after
     * creating the inventory it attaches to this holder.
     */
    public void inventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @NotNull
    @Override
    public Inventory getInventory() {
        return inventory;
    }
}

/*
 * Holds one inspected item snapshot with its time, material names, classification, sections and
 * findings. section(id) returns the first section whose id matches ignoring case, or null if none
 * does.
 */
package dev.minelor.obx.insight.inspection;

import java.time.Instant;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public record InspectionResult(
        ItemStack snapshot,
        Instant inspectedAt,
        String materialName,
        String materialKey,
        String classification,
        List<InspectionSection> sections,
        List<String> findings
) {
    public InspectionSection section(String id) {
        return sections.stream()
                .filter(section -> section.id().equalsIgnoreCase(id))
                .findFirst()
                .orElse(null);
    }
}

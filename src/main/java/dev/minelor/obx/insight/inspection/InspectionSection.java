/*
 * One titled, icon-tagged group of report lines with a finding count; isEmpty is true when it
 * holds no lines.
 */
package dev.minelor.obx.insight.inspection;

import java.util.List;

import org.bukkit.Material;

public record InspectionSection(
        String id,
        String title,
        Material icon,
        List<String> lines,
        int findingCount
) {
    public boolean isEmpty() {
        return lines.isEmpty();
    }
}

/*
 * Drives the inspection menu by clicking slots on a TestServer and reads back the titles of the
 * views that open. It covers the main view's buttons, including export and reopen, the clamping of
 * paging at both ends, and the order of checks when a section button is clicked.
 */
package dev.minelor.obx.insight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InspectionMenuTest {

    @Test
    void mainViewButtonsOpenTheirViews(@TempDir Path plugins) throws Exception {
        TestServer server = new TestServer(plugins);
        // Reopening before anything has been inspected gives only a chat notice.
        assertTrue(server.run("/inspect reopen").contains("[chat] There is no inspection to reopen."));
        server.run("hold diamond_sword", "enchant sharpness 10", "/inspect hand");

        // Each section button opens page 1 of 1, and Back in slot 49 returns to the main view.
        // Slot 20 holds no button and a right-click is ignored, so neither prints anything.
        assertEquals("> click 10\n[menu] Overview (1/1)\n> click 49\n[menu] Inspection: Diamond Sword\n"
                + "> click 14\n[menu] Enchantments (1/1)\n> click 49\n[menu] Inspection: Diamond Sword\n"
                + "> click 28\n[menu] Components (1/1)\n> click 49\n[menu] Inspection: Diamond Sword\n"
                + "> click 40\n[menu] Findings (1/1)\n> click 49\n[menu] Inspection: Diamond Sword\n"
                + "> click 36\n[chat] Reopening your last inspection.\n[menu] Inspection: Diamond Sword\n"
                + "> click 20\n> click 10 right\n",
                server.run("click 10", "click 49", "click 14", "click 49", "click 28", "click 49", "click 40", "click 49",
                        "click 36", "click 20", "click 10 right"));

        // Slot 44 writes a single JSON report to the exports folder.
        String export = server.run("click 44");
        assertTrue(export.startsWith("> click 44\n[chat] Report exported to diamond_sword-"), export);
        try (var files = Files.list(plugins.resolve("OBXInsight/exports"))) {
            assertEquals(1, files.count());
        }
        assertTrue(server.run("/inspect reopen").endsWith("[chat] Reopening your last inspection.\n[menu] Inspection: Diamond Sword\n"));
    }

    @Test
    void pagingIsClampedAtBothEnds(@TempDir Path plugins) throws Exception {
        TestServer server = new TestServer(plugins);
        server.run("hold stone");
        // Each stored key adds five lines (key, namespace, type, value and installed match), so
        // twelve keys make 60 lines and lastPage gives (60 - 1) / 45 = 1.
        for (int key = 1; key <= 12; key++) {
            server.run("pdc shop:key" + key + " " + key);
        }
        server.run("/inspect hand");

        // Previous on the first page and Next on the last page both leave the page unchanged;
        // First and Last jump to pages 1 and 2.
        assertEquals("[menu] Persistent Data (1/2)\n[menu] Persistent Data (1/2)\n[menu] Persistent Data (2/2)\n"
                + "[menu] Persistent Data (2/2)\n[menu] Persistent Data (1/2)\n[menu] Persistent Data (2/2)\n",
                server.run("click 30", "click 46", "click 52", "click 52", "click 45", "click 53").replaceAll("> .*\n", ""));
        String lastPage = server.run("view");
        // Page 2 holds indexes 45 to 59, which are the last three keys in slots 0 to 14.
        assertTrue(lastPage.contains("  0: shop:key10 ") && lastPage.contains("  14: Installed match: None")
                && !lastPage.contains("  15: "), lastPage);
    }

    @Test
    void sectionChecksFeatureThenPermissionThenPresence(@TempDir Path plugins) throws Exception {
        TestServer server = new TestServer(plugins);
        server.run("hold stone", "/inspect hand", "perm -obxinsight.inspect.raw");

        // The raw node is gone, but the admin node still opens the section.
        assertTrue(server.run("click 34").contains("[menu] Raw Data"), "obxinsight.admin passes the node");
        // Without either node, the click is refused.
        assertTrue(server.run("click 49", "perm -obxinsight.admin", "click 34").endsWith("[chat] You do not have permission to do that.\n"));
        server.configure("raw-data: true\n\ninspection", "raw-data: false\n\ninspection");
        // The disabled switch is reported before the missing permission.
        assertTrue(server.run("click 34").endsWith("[chat] This inspection section is disabled.\n"));
        // The item is inspected again while raw-data is still off, so the new result has no raw
        // section.
        server.run("/inspect hand", "perm +obxinsight.admin");
        server.configure("raw-data: false\n\ninspection", "raw-data: true\n\ninspection");
        // Once the switch is back on and the permission is granted, the click finds no section in
        // that result and reports it as unsupported.
        assertTrue(server.run("click 34").endsWith("[chat] This inspection section is not supported on this platform.\n"));
    }
}

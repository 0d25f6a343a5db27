/*
 * Checks what the item report shows, using typed lines and direct edits of item meta on a
 * TestServer. It covers the contents of each section, the replies for an empty hand or an empty
 * off hand and for the console, the priority order of the classification, and what the feature
 * switches remove.
 */
package dev.minelor.obx.insight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InspectionTest {

    @Test
    void heldItemReportShowsWhatItCarries(@TempDir Path plugins) throws Exception {
        TestServer server = new TestServer(plugins);
        // A diamond sword has 1561 durability, so 100 damage should read 1461 / 1561 in the
        // report.
        server.run("hold diamond_sword", "name <red>Blade", "lore <gray>Old", "enchant sharpness 10", "pdc shop:price 5", "damage 100");

        // view lists the open menu after each button, so the report holds every section's lines as
        // well as the findings.
        String report = server.run("/inspect hand", "view", "click 10", "view", "click 49", "click 12", "view", "click 49",
                "click 14", "view", "click 49", "click 30", "view", "click 49", "click 40", "view");
        assertTrue(report.startsWith("> /inspect hand\n[chat] Inspecting Diamond Sword from your main hand.\n"), report);
        // The display name and lore come back in the § colour form; sharpness 10 yields both an
        // unsafe status and a finding, and the shop namespace yields a namespace finding.
        for (String expected : new String[] {
                "Classification: Plugin-Tagged", "Durability: 1461 / 1561", "Display Name: §cBlade", "1. §7Old",
                "Sharpness 10", "Status: Unsafe level", "shop:price", "Namespace: shop", "Type: Integer", "Value: 5",
                "Installed match: None", "PDC namespace does not match an installed plugin: shop",
                "Enchantment level exceeds normal maximum: minecraft:sharpness"}) {
            assertTrue(report.contains(expected), expected + " in " + report);
        }

        // Inspecting an empty off hand, an empty main hand and from the console each gives its own
        // refusal.
        String empty = server.run("/inspect offhand", "hold air", "/inspect hand", "console inspect hand");
        assertTrue(empty.contains("[chat] You are not holding an item in your off hand."), empty);
        assertTrue(empty.contains("[chat] You are not holding an item in your main hand."), empty);
        assertTrue(empty.contains("[console] Only players can do that."), empty);
    }

    @Test
    void classificationFollowsItsPriority(@TempDir Path plugins) throws Exception {
        TestServer server = new TestServer(plugins);

        // Each step adds one trait, so the class rises from Vanilla to Modified with a display
        // name, and then to Custom.
        assertTrue(server.run("hold stone", "/inspect hand", "view").contains("Classification: Vanilla"));
        assertTrue(server.run("name <blue>Rock", "/inspect hand", "view").contains("Classification: Modified"));
        // Slot 0 is the main hand that hold fills; the attribute modifier is added through the
        // meta and then set back on the item.
        ItemStack stone = server.slot(0);
        ItemMeta meta = stone.getItemMeta();
        meta.addAttributeModifier(Attribute.ATTACK_DAMAGE, new AttributeModifier(2, AttributeModifier.Operation.ADD_NUMBER, "any"));
        stone.setItemMeta(meta);
        assertTrue(server.run("/inspect hand", "view").contains("Classification: Custom"));
        // A namespace of an installed plug-in is no plug-in tag; an unknown one outranks Custom.
        String installed = server.run("pdc obxinsight:note 1", "/inspect hand", "view", "click 30", "view");
        assertTrue(installed.contains("Classification: Custom") && installed.contains("Installed match: OBXInsight v1.0.0"), installed);
        // A namespace that matches no installed plug-in raises the class to Plugin-Tagged.
        assertTrue(server.run("pdc shop:price 5", "/inspect hand", "view").contains("Classification: Plugin-Tagged"));
    }

    @Test
    void featureSwitchesDropOptionalSections(@TempDir Path plugins) throws Exception {
        TestServer server = new TestServer(plugins);
        // Four optional sections are switched off in one edit, while exports stays on.
        server.configure("features:\n  exports: true\n  components: true\n  persistent-data: true\n  specialized-meta: true\n  raw-data: true",
                "features:\n  exports: true\n  components: false\n  persistent-data: false\n  specialized-meta: false\n  raw-data: false");

        String view = server.run("hold stone", "pdc shop:price 5", "/inspect hand", "view");
        // Attributes has no switch, so its button in slot 16 remains.
        assertTrue(view.contains("  16: Attributes"), view);
        // Slots 28, 30, 32 and 34 belong to the four switched-off sections and must be empty.
        for (String slot : new String[] {"  28: ", "  30: ", "  32: ", "  34: "}) {
            assertFalse(view.contains(slot), slot + " in " + view);
        }
        // Without the persistent-data section no namespace finding is made.
        assertTrue(view.contains("Classification: Modified"), view);
    }
}

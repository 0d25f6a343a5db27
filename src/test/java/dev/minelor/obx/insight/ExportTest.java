/*
 * Exercises /inspect export on a TestServer: the order of its checks, the redaction of stored
 * values in JSON and raw output, and the chat-only formats. The JSON test reads the written file
 * back from the plug-in's exports folder.
 */
package dev.minelor.obx.insight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportTest {

    @Test
    void exportChecksRunInOrder(@TempDir Path plugins) throws Exception {
        TestServer server = new TestServer(plugins);
        // With exports switched off the command fails before it even checks whether an inspection
        // exists.
        server.configure("  exports: true", "  exports: false");
        assertTrue(server.run("/inspect export json").endsWith("[chat] Export failed (exports-disabled).\n"));
        server.configure("  exports: false", "  exports: true");
        assertTrue(server.run("/inspect export json").endsWith("[chat] Inspect an item before exporting.\n"));

        server.run("hold stone", "/inspect hand");
        // Once an inspection exists, a missing format gives the usage line and an unknown one
        // names the format.
        assertTrue(server.run("/inspect export").endsWith("[chat] Usage: /inspect export <json|raw|minimessage|give>\n"));
        assertTrue(server.run("/inspect export pdf").endsWith("[chat] Unknown export format: pdf.\n"));
        server.run("perm -obxinsight.export.json", "perm -obxinsight.admin");
        // With both the json and admin nodes removed, the json switch is still reported before the
        // permission check.
        server.configure("  json: true", "  json: false");
        assertTrue(server.run("/inspect export json").endsWith("[chat] Export failed (json-disabled).\n"));
        server.configure("  json: false", "  json: true");
        assertTrue(server.run("/inspect export json").endsWith("[chat] You do not have permission to do that.\n"));
    }

    @Test
    void sensitiveValuesAreRedacted(@TempDir Path plugins) throws Exception {
        TestServer server = new TestServer(plugins);
        // The vault namespace is listed as hidden, so the value stored under it should be masked
        // as well.
        server.configure("hidden-namespaces: []", "hidden-namespaces: [vault]");
        server.run("hold diamond_sword", "pdc shop:api_token abc", "pdc shop:price 5", "pdc shop:note my-secret-note",
                "pdc vault:balance 100", "/inspect hand");

        // The capture group keeps only the file name from the final chat line.
        String file = server.run("/inspect export json").replaceAll("(?s).*Report exported to (.*)\\.\\n", "$1");
        JsonNode json = new ObjectMapper().readTree(plugins.resolve("OBXInsight/exports").resolve(file).toFile());
        List<String> values = new ArrayList<>();
        json.get("sections").get("persistent-data").forEach(line -> {
            if (line.asText().startsWith("Value: ")) {
                values.add(line.asText());
            }
        });
        // Only the price keeps its value; the token, the note and the value in the hidden vault
        // namespace are masked.
        assertEquals(List.of("Value: [REDACTED]", "Value: 5", "Value: [REDACTED]", "Value: [REDACTED]"), values);
        // An unknown stored namespace such as shop makes the item Plugin-Tagged.
        assertEquals("Plugin-Tagged", json.get("classification").asText());
        String raw = server.run("/inspect export raw");
        assertTrue(raw.contains("- shop:api_token\n- Namespace: shop\n- Type: String\n- Value: [REDACTED]\n"), raw);

        // With redaction off, the raw export shows the token's stored text.
        server.configure("redact-sensitive-values: true", "redact-sensitive-values: false");
        assertTrue(server.run("/inspect export raw").contains("- Value: abc\n- Installed match: None\n- shop:price"));
    }

    @Test
    void chatExportsAndGiveCompleteness(@TempDir Path plugins) throws Exception {
        TestServer server = new TestServer(plugins);

        // A plain stone carries nothing the give command leaves out, so the command is complete.
        assertTrue(server.run("hold stone", "/inspect hand", "/inspect export give").endsWith(
                "[chat] /give @s minecraft:stone 1\n[chat] Give command for Minecraft 26.1.2: Complete, 0 fields omitted.\n"));
        server.run("hold diamond_sword", "name <red>Blade", "lore <gray>Old", "enchant sharpness 10", "/inspect hand");
        // The name, the lore and the enchantment are left out of the give command, which still
        // holds only the material and the count.
        assertTrue(server.run("/inspect export give").endsWith(
                "[chat] /give @s minecraft:diamond_sword 1\n[chat] Give command for Minecraft 26.1.2: Partial, 4 fields omitted.\n"));
        // The minimessage export keeps the tags in the display name and the lore, and adds a plain
        // name with the tags removed.
        assertTrue(server.run("/inspect export minimessage").endsWith(
                "[chat] Display Name: <red>Blade\nPlain Name: Blade\nLore:\n- <gray>Old\n\n[chat] Exported minimessage to chat.\n"));
    }
}

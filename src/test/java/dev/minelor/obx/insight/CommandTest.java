/*
 * Checks three command behaviours through typed lines on a TestServer: reloading the
 * configuration, permission checks under the admin node, and message placeholders. Each step reads
 * back the chat, console and menu lines that the commands print.
 */
package dev.minelor.obx.insight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandTest {

    @Test
    void reloadReadsEditedFileAndNeedsItsOwnNode(@TempDir Path plugins) throws Exception {
        TestServer server = new TestServer(plugins);
        // configure rewrites config.yml and runs a console reload, so the 5-second timeout applies
        // to the next /inspect.
        server.configure("activation-timeout: 30", "activation-timeout: 5");
        server.configure("Item selection expired.", "Too slow, <player>.");

        assertTrue(server.run("/inspect").contains("within 5 seconds"));
        // Six seconds pass the 5-second limit. The <player> tag is printed as written, because
        // MiniMessage leaves a tag that no resolver supplies as plain text.
        assertTrue(server.run("wait 6").endsWith("[chat] Too slow, <player>.\n"));
        // Without the reload node the player is refused, while the console reload below still
        // succeeds.
        assertEquals("> perm -obxinsight.reload\n> /inspect reload\n[chat] You do not have permission to do that.\n",
                server.run("perm -obxinsight.reload", "/inspect reload"));
        assertTrue(server.run("console inspect reload").endsWith("[console] Loading reload status . . .\nOBX Insight configuration reloaded.\n"));
    }

    @Test
    void adminPassesNodesCheckedThroughHas(@TempDir Path plugins) throws Exception {
        TestServer server = new TestServer(plugins);
        server.run("hold stone", "perm -obxinsight.inspect.hand", "perm -obxinsight.inspect.findings");

        // Both the hand and findings nodes were taken away, yet both actions still work, so the
        // admin node must grant them.
        assertTrue(server.run("/inspect hand", "click 40").endsWith("[menu] Findings (1/1)\n"));
        server.run("perm -obxinsight.admin");
        assertTrue(server.run("/inspect hand").endsWith("[chat] You do not have permission to do that.\n"));
        assertTrue(server.run("/inspect reopen", "click 40").endsWith("[chat] You do not have permission to do that.\n"));
    }

    @Test
    void messagesFillPlaceholdersAsPlainText(@TempDir Path plugins) throws Exception {
        TestServer server = new TestServer(plugins);

        // The typed argument keeps its tags in the reply, because placeholder values go in
        // unparsed.
        assertTrue(server.run("/inspect <red>x</red>").endsWith("[chat] Unknown argument: <red>x</red>. Use /inspect help.\n"));
        server.configure("  player-only: \"<red>Only players can do that.</red>\"\n", "");
        // With its entry removed from the file, the message prints its own key.
        assertTrue(server.run("console inspect hand").endsWith("[console] player-only\n"));
    }
}

/*
 * Checks the timed item selection that /inspect starts on a TestServer. The session counts down
 * once a second and then expires. A click on a filled slot inspects that item without moving it
 * and ends the session. Clicks in the open menu are cancelled.
 */
package dev.minelor.obx.insight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SelectionSessionTest {

    @Test
    void sessionCountsDownEachSecondAndExpires(@TempDir Path plugins) throws Exception {
        TestServer server = new TestServer(plugins);

        // Starting the session prints the prompt and plays a click sound.
        assertEquals("> /inspect\n[chat] Click an item in your inventory within 30 seconds to inspect it.\n"
                + "[sound] ui_button_click volume 0.8 pitch 1.2\n", server.run("/inspect"));
        String countdown = server.run("wait 31");
        // wait 31 runs 620 ticks. The action bar shows 30 updates, from 30s down to 1s, and the
        // session expires after them.
        assertEquals(30, countdown.lines().filter(line -> line.startsWith("[action bar] Select an item to inspect: ")).count());
        assertTrue(countdown.contains("30s\n") && countdown.endsWith("1s\n[chat] Item selection expired.\n"), countdown);

        // After expiry a click is an ordinary click again: the stand-in picks the item up.
        String click = server.run("slot 3 diamond", "click inventory 3");
        assertTrue(click.contains("[cursor] picked up minecraft:diamond x1"), click);
        // From the console, a bare inspect gives the usage, because picking an item needs a
        // player.
        assertTrue(server.run("console inspect").contains("[console] Loading inspect usage . . ."));
    }

    @Test
    void pickInspectsItemEndsSessionAndMovesNothing(@TempDir Path plugins) throws Exception {
        TestServer server = new TestServer(plugins);
        server.run("slot 5 diamond 3", "/inspect");

        // An empty slot gives a hint and keeps the session open.
        assertTrue(server.run("click inventory 7").contains("[chat] That slot is empty; click an item."));
        String pick = server.run("click inventory 5");
        assertTrue(pick.endsWith("[chat] Inspecting Diamond.\n[menu] Inspection: Diamond\n"), pick);
        // The inspected stack stays in slot 5 with its amount of 3.
        assertEquals(Material.DIAMOND, server.slot(5).getType());
        assertEquals(3, server.slot(5).getAmount());
        // The pick ended the session, so waiting past the limit prints no expiry.
        assertFalse(server.run("wait 31").contains("expired"));

        // Clicks in the open menu, on its buttons or the player's own slots, are cancelled too.
        assertEquals("> click inventory 5\n> click 4\n", server.run("click inventory 5", "click 4"));
        assertEquals(Material.DIAMOND, server.slot(5).getType());
    }
}

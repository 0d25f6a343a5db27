/*
 * Starts the console's main method with lines fed on standard input and captures its standard
 * output. It then checks that the first start writes the default config.yml unchanged into the
 * data folder. It also checks the version and help replies for the player and the console, tab
 * completion and an unknown argument.
 */
package dev.minelor.obx.insight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.minelor.obx.console.Console;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @Test
    void consoleLoadsPluginAndRunsTypedLines(@TempDir Path plugins) throws Exception {
        // The original streams are kept, so the finally block can restore them even when main
        // throws.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        String lines = "/inspect version\nconsole inspect version\nconsole inspect help\ntab inspect e\n"
                + "tab inspect export m\n/inspect nope\nstop\n";
        try {
            System.setIn(new ByteArrayInputStream(lines.getBytes(StandardCharsets.UTF_8)));
            System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
            // main reads lines until stop and takes the plugins folder from its first argument.
            Console.main(new String[] {plugins.toString()});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String printed = output.toString(StandardCharsets.UTF_8);

        // On the first start the bundled config.yml is copied byte for byte.
        assertEquals(
                Files.readString(Path.of("src/main/resources/config.yml")),
                Files.readString(plugins.resolve("OBXInsight/config.yml")));
        // The player's version reply goes to chat, while the console's reply below follows a
        // loading line.
        assertTrue(printed.contains("[chat] OBX Insight\nVersion: 1.0.0\nReleased: July 2026\nSize: Development classes\n"
                + "Server: Paper stand-in\nMinecraft: 26.1.2"), printed);
        assertTrue(printed.contains("[console] Loading insight version . . .\nOBX Insight\nVersion: 1.0.0"), printed);
        assertTrue(printed.contains("[console] Loading inspect usage . . .\nOBX Insight\n/inspect - pick"), printed);
        // "e" completes to export, and "export m" completes to minimessage.
        assertTrue(printed.contains("[tab] export\n> tab inspect export m\n[tab] minimessage\n"), printed);
        assertTrue(printed.contains("[chat] Unknown argument: nope. Use /inspect help."), printed);
    }
}

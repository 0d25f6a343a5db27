package dev.minelor.obx.insight;

import dev.minelor.obx.console.Console;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in loaded from plugin.yml on the stand-in server, as onEnable joins it, with one
 * player and the console's lines.
 */
final class TestServer {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final PrintStream printer = new PrintStream(output, true, StandardCharsets.UTF_8);
    final Server server = new Server(printer);
    final Player player = new Player(server, "Steve");
    final JavaPlugin plugin;
    private final Console console = new Console(server, player, printer);

    TestServer(Path pluginsFolder) throws ReflectiveOperationException {
        plugin = server.getPluginManager().loadPlugin(getClass().getClassLoader(), pluginsFolder.toFile());
    }

    /**
     * Runs the lines and returns what they printed.
     */
    String run(String... lines) {
        output.reset();
        for (String line : lines) {
            console.execute(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /**
     * Edits the data folder's config.yml and reloads it from the console.
     */
    void configure(String from, String to) throws IOException {
        Path config = plugin.getDataFolder().toPath().resolve("config.yml");
        String text = Files.readString(config);
        if (!text.contains(from)) {
            throw new IllegalArgumentException("config.yml has no " + from);
        }
        Files.writeString(config, text.replace(from, to));
        run("console inspect reload");
    }

    ItemStack slot(int slot) {
        return player.getInventory().getItem(slot);
    }
}

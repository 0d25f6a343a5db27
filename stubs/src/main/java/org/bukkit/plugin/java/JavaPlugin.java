// Stand-in for Paper's API (stubs/): the base of a plug-in, handed its plugin.yml, server and data folder when loaded.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Has no onLoad, which Paper calls before onEnable, and its logger is a plain java.util.logging
 * Logger named after the plug-in, not one that prefixes messages with that name.
 */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private String version;
    private File dataFolder;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private FileConfiguration config;

    /**
     * Called by the server once, right after it creates the plug-in and before onEnable.
     */
    public final void init(Server server, Map<?, ?> description, File pluginsFolder) {
        this.server = server;
        this.name = String.valueOf(description.get("name"));
        this.version = String.valueOf(description.get("version"));
        this.dataFolder = new File(pluginsFolder, name);
        if (description.get("commands") instanceof Map<?, ?> declared) {
            for (Object command : declared.keySet()) {
                String commandName = String.valueOf(command).toLowerCase(Locale.ROOT);
                commands.put(commandName, new PluginCommand(commandName));
            }
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /**
     * Copies the config.yml that the plug-in ships into its data folder, unless one is already there.
     */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream resource = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (resource == null) {
                throw new IllegalArgumentException("The plug-in ships no config.yml.");
            }
            Files.createDirectories(dataFolder.toPath());
            Files.copy(resource, file.toPath());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = new FileConfiguration(new File(dataFolder, "config.yml"));
    }

    public File getDataFolder() {
        return dataFolder;
    }

    /**
     * Null unless plugin.yml declares the command.
     */
    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PluginMeta getPluginMeta() {
        return () -> version;
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }
}

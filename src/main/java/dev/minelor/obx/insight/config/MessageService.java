package dev.minelor.obx.insight.config;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Turns the MiniMessage texts under "messages" in config.yml into components, with their
 * placeholders filled.
 */
public final class MessageService {
    private final JavaPlugin plugin;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    private FileConfiguration config;

    public MessageService(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * reloadConfig replaces the plugin's configuration object, so this must run again after it to
     * read the new file.
     */
    public void reload() {
        config = plugin.getConfig();
    }

    public Component component(String key) {
        return component(key, Map.of());
    }

    /**
     * A key missing from the file shows the key itself. Values go in unparsed, so an item name or a
     * typed argument cannot inject tags.
     */
    public Component component(String key, Map<String, String> placeholders) {
        String text = config.getString("messages." + key, key);
        TagResolver.Builder resolver = TagResolver.builder();
        placeholders.forEach((name, value) -> resolver.resolver(Placeholder.unparsed(name, value)));
        return miniMessage.deserialize(text, resolver.build());
    }
}

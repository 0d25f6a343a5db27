// Stand-in for Paper's API (stubs/): loads plug-ins from their plugin.yml and delivers events to their listeners.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Loading here also enables the plug-in, whereas Paper enables plug-ins in a separate step after
 * loading them.
 */
public final class PluginManager {
    private final Server server;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    /**
     * Reads plugin.yml from the loader, creates the class its "main" names, hands it its data folder
     * under pluginsFolder and enables it.
     */
    public JavaPlugin loadPlugin(ClassLoader loader, File pluginsFolder) throws ReflectiveOperationException {
        Map<?, ?> description;
        try (InputStream stream = loader.getResourceAsStream("plugin.yml")) {
            if (stream == null) {
                throw new IllegalArgumentException("No plugin.yml found.");
            }
            description = new Yaml().load(stream);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        Class<?> main = Class.forName(String.valueOf(description.get("main")), true, loader);
        JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        plugin.init(server, description, pluginsFolder);
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public void disablePlugins() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
        plugins.clear();
        handlers.clear();
    }

    public List<JavaPlugin> getPlugins() {
        return List.copyOf(plugins);
    }

    public Plugin getPlugin(String name) {
        return plugins.stream().filter(plugin -> plugin.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /**
     * The plugin argument is unused, and handlers run in registration order, where Bukkit sorts
     * them by priority.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Handler(listener, method));
            }
        }
    }

    /**
     * Calls every registered handler whose parameter type accepts the event.
     */
    public void callEvent(Object event) {
        for (Handler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (InvocationTargetException exception) {
                    // Bukkit logs a listener's exception and carries on; here it ends the loop and
                    // reaches the caller.
                    throw new IllegalStateException("Listener failed on " + event.getClass().getSimpleName(), exception.getCause());
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                }
            }
        }
    }

    private record Handler(Listener listener, Method method) {
    }
}

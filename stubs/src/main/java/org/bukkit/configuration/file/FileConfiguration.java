// Stand-in for Paper's API (stubs/): a YAML file read with SnakeYAML, its values found by dotted paths.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class FileConfiguration {
    private final Map<?, ?> root;

    /**
     * A missing or empty file gives a configuration in which every lookup falls back to its default.
     */
    public FileConfiguration(File file) {
        if (!file.isFile()) {
            root = Map.of();
            return;
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Object loaded = new Yaml().load(reader);
            root = loaded instanceof Map<?, ?> map ? map : Map.of();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof Map<?, ?> ? def : value.toString();
    }

    /**
     * An absent path or a value that is not a list gives an empty list.
     */
    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    private Object get(String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) {
                return null;
            }
            node = map.get(part);
        }
        return node;
    }
}

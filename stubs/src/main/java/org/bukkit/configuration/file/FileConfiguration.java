// Stand-in for the Bukkit server API: values under dotted paths in nested maps, saved as YAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    protected Map<String, Object> values = new LinkedHashMap<>();

    public boolean contains(String path) {
        return get(path) != null;
    }

    @SuppressWarnings("unchecked")
    public FileConfiguration getConfigurationSection(String path) {
        if (!(get(path) instanceof Map)) {
            return null;
        }
        FileConfiguration section = new FileConfiguration();
        section.values = (Map<String, Object>) get(path);
        return section;
    }

    public Set<String> getKeys(boolean deep) {
        // Ignores deep and gives top-level keys only, while Bukkit with deep true adds nested
        // paths as well.
        return values.keySet();
    }

    public Location getLocation(String path) {
        if (get(path) instanceof Map<?, ?> place && place.get("world") != null) {
            return new Location(Bukkit.getServer().getWorld(place.get("world").toString()),
                    ((Number) place.get("x")).doubleValue(), ((Number) place.get("y")).doubleValue(),
                    ((Number) place.get("z")).doubleValue());
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> map = values;
        for (int i = 0; i < keys.length - 1; i++) {
            map = (Map<String, Object>) map.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
        }
        // Stored as a plain sorted map, while Bukkit serializes a Location with a class tag plus
        // yaw and pitch.
        if (value instanceof Location location) {
            value = new TreeMap<>(Map.of("world", location.getWorld().getName(), "x", location.getX(),
                    "y", location.getY(), "z", location.getZ()));
        }
        if (value == null) {
            map.remove(keys[keys.length - 1]);
        } else {
            map.put(keys[keys.length - 1], value);
        }
    }

    public void save(File file) throws IOException {
        Files.writeString(file.toPath(), new Yaml().dump(values));
    }

    private Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }
}

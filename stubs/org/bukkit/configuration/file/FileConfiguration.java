/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML configuration read with SnakeYAML. Paths are dotted ("gui.title-main"); a path missing
 * here is looked up in the defaults, then the caller's fallback is used.
 */
public class FileConfiguration {
    private final Map<String, Object> root;
    private final FileConfiguration defaults;

    public FileConfiguration(Map<String, Object> root, FileConfiguration defaults) {
        this.root = root == null ? new LinkedHashMap<>() : root;
        this.defaults = defaults;
    }

    /** Reads YAML from a stream; an empty stream gives an empty configuration. */
    public static FileConfiguration load(InputStream in, FileConfiguration defaults) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // YAML whose top level is not a mapping fails here with ClassCastException, where
            // Bukkit's YamlConfiguration throws InvalidConfigurationException.
            Map<String, Object> map = new Yaml().load(reader);
            return new FileConfiguration(map, defaults);
        }
    }

    public Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node == null && defaults != null ? defaults.get(path) : node;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof Map ? def : value.toString();
    }

    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            // Every non-null element is kept through toString, maps and lists included, while
            // Bukkit keeps only strings, numbers, booleans and characters.
            for (Object o : list) if (o != null) result.add(o.toString());
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            node = (Map<String, Object>) node.compute(keys[i],
                    (k, old) -> old instanceof Map ? old : new LinkedHashMap<String, Object>());
        }
        if (value == null) node.remove(keys[keys.length - 1]);
        else node.put(keys[keys.length - 1], value);
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(root), StandardCharsets.UTF_8);
    }
}

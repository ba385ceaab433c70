/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * A plug-in's main class. The server creates it, calls init with its data folder and the
 * plugin.yml it read, then onEnable; onDisable when it stops.
 */
public abstract class JavaPlugin {
    private Server server;
    private File dataFolder;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private FileConfiguration config;

    public final void init(Server running, File folder, Map<String, Object> description) {
        this.server = running;
        this.dataFolder = folder;
        this.logger = Logger.getLogger(String.valueOf(description.get("name")));
        if (description.get("commands") instanceof Map<?, ?> declared) {
            for (Object name : declared.keySet()) commands.put(name.toString(), new PluginCommand(name.toString()));
        }
    }

    public void onEnable() {}

    public void onDisable() {}

    public Server getServer() { return server; }

    public Logger getLogger() { return logger; }

    /** A command declared in plugin.yml, or null. */
    public PluginCommand getCommand(String name) { return commands.get(name); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /** Reads config.yml from the data folder, with the config.yml in the plug-in jar behind it. */
    public void reloadConfig() {
        try (InputStream bundled = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            FileConfiguration defaults = bundled == null ? null : FileConfiguration.load(bundled, null);
            File file = configFile();
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    config = FileConfiguration.load(in, defaults);
                }
            } else {
                config = new FileConfiguration(null, defaults);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + configFile(), e);
        }
    }

    /** Copies the bundled config.yml to the data folder unless one is there already. */
    public void saveDefaultConfig() {
        File file = configFile();
        if (file.exists()) return;
        try (InputStream bundled = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(bundled, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private File configFile() { return new File(dataFolder, "config.yml"); }
}

/*
 * Plugin entry point that, on enable, builds the game manager and GUI, wires the /ds command and
 * tab completer, and registers both objects as event listeners; disabling stops any running game.
 */
package com.galrilia;

import org.bukkit.plugin.java.JavaPlugin;

public class GalriLia extends JavaPlugin {

    /**
     * Set in onEnable, so getInstance returns null before then.
     */
    private static GalriLia instance;
    private GalriLiaManager gameManager;
    private GalriLiaGui gui;

    @Override
    public void onEnable() {
        instance = this;
        // Writes the bundled config.yml only when no config file exists yet.
        saveDefaultConfig();

        gameManager = new GalriLiaManager(this);
        // Created after the manager because the GUI takes it.
        gui = new GalriLiaGui(this, gameManager);

        getCommand("ds").setExecutor(new GalriLiaCommand(this, gameManager, gui));
        getCommand("ds").setTabCompleter(new GalriLiaTabCompleter());

        getServer().getPluginManager().registerEvents(gameManager, this);
        getServer().getPluginManager().registerEvents(gui, this);

        getLogger().info("GalriLia activado!");
    }

    public GalriLiaGui getGui() {
        return gui;
    }

    @Override
    public void onDisable() {
        // Guards the case where onEnable never reached the manager's assignment.
        if (gameManager != null) {
            gameManager.stopGame();
        }
        getLogger().info("GalriLia desactivado!");
    }

    public static GalriLia getInstance() {
        return instance;
    }
}

/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/** What a running server answers; see Bukkit for the static access the plug-in uses. */
public interface Server {
    int broadcastMessage(String message);
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayer(UUID id);
    Player getPlayerExact(String name);
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    ScoreboardManager getScoreboardManager();
    List<World> getWorlds();
    World createWorld(WorldCreator creator);
    boolean unloadWorld(World world, boolean save);
    File getWorldContainer();
    Inventory createInventory(InventoryHolder owner, int size, String title);
}

/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public interface World {
    enum Environment { NORMAL }

    String getName();
    Difficulty getDifficulty();
    void setDifficulty(Difficulty difficulty);
    Location getSpawnLocation();
    boolean setSpawnLocation(int x, int y, int z);
    List<Player> getPlayers();
    void setAutoSave(boolean value);
    void setKeepSpawnInMemory(boolean keepLoaded);
    int getHighestBlockYAt(int x, int z);
    Block getBlockAt(int x, int y, int z);
}

/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends Entity {
    String getName();
    PlayerInventory getInventory();
    GameMode getGameMode();
    void setGameMode(GameMode mode);
    InventoryView openInventory(Inventory inventory);
    void closeInventory();
    /** The open inventory, or the player's own when none is open. */
    InventoryView getOpenInventory();
}

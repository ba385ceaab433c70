/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();
}

/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public interface Inventory {
    void setItem(int index, ItemStack item);
    /** Puts each item in the first empty slot; returns those that found none, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    void remove(Material material);
    void clear();
}

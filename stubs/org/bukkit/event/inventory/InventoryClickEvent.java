/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Paper's event, this stub records no clicked slot or click type.
 */
public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final HumanEntity who;
    private final ItemStack current;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, HumanEntity who, ItemStack current) {
        this.view = view;
        this.who = who;
        this.current = current;
    }

    public InventoryView getView() { return view; }
    public HumanEntity getWhoClicked() { return who; }
    public ItemStack getCurrentItem() { return current; }

    @Override
    public boolean isCancelled() { return cancelled; }
    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}

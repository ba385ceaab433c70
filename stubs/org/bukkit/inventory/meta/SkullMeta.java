/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

/** A player head's meta: whose head it shows. */
public class SkullMeta extends ItemMeta {
    private OfflinePlayer owner;

    public boolean setOwningPlayer(OfflinePlayer player) { this.owner = player; return true; }

    @Override
    public SkullMeta clone() { return (SkullMeta) super.clone(); }
}

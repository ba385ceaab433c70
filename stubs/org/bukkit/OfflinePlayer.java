/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
}

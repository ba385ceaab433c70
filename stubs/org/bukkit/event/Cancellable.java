/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}

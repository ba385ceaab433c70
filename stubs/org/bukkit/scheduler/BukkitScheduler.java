/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks on the server's main thread, a tick (1/20 s) at a time. */
public interface BukkitScheduler {
    void runTask(JavaPlugin plugin, Runnable task);
    void runTaskLater(JavaPlugin plugin, Runnable task, long delayTicks);
    void runTaskAsynchronously(JavaPlugin plugin, Runnable task);
}

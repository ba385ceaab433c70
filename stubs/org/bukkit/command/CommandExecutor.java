/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}

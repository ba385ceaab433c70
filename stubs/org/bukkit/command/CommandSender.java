/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** Whoever runs a command; as an adventure Audience it also takes Components. */
public interface CommandSender extends Audience {
    void sendMessage(String message);
    boolean hasPermission(String name);
    String getName();
}

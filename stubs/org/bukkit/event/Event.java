/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit.event;

/** Something that happened on the server, handed to the listeners' @EventHandler methods. */
public abstract class Event {
}

/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit.event.block;

public enum Action { RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK }

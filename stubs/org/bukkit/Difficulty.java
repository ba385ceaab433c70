/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit;

public enum Difficulty { PEACEFUL, EASY, NORMAL, HARD }

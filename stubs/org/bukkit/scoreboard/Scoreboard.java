/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit.scoreboard;

import net.kyori.adventure.text.Component;

public interface Scoreboard {
    Objective registerNewObjective(String name, String criteria, Component displayName);
}
